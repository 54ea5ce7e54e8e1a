/*
 * Shows a paged list of articles for class id 96, using the paging support of AbsListActivity.
 * onCreate requests the first page and shows a progress dialog. onRequestPageFinished appends the
 * page's articles to mItems, reports to the base class whether more pages follow, and then sets up
 * or refreshes the list on the UI thread. getBaseAdapter supplies an adapter over the same mItems.
 */
package zj.health.fydr.ui.article;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brarario.health.wxcs.R;

import org.json.JSONArray;
import org.json.JSONObject;

import zj.health.fydr.data.NewsItem;
import zj.health.fydr.ui.AbsListActivity;
import zj.health.fydr.ui.ActivityManager;
import zj.health.fydr.ui.ArticleImageListAdapter;

public class DynamicalActivity extends AbsListActivity {
	/**
	 * Paged request action sent from onCreate and through requestPage().
	 */
	public static final String ACTION = "api.article.find_article_list_android2.0";
	ListView list;
	View mFooter;
	List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	int i = 0;
	int j = 0;
	int n = 0;
	private int currentPage;
	/**
	 * Holds the articles of every page loaded so far; the adapter reads from this same list.
	 */
	private List<NewsItem> mItems = new ArrayList<NewsItem>();

	@Override
	public void onSetTitle(TextView tv) {
		tv.setText("动态");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_article_list);
		setButton();
		super.setSelectedButton(3);
		try {
			getIntent().getIntExtra("id", 0);
			JSONObject obj = new JSONObject();
			obj.put("classId", 96);
			// The class id goes in the request body, and 1000 is passed as the request id.
			requestPage(ACTION, obj, 1000, false);
			super.showProgressDialog();
		} catch (Exception e) {

		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onRequestPageFinished(JSONObject obj, int id, int pageIndex,
			boolean isPageEnd) {
		super.hideProgressDialog();
		currentPage = pageIndex;

		try {
			// A missing "articleList" throws inside the try, so that page adds nothing.
			JSONArray list = obj.optJSONArray("articleList");

			for (int i = 0; i < list.length(); i++) {
				JSONObject itemObj = (JSONObject) list.get(i);
				NewsItem item = new NewsItem(itemObj);
				mItems.add(item);
			}
			// Receives the negation of isPageEnd, the same value initListView gets as hasFoot.
			setPageEnd(!isPageEnd);
			// Pages after the first also send a message with what = 1 to handler.
			if (pageIndex > 1) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					initListView(!isPageEnd, currentPage);
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private void initListView(boolean hasFoot, int pageIndex) {
		list = (ListView) findViewById(android.R.id.list);
		// Only page 1 calls setParams and init; later pages just pass the grown list to setmItems.
		if (pageIndex == 1) {
			setParams(this, mItems, list);
			init();
		}
		setmItems(mItems);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int size = mItems.size();
				// A position equal to the item count is the row after the last article; that click
				// does nothing.
				if (position == size) {
					// 加载跟多的view
				} else
				{
					NewsItem item = mItems.get(position);
				}
			}

		});

	}

	@Override
	protected void requestData() {
		super.requestData();
		requestPage();
	}

	/**
	 * Downloads and decodes an image; returns null if any step throws.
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

	@Override
	protected void onRestart() {

		super.onRestart();
	}
	@Override
	protected BaseAdapter getBaseAdapter() {
		// The adapter wraps mItems and list; list stays null until initListView has run.
		return new ArticleImageListAdapter(this,mItems,list);
		
	}
}
