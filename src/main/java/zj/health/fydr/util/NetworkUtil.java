/*
 * Two static helpers: one reports whether the system has an active, connected network, and the
 * other opens the wireless settings screen for a result.
 */
package zj.health.fydr.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtil {

	// 是否有可用的网络连接
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; the null check turns that
		// case into false instead of an exception.
		return info != null && info.isConnected();
	}

	// 打开系统的网络设置，返回时回调 onActivityResult
	public static void openNetworkSettings(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode);
	}
}
