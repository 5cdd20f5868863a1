/*
 * Turns a raw ZXing scan Result into a ParsedResult with ResultParser and wraps it, together with
 * the calling activity, in a new ResultHandler.
 */
package com.dallatia.rxcam.camera;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.dallatia.rxcam.decode.CaptureActivity;

/**
 * Factory class used to create a ResultHandler for a parsed scan result.
 */
public final class ResultHandlerFactory {

	/**
	 * The private constructor keeps the class from being instantiated, so it is used only through
	 * its static method.
	 */
	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
		ParsedResult result = parseResult(rawResult);

		return new ResultHandler(activity, result);
	}

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}

}
