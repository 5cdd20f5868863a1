/*
 * Request message that adds or changes one device's alarm subscription on the push server and
 * parses the reply into errorCode, reason and the results array. PushManager uses it both to add
 * and to delete subscriptions.
 */
package com.lorbemex.suv.push;

import android.util.Log;

import com.lorbemex.suv.push.net.service.IHttpNetMessage;
import com.lorbemex.suv.push.net.service.INetService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe extends INetService.AbsNetMessage {
	public JSONArray resultsArray = null;// 订阅回应数组
	public int errorCode; // 错误代码，错误代码为0表示正确
	public String reason; // 错误信息
	public String msg;

	public Subscribe(INetService.OnNetServiceListener listener) {
		super(listener);

	}

	@Override
	public boolean analysize(String str) {
		// Returns false only when the reply cannot be parsed; msg then holds the exception text
		// after a fixed prefix. A nonzero errorcode still returns true.
		boolean flag = true;
		try {
			JSONObject subResultObj = new JSONObject(str);

			errorCode = subResultObj.getInt("errorcode");
			reason = subResultObj.getString("reason");
			resultsArray = subResultObj.getJSONArray("results");

			Log.e("Subscribe", "str= " + str);
			// The detail reason is appended only when results has exactly one entry and errorcode
			// is nonzero.
			if (resultsArray.length() == 1) {
				if (errorCode != 0) {
					JSONObject results = resultsArray.getJSONObject(0);

					reason += "\n" + results.getString("reason");

				}
			}

		} catch (JSONException e) {
			flag = false;
			e.printStackTrace();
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
		return "Subscribe";
	}

	@Override
	public String getRequstUri() {

		return null;
	}

	@Override
	public String getRequstUrl(String addressHttp) {
		return addressHttp + "/ServiceInter" + "/" + getMsgName() + "?";
	}

	public void setParams(int userId, String devId, long channelMask, int typeMask) {
		// For device "d1", channel mask 5 and type mask 2 this builds
		// {"subscribes":[{"devid":"d1","channelmask":5,"typemask":2}]}, which is sent as the
		// subscribes parameter next to uid.
		JSONObject firJsonObject = new JSONObject();
		JSONArray secondJsonArray = new JSONArray();
		JSONObject thirdJsonObject = new JSONObject();

		try {
			thirdJsonObject.put("devid", devId);
			thirdJsonObject.put("channelmask", channelMask);
			thirdJsonObject.put("typemask", typeMask);

			secondJsonArray.put(thirdJsonObject);

			firJsonObject.put("subscribes", secondJsonArray);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		addValue("uid", userId);
		addValue("subscribes", firJsonObject.toString());
	}

}
