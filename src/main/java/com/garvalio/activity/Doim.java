/*
 * Holds the avatar URL, the membership end date, the hot list and the share list in static fields
 * that every screen reads. Each loader fetches one path through GET, which uses read to return the
 * body of a 200 answer, then parses the JSON. The list loaders build the whole new list before
 * touching the field, so a failed request or a missing key leaves the old rows in place. User_GET
 * sets UserFace before it reads date.
 */
package com.garvalio.activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's data as the app's server gives it. The loaders block on the network, so they run on
 * background threads, and each refills its list in place, since the adapters keep those lists.
 */
public class Doim {
	/** The app's server: this machine unless set otherwise. */
	public static String Server = "http://localhost:8080";
	/**
	 * Full URL of the user's picture, taken from the face key of /user.
	 */
	public static String UserFace = "";
	/**
	 * Membership end date from the date key of /user, kept as the server's text.
	 */
	public static String Date = "";
	/**
	 * One entry per hot article, in the order picture URL, title, text, link, which is the order
	 * ImageAdapter reads by index.
	 */
	public static List<List<String>> imageUrls = new ArrayList<List<String>>();
	/**
	 * One map per shared article, with string values under title, views, sort and isdisplay.
	 */
	public static List<Map<String, Object>> shareList = new ArrayList<Map<String, Object>>();

	public static void User_GET() throws Exception {
		JSONObject user = new JSONObject(GET("/user"));
		UserFace = user.getString("face");
		Date = user.getString("date");
	}

	public static void HotList_GET() throws Exception {
		JSONArray rows = new JSONArray(GET("/hot"));
		List<List<String>> list = new ArrayList<List<String>>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			List<String> item = new ArrayList<String>();
			item.add(row.getString("image"));
			item.add(row.getString("title"));
			item.add(row.getString("text"));
			item.add(row.getString("link"));
			list.add(item);
		}
		// Clearing only after the loop means a parse error thrown inside it leaves the previous
		// rows.
		imageUrls.clear();
		imageUrls.addAll(list);
	}

	/** type is "", "view", "adv" or "share": the count that the server orders the list by. */
	public static void ShareList_GET(String type) throws Exception {
		// Encoding keeps the type one query value.
		JSONArray rows = new JSONArray(GET("/share?type=" + URLEncoder.encode(type, "UTF-8")));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			Map<String, Object> item = new HashMap<String, Object>();
			// Only these four keys are kept, each read as a string; a row lacking any of them
			// throws JSONException and aborts the whole load.
			for (String key : new String[] {"title", "views", "sort", "isdisplay"}) {
				item.put(key, row.getString(key));
			}
			list.add(item);
		}
		shareList.clear();
		shareList.addAll(list);
	}

	static String GET(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Server + path).openConnection();
		// Connecting may take up to 5 s and each read up to 10 s before a timeout exception, which
		// callers receive like any other failure.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** The body of a 200 answer as UTF-8 text; any other status throws. */
	public static String read(HttpURLConnection conn) throws Exception {
		// Checking the status first keeps an error page from being parsed as data; a 404, for
		// example, throws "HTTP 404".
		if (conn.getResponseCode() != 200) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Decoding only after all bytes are collected keeps a multi-byte UTF-8 character split
		// across two 4096-byte reads intact.
		return out.toString("UTF-8");
	}
}
