/*
 * Drives the camera screen on a phone with a back and a front camera, opened through "Tell my
 * story" on the first question of the topic "Why you give". The tests check the preview and the
 * camera switch, and a three-page tutorial that stays dismissed on later openings. They check that
 * a picked upload and a counted-down photo reach PhotoResponseActivity, and that a recording ended
 * by hand or at 30 seconds reaches VideoResponseActivity. They also check what happens when
 * recording cannot start or the camera permission is denied.
 */
package com.torsano.yj.storyteller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torsano.yj.storyteller.activies.camera.CameraActivity;
import com.torsano.yj.storyteller.activies.camera.PhotoResponseActivity;
import com.torsano.yj.storyteller.activies.camera.VideoResponseActivity;
import com.torsano.yj.storyteller.activies.camera.view.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.Host;

public class CameraTest extends AppTest {

    /**
     * Before each test the phone gets camera, audio and storage permissions and a 480p profile for
     * both cameras; some tests then take part of this away.
     */
    @Before
    public void setUpPhone() {
        phone();
    }

    @Test
    public void showsTheQuestionThePreviewAndTheTutorialOnce() {
        CameraActivity activity = openCamera();
        assertEquals("What made you start giving?", ((TextView) activity.findViewById(R.id.txtQuestion)).getText().toString());
        ViewGroup cameraContainer = activity.findViewById(R.id.cameraContainer);
        assertTrue(cameraContainer.getChildAt(0) instanceof CameraPreview);
        // The screen opens the front camera, id 1, first; the switch button reopens the back
        // camera, id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.imgSwitchCamera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        ViewPager pager = activity.findViewById(R.id.viewPagerCamera);
        // Each Next moves one page, the second page shows the upload tooltip, and the last page's
        // button reads Done and hides the whole tooltip container.
        assertEquals(3, pager.getAdapter().getCount());
        row(pager, "Record a video").findViewById(R.id.btnNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolTipUpload).getVisibility());
        row(pager, "Upload a photo").findViewById(R.id.btnNext).performClick();
        // The pager may not have laid out the third page yet, so the test waits for its row.
        Host.runUntil("the last page", () -> row(pager, "Take a photo") != null);
        Button done = row(pager, "Take a photo").findViewById(R.id.btnNext);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tooltipContainer).getVisibility());

        // A second opening with the same intent starts with the tooltips hidden, so the dismissal
        // outlives the activity.
        Activity again = Robolectric.buildActivity(CameraActivity.class, activity.getIntent()).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tooltipContainer).getVisibility());
    }

    @Test
    public void uploadCopiesThePickedImageForThePhotoAnswer() throws Exception {
        byte[] image = "a picked image".getBytes();
        PhotoResponseActivity photo = upload(openCamera(), image);
        // The photo screen gets the first question's id, 101, and the picked file's bytes must
        // arrive unchanged at imagePath.
        assertEquals("101", photo.getIntent().getStringExtra("question_id"));
        assertArrayEquals(image, Files.readAllBytes(new File(photo.getIntent().getStringExtra("imagePath")).toPath()));
    }

    @Test
    public void photoCountdownSavesA640PixelPicture() {
        CameraActivity activity = openCamera();
        activity.findViewById(R.id.imgPhoto).performClick();
        // The countdown starts at 3, and the photo screen opens only when it ends, so the test
        // waits for the next activity.
        assertEquals("3", ((TextView) activity.findViewById(R.id.txtCounter)).getText().toString());
        Host.runUntil("the photo", () -> shadowOf(activity).peekNextStartedActivity() != null);

        PhotoResponseActivity photo = next(activity, PhotoResponseActivity.class);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getIntent().getStringExtra("imagePath"), bounds);
        // Only the bounds are decoded; the longer side must be 640 pixels whichever way the
        // picture is turned.
        assertEquals(640, Math.max(bounds.outWidth, bounds.outHeight));
    }

    @Test
    public void recordingStopsByHandOrAfter30Seconds() {
        CameraActivity activity = openCamera();
        activity.findViewById(R.id.imgRecord).performClick();
        // While recording, the stop toolbar takes the place of the bottom toolbar.
        Host.runUntil("the recording", () -> activity.findViewById(R.id.relativeRecordStopToolbar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.relativeBottomToolbar).getVisibility());

        activity.findViewById(R.id.imgStop).performClick();
        VideoResponseActivity video = next(activity, VideoResponseActivity.class);
        assertTrue(video.getIntent().getStringExtra("videoPath").endsWith("storyteller.mp4"));
        assertEquals("101", video.getIntent().getStringExtra("question_id"));

        activity.findViewById(R.id.imgRecord).performClick();
        // Without a tap the recording ends by itself once the 30-second limit passes, and the
        // video screen still opens.
        Host.runUntil("the 30 s limit", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(VideoResponseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back while recording ends the recording with the screen.
        ActivityController<CameraActivity> again = Robolectric.buildActivity(CameraActivity.class, activity.getIntent()).setup();
        again.get().findViewById(R.id.imgRecord).performClick();
        Host.runUntil("the recording", () -> again.get().findViewById(R.id.imgStop).isShown());
        again.get().findViewById(R.id.imgBack).performClick();
        // After back and destroy, 31 seconds of main-looper time pass without the limit starting
        // the video screen.
        again.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void recordingThatCannotStartLeavesTheIdleToolbar() {
        // this phone's camera records no 480p
        ShadowCamcorderProfile.reset();
        CameraActivity activity = openCamera();
        activity.findViewById(R.id.imgRecord).performClick();
        Host.runUntil("the message", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeBottomToolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeRecordStopToolbar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedCameraIsNotAskedForAgainAndItsButtonsWaitForIt() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = openCamera();
        // The permission request is answered by hand: the camera is denied and every other
        // permission is granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // the system's dialog that asks
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        int[] answers = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++)
            answers[i] = asked.requestedPermissions[i].equals(Manifest.permission.CAMERA) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // The same request object is still the last one, so the denial led to no second request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        activity.findViewById(R.id.imgSwitchCamera).performClick();
        activity.findViewById(R.id.imgPhoto).performClick();
        activity.findViewById(R.id.imgRecord).performClick();
        // Four seconds cover the 3-second photo countdown; no screen opening shows that the
        // buttons did nothing without the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
