/*
 * Runs a capture screen that answers one question with a short video, a photo, or an image picked
 * from the gallery, then hands the file to a response screen. The camera opens only once four
 * runtime permissions are held, and its preview is added to cameraContainer. Record and photo taps
 * set nType and start a shared three-second countdown. When it ends, a recording runs through
 * recordVideo and a 30-second timer into recordFinished, and a photo runs through jpegCallback.
 * Every path writes into the app's external "Storyteller" folder and starts a response activity
 * whose return restores the idle layout through updateUI.
 */
package com.torsano.yj.storyteller.activies.camera;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.BaseActivity;
import com.torsano.yj.storyteller.activies.camera.view.CameraPreview;
import com.torsano.yj.storyteller.adapter.CameraTutorialViewPagerAdapter;
import com.torsano.yj.storyteller.model.GlobalVars;
import com.torsano.yj.storyteller.model.QuestionInfo;

import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Also takes the tutorial pager's next and close events, which step through three tooltip pages
 * and store a flag so the tutorial stays hidden on later visits.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        CameraTutorialViewPagerAdapter.CameraTutorialViewPagerEventListener
{

    CameraTutorialViewPagerAdapter adapter;

    ViewPager viewPagerCamera;
    ViewPagerIndicator viewPagerIndicator;

    TextView txtQuestion;

    ImageView imgSwitchCamera;
    ImageView imgRecord;
    ImageView imgUpload;
    ImageView imgPhoto;
    ImageView imgStop;
    ImageView imgBack;

    LinearLayout linearDescription;
    LinearLayout linearCounter;
    TextView txtCounter;
    /**
     * Null whenever no countdown is pending; startCounterTimer refuses to start a second one while
     * it is set, and after a photo countdown it stays set until jpegCallback clears it.
     */
    CountDownTimer timerCounter = null;

    RelativeLayout relativeBottomToolbar;
    RelativeLayout relativeRecordStopToolbar;

    LinearLayout linearRecordTime;
    TextView txtRecordTime;
    /**
     * Set only while a recording runs; onDestroy uses it to tell whether recorder still needs
     * releasing.
     */
    CountDownTimer timerRecord = null;

    RelativeLayout toolTipContainer;
    RelativeLayout toolTipRecord;
    RelativeLayout toolTipPhoto;
    RelativeLayout toolTipUpload;

    RelativeLayout cameraContainer;

    Camera camera;
    CameraPreview surfaceView;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    Bitmap takenImage;
    String imagePath;
    /**
     * Filled by recordVideo and passed on to VideoResponseActivity.
     */
    String videoPath = "";

    /**
     * Passed to Camera.open as the camera id and compared with CAMERA_FACING_FRONT (value 1) to
     * choose a rotation; switchCameraTapped flips it between 0 and 1.
     */
    int cameraType = 1;

    QuestionInfo pQuestionInfo;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    public static final int PICK_FROM_FILE = 2;
    public static final int VIDEO_RESPONSE = 3;
    public static final int IMAGE_RESPONSE = 4;

    /**
     * Created anew for each recording in recordVideo; set to null there when recording fails to
     * start, which startRecordTimer checks.
     */
    MediaRecorder recorder;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // onCreate reads the question back from this bundle, so a recreated screen keeps showing
        // it.
        outState.putSerializable("question", pQuestionInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        imgBack = findViewById(R.id.imgBack);
        txtQuestion = findViewById(R.id.txtQuestion);
        imgSwitchCamera = findViewById(R.id.imgSwitchCamera);
        linearDescription = findViewById(R.id.linearDescription);
        linearCounter = findViewById(R.id.linearCounter);
        txtCounter = findViewById(R.id.txtCounter);
        relativeBottomToolbar = findViewById(R.id.relativeBottomToolbar);
        relativeRecordStopToolbar = findViewById(R.id.relativeRecordStopToolbar);
        imgRecord = findViewById(R.id.imgRecord);
        imgUpload = findViewById(R.id.imgUpload);
        imgPhoto = findViewById(R.id.imgPhoto);
        imgStop = findViewById(R.id.imgStop);
        linearRecordTime = findViewById(R.id.linearRecordTime);
        txtRecordTime = findViewById(R.id.txtRecordTime);
        toolTipContainer = findViewById(R.id.tooltipContainer);
        toolTipRecord = findViewById(R.id.toolTipRecord);
        toolTipPhoto = findViewById(R.id.toolTipPhoto);
        toolTipUpload = findViewById(R.id.toolTipUpload);
        cameraContainer = findViewById(R.id.cameraContainer);

        // Opens the camera only if permissions are already held; otherwise it asks, and
        // onRequestPermissionsResult calls initCamera again.
        initCamera();

        pref = getApplicationContext().getSharedPreferences("UserPref", MODE_PRIVATE);
        editor = pref.edit();

        viewPagerCamera = findViewById(R.id.viewPagerCamera);
        viewPagerIndicator = findViewById(R.id.viewPagerIndicator);

        adapter = new CameraTutorialViewPagerAdapter(this, GlobalVars.pSlideData);
        viewPagerCamera.setAdapter(adapter);

        viewPagerIndicator.initWithViewPager(viewPagerCamera);

        adapter.setEventListener(this);
        viewPagerCamera.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrollStateChanged(int state)
                    {

                    }
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        // Every tip is hidden first so only one shows: page 0 shows the record
                        // tip, page 1 the upload tip, page 2 the photo tip.
                        toolTipRecord.setVisibility(View.GONE);
                        toolTipPhoto.setVisibility(View.GONE);
                        toolTipUpload.setVisibility(View.GONE);

                        if(position == 0)
                            toolTipRecord.setVisibility(View.VISIBLE);
                        else if(position == 1)
                            toolTipUpload.setVisibility(View.VISIBLE);
                        else if(position == 2)
                            toolTipPhoto.setVisibility(View.VISIBLE);
                    }
                }
        );

        // Runs with the JPEG bytes after the photo countdown's takePicture; the rotating,
        // shrinking and saving sit between showProgress and hideProgress.
        jpegCallback = new Camera.PictureCallback()
        {
            @Override
            public void onPictureTaken(byte[] data, Camera camera)
            {
                showProgress();

                File pictureFileDir = getExternalFilesDir("Storyteller");
                File file = new File(pictureFileDir, "storyteller.jpg");
                imagePath = file.getAbsolutePath();

                takenImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();

                // The rotation depends on the camera in use: 270 degrees for cameraType 1, 90 for
                // 0.
                if(cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    matrix.postRotate(270);
                }
                else {
                    matrix.postRotate(90);
                }
                takenImage = Bitmap.createBitmap(takenImage, 0, 0, takenImage.getWidth(), takenImage.getHeight(), matrix, true);
                // Caps the longer side at 640 pixels before saving.
                takenImage = getResizedBitmap(takenImage, 640);

                SaveBitmapToFileCache(takenImage, imagePath);

                // The preview stops after takePicture, so it is restarted here.
                camera.startPreview();
                // Clearing timerCounter lets a later countdown start, since the photo branch of
                // onFinish leaves it set.
                timerCounter.cancel();
                timerCounter = null;
                hideProgress();

                Intent i = new Intent(CameraActivity.this, PhotoResponseActivity.class);
                i.putExtra("imagePath", imagePath);
                i.putExtra("question_id", pQuestionInfo.question_id);
                startActivityForResult(i, IMAGE_RESPONSE);
            }
        };

        // The flag is written by the tutorial handlers; anything but "1", including no stored
        // value, shows the tooltips.
        if(pref.getString("tutorial_view_show", "0").equals("1")) {
            toolTipContainer.setVisibility(View.GONE);
        }
        else {
            toolTipContainer.setVisibility(View.VISIBLE);
        }

        imgSwitchCamera.setOnClickListener(this);
        imgRecord.setOnClickListener(this);
        imgUpload.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        imgStop.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        updateUI();
        // The caller sees RESULT_CANCELED; nothing in this class sets another result.
        setResult(RESULT_CANCELED);

        // A fresh start reads the question from the launching intent; a recreation reads the copy
        // saved in onSaveInstanceState.
        if(savedInstanceState == null) {
            pQuestionInfo = (QuestionInfo) getIntent().getSerializableExtra("question");
        }
        else {
            pQuestionInfo = (QuestionInfo) savedInstanceState.getSerializable("question");
        }
        txtQuestion.setText(pQuestionInfo.question_text);
    }

    private void initCamera()
    {
        if(checkPermission())
        {
            // The preview view is built around this camera and stretched to fill the container.
            camera = Camera.open(cameraType);

            if(camera != null) {
                surfaceView = new CameraPreview(this, camera);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                surfaceView.setLayoutParams(layoutParams);
                cameraContainer.addView(surfaceView);
            }
        }
    }

    /**
     * Returns true only when all four permissions are granted; otherwise it requests all four
     * under code 1000, which onRequestPermissionsResult matches, and returns false so no camera is
     * opened yet.
     */
    private boolean checkPermission()
    {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            }, 1000);
        }

        return false;
    }

    /**
     * Resets to the idle layout: description and main toolbar visible, countdown and stop toolbar
     * hidden.
     */
    private void updateUI()
    {
        linearDescription.setVisibility(View.VISIBLE);
        linearCounter.setVisibility(View.GONE);
        imgSwitchCamera.setVisibility(View.VISIBLE);
        relativeBottomToolbar.setVisibility(View.VISIBLE);
        relativeRecordStopToolbar.setVisibility(View.GONE);
    }

    /**
     * Pending action for the countdown: 0 idle, 1 record, 2 photo. onClick ignores record, photo
     * and upload taps while it is not 0, and the countdown's onFinish sets it back to 0.
     */
    int nType = 0;

    private void startCounterTimer()
    {
        if(timerCounter != null)
            return;

        linearDescription.setVisibility(View.GONE);
        linearCounter.setVisibility(View.VISIBLE);
        txtCounter.setText("3");

        timerCounter = new CountDownTimer(3000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Adds one so the display counts 3, 2, 1: with 2,999 ms left, 2999 / 1000 is 2,
                // shown as 3; with 999 ms left it shows 1.
                int nSec = (int) (millisUntilFinished / 1000) + 1;
                txtCounter.setText("" + nSec);
            }

            @Override
            public void onFinish()
            {
                // For a recording, swaps to the stop toolbar and clears timerCounter before the
                // 30-second record timer starts.
                if(nType == 1)
                {
                    linearCounter.setVisibility(View.GONE);
                    imgSwitchCamera.setVisibility(View.GONE);
                    relativeBottomToolbar.setVisibility(View.GONE);
                    relativeRecordStopToolbar.setVisibility(View.VISIBLE);
                    timerCounter.cancel();
                    timerCounter = null;
                    startRecordTimer();
                }
                else if(nType == 2) // photo
                {
                    linearCounter.setVisibility(View.GONE);
                    // jpegCallback then clears timerCounter and moves on to PhotoResponseActivity.
                    camera.takePicture(null, null, jpegCallback);
                }

                nType = 0;
            }
        };

        timerCounter.start();
    }

    /**
     * Scales so the longer side equals maxSize and keeps the aspect ratio, enlarging small images
     * too. Example: 1920x1080 has ratio 1.78 and becomes 640x360; 1080x1920 becomes 360x640; a
     * square takes the else branch and becomes 640x640.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    Camera.PictureCallback jpegCallback;

    /**
     * Replaces any existing file at the path; errors are only printed, so the caller goes on to
     * the response screen either way.
     */
    private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath)
    {
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try
        {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            // Written as PNG, for which the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // out stays null when the file could not be opened, leaving nothing to close.
                if(out != null)
                    out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a MediaRecorder on the open camera and starts writing storyteller.mp4; on any failure
     * it undoes the setup and restores the idle layout.
     */
    private void recordVideo()
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                try
                {
                    recorder = new MediaRecorder();
                    // MediaRecorder can use the camera only after it is unlocked; recordFinished
                    // and the catch below lock it again.
                    camera.unlock();

                    recorder.setCamera(camera);
                    recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                    CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    // Sources must be set before setProfile, which takes the output format and
                    // encoders from the 480p profile.
                    recorder.setProfile(profile);
                    // The hint matches the rotation applied to photos in jpegCallback.
                    if(cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        recorder.setOrientationHint(270);
                    else
                        recorder.setOrientationHint(90);

                    File dir = getExternalFilesDir("Storyteller");
                    File file = new File(dir, "storyteller.mp4");
                    videoPath = file.getAbsolutePath();

                    recorder.setOutputFile(videoPath);

                    // The recorder draws its preview onto the same surface the camera preview
                    // uses.
                    recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());

                    // prepare must follow every setter and come before start.
                    recorder.prepare();
                    recorder.start();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(CameraActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    recorder.release();
                    // No recording runs: startRecordTimer starts no timer and the idle toolbar
                    // comes back.
                    recorder = null;
                    camera.lock();
                    updateUI();
                }
            }
        });
    }

    private void startRecordTimer()
    {
        if(timerRecord != null)
            return;

        txtRecordTime.setText("00 : 30");

        // recordVideo runs at once on this, the main thread, and leaves recorder null when the
        // recording could not start.
        recordVideo();
        if(recorder == null)
            return;

        timerRecord = new CountDownTimer(30000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                int nSec = (int) (millisUntilFinished / 1000) + 1;
                // %02d pads to two digits, so 5 seconds reads "00 : 05".
                txtRecordTime.setText("00 : " + String.format("%02d", nSec));

                // At about ten seconds left, the time label starts blinking between 20% and full
                // opacity every 400 ms until onFinish cancels it.
                if(nSec == 10)
                {
                    AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
                    animation.setDuration(400);
                    animation.setStartOffset(0);
                    animation.setRepeatCount(Animation.INFINITE);
                    linearRecordTime.startAnimation(animation);
                }
            }

            @Override
            public void onFinish()
            {
                Animation animation = linearRecordTime.getAnimation();
                if(animation != null)
                    animation.cancel();
                // Restores full opacity in case the animation stopped partway.
                linearRecordTime.setAlpha(1.0f);

                // Running out of time ends the recording the same way a stop tap does.
                recordFinished();
            }
        };

        timerRecord.start();
    }

    private void cancelRecordTimer()
    {
        if(timerRecord != null)
        {
            timerRecord.cancel();
            timerRecord = null;
        }
    }

    /**
     * Shared by the stop button and the timer's end: stops and releases the recorder, takes the
     * camera back with lock, and opens VideoResponseActivity with the recorded path.
     */
    private void recordFinished()
    {
        cancelRecordTimer();

        recorder.stop();
        recorder.release();

        camera.lock();

        Intent i = new Intent(this, VideoResponseActivity.class);
        i.putExtra("videoPath", videoPath);
        i.putExtra("question_id", pQuestionInfo.question_id);
        startActivityForResult(i, VIDEO_RESPONSE);
    }

    /**
     * The current camera must be stopped and released before the other can be opened; the existing
     * preview view then moves to the new camera through refreshCamera.
     */
    private void switchCameraTapped()
    {
        camera.stopPreview();
        camera.release();
        camera = null;

        // Turns 1 into 0 and 0 into 1.
        cameraType = 1 - cameraType;
        camera = Camera.open(cameraType);
        if(camera != null) {
            surfaceView.refreshCamera(camera);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A countdown or a recording still running ends with the screen.
        if(timerCounter != null)
            timerCounter.cancel();
        if(timerRecord != null) {
            cancelRecordTimer();
            // timerRecord is only set after recordVideo left a running recorder, so recorder is
            // not null here.
            recorder.release();
        }

        if(camera != null) {
            // Frees the camera so it can be opened again elsewhere.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view == imgBack) {
            finish();
        }
        else if(view == imgRecord) {
            // A countdown or capture is already in progress, so overlapping taps are dropped;
            // without an open camera there is nothing to record with.
            if(nType != 0 || camera == null)
                return;
            nType = 1;
            startCounterTimer();
        }
        else if(view == imgStop) {
            recordFinished();
        }
        else if(view == imgSwitchCamera) {
            if(camera != null)
                switchCameraTapped();
        }
        else if(view == imgPhoto) {
            // Same guard as for recording; nType 2 makes the countdown end in a photo.
            if(nType != 0 || camera == null)
                return;
            nType = 2;
            startCounterTimer();
        }
        else if(view == imgUpload) {
            if(nType != 0)
                return;

            // Opens the system image picker; the chosen image comes back under PICK_FROM_FILE.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("vnd.android.cursor.dir/image");
            startActivityForResult(photoPickerIntent, PICK_FROM_FILE);
        }
    }

    /**
     * Each next tap moves one page forward; on the last page it stores the flag that keeps the
     * tutorial hidden from then on.
     */
    @Override
    public void onClickNextInTutorial(int nPosition)
    {
        if(nPosition == 0) {
            viewPagerCamera.setCurrentItem(1, true);
        }
        else if(nPosition == 1) {
            viewPagerCamera.setCurrentItem(2, true);
        }
        else if(nPosition == 2) {
            // commit writes the flag synchronously before the container is hidden.
            editor.putString("tutorial_view_show", "1").commit();
            toolTipContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickCloseInTutorial()
    {
        // Closing on any page counts as having seen the tutorial.
        editor.putString("tutorial_view_show", "1").commit();
        toolTipContainer.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Calls initCamera again only when every permission was granted, since initCamera asks
        // again for any that is missing.
        boolean bGranted = grantResults.length > 0;
        // bGranted starts false for an empty array, which the system sends when the request is
        // interrupted, and stays true only if every entry is granted.
        for(int result : grantResults)
            bGranted = bGranted && result == PackageManager.PERMISSION_GRANTED;
        if(requestCode == 1000 && bGranted)
        {
            initCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == PICK_FROM_FILE)
        {
            // No image was picked.
            if (resultCode == RESULT_CANCELED)
                return;

            try
            {
                // Copies the picked image byte for byte over the same storyteller.jpg used for
                // camera photos; unlike the camera path, it is not rotated or resized.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());

                File dir = getExternalFilesDir("Storyteller");
                File file = new File(dir, "storyteller.jpg");
                imagePath = file.getAbsolutePath();

                OutputStream outputStream = new FileOutputStream(file);

                int read = 0;
                byte[] bytes = new byte[1024];

                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = inputStream.read(bytes)) > 0)
                {
                    outputStream.write(bytes, 0, read);
                }

                outputStream.close();
                inputStream.close();

                Intent i = new Intent(CameraActivity.this, PhotoResponseActivity.class);
                i.putExtra("imagePath", imagePath);
                i.putExtra("question_id", pQuestionInfo.question_id);
                startActivityForResult(i, IMAGE_RESPONSE);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == VIDEO_RESPONSE)
        {
            // Back from either response screen, the idle layout returns whatever the result was.
            updateUI();
        }
        else if(requestCode == IMAGE_RESPONSE)
        {
            updateUI();
        }
    }
}
