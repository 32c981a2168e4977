package com.melmetra.core;

import android.content.DialogInterface;

/**
 * Alert Dialog clicked Event Updater listener. call this when user clicked on
 * Ok or Cancel or any other buttons on AlertDialog
 */

public interface AlertDialogUpdateListener {
	/**
	 * Receives the clicked dialog and the which value of the pressed button.
	 */
	void onDialogAction(DialogInterface dialog, int which);
}
