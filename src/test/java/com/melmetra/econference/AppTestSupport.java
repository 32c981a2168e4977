package com.melmetra.econference;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melmetra.standin.CalendarStandIn;
import com.melmetra.standin.StandInServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in server in a fresh state, and the app driven from its own
 * start (LoginActivity) the way a person would.
 */
public abstract class AppTestSupport {

    @Before
    public void startStandIns() {
        StandInServer.start();
        StandInServer.reset();
        Robolectric.setupContentProvider(CalendarStandIn.class, CalendarStandIn.AUTHORITY);
        // What a person answers at the login screen's first permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper until the condition holds; background tasks go on meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static ActivityController<LoginActivity> startApp() {
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Signs in on the login screen and returns the intent it started, null if none. */
    public static Intent signIn(final LoginActivity login, String username, String password) throws Exception {
        type(login, R.id.tv_username, username);
        type(login, R.id.tv_password, password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.findViewById(R.id.progressBarLogin).getVisibility() != android.view.View.VISIBLE);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs in from the app's start and opens the Home screen it leads to. */
    public static HomeActivity openHome(String username, String password) throws Exception {
        Intent home = signIn(startApp().get(), username, password);
        assertNotNull("sign-in did not open Home", home);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }
}
