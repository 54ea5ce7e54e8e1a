/*
 * Holds one user's OAuth 2 credentials and turns them into the name/value pairs that QHttpClient
 * appends to every request. oauthVersion and scope start with fixed defaults; the other four come
 * from the constructor.
 */
package zj.health.fydr.tencent.weibo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * OAuth 2 credentials sent with every request by QHttpClient.
 */
public class OAuth {

	public String clientId;// app key
	public String accessToken;
	public String openid;
	public String clientIP;
	public String oauthVersion = OAuthConstants.OAUTH_VERSION_2_A;
	public String scope = "all";

	public OAuth(String clientId, String accessToken, String openid, String clientIP) {
		this.clientId = clientId;
		this.accessToken = accessToken;
		this.openid = openid;
		this.clientIP = clientIP;
	}

	/**
	 * The authorization parameters; empty ones are left out.
	 */
	public List<NameValuePair> getTokenParamsList() {
		// QArrayList.add returns false for a null or empty value and does not store the pair. For
		// example, an empty clientIP produces no clientip parameter, so the list can hold fewer
		// than six pairs.
		QArrayList list = new QArrayList();
		list.add(new BasicNameValuePair("oauth_consumer_key", clientId));
		list.add(new BasicNameValuePair("access_token", accessToken));
		list.add(new BasicNameValuePair("openid", openid));
		list.add(new BasicNameValuePair("clientip", clientIP));
		list.add(new BasicNameValuePair("oauth_version", oauthVersion));
		list.add(new BasicNameValuePair("scope", scope));
		return list;
	}
}
