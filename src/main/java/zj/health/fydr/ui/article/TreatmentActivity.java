/*
 * Lists the articles of class 85 page by page: onCreate sends request 1000 and shows a progress
 * dialog, and each response hides it, appends its articleList entries to mItems and rebuilds the
 * list on the UI thread. Further pages are requested through requestData, getBaseAdapter supplies
 * an image adapter over mItems, and tapping an article opens ArticleDetailActivity with that
 * article's fields.
 */
package zj.health.fydr.ui.article;

import android.content.Intent;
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
import zj.health.fydr.util.Util;

/**
 * 防治: the article list of one category, loaded page by page and shown with images.
 */
public class TreatmentActivity extends AbsListActivity {
	public static final String ACTION = "api.article.find_article_list_android2.0";
	ListView list;
	View mFooter;
	List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	int i = 0;
	int j = 0;
	int n = 0;
	/**
	 * Grows with every loaded page and is never cleared here, so items keep the order in which
	 * pages arrive.
	 */
	private List<NewsItem> mItems = new ArrayList<NewsItem>();
	/**
	 * pageIndex of the latest response, read by the runnable that rebuilds the list.
	 */
	private int currentPage;

	@Override
	public void onSetTitle(TextView tv) {
		tv.setText("防治");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.common_article_list);
		setButton();
		super.setSelectedButton(4);
		try {
		   getIntent().getIntExtra("id", 0);
		   JSONObject obj = new JSONObject();
		  
		   // The category is fixed at 85; request 1000 is the only request id set in this class.
		   obj.put("classId", 85);
		   
		   requestPage(ACTION, obj, 1000, false);
		   // The dialog shown here is hidden at the start of onRequestPageFinished.
		   super.showProgressDialog();
		} catch (Exception e) {
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onRequestPageFinished(JSONObject obj, int requestId,
			int pageIndex, boolean isPageEnd) {
		super.hideProgressDialog();
		currentPage = pageIndex;
		try {

			// When articleList is missing, optJSONArray gives null and length() throws; the catch
			// below then leaves mItems unchanged and the list is not rebuilt.
			JSONArray list = obj.optJSONArray("articleList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject itemObj = (JSONObject) list.get(i);
				NewsItem item = new NewsItem(itemObj);
				mItems.add(item);
			}
			// Receives the inverse of isPageEnd, the same value passed below as hasFoot.
			setPageEnd(!isPageEnd);

			// Message 1 is posted only for pages after the first.
			if (pageIndex > 1){
				Message m = new Message();
				m.what = 1;
				handler.sendMessage(m);
			}
			// initListView touches views, so it is posted to the UI thread.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initListView(!isPageEnd, currentPage);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only page 1 binds the list and mItems through setParams and init; later pages pass the grown
	 * list through setmItems. The click listener is replaced on every call.
	 */
	private void initListView(boolean hasFoot, int pageIndex) {
		list = (ListView) findViewById(android.R.id.list);

		if (pageIndex == 1) {
			setParams(this, mItems, list);
			init();
		}
		setmItems(mItems);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// the position after the last item belongs to the footer
				if (position != mItems.size()) {
					// Positions below the footer map straight onto mItems indexes.
					NewsItem item = mItems.get(position);

					Intent i = new Intent(TreatmentActivity.this,
							ArticleDetailActivity.class);
					i.putExtra("id", item.id);
					// The type comes from this activity's own "name" extra and is null when that
					// extra is absent.
					i.putExtra("type",getIntent().getStringExtra("name"));
					i.putExtra("title", item.name);
					i.putExtra("photo", item.bigPhoto);
					// The content passes through Util.filterSpecialHtml before it goes into the
					// intent.
					i.putExtra("content", Util.filterSpecialHtml(item.content));
					i.putExtra("date", item.date);
					i.putExtra("detail_type", "article");
					startActivity(i);
				}
			}
		});
	}

	@Override
	protected void requestData() {
		super.requestData();
		// After the base class's requestData, the no-argument requestPage asks for the next page.
		requestPage();
	}

	/**
	 * Opens a blocking HTTP connection and decodes the stream; any exception is printed and null
	 * is returned, and as network I/O it cannot run on Android's main thread.
	 */
	public Bitmap getURLBitmap(String imageUrl) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
		// A new adapter is built on each call, over the same mItems and list.
		return new ArticleImageListAdapter(this, mItems, list);
	}

}
