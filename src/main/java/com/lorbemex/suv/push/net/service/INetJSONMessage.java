/*
 * Parses one JSON object into a typed value, letting JSON errors propagate.
 */
package com.lorbemex.suv.push.net.service;

import org.json.JSONException;
import org.json.JSONObject;

public interface INetJSONMessage<V> {

	V analysize(JSONObject jsonObj) throws JSONException;
}
