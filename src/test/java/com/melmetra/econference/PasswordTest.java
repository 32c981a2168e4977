/*
 * Exercises the recovery flows that start from the login screen. These are a forced password
 * change after signing in with a starting password, an offline start while that change is still
 * owed, forgot-username by e-mail address, and forgot-password, whose mail the test reads back
 * from a file. Each test gets a fresh temp file whose path is published through the standin.mail
 * system property before the test body runs, and is cleared and deleted afterwards. Dialogs are
 * found by their class-name tag in LoginActivity's fragment manager, filled in by id and submitted
 * with their buttons.
 */
package com.melmetra.econference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.melmetra.econference.entities.SessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppTestSupport {

    /**
     * Temp file that receives the mail text during the current test. It is created anew before
     * each test.
     */
    private File mail;

    @Before
    public void mailToATempFile() throws Exception {
        mail = File.createTempFile("standin-mail", ".txt");
        // The path is published before the test body runs, so any mail sent during the test lands
        // in this file.
        System.setProperty("standin.mail", mail.getPath());
    }

    @After
    public void dropMail() {
        // Both the property and the file are removed, so the next test starts with neither.
        System.clearProperty("standin.mail");
        mail.delete();
    }

    private static DialogFragment dialog(LoginActivity login, Class<?> type) throws Exception {
        // Dialogs show after an asynchronous reply, so this waits for a fragment with that tag.
        // The cast expects that tag to belong to a DialogFragment.
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
        return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /**
     * getView is only non-null once the dialog has built its layout, which dialog() waits for.
     */
    private static void fill(DialogFragment d, int id, String text) {
        ((EditText) d.getView().findViewById(id)).setText(text);
    }

    private static void changePass(DialogFragment d, String old, String pass, String confirm) {
        // All three fields are set before the button is pressed, so each call is one whole
        // submission. Values typed by an earlier call are overwritten, not added to.
        fill(d, R.id.et_old_password, old);
        fill(d, R.id.et_new_password, pass);
        fill(d, R.id.et_confirm_password, confirm);
        d.getView().findViewById(R.id.btn_change_pass).performClick();
    }

    private static void waitForToast(String text) throws Exception {
        // String.valueOf turns a missing toast into "null", so the comparison does not throw while
        // no toast has been shown.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void forcedChangeRefusesMismatchAndWrongOldThenOpensHome() throws Exception {
        LoginActivity login = startApp().get();
        // cara.diaz still owes a password change. The sign-in starts no activity and shows the
        // change dialog instead.
        assertNull(signIn(login, "cara.diaz", "Start123"));
        DialogFragment change = dialog(login, ChangePassFragment.class);

        // A confirmation differing by one character is caught in the form itself, with an error
        // set on the confirm field.
        changePass(change, "Start123", "Fresh456", "Fresh457");
        assertNotNull(((EditText) change.getView().findViewById(R.id.et_confirm_password)).getError());

        // A wrong old password passes the form but is refused by the server. The dialog stays open
        // and Home is not started.
        changePass(change, "Wrong123", "Fresh456", "Fresh456");
        waitForToast("The old password is incorrect");
        assertTrue(change.isAdded());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The correct entries finish the login screen, start Home and remove the dialog.
        changePass(change, "Start123", "Fresh456", "Fresh456");
        waitFor(() -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(login.getSupportFragmentManager().findFragmentByTag(ChangePassFragment.class.getName()));

        // Signing in again with the new password shows that the server kept it.
        Intent home = signIn(startApp().get(), "cara.diaz", "Fresh456");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void offlineModeDoesNotRestoreASessionThatStillOwesThePasswordChange() throws Exception {
        LoginActivity login = startApp().get();
        assertNull(signIn(login, "cara.diaz", "Start123"));
        // Dismissing the dialog leaves the change still owed.
        dialog(login, ChangePassFragment.class).dismiss();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login button offers offline mode in an AlertDialog instead
        // of signing in.
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity later = startApp().get();
        later.findViewById(R.id.btn_login).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition makes waitFor idle the main looper once, so the work that the
        // positive button posted has run before the started intent is read.
        waitFor(() -> true);
        Intent home = shadowOf(later).getNextStartedActivity();
        // Home is opened offline, but the session carries no access token.
        assertNull(((SessionInfo) home.getSerializableExtra(SessionInfo.class.getName())).getAccessToken());
    }

    @Test
    public void forgotUsernameRefusesAnUnknownAddressAndSendsAKnownOne() throws Exception {
        LoginActivity login = startApp().get();
        login.findViewById(R.id.btn_forgot_username).performClick();
        DialogFragment forgot = dialog(login, ForgotUsernameFragment.class);

        // An unknown address is refused, and the dialog stays open for another try.
        fill(forgot, R.id.et_email, "nobody@nowhere.example");
        forgot.getView().findViewById(R.id.btn_send_username).performClick();
        waitForToast("No account is registered with that e-mail address");
        assertTrue(forgot.isAdded());

        // A known address gets a confirmation naming it, and the dialog then goes away.
        fill(forgot, R.id.et_email, "bob.ray@acme.example");
        forgot.getView().findViewById(R.id.btn_send_username).performClick();
        waitForToast("Your username has been sent to bob.ray@acme.example");
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(ForgotUsernameFragment.class.getName()) == null);
    }

    @Test
    public void forgotPasswordMailsATemporaryOneThatLeadsToTheChangeDialog() throws Exception {
        LoginActivity login = startApp().get();
        login.findViewById(R.id.btn_forgot_password).performClick();
        // The forgot-password screen is an activity of its own, built from the intent the button
        // started.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(forgot, R.id.et_forgot_username, "bob.ray");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        // The screen finishes once the reset has been answered, so the mail has been written
        // before the file is read.
        waitFor(() -> forgot.isFinishing());

        // The pattern takes the run of non-blank characters after "is" as the temporary password.
        Matcher m = Pattern.compile("temporary password for bob\\.ray is (\\S+)").matcher(new String(Files.readAllBytes(mail.toPath())));
        assertTrue(m.find());
        // Signing in with the temporary password starts nothing and opens the change dialog, the
        // same as a starting password.
        assertNull(signIn(login, "bob.ray", m.group(1)));
        assertTrue(dialog(login, ChangePassFragment.class).isAdded());
    }
}
