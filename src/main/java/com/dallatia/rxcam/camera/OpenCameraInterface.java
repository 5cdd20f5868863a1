package com.dallatia.rxcam.camera;

import android.hardware.Camera;

/**
 * Opens the camera the scanner reads from.
 */
public interface OpenCameraInterface {

	/**
	 * Returns an opened camera, or null when the device has none.
	 */
	Camera open();

}
