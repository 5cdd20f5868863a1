package com.dallatia.rxcam.updateversion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.Xml;

import com.quasalin.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Checks for a new version of the app. The version file is
 * {@code <update><version>versionCode</version><name>versionName</name><url>apk URL</url></update>}.
 */
public class UpdateManager {

	private Context mContext;

	/** The elements of the last version file read, by tag name. */
	private HashMap<String, String> mVersionInfo = new HashMap<String, String>();

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * Downloads and reads the version file; called off the main thread.
	 */
	public void versionFileDownload(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Cleared first, so values from an earlier file never mix with this one.
			mVersionInfo.clear();
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// Depth 2 takes the children of the root element, such as version, name and url;
				// deeper tags are skipped.
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					// nextText moves past the end tag; an element holding child elements makes it
					// throw.
					mVersionInfo.put(parser.getName(), parser.nextText().trim());
				}
			}
		} finally {
			// Closed even when parsing throws.
			in.close();
		}
	}

	/**
	 * Offers the version that the file names when it is newer than the installed one: accepting
	 * opens its URL.
	 */
	public void checkUpdate() {
		// If the package can't be found, 0 stands, so any version in the file counts as newer.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = mVersionInfo.get("version");
		// No version in the file means no offer; a non-numeric one throws NumberFormatException.
		if (version == null || Integer.parseInt(version) <= versionCode) {
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.menu_update_title)
				.setMessage(mVersionInfo.get("name"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The URL is opened by whatever app handles ACTION_VIEW.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mVersionInfo.get("url"))));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void showUpdateDialog(int stringRes) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.menu_update_title)
				.setMessage(stringRes)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
