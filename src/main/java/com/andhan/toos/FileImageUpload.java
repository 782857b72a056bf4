/*
 * Sends one picture file to the server's /upload path as a hand-built multipart form body and
 * parses the reply as JSON. The body is an opening boundary line with the part headers, the raw
 * file bytes, then the closing boundary. Doim.read then throws on any status other than 200.
 */
package com.andhan.toos;

import com.garvalio.activity.Doim;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Uploads the user's avatar to the app's server. */
public class FileImageUpload {
	private static final String BOUNDARY = "----andhanFormBoundary";

	/** Posts the file as the multipart field "face" and returns the server's JSON answer. */
	public static JSONObject saveFace(File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Doim.Server + "/upload").openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// The same BOUNDARY string has to appear here and in every delimiter written below, or the
		// server cannot find the parts.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try {
			OutputStream out = conn.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"face\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The leading CRLF ends the file bytes and the two trailing dashes mark the last part,
			// so a reader that takes the part up to CRLF plus the boundary gets the file bytes
			// exactly.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return new JSONObject(Doim.read(conn));
		} finally {
			conn.disconnect();
		}
	}
}
