/*
 * Runs the Start test through JUnit from a plain main method. Starting the app under Robolectric,
 * it prints the side-menu entries, numbered from 1, and the class name of the fragment in the main
 * area. It exits with 0 on success or 1 on failure.
 */
package com.dallatia.rxcam;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.activity.MainActivity;
import com.quasalin.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the launcher under Robolectric and prints what the main
 * screen shows.
 */
public class ShowMain {

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Start.class);
		for (Failure f : r.getFailures())
			System.out.println("FAILURE: " + f.getTrace());
		// Robolectric leaves a non-daemon main thread behind; exec:java would wait for it forever.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Start {
		@Test
		public void start() throws Exception {
			// cleanUp() runs even if the launch or a lookup throws, so the files the start wrote
			// are removed either way.
			try {
				MainActivity main = AppStart.launch();
				ListView menu = (ListView) main.resideMenu.findViewById(R.id.listview_left_menu);
				System.out.println("Main screen, side menu:");
				for (int i = 0; i < menu.getAdapter().getCount(); i++) {
					// Each row is built fresh from the adapter, so rows outside the visible part
					// of the list are read as well.
					TextView text = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.text);
					System.out.println("  " + (i + 1) + ". " + text.getText());
				}
				Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
				System.out.println("Screen shown: " + shown.getClass().getSimpleName());
			} finally {
				AppStart.cleanUp();
			}
		}
	}
}
