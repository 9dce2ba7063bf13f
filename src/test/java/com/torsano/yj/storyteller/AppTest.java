package com.torsano.yj.storyteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cloudinary.android.MediaManager;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.torsano.yj.storyteller.activies.camera.CameraActivity;
import com.torsano.yj.storyteller.activies.camera.PhotoResponseActivity;
import com.torsano.yj.storyteller.activies.first.FirstActivity;
import com.torsano.yj.storyteller.activies.first.WelcomeFragment;
import com.torsano.yj.storyteller.activies.topic.QuestionActivity;
import com.torsano.yj.storyteller.database.PrefHelper;
import com.torsano.yj.storyteller.model.GlobalVars;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.ApiServer;
import standin.Host;
import standin.UploadServer;

/**
 * Runs the app as a user does: the stand-in servers up, the app's process state as a fresh start
 * leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startApp() throws Exception {
        ApiServer.start();
        UploadServer.start();
        Host.device();
        GlobalVars.email = "";
        GlobalVars.pSlideData.clear();
        GlobalVars.pOrganizationData.clear();
        PrefHelper.application = BaseApp.getInstance();
    }

    /** A device starts the app once a process; here each test starts it again. */
    @After
    public void endProcess() throws Exception {
        for (Field field : new Field[]{MediaManager.class.getDeclaredField("_instance"), JobManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        for (JobApi api : JobApi.values())
            api.invalidateCachedProxy();
    }

    /** Starts the app from its launcher and waits until the splash has moved on to the email screen. */
    protected FirstActivity launchToWelcome() {
        return waitForWelcome(Robolectric.buildActivity(FirstActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
    }

    protected static FirstActivity waitForWelcome(FirstActivity activity) {
        Host.runUntil("the email screen", () -> shown(activity) instanceof WelcomeFragment && shown(activity).getView() != null);
        return activity;
    }

    protected static Fragment shown(FirstActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.first_container);
    }

    /** The activity the given one started, checked to be of the class expected, now running. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the row of the list that shows the text, once the list has laid it out. */
    protected static void clickRow(ViewGroup list, String text) {
        Host.runUntil("a row " + text, () -> row(list, text) != null);
        row(list, text).performClick();
        Host.runUntil("the list to settle", () -> true);
    }

    /** The row of the list that shows the text, or null. */
    protected static View row(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found)
                if (((TextView) view).getText().toString().equals(text))
                    return list.getChildAt(i);
        }
        return null;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** A phone with a back and a front camera that record 480p, the user having allowed their use. */
    protected static void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30,
                    CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30,
                    720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
        }
    }

    /** The camera screen as "Tell my story" opens it for the first question of a topic. */
    protected CameraActivity openCamera() {
        launchToWelcome();
        QuestionActivity questions = TopicQuestionTest.openQuestions("Why you give").get();
        row(questions.findViewById(R.id.rvData), "What made you start giving?").findViewById(R.id.btnTellMyStory).performClick();
        return next(questions, CameraActivity.class);
    }

    /** "Upload" on the camera screen, the user picking a file of these bytes. */
    protected static PhotoResponseActivity upload(CameraActivity camera, byte[] image) throws Exception {
        File picked = new File(camera.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), image);
        camera.findViewById(R.id.imgUpload).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return next(camera, PhotoResponseActivity.class);
    }
}
