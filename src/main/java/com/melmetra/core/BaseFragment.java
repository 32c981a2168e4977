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

/**
 * Subclasses must implement loadFragmentData. Dialogs go to the host activity's fragment manager.
 */
public abstract class BaseFragment extends Fragment {

	
	private boolean dataNotLoaded;

	 @Override
	    public void onCreate(Bundle savedInstanceState) {

		 super.onCreate(savedInstanceState);
	 }
	 
	 
	 public void showIndeterminateProgress(String tag) {

		 // This counter belongs to the fragment, but the tags use the same progress_dialogN form
		 // as BaseCompatActivity in the same fragment manager.
		 if (tag == null) {
				mDialogCount++;
				tag = "progress_dialog"+mDialogCount;
			}
			if (getActivity() != null) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				CommonDialogFragment indeterminateDF = new CommonDialogFragment(100);
				indeterminateDF.setCancelable(false);
				// This commit does not throw after the activity saved its state, but the dialog
				// can be lost on restore.
				ft.add(indeterminateDF, tag).commitAllowingStateLoss();
			}

					
		}

		protected void dismissIndeterminateProgress(String tag) {
			// A null tag removes the newest generated tag first. Shows 1 and 2 are dismissed as 2,
			// then 1. The counter never goes below zero.
			if (tag == null) {
				tag = "progress_dialog"+mDialogCount;
				if(mDialogCount > 0){
					mDialogCount --;
				}
			}
			
			// A detached fragment has no fragment manager to search, so nothing is removed.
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

				CommonDialogFragment dialog = new CommonDialogFragment(101, title, message,	dlgID, listener);

				ft.add(dialog, "alert_dialog").commitAllowingStateLoss();
			}
						
		}
		
		public void showDateTimePicker(int dialogEventsId, DateTimeUpdateListener dateTimeListener, Calendar calendar) {

			 // getActivity is not checked here, so call this only while attached. show() commits
			 // normally and throws after the state is saved.
			 FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
		
			CommonDialogFragment dialog = new CommonDialogFragment(dialogEventsId, dateTimeListener,calendar,null,null);
			dialog.show(ft, "date_time_dialog");
		}	
		
		protected void setUsername(Context mContext, String username) {
			FrameworkUtil.savePreferenceStringValue(mContext, "base_url_and_username", "username", username);
		}
		
		protected String getUsername(Context mContext){
			return FrameworkUtil.getPreferenceStringValue(mContext, "base_url_and_username", "username");
		}
		
		protected void setBaseUrl(Context mContext, String baseUrl) {
			// Only the process-wide static is written; nothing is persisted.
			ServiceConfig.X_BASE_URL = baseUrl;
		}

		protected String getBaseUrl(Context mContext) {

			String baseUrl = ServiceConfig.X_BASE_URL;
			return baseUrl;
		}
		
		protected void setUsernamePrefix(Context mContext, String usernamePrefix) {
			
			FrameworkUtil.savePreferenceStringValue(mContext, "base_url_and_username", "prefix_username", usernamePrefix);
		}
		
		
		
		protected String getUsernamePrefix(Context mContext) {

			String prefixUsername = FrameworkUtil.getPreferenceStringValue(mContext, "base_url_and_username", "prefix_username");
			return prefixUsername;
		}
		
		protected void setCertificateInfo( Context mContext, File certificateFile, String certPassword){
			// certificateFile must be non-null. Path and password are saved as two separate
			// writes.
			FrameworkUtil.savePreferenceStringValue(mContext, "certificate_data", "certificate_path", certificateFile.getPath());
			FrameworkUtil.savePreferenceStringValue(mContext, "certificate_data", "certificate_password", certPassword);
		}
		
		protected String  getCertificateFilePath(Context mContext){
			String filePath = FrameworkUtil.getPreferenceStringValue(mContext, "certificate_data", "certificate_path");
			return filePath;
		}
		
		protected String getCertificatePassword(Context mContext){
			String  password = FrameworkUtil.getPreferenceStringValue(mContext, "certificate_data", "certificate_password");
			return password;
		}
		
		protected void setCertificateCommonName(Context mContext , String certificateCommonName){
			FrameworkUtil.savePreferenceStringValue(mContext, "certificate_data", "certificate_common_name", certificateCommonName);
		}
		
		protected String getCertificateCommonName(Context mContext) {
			String certificateCommonName = FrameworkUtil.getPreferenceStringValue(mContext, "certificate_data", "certificate_common_name");
			return certificateCommonName;
		}
		
		protected void setNamespace(Context mContext, String nameSpace) {
			
			FrameworkUtil.savePreferenceStringValue(mContext, "base_url_and_username", "namespace", nameSpace);
			// Persisted for later launches and also written to the static field for the running
			// process.
			ServiceConfig.NAMESPACE = nameSpace;
		}
		
		protected void setIsHttpsRequest( boolean isHttp) {
			
			// Process-wide and not persisted, so it must be set again after the process restarts.
			ServiceConfig.IS_HTTPS = isHttp;
		}
		
		protected String getNamespace(Context mContext) {

			return FrameworkUtil.getNamespace(mContext);
		}
		
	/* this method is defined basically to use this toast messages in Non-UI Threads, & you also can refer this in UI Threads*/
		
		public void showToast(String message) {

			if (getActivity() != null) {

				// The anonymous Runnable needs a final copy to capture the message.
				final String mMesage = message;
				// The activity is taken now: after a detach getActivity() gives null in the Runnable.
				final Context mContext = getActivity();
				// Lets worker threads show a toast; on the UI thread the Runnable runs at once.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, mMesage, Toast.LENGTH_LONG)
								.show();

					}
				});

			}
		}
		
		public void onFragmentUpdate(Bundle bundle) {
			// this is to be overridden by child classes.
		}
		
		/**
		 * isToRefresh separates a forced reload from a first load.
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
			return dataNotLoaded;
		}

		public void setDataLoaded(boolean dataNotLoaded) {
			this.dataNotLoaded = dataNotLoaded;
		}


		/**
		 * Backs the generated progress_dialogN tags used by the show and dismiss methods above.
		 */
		private int mDialogCount;
}
