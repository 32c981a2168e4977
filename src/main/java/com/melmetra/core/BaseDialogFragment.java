package com.melmetra.core;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Base dialog fragment with helpers to show progress and alert dialogs.
 */

public class BaseDialogFragment extends DialogFragment {

	 @Override
    public void onCreate(Bundle savedInstanceState) {

		 super.onCreate(savedInstanceState);
	 }
	 
	 /**
		 * This method is to show the Indeterminate Progress to the Activity/ Method like
		 * doInBackground Methods.
		 */
		public void showIndeterminateProgress(String tag) {

			// A null tag falls back to one fixed tag, so a show and a dismiss both called with
			// null find each other.
			if(tag == null ){
				tag = FrameworkConstants.PASSWORD_CHANGE_DIALOG;
			}

			// A detached fragment has no activity, so nothing is shown.
			if (this.getActivity() != null) {
				FragmentManager fm = this.getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				CommonDialogFragment indeterminateDF = new CommonDialogFragment(CommonDialogFragment.PROGRESS);
				// show() commits normally, so calling this after the activity saved its state
				// throws IllegalStateException.
				indeterminateDF.show(ft, tag);
			}
		}

		/**
		 * This method is to dismiss the Indeterminate Progress to the Activity/ Method
		 * like doInBackground Methods.
		 */
		protected void dismissIndeterminateProgress(String tag) {
			if( tag == null ){
				tag = FrameworkConstants.PASSWORD_CHANGE_DIALOG;
			}

			if(tag != null && this.getActivity() != null) {
				FragmentManager fm = this.getActivity().getSupportFragmentManager();
				DialogFragment dlg = (DialogFragment) fm.findFragmentByTag(tag);
				if (dlg != null) {
					// Dismissed through the dialog itself, not through a remove transaction.
					dlg.dismiss();
				}
			}
		}
		
		/**
		 * This method is mainly for showing the AlertDialog in the activity.
		 */
		public void showAlert(String title, String message, final int dlgID,AlertDialogUpdateListener listener) {
			if (this.getActivity() != null) {
				// add fragment.
				FragmentManager fm = this.getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				CommonDialogFragment dialog = new CommonDialogFragment(
						CommonDialogFragment.ALERT, title, message,
						dlgID, listener);
				dialog.show(ft, FrameworkConstants.ALERT_DIALOG);
			}
		}
}
