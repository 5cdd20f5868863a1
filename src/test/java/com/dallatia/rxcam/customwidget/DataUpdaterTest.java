/*
 * Checks that crash-report messages given to DataUpdater are written to crash.log in the crash log
 * folder, one line per report, while a login-success message writes no log. The folders are
 * created under a test path with external storage marked as mounted. The finally block deletes the
 * log and the created folders whatever the outcome.
 */
package com.dallatia.rxcam.customwidget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.AppUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataUpdaterTest {

	@Test
	public void crashReportsAreAppendedToTheCrashLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtil.makeDirOfVideoData("/rxcamtest");
		File dir = new File(ApplicationAttr.getCrashLogSaveDir());
		File log = new File(dir, "crash.log");
		try {
			DataUpdater.getInstance().update(PlayInfo.NetMsgLoginSuccess.getValue(), 7, 0, 1, 0, 0);
			assertFalse(log.exists());

			DataUpdater.getInstance().update(PlayInfo.NetMsgCrashReport.getValue(), 1234, 0, 1, 0, 0);
			DataUpdater.getInstance().update(PlayInfo.NetMsgCrashReport.getValue(), 5678, 0, 1, 0, 0);
			String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			// Each line must be a timestamp made of digits, dashes, colons and spaces, then the
			// second update argument, in arrival order; the text is used as the failure message.
			assertTrue(text, text.matches("[-0-9: ]+ 1234\n[-0-9: ]+ 5678\n"));
		} finally {
			log.delete();
			// File.delete removes a folder only when it is empty, so the crash folder's parent is
			// deleted last.
			for (File made : new File[] { dir, new File(ApplicationAttr.getRecordVideoDir()),
					new File(ApplicationAttr.getSnapshotImageDir()), dir.getParentFile() })
				made.delete();
		}
	}
}
