package com.dallatia.rxcam.customwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OpenFileDialogTest {

	@Test
	public void listsFoldersAndMatchingFilesAndHandsBackThePath() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, "backup");
		File txt = new File(root, "devices.TXT");
		File jpg = new File(root, "photo.jpg");
		dir.mkdirs();
		txt.createNewFile();
		jpg.createNewFile();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			Map<String, Integer> icons = new HashMap<String, Integer>();
			icons.put("", android.R.drawable.star_on);
			final Bundle[] result = new Bundle[1];
			Dialog dialog = OpenFileDialog.createDialog(0, activity, "open", new CallbackBundle() {
				public void callback(Bundle bundle) {
					result[0] = bundle;
				}
			}, ".txt;", icons);
			dialog.show();
			ListView list = (ListView) dialog.findViewById(android.R.id.list);
			List<Object> names = new ArrayList<Object>();
			for (int i = 0; i < list.getCount(); i++) {
				names.add(((Map<?, ?>) list.getItemAtPosition(i)).get("name"));
			}
			assertEquals(Arrays.asList("/", "..", "backup", "devices.TXT"), names);
			list.performItemClick(null, 3, 0);
			assertEquals(txt.getPath(), result[0].getString("path"));
			assertFalse(dialog.isShowing());
		} finally {
			txt.delete();
			jpg.delete();
			dir.delete();
		}
	}
}
