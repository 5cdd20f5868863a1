/*
 * Request message that sends the phone IMEI and a "|"-joined list of device MACs to the server's
 * SubCancel endpoint, then records the errorcode and reason of the reply.
 */
package com.lorbemex.suv.push;

import com.lorbemex.suv.push.net.service.IHttpNetMessage;
import com.lorbemex.suv.push.net.service.INetService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubContrast extends INetService.AbsNetMessage {
	public String DevMac =null;// 设备MAC列表
	public int DevAlmNum =0;
	/**
	 * Starting at -1 and "-1" makes a reply that fails to parse read as a failure in the
	 * listeners.
	 */
	public int errorCode = -1; // 错误代码，错误代码为0表示正确
	public String reason = "-1"; // 错误信息

	public SubContrast(INetService.OnNetServiceListener listener) {
		super(listener);

	}

	@Override
	public boolean analysize(String str) {
		// Returns true even when parsing fails; the fields then keep their earlier values.
		try {
			JSONObject jsonObj = new JSONObject(str);

			errorCode = jsonObj.getInt("errorcode");

			reason = jsonObj.getString("reason");
			System.out.println(errorCode + "  " + reason);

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
		return null;
	}

	@Override
	public String getRequstUri() {
		return null;
	}

	@Override
	public String getRequstUrl(String addressHttp) {
		return addressHttp + "/ServiceInter/SubCancel?";
	}

	/**
	 * 
	 * @param imei
	 * @param macList
	 *            设备MAC列表
	 */
	public void setParams(String imei, ArrayList<String> macList) {
		// Both fields are reset so a reused message does not keep an old list. For ["a","b","c"]
		// the loop gives "a|b|c" and a count of 3. An empty list leaves DevMac null, which is sent
		// as "null " because of the appended space.
		DevMac =null;
		DevAlmNum = 0;
		// 将MAC列表用"|"拼接
		int temp = macList.size();
		for(int i=0;i<temp;i++){
			DevAlmNum++;
			if(DevAlmNum == 1){
				DevMac = macList.get(i);
			}
			else{
				DevMac +="|"+macList.get(i);
			}

		}
		System.out.println("DevMac ="+DevMac);	
		addValue("Imei", imei);
		addValue("DevAlmNum", DevAlmNum);
		addValue("DevMac", DevMac+" ");


	}

}
