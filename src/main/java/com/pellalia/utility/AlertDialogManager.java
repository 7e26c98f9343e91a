/*
 * Shows a titled message dialog whose single OK button dismisses it.
 */
package com.pellalia.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/** Shows a message with an OK button; callable from any thread. */
public class AlertDialogManager {

	public void showAlertDialog(final Context context, final String title, final String message, Boolean status) {
		// The dialog is built and shown later on the main looper. The call therefore returns at
		// once, and the context must still be able to show a window when the post runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}
}
