/*
 * Describes one HTTP request: its URLs, body or file URI, and method type, plus parsing of the
 * reply text.
 */
package com.lorbemex.suv.push.net.service;

/**
 * http服务请求数据union
 *
 *
 */
public interface IHttpNetMessage {
	String getMsgName();
	String getEncodedUrl(String prefix);
	String getRequstUrl(String prefix);
	String getRequstUri();
	HTTPTYPE getHttpType();
	boolean analysize(String json);
	enum HTTPTYPE {GET,POST,DOWNLOAD,POSTMULTIPART,DELETE};
}
