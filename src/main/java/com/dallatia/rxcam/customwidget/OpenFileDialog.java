package com.dallatia.rxcam.customwidget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File picker starting at external storage. It lists the folders and the files ending in one of
 * the ";"-separated suffixes (e.g. ".txt;"); a tap on a folder opens it, a tap on a file hands its
 * path to the callback under "path" and closes the dialog. Icons are looked up by "/" (root), ".."
 * (parent), "." (folder) and a file's extension, falling back to "".
 */
public class OpenFileDialog {
	static final String sRoot = "/";
	static final String sParent = "..";
	static final String sFolder = ".";
	static final String sEmpty = "";

	/**
	 * A null suffix lists folders only and adds an OK button that hands back the folder shown.
	 */
	public static Dialog createDialog(int id, Context context, String title,
			CallbackBundle callback, String suffix, Map<String, Integer> images) {
		final FileSelectView view = new FileSelectView(context, callback, suffix, images);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);
		// Only the folder picker gets an OK button; the file picker hands back on a tap.
		if (suffix == null) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					view.handBack(view.path);
				}
			});
		}
		// The view keeps the dialog so handBack can dismiss it.
		view.dialog = builder.create();
		return view.dialog;
	}

	static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
		private CallbackBundle callback;
		private String[] suffixes;
		private Map<String, Integer> images;
		String path = Environment.getExternalStorageDirectory().getPath();
		Dialog dialog;

		FileSelectView(Context context, CallbackBundle callback, String suffix,
				Map<String, Integer> images) {
			super(context);
			this.callback = callback;
			// Lowercased once so matching ignores case; e.g. ".TXT;.Log" becomes ".txt" and
			// ".log".
			this.suffixes = suffix == null ? null : suffix.toLowerCase().split(";");
			this.images = images;
			setOnItemClickListener(this);
			refresh();
		}

		private Map<String, Object> item(String name, String path, String iconKey) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("path", path);
			// An unknown key falls back to the sEmpty icon; if that is absent too, the item has no
			// icon.
			map.put("img", images.containsKey(iconKey) ? images.get(iconKey) : images.get(sEmpty));
			return map;
		}

		private boolean matches(String name) {
			for (String s : suffixes) {
				// Empty suffixes, as from ";;", are skipped, since every name would end with them.
				if (s.length() > 0 && name.endsWith(s)) {
					return true;
				}
			}
			return false;
		}

		private void refresh() {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
			// At the root there is no root or parent entry.
			if (!sRoot.equals(path)) {
				list.add(item(sRoot, sRoot, sRoot));
				list.add(item(sParent, new File(path).getParent(), sParent));
			}
			File[] files = new File(path).listFiles();
			// listFiles gives null for an unreadable folder; then only the navigation entries
			// show.
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					String name = f.getName().toLowerCase();
					if (f.isDirectory()) {
						// Folders are listed whatever the suffixes.
						list.add(item(f.getName(), f.getPath(), sFolder));
					} else if (suffixes != null && matches(name)) {
						fileList.add(item(f.getName(), f.getPath(),
								name.substring(name.lastIndexOf('.') + 1)));
					}
				}
			}
			// Folders come first, then files, each sorted by path.
			list.addAll(fileList);
			setAdapter(new SimpleAdapter(getContext(), list, android.R.layout.activity_list_item,
					new String[] { "img", "name" }, new int[] { android.R.id.icon, android.R.id.text1 }));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String pt = (String) ((Map<?, ?>) getAdapter().getItem(position)).get("path");
			// Entries are told apart by the file system, so the root and parent entries open like
			// folders.
			if (new File(pt).isDirectory()) {
				path = pt;
				refresh();
			} else {
				handBack(pt);
			}
		}

		void handBack(String pt) {
			Bundle bundle = new Bundle();
			bundle.putString("path", pt);
			// The callback runs before the dialog closes.
			callback.callback(bundle);
			dialog.dismiss();
		}
	}
}
