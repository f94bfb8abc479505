package com.galtaren.webapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galtaren.webapp.ui.activity.EntryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.Servers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app as Android would (the manifest's Application, then the launcher
 * intent to EntryActivity, following each activity it starts) against the replacement servers,
 * and prints the screen it lands on. Not part of the test run; started with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static Servers sServers;

    /** Runs before the Application is created, so its hosts point at the replacement servers. */
    @BeforeClass
    public static void startServers() throws Exception {
        sServers = Servers.start();
        System.out.println("Replacement servers at " + sServers.address());
    }

    @AfterClass
    public static void stopServers() {
        sServers.stop();
    }

    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), EntryActivity.class.getName());
        Activity activity = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Landed on " + activity.getClass().getSimpleName());
    }
}
