package com.melvirex.sdk;

/**
 * Stand-in for the push vendor's Base64 helper: standard Base64 without line wrapping; decode
 * skips line breaks and other non-alphabet characters, as in a server's reply.
 */
public class Base64
{
	public static byte[] encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data)
	{
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
