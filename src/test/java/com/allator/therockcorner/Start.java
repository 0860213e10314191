/*
 * Launches the app inside Robolectric the way a launcher does, by resolving the package's launch
 * intent to its activity class. It then creates the PlayerService the activity asked for, sends it
 * a start command, and prints each visible, non-empty text on screen, marking buttons. It asserts
 * nothing.
 */
package com.allator.therockcorner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allator.therockcorner.services.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as a launcher does, and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The host creates the service that the activity started.
        Intent started = shadowOf(activity).getNextStartedService();
        // startCommand with flags 0 and start id 1 delivers the recorded intent as the system
        // would.
        Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);

        System.out.println("Screen of " + activity.getClass().getSimpleName() + " (player service running: "
                + (PlayerService.mPlayerService != null) + "):");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its children, so text inside a gone panel such as
        // the big player is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "  [button] " : "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
