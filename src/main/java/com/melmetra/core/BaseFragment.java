/*
 * Gives support-library fragments shared helpers for showing and removing progress, alert and
 * date-time dialogs through the host activity's fragment manager, and for reading and writing
 * connection and certificate settings in shared preferences or in static ServiceConfig fields.
 * Progress dialogs shown without a tag are named from a per-fragment counter. Show raises the
 * counter and then builds the tag, while dismiss builds the tag from the current count and then
 * lowers it, so untagged calls pair up last-in first-out. Subclasses must implement
 * loadFragmentData and can record loading through the dataLoaded flag.
 */
package com.melmetra.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;

public abstract class BaseFragment extends Fragment {

	
	/**
	 * Changed only through setDataLoaded and false until then.
	 */
	private boolean dataLoaded;

	 @Override
	    public void onCreate(Bundle savedInstanceState) {

		 super.onCreate(savedInstanceState);
	 }
	 
	 
	 /**
	  * A null tag raises the counter first, for example from 0 to 1, giving PROGRESS_DIALOG+1, so
	  * the matching dismiss should also pass null. When there is no activity, nothing is added and
	  * the counter has still moved.
	  */
	 public void showIndeterminateProgress(String tag) {

		 if (tag == null) {
				mDialogCount++;
				tag = FrameworkConstants.PROGRESS_DIALOG+mDialogCount;
			}
			if (getActivity() != null) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				CommonDialogFragment indeterminateDF = new CommonDialogFragment(CommonDialogFragment.PROGRESS);
				// Made non-cancelable so the dialog stays until dismissIndeterminateProgress
				// removes it; commitAllowingStateLoss lets the add go through even after the
				// activity has saved its state.
				indeterminateDF.setCancelable(false);
				ft.add(indeterminateDF, tag).commitAllowingStateLoss();
			}

					
		}

		/**
		 * A null tag uses the current count before lowering it. After two untagged shows the count
		 * is 2, so the first untagged dismiss removes PROGRESS_DIALOG+2 and leaves the count at 1.
		 * The count never goes below 0, and a tag with no matching dialog is ignored.
		 */
		protected void dismissIndeterminateProgress(String tag) {
			if (tag == null) {
				tag = FrameworkConstants.PROGRESS_DIALOG+mDialogCount;
				if(mDialogCount > 0){
					mDialogCount --;
				}
			}
			
			if (tag != null && getActivity() != null) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Runs a show's add that is still pending, so its dialog is found and removed.
				fm.executePendingTransactions();
				DialogFragment dlg = (DialogFragment) fm.findFragmentByTag(tag);
				if (dlg != null) {
					fm.beginTransaction().remove(dlg).commitAllowingStateLoss();
				}
			}
		}
				
		public void showAlert(String title, String message, int dlgID,AlertDialogUpdateListener listener) {
			
			if (getActivity() != null) {
				// add fragment.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				CommonDialogFragment dialog = new CommonDialogFragment(CommonDialogFragment.ALERT, title, message,	dlgID, listener);

				// Every alert uses the same fixed ALERT_DIALOG tag and is committed in the same
				// state-loss-tolerant way as the progress dialog.
				ft.add(dialog, FrameworkConstants.ALERT_DIALOG).commitAllowingStateLoss();
			}
						
		}
		
		/**
		 * Unlike the other dialog helpers, this one calls getActivity() without a null check and
		 * uses show(), which commits normally rather than allowing state loss.
		 */
		public void showDateTimePicker(int dialogEventsId, DateTimeUpdateListener dateTimeListener, Calendar calendar) {

			 FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
		
			CommonDialogFragment dialog = new CommonDialogFragment(dialogEventsId, dateTimeListener,calendar,null,null);
			dialog.show(ft, FrameworkConstants.DATE_TIME_DIALOG);
		}	
		
		protected void setUsername(Context mContext, String username) {
			FrameworkUtil.savePreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME, FrameworkConstants.PREFERENCES_KEY_USERNAME, username);
		}
		
		protected String getUsername(Context mContext){
			return FrameworkUtil.getPreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME, FrameworkConstants.PREFERENCES_KEY_USERNAME);
		}
		
		/**
		 * The URL is kept only in the static ServiceConfig field, so it is shared across the
		 * process and is not written to preferences.
		 */
		protected void setBaseUrl(Context mContext, String baseUrl) {
			ServiceConfig.X_BASE_URL = baseUrl;
		}

		protected String getBaseUrl(Context mContext) {

			return ServiceConfig.X_BASE_URL;
		}
		
		protected void setUsernamePrefix(Context mContext, String usernamePrefix) {
			
			FrameworkUtil.savePreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME, FrameworkConstants.PREFERENCES_KEY_PREFIX_USERNAME, usernamePrefix);
		}
		
		
		
		protected String getUsernamePrefix(Context mContext) {

			return FrameworkUtil.getPreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME, FrameworkConstants.PREFERENCES_KEY_PREFIX_USERNAME);
		}
		
		/**
		 * Path and password are saved as two separate writes into the certificate preferences
		 * file, and certificateFile must not be null.
		 */
		protected void setCertificateInfo( Context mContext, File certificateFile, String certPassword){
			FrameworkUtil.savePreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PATH, certificateFile.getPath());
			FrameworkUtil.savePreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PASSWORD, certPassword);
		}
		
		protected String  getCertificateFilePath(Context mContext){
			return FrameworkUtil.getPreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PATH);
		}
		
		protected String getCertificatePassword(Context mContext){
			return FrameworkUtil.getPreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PASSWORD);
		}
		
		protected void setCertificateCommonName(Context mContext , String certificateCommonName){
			FrameworkUtil.savePreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_COMMON_NAME, certificateCommonName);
		}
		
		protected String getCertificateCommonName(Context mContext) {
			return FrameworkUtil.getPreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_COMMON_NAME);
		}
		
		/**
		 * Besides saving to preferences, the namespace is copied into ServiceConfig so that code
		 * reading the static field sees it right away.
		 */
		protected void setNamespace(Context mContext, String nameSpace) {
			
			FrameworkUtil.savePreferenceStringValue(mContext, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME, FrameworkConstants.PREFERENCES_KEY_NAMESPACE, nameSpace);
			ServiceConfig.NAMESPACE = nameSpace;
		}
		
		protected void setIsHttpsRequest( boolean isHttpsRequest) {
			
			ServiceConfig.IS_HTTPS = isHttpsRequest;
		}
		
		protected String getNamespace(Context mContext) {

			return FrameworkUtil.getNamespace(mContext);
		}
		
	/* this method is defined basically to use this toast messages in Non-UI Threads, & you also can refer this in UI Threads*/
		
		public void showToast(String message) {

			if (getActivity() != null) {

				final String toastMessage = message;
				// The activity is taken now: after a detach getActivity() gives null in the Runnable.
				final Context mContext = getActivity();
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG)
								.show();

					}
				});

			}
		}
		
		public void onFragmentUpdate(Bundle bundle) {
			// this is to be overridden by child classes.
		}
		
		/**
		 * Each subclass must supply this; isToRefresh comes from the caller.
		 */
		public abstract void loadFragmentData(boolean isToRefresh);

		/**
		 * if doesn't used this method null will be delivering
		 * @return Object
		 */
		public Object getFragmentData() {
			return null;
		}
		
		public boolean isDataLoaded() {
			return dataLoaded;
		}

		public void setDataLoaded(boolean dataLoaded) {
			this.dataLoaded = dataLoaded;
		}


		/**
		 * Backs the untagged progress tags; as an instance field it starts at 0 for each fragment.
		 */
		private int mDialogCount;
}
