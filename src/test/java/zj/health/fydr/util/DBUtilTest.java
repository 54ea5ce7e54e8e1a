/*
 * Checks DBUtil's stores backed by SharedPreferences. These are login details in a "userinfo" file
 * supplied by the caller, a QQ Weibo token stored through the context, and a daily counter that
 * decides when points are added. Each test builds on calls made earlier in the same test, so the
 * order of its steps matters.
 */
package zj.health.fydr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginInfoIsStoredReadAndRemoved() throws Exception {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Both flags are true, so removeAutoLogin can be seen to clear autoLogin while storeInfo
		// stays true.
		assertTrue(DBUtil.storeUserInfo(sp, "reader", "secret", true, true));
		JSONObject info = DBUtil.getUserInfo(sp);
		assertEquals("reader", info.getString("username"));
		assertEquals("secret", info.getString("password"));
		assertTrue(info.getBoolean("autoLogin"));
		DBUtil.removeAutoLogin(sp);
		assertFalse(DBUtil.getUserInfo(sp).getBoolean("autoLogin"));
		assertTrue(DBUtil.getUserInfo(sp).getBoolean("storeInfo"));
		// After deletion, getUserInfo still returns an object, just without the username key.
		DBUtil.deleteUserInfo(sp);
		assertFalse(DBUtil.getUserInfo(sp).has("username"));
	}

	@Test
	public void qqWeiboTokenIsStoredCheckedAndCleaned() {
		// With "3600" in the second slot the token checks as valid, and with "0" it is invalid at
		// once. After cleanLoginInfo, getQQWeiboInfo returns null rather than an empty map.
		DBUtil.storeQQWeiboInfo(context, "c9f2e1a07b", "3600", "5D2E8C41", "key");
		HashMap<String, String> info = DBUtil.getQQWeiboInfo(context);
		assertEquals("c9f2e1a07b", info.get("access_token"));
		assertEquals("5D2E8C41", info.get("openid"));
		assertTrue(DBUtil.accessTokenIsValid(context));

		DBUtil.storeQQWeiboInfo(context, "c9f2e1a07b", "0", "5D2E8C41", "key");
		assertFalse(DBUtil.accessTokenIsValid(context));
		DBUtil.cleanQQLoginInfo(context);
		assertNull(DBUtil.getQQWeiboInfo(context));
	}

	@Test
	public void pointsAreAddedThreeTimesAfterTheFirstCallOfTheDay() {
		// Same date throughout: the first call of the day and the next three return true, and the
		// fifth returns false.
		String today = DBUtil.getDate();
		assertTrue(DBUtil.isAddPoint(context, today));
		for (int i = 1; i <= 3; i++) {
			assertTrue(DBUtil.isAddPoint(context, today));
		}
		assertFalse(DBUtil.isAddPoint(context, today));
	}

	@Test
	public void aNewDayStartsANewCount() {
		SharedPreferences sp = context.getSharedPreferences("QQWeiboSharedTimes", Context.MODE_PRIVATE);
		// Seeds the "QQWeiboSharedTimes" preferences with an earlier date. Whether times is 3 or
		// 1, a call with a later date returns true, stores the new date and resets times to 0.
		sp.edit().putString("date", "2026-12-16").putInt("times", 3).commit();
		assertTrue(DBUtil.isAddPoint(context, "2026-12-17"));
		sp.edit().putString("date", "2026-12-16").putInt("times", 1).commit();
		assertTrue(DBUtil.isAddPoint(context, "2026-12-17"));
		assertEquals("2026-12-17", sp.getString("date", null));
		assertEquals(0, sp.getInt("times", -1));
	}
}
