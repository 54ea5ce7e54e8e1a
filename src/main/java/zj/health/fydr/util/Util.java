/*
 * Static state shared across screens: the client number, the update level and edition details, and
 * whether the update check still has to run. It also has helpers for error dialogs, cache file
 * names and stripping HTML.
 */
package zj.health.fydr.util;

import android.app.AlertDialog;
import android.content.Context;

import net.brarario.health.wxcs.R;

/**
 * 各界面共用的状态与工具方法
 */
public class Util {

	public static String client_mobile;
	// 0 不需更新，1 可选更新，2 强制更新
	public static int sNeedUpdate = 0;
	public static String NEW_EDITION;
	public static String EDITION_INFO;
	public static String link;
	// 首页检查过一次更新后置为 false
	public static boolean isShowCheck = true;

	// 显示服务器返回的错误信息
	public static void showErrorDialog(Context context, String message, boolean cancelable) {
		new AlertDialog.Builder(context).setTitle(R.string.dlg_error).setMessage(message)
				.setCancelable(cancelable).setPositiveButton(R.string.ok, null).show();
	}

	// 图片地址对应的缓存文件名
	public static String getFileName(String url) {
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	// 去掉 HTML 的标签与实体，只留文字
	public static String filterSpecialHtml(String html) {
		// Tags and entities are removed, not decoded. For example, <p>A&amp;B</p> becomes AB.
		return html.replaceAll("<[^>]*>|&#?\\w+;", "");
	}
}
