/*
 * Shows the welcome screen, then opens MainActivity. In onResume a Timer waits 2500 ms, runs
 * AppUtil.startInit on its own thread and posts message 100. ProcessHandler handles that message
 * on the main thread: it sets the device data updater, and if the process-wide Intents.isInitLib
 * flag is unset it initializes AppUtil and loads the stored devices, then sets the flag. Finally
 * it starts MainActivity and finishes. onStop cancels the Timer, so leaving before the delay ends
 * stops the pending task.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Welcome activity for the Application.
 */
public class StartupActivity extends Activity {
	
	private static final String TAG = StartupActivity.class.getSimpleName();
	
	private Handler mainHandler = null;
	private Timer completedTimer = null;
	
	private final String dbName = "equipment.db";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		mainHandler = new ProcessHandler(StartupActivity.this);
	}
	
	@Override
	protected void onResume() {
		
        completedTimer = new Timer();
        
		completedTimer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				AppUtil.startInit(getApplicationContext());
				if (mainHandler != null)
					mainHandler.sendEmptyMessage(100);
			}
		}, 2500);
		
		super.onResume();
	}
	
	@Override
	protected void onStop() 
	{
		if (completedTimer != null)
		{
			completedTimer.cancel();
			completedTimer = null;
		}
		
		super.onStop();
	}
	
	static class ProcessHandler extends Handler
	{
		WeakReference<StartupActivity> mWeakReference;
		
		public ProcessHandler(StartupActivity startupActivity)
		{
			mWeakReference = new WeakReference<StartupActivity>(startupActivity);
		}
		
		@Override
		public void handleMessage(final Message msg) {
			
			StartupActivity mStartupActivity = mWeakReference.get();
			
			if (mStartupActivity == null)
				return;
			
			switch(msg.what) {
			case 100:		
				// The task has already run by now; cancelling just ends the Timer thread.
				if (mStartupActivity.completedTimer != null)
					mStartupActivity.completedTimer.cancel();
				
				SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
				// The flag lets the library setup and device load run once per process, however
				// often this screen is shown.
				if(!Intents.isInitLib) {			
					AppUtil.init(mStartupActivity);				
			        AppUtil.loadAllDevicesFromDB(mStartupActivity);
			        Intents.isInitLib = true;
			    }
				
				Intent intent = new Intent();
				intent.setClass(mStartupActivity, MainActivity.class);
				mStartupActivity.startActivity(intent);
				mStartupActivity.finish();
				break;
				
			default:
				break;
			}
		}
	}
}
