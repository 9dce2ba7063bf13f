/*
 * Exercises the answer path after a question is chosen: taking or recording media in
 * CameraActivity, then the photo and video answer screens that upload it and save the response,
 * then ShareDialogActivity and video playback. After each click the tests run the application's
 * scheduled jobs and then wait for the share dialog intent, whose ResponseInfo extra carries the
 * stored URLs. fetch reads those URLs back so the uploaded bytes can be compared with what was
 * sent. GlobalVars.email is set per test, and the video test stops ApiServer for one retry and
 * restarts it.
 */
package com.torsano.yj.storyteller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.yj.storyteller.activies.camera.CameraActivity;
import com.torsano.yj.storyteller.activies.camera.PhotoResponseActivity;
import com.torsano.yj.storyteller.activies.camera.VideoResponseActivity;
import com.torsano.yj.storyteller.activies.dialog.ShareDialogActivity;
import com.torsano.yj.storyteller.activies.topic.QuestionActivity;
import com.torsano.yj.storyteller.model.GlobalVars;
import com.torsano.yj.storyteller.model.ResponseInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import standin.ApiServer;
import standin.Host;

public class ResponseTest extends AppTest {

    @Before
    public void setUpPhone() {
        phone();
    }

    /** The photo answer screen after "Upload" picked an image with these bytes. */
    private PhotoResponseActivity pickPhoto(byte[] image) throws Exception {
        // The email set here is the one the later save sends; the video test skips this helper to
        // show a save refused without one.
        CameraActivity camera = openCamera();
        GlobalVars.email = "me@example.org";
        return upload(camera, image);
    }

    private static ResponseInfo sharedResponse(Activity from) {
        // A one-slot array lets the lambda keep the intent it finds, since a lambda can capture
        // only effectively final locals.
        Intent[] share = new Intent[1];
        Host.runUntil("the share dialog", () -> {
            // Each poll takes one started intent off the queue and skips any that is not the share
            // dialog, so earlier starts don't end the wait.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && new ComponentName(from, ShareDialogActivity.class).equals(next.getComponent()))
                share[0] = next;
            return share[0] != null;
        });
        // The dialog receives the response as the Serializable extra "response".
        return (ResponseInfo) share[0].getSerializableExtra("response");
    }

    /**
     * Reads a whole URL body so a test can compare the stored media with the bytes it sent.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void photoWithACaptionIsUploadedSavedAndShared() throws Exception {
        // A real PNG from the logo folder, so the screen can decode and show it.
        byte[] image = Files.readAllBytes(new File("stubs/host/logos/200100.png").toPath());
        PhotoResponseActivity activity = pickPhoto(image);
        ImageView photo = activity.findViewById(R.id.imgResponse);
        Host.runUntil("the photo", () -> photo.getDrawable() != null);
        View share = activity.findViewById(R.id.btnShare);
        EditText caption = activity.findViewById(R.id.edtText);
        // Share is enabled only while the caption is non-empty: off at first, on with text, off
        // again once cleared.
        assertFalse(share.isEnabled());
        caption.setText("My first book");
        assertTrue(share.isEnabled());
        caption.setText("");
        assertFalse(share.isEnabled());
        caption.setText("My first book");

        share.performClick();
        // The click hands its work to scheduled jobs, which are run here before the dialog is
        // awaited.
        Host.runScheduledJobs(RuntimeEnvironment.getApplication());
        ResponseInfo response = sharedResponse(activity);

        assertEquals("101", response.question_id);
        assertEquals("My first book", response.response_text);
        // The bytes served at photo_url equal the picked image, byte for byte.
        assertArrayEquals(image, fetch(response.photo_url));
        // savedResponses grows across the run, so the last entry, not the first, is this save.
        Map<String, String> saved = ApiServer.savedResponses.get(ApiServer.savedResponses.size() - 1);
        assertEquals("me@example.org", saved.get("email"));
        assertEquals(response.photo_url, saved.get("photo_url"));
        // The local database row for question 101 holds the same URL the server got.
        assertEquals(response.photo_url, GlobalVars.g_dbManager.getResponse("101").photo_url);

        // Whatever the dialog answers, the questions come back to the top.
        shadowOf(activity).receiveResult(new Intent(activity, ShareDialogActivity.class), Activity.RESULT_OK, null);
        Intent questions = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), questions.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings the existing QuestionActivity forward and closes the
        // screens above it.
        assertTrue((questions.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void refusedUploadShowsItsDescription() throws Exception {
        PhotoResponseActivity activity = pickPhoto(new byte[0]);
        ((EditText) activity.findViewById(R.id.edtText)).setText("Nothing to see");
        // A caption is typed first, since Share stays disabled without one.
        activity.findViewById(R.id.btnShare).performClick();
        Host.runScheduledJobs(RuntimeEnvironment.getApplication());
        Host.runUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Empty file", ShadowToast.getTextOfLatestToast());
        // An unsaved question reads back with an empty question_id, as id 404 does in
        // databaseKeepsOneRowPerQuestion, so nothing was stored.
        assertEquals("", GlobalVars.g_dbManager.getResponse("101").question_id);
    }

    @Test
    public void videoIsUploadedAndSavedWithRetryAfterAFailedSave() throws Exception {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.imgRecord).performClick();
        Host.runUntil("the recording", () -> camera.findViewById(R.id.imgStop).isShown());
        camera.findViewById(R.id.imgStop).performClick();
        VideoResponseActivity activity = next(camera, VideoResponseActivity.class);
        // what the recorder wrote
        byte[] video = "the recorded video".getBytes();
        // The file named by the videoPath extra is filled before Yes is clicked, so the upload
        // reads these bytes.
        Files.write(new File(activity.getIntent().getStringExtra("videoPath")).toPath(), video);

        // A save the server refuses shows its message with Retry, as a failed one does.
        activity.findViewById(R.id.txtYes).performClick();
        Host.runScheduledJobs(RuntimeEnvironment.getApplication());
        Host.runUntil("the error panel", () -> activity.findViewById(R.id.lly_error).getVisibility() == View.VISIBLE);
        // No email is sent yet, so ApiServer's saveResponse answers ERR_PARAM with this message.
        assertEquals("An email is required", ((TextView) activity.findViewById(R.id.txtError)).getText().toString());

        GlobalVars.email = "me@example.org";
        // With the email set, stopping the server makes the retry fail to connect, which must show
        // "Server Error" in the same panel.
        ApiServer.stop();
        try {
            activity.findViewById(R.id.txtRetry).performClick();
            Host.runScheduledJobs(RuntimeEnvironment.getApplication());
            Host.runUntil("the error panel", () -> activity.findViewById(R.id.lly_error).getVisibility() == View.VISIBLE);
            assertEquals("Server Error", ((TextView) activity.findViewById(R.id.txtError)).getText().toString());
        } finally {
            // The restart sits in finally so later tests still reach the server when an assertion
            // above fails.
            ApiServer.start();
        }

        // The third attempt, with an email and the server back, goes through.
        activity.findViewById(R.id.txtRetry).performClick();
        Host.runScheduledJobs(RuntimeEnvironment.getApplication());
        ResponseInfo response = sharedResponse(activity);
        // A video answer carries the fixed text "Check out my story!" rather than a typed caption.
        assertEquals("Check out my story!", response.response_text);
        assertArrayEquals(video, fetch(response.video_url));
        assertEquals(response.video_url, GlobalVars.g_dbManager.getResponse("101").video_url);
    }

    @Test
    public void shareDialogSendsTheLinkAndCaptionThenEndsWithAResult() {
        // The response is built by hand with no upload, so the dialog is tested alone.
        ResponseInfo response = TopicQuestionTest.response("101", "http://localhost:8766/photo.png", "My first book");
        ShareDialogActivity activity = org.robolectric.Robolectric.buildActivity(ShareDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class).putExtra("response", response)).setup().get();
        activity.findViewById(R.id.btnShare).performClick();

        // The dialog wraps a send intent in a chooser, and the inner EXTRA_INTENT holds the text
        // with link and caption.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("http://localhost:8766/photo.png"));
        assertTrue(text.contains("My first book"));
        // The dialog finishes with RESULT_OK right after starting the chooser, the result the
        // photo test feeds back to its screen.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void videoPlaysThenOffersReplay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoResponseActivity.class)
                .putExtra("videoPath", "/sdcard/storyteller.mp4").putExtra("question_id", "101");
        ActivityController<VideoResponseActivity> controller = org.robolectric.Robolectric.buildActivity(VideoResponseActivity.class, intent).setup();
        VideoResponseActivity activity = controller.get();
        View replay = activity.findViewById(R.id.txtReplay);
        // Replay stays hidden until playback has completed.
        assertEquals(View.GONE, replay.getVisibility());

        // the device creates the video's surface once the screen shows
        SurfaceView surface = activity.findViewById(R.id.videoView);
        // Robolectric's fake holder never calls surfaceCreated itself, so each registered callback
        // is called by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        Host.runUntil("the end of the video", () -> replay.getVisibility() == View.VISIBLE);

        // Back from the background, the surface is made again and the same video plays on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // Destroying and recreating the surface for each callback mimics a return from the
            // background, and the screen must neither finish nor lose its video.
            callback.surfaceDestroyed(surface.getHolder());
            callback.surfaceCreated(surface.getHolder());
        }
        assertFalse(activity.isFinishing());
        replay.performClick();
        // Replay hides itself while the video plays again to its end.
        assertEquals(View.GONE, replay.getVisibility());
        Host.runUntil("the end again", () -> replay.getVisibility() == View.VISIBLE);

        // Retake closes the screen, and its player is freed.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        activity.findViewById(R.id.txtRetake).performClick();
        assertTrue(activity.isFinishing());
        // The lifecycle is driven by hand to destroy, and END is the state a MediaPlayer enters
        // after release().
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
