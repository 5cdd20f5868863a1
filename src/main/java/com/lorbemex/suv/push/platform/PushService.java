/*
 * Binds the push channel under a timeout and reports the outcome to a PushServiceListener. start()
 * first registers a receiver for the ON_BINDRESULT broadcast that PushMessageReceiver sends from
 * onBind, then starts the five-second BindOutTimeProcess, and only then asks PushManager to start
 * work. A non-empty user id makes the receiver call onFinish with it, stop the timer and
 * unregister. A timeout makes the handler call onFinish(null) and unregister.
 */
package com.lorbemex.suv.push.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaPush;

import java.util.List;

public class PushService {

	public static final int PUSH_STATUS_ISSTARTING = 0; // 正在绑定
	public static final int PUSH_STATUS_START_FAIL = -1; // 绑定失败
	public static final int PUSH_STATUS_START_SUCCESS = 1; // 绑定成功
	private int mStatus;

	public static final String ON_NOTIFICATION_CLICK = "on_notification_click";
	public static final String ON_MESSAGE = "on_message";
	public static final int NOTIFY_ID = 2;

	private BroadcastReceiver br;

	public interface PushServiceListener {

		/**
		 * 绑定百度结束
		 * 
		 * @param platform
		 *            平台ID，绑定超时时为null
		 */
		void onFinish(String platform);

		void onProgress();
	}

	private static String TAG = "PushService";
	private Context mCtx;
	private PushServiceListener mListener;
	private FrontiaPush mPush;

	// 重连次数参数
	public int tryTime = 0;

	public static void initPush(Context mCtx) {
		PushManager.startWork(mCtx.getApplicationContext(),
				0,
				Utils.getMetaValue(mCtx, "api_key"));
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so the
	 * timeout callback reaches the listener on that thread, not on the timer thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BindOutTimeProcess.BIND_OUT_TIME:
				// 通知绑定失败
				mListener.onFinish(null);
				// 反注册广播接收开启推送服务接口的返回
				unRegistBroadcast();
				break;
			default:
				break;

			}
		};
	};

    BindOutTimeProcess bindOutTimeProcess;

	public PushService(Context mCtx, PushServiceListener pushServiceListener) {
		this.mCtx = mCtx;
		mListener = pushServiceListener;
		System.out.println("888888888   " + mCtx);
		Frontia.init(mCtx, Utils.getMetaValue(mCtx, "api_key"));
		mPush = Frontia.getPush();
		bindOutTimeProcess = new BindOutTimeProcess(mHandler);
	}

	/**
	 * 获取Push状态
	 * 
	 * @return Push状态
	 */
	public int getPushStatus() {
		return mStatus;
	}

	/**
	 * 设置tag
	 * 
	 * @return 设置结果
	 */
	public boolean setTAG(List<String> tags) {
		// While the push channel is not working, tag requests are refused with false. True only
		// means the request was handed to the SDK; the outcome arrives later in the receiver's tag
		// callbacks.
		if (!mPush.isPushWorking()) { 
			return false;
		}
		mPush.setTags(tags);
		return true;
	}
 
	/**
	 * 删除标签
	 * 
	 * @return 删除结果
	 */
	public boolean deleteTAG(List<String> tags) {
		if (!mPush.isPushWorking()) {
			return false;
		}
		mPush.deleteTags(tags);
		return true;
	}

	public void start() {

		// 广播接收返回的平台用户ID
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(PushMessageReceiver.ON_BINDRESULT);
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An empty or missing user id is ignored, which leaves the timer to report the
				// failure.
				if (intent.getAction().equals(PushMessageReceiver.ON_BINDRESULT)) {
					String platUserId = intent.getStringExtra(PushMessageReceiver.ON_PLATUID);
					if (!TextUtils.isEmpty(platUserId)) {
						String responseString = platUserId;
						Log.e(TAG, "platUserId = " + responseString);
						mListener.onFinish(responseString);
						// 停止定时器
						bindOutTimeProcess.stop();
						// 反注册广播接收器
						unRegistBroadcast();
					}
				}
			}
		};
		mCtx.registerReceiver(br, myIntentFilter);
		// 绑定定时方法
		bindOutTimeProcess.start();
		initPush(mCtx);
	}
	/**
	 * 反注册广播接收器
	 */
	public void unRegistBroadcast() {
		// A second unregister, or one before start(), is tolerated: only the "Receiver not
		// registered" IllegalArgumentException is swallowed, and any other one is rethrown.
		try {
			mCtx.unregisterReceiver(br);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
	}
	
	public void stop() {
		mPush.stop();
		PushManager.stopWork(mCtx);
	}
}
