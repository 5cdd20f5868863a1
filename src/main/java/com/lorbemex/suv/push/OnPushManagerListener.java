package com.lorbemex.suv.push;

import org.json.JSONArray;

/**
 * Codes are PushManager's OPERATE_* and error constants, except that getDetail reports a network
 * failure as the literal 3.
 */
public interface OnPushManagerListener {

	/**
	 * 初始化结果
	 * 
	 * @param code
	 */
	public void initResult(int code);

	/**
	 * 订阅结果
	 * 
	 * @param result
	 */
	public void subscribeResult(int result);

	/**
	 * 获取订阅消息
	 * 
	 * @param result
	 * @param typeMask
	 */
	public void getSubscribeResult(int result, int typeMask);

	/**
	 * 取消订阅结果
	 * 
	 * @param code
	 */
	public void contrastResult(int code);

	/**
	 * 获取报警信息结果
	 * 
	 * @param code
	 * @param jsonArray
	 */
	public void alarmDetailResult(int code, JSONArray jsonArray);
}
