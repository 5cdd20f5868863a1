/*
 * Shared entry point for playing a local recording. getInstance returns one lazily created
 * instance whose methods pass straight through to the MobileAPI singleton and return its results.
 */
package com.dallatia.rxcam.media;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.network.DataReceiverInterface;

import java.util.ArrayList;

public class SCMediaPlayer {

	private static SCMediaPlayer scMediaPlayer = null;

	public MobileAPI mobileApi = null;

	private DataReceiverInterface updater = null;

	public SCMediaPlayer() {
		if (mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		}
	}

	public static synchronized SCMediaPlayer getInstance() {
		if (scMediaPlayer == null) {
			scMediaPlayer = new SCMediaPlayer();
		}

		return scMediaPlayer;
	}

	/**
	 * The first non-null updater is kept, but each call forwards its own argument: after A is set,
	 * calling with B stores A yet hands B to MobileAPI.
	 */
	public void setDataUpdater(DataReceiverInterface updater) {
		if (this.updater == null) {
			this.updater = updater;
		}

		if (this.updater != null) {
			mobileApi.setDataUpdater(updater);
		} else {
			System.err.println("DataReceiverInterface is null");
		}

	}

	public int localStart(String recFile) {
		return mobileApi.localStart(recFile);
	}

	public int localPlayPause() {

		return mobileApi.localPause();
	}

	public int localPlayResume() {
		return mobileApi.localResume();
	}

	public int localPlayStep() {
		return mobileApi.localStep();
	}

	public void localPlayMute(int nMute) {
		mobileApi.localPlayMute(nMute);
	}

	public int localPlayFF(int speed) {
		return mobileApi.localPlayFF(speed);
	}

	public int localSeek(long offset) {
		return mobileApi.localSeek(offset);
	}

	public ArrayList<Long> getLocalRange() {
		return mobileApi.getLocalRange();
	}

	public long getLocalTime() {
		return mobileApi.getLocalTime();
	}

	public int localStop() {
		mobileApi.audioStop();
		return mobileApi.localStop();

	}

}
