package com.lorbemex.suv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the alarm push server behind com.lorbemex.suv (GET /ServiceInter/*, JSON replies),
 * which can't be had. Runs on 127.0.0.1 (port: system property alarmserver.port, default any free
 * one) with the JDK's HttpServer and keeps in memory the users (uid = place in the list, by push
 * platform user id and phone imei) and their subscriptions (uid, device id, channel bit -> alarm
 * type mask). Calls: UserRegister, Subscribe (type mask 0 cancels those channels), GetSubscribe,
 * SubCancel (drops the subscriptions of the phone's devices missing from its list), GetAlarmDetail
 * (the alarms raised by alarm() for the user between two times). alarm() stands for a device
 * reporting an alarm: it gives the push messages the server sends through the push platform.
 */
public class AlarmServer {
	private static HttpServer server;
	private static final List<String[]> users = new ArrayList<String[]>(); // {puid, imei}
	private static final Map<String, Integer> subs = new TreeMap<String, Integer>(); // "uid/devid/bit"
	private static final List<JSONObject> alarms = new ArrayList<JSONObject>();

	/** Starts the server (once) and returns its address, e.g. for DBConfigure.setPushServAddr. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("alarmserver.port", 0)), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.createContext("/ServiceInter/", AlarmServer::handle);
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Stops the server and forgets its users, subscriptions and alarms. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		users.clear();
		subs.clear();
		alarms.clear();
	}

	/** Mask of the channel bits that some user subscribes for on this device. */
	public static synchronized long channelMask(String devid) {
		long mask = 0;
		for (String key : subs.keySet()) {
			String[] k = key.split("/");
			mask |= k[1].equals(devid) ? 1L << Integer.parseInt(k[2]) : 0;
		}
		return mask;
	}

	/**
	 * A device reports an alarm (channel from 0, type code, local time "yyyy-MM-dd HH:mm:ss"):
	 * returns, by push platform user id, the message for each user subscribed for that channel and
	 * type (bit type of the type mask).
	 */
	public static synchronized Map<String, String> alarm(String devid, int channel, int type, String dateTime)
			throws JSONException, ParseException {
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
		Map<String, String> out = new HashMap<String, String>();
		for (int uid = 1; uid <= users.size(); uid++) {
			Integer typemask = subs.get(uid + "/" + devid + "/" + channel);
			if (typemask != null && (typemask >> type & 1) != 0) {
				JSONObject content = new JSONObject().put("deviceID", devid).put("channel", channel).put("type", type)
						.put("dateTime", dateTime);
				alarms.add(new JSONObject(content.toString()).put("uid", uid).put("time", time));
				out.put(users.get(uid - 1)[0], new JSONObject().put("title", "alarm").put("description", devid)
						.put("custom_content", content).toString());
			}
		}
		return out;
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		String reply;
		try {
			reply = answer(ex.getRequestURI().getPath().substring("/ServiceInter/".length()), q).toString();
		} catch (Exception e) { // missing or malformed parameters
			reply = fail(e.toString()).toString();
		}
		byte[] body = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static JSONObject answer(String call, Map<String, String> q) throws JSONException {
		if (call.equals("UserRegister")) {
			String puid = q.get("puid"), imei = q.containsKey("imei") ? q.get("imei") : "";
			if (puid == null || puid.isEmpty())
				return fail("no push user id");
			int uid = 1;
			while (uid <= users.size() && !users.get(uid - 1)[0].equals(puid))
				uid++;
			if (uid > users.size())
				users.add(new String[] { puid, imei });
			users.get(uid - 1)[1] = imei;
			return ok().put("uid", uid);
		}
		if (call.equals("SubCancel")) {
			String imei = q.get("Imei");
			List<String> macs = Arrays.asList(q.get("DevMac").trim().split("\\|"));
			boolean known = false;
			for (int uid = 1; uid <= users.size(); uid++) {
				if (users.get(uid - 1)[1].equals(imei)) {
					known = true;
					for (Iterator<String> it = subs.keySet().iterator(); it.hasNext();) {
						String[] k = it.next().split("/");
						if (k[0].equals("" + uid) && !macs.contains(k[1]))
							it.remove();
					}
				}
			}
			return known ? ok().put("reason", "0") : fail("unknown phone");
		}
		int uid = Integer.parseInt(q.get("uid"));
		if (uid < 1 || uid > users.size())
			return fail("unknown user");
		if (call.equals("GetAlarmDetail")) {
			long from = Long.parseLong(q.get("startTime")), to = Long.parseLong(q.get("endTime"));
			JSONArray details = new JSONArray();
			for (JSONObject a : alarms) {
				if (a.getInt("uid") == uid && a.getLong("time") >= from && a.getLong("time") <= to)
					details.put(a);
			}
			return ok().put("alarmDetails", details);
		}
		boolean set = call.equals("Subscribe");
		if (!set && !call.equals("GetSubscribe"))
			return fail("no such call: " + call);
		JSONArray asked = new JSONObject(q.get(set ? "subscribes" : "getSubs")).getJSONArray(set ? "subscribes" : "getSubs");
		JSONArray results = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			JSONObject one = asked.getJSONObject(i);
			String devid = one.getString("devid");
			long mask = one.getLong("channelmask");
			JSONArray channels = new JSONArray();
			for (int bit = 0; bit < 64; bit++) {
				String key = uid + "/" + devid + "/" + bit;
				if ((mask >> bit & 1) == 0)
					continue;
				if (set && one.getInt("typemask") == 0)
					subs.remove(key);
				else if (set)
					subs.put(key, one.getInt("typemask"));
				else if (subs.containsKey(key))
					channels.put(new JSONObject().put("channel", bit + 1).put("typemask", subs.get(key)));
			}
			if (!set && channels.length() == 0)
				return fail("not subscribed");
			results.put(set ? ok().put("devid", devid) : new JSONObject().put("devid", devid).put("subscribe", channels));
		}
		return ok().put(set ? "results" : "subscribes", results);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("errorcode", 0).put("reason", "ok");
	}

	/** errorcode 1, with the reason also as the one failed item of a Subscribe or GetSubscribe reply */
	private static JSONObject fail(String reason) {
		try {
			JSONArray item = new JSONArray().put(new JSONObject().put("reason", reason));
			return new JSONObject().put("errorcode", 1).put("reason", reason).put("results", item).put("subscribes", item);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
