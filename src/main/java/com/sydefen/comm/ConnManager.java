/*
 * Keeps a local socket paired with an EyeSocket so they can be released together; clean closes the
 * local socket, then the EyeSocket, skipping either one left null.
 */
package com.sydefen.comm;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

public class ConnManager {
    private Socket localSocket;
    private EyeSocket eyeSocket;

    public ConnManager() {

    }

    public ConnManager(Socket localSocket, EyeSocket eyeSocket) {
        this.localSocket = localSocket;
        this.eyeSocket = eyeSocket;
    }

    public Socket getLocalSocket() {
        return localSocket;
    }

    public EyeSocket getEyeSocket() {
        return eyeSocket;
    }

    public void setLocalSocket(Socket localSocket) {
        this.localSocket = localSocket;
    }

    public void setEyeSocket(EyeSocket eyeSocket) {
        this.eyeSocket = eyeSocket;
    }

    public void clean() {
        try {
            if (localSocket != null) {
                localSocket.close();
            }
        } catch (IOException e) {
            // A failed local close is only printed, so the EyeSocket still gets closed.
            e.printStackTrace();
        }
        if (eyeSocket != null) {
            eyeSocket.close(true);
        }
        // Logs at error level on every call, even if both fields were null.
        Log.e("ConnManager", "clean");
    }

}
