package com.galtaren.webapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.LoginActivityBundle;
import com.galtaren.webapp.ui.activity.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import replacement.BackendServer;
import replacement.Servers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that drive the app as a user would: the replacement servers run for the whole
 * class and are started before the Application, so its hosts point at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Servers sServers;

    @BeforeClass
    public static void startServers() throws Exception {
        sServers = Servers.start();
    }

    @AfterClass
    public static void stopServers() {
        sServers.stop();
    }

    protected static BackendServer backend() {
        return sServers.backend;
    }

    /** Runs the main looper (where Retrofit and AsyncTask answers land) until the condition holds. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for answers that should not come. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity through its RouteMaster bundle, as the app's own launchers do. */
    protected static <T extends Activity> T launch(Class<T> type, Parcelable bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (bundle != null) intent.putExtra(RouteMaster.EXTRA_BUNDLE, bundle);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last, or fails when it started none. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but " + next.getComponent().getClassName() + " was started");
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Logs in through the app's own login screen, as a user who typed the password, and returns
     * the screen that started the timeline (its next started activity is TimelineActivity).
     */
    protected static LoginActivity logIn(String email, String password) {
        final LoginActivity login = launch(LoginActivity.class, new LoginActivityBundle(email));
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        idleUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }
}
