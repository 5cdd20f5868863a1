/*
 * Starts an asynchronous download and mirrors it in a single status bar notification. The
 * percentage is updated as bytes arrive, and a final notice and a toast replace it when the
 * transfer ends. The listener field lis holds the progress state, and startDownload wires it into
 * an ANMsgDownLoad and records the notification id. With auto install set, tapping the final
 * notice opens the downloaded file as an Android package.
 */
package com.lorbemex.suv.push.net.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class DownloadWithNotice {
	private static final String Triker = "\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd";
	Activity mCtx;
	int resId;
	boolean install=false;
	int notifyid;
	NotificationManager mgr;
	/**
	 * Number of progress steps. A notice is refreshed only after at least total/interval more
	 * bytes arrive, so the default of 10 gives roughly one update per 10%.
	 */
	int interval=10;
	public DownloadWithNotice(Activity ctx,int resId) {
		this.mCtx = ctx;
		this.resId = resId;
		mgr = (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);    
	}
	public void setAutoInstall() {
		install = true;
	}
	public void setInterval(int val) {
		// Zero or negative values are ignored, which keeps total/interval from dividing by zero.
		if(val>0)
			interval = val;
	}
	INetService.OnNetServiceListener lis=new INetService.OnNetServiceListener() {
		// Byte count at the last refresh. It is reset to 0 on finish.
		int mCur=0;
		@Override
		public void OnProgress(INetService.AbsNetMessage msg, int touched,
				int total) {
			// Example: with total 100000 and interval 10, updates are skipped until touched is at
			// least 10000 past mCur. total must be positive, because it is a divisor below.
			if(touched-mCur<total/interval)
				return;
			mCur = touched;
			// Widening to long before multiplying by 100 keeps touched*100 from overflowing an int
			// once touched passes about 21.4 million bytes.
			Notification myNoti = new Notification(resId,(int)((long)touched*100/total)+"%", System.currentTimeMillis());  
	        Intent intent = new Intent();    
	        PendingIntent pendingintent = PendingIntent.getActivity(mCtx, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);    
	        // Sizes use integer division by 1000, so 1500 bytes shows as 1KB.
	        myNoti = Notification.Builder.recoverBuilder(mCtx, myNoti).setContentTitle(Triker).setContentText(touched/1000+"KB/"+total/1000+"KB      "+(int)(100L*touched/total)+"%").setContentIntent(pendingintent).build();
	        mgr.notify(notifyid, myNoti); 
		}

		@Override
		public void OnFinished(INetService.AbsNetMessage msg, int ret) {
			Intent intent = new Intent(); 
			PendingIntent pendingintent;
			String ErrMsg;
			Notification myNoti = new Notification(resId,"\ufffd\ufffd\ufffd", System.currentTimeMillis()); 
			mCur = 0;
			// msg is cast to ANMsgDownLoad only on success, to read the saved path. The failure
			// branch shows the message's errorStr instead.
			if(ret==HttpNetServRet.RET_OK) {
				ANMsgDownLoad dmsg = (ANMsgDownLoad)msg;
				if(install) {
					intent.setAction(android.content.Intent.ACTION_VIEW);    
			        intent.setDataAndType(Uri.fromFile(new File(dmsg.fileName)), "application/vnd.android.package-archive");   
			        pendingintent = PendingIntent.getActivity(mCtx, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);    
			        myNoti = Notification.Builder.recoverBuilder(mCtx, myNoti).setContentTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\u05f0").setContentText(dmsg.fileName).setContentIntent(pendingintent).build();
				} else {
					pendingintent = PendingIntent.getActivity(mCtx, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);    
					myNoti = Notification.Builder.recoverBuilder(mCtx, myNoti).setContentTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").setContentText(dmsg.fileName).setContentIntent(pendingintent).build();
				}
				ErrMsg = "\ufffd\ufffd\ufffd\u0633\u0279\ufffd,\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd\u0368\u05aa\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
			} else {
		        pendingintent = PendingIntent.getActivity(mCtx, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);    
			    myNoti = Notification.Builder.recoverBuilder(mCtx, myNoti).setContentTitle("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd").setContentText(msg.errorStr).setContentIntent(pendingintent).build();
			    ErrMsg = "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd";
			}
			// Lets the final notice disappear when it is tapped.
			myNoti.flags |= Notification.FLAG_AUTO_CANCEL;
			mgr.notify(notifyid, myNoti);
			Toast.makeText(mCtx, ErrMsg, Toast.LENGTH_LONG).show();
		}

		@Override
		public int OnRecved(INetService.AbsNetMessage msg) {
			// Returning 1 equals RET_OK, so a successful download keeps its RET_OK status when it
			// reaches OnFinished.
			return 1;
		}
		
	};
	
	public void startDownload(int notifyid,String url,String path) {
		ANMsgDownLoad msg = new ANMsgDownLoad(lis);
		msg.setParams(url, path);
		msg.sendByAsync();
		// Every progress and final notice uses this one id, so each replaces the one before.
		this.notifyid = notifyid;
		 Toast.makeText(mCtx, "\ufffd\ufffd\u02bc\ufffd\ufffd\u0328\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
		lis.OnProgress(msg, 0, 100000);
	}
}
