/*
 * Request message that asks the push service for the alarm type mask set on one device and channel
 * mask. setParams wraps the device id and channel mask in a getSubs JSON array. analysize exposes
 * typeMask, errorCode and reason, and sets msg on a parse error.
 */
package com.lorbemex.suv.push;

import android.util.Log;

import com.lorbemex.suv.push.net.service.IHttpNetMessage;
import com.lorbemex.suv.push.net.service.INetService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSubscribe extends INetService.AbsNetMessage {
	public JSONArray subscribesArray; // 订阅回应数组
	public int errorCode; // 错误代码，错误代码为0表示正确
	public String reason; // 错误信息
	public String msg;
	public int typeMask;

	public GetSubscribe(INetService.OnNetServiceListener listener) {
		super(listener);

	}

	@Override
	public boolean analysize(String str) {
		// flag turns true only when errorcode is 0 and a typemask is read; every other outcome
		// returns false.
		boolean flag = false;
		Log.e("GetSubscribe", "str = " + str);
		try {
			JSONObject subscribesObj = new JSONObject(str);
			errorCode = subscribesObj.getInt("errorcode");
			reason = subscribesObj.getString("reason");
			subscribesArray = subscribesObj.getJSONArray("subscribes");

			JSONObject getSubscribeObj = subscribesArray.getJSONObject(0);
			if (errorCode != 0) {
				reason += "\n" + getSubscribeObj.getString("reason");
			}
			else {
				// The type mask comes from the first entry of the first subscription's subscribe
				// array; later entries are ignored.
				JSONArray channels = getSubscribeObj.getJSONArray("subscribe");
				JSONObject obj = channels.getJSONObject(0);
				typeMask = obj.getInt("typemask");
				Log.e("Receivermask", typeMask + "");
				flag = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// msg carries a fixed prefix followed by the exception text. The other fields keep
			// whatever was parsed before the failure.
			msg = "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd:" + e.toString();
		}
		return flag;
	}

	@Override
	public IHttpNetMessage.HTTPTYPE getHttpType() {
		return IHttpNetMessage.HTTPTYPE.GET;
	}

	@Override
	public String getMsgName() {
		return "getSubs";
	}

	@Override
	public String getRequstUri() {

		return null;
	}

	@Override
	public String getRequstUrl(String addressHttp) {
		// The path is fixed and does not use getMsgName, which returns "getSubs".
		return addressHttp + "/ServiceInter/GetSubscribe?";
	}

	/**
	 * 
	 * @param uId
	 *            用户ID
	 * @param devId
	 *            设备ID
	 * @param channelMask
	 *            通道掩码
	 */
	public void setParams(int uId, String devId, long channelMask) {
		// For device "d1" and channel mask 4 this builds
		// {"getSubs":[{"devid":"d1","channelmask":4}]}, which is sent as the getSubs parameter
		// next to uid.
		JSONArray secondJsonArray = new JSONArray();
		JSONObject secondJsonObject = new JSONObject();
		JSONObject firstJsonOject = new JSONObject();
		try {
			secondJsonObject.put("devid", devId);
			secondJsonObject.put("channelmask", channelMask);
			secondJsonArray.put(secondJsonObject);
			firstJsonOject.put("getSubs", secondJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addValue("uid", uId);
		addValue("getSubs", firstJsonOject.toString());
	}

}
