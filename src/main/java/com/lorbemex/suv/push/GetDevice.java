/*
 * Request message that sends a user id and token, plus one device id and token, to the push
 * service and extracts that device's connection info from the reply. analysize fills errorCode and
 * reason. On errorCode 0 it also fills devConnInfo from the first entry of deviceDetails.
 */
package com.lorbemex.suv.push;

import android.util.Log;

import com.lorbemex.suv.push.net.service.IHttpNetMessage;
import com.lorbemex.suv.push.net.service.INetService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDevice extends INetService.AbsNetMessage {
	public int errorCode; // 错误代码，错误代码为0表示正确
	public String reason; // 错误信息
	public JSONObject devConnInfo = null;

	public GetDevice(INetService.OnNetServiceListener listener) {
		super(listener);

	}

	@Override
	public boolean analysize(String str) {
		Log.e("GetDevice", "str = " + str);
		try {
			JSONObject result = new JSONObject(str);
			errorCode = result.getInt("errorcode");
			reason = result.getString("reason");
			JSONArray fenceAreaResultArr = result.getJSONArray("deviceDetails");

			// Only the first deviceDetails entry is read. On a nonzero error that entry's reason
			// is appended after a newline, e.g. "fail" becomes "fail\n<entry reason>". analysize
			// returns false on every path.
			if (errorCode == 0) {
				devConnInfo = fenceAreaResultArr.getJSONObject(0).getJSONObject("devConnInfo");
				return false;
			}
			else {
				reason += "\n" + fenceAreaResultArr.getJSONObject(0).getString("reason");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public IHttpNetMessage.HTTPTYPE getHttpType() {
		return IHttpNetMessage.HTTPTYPE.GET;
	}

	@Override
	public String getMsgName() {
		return "GetDevice";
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
	 * @param uToken
	 * @param did
	 * @param dToken
	 */
	public void setParams(int uId, int uToken, int did, int dToken) {
		// For did 7 and dToken 9 this produces {"devAuthList":[{"did":7,"dToken":9}]}. The whole
		// object string, including its own devAuthList key, becomes the devAuthList parameter. If
		// a put fails, the partly built object is still sent.
		JSONObject secondObject = new JSONObject();
		JSONObject firstObject = new JSONObject();
		try {
			secondObject.put("did", did);
			secondObject.put("dToken", dToken);
			JSONArray secondArray = new JSONArray();
			secondArray.put(secondObject);
			firstObject.put("devAuthList", secondArray);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addValue("uid", uId);
		addValue("uToken", uToken);
		addValue("devAuthList", firstObject.toString());
	}

}
