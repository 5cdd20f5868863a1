/*
 * Numeric codes for ptzControl: nine group codes from 0 to 8, then action codes per group. The
 * numbers overlap across groups, so PTZ_ZOOM, PTZ_ZOOM_STOP and PTZ_FOCUS_STOP are all 2. A value
 * means something only alongside its group, and a number cannot identify a constant.
 */
package com.dallatia.rxcam.network;

public enum PTZcommand {

	PTZ_ACTION_BEGIN(0x0), PTZ_DIRECTION(0x1), PTZ_ZOOM(0x2), PTZ_FOCUS(0x3), PTZ_IRIS(
			0x4), PTZ_PRESET(0x5), PTZ_TRACK(0x6), PTZ_CRUISE(0x7), PTZ_ACTION_END(
			0x8),

	PTZ_DIRCTION_UP(0x0),
	PTZ_DIRCTION_DOWN(0x1),
	PTZ_DIRCTION_LEFT(0x2), PTZ_DIRCTION_RIGHT(0x3), PTZ_DIRCTION_LEFT_UP(
			0x4), PTZ_DIRCTION_LEFT_DOWN(0x5), PTZ_DIRCTION_RIGHT_UP(0x6), PTZ_DIRCTION_RIGHT_DOWN(
			0x7), PTZ_DIRCTION_STOP(0x8),

	PTZ_ZOOM_WIDE(0x0), PTZ_ZOOM_TELE(0x1), PTZ_ZOOM_STOP(0x2),

	PTZ_FOCUS_NEAR(0x0), PTZ_FOCUS_FAR(0x1), PTZ_FOCUS_STOP(0x2),

	PTZ_IRIS_OPEN(0x0), PTZ_IRIS_CLOSE(0x1), PTZ_IRIS_STOP(0x2),

	PTZ_PRESET_SET(0x0), PTZ_PRESET_CLR(0x1), PTZ_PRESET_GOTO(0x2),

	PTZ_TRACK_START_SET(0x0), PTZ_TRACK_STOP_SET(0x1), PTZ_TRACK_RUN(0x2),

	PTZ_CRUISE_STOP(0x0), PTZ_CRUISE_STAR(0x1),
	;
	int value;
	public int getValue() {
		return value;
	}
	PTZcommand(int value) {
		this.value = value;
	}
	/**
	 * No constant uses this constructor; it would leave value at 0.
	 */
	PTZcommand() {

	}
}
