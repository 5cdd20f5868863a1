package com.dallatia.rxcam.customwidget;

import android.content.Context;

/**
 * Wait dialog; the platform progress dialog does the work.
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		// No theme can be passed, so the platform dialog's default theme is used.
		super(context);
	}
}
