/*
 * Shows one article fetched by id, with related articles below it, and lets the user share the
 * article to WeChat chat or timeline. onCreate builds the share popup, sizes the banner, reads the
 * "id" and "SMALL_PHOTO" extras and sends the request. onRequestFinished stores the text fields
 * and related items, then switches to the UI thread to fill the views and, if there are related
 * items, the list. The large picture is loaded on a separate thread from the disk cache or the
 * network and shown a second later. onClick builds a share message on every click and then acts on
 * the view id.
 */
package zj.health.fydr.ui.article;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.brarario.health.wxcs.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zj.health.fydr.data.NewsItem;
import zj.health.fydr.ui.AbsCommonActivity;
import zj.health.fydr.ui.ActivityManager;
import zj.health.fydr.ui.ArticleImageListAdapter;
import zj.health.fydr.util.FileCache;

public class ArticleDetailActivity extends AbsCommonActivity implements
		View.OnClickListener {
	/**
	 * Request action sent in onCreate; its response arrives in onRequestFinished.
	 */
	public static final String ACTION = "api.fydr.infection.find_infection";
	private int id;
	private List<NewsItem> mItems = new ArrayList<NewsItem>();
	private String TITLE;
	/**
	 * Starts empty so that onClick can run Html.fromHtml on it before the response arrives.
	 */
	private String CONTENT = "";
	private String DATE;
	private String PHOTO;
	private String SOURCE;
	ListView list;
	ImageView line;
	ImageView setting;
	/**
	 * Written by the loader thread in showInfo and read by the delayed runnable it posts.
	 */
	Drawable cachedImage = null;
	private TextView article_title;
	private PopupWindow popup;
	private View shared;
	private Button share_friend;
	private Button share_friend_group;
	private Button cancel;
	/**
	 * Key of the share thumbnail in the picture cache; a related article passes its own value on
	 * when opened.
	 */
	private String SMALL_PHOTO;
	// 微信API
	private IWXAPI api;
	/**
	 * Lowest value of getWXAppSupportAPI for which timeline sharing is sent.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private int flag;

	@Override
	public void onSetTitle(TextView tv) {
		tv.setText("文章详情");
	}

	private DisplayMetrics dis = new DisplayMetrics();
	private LinearLayout layout1;
	private Button button1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is registered with ActivityManager before super.onCreate runs.
		ActivityManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		setContentView(R.layout.news_detail);
		// The popup must exist before its buttons can route clicks to onClick.
		initPop();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout1
				.getLayoutParams();
		lp.width = dis.widthPixels;
		// The banner keeps a 540:84 width-to-height ratio of the screen width; a 1080 px wide
		// screen gives 1080 * 84 / 540 = 168 px.
		lp.height = dis.widthPixels * 84 / 540;

		layout1.setLayoutParams(lp);

		layout1.setOnClickListener(this);

		button1 = (Button) findViewById(R.id.button1);

		button1.setOnClickListener(this);

		setting = (ImageView) findViewById(R.id.settings);
		setting.setBackgroundResource(R.drawable.btn_share);
		setting.setVisibility(View.VISIBLE);
		setting.setOnClickListener(this);

		back = (Button) findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.btn_back);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}

		});

		// Defaults to 0 when the extra is missing; the same id goes into the shared link in
		// onClick.
		id = getIntent().getIntExtra("id", 0);
		SMALL_PHOTO = getIntent().getStringExtra("SMALL_PHOTO");

		JSONObject obj = new JSONObject();
		try {

			obj.put("id", id);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		request(ACTION, obj);

	}

	/**
	 * Opens a connection to the URL and decodes its stream; returns null if any step throws or the
	 * data can't be decoded.
	 */
	public Bitmap getURLBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL imageUrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public void onRequestFinished(JSONObject obj, int id) {

		try {
			// Fields are read with optString, so a missing key gives an empty string; a missing
			// "infection" or "list" object throws, the exception is printed and no view is filled.
			JSONObject infection = obj.optJSONObject("return_params")
					.optJSONObject("infection");
			TITLE = infection.optString("title");
			PHOTO = infection.optString("picture");
			CONTENT = infection.optString("content");
			DATE = infection.optString("publish_time");
			SOURCE = infection.optString("source");

			JSONArray list = obj.optJSONObject("return_params").optJSONArray(
					"list");

			// Each related entry becomes a NewsItem appended to mItems, which backs the list
			// adapter.
			for (int i = 0; i < list.length(); i++) {
				JSONObject itemObj = (JSONObject) list.get(i);
				NewsItem item = new NewsItem(itemObj);
				mItems.add(item);
			}

			// View updates run on the UI thread; the related list is only set up when at least one
			// item arrived.
			runOnUiThread(new Runnable() {
				public void run() {
					showInfo();
					if (mItems.size() > 0) {
						initListView();
					}
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private void initListView() {
		list = (ListView) findViewById(android.R.id.list);
		list.setVisibility(View.VISIBLE);
		line = (ImageView) findViewById(R.id.line);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(new ArticleImageListAdapter(this, mItems, list));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mItems directly; the new detail screen replaces this one
				// because of finish().
				NewsItem item = mItems.get(position);
				Intent i = new Intent(ArticleDetailActivity.this,
						ArticleDetailActivity.class);
				i.putExtra("id", item.id);
				i.putExtra("SMALL_PHOTO", item.smallPhoto);
				startActivity(i);
				finish();
			}

		});

	}

	private TextView mWeb;

	Button back;

	private void showInfo() {
		article_title = (TextView) findViewById(R.id.article_title);
		article_title.setText(TITLE);
		mWeb = (TextView) findViewById(R.id.web);
		mWeb.setBackgroundColor(getResources().getColor(R.color.bg_common));
		mWeb.setText(Html.fromHtml(CONTENT));
		TextView source = (TextView) findViewById(R.id.download);
		// A null or empty source falls back to the default label.
		if (SOURCE != null && !SOURCE.equals("")) {
			source.setText(SOURCE);
		} else {
			source.setText("资讯中心");
		}

		TextView date = (TextView) findViewById(R.id.news_date);
		date.setText(DATE);

		if (PHOTO != null) {
			Thread thread = new Thread() {
				public void run() {
					try {

						// The disk cache is tried first and the network only when it returns null.
						FileCache fc = new FileCache(
								ArticleDetailActivity.this, "/fydr/articleBig");
						cachedImage = fc.loadImageFromDisk(PHOTO);

						if (cachedImage == null) {
							cachedImage = FileCache.loadImageFromUrl(PHOTO);
						}

						// The image is applied through mHandler after 1000 ms, and only when a
						// drawable was loaded.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								if (cachedImage != null) {
									ImageView iv = (ImageView) findViewById(R.id.news_photo);
									iv.setImageBitmap(((BitmapDrawable) cachedImage)
											.getBitmap());
								}
							}

						}, 1000);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

							}

						});
					}

				}
			};
			thread.start();

		}

	}

	// 初始化popupWindow
	public void initPop() {
		// The popup fills the width, takes focus, and with a background drawable set, outside
		// touches dismiss it.
		shared = LayoutInflater.from(this).inflate(R.layout.share_pop, null);
		popup = new PopupWindow(shared, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popup.setContentView(shared);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		share_friend = (Button) shared.findViewById(R.id.share_friend);
		share_friend.setOnClickListener(this);
		share_friend_group = (Button) shared
				.findViewById(R.id.share_friend_group);
		share_friend_group.setOnClickListener(this);
		cancel = (Button) shared.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
	}

	/**
	 * The share message and thumbnail are built for every click, including the banner, its close
	 * button and cancel, before the view id picks the action.
	 */
	@Override
	public void onClick(View v) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = "http://wap.health-portal.example/fydrArticle.htm?id=" + id;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = TITLE;
		// The description is the plain text of the HTML content, cut to its first 100 characters.
		// CONTENT is empty until the response arrives.
		msg.description = Html.fromHtml(CONTENT).toString().length() < 100 ? Html
				.fromHtml(CONTENT).toString()
				: Html.fromHtml(CONTENT).toString().substring(0, 100);
		// The thumbnail comes from the cached small picture and falls back to the bundled article
		// logo when none is on disk.
		FileCache fc = new FileCache(this, "fydr" + File.separator + "Cache"
				+ File.separator + "picture" + File.separator);
		BitmapDrawable bitmapDrawable = (BitmapDrawable) fc
				.loadImageFromDisk(SMALL_PHOTO);
		Bitmap thumb;
		if (bitmapDrawable != null) {
			thumb = bitmapDrawable.getBitmap();
		} else {
			thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.common_article_logo);
		}

		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		switch (v.getId()) {
		// The banner opens a web page in an external viewer.
		case R.id.layout1:
			Uri uri = Uri.parse("http://vendor-site.example/about.htm");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		// button1 hides the banner for the rest of this screen's life.
		case R.id.button1:
			layout1.setVisibility(View.GONE);
			break;
		case R.id.settings:
			popup.showAtLocation(shared, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// Sends the page to a WeChat chat session.
		case R.id.share_friend:
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			break;
		case R.id.cancel:
			popup.dismiss();
			break;
		case R.id.share_friend_group:

			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// Timeline sharing is sent only when the installed WeChat reports at least
			// TIMELINE_SUPPORTED_VERSION; otherwise a toast shows the reported value in hex.
			int wxSdkVersion = api.getWXAppSupportAPI();
			if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
				api.sendReq(req);
			} else {
				Toast.makeText(
						this,
						"wxSdkVersion = " + Integer.toHexString(wxSdkVersion)
								+ "\ntimeline not supported",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The transaction id is the type followed by the current milliseconds, such as "webpage" plus
	 * the clock value; a null type gives just the milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
