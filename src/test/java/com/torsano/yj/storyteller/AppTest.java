package com.torsano.yj.storyteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudinary.android.MediaManager;
import com.evernote.android.job.JobManager;
import com.torsano.yj.storyteller.activies.first.FirstActivity;
import com.torsano.yj.storyteller.activies.first.WelcomeFragment;
import com.torsano.yj.storyteller.database.PrefHelper;
import com.torsano.yj.storyteller.model.GlobalVars;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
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
    protected static void clickRow(RecyclerView list, String text) {
        Host.runUntil("a row " + text, () -> row(list, text) != null);
        row(list, text).performClick();
        Host.runUntil("the list to settle", () -> true);
    }

    /** The row of the list that shows the text, or null. */
    protected static View row(RecyclerView list, String text) {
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
}
