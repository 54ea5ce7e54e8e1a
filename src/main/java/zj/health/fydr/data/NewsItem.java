/*
 * Builds one article row from a server JSON object by copying each field under its key.
 */
package zj.health.fydr.data;

import org.json.JSONObject;

/**
 * 服务端列表中的一篇文章
 */
public class NewsItem extends Item {

	public String title_content;
	public String content;// 摘要，HTML
	public String date;
	public String smallPhoto;// 缩略图地址
	public String bigPhoto;
	public String name;

	/**
	 * optInt and optString do not throw on a missing key: a missing id gives 0, and a missing text
	 * field gives the empty string.
	 */
	public NewsItem(JSONObject obj) {
		id = obj.optInt("id");
		title_content = obj.optString("title");
		content = obj.optString("content");
		date = obj.optString("publish_time");
		smallPhoto = obj.optString("small_picture");
		bigPhoto = obj.optString("picture");
		name = obj.optString("name");
	}
}
