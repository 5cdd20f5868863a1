/*
 * Hands out the two IHttpNetInterface implementations: the shared HttpNetServiceA singleton, or a
 * new HttpNetServiceS on each call.
 */
package com.lorbemex.suv.push.net.service;

public class HttpNetFactory {
	private HttpNetFactory() {
	}
	
	public static IHttpNetInterface getNetA() {
		return HttpNetServiceA.getInstance();
	}
	
	public static IHttpNetInterface getNetS() {
		return new HttpNetServiceS();
	}
}
