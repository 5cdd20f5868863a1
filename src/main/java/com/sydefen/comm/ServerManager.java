/*
 * Holds a server socket together with a uid string; clean closes the server and then clears the
 * uid, and either field may be replaced later through its setter.
 */
package com.sydefen.comm;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;

public class ServerManager {
    private ServerSocket server;
    private String uid;

    public ServerManager() {

    }

    public ServerManager(ServerSocket _socket, String uid) {
        this.uid = uid;
        this.server = _socket;
    }

    public String getUID() {
        return uid;
    }

    public ServerSocket getServer() {
        return server;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setServer(ServerSocket _server) {
        this.server = _server;
    }

    public void clean() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // A close failure is only printed, so the uid is still cleared afterward.
            e.printStackTrace();
        }
        if (uid != null) {
            uid = null;
        }
        // Logs under the ConnManager tag at error level on every call.
        Log.e("ConnManager", "clean");
    }

}
