/*
 * Ties the camera to the activity's time in the foreground: onResume opens and sets it up, and
 * onPause releases it. The preview needs both the camera and the surface, so onResume and
 * surfaceCreated each start it only when the other is already there. Each preview frame goes
 * through one shared QRCodeReader; the first frame that decodes becomes a result handler, which
 * answers the caller and finishes.
 */
package com.dallatia.rxcam.decode;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.dallatia.rxcam.camera.GingerbreadOpenCameraInterface;
import com.dallatia.rxcam.camera.ResultHandlerFactory;
import com.quasalin.R;

import java.io.IOException;

/**
 * QR scanner: shows the camera preview and decodes its frames until one holds a code, then
 * answers the caller (see ResultHandler) and closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private int previewWidth;
	private int previewHeight;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = new GingerbreadOpenCameraInterface().open();
		if (camera == null) {
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// These sizes are read once here; onPreviewFrame uses them to cut the luminance out of
		// each frame.
		Camera.Size size = parameters.getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setPreviewCallback(this);
		// the preview starts once the surface is there (surfaceCreated), or now if it already is
		if (surfaceHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is dropped before stopping and releasing, so no frame reaches
			// onPreviewFrame for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.w(TAG, e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume waits for surfaceCreated instead of binding the
		// preview to a surface that is gone.
		surfaceHolder = null;
	}

	/**
	 * Decodes the luminance (the first width*height bytes of an NV21 frame); a frame without a
	 * code is dropped and the next one tried.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
				0, 0, previewWidth, previewHeight, false);
		Result rawResult;
		try {
			rawResult = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			// The reset runs after both success and failure, so the shared reader starts clean for
			// the next frame.
			reader.reset();
		}
		ResultHandlerFactory.makeResultHandler(this, rawResult).handleResult();
	}

}
