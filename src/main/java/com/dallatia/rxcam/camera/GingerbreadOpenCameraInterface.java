/*
 * Opens a device camera and returns it, preferring the first camera that reports itself as
 * back-facing. It checks each camera index in order and stops at the first back-facing one. If no
 * camera is back-facing, it opens camera 0. If the device reports no cameras at all, it logs a
 * warning and returns null, so callers must handle a null camera.
 */
package com.dallatia.rxcam.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.util.Log;

/**
 * This object places the camera in "open" mode.
 */
@TargetApi(9)
public final class GingerbreadOpenCameraInterface implements OpenCameraInterface {
	
	private static final String TAG = GingerbreadOpenCameraInterface.class.getSimpleName();

  @Override
  public Camera open() {
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      Log.w(TAG, "No cameras!");
      return null;
    }

    int index = 0;
    while (index < numCameras) {
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(index, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        break;
      }
      index++;
    }

    Camera camera;
    // After the loop, an index below numCameras means a back-facing camera was found and the loop
    // stopped there.
    if (index < numCameras) {
      camera = Camera.open(index);
    } else {
      // no back-facing camera, fall back to the first one
      camera = Camera.open(0);
    }
    return camera;
  }

}
