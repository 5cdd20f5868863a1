/*
 * Tests the QR scanner that the device-add form starts. A synthetic NV21 preview frame is given to
 * the scanner's camera through ShadowCamera, and the scanner's result is handed back to the form.
 * A back-facing camera is registered before each test. When the frame holds a code, the scanner
 * returns RESULT_OK and the text appears in the form's device-id field; without a code, the
 * scanner keeps running.
 */
package com.dallatia.rxcam.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.dallatia.rxcam.activity.DeviceAddActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quasalin.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static final int W = 640, H = 480; // ShadowCamera's preview size

	@Before
	public void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
	}

	/** An NV21 preview frame: white, with the QR code of text (if any) in its luminance. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a full Y plane of W*H bytes followed by interleaved chroma of W*H/2 bytes, so
		// 640*480*3/2 = 460800 bytes here; filling it with 0xff makes the luminance white.
		byte[] nv21 = new byte[W * H * 3 / 2];
		Arrays.fill(nv21, (byte) 0xff);
		if (text != null) {
			// The 300 by 300 code is drawn at offsets 170 and 90, which centres it: (640-300)/2 =
			// 170 and (480-300)/2 = 90. The largest index, 389*640+469, stays below 640*480, so
			// only luminance bytes are darkened.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < code.getHeight(); y++)
				for (int x = 0; x < code.getWidth(); x++)
					if (code.get(x, y)) nv21[(y + 90) * W + x + 170] = 0;
		}
		return nv21;
	}

	/** Taps the form's device-id scan button and returns the scanner request it started. */
	private static Intent scanRequest(DeviceAddActivity form) {
		form.findViewById(R.id.ddns_id_opencamerabut).performClick();
		// The button must start the scanner for a result, so the form can later receive the
		// scanner's answer with this same request.
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	@Test
	public void scannedDeviceIdEndsInTheForm() throws Exception {
		DeviceAddActivity form = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		Intent request = scanRequest(form);
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		// The scanner's private camera field is read by reflection so that its shadow can deliver
		// the frame as one preview callback.
		shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera")).invokePreviewCallback(frame("A1B2C3D4E5"));

		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		Intent answer = shadowOf(scanner).getResultIntent();
		// The answer must carry 10002 under scan_id; the form then gets the answer through
		// receiveResult and shows the scanned text in its device-id field.
		assertEquals(10002, answer.getIntExtra("scan_id", 0));
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, answer);
		assertEquals("A1B2C3D4E5", ((EditText) form.findViewById(R.id.dev_ddns_id_text)).getText().toString());
	}

	@Test
	public void frameWithoutCodeKeepsWaiting() throws Exception {
		Intent request = scanRequest(Robolectric.buildActivity(DeviceAddActivity.class).setup().get());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera")).invokePreviewCallback(frame(null));
		// A frame without a code must leave the scanner open for later frames.
		assertFalse(scanner.isFinishing());
	}

}
