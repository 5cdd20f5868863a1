/*
 * Numeric message and status codes, grouped in ranges: connection 1–5, login 11–16, preview 21–23
 * and 201–208, query 101–102, record play 121–123 and 300–322, search 1001–1002, and so on. Values
 * are not unique. 102, 121 and 122 each belong to two constants, so a code alone cannot select a
 * single constant.
 */
package com.dallatia.rxcam.network;

public enum PlayInfo {
	
	NetMsgConnectStart(1),
	NetMsgConnectFail(2),
	NetMsgConnectTIMEOUT(3),
	NetMsgConnectClosed(4),
	NetMsgDNSFail(5),

	NetMsgLoginSuccess(11),
	NetMsgLoginNoUserName(12),
	NetMsgLoginPasswordError(13),
	NetMsgOverMaxUser(14),
	NetMsgLoginFail(16),
	
	NetMsgPreviewOpenStreamSuccess(21),
	NetMsgPreviewOpenStreamFail(22),
	NetMsgPreviewWaitLogin(23),
	
	NetMsgQueryOK(101),
	NetMsgQueryFail(102),
	
	NetMsgRecordPlayOpenStreamSuccess(121),
	NetMsgRecordPlayOpenStreamFail(122),
	NetMsgRecordPlayWaitLogin(123),
	
	
	
	
	NetMsgLoginRequest(100),
	NetMsgLoginUserLogined(102),
	NetMsgLoginNoRight(106),
	NetMsgIpFilter(107),
	NetTypeP2P(121),
	NetTypeP2PRelay(122),

	NetMsgPreviewOpenStream(201),
	NetMsgPreviewStreamClosed(204),
	NetMsgPreviewDevOffLine(205),
	NetMsgPreviewDevOnLine(206),
	NetMsgPreviewCloseVideo(207),
	NetMsgPreviewMaxPrevNumErr(208),

	NetMsgRecordPlayClosed(300),
	NetMsgRecordPlayNoData(301),
	NetMsgRecordPlayOpenStream(303),
	NetMsgRecordPlayMutexPlayback(322),

	NetMsgSearchMonthDone(1001),
	NetMsgSearchDayDone(1002),

	NetMsgCrashReport(2001),

	PlayMsgMediaEnd(9999),

	;
	int value;
	public int getValue() {
		return value;
	}
	PlayInfo(int value) {
		this.value = value;
	}
	PlayInfo() {

	}
}
