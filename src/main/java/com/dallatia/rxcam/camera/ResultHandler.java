package com.dallatia.rxcam.camera;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.result.ParsedResult;
import com.dallatia.rxcam.decode.CaptureActivity;

/**
 * Hands a parsed scan back to the screen that started the scanner.
 */
public final class ResultHandler {

	private final CaptureActivity activity;
	private final ParsedResult result;

	public ResultHandler(CaptureActivity activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	/**
	 * Answers RESULT_OK with the scan_id the scanner was started with and the decoded text as
	 * decode_content, then closes the scanner.
	 */
	public void handleResult() {
		Intent data = new Intent();
		// 0 when the caller passed no scan_id.
		data.putExtra("scan_id", activity.getIntent().getIntExtra("scan_id", 0));
		// Carriage returns are dropped, so multi-line content comes back with plain line feeds.
		data.putExtra("decode_content", result.getDisplayResult().replace("\r", ""));
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

}
