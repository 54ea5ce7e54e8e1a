// Stand-in for the servers the app talks to, none of which can be had here: the app's content
// server (RequestMaker's /api and the images), Google's reverse geocoder (GoogleMapUtil) and Tencent
// Weibo's user/info (QHttpClient). One JDK HttpServer on port 80; stubs/hosts points their hosts
// at this machine. Every answer is computed from the data file stubs/content.json, or the one the
// system property stub.data names, read anew for each request; images come from its folder, sent
// as application/octet-stream so that the JVM's URL.getContent() hands back the stream as Android's
// does (for image/png the JDK would hand back an image producer).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	private static final String JSON = "application/json; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server on port 80, data " + dataFile().getAbsolutePath());
	}

	/** Starts the server once; a copy already serving port 80 in this JVM is left to serve. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	static File dataFile() {
		return new File(System.getProperty("stub.data", "stubs/content.json"));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			JSONObject data = new JSONObject(Files.readString(dataFile().toPath()));
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api")) {
				Map<String, String> form = form(ex);
				String host = "http://" + ex.getRequestHeaders().getFirst("Host");
				send(ex, 200, JSON, api(form.get("action"),
						new JSONObject(form.get("params")), data, host).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/geocode/json")) {
				// Only latlng is read; the stub ignores Google's other parameters, such as key and
				// language.
				send(ex, 200, JSON, geocode(query(ex).get("latlng"), data));
			} else if (path.endsWith("/user/info")) {
				send(ex, 200, JSON, userInfo(query(ex), data));
			} else {
				File image = new File(dataFile().getAbsoluteFile().getParentFile(), path);
				if (image.isFile()) {
					send(ex, 200, "application/octet-stream", Files.readAllBytes(image.toPath()));
				} else {
					send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			send(ex, 500, TEXT, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	static JSONObject api(String action, JSONObject p, JSONObject data, String host) throws JSONException {
		switch (action) {
		case "api.fydr.user.edition": {
			JSONObject edition = data.getJSONObject("editions").optJSONObject(p.optString("type"));
			return edition == null ? error("没有该类型的版本") : ok(new JSONObject().put("edition", edition));
		}
		case "api.fydr.infection.find_infection_list": {
			JSONObject params = new JSONObject();
			params.put("list", page(ofClass(data, p.optInt("class_id")), p.optInt("page_no", 1),
					p.optInt("page_size", 10), params, host));
			return ok(params);
		}
		case "api.article.find_article_list_android2.0": {
			JSONObject params = new JSONObject();
			JSONArray list = page(ofClass(data, p.optInt("classId")), p.optInt("pageNo", 1),
					p.optInt("page_size", 10), params, host);
			return ok(params).put("articleList", list);
		}
		case "api.fydr.user.logo": {
			JSONArray list = new JSONArray();
			JSONArray banners = data.getJSONArray("banners");
			for (int i = 0; i < banners.length() && list.length() < p.optInt("top_no"); i++) {
				if (banners.getJSONObject(i).optInt("place") == p.optInt("place")) {
					list.put(banners.getJSONObject(i));
				}
			}
			return ok(new JSONObject().put("list", list));
		}
		case "api.fydr.infection.find_infection": {
			JSONArray articles = data.getJSONArray("articles");
			for (int i = 0; i < articles.length(); i++) {
				JSONObject a = articles.getJSONObject(i);
				if (a.getInt("id") == p.optInt("id")) {
					JSONObject infection = new JSONObject().put("title", a.getString("title"))
							.put("picture", host + a.getString("picture")).put("content", a.getString("content"))
							.put("publish_time", a.getString("publish_time")).put("source", a.getString("source"));
					JSONArray others = new JSONArray();
					for (JSONObject o : ofClass(data, a.getInt("class_id"))) {
						if (o.getInt("id") != a.getInt("id")) {
							others.put(listItem(o, host));
						}
					}
					return ok(new JSONObject().put("infection", infection).put("list", others));
				}
			}
			return error("文章不存在");
		}
		default:
			return error("未知接口 " + action);
		}
	}

	private static List<JSONObject> ofClass(JSONObject data, int classId) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray articles = data.getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++) {
			if (articles.getJSONObject(i).getInt("class_id") == classId) {
				items.add(articles.getJSONObject(i));
			}
		}
		return items;
	}

	/** One page of the items as list rows; puts the page count into params, and retCode 2 past it. */
	private static JSONArray page(List<JSONObject> items, int pageNo, int pageSize, JSONObject params,
			String host) throws JSONException {
		int pageCount = (items.size() + pageSize - 1) / pageSize;
		params.put("pageCount", pageCount);
		if (pageNo > Math.max(pageCount, 1)) {
			params.put("retCode", 2).put("retInfo", "没有更多数据");
		}
		JSONArray list = new JSONArray();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(items.size(), pageNo * pageSize); i++) {
			list.put(listItem(items.get(i), host));
		}
		return list;
	}

	/** A list row: the first paragraph stands as the summary. */
	private static JSONObject listItem(JSONObject a, String host) throws JSONException {
		String content = a.getString("content");
		int end = content.indexOf("</p>");
		return new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title"))
				.put("name", a.getString("title")).put("content", end < 0 ? content : content.substring(0, end + 4))
				.put("publish_time", a.getString("publish_time"))
				.put("small_picture", host + a.getString("small_picture")).put("picture", host + a.getString("picture"));
	}

	private static JSONObject ok(JSONObject params) throws JSONException {
		return new JSONObject().put("return_code", 0).put("return_msg", "").put("return_params", params);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("return_code", 1).put("return_msg", message);
	}

	/** Google's answer for the nearest listed place within one degree, else ZERO_RESULTS. */
	static byte[] geocode(String latlng, JSONObject data) throws JSONException {
		String[] ll = latlng.split(",");
		double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
		JSONObject nearest = null;
		// Only places listed in the data file less than one degree away match, measured as a
		// straight difference of degrees; any other point gets ZERO_RESULTS.
		double best = 1.0;
		JSONArray places = data.getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double d = Math.hypot(place.getDouble("lat") - lat, place.getDouble("lng") - lng);
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		JSONObject answer = new JSONObject().put("status", nearest == null ? "ZERO_RESULTS" : "OK");
		JSONArray results = new JSONArray();
		if (nearest != null) {
			// A result holds just these three components, each also tagged political, and nothing
			// more. Google's results also carry formatted_address, geometry and place_id, and give
			// the country's ISO code as its short name rather than the long name.
			JSONArray components = new JSONArray()
					.put(component(nearest.getString("city"), "locality"))
					.put(component(nearest.getString("province"), "administrative_area_level_1"))
					.put(component("中国", "country"));
			results.put(new JSONObject().put("address_components", components));
		}
		return answer.put("results", results).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static JSONObject component(String name, String type) throws JSONException {
		return new JSONObject().put("long_name", name).put("short_name", name)
				.put("types", new JSONArray().put(type).put("political"));
	}

	/** The profile held for the access token and openid, or an error answer. */
	static byte[] userInfo(Map<String, String> q, JSONObject data) throws JSONException {
		JSONArray users = data.getJSONArray("weibo_users");
		JSONObject answer = new JSONObject().put("ret", 3).put("msg", "access_token is invalid");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("access_token").equals(q.get("access_token"))
					&& user.getString("openid").equals(q.get("openid"))) {
				answer = new JSONObject().put("ret", 0).put("msg", "ok").put("data", user.getJSONObject("profile"));
			}
		}
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** The text fields of a multipart/form-data body. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(part);
			if (head > 0 && m.find() && m.start() < head && part.length() >= head + 6) {
				String value = part.substring(head + 4, part.length() - 2);
				fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
