/*
 * Starts the app as a user would, with Robolectric as the host: starts the stand-in servers,
 * launches FirstActivity with the launcher intent, runs its main looper until the splash has moved
 * on, and prints what the screen then shows. Run it with the README's start command.
 */
package standin;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.torsano.yj.storyteller.activies.first.FirstActivity;
import com.torsano.yj.storyteller.activies.first.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        UploadServer.start();
        Host.device();

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();

        Host.runUntil("the splash to move on", () -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(com.torsano.yj.storyteller.R.id.first_container);
            return shown != null && !(shown instanceof SplashFragment) && shown.getView() != null;
        });
        System.out.println("---- " + activity.getClass().getSimpleName() + " shows:\n" + Host.screen(activity) + "----");
    }
}
