/*
 * Shows the help page in a WebView inside a fragment, under a header whose back area opens the
 * host's side menu and a button that scrolls the page back to the top. onCreateView inflates the
 * layout into parentView, and onActivityCreated then finds every view in it, so onCreateView must
 * run first.
 */
package com.dallatia.rxcam.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.quasalin.R;

import java.io.IOException;

public class AboutActivity extends AppBaseFragment {
	@SuppressWarnings("unused")
	private static final String TAG = AboutActivity.class.getSimpleName();

	/**
	 * Null until onActivityCreated finds it; the scroll-to-top listener checks for null because it
	 * is attached before this field is set.
	 */
	private WebView aboutDescView = null;
	private ResideMenu resideMenu;
	private View parentView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.about, container, false);
		return parentView;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		HeadLayout mHead = (HeadLayout) parentView.findViewById(R.id.about_head);
		mHead.setTitle(R.string.home, R.string.menu_help_title, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.color.transparent);
				// The menu is fetched lazily on the first tap and cached; the cast needs the host
				// to be a MainActivity, and any other host would throw ClassCastException.
				if (null == resideMenu)
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				resideMenu.openMenu(R.drawable.menu_about);
				v.setBackgroundResource(R.drawable.title_button_layout_selector);
			}
		});
		Button mGobackWebTopBtn = (Button) parentView.findViewById(R.id.gotopbutton);

		mGobackWebTopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (aboutDescView != null)
					aboutDescView.scrollTo(0, 0);

			}
		});

		aboutDescView = (WebView) parentView.findViewById(R.id.aboutdesc);

		boolean isExist = false;
		String resPath = "file:///android_asset/help-phone/help-en/userguide.html";
		try {
			String[] folderResList = getActivity().getAssets().list("help-phone");
			// The page counts as present when any entry listed under help-phone occurs as a
			// substring of the path, e.g. an entry named help-en; an IOException leaves isExist
			// false.
			for (int i = 0; i < folderResList.length; i++) {
				if (resPath.contains(folderResList[i])) {
					isExist = true;
					break;
				}
			}
		} catch (IOException e1) {
		}
		if (!isExist) {
			resPath = "file:///android_asset/help-phone/help-en/userguide.html";
		}

		aboutDescView.loadUrl(resPath);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	
	public void onDestroy() {
		// Releases the menu reference cached by the first header tap.
		resideMenu = null;
		super.onDestroy();
	}

	
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
}
