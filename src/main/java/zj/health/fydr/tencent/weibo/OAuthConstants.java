/*
 * Holds fixed strings for Tencent Weibo OAuth 2 requests: a version tag, an SDK source tag, and
 * the authorize and access-token endpoints.
 */
package zj.health.fydr.tencent.weibo;

public class OAuthConstants {
	
	public static final String OAUTH_VERSION_2_A = "2.a";
	
	public static final String APP_FROM_JAVA_SDK_2 = "java-sdk-2.0";

    /** Authorize URL*/
    public static final String OAUTH_V2_AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";

    /**
     * 获取已授权的Access Token
     */
    public static final String OAUTH_V2_GET_ACCESS_TOKEN_URL = "https://open.t.qq.com/cgi-bin/oauth2/access_token";


    /**
     * Private, so the class cannot be instantiated.
     */
    private OAuthConstants() {
    }

}
