package com.norbevan.ppdukraineexam.view.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class DialogFactory {

	/**
	 * Shows a modal loading dialog with the message; the caller dismisses it.
	 */
	public static Dialog show(String message, Activity activity) {
		return ProgressDialog.show(activity, null, message, true, false);
	}
}
