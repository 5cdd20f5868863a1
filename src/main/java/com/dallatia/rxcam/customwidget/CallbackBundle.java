package com.dallatia.rxcam.customwidget;

import android.os.Bundle;

/**
 * Receives the result of OpenFileDialog and OpenDirDialog: the chosen path under "path".
 */
public interface CallbackBundle {
	/**
	 * Called once per pick, before the dialog closes.
	 */
	void callback(Bundle bundle);
}
