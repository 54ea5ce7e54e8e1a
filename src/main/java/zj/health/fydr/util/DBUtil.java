/*
 * Persists login state and a per-day counter in Android SharedPreferences. The user credential
 * helpers act on whatever preferences object the caller passes, while the token helpers all open
 * the private file QQWeiboInfo and the counter opens QQWeiboSharedTimes. storeQQWeiboInfo records
 * the save time in seconds next to expires_in, so that accessTokenIsValid can later compare
 * elapsed time against it. getQQWeiboInfo hands the stored values back as a map, or null. Every
 * write here uses commit, which blocks until the file is written and reports success.
 */
package zj.health.fydr.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DBUtil {
	
	/**
	 * All four keys go through a single editor, so they are committed together. The returned
	 * boolean is commit's result, false when the write did not reach storage.
	 */
	public static boolean storeUserInfo(SharedPreferences sp,String username, String password,
			boolean autoLogin, boolean storeInfo) {
		return sp.edit().putString("username", username).putString("password", password)
				.putBoolean("autoLogin", autoLogin).putBoolean("storeInfo", storeInfo).commit();
	}

	/**
	 * Missing strings come back as null, and JSONObject.put with a null value removes the mapping,
	 * so an unsaved username or password is simply absent from the result. Both flags default to
	 * false.
	 */
	public static JSONObject getUserInfo(SharedPreferences sp) {
		JSONObject obj = new JSONObject();
		try {
			String name = sp.getString("username", null);
            String password = sp.getString("password", null);
            obj.put("username", name);
            obj.put("password", password);
            obj.put("autoLogin",sp.getBoolean("autoLogin", false));
            obj.put("storeInfo", sp.getBoolean("storeInfo", false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Only the flag is reset; the saved username, password and storeInfo stay in place.
	 */
	public static void removeAutoLogin(SharedPreferences sp) {
		sp.edit().putBoolean("autoLogin", false).commit();
	}
	
	public static void deleteUserInfo(SharedPreferences sp) {
		// clear wipes every key in the passed preferences file, including any keys other than
		// these four.
		sp.edit().clear().commit();
	}
	
	
	/**
	 * 存储qq微博登录信息
	 * @param context
	 * @param access_token 
	 * @param expires_in   授权有效期，单位为秒
	 * @param openid       用户标识
	 * @param openkey
	 */
	public static void storeQQWeiboInfo(Context context, String access_token,
			String expires_in, String openid, String openkey) {
		SharedPreferences sp = context.getSharedPreferences(
				"QQWeiboInfo",
				Context.MODE_PRIVATE);
		// Seconds since the epoch, the same unit as expires_in, so accessTokenIsValid can subtract
		// the two directly.
		Long currentTime = System.currentTimeMillis() / 1000;
		sp.edit().putString("access_token", access_token)
				.putString("expires_in", expires_in)
				.putString("openid", openid)
				.putString("openkey", openkey)
				.putString("currentTime", currentTime.toString()).commit();
	}

	/**
	 * 获取qq微博登录信息
	 * @param context
	 * @return
	 */
	public static HashMap<String, String> getQQWeiboInfo(Context context) {
		// Stays null when no access_token was saved, so callers must check for null before reading
		// the map.
		HashMap<String, String> params = null;
		SharedPreferences sp = context.getSharedPreferences(
				"QQWeiboInfo",
				Context.MODE_PRIVATE);
		String access_token = sp.getString("access_token", null);
		if (access_token != null) {
			params = new HashMap<String, String>();
			params.put("access_token", access_token);
			params.put("expires_in", sp.getString("expires_in", null));
			params.put("openid", sp.getString("openid", null));
			params.put("openkey", sp.getString("openkey", null));
			params.put("currentTime", sp.getString("currentTime", null));;
		}
		return params;
	}
	
	/**
	 * 清除登录信息
	 * @param context
	 */
	public static void cleanQQLoginInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"QQWeiboInfo",
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	
	/**
	 * 判断accessToken是否有效
	 * @param context
	 * @return
	 */
	public static boolean accessTokenIsValid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"QQWeiboInfo",
				Context.MODE_PRIVATE);
		long currentTime = System.currentTimeMillis() / 1000;
		long storeTime   = Long.parseLong(sp.getString("currentTime", "0"));
		long expiresIn   = Long.parseLong(sp.getString("expires_in", "0"));
		// Example: saved at 1000 s with expires_in 7200 and now 5000 s gives 4000 < 7200, so
		// valid. With nothing stored, both defaults are "0", so the check is never true. A
		// non-numeric stored value makes parseLong throw.
		return (currentTime - storeTime) < expiresIn;
	}
	
	
	/**
	 *  判断是否能够加分
	 * @param context
	 * @return
	 */
	public static boolean isAddPoint(Context context,String todayDate) {
		SharedPreferences sp = context.getSharedPreferences(
				"QQWeiboSharedTimes", Context.MODE_PRIVATE);
		String date = sp.getString("date", null);
		boolean flag = true;
		// The first call ever seeds today's date with times 0 and is allowed.
		if (date == null) {
			sp.edit().putString("date", todayDate)
					.putInt("times", 0).commit();
		} else {	
			try {
				Date sd = new SimpleDateFormat("yyyy-MM-dd").parse(date);
				Date td = new SimpleDateFormat("yyyy-MM-dd").parse(todayDate);
				// Only a strictly later day resets the count; the same day, or a stored date after
				// todayDate, falls through to counting.
				if (sd.before(td)) {
					// 新的一天重新计数
					sp.edit().putString("date", todayDate).putInt("times",0)
					        .commit();
				} else {
					int times = sp.getInt("times",0);
					// Trace for one day: the reset call is allowed, then times 0, 1 and 2 step to
					// 1, 2 and 3 and are allowed, and the call that finds 3 is refused. That gives
					// four allowed calls per day.
					if (times < 3) {
						times++;
						sp.edit().putInt("times", times).commit();
					} else {
						flag = false;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// A stored or passed date that is not in yyyy-MM-dd form refuses the point and
				// leaves the stored state unchanged.
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 获取当前日期
	 * @return
	 */
	public static String getDate() {
		// Produces the yyyy-MM-dd form that isAddPoint expects for todayDate.
		return  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

}
