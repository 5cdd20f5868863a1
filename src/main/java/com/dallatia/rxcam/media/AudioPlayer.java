/*
 * Plays raw 16-bit mono PCM through a streaming AudioTrack. write starts playback and queues a
 * chunk, and a thread started by the constructor drains the queue in order into the track. That
 * thread shares the lock object with write, stop and destroy. destroy ends the thread and lets
 * init build a new track.
 */
package com.dallatia.rxcam.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.LinkedList;

public class AudioPlayer {
	private static final String TAG = AudioPlayer.class.getSimpleName();
	private AudioTrack audioTrack = null;
	int i = 0;
	private boolean isinit = false;
	private boolean isLooping = true;
	private byte[] lock = new byte[0];

	private LinkedList<byte[]> audioDataList = new LinkedList<byte[]>();

	public AudioPlayer() {
		// Zero parameters hit init's fallback, so every instance starts at 8000 Hz; later init
		// calls only log.
		init(0, 0, 0); // init default param

		Log.v(TAG, "audio init");

		new Thread() {
			@Override
			public void run() {
				while (isLooping) {
					synchronized (lock) {
						if (!audioDataList.isEmpty()) {

							byte[] dataFirst = audioDataList.poll();
							// Stream-mode writes block while the lock is held, so write and stop
							// can wait on playback.
							audioTrack.write(dataFirst, 0, dataFirst.length);

						}
					}

				}
			}
		}.start();
	}

	public void init(int samplerate, int chanel, int bits) {

		// Only the rate reaches the track; chanel and bits are just checked. Example: init(44100,
		// -1, 16) becomes 8000 Hz.
		if (samplerate == 0 || bits == 0 || bits == -1 || samplerate == -1
				|| chanel == -1) {
			Log.v(TAG, "AudioTrack param is error");

			samplerate = 8000;

		}

		if (isinit == false) {
			int mMinBufSize = AudioTrack.getMinBufferSize(samplerate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mMinBufSize * 10,
					AudioTrack.MODE_STREAM);

			isinit = true;

		} else {

			Log.v(TAG, "audioTrack is inited");
		}

	}

	public boolean isAudioPlayerInit() {

		return isinit;
	}

	public void write(byte[] buff) {

		if (this.audioTrack != null) {
			play();
			synchronized (lock) {
				this.audioDataList.add(buff);
			}
		}
	}

	public void play() {
		if (this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			this.audioTrack.play();
		}
	}

	private void pause() {
		if (this.audioTrack != null
				&& this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
			audioTrack.pause();
			audioTrack.flush();
		}
	}

	public void stop() {
		if (this.audioTrack != null
				&& this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			synchronized (lock) {
				this.audioDataList.clear();
			}
			// Pause and flush discard buffered audio, so stop halts at once instead of playing it
			// out.
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.stop();
		}
	}

	public void destroy() {
		if (audioTrack != null) {
			try {
				isLooping = false;
				synchronized (lock) {
					this.audioDataList.clear();
					lock.notify();
				}
				isinit = false;
				audioTrack.stop();

			} catch (Exception e) {
			}
		}
	}

}
