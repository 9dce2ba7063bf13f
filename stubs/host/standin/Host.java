/*
 * The host's part of running the app under Robolectric, which stands in for the device: gives it
 * the device's media player, runs the main looper as the device would, runs the jobs the app
 * scheduled (Robolectric's JobScheduler only records them), and reads what a screen shows. Used by
 * StartApp and the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class Host {

    /**
     * What the device gives every app: a media player that decodes every video, 2 s of 720x480,
     * and, like a real one, reports a call in a wrong state as an error instead of going on.
     */
    public static void device() {
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 720);
            ReflectionHelpers.setField(shadow, "videoHeight", 480);
        });
    }

    /** Runs the main looper, its clock included, until done holds; fails after 30 s. */
    public static void runUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the jobs the app has scheduled, as the system does through android-job's platform
     * service, once they are scheduled.
     */
    public static void runScheduledJobs(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        runUntil("a scheduled job", () -> !scheduler.getAllPendingJobs().isEmpty());
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            JobProxy.Common common = new JobProxy.Common(context, new JobCat("host"), job.getId());
            JobRequest request = common.getPendingRequest(true, true);
            if (request != null)
                common.executeJobRequest(request, Bundle.EMPTY);
        }
    }

    /** The texts of the shown views of an activity's window, one line each, as a person reads them. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        read(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void read(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String shown = textView.getText().toString();
            if (shown.isEmpty() && view instanceof EditText && textView.getHint() != null)
                shown = "[" + textView.getHint() + "]";
            if (!shown.isEmpty())
                text.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                read(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
