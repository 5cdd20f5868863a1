package com.melvirex.sdk;

/**
 * Stand-in for the push vendor's preference keys.
 */
public class EditorKey
{
	public static final String PREF_DEVICE_ID = "deviceID";
}
