/*
 * Checks how FirstActivity starts: the splash that loads the app data, the email screen with its
 * looping background video and its email checks, the choice of Nonprofit, Country or Cause, and
 * opening links. A link that arrives before an email is known is kept in preferences under
 * dynamicLink and dynamicLinkType, and it opens TopicActivity once an email is accepted. When an
 * email is already set, the link opens at once and is not kept. A launch with no link clears a
 * kept one.
 */
package com.torsano.yj.storyteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torsano.yj.storyteller.activies.first.ChooseImpactFragment;
import com.torsano.yj.storyteller.activies.first.FirstActivity;
import com.torsano.yj.storyteller.activies.first.SplashFragment;
import com.torsano.yj.storyteller.activies.first.WelcomeFragment;
import com.torsano.yj.storyteller.activies.impact.CauseActivity;
import com.torsano.yj.storyteller.activies.impact.CountryActivity;
import com.torsano.yj.storyteller.activies.impact.NonprofitActivity;
import com.torsano.yj.storyteller.activies.topic.TopicActivity;
import com.torsano.yj.storyteller.database.PrefHelper;
import com.torsano.yj.storyteller.model.GlobalVars;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;
import standin.Host;

public class FirstActivityTest extends AppTest {

    @Test
    public void splashLoadsTheAppDataThenShowsTheEmailScreen() {
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity activity = controller.get();
        long start = SystemClock.uptimeMillis();
        Host.runUntil("the app data", () -> GlobalVars.pOrganizationData.size() > 0);
        // The splash stays for 2 s even when the data has come sooner.
        if (SystemClock.uptimeMillis() - start < 2000)
            assertTrue(shown(activity) instanceof SplashFragment);

        // By the time the email screen shows, at least 2 s have passed, however fast the data
        // came.
        waitForWelcome(activity);
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);

        // Once the device has made the background's surface, the video plays in a loop.
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the newest one is the
        // background's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SurfaceView surface = activity.findViewById(R.id.surface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        // The surface callbacks are called by hand to stand for the device making the surface; the
        // last player created must then play the raw resource back_short in a loop.
        MediaPlayer background = players.get(players.size() - 1);
        assertTrue(background.isPlaying() && background.isLooping());
        assertEquals(DataSource.toDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.back_short)),
                shadowOf(background).getDataSource());

        // A surface made again, back from the background, gets a new player; the old one and, at
        // the end, the last are freed.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        // A second surfaceCreated releases the earlier player, END being the state after release;
        // destroying the activity then releases the newest one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(background).getState());
        MediaPlayer last = players.get(players.size() - 1);
        assertTrue(last.isPlaying());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());

        // The loaded app data gives three slides and a list of organizations whose first entry has
        // id 153449 and a logo URL.
        assertEquals(3, GlobalVars.pSlideData.size());
        assertEquals("Record a video", GlobalVars.pSlideData.get(0).title);
        assertEquals("153449", GlobalVars.pOrganizationData.get(0).org_id);
        assertEquals("http://localhost:8765/logo/153449.png", GlobalVars.pOrganizationData.get(0).logo_url);
    }

    @Test
    public void splashTellsWhenTheServerCannotBeReached() throws Exception {
        // With the API server down the request fails, so the splash stays and shows the Server
        // Error toast; the finally restarts the server for the tests that follow.
        ApiServer.stop();
        try {
            FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
            Host.runUntil("the message", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(activity) instanceof SplashFragment);
        } finally {
            ApiServer.start();
        }
    }

    @Test
    public void emailIsCheckedThenKeptAndTheImpactChoiceShows() {
        FirstActivity activity = launchToWelcome();
        EditText edtEmail = activity.findViewById(R.id.edtEmail);
        TextView txtError = activity.findViewById(R.id.txtError);

        // An empty field is swapped for the error text; tapping the error brings the field back
        // and hides the text.
        click(activity, R.id.btnStory);
        assertEquals("Please enter your email", txtError.getText().toString());
        assertEquals(View.GONE, edtEmail.getVisibility());

        txtError.performClick();
        assertEquals(View.VISIBLE, edtEmail.getVisibility());
        assertEquals(View.GONE, txtError.getVisibility());

        edtEmail.setText("me@example");
        click(activity, R.id.btnStory);
        // A refused address leaves GlobalVars.email empty.
        assertEquals("Please enter a valid email", txtError.getText().toString());
        assertEquals("", GlobalVars.email);

        txtError.performClick();
        edtEmail.setText("me@example.org");
        // The keyboard's Next action submits as the button does.
        edtEmail.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Host.runUntil("the impact choice", () -> shown(activity) instanceof ChooseImpactFragment);
        assertEquals("me@example.org", GlobalVars.email);
        // The three choice buttons must appear in this order.
        assertTrue(Host.screen(activity).contains("Button: Nonprofit\nButton: Country\nButton: Cause"));
    }

    @Test
    public void eachImpactButtonOpensItsList() {
        FirstActivity activity = launchToWelcome();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText("me@example.org");
        click(activity, R.id.btnStory);
        Host.runUntil("the impact choice", () -> shown(activity) instanceof ChooseImpactFragment);

        // The arrays run in parallel: the button at index i must start the activity at the same
        // index.
        int[] buttons = {R.id.btnNonProfit, R.id.btnCountry, R.id.btnCause};
        Class<?>[] opened = {NonprofitActivity.class, CountryActivity.class, CauseActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * A null link gives an ACTION_VIEW intent with no data; the wait lets the link be read before
     * the checks.
     */
    private static FirstActivity launchWithLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
        Host.runUntil("the link to be read", () -> true);
        return activity;
    }

    @Test
    public void linkKeptUntilAnEmailIsGivenThenOpensItsTopicsOnce() {
        FirstActivity activity = launchWithLink("https://links.example.org/storyteller/cause/42");
        // While no email is known the link is kept, not opened; its type is the path segment
        // before the id.
        assertTrue(PrefHelper.getPrefValueBoolean("dynamicLink"));
        assertEquals("cause", PrefHelper.getPrefValue("dynamicLinkType"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        waitForWelcome(activity);
        ((EditText) activity.findViewById(R.id.edtEmail)).setText("me@example.org");
        click(activity, R.id.btnStory);
        Host.runUntil("the impact choice", () -> shown(activity) instanceof ChooseImpactFragment);

        Intent topics = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topics.getComponent().getClassName());
        // A cause link opens topics with cause_id 42, country_id 0 and org_id 153449, the same id
        // the splash test finds first in the app data.
        assertEquals("153449", topics.getStringExtra("org_id"));
        assertEquals("42", topics.getStringExtra("cause_id"));
        assertEquals("0", topics.getStringExtra("country_id"));

        // Showing the impact choice again must not reopen the link, so the link is acted on once.
        activity.loadFragment(2);
        Host.runUntil("the impact choice again", () -> shown(activity) != null && shown(activity).getView() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkWithAnEmailGivenOpensAtOnceAndNoLinkClearsAKeptOne() {
        GlobalVars.email = "me@example.org";
        FirstActivity activity = launchWithLink("https://links.example.org/storyteller/nonprofit/200100");
        Intent topics = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("200100", topics.getStringExtra("org_id"));
        // A link that opened at once is not kept.
        assertFalse(PrefHelper.getPrefValueBoolean("dynamicLink"));

        // Made again, as on a rotation, the screen keeps its step and does not open the link again.
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class, activity.getIntent()).setup();
        waitForWelcome(controller.get());
        // Taking the start recorded for the second screen empties the queue, so the check after
        // recreate sees only what recreation starts.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        controller.recreate();
        Host.runUntil("the screen made again", () -> shown(controller.get()) != null && shown(controller.get()).getView() != null);
        // The recreated screen comes back at the email step rather than running the splash and the
        // link again.
        assertTrue(shown(controller.get()) instanceof WelcomeFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        GlobalVars.email = "";
        // With no email, a country link is kept, and a later launch with no link clears it.
        launchWithLink("https://links.example.org/storyteller/country/356");
        assertTrue(PrefHelper.getPrefValueBoolean("dynamicLink"));
        launchWithLink(null);
        assertFalse(PrefHelper.getPrefValueBoolean("dynamicLink"));
    }
}
