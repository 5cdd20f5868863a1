package com.quasalin;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
