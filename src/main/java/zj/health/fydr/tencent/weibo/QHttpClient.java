/*
 * Carries out RequestAPI calls through one shared Apache HttpClient: a GET with a URL-encoded
 * query, a form-encoded POST, or a multipart POST with files. Each path first passes its
 * parameters through withOAuth, which adds the token pairs after the caller's own. Each path
 * returns the response body decoded as UTF-8. shutdownConnection shuts down the client's
 * connection manager and with it every connection it holds.
 */
package zj.health.fydr.tencent.weibo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * RequestAPI over Apache HttpClient; every request carries the OAuth parameters beside its own.
 */
public class QHttpClient implements RequestAPI {

	private HttpClient httpClient = new DefaultHttpClient();

	@Override
	public String getResource(String urlString, List<NameValuePair> list, OAuth OAuth)
			throws Exception {
		// The query is joined to the URL with a literal "?", so urlString must not already carry
		// one. For example, format=json plus the token pairs gives
		// url?format=json&oauth_consumer_key=...
		String query = URLEncodedUtils.format(withOAuth(list, OAuth), "UTF-8");
		return execute(new HttpGet(urlString + "?" + query));
	}

	@Override
	public String postContent(String urlString, List<NameValuePair> params, OAuth OAuth)
			throws Exception {
		HttpPost post = new HttpPost(urlString);
		post.setEntity(new UrlEncodedFormEntity(withOAuth(params, OAuth), "UTF-8"));
		return execute(post);
	}

	/**
	 * Each pair of files names the form field and the path of the file sent in it.
	 */
	@Override
	public String postFile(String urlString, List<NameValuePair> params,
			List<NameValuePair> files, OAuth OAuth) throws Exception {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Text parts are typed text/plain with UTF-8, so non-ASCII values reach the server as
		// UTF-8 bytes.
		for (NameValuePair pair : withOAuth(params, OAuth)) {
			builder.addTextBody(pair.getName(), pair.getValue(),
					ContentType.create("text/plain", Consts.UTF_8));
		}
		for (NameValuePair file : files) {
			builder.addBinaryBody(file.getName(), new File(file.getValue()));
		}
		HttpPost post = new HttpPost(urlString);
		post.setEntity(builder.build());
		return execute(post);
	}

	@Override
	public void shutdownConnection() {
		httpClient.getConnectionManager().shutdown();
	}

	private static List<NameValuePair> withOAuth(List<NameValuePair> params, OAuth OAuth) {
		// The caller's pairs are copied into a new list, so the caller's list is left unchanged. A
		// null params or OAuth throws NullPointerException here.
		List<NameValuePair> all = new ArrayList<NameValuePair>(params);
		all.addAll(OAuth.getTokenParamsList());
		return all;
	}

	private String execute(HttpUriRequest request) throws Exception {
		HttpResponse response = httpClient.execute(request);
		// The entity is read to the end whatever the status code, so error bodies come back as
		// ordinary strings.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
