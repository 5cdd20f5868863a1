/*
 * Turns pan, tilt, zoom, focus, iris and preset requests into a single MobileAPI.ptzControl call,
 * built from a group code and an action code in PTZcommand. Each movement method takes an action
 * flag: 0 sends the movement code, and any other value sends that group's stop code. A start/stop
 * pair is therefore the same method called twice with a different flag. The MobileAPI handle is
 * the static one held by SCDevice, shared with every other caller.
 */
package com.dallatia.rxcam.network;

import com.dallatia.rxcam.MobileAPI;

public class PTZController {
	/**
	 * Copied once at construction and never refreshed, so later changes to SCDevice.mobileApi do
	 * not reach this instance.
	 */
	private MobileAPI mobileApi = null;

	/**
	 * Reads SCDevice's static handle rather than anything on the device argument, so
	 * SCDevice.getInstance or one of its static snapshot methods must have filled that field
	 * before this runs.
	 */
	public PTZController(SCDevice device) {
		mobileApi = com.dallatia.rxcam.network.SCDevice.mobileApi;
	}

	/**
	 * For directionUp(1, 2, 5, 0) the call is ptzControl(1, 2, 1, 0, 5, 0), which is group
	 * PTZ_DIRECTION and code UP. Passing action 1 instead sends code 8, STOP. The fourth argument
	 * is always 0 for movement.
	 */
	public void directionUp(int dvrId, int chid,
			int speed, int action) {
		// The same pattern repeats in the seven direction methods below; only this starting code
		// differs. All eight share PTZ_DIRCTION_STOP as the stop code.
		int command = PTZcommand.PTZ_DIRCTION_UP.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_DIRCTION_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_DIRECTION.getValue(),
				0, speed, command);
	}

	public void directionDown(int dvrId, int chid,
			int speed, int action) {
		int command = PTZcommand.PTZ_DIRCTION_DOWN.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_DIRCTION_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_DIRECTION.getValue(),
				0, speed, command);
	}

	public void directionLeft(int dvrId, int chid,
			int speed, int action) {
		int command = PTZcommand.PTZ_DIRCTION_LEFT.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_DIRCTION_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_DIRECTION.getValue(),
				0, speed, command);
	}

	public void directionRight(int dvrId, int chid,
			int speed, int action) {
		int command = PTZcommand.PTZ_DIRCTION_RIGHT.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_DIRCTION_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_DIRECTION.getValue(),
				0, speed, command);
	}

	public void directionLeftUp(int dvrId, int chid,
			int speed, int action) {
		int command = PTZcommand.PTZ_DIRCTION_LEFT_UP.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_DIRCTION_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_DIRECTION.getValue(),
				0, speed, command);
	}

	public void directionRightUp(int dvrId, int chid,
			int speed, int action) {
		int command = PTZcommand.PTZ_DIRCTION_RIGHT_UP.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_DIRCTION_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_DIRECTION.getValue(),
				0, speed, command);
	}

	public void directionLeftDown(int dvrId, int chid,
			int speed, int action) {
		int command = PTZcommand.PTZ_DIRCTION_LEFT_DOWN.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_DIRCTION_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_DIRECTION.getValue(),
				0, speed, command);
	}

	public void directionRightDown(int dvrId, int chid,
			int speed, int action) {
		int command = PTZcommand.PTZ_DIRCTION_RIGHT_DOWN.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_DIRCTION_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_DIRECTION.getValue(),
				0, speed, command);
	}

	/**
	 * Zoom-in maps to PTZ_ZOOM_TELE (1) and zoom-out to PTZ_ZOOM_WIDE (0), both under group
	 * PTZ_ZOOM (2). A non-zero action sends PTZ_ZOOM_STOP (2).
	 */
	public void cameraZoomin(int dvrId, int chid,int speed, int action) {
		int command = PTZcommand.PTZ_ZOOM_TELE.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_ZOOM_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_ZOOM.getValue(), 0, speed, command);
	}

	public void cameraZoomout(int dvrId, int chid,int speed,int action) {
		int command = PTZcommand.PTZ_ZOOM_WIDE.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_ZOOM_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_ZOOM.getValue(), 0, speed, command);
	}

	/**
	 * Focus uses group 3, with far sending 1 and near sending 0. Any non-zero action sends
	 * PTZ_FOCUS_STOP (2) instead.
	 */
	public void cameraFocusFar(int dvrId, int chid, int speed,
			int action) {
		int command = PTZcommand.PTZ_FOCUS_FAR.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_FOCUS_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_FOCUS.getValue(), 0, speed,
				command);
	}

	public void cameraFocusNear(int dvrId, int chid,
			int speed,int action) {
		int command = PTZcommand.PTZ_FOCUS_NEAR.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_FOCUS_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_FOCUS.getValue(), 0, speed,
				command);
	}

	/**
	 * Iris uses group 4, with open sending 0 and close sending 1. Any non-zero action sends
	 * PTZ_IRIS_STOP (2) instead.
	 */
	public void cameraIrisOpen(int dvrId, int chid, int speed,
			int action) {
		int command = PTZcommand.PTZ_IRIS_OPEN.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_IRIS_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_IRIS.getValue(), 0, speed,
				command);
	}

	public void cameraIrisClose(int dvrId, int chid,
			int speed,int action) {
		int command = PTZcommand.PTZ_IRIS_CLOSE.getValue();
		if (action != 0) {
			command = PTZcommand.PTZ_IRIS_STOP.getValue();
		}
		mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_IRIS.getValue(), 0, speed,
				command);
	}

	/**
	 * Preset numbers are accepted only in 1 to 255, and a null string returns without sending
	 * anything. Only the exact, case-sensitive "SET" stores a preset; any other string, such as
	 * "set" or "GOTO", moves to it. The preset number goes in the fourth argument, and the speed
	 * is fixed at 100.
	 */
	public void presetPoint(int dvrId, int chid, String string,
			int value,int action) {
		// Value 0 and value 256 both fail this check and return silently, with no error reported
		// to the caller.
		if (string == null || value <= 0 || value >= 256)
			return;
		if (string.equals("SET")) {
			mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_PRESET.getValue(),
					value, 100, PTZcommand.PTZ_PRESET_SET.getValue());
		} else {
			mobileApi.ptzControl(dvrId, chid, PTZcommand.PTZ_PRESET.getValue(),
					value, 100, PTZcommand.PTZ_PRESET_GOTO.getValue());
		}
	}

}
