/*
 * Request message that asks the push service for one user's alarm records between two times and
 * keeps the parsed JSON reply in public fields. PushManager fills it with setParams, sends it, and
 * reads errorCode and alarmDetails in its OnFinished handler.
 */
package com.lorbemex.suv.push;

import android.util.Log;

import com.lorbemex.suv.push.net.service.IHttpNetMessage;
import com.lorbemex.suv.push.net.service.INetService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAlarmDetail extends INetService.AbsNetMessage {
	public int errorCode; // 错误代码，错误代码为0表示正确
	public String reason; // 错误信息
	public JSONArray alarmDetails; // 警报数据数组

	public GetAlarmDetail(INetService.OnNetServiceListener listener) {
		super(listener);

	}

	@Override
	public boolean analysize(String str) {
		Log.e("GetAlarmDetail", "str = " + str);
		// A parse failure leaves the fields at their earlier values (alarmDetails stays null on a
		// fresh object) but still returns true. PushManager treats a null alarmDetails as failure.
		try {
			JSONObject result = new JSONObject(str);
			errorCode = result.getInt("errorcode");
			reason = result.getString("reason");
			alarmDetails = result.getJSONArray("alarmDetails");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public IHttpNetMessage.HTTPTYPE getHttpType() {
		return IHttpNetMessage.HTTPTYPE.GET;
	}

	@Override
	public String getMsgName() {
		return "GetAlarmDetail";
	}

	@Override
	public String getRequstUri() {

		return null;
	}

	@Override
	public String getRequstUrl(String addressHttp) {
		return addressHttp + "/ServiceInter" + "/" + getMsgName() + "?";
	}

	/**
	 * 
	 * @param uId
	 *            用户ID
	 * @param tempTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 */
	public void setParams(long uId, long tempTime, long endTime) {
		addValue("uid", uId);
		addValue("startTime", tempTime);
		addValue("endTime", endTime);
	}

}
