package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPush;

/**
 * Stand-in for the Baidu Frontia SDK entry point: init keeps the application context, getPush gives
 * the one push handle.
 */
public class Frontia {
	private static FrontiaPush push;

	public static void init(Context context, String apiKey) {
		if (push == null) {
			push = new FrontiaPush(context.getApplicationContext());
		}
	}

	public static FrontiaPush getPush() {
		return push;
	}
}
