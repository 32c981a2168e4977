package com.melmetra.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melmetra.oatievents.R;

import java.io.File;

/**
 * Silences the lint check for an activity class missing from the manifest.
 */
@SuppressLint("Registered")
public class BaseActivity extends Activity implements AppCompatCallback {

	/**
	 * Obtained lazily from OpenHelperManager; every acquisition here is matched by one
	 * releaseHelper in onDestroy.
	 */
	private DatabaseHelper mDatabaseHelper;

	/**
	 * Becomes true in onDestroy and is never reset, so callers can check it before touching this
	 * screen.
	 */
	private boolean isDead;
	
	private Toolbar mToolbar;

	private AppCompatDelegate delegate;
	
	private int mDialogCount;
	

	/**
	 * This is the first method which called when activity first created
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before any view is inflated, so this stays ahead of every
		// setContentView call.
		super.onCreate(savedInstanceState);

		// Here default theme updated to the App theme
		
		setTheme(R.style.myDialog);
	
		 // Initializing the dataBase
		
		mDatabaseHelper = getHelper();
		
		// This activity acts as both host and callback. The delegate must exist before
		// setContentView, which forwards to it.
		delegate = AppCompatDelegate.create(this,this);
		delegate.onCreate(savedInstanceState);
	
		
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
		// Every subclass layout sits inside fl_main_container of activity_base, the layout that
		// also holds the toolbar.
		fLout.addView(contentView);
		
		super.setContentView(baseLayout);
		
		// The delegate gets the same root as the framework, so the toolbar lookup below finds it
		// in either.
		delegate.setContentView(baseLayout);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// Until this runs, getSupportActionBar returns whatever the delegate had before, typically
		// null.
		delegate.setSupportActionBar(mToolbar);
		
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
	 * Required by AppCompatCallback; nothing extra happens when an action mode starts or ends.
	 */
	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
		
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
		
	}

	@Nullable
	@Override
	public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
		// Returning null lets the default action mode handling proceed.
		return null;
	}
	
	/**
	 * Comes from the delegate, not the framework action bar.
	 */
	public ActionBar getSupportActionBar(){
		return delegate.getSupportActionBar();
	}
	 
	/**
	 * get database connection object.
	 */
	public DatabaseHelper getHelper() {
		// onCreate calls this first, so later calls normally reuse the same helper.
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return mDatabaseHelper;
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
	
	
	
	public void refreshApp() throws Exception{
		// To be overridden in child class.. by default it does nothing.
		
	}

	
	
	
	// This method is used to getBase URL from the service config
	
	public String getBaseUrl() {
		
		// Kept only in a static field shared by the whole process; unlike the username, it is not
		// persisted.
		return ServiceConfig.X_BASE_URL;
	}

	// This method is used to set the base url
	
	protected void setBaseUrl(String baseUrl) {
		ServiceConfig.X_BASE_URL = baseUrl;
	}

	// This method is used to get the user prefix name.
	
	protected String getUsernamePrefix() {
		// Stored in the base_url_and_username preferences under the same keys BaseFragment uses,
		// so both read the same values.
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
		// certificateFile must be non-null. Path and password are saved as two separate writes.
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
		// Persisted for later launches and also written to the static field for the running
		// process.
		FrameworkUtil.savePreferenceStringValue(this, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME,
				FrameworkConstants.PREFERENCES_KEY_NAMESPACE, nameSpace);
		ServiceConfig.NAMESPACE = nameSpace;
	}
	
	// This method is used set the local https variable 
	
	protected void setIsHttpsRequest(boolean isHttpsRequest) {
		// Process-wide and not persisted, so it must be set again after the process restarts.
		ServiceConfig.IS_HTTPS = isHttpsRequest;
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
