package com.dallatia.rxcam.util;

import android.util.Log;

import com.dallatia.rxcam.db.ApplicationAttr;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes crash reports to the crash-log folder.
 */
public class CrashHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();

	/** The crash-log file; each report is appended as one line headed by its time. */
	static final String CRASH_FILE_NAME = "crash.log";

	/**
	 * Appends the text to the crash-log file. Nothing is written while the crash-log folder is
	 * unknown (no external storage).
	 */
	public static void saveCrashInfo2File(String info) {
		String dir = ApplicationAttr.getCrashLogSaveDir();
		if (dir == null)
			return;
		// Locale.US keeps the digits ASCII whatever the device language.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			// The name is appended directly, so dir must end with a separator; append mode keeps
			// earlier reports.
			writer = new FileWriter(dir + CRASH_FILE_NAME, true);
			// Newlines inside info are written as they are, so such a report spans several lines.
			writer.write(time + " " + info + "\n");
		} catch (IOException e) {
			Log.e(TAG, "can't write crash log", e);
		} finally {
			// Closed even when the write failed.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
