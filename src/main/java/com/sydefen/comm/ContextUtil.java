package com.sydefen.comm;

import android.app.Application;
import android.content.Context;

/**
 * Gives the tunnel's code the application Context; the app's Application extends it.
 */
public class ContextUtil extends Application
{
    private static ContextUtil instance;

    public static Context getInstance()
    {
        // Null until onCreate runs; GooHost's static initializer calls getInstance() and depends
        // on that.
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set after super.onCreate(), once per process.
        instance = this;
    }
}
