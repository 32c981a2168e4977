/*
 * Checks the sign-in screen. The tests cover that the launcher entry leads to it, what right and
 * wrong credentials do, that a saved session signs in on the next start without typing, that
 * offline mode is offered when no network is active, and that the location request is not repeated
 * after a permanent denial. Each test builds LoginActivity through startApp and reads the outcome
 * from the intent it started, from toasts or from field errors.
 */
package com.melmetra.econference;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmetra.core.FrameworkUtil;
import com.melmetra.econference.entities.SessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void appStartsAtTheSignInForm() {
        // Resolves the app's launcher intent the way a home screen would. The first match must be
        // LoginActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.melmetra.econference");
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        LoginActivity login = startApp().get();
        assertTrue(login.getApplication() instanceof OATIEventsApp);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        String copyright = ((TextView) login.findViewById(R.id.tv_copyright)).getText().toString();
        // The expected year is read from the calendar at test time, followed by a space after the
        // © sign.
        assertTrue(copyright, copyright.startsWith("©" + Calendar.getInstance().get(Calendar.YEAR) + " "));
    }

    @Test
    public void rightCredentialsOpenHomeWithTheSession() throws Exception {
        Intent home = signIn(startApp().get(), "ann.lee", "Welcome1");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The session travels as a Serializable extra keyed by SessionInfo's class name.
        SessionInfo session = (SessionInfo) home.getSerializableExtra(SessionInfo.class.getName());
        // ann.lee's sign-in carries event id "7" and the admin flag.
        assertEquals("7", session.getEventId());
        assertTrue(session.isAdmin());
    }

    @Test
    public void refusedSignInsSayWhy() throws Exception {
        // A wrong password starts nothing, and the refusal is shown as a toast.
        assertNull(signIn(startApp().get(), "ann.lee", "Wrong-pass"));
        assertEquals("The user name or password is incorrect.", ShadowToast.getTextOfLatestToast());

        LoginActivity login = startApp().get();
        // An empty username is flagged on its field. "abcd" makes the password field show the
        // error_invalid_password string, read through getString so the text is not repeated here.
        assertNull(signIn(login, "", "abcd"));
        assertEquals("Please enter username", ((EditText) login.findViewById(R.id.tv_username)).getError());
        assertEquals(login.getString(R.string.error_invalid_password),
                ((EditText) login.findViewById(R.id.tv_password)).getError());
    }

    @Test
    public void savedSessionSignsInAgainOnTheNextStart() throws Exception {
        // The sign-in saves the session. The next LoginActivity then starts Home on its own, which
        // getNextStartedActivity picks up without any typing.
        signIn(startApp().get(), "bob.ray", "Welcome2");
        Intent home = shadowOf(startApp().get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void withNoNetworkTheLoginButtonOffersOfflineMode() throws Exception {
        signIn(startApp().get(), "bob.ray", "Welcome2");
        // Clearing "sp-login-data" stops the next start from signing in by itself. Event id "7"
        // still coming through offline shows that the first sign-in's data is kept elsewhere.
        FrameworkUtil.clearSharedPreference(RuntimeEnvironment.getApplication(), "sp-login-data");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity login = startApp().get();
        login.findViewById(R.id.btn_login).performClick();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper once, so the offline start that the button posted has run.
        waitFor(() -> true);
        Intent home = shadowOf(login).getNextStartedActivity();
        // offlineMode is a field on the application object that the offline start sets.
        assertTrue(((OATIEventsApp) login.getApplication()).offlineMode);
        assertEquals("7", ((SessionInfo) home.getSerializableExtra(SessionInfo.class.getName())).getEventId());
    }

    @Test
    public void locationDeniedForGoodIsNotAskedForAgainAndAgain() {
        // A denied permission makes LoginActivity request it when it starts, and the shadow
        // records that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = startApp().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // "Never ask again": the system denies at once and no rationale is due any more.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame means no new request was recorded after the denial result.
        assertSame(asked, shadowOf(login).getLastRequestedPermission());
    }
}
