package com.dallatia.rxcam.customwidget;

import android.app.Dialog;
import android.content.Context;

import java.util.Map;

/**
 * Folder picker: lists folders only; OK hands the folder shown to the callback under "path".
 */
public class OpenDirDialog {

	public static Dialog createDialog(int id, Context context, String title,
			CallbackBundle callback, Map<String, Integer> images) {
		// A null suffix makes OpenFileDialog list folders only and add the OK button.
		return OpenFileDialog.createDialog(id, context, title, callback, null, images);
	}
}
