/*
 * Builds the user-registration request sent as an HTTP GET and reads its JSON reply. setParams
 * stores each value through addValue. analysize fills errorCode, reason and, on success, uId from
 * the reply.
 */
package com.lorbemex.suv.push;

import android.util.Log;

import com.lorbemex.suv.push.net.service.IHttpNetMessage;
import com.lorbemex.suv.push.net.service.INetService;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister extends INetService.AbsNetMessage{
	public int uId;
	public int errorCode;
	public String reason;

	public UserRegister(INetService.OnNetServiceListener listener) {
		super(listener);
	}

	@Override
	public IHttpNetMessage.HTTPTYPE getHttpType() {
		return IHttpNetMessage.HTTPTYPE.GET;
	}

	@Override
	public String getRequstUrl(String urlbase) {
		StringBuilder mBuilder = new StringBuilder();
		// The path ends in "?" and carries no parameters itself. This method does not append the
		// values set by setParams.
		mBuilder.append(urlbase).append("/ServiceInter/UserRegister?");
		return mBuilder.toString();
	}

	@Override
	public String getRequstUri() {
		return null;
	}

	/**
	 * errorcode and reason are read from every reply, but uid only when errorcode is 0. After a
	 * refused register, uId keeps its earlier value (0 on a new object). Bad JSON or a missing key
	 * returns false, and any fields already set stay set.
	 */
	@Override
	public boolean analysize(String str) {
		Log.e("UserRegister", "str = " + str);
		try {
			JSONObject json = new JSONObject(str);
			errorCode = json.getInt("errorcode");
			reason = json.getString("reason");
			if (errorCode == 0) {
				uId = json.getInt("uid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public String getMsgName() {
		return "UserRegister";
	}
	
	/**
	 * Each argument goes under its own key. hasUser is stored as the text "true" or "false".
	 */
	public void setParams(boolean hasUser, String uName,
			String from, String puid,
			String pname, String appname,
			String imei, String language) {

		addValue("uName", uName);
		addValue("hasUser", String.valueOf(hasUser));
		addValue("from", from);
		addValue("puid", puid);
		addValue("pname", pname);
		addValue("appname", appname);
		addValue("imei", imei);
		addValue("language", language);

	}
}
