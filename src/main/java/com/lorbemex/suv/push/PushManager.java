/*
 * Drives the alarm push client: registration with a push platform and then with the alarm server,
 * device subscription changes, subscription queries, alarm record fetches and subscription
 * cancels. Persistent state lives in DBConfigure: app name, platform user id, server user id and
 * the time of the last alarm fetch. alarmInit resumes from the first missing step. That chain runs
 * pushService.start, then its onFinish, then registerToService, then the UserRegister reply.
 * Subscribe, query and alarm requests need both ids and otherwise report NO_INIT_ERROR. Every
 * request goes asynchronously through one PushNetService, and results reach the
 * OnPushManagerListener given to the constructor.
 */
package com.lorbemex.suv.push;

import android.content.Context;
import android.util.Log;

import com.lorbemex.suv.db.DBConfigure;
import com.lorbemex.suv.push.net.service.INetService;
import com.lorbemex.suv.push.platform.PushService;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * 推送管理类
 * 
 */
public class PushManager implements OnPushManagerListener {

	private Context mContext;
	private PushService pushService;
	private UserRegister mUserRegister;
	private DBConfigure mDBConfig;
	private OnPushManagerListener mOnPushManagerListener;
	private final String TAG = "PushManager";
	private Subscribe mSubscribe;
	private GetSubscribe mGetSubscribe;
	private SubContrast mSubContrast;
	private PushNetService mPushNetService;
	private GetAlarmDetail mGetAlarmDetail;
	private INetService.OnNetServiceListener mSubscribeListener;
	private INetService.OnNetServiceListener mGetSubscribeListener;
	private INetService.OnNetServiceListener mGetAlarmListener;
	/**
	 * Written by both registerToService and getDetail. The GetAlarmDetail reply stores it as the
	 * start of the next fetch.
	 */
	private long endTime;

	/**
	 * 结果，错误码可以在下面查看
	 */
	public static final int OPERATE_FAIL = 0;
	public static final int OPERATE_SUCCESS = 1;
	/**
	 * 错误码
	 */
	public static final int NETWORK_DISCONNECT = 2;
	/**
	 * Reported by alarmInit when DBConfigure holds no app name.
	 */
	public static final int NO_APPNAME_ERROR = 3;
	/**
	 * 在未初始化的时候发送了命令
	 */
	public static final int NO_INIT_ERROR = 4;

	/**
	 * @param context
	 *            上下文
	 * @param appName
	 *            appName
	 * @param pushManagerListener
	 *            结果监听接口
	 */
	public PushManager(Context context, String appName, OnPushManagerListener pushManagerListener) {
		// The app name is stored right away so that alarmInit can check it later.
		PushService.initPush(context);
		mContext = context;
		mOnPushManagerListener = pushManagerListener;
		mDBConfig = new DBConfigure(mContext);
		mDBConfig.setAppName(appName);

		mPushNetService = new PushNetService();
		// The PushNetService constructor chooses its own address; it is replaced here by the one
		// stored in DBConfigure.
		mPushNetService.setAddress(mDBConfig.getPushServAddr());

		pushService = new PushService(mContext, new PushService.PushServiceListener() {

			@Override
			public void onProgress() {
			}

			@Override
			public void onFinish(String tempUserId) {
				// A non-null platform id is saved and registered with the alarm server at once, so
				// initResult arrives later from the UserRegister listener. A null id ends init
				// with OPERATE_FAIL.
				if (tempUserId != null) {
					mDBConfig.setPlatUserId(tempUserId);
					registerToService(tempUserId, mDBConfig.getAppName());
				}
				else {
					mOnPushManagerListener.initResult(OPERATE_FAIL);
				}
			}
		});

		mUserRegister = new UserRegister(new INetService.OnNetServiceListener() {

			@Override
			public int OnRecved(INetService.AbsNetMessage message) {

				return 0;
			}

			@Override
			public void OnProgress(INetService.AbsNetMessage message, int progress, int total) {

			}

			@Override
			public void OnFinished(INetService.AbsNetMessage message, int finished) {
				// A reply of another type, or finished == -1, is reported as a network failure.
				if ((message.getClass() != UserRegister.class) || (finished == -1)) {
					// 连接错误或者链接中断
					mOnPushManagerListener.initResult(NETWORK_DISCONNECT);
					return;
				}

				UserRegister mUserRegister = (UserRegister) message;
				// Only errorCode 0 stores the server user id and enables push acceptance. Later
				// requests test that id against -1.
				if (mUserRegister.errorCode == 0) {
					mDBConfig.setUserId(mUserRegister.uId);
					Log.e("PushManager", "uid=" + mUserRegister.uId);
					mDBConfig.setPushAcceptTag(true);
					mOnPushManagerListener.initResult(OPERATE_SUCCESS);
				}
				else {
					mOnPushManagerListener.initResult(OPERATE_FAIL);
				}
			}
		});
	}

	private void registerToService(String platUserId, String appID) {
		endTime = new Date().getTime();
		// Arguments follow UserRegister.setParams order: a false flag, two empty strings, the
		// platform user id, a fixed platform name, the app id, the IMEI and the language.
		mUserRegister.setParams(false, "", "", platUserId, "baidu", appID, mDBConfig.getImei(),
				mDBConfig.getLanguage());

		mPushNetService.sendByAsync(mUserRegister);
	}

	/**
	 * 进行服务器注销订阅
	 */
	public void alarmUninit() {
		// Stops the platform service and clears the platform id. The server user id is kept, so a
		// later alarmInit restarts from pushService.start and registers again.
		pushService.stop();

		// 将用户推送平台返回的userID置空
		mDBConfig.setPlatUserId(null);
	}

	/**
	 * 获取推送报警信息
	 */
	public void getDetail() {
		mGetAlarmListener = new INetService.OnNetServiceListener() {

			@Override
			public int OnRecved(INetService.AbsNetMessage message) {
				return 0;
			}

			@Override
			public void OnProgress(INetService.AbsNetMessage message, int progress, int total) {
			}

			@Override
			public void OnFinished(INetService.AbsNetMessage message, int finished) {
				// 联网失败
				if ((message.getClass() != GetAlarmDetail.class) || (finished == -1)) {
					// Network failures report the literal code 3 with no array.
					mOnPushManagerListener.alarmDetailResult(3, null);
					return;
				}

				GetAlarmDetail alarmDetail = (GetAlarmDetail) message;
				// A reply whose parse failed keeps alarmDetails null and is reported as
				// OPERATE_FAIL.
				if ((alarmDetail.errorCode == 0) && (alarmDetail.alarmDetails != null)) {
					// 将这次请求的结束时间保存到数据库，作为下次请求的开始时间
					mDBConfig.setTempTime(endTime);
					mOnPushManagerListener.alarmDetailResult(PushManager.OPERATE_SUCCESS, alarmDetail.alarmDetails);
				}
				else {
					mOnPushManagerListener.alarmDetailResult(PushManager.OPERATE_FAIL, null);
				}
			}
		};

		// -1 marks an unset server user id; both ids must be present before any alarm request is
		// sent.
		if ((mDBConfig.getUserId() == -1) || (mDBConfig.getPlatUserId() == null)) {
			mOnPushManagerListener.alarmDetailResult(PushManager.NO_INIT_ERROR, null);
			return;
		}

		// The window runs from the stored tempTime to now, in milliseconds. For example, tempTime
		// 1000 and now 5000 request records from 1000 to 5000, and 5000 becomes the next start
		// once the reply succeeds.
		endTime = new Date().getTime();
		mGetAlarmDetail = new GetAlarmDetail(mGetAlarmListener);
		mGetAlarmDetail.setParams(mDBConfig.getUserId(), mDBConfig.getTempTime(), endTime);

		mPushNetService.sendByAsync(mGetAlarmDetail);
	}

	/**
	 * push网络初始化向服务器注册 不阻塞 完成之后返回OnPushManagerListener
	 * 中initResult(int code)
	 */
	public void alarmInit() {
		// 程序没有appName时
		if (mDBConfig.getAppName() == null) {
			mOnPushManagerListener.initResult(NO_APPNAME_ERROR);
		}
		else if (mDBConfig.getPlatUserId() == null) {
			Log.e(TAG, "start to connect pushService");
			// 连接push服务器
			pushService.start();
		}
		else if (mDBConfig.getUserId() == -1) {
			// Platform id known but no server user id: the platform step is skipped and
			// registration goes straight to the alarm server.
			Log.e(TAG, "start to register ankoService");
			// 连接通知服务器
			registerToService(mDBConfig.getPlatUserId(), mDBConfig.getAppName());
		}
		else {
			// Both ids are already stored, so init succeeds without any network traffic.
			mOnPushManagerListener.initResult(OPERATE_SUCCESS);
		}
	}

	/**
	 * 编辑或者添加设备的订阅对象
	 * 
	 * @param devId
	 * @param channelMask
	 * @param typeMask
	 */
	public void addOrUpdataDevAlarm(String devId, long channelMask, int typeMask) {
		// A new listener is built on each call and replaces mSubscribeListener. deleteDevAlarm
		// reuses the same field and the same reply handling.
		mSubscribeListener = new INetService.OnNetServiceListener() {

			@Override
			public int OnRecved(INetService.AbsNetMessage message) {

				return 0;
			}

			@Override
			public void OnProgress(INetService.AbsNetMessage message, int progress, int total) {

			}

			@Override
			public void OnFinished(INetService.AbsNetMessage message, int finished) {
				if ((message.getClass() != Subscribe.class) || (finished == -1)) {
					// 连接错误或者链接中断
					mOnPushManagerListener.subscribeResult(NETWORK_DISCONNECT);
				}
				else {
					// Only errorCode 1 reports OPERATE_FAIL; 0 and any other code report
					// OPERATE_SUCCESS.
					Subscribe mSubscribe = (Subscribe) message;
					// 判断报警订阅这个动作是否完成
					if (mSubscribe.errorCode == 1) {
						mOnPushManagerListener.subscribeResult(OPERATE_FAIL);
					}
					else {
						mOnPushManagerListener.subscribeResult(OPERATE_SUCCESS);
					}
				}
			}
		};

		if ((-1 == mDBConfig.getUserId()) || (null == mDBConfig.getPlatUserId())) {
			mOnPushManagerListener.subscribeResult(PushManager.NO_INIT_ERROR);
			return;
		}

		mSubscribe = new Subscribe(mSubscribeListener);
		mSubscribe.setParams(mDBConfig.getUserId(), devId, channelMask, typeMask);
		mPushNetService.sendByAsync(mSubscribe);
	}

	/**
	 * 删除设备的订阅对象
	 * 
	 * @param devId
	 */
	public void deleteDevAlarm(String devId) {
		mSubscribeListener = new INetService.OnNetServiceListener() {

			@Override
			public int OnRecved(INetService.AbsNetMessage message) {

				return 0;
			}

			@Override
			public void OnProgress(INetService.AbsNetMessage message, int progress, int total) {

			}

			@Override
			public void OnFinished(INetService.AbsNetMessage message, int finished) {
				if ((message.getClass() != Subscribe.class) || (finished == -1)) {
					// 连接错误或者链接中断
					mOnPushManagerListener.subscribeResult(NETWORK_DISCONNECT);
				}
				else {
					Subscribe mSubscribe = (Subscribe) message;
					// 判断报警订阅这个动作是否完成
					if (mSubscribe.errorCode == 1) {
						mOnPushManagerListener.subscribeResult(OPERATE_FAIL);
					}
					else {
						mOnPushManagerListener.subscribeResult(OPERATE_SUCCESS);
					}
				}
			}
		};

		// Channels 1 to 32 map through channelToMask to bits 0 to 31, giving mask 4294967295
		// (0xFFFFFFFF). Deletion is therefore sent as a subscribe over every channel with typeMask
		// 0.
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		for (int i = 1; i <= 32; i++) {

			arrayList.add(i);
		}

		if ((-1 == mDBConfig.getUserId()) || (null == mDBConfig.getPlatUserId())) {
			mOnPushManagerListener.subscribeResult(PushManager.NO_INIT_ERROR);
			return;
		}

		mSubscribe = new Subscribe(mSubscribeListener);
		mSubscribe.setParams(mDBConfig.getUserId(), devId, channelToMask(arrayList), 0);
		mPushNetService.sendByAsync(mSubscribe);
	}

	/**
	 * 获取设置的订阅信息
	 * 
	 * @param devId
	 * @param channel
	 */
	public void getDevAlarm(String devId, int channel) {
		mGetSubscribeListener = new INetService.OnNetServiceListener() {

			@Override
			public int OnRecved(INetService.AbsNetMessage message) {
				return 0;
			}

			@Override
			public void OnProgress(INetService.AbsNetMessage message, int progress, int total) {
			}

			@Override
			public void OnFinished(INetService.AbsNetMessage message, int finished) {
				if ((message.getClass() != GetSubscribe.class) || (finished == -1)) {
					// 连接错误或者链接中断
					mOnPushManagerListener.getSubscribeResult(NETWORK_DISCONNECT, -1);
				}
				else {
					// Only errorCode 0 and errorCode 1 produce a callback; any other code produces
					// none.
					GetSubscribe alarmInfo = (GetSubscribe) message;

					if (alarmInfo.errorCode == 0) {
						mOnPushManagerListener.getSubscribeResult(OPERATE_SUCCESS, alarmInfo.typeMask);
					}
					if (alarmInfo.errorCode == 1) {
						mOnPushManagerListener.getSubscribeResult(OPERATE_FAIL, -1);
					}
				}
			}
		};

		if ((-1 == mDBConfig.getUserId()) || (null == mDBConfig.getPlatUserId())) {
			mOnPushManagerListener.getSubscribeResult(PushManager.NO_INIT_ERROR, -1);
			return;
		}
		// A single channel n becomes mask 1 << (n - 1), so channel 3 gives 4.
		ArrayList<Integer> ChannelArray = new ArrayList<Integer>();
		ChannelArray.add(channel);

		mGetSubscribe = new GetSubscribe(mGetSubscribeListener);
		mGetSubscribe.setParams(mDBConfig.getUserId(), devId, channelToMask(ChannelArray));
		mPushNetService.sendByAsync(mGetSubscribe);
	}

	/**
	 * This request skips the init check and sends the IMEI with the MAC list. A null message
	 * produces no callback.
	 */
	public void AlarmConstrast(ArrayList<String> macList) {
		mSubContrast = new SubContrast(new INetService.OnNetServiceListener() {

			@Override
			public int OnRecved(INetService.AbsNetMessage message) {
				return 0;
			}

			@Override
			public void OnProgress(INetService.AbsNetMessage message, int progress, int total) {

			}

			@Override
			public void OnFinished(INetService.AbsNetMessage message, int finished) {
				if (message != null) {
					SubContrast subContrast = (SubContrast) message;
					// Success needs errorCode 0 and reason "0". SubContrast's defaults of -1 and
					// "-1" send an unparsed reply to the failure branch.
					if ((subContrast.errorCode == 0) && (subContrast.reason.equals("0"))) {
						Log.e(TAG, "\u036c\ufffd\ufffd\ufffd\u8c78\ufffd\u0279\ufffd");
						mOnPushManagerListener.contrastResult(OPERATE_SUCCESS);
					}
					else {
						Log.e(TAG, "\u036c\ufffd\ufffd\ufffd\u8c78\u02a7\ufffd\ufffd");
						mOnPushManagerListener.contrastResult(OPERATE_FAIL);
					}
				}
			}
		});

		mSubContrast.setParams(mDBConfig.getImei(), macList);
		mPushNetService.sendByAsync(mSubContrast);
	}

	/**
	 * 获取通道列表包含的通道
	 * 
	 * @param arrayList
	 * @return 通道掩码
	 */
	public long channelToMask(ArrayList<Integer> arrayList) {
		long channelMask = 0;
		for (int i = 0; i < arrayList.size(); i++) {
			// Adds bit (channel - 1) for each entry, so [1, 3] gives 1 + 4 = 5. Because it adds
			// rather than ORs, a repeated channel carries into the next bit: [2, 2] gives 4, which
			// is channel 3's bit. The long covers channels 1 to 64.
			channelMask += ((long) 1) << (arrayList.get(i) - 1);
		}
		return channelMask;
	}

	/**
	 * The listener methods implemented here are empty; all results go to the listener passed to
	 * the constructor.
	 */
	@Override
	public void initResult(int result) {
	}

	@Override
	public void subscribeResult(int result) {
	}

	@Override
	public void contrastResult(int result) {
	}

	@Override
	public void alarmDetailResult(int code, JSONArray jsonArray) {
	}

	@Override
	public void getSubscribeResult(int result, int typeMask) {
	}

}
