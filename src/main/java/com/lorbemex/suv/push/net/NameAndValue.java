/*
 * Holds a name and a string value and joins lists of them into query strings such as "a=1&b=2".
 * int and long values are stored as their decimal text.
 */
package com.lorbemex.suv.push.net;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NameAndValue{
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 值
	 */
	private String value;

	public NameAndValue(String name, int value) {
		this.name = name;
		this.value = Integer.toString(value);
	}

	public NameAndValue(String name, long value) {
		this.name = name;
		this.value = Long.toString(value);
	}

	public NameAndValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The list needs at least one entry. For [(a,1),(b,x)] the loop writes "a=1&", and the last
	 * entry adds "b=x". Values are not encoded, and a null value appears as "null".
	 */
	public static String GetParamString(List<NameAndValue> nv) {
		int i;
		String buffer = "";
		for (i = 0; i < nv.size() - 1; i++) {
			buffer += nv.get(i).getName() + "=" + nv.get(i).getValue() + "&";
		}
		buffer += nv.get(i).getName() + "=" + nv.get(i).getValue();

		return buffer;
	}

	/**
	 * Each value is URL-encoded as UTF-8, so "a b" becomes "a+b". Entries before the last with a
	 * null value are logged and left out, with no extra "&". Any exception makes the result null.
	 */
	public static String GetUTFParamString(List<NameAndValue> nv) {
		int i;
		String buffer = "";
		try {
			for (i = 0; i < nv.size() - 1; i++) {
				if (nv.get(i).getValue() == null) {
					Log.e("UTFEncode",  nv.get(i).getName() + "is empty");
				} else {
					buffer += nv.get(i).getName() + "="
						+ URLEncoder.encode(nv.get(i).getValue(), "UTF-8") + "&";
				}
			}
			buffer += nv.get(i).getName() + "="
				+ URLEncoder.encode(nv.get(i).getValue(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			buffer = null;
		} catch (Exception e) {
			e.printStackTrace();
			buffer = null;
		}

		return buffer;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
