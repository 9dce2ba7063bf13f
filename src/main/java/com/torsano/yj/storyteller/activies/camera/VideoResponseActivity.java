/*
 * Plays back a recorded video and asks whether to keep it; on yes, the file is uploaded through
 * MediaManager and the response is recorded on the server, then locally, before a share dialog
 * opens. The MediaPlayer gets its data source in onCreate but is prepared only when the surface
 * exists. Its prepared listener then scales the surface to fill the screen height and starts
 * playback. Two panels share the bottom area: the normal panel with the choices, and the error
 * panel that showError reveals, whose Retry reruns the whole upload. Closing the share dialog
 * brings the question screen to the front.
 */
package com.torsano.yj.storyteller.activies.camera;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.ListenerService;
import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.BaseActivity;
import com.torsano.yj.storyteller.activies.dialog.ShareDialogActivity;
import com.torsano.yj.storyteller.activies.topic.QuestionActivity;
import com.torsano.yj.storyteller.model.GlobalVars;
import com.torsano.yj.storyteller.model.ResponseInfo;
import com.torsano.yj.storyteller.network.HttpRequestHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoResponseActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    LinearLayout llyNormal;
    TextView txtLikeIt;
    TextView txtYes;
    TextView txtRetake;
    TextView txtReplay;

    LinearLayout llyError;
    TextView txtError;
    TextView txtRetake1;
    TextView txtRetry;


    String videoPath;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set the first time the surface is created, so prepareAsync runs once per activity instance
     * while later surfaces only reattach the display.
     */
    private boolean bPrepareStarted = false;

    String question_id;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("videoPath", videoPath);
        savedInstanceState.putString("question_id", question_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_response_video);

        llyNormal = findViewById(R.id.lly_normal);
        txtLikeIt = findViewById(R.id.txtLikeIt);
        txtYes = findViewById(R.id.txtYes);
        txtRetake = findViewById(R.id.txtRetake);
        txtReplay = findViewById(R.id.txtReplay);

        llyError = findViewById(R.id.lly_error);
        txtError = findViewById(R.id.txtError);
        txtRetake1 = findViewById(R.id.txtRetake1);
        txtRetry = findViewById(R.id.txtRetry);

        // A null bundle means a fresh launch, so the Intent extras are read; otherwise the values
        // stored by onSaveInstanceState are restored.
        if (savedInstanceState == null) {
            videoPath = getIntent().getStringExtra("videoPath");
            question_id = getIntent().getStringExtra("question_id");
        } else {
            videoPath = savedInstanceState.getString("videoPath");
            question_id = savedInstanceState.getString("question_id");
        }

        surfaceView = findViewById(R.id.videoView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        try {

            // Any exception while building the player or setting its source is only logged. The
            // screen stays open, and surfaceCreated's handling decides what follows.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Playback stops at the end, and the replay control is shown so the user can
                    // watch again.
                    txtReplay.setVisibility(View.VISIBLE);
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenHeight = dm.heightPixels;
                    int screenWidth = dm.widthPixels;

                    // scale to screen height and center horizontally with negative margins
                    int resultWidth = videoWidth * screenHeight / videoHeight;
                    // For a 1280x720 video on a 1080x1920 screen, resultWidth = 1280*1920/720 =
                    // 3413 and resultMargin = -2333/2 = -1166. The surface therefore overhangs
                    // each side by 1166px; a video narrower than the screen after scaling gets
                    // positive margins instead.
                    int resultMargin = -(resultWidth - screenWidth) / 2;

                    int resultHeight = screenHeight;

                    // MATCH_PARENT combined with negative side margins makes the view wider than
                    // its parent, keeping the scaled video centred.
                    RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlParams.setMargins(resultMargin, 0, resultMargin, 0);
                    surfaceView.setLayoutParams(rlParams);

                    // The buffer size matches the scaled frame, so video pixels map to the
                    // enlarged surface without stretching.
                    surfaceView.getHolder().setFixedSize(resultWidth, resultHeight);

                    mp.start();
                }
            });
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoPath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The yes control pulses from 20% to full opacity every 600ms and keeps repeating until it
        // is tapped.
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(600);
        animation.setStartOffset(0); // Start immediately
        animation.setRepeatCount(Animation.INFINITE);
        txtYes.startAnimation(animation);

        txtYes.setOnClickListener(this);
        txtRetake.setOnClickListener(this);
        txtReplay.setOnClickListener(this);
        txtRetake1.setOnClickListener(this);
        txtRetry.setOnClickListener(this);

        // Every launch starts with the choices visible, the error panel hidden and replay hidden
        // until playback completes.
        txtReplay.setVisibility(View.GONE);
        llyNormal.setVisibility(View.VISIBLE);
        llyError.setVisibility(View.GONE);
    }

    public void uploadCDN() {

        showProgress();

        MediaManager.get()
                .upload(videoPath)
                .option("resource_type", "video")
                .option("folder", "storyteller/")
                .callback(new ListenerService() {
                    @Override
                    public IBinder onBind(Intent intent) {
                        return null;
                    }

                    @Override
                    public void onStart(String requestId) {
                        showProgress();
                    }

                    @Override
                    public void onProgress(String requestId, long bytes, long totalBytes) {

                    }

                    @Override
                    public void onSuccess(String requestId, Map resultData) {

                        // An empty url shows the error panel instead of saving; Retry from there
                        // uploads the file again.
                        String url = (String) resultData.get("url");
                        if(url.isEmpty()) {

                            showError("Cloudinary response error: no URL");
                            hideProgress();
                            return;
                        }

                        // One host prefix in the returned URL is replaced by another before it is
                        // stored; a URL without that prefix passes through unchanged.
                        url = url.replace("//res.cloudinary.com/sample-cloud/", "//media.sample-host.example/cdn/");

                        saveResponse(url);
                    }

                    @Override
                    public void onError(String requestId, ErrorInfo error) {
                        hideProgress();
                        showError(error.getDescription());
                    }

                    @Override
                    public void onReschedule(String requestId, ErrorInfo error) {

                    }

                })
                .dispatch();

    }

    private void saveResponse(String url) {

        // A video response has an empty photo URL and a fixed text instead of a user caption.
        final ResponseInfo info = new ResponseInfo();
        info.question_id = question_id;
        info.video_url = url;
        info.photo_url = "";
        info.response_text = "Check out my story!";

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        // init registers this listener with the shared helper; it must run before saveResponse so
        // the reply is delivered here.
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject result) throws JSONException {
                try {
                    hideProgress();

                    String retCode = result.getString("retcode");
                    String retMsg = result.getString("retmsg");

                    // Stored locally only after the server reports ERR_NONE. Any other code shows
                    // the server's message in the error panel.
                    if (retCode.equals("ERR_NONE")) {
                        GlobalVars.g_dbManager.save(info);
                        Intent intent = new Intent(VideoResponseActivity.this, ShareDialogActivity.class);
                        intent.putExtra("response", info);
                        startActivityForResult(intent, 0);
                    }
                    else
                        showError(retMsg);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailResponse(JSONObject errorResult) {
                // A failed request hides progress and shows a generic message in the error panel,
                // from which Retry uploads again.
                hideProgress();
                showError("Server Error");

            }

            @Override
            public boolean onError(int error) {
                return true;
            }

        }, true);

        httpRequestHelper.saveResponse(GlobalVars.email, info);
    }

    /**
     * Swaps the choice panel for the error panel and shows the message there; Retry or Retake
     * leads out of this state.
     */
    private void showError(String error)
    {
        llyNormal.setVisibility(View.GONE);
        llyError.setVisibility(View.VISIBLE);

        txtError.setText(error);
    }

    @Override
    public void onClick(View view) {
        if (view == txtYes) {

            // The infinite pulse would otherwise keep running after the panel is hidden, so it is
            // cancelled first.
            Animation oldAnimation = txtYes.getAnimation();
            if ( oldAnimation != null ) oldAnimation.cancel();

            llyNormal.setVisibility(View.GONE);
            uploadCDN();
        } else if (view == txtRetake || view == txtRetake1) {
            // Closes this screen without uploading; both retake controls, in the normal panel and
            // in the error panel, behave the same.
            finish();
        } else if (view == txtReplay) {
            // Replay rewinds the already prepared player and plays again, and the control hides
            // until the next completion.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            txtReplay.setVisibility(View.GONE);
        } else if (view == txtRetry) {
            // Hides the error panel and repeats the full upload with the same videoPath.
            llyError.setVisibility(View.GONE);
            uploadCDN();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the share dialog, and whatever its result, the question screen is
        // brought forward. CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
        // instance and reuses it instead of stacking a new one.
        if (requestCode == 0) {
            Intent intent = new Intent(this, QuestionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // The display must be attached before preparing so frames render into this surface.
        // prepareAsync throws IllegalStateException when no data source was set, and the screen
        // then closes. A surface made again, after the app returns from the background, only gets
        // the display: the player is already prepared.
        mediaPlayer.setDisplay(surfaceHolder);
        if (bPrepareStarted)
            return;
        bPrepareStarted = true;
        try {
            mediaPlayer.prepareAsync();
        }
        catch (IllegalStateException ex) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; the player must not be used after this call.
        mediaPlayer.release();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
