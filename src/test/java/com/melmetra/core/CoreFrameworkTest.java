/*
 * Robolectric tests for the shared framework classes: installing and removing certificates through
 * CertificateManager's dialogs, the base activity and fragment classes, dialog and preference
 * helpers, file utilities, fragment stack navigation, the log file writer and JsonFactory parsing.
 * Most tests drive the UI on the main looper and poll with waitFor until background work lands, so
 * they assert the visible end state rather than any timing. The certificates helper assigns
 * commonName anew on each call, while action keeps whatever the last dialog callback wrote into
 * it.
 */
package com.melmetra.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melmetra.econference.AppTestSupport;
import com.melmetra.econference.LoginActivity;
import com.melmetra.econference.parser.JsonFactory;
import com.melmetra.oatievents.R;
import com.melmetra.standin.CertServer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreFrameworkTest extends AppTestSupport {

    /**
     * Minimal BaseActivity subclass that only supplies a layout, so anything the test finds beyond
     * that layout, such as the toolbar, the container or the helper, comes from BaseActivity.
     */
    public static class Plain extends BaseActivity {
        @Override protected void onCreate(Bundle b) { super.onCreate(b); setContentView(R.layout.view_no_matches); }
    }

    /**
     * Same minimal shape for BaseCompatActivity, used where a test needs the support
     * FragmentManager and the dialog and preference helpers.
     */
    public static class Compat extends BaseCompatActivity {
        @Override protected void onCreate(Bundle b) { super.onCreate(b); setContentView(R.layout.view_no_matches); }
    }

    /**
     * Concrete BaseFragment whose view is a bare TextView and whose loadFragmentData does nothing,
     * so only the inherited helpers are exercised.
     */
    public static class Page extends BaseFragment {
        @Override public View onCreateView(LayoutInflater i, ViewGroup g, Bundle b) { return new TextView(getActivity()); }
        @Override public void loadFragmentData(boolean isToRefresh) { }
    }

    /**
     * One-element array so that lambdas can store the last value a dialog listener received; it is
     * never reset within a test.
     */
    private final int[] action = {0};
    /**
     * Label handed to CertificateManager; the tests read the installed certificate's common name
     * back from its text.
     */
    private TextView commonName;

    /**
     * Starts the certificate server and the app, builds a CertificateManager on the login screen,
     * opens its chooser and clicks the given entry. The tests pass 1 for the security-code path
     * and 0 for the SD-card path.
     */
    private CertificateManager certificates(boolean withRemove, int option) {
        CertServer.start();
        LoginActivity login = startApp().get();
        commonName = new TextView(login);
        CertificateManager manager = new CertificateManager(login, commonName, null);
        // The listener records the second argument the manager passes; the SD-card test later
        // expects 200 there.
        manager.showCertificateDialog(withRemove, (dialog, which) -> action[0] = which);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        return manager;
    }

    /**
     * Assumes a fragment with that tag exists and is a DialogFragment; otherwise the cast or the
     * call throws.
     */
    private static Dialog dialog(FragmentManager fm, String tag) {
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    /**
     * Wraps JSON text in a 200 OK response so the JsonFactory parsers can be fed without a
     * network.
     */
    private static HttpResponse response(String json) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(json));
        return response;
    }

    @Test
    public void securityCodeDownloadsTheCertificateAndRemoveClearsIt() throws Exception {
        CertificateManager manager = certificates(false, 1);
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = codeDialog.findViewById(R.id.et_security_code);
        code.setText("SEC-9999");
        codeDialog.findViewById(R.id.btn_ok).performClick();
        // A code the server rejects must show as an error on the field while the dialog stays
        // open.
        waitFor(() -> "Invalid security code".equals(String.valueOf(code.getError())));
        code.setText("SEC-1001");
        codeDialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "Melmetra Tablet 01".equals(commonName.getText().toString()));
        assertFalse(codeDialog.isShowing());
        // The path is read back from the certificate_data preferences, so this also checks that
        // the install stored where the file went.
        File installed = new File(FrameworkUtil.getPreferenceStringValue(commonName.getContext(), "certificate_data", "certificate_path"));
        assertTrue(installed.exists() && FrameworkUtil.isCertificatesInstalled(commonName.getContext()));

        // Reopening with the remove option and clicking entry 0 removes the certificate: the label
        // goes blank and both the file and the installed flag are cleared.
        manager.showCertificateDialog(true, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("", commonName.getText().toString());
        assertFalse(installed.exists() || FrameworkUtil.isCertificatesInstalled(commonName.getContext()));
    }

    @Test
    public void aReplyThatDoesNotDecryptClosesTheProgressAndSaysSo() throws Exception {
        CertificateManager manager = certificates(false, 1);
        EditText code = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_security_code);
        // The task's callbacks are called directly on the test thread instead of executing the
        // task, so no request is made.
        CertificateManager.GetCertificateDetailsTask lookup = manager.new GetCertificateDetailsTask("SEC-1001", code);
        // onPreExecute shows the progress dialog, which onPostExecute must dismiss even when the
        // reply fails to decrypt.
        lookup.onPreExecute();
        Dialog progress = ShadowDialog.getLatestDialog();
        lookup.onPostExecute("G[Ki~G-A5e"); // a cut-off reply
        assertFalse(progress.isShowing());
        assertEquals("Invalid security code", String.valueOf(code.getError()));
    }

    @Test
    public void sdCardListsTheBksFilesAndInstallsThePickedOneWithItsPassword() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/certs");
        dir.mkdirs();
        // The copied resource is the only .bks file in the folder; notes.txt is there so the list
        // count of 1 shows other extensions are left out.
        Files.copy(getClass().getResourceAsStream("/standin/certs/MOBCERT00002.bks"), new File(dir, "MOBCERT00002.bks").toPath());
        new File(dir, "notes.txt").createNewFile();
        CertificateManager manager = certificates(false, 0);
        ListView files = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        waitFor(() -> files.getAdapter().getCount() == 1);
        assertEquals("MOBCERT00002.bks", files.getAdapter().getItem(0));
        // Picking the file opens the password dialog.
        files.performItemClick(null, 0, 0);

        AlertDialog passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = passwordDialog.findViewById(R.id.et_password);
        password.setText("wrong");
        passwordDialog.findViewById(R.id.btn_ok).performClick();
        // A wrong password leaves the dialog open with an error on the field.
        assertEquals("Invalid Password!", String.valueOf(password.getError()));
        password.setText("tablet02pass");
        passwordDialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Melmetra Tablet 02", commonName.getText().toString());
        // After a successful install the manager passes 200 to the listener, which stored it in
        // action.
        assertEquals(200, action[0]);
        assertTrue(new File(commonName.getContext().getFilesDir(), "MOBCERT00002.bks").exists());

        manager.showCertificateDialog(true, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(new File(commonName.getContext().getFilesDir(), "MOBCERT00002.bks").exists());
        // Removal deletes only the copy in internal storage.
        assertTrue(new File(dir, "MOBCERT00002.bks").exists()); // the card's own file stays
    }

    @Test
    public void baseActivityWrapsItsLayoutAndReleasesTheDatabaseHelper() throws Exception {
        // Reads OpenHelperManager's private instanceCount by reflection to see whether the
        // activity acquires and releases the database helper.
        Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        int before = count.getInt(null);
        ActivityController<Plain> controller = Robolectric.buildActivity(Plain.class).setup();
        Plain plain = controller.get();
        assertEquals(R.style.myDialog, plain.getThemeResId());
        assertNotNull(plain.findViewById(R.id.toolbar));
        assertNotNull(plain.getSupportActionBar());
        assertNotNull(((ViewGroup) plain.findViewById(R.id.fl_main_container)).findViewById(R.id.tv_assest_name));
        assertTrue(plain.getHelper().isOpen());
        // One acquisition while the activity lives; destroy releases it, so the count returns to
        // its earlier value.
        assertEquals(before + 1, count.getInt(null));
        controller.destroy();
        assertEquals(before, count.getInt(null));
        assertTrue(plain.isDead());
    }

    @Test
    public void dialogsGoThroughCommonDialogFragmentAndPreferencesReadBack() throws Exception {
        Compat compat = Robolectric.buildActivity(Compat.class).setup().get();
        FragmentManager fm = compat.getSupportFragmentManager();
        // Two calls give two progress dialogs, tagged progress_dialog1 and progress_dialog2, so
        // each call gets its own numbered tag.
        compat.showIndeterminateProgress(null);
        compat.showIndeterminateProgress(null, true);
        waitFor(() -> fm.findFragmentByTag("progress_dialog2") != null);
        assertTrue(dialog(fm, "progress_dialog1").isShowing());
        // Dismiss removes only the newest dialog and leaves the first one showing.
        compat.dismissIndeterminateProgress(null);
        waitFor(() -> fm.findFragmentByTag("progress_dialog2") == null);
        assertNotNull(fm.findFragmentByTag("progress_dialog1"));

        Page page = new Page();
        fm.beginTransaction().add(R.id.fl_main_container, page).commitNow();
        // The listener receives the clicked button's index, so a click on the negative button must
        // deliver DialogInterface.BUTTON_NEGATIVE.
        page.showAlert("Title", "Message", 5, (d, which) -> action[0] = which);
        waitFor(() -> fm.findFragmentByTag("alert_dialog") != null);
        ((AlertDialog) dialog(fm, "alert_dialog")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> action[0] == DialogInterface.BUTTON_NEGATIVE);

        Calendar[] picked = {null};
        LoginActivity events = startApp().get();
        // Positive on the date dialog leads to a time picker, and positive there reports the
        // chosen moment, whose year must match the date passed in.
        events.showDateTimePicker(3, (id, when) -> picked[0] = when, new GregorianCalendar(2031, 4, 6).getTime());
        waitFor(() -> events.getSupportFragmentManager().findFragmentByTag(FrameworkConstants.DATE_TIME_DIALOG) != null);
        ((AlertDialog) dialog(events.getSupportFragmentManager(), FrameworkConstants.DATE_TIME_DIALOG)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> picked[0] != null && picked[0].get(Calendar.YEAR) == 2031);

        // Values set through the activity read back through the fragment, and the reverse, so both
        // use the same preference store.
        compat.setUsername("ann.lee");
        compat.setNamespace("ns");
        page.setCertificateInfo(compat, new File("/x/a.bks"), "pw");
        page.setCertificateCommonName(compat, "CN A");
        assertEquals("ann.lee", page.getUsername(compat));
        assertEquals("ns", page.getNamespace(compat));
        assertEquals("/x/a.bks", compat.getCertificateFilePath());
        assertEquals("pw", compat.getCertificatePassword());
        assertEquals("CN A", compat.getCertificateCommonName());
    }

    @Test
    public void progressDismissedRightAfterShowGoesAwayAndAToastOutlivesItsFragment() throws Exception {
        Compat compat = Robolectric.buildActivity(Compat.class).setup().get();
        FragmentManager fm = compat.getSupportFragmentManager();
        // Dismissing right after show, before the fragment transaction has run, must still leave
        // no dialog once the looper has drained.
        compat.showIndeterminateProgress(null);
        compat.dismissIndeterminateProgress(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("progress_dialog1"));
        Page page = new Page();
        fm.beginTransaction().add(R.id.fl_main_container, page).commitNow();
        page.showIndeterminateProgress(null);
        page.dismissIndeterminateProgress(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("progress_dialog1"));

        // showToast is called from a worker thread; the toast must still appear after the fragment
        // is removed and the main looper runs.
        Thread worker = new Thread(() -> page.showToast("Saved"));
        worker.start();
        worker.join();
        fm.beginTransaction().remove(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileHelpersCopyWithNoSizeSkipATakenBillNameAndCountDaylightSavingMonths() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An available() of 0 is what a network stream of unknown length reports; with a size of 0
        // the copy must still read to the end of the stream.
        ByteArrayInputStream network = new ByteArrayInputStream("bks bytes".getBytes()) {
            @Override public synchronized int available() { return 0; }
        };
        boolean[] copied = {false};
        Thread copy = new Thread(() -> copied[0] = FrameworkUtil.writeFileToInternalStorage(context, network, 0, "copy.bks"));
        copy.setDaemon(true);
        copy.start();
        // A daemon thread and a ten-second join limit mean a copy loop that never ends fails the
        // assertion instead of hanging the run.
        copy.join(10000);
        assertTrue(copied[0]);
        assertEquals("bks bytes", new String(Files.readAllBytes(new File(context.getFilesDir(), "copy.bks").toPath())));

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creating a file under the suggested name in Downloads must make the next call suggest a
        // different name.
        String bill = FrameworkUtil.getValidFileName();
        downloads.mkdirs();
        new File(downloads, bill).createNewFile();
        assertNotEquals(bill, FrameworkUtil.getValidFileName());

        // The default zone is switched to one with a daylight-saving change in March, and restored
        // in finally so other tests keep the original zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // March still has 31 days, although one of its days is only 23 hours long in this
            // zone.
            assertEquals(31, FrameworkUtil.getDaysInMonth(Calendar.MARCH, 2031));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fragmentStackPushShowsAndPopGoesBack() {
        Compat compat = Robolectric.buildActivity(Compat.class).setup().get();
        // Two named tabs, each with its own stack, all drawing into fl_main_container.
        FragmentStackManager stacks = new FragmentStackManager(compat, new String[]{"Home", "More"}, R.id.fl_main_container);
        stacks.setCurrentTab("Home");
        Page first = new Page(), second = new Page();
        stacks.pushFragments("Home", first, true, "first");
        stacks.pushFragments("Home", second, true, "second");
        compat.getSupportFragmentManager().executePendingTransactions();
        // A push replaces the visible fragment: the second is shown and the first is no longer
        // added.
        assertTrue(second.isVisible() && !first.isAdded());
        stacks.popFragments();
        compat.getSupportFragmentManager().executePendingTransactions();
        assertTrue(first.isVisible() && !second.isAdded());
        // After the pop, the Home stack holds only the tag "first", and the More stack was never
        // touched.
        assertEquals("[first]", stacks.getCurrentStack().toString());
        assertTrue(stacks.getStacks().get("More").isEmpty());
    }

    @Test
    public void logFileAppendsReadsBackAndDeletes() throws Exception {
        LogFileWriter log = new LogFileWriter();
        // The writer appends to E2E-LOGS.TXT at the root of external storage, and the test reads
        // that file directly.
        File file = new File(Environment.getExternalStorageDirectory(), "E2E-LOGS.TXT");
        log.write("one\n");
        log.write("two\n");
        assertEquals("one\ntwo\n", new String(Files.readAllBytes(file.toPath())));
        ShadowLog.clear();
        // printLogFile logs each line of the file under the [LOGS] tag, prefixed with "line = ".
        log.printLogFile();
        assertTrue(ShadowLog.getLogsForTag("[LOGS]").stream().anyMatch(l -> l.msg.equals("line = two")));
        log.deleteLogFile();
        assertFalse(file.exists());
    }

    @Test
    public void jsonFactoryParsesTheFourResponses() throws Exception {
        // The serial parser returns the WSVAccountIdentifier value from inside
        // SetAdvancedNetworkSettingResponse, and the result keeps the HTTP code and the method
        // name passed in.
        ResponseObject serial = JsonFactory.parseGetGridPortSerialNumberRequest(
                response("{\"SetAdvancedNetworkSettingResponse\":{\"WSVAccountIdentifier\":\"GP-7\"}}"), "serial");
        assertEquals("GP-7", serial.getObject());
        assertEquals(200, serial.getResponseCode());
        assertEquals("serial", serial.getServiceMethodName());
        assertEquals("Connected", JsonFactory.parseGetWiFiConfigurationResponse(
                response("{\"GetWifiConfigurationResponse\":{\"ConnectionStatus\":\"Connected\"}}"), "get").getObject());
        // Both set parsers return a two-element array of the success text and a message; the
        // message is empty for the Wi-Fi success case and "No error" for the advanced-settings
        // failure case.
        assertArrayEquals(new Object[]{"true", ""}, (Object[]) JsonFactory.parseSetWifiConfigurationRequest(
                response("{\"SetWifiConfigurationResponse\":{\"success\":\"true\"}}"), "set").getObject());
        assertArrayEquals(new Object[]{"false", "No error"}, (Object[]) JsonFactory.parseSetAdvancedNetworkSettingRequest(
                response("{\"SetAdvancedNetworkSettingResponse\":{\"success\":\"false\"}}"), "adv").getObject());
        // A body that is not JSON yields null rather than an exception.
        assertNull(JsonFactory.parseGetWiFiConfigurationResponse(response("not json"), "get"));
    }
}
