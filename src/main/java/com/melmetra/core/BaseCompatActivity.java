package com.melmetra.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melmetra.oatievents.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Silences the lint check for an activity class missing from the manifest.
 */
@SuppressLint("Registered")
public class BaseCompatActivity extends AppCompatActivity{

	private DatabaseHelper mDatabaseHelper;

	private boolean isDead, isAutomaticRefresh;
	
	private Toolbar mToolbar;
	
	/**
	 * Counter behind the generated progress_dialogN tags. It rises on each untagged show and falls
	 * on each untagged dismiss.
	 */
	private int mDialogCount;
	

	/**
	 * This is the first method which called when activity first created
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		 // Initializing the dataBase
		
		mDatabaseHelper = getHelper();
	
	}

	@TargetApi(21)
	public void setContentView(int layoutResID) {

		View baseLayout = getLayoutInflater().inflate(R.layout.activity_base,
				null);
		// With a null parent, the layout_* attributes on the inflated root are ignored; the
		// container decides the size.
		View contentView = getLayoutInflater().inflate(layoutResID, null);
	
		FrameLayout fLout = (FrameLayout) baseLayout
				.findViewById(R.id.fl_main_container);
		// Subclass content goes inside fl_main_container of activity_base, next to the shared
		// toolbar.
		fLout.addView(contentView);
		
		super.setContentView(baseLayout);
		
		// The toolbar is only looked up and kept; it is not installed as the support action bar
		// here.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		
		// Status bar coloring exists only from API 21. Translucency is cleared and bar drawing
		// enabled, or the color has no effect.
		if(Build.VERSION.SDK_INT >=21){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
	
	}
	
	public void setTitle(CharSequence title){
		super.setTitle(title);	
	}
	
	public void showActionBarTitle(){
		// By default it does nothing
	}
	
	public void hideActionBarTitle(){
		// By default it does nothing
	}
	
	/**
	 * get database connection object.
	 */
	public DatabaseHelper getHelper() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}
	
	/**
	 * Method for Hiding soft keyboard initiated upon change of UI
	 */
	public void hideKeyboard() {
	    // Check if no view has focus:
	    View view = this.getCurrentFocus();
	    // With no focused view there is no window token to hide the keyboard from, so nothing
	    // happens.
	    if (view != null) {
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        // HIDE_NOT_ALWAYS leaves a keyboard open if it was opened with SHOW_FORCED.
	        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	// This method is used to perform KILL or FINISH operations
		
	protected void onDestroy() {
		
		super.onDestroy();
	
		if (mDatabaseHelper != null) {
			// Nulling after release means a later getHelper acquires a fresh helper instead of
			// returning a released one.
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
		this.isDead = Boolean.TRUE;
	
	}
	
	
	// This method is to show the progress dialog to the user In activity life
	// cycle.
	
	public void showIndeterminateProgress(String tag, boolean isCancelable) {

		// A null tag gets a generated tag. Two untagged calls add progress_dialog1, then
		// progress_dialog2.
		if (tag == null) {
			mDialogCount++;
			tag = FrameworkConstants.PROGRESS_DIALOG+mDialogCount;
		}

		if (this != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();

			CommonDialogFragment indeterminateDF = new CommonDialogFragment(CommonDialogFragment.PROGRESS, isCancelable);

			indeterminateDF.setCancelable(false);

			// This commit does not throw after onSaveInstanceState, but the dialog can be lost if
			// the state is restored.
			ft.add(indeterminateDF, tag).commitAllowingStateLoss();

		}
	}
	
	/* Overload of the method above without the cancelable flag */
	
		public void showIndeterminateProgress(String tag) {

			if (tag == null) {
				mDialogCount++;
				tag = FrameworkConstants.PROGRESS_DIALOG+mDialogCount;
			}

			if (this != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();

				CommonDialogFragment indeterminateDF = new CommonDialogFragment(CommonDialogFragment.PROGRESS);

				indeterminateDF.setCancelable(false);

				ft.add(indeterminateDF, tag).commitAllowingStateLoss();

			}
		}
		
		// This method is to show the Alert dialog with messages to the user In Activity life
		
		public void showAlert(String title, String message, int dlgID,AlertDialogUpdateListener listener) {
			
			if (this != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();

				CommonDialogFragment dialog = new CommonDialogFragment(CommonDialogFragment.ALERT, title, message, dlgID, listener);

				// Every alert uses the same tag, alert_dialog.
				ft.add(dialog, FrameworkConstants.ALERT_DIALOG).commitAllowingStateLoss();
				
			}
			
		}
		
		
	// This method is to dismiss the progress dialog 
	
	public void dismissIndeterminateProgress(String tag) {

		// A null tag targets the newest generated tag. After two shows it removes
		// progress_dialog2, then progress_dialog1. With the counter at 0 it looks for
		// progress_dialog0, which no show creates, so nothing is removed.
		if (tag == null) {
			tag = FrameworkConstants.PROGRESS_DIALOG+mDialogCount;
			if(mDialogCount > 0){
				mDialogCount --;
			}
		}
		if (this != null) {
			FragmentManager fm = getSupportFragmentManager();
			// Runs a show's add that is still pending, so its dialog is found and removed.
			fm.executePendingTransactions();

			// Not found means it was already removed or never added; then nothing happens.
			DialogFragment dlg = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
			if( dlg!= null) {
				// Removed through a transaction, the same way the show methods added it.
				fm.beginTransaction().remove(dlg).commitAllowingStateLoss();
			}
		}

	}
	
	// This method is used to getBase URL from the service config
	
	public String getBaseUrl() {
		
		return ServiceConfig.X_BASE_URL;
	}

	// This method is used to set the base url
	
	protected void setBaseUrl(String baseUrl) {
		ServiceConfig.X_BASE_URL = baseUrl;
	}

	// This method is used to get the user prefix name.
	
	protected String getUsernamePrefix() {
		return FrameworkUtil.getPreferenceStringValue(this,
				FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME, FrameworkConstants.PREFERENCES_KEY_PREFIX_USERNAME);
	}

	// This method is used to set the username prefix.
	
	protected void setUsernamePrefix(String usernamePrefix) {
		FrameworkUtil.savePreferenceStringValue(this, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME,
				FrameworkConstants.PREFERENCES_KEY_PREFIX_USERNAME, usernamePrefix);
	}
	
	// This method is used to get the username

	protected String getUsername() {
	
		return FrameworkUtil.getPreferenceStringValue(this,
				FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME, FrameworkConstants.PREFERENCES_KEY_USERNAME);
	}

	
    // This method is used to set the username
	
	protected void setUsername(String username) {
		FrameworkUtil.savePreferenceStringValue(this, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME,
				FrameworkConstants.PREFERENCES_KEY_USERNAME, username);
		
	}
	
	// This method is used to set the certificate information
	protected void setCertificateInfo(File certificateFile, String certificatePwd) {
		FrameworkUtil.savePreferenceStringValue(this, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
				FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PATH, certificateFile.getPath());
		FrameworkUtil.savePreferenceStringValue(this, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
				FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PASSWORD, certificatePwd);
	}
	
	// This method is used to get the certificate file path

	protected String getCertificateFilePath() {
		return FrameworkUtil.getPreferenceStringValue(this,
				FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PATH);
	}

	// This method is used to get the Certificate Password

	protected String getCertificatePassword() {

		return FrameworkUtil.getPreferenceStringValue(this,
				FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PASSWORD);
	}
	
	// This method is used to get the Certificate Common name
	
	protected String getCertificateCommonName() {
		
		return FrameworkUtil.getPreferenceStringValue(this, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_COMMON_NAME);
		
	}
	
	// This method is used to set the Certificate common name
	
	protected void setCertificateCommonName(String certificateCommonName) {
		FrameworkUtil.savePreferenceStringValue(this, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_COMMON_NAME, certificateCommonName);
	}


	// This method is used to get the namespace 
	
	protected String getNamespace() {
		return FrameworkUtil.getNamespace(this);
	}

	// This method is used to set the namespace
	
	protected void setNamespace(String nameSpace) {
		FrameworkUtil.savePreferenceStringValue(this, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME,
				FrameworkConstants.PREFERENCES_KEY_NAMESPACE, nameSpace);
		// Persisted for later launches and also written to the static field for the running
		// process.
		ServiceConfig.NAMESPACE = nameSpace;
	}
	
	// This method is used set the local https variable 
	
	protected void setIsHttpsRequest(boolean isHttpsRequest) {
		
		// Process-wide and not persisted, so it must be set again after the process restarts.
		ServiceConfig.IS_HTTPS = isHttpsRequest;
	}
	
	// This method is to show the DateTimePicker , dialog to the user in activity life cycle
	
	public void showDateTimePicker(int dialogEventsId, DateTimeUpdateListener dateTimeListener, Date currentDate) {

		Calendar calendar  = Calendar.getInstance();
		// A null date opens the picker at the current time.
		if( currentDate != null) {
			calendar.setTime(currentDate);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
	
		CommonDialogFragment dialog = new CommonDialogFragment(dialogEventsId, dateTimeListener, calendar, null, null);
		// Uses the fixed tag date_time_dialog and the same state-loss commit as the other dialogs.
		ft.add(dialog, FrameworkConstants.DATE_TIME_DIALOG).commitAllowingStateLoss();
	}


	public void refreshApp() throws Exception{
		// To be overridden in child class.. by default it does nothing.
		
	}

	public boolean isDead() {
		return isDead;
	}		
	
	
	// This method is used to check the device is tab or Phone

	public boolean isPhoneDevice() {
		return FrameworkUtil.isPhoneDevice(this);

	}

	public boolean isTabletDevice() {
		return FrameworkUtil.isTablet(this);
	}
	
	
	
	public void onBroadcastReceived(Intent intent) {
		// It does nothing by default.
	}

	
}
