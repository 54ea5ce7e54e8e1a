/*
 * Requests the user profile at /user/info under apiBaseUrl, passing a format parameter and the
 * OAuth credentials to the inherited requestAPI.
 */
package zj.health.fydr.tencent.weibo;

import org.apache.http.message.BasicNameValuePair;

public class UserAPI extends BasicAPI{

	/**
	 * Built from apiBaseUrl when the object is created, so it must be rebuilt whenever the base
	 * URL changes, as setAPIBaseUrl does.
	 */
	private String userInfoUrl = apiBaseUrl + "/user/info";
 
	
	public UserAPI(String OAuthVersion){
		super(OAuthVersion);
	}
	
	public UserAPI(String OAuthVersion, QHttpClient httpclient){
		super(OAuthVersion, httpclient);
	}
	
	/**
	 * 获取个人资料
	 * @param OAuth(必须)用户授权认证
	 * @param format(必须)返回数据类型(json,xml)
	 * @return
	 * @throws Exception
	 */
	public String info(OAuth OAuth, String format) throws Exception{
		QArrayList apiParams = new QArrayList();
		// Because this is a QArrayList, a format that QStrOperate.hasValue rejects is left out of
		// the request instead of being sent.
		apiParams.add(new BasicNameValuePair("format", format));
		return requestAPI.getResource(userInfoUrl, apiParams, OAuth);
	}

	@Override
	public void setAPIBaseUrl(String APIBaseUrl) {
		this.apiBaseUrl = APIBaseUrl;
		userInfoUrl = apiBaseUrl + "/user/info";
	}
}
