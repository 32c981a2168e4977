/*
 * Wraps each screen's layout inside a shared shell with a toolbar, a title view and a progress
 * bar, and gives subclasses helpers for the keyboard, dialogs and service settings. Subclasses
 * must call setContentView first, because it fills the toolbar and progress bar fields that the
 * title and progress helpers rely on. Alerts and date-time pickers are shown by adding a
 * CommonDialogFragment through the support fragment manager. The base URL, namespace and HTTPS
 * flag are written to static ServiceConfig fields, so every activity sees the same values.
 * Keyboard layout listening is opt-in through attachKeyboardListeners, and onDestroy removes the
 * listener again.
 */
package com.melmetra.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetra.oatievents.R;

import java.util.Calendar;
import java.util.Date;

public class EventsCompatActivity extends AppCompatActivity {

    /**
     * Set by setContentView from the shell layout and null until then.
     */
    private Toolbar mToolbar;
    private ProgressBar progressBar;
    private ViewGroup rootLayout;

    /**
     * Stops the listener from being registered twice, and tells onDestroy whether there is a
     * listener to remove.
     */
    private boolean keyboardListenersAttached;
    /**
     * Forwards every global layout pass of the root view to onGlobalLayoutEvent, which subclasses
     * override.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        public void onGlobalLayout() {
            onGlobalLayoutEvent();
        }
    };


    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }
        // The layout must contain a view with id act_root_view; if it is missing nothing is
        // attached and the flag stays false, so a later call tries again.
        rootLayout = (ViewGroup) findViewById(R.id.act_root_view);
        if (rootLayout != null) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardListenersAttached = true;
        }
    }

    // Called on every global layout change of the root view once keyboard listeners are attached.
    public void onGlobalLayoutEvent() {
        // NO-OP
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setContentView(int layout) {
        // The shell layout is inflated first and the screen's layout is nested in its
        // fl_main_container frame, so every subclass gets the same toolbar and progress bar.
        final View container = getLayoutInflater().inflate(R.layout.activity_events_compat, null);

        final View actContent = getLayoutInflater().inflate(layout, null);
        final FrameLayout fl_content = (FrameLayout) container.findViewById(R.id.fl_main_container);
        fl_content.addView(actContent);
        super.setContentView(container);

        // These lookups come after super.setContentView because the views only exist in the window
        // from then on.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.main_progress);

        setSupportActionBar(mToolbar);

        /**
         * Handles the Status bar Colour
         */

        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the window draws its own status bar background with translucency
            // cleared, so the bar can take colorPrimaryDark.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

    }

    public void refreshApp() throws Exception {

    }

    public void hideKeyboard() {
        View focused = getCurrentFocus();

        // Without a focused view there is no window token to close the keyboard against, so
        // nothing is done.
        if (focused != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is only set once rootLayout was found, so rootLayout is non-null here.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }

    }


    public void showProgress() {
        // progressBar is null before setContentView or when the layout has no main_progress, and
        // then this does nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showAlert(String title, String message, final int dialogId,
                          AlertDialogUpdateListener alertDialogUpdateListener) {

        if (this != null) {

            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, though such a transaction is not restored.
            getSupportFragmentManager().beginTransaction()
                    .add(new CommonDialogFragment(CommonDialogFragment.ALERT, title, message, dialogId, alertDialogUpdateListener), FrameworkConstants.ALERT_DIALOG)
                    .commitAllowingStateLoss();

        }

    }

    public void dismissProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public String getBaseUrl() {

        return ServiceConfig.X_BASE_URL;

    }

    protected void setBaseUrl(String baseURL) {

        // This is a static field, so the change reaches every activity and every other reader of
        // ServiceConfig.
        ServiceConfig.X_BASE_URL = baseURL;

    }



    protected String getNamespace() {
        return FrameworkUtil.getNamespace(this);
    }
    protected void setNamespace(String namespace) {
        //save the namespace
        FrameworkUtil.savePreferenceStringValue(this, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME, FrameworkConstants.PREFERENCES_KEY_NAMESPACE, namespace);

        // The namespace is kept in preferences and in ServiceConfig, while getNamespace asks
        // FrameworkUtil rather than reading ServiceConfig.
        ServiceConfig.NAMESPACE = namespace;
    }

   //flag whether the request is http or https
    protected void setIsHttpsRequest(boolean isHttpsRequest){

        ServiceConfig.IS_HTTPS = isHttpsRequest;

    }

    /*
    ...........................................BROADCAST RECEIVER...........................................................
   */

    public void onBroadcastReceived(Intent intent) {
        //NO-OP
    }


    public void showDateTimePicker(int dialogId, DateTimeUpdateListener updateListener, Date date)  {
        // A null date falls back to the current time, so the picker still opens on a concrete
        // moment.
        if (date == null) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        getSupportFragmentManager().beginTransaction()
                .add(new CommonDialogFragment(dialogId, updateListener, calendar, null, null), FrameworkConstants.DATE_TIME_DIALOG)
                .commitAllowingStateLoss();

    }

    @Override
    public void setTitle(CharSequence title) {

        super.setTitle(title);

        // toolbar_title lives in the shell layout, so setContentView must have run first; the
        // super call keeps the activity's own title in step.
        TextView titleText = (TextView) findViewById(R.id.toolbar_title);

        titleText.setText(title);

    }

    public void hideActionBarTitle(){

        // Only the visibility changes, so showActionBarTitle brings back the same text.
        TextView titleText = (TextView) findViewById(R.id.toolbar_title);

        titleText.setVisibility(View.GONE);

    }

    public void showActionBarTitle(){

        TextView titleText = (TextView) findViewById(R.id.toolbar_title);

        titleText.setVisibility(View.VISIBLE);

    }

    public boolean isPhoneDevice() {
        return FrameworkUtil.isPhoneDevice(this);
    }

    public boolean isTabletDevice() {
        return FrameworkUtil.isTablet(this);
    }
}
