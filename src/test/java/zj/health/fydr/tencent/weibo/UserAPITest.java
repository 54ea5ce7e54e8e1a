/*
 * Exercises UserAPI.info against a server started once per class by StandInServer, and checks that
 * QArrayList refuses empty values.
 */
package zj.health.fydr.tencent.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.StandInServer;

public class UserAPITest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	private static JSONObject info(String token) throws Exception {
		UserAPI api = new UserAPI(OAuthConstants.OAUTH_VERSION_2_A);
		// Pointing the base URL at localhost sends the request to the local server instead of the
		// public API.
		api.setAPIBaseUrl("http://localhost/weibo");
		// The empty client IP passed here is dropped by the OAuth parameter list. The reply text
		// is parsed as JSON for the checks.
		return new JSONObject(api.info(new OAuth("801234567", token, "5D2E8C41", ""), "json"));
	}

	@Test
	public void infoReturnsTheProfileOfTheTokensUser() throws Exception {
		JSONObject answer = info("c9f2e1a07b");
		assertEquals(0, answer.getInt("ret"));
		assertEquals("健康读者", answer.getJSONObject("data").getString("nick"));
		// A token the server does not know yields ret 3 instead of 0.
		assertEquals(3, info("expired-token").getInt("ret"));
	}

	@Test
	public void qArrayListDropsEmptyValues() {
		QArrayList list = new QArrayList();
		// add reports false for both an empty and a null value, so only the json pair is kept and
		// the size is 1.
		assertFalse(list.add(new BasicNameValuePair("clientip", "")));
		assertFalse(list.add(new BasicNameValuePair("format", null)));
		assertTrue(list.add(new BasicNameValuePair("format", "json")));
		assertEquals(1, list.size());
	}
}
