package zj.health.fydr.tencent.weibo;

/**
 * Base of the API classes: the API base URL and the transport that sends the requests. Only OAuth
 * 2 (OAuthConstants.OAUTH_VERSION_2_A) is served, so the version argument picks nothing else.
 */
public abstract class BasicAPI {

	protected String apiBaseUrl = "https://open.t.qq.com/api";
	protected RequestAPI requestAPI;

	public BasicAPI(String OAuthVersion) {
		this(OAuthVersion, new QHttpClient());
	}

	public BasicAPI(String OAuthVersion, QHttpClient httpClient) {
		requestAPI = httpClient;
	}

	public void setAPIBaseUrl(String APIBaseUrl) {
		this.apiBaseUrl = APIBaseUrl;
	}
}
