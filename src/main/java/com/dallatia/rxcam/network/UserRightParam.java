/*
 * Serializable holder of user rights, with five long fields and four int fields. The fixed
 * serialVersionUID keeps serialized forms matching while it stays unchanged.
 */
package com.dallatia.rxcam.network;

import java.io.Serializable;

public class UserRightParam implements Serializable {
	private static final long serialVersionUID = 1234567890L;
	public long BackupChannel;
    public long PlayBackChannel;
    public long PreviewChannel;
    public long PtzControlChannel;
    public long UserSetRight;

  
    public int UserBackup;
    public int UserPlayBack;
    public int UserPreview;
    public int UserPtzControl;
}
