package com.dallatia.rxcam.viewdata;

/**
 * One alarm type of xml/smart_alarm_type; its index in the list read by XmlUtil is its event code.
 */
public class AlarmType {

	/** 中文名称 */
	private String zhName;

	/** 英文名称 */
	private String enName;

	/**
	 * Nothing here ties a type to its event code; only its position in the list does.
	 */
	public AlarmType(String zhName, String enName) {
		this.zhName = zhName;
		this.enName = enName;
	}

	public String getZhName() {
		return zhName;
	}

	public String getEnName() {
		return enName;
	}
}
