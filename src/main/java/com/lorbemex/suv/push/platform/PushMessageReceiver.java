package com.lorbemex.suv.push.platform;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *Push消息处理receiver。
 *            onBind用来处理startWork返回值；
 *            onMessage用来接收透传消息；onSetTags、onDelTags、onListTags是tag相关操作的回调；
 *            onNotificationClicked在通知被点击时回调；
 *            onUnbind是stopWork接口的返回值回调
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	private static final String TAG = "PushMessageReceiver";
	public static final String ON_BINDRESULT = "on_bindresult";
	public static final String ON_PLATUID = "on_platUid";

	public static final String ON_NOTIFICATION_CLICK = "on_notification_click";
	public static final String ON_MESSAGE = "on_message";
	public static final int NOTIFY_ID = 2;

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
	 *
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		
		// Runs even when binding fails, in which case userId may be null; the broadcast is sent
		// either way.
		Log.e(TAG, "userId = " + userId);
		// 广播绑定结果
		Intent intent = new Intent();
		intent.setAction(ON_BINDRESULT);
		// Listeners treat an empty or null user id as no result, so a failed bind is not reported
		// here and the timeout decides instead.
		intent.putExtra(ON_PLATUID, userId);
		context.sendBroadcast(intent);

	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		Log.e(TAG, "receive message!!");
		Log.d(TAG, new StringBuffer().append("\ufffd\u0575\ufffd\ufffd\ufffd\u03e2\n")
				.append("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + customContentString + "\n").append("tags:")
				.append("message:" + message + "\n").toString());
		
		// Any missing key or malformed JSON jumps to the catch, leaving title and content at
		// whatever had been assigned so far.
		JSONObject customJson = null;
		String title = "", content = "";
		try {
			
			JSONObject jsonObject = new JSONObject(message);
			title = jsonObject.getString("title");
			// custom_content is read as a string and then parsed again, so it must itself hold
			// JSON text.
			content = jsonObject.getString("custom_content");
			customJson = new JSONObject(content);
			// These values are parsed only to check the payload; they are not used further, and a
			// failure here still reaches the broadcast below.
			String deviceId = customJson.getString("deviceID");
			int type = customJson.getInt("type");
			int kind = customJson.getInt("channel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("content  =" + content);
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Assumes at least one running task; get(0) throws on an empty list.
        ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
        
        ComponentName componentInfo = cinfo.topActivity;
        	 Intent intent = new Intent();
             intent.setAction(ON_MESSAGE);
             // The broadcast always carries msgId 0 and an empty pushTime, whatever the message
             // held.
             long id = 0;
             String pushTime = "";
             id = 0;
             intent.putExtra("msgId", id);
             intent.putExtra("pushTime", pushTime);
             context.sendBroadcast(intent);
		
	}

	/**
	 * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		Log.e(TAG, "sssssss");
		Log.d(TAG, new StringBuffer().append("\u0368\u05aa\ufffd\ufffd\ufffd\ufffd\ufffd\n").append("title:" + title + "\n")
				.append("description:" + description).append("customContentString:" + customContentString + "\n").toString());
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		Log.d(TAG, new StringBuffer().append("\ufffd\ufffd\ufffd\u0279\ufffd\n").append("errCode:" + errorCode)
				.append("requestId" + requestId + "\n").toString());
	}

}
