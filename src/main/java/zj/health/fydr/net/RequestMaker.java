/*
 * Sends one API call to the fixed server URL as a multipart/form-data POST and parses the reply
 * body as a JSON object. The two shorter overloads pass actionType 0 and no files, so every call
 * ends in the five-argument method. That method writes the text fields, then one part per file,
 * then the closing boundary. It closes the request stream before reading the whole response into
 * memory. Transport errors and non-JSON replies reach the caller as exceptions.
 */
package zj.health.fydr.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 向应用服务器发送一个接口请求（multipart 表单：action、params、session 与上传的文件），返回服务器的 JSON。
 * 传输出错或返回的不是 JSON 时抛出异常，由调用方按网络错误处理。
 */
public class RequestMaker {

	public static final String SERVER_URL = "http://api.health-portal.example/api";
	private static final String BOUNDARY = "----fydrFormBoundary";
	private static RequestMaker instance;

	/**
	 * The context is ignored. The one shared instance is created lazily, and synchronized stops
	 * two threads from each creating one.
	 */
	public static synchronized RequestMaker getInstance(Context context) {
		if (instance == null) {
			instance = new RequestMaker();
		}
		return instance;
	}

	public JSONObject requestActionParams(String action, JSONObject params, String session)
			throws Exception {
		return requestActionParams(action, params, session, 0, null);
	}

	public JSONObject requestActionParams(String action, JSONObject params, String session,
			int actionType) throws Exception {
		return requestActionParams(action, params, session, actionType, null);
	}

	public JSONObject requestActionParams(String action, JSONObject params, String session,
			int actionType, ArrayList<File> files) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		// Every part below opens with "--" plus this boundary, and the body ends with the boundary
		// followed by "--".
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		try {
			writeField(out, "action", action);
			// A null params object is sent as "{}", so the params field is always present and
			// always parses as JSON.
			writeField(out, "params", params == null ? "{}" : params.toString());
			writeField(out, "actionType", String.valueOf(actionType));
			// A null session leaves the field out entirely rather than sending it empty.
			if (session != null) {
				writeField(out, "session", session);
			}
			if (files != null) {
				for (File file : files) {
					// Each file becomes a part named file, with the file's own name as filename.
					// Its input stream is closed even if copying fails, and the CRLF after the
					// bytes separates them from the next boundary.
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					write(out, "\r\n");
				}
			}
			write(out, "--" + BOUNDARY + "--\r\n");
		} finally {
			out.close();
		}
		// The whole body is buffered and then decoded as UTF-8. An HTTP error status makes
		// getInputStream throw, and a body that is not JSON makes the JSONObject constructor
		// throw.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, body);
		} finally {
			in.close();
			conn.disconnect();
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	private static void writeField(OutputStream out, String name, String value) throws IOException {
		write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n");
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
