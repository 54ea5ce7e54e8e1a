/*
 * Abstract list screen that sends JSON requests through RequestMaker, tracks paging and hands each
 * response to hooks that subclasses override. Every request overload funnels into the six-argument
 * request, which stores action, params, session, id and progress flag in fields. The private
 * request() then reads those fields, so onRedo and the no-argument requestPage can replay or
 * continue the last call. Any exception during a request raises a network-error dialog offering
 * settings, retry or back. The class also builds a popup tab menu in place of the options menu and
 * sizes a bottom bar to the screen width.
 */
package zj.health.fydr.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.brarario.health.wxcs.R;

import org.json.JSONException;
import org.json.JSONObject;

import zj.health.fydr.net.RequestMaker;
import zj.health.fydr.ui.other.OtherListActivity;
import zj.health.fydr.util.NetworkUtil;
import zj.health.fydr.util.NotifyDialog;

public abstract class NewsActivity extends ListActivity {

	
	/**
	 * Default id for callers that pass none; it is handed back unchanged to the finished hooks.
	 */
	public final static int INVALID_ID = Integer.MIN_VALUE;
	public final static int PAGE_SIZE = 10;
	public static final int REQUEST_NETWORK_SETTINGS = 1;
	/**
	 * Fields holding the last request, written by the six-argument request and read by the private
	 * request().
	 */
	private String mAction;
	private JSONObject mParams;
	private String mSession;
	private int mId;
	private boolean mIsRequestPage;
	private boolean mIsShowProgress;
	ProgressDialog mProgressDialog;
	public Handler mHandler = new Handler();
	/**
	 * Set in the catch block and cleared in finally right after the dialog is shown, so each
	 * failure shows one dialog.
	 */
	private boolean mIsNetworkError = false;
	/**
	 * A page count of 0 means no paged response has arrived yet, which keeps isPageEnd false.
	 */
	int mPageCount = 0;
	int mPageIndex = 0;
	
	TabMenu tabMenu;
	TabMenu.MenuBodyAdapter bodyAdapter[] = new TabMenu.MenuBodyAdapter[3];
	ImageView button1,button2,button3,button4,button5;
	SharedPreferences sp;
	private   DisplayMetrics  dis = new DisplayMetrics();
	 /**
     * 设置底层layout
     */
     public   final  void setButton(){
    	
    	LinearLayout sympiton_buttom=(LinearLayout) findViewById(R.id.sympiton_buttom);
       getWindowManager().getDefaultDisplay().getMetrics(dis);
       int width_screen = dis.widthPixels;
       LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sympiton_buttom.getLayoutParams();  
       params.width=width_screen;
   	   // Height keeps an 80:540 ratio to the width; multiplying first keeps integer precision,
   	   // e.g. 1080 * 80 / 540 = 160.
   	   params.height=width_screen*80/540;
        sympiton_buttom.setLayoutParams(params);
   
        
        
   }

	/**
	 * Maps popup positions to actions; positions without a case only clear the item background and
	 * dismiss the menu.
	 */
	class BodyClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView parent, View view, int position, long id) {
             

			view.setBackgroundDrawable(null);

			tabMenu.dismiss();

			switch (position) {
			case 0:
				startActivity(new Intent(NewsActivity.this, FrontPageActivity.class));
				break;

			case 2:
				// 其他
				startActivity(new Intent(NewsActivity.this, OtherListActivity.class));
				break;
			case 3:
				// 退出
				ActivityManager.getInstance().exit();

				break;
			}
		}

	}
	

	
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the network-settings request code is routed; other results are ignored.
		switch (requestCode) {
		case REQUEST_NETWORK_SETTINGS:
			onSettingsResult(resultCode, data);
			break;
		}
	}

	
	public boolean onCreateOptionsMenu(Menu menu)
	{			
	
		// A second menu press while the popup shows just closes it, without rebuilding.
		if (tabMenu != null && tabMenu.isShowing())
		{

			tabMenu.dismiss();

			return true;

		} else
		{
			
			
				// The adapter and popup are rebuilt on every open, so each new tabMenu replaces
				// the old one.
				bodyAdapter[2] = new TabMenu.MenuBodyAdapter(this, new String[] { "首页", "意见反馈",  "更多", "退出",
						  }, new int[] { R.drawable.menu_1,
						R.drawable.menu_2, R.drawable.menu_3, R.drawable.menu_4,
						 }, 13, -1);
		
		
			tabMenu = new TabMenu(this, new BodyClickEvent(), 0x55123456,
					R.style.PopupAnimation);

			tabMenu.update();
			tabMenu.SetBodyAdapter(bodyAdapter[2]);
			// A placeholder item keeps the system options menu non-empty so the menu key reaches
			// onMenuOpened.
			menu.add("menu");
			return super.onCreateOptionsMenu(menu);

		}
	
		
		
	
	}
	
	/**
     * 清空登陆信息
     */
    public void cleanShare(){
    	// Each named preference file is emptied, and commit writes the change before the next file
    	// is cleared.
    	sp = getSharedPreferences("sina_info",
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		sp= getSharedPreferences("weibo",
				99);
		sp.edit().clear().commit();
		sp= getSharedPreferences("article",
				Context.MODE_WORLD_READABLE);
		sp.edit().clear().commit();
		sp= getSharedPreferences("view",
				Context.MODE_WORLD_READABLE);
		sp.edit().clear().commit();
		   sp= getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			sp.edit().clear().commit();
		   sp= getSharedPreferences("user_point_add",
					Context.MODE_PRIVATE);
			sp.edit().clear().commit();
			sp= getSharedPreferences("Drug_Info",
					Context.MODE_PRIVATE);
			sp.edit().clear().commit();
			sp= getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			sp.edit().clear().commit();
			sp= getSharedPreferences("flag",
					3);
			sp.edit().clear().commit();
			sp= getSharedPreferences("QQWeiboInfo",
					Context.MODE_PRIVATE); 
			sp.edit().clear().commit();
    }
	
	/**
	 * 显示与隐藏底部菜单
	 */

	public boolean onMenuOpened(int featureId, android.view.Menu menu) {

		// The inflated layout serves only as the anchor view for showAtLocation.
		View convertView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.main, null);

		if (tabMenu != null)
		{

			if (tabMenu.isShowing())
			{

				tabMenu.dismiss();

			} else
			{

				tabMenu.showAtLocation(convertView, Gravity.BOTTOM, 0, 0);
			}
		}

		// Returning false keeps the system menu hidden, so only the popup appears.
		return false;

	}


	public void onSettingsResult(int resultCode, Intent data) {

	}

	/**
	 * Replays the stored request; for a paged request mParams still holds the same pageNo, so the
	 * same page is fetched again.
	 */
	public void onRedo() {
		request();
	}

	public void onBack() {
		finish();
	}



	public void showProgressDialog() {
	
	}

	/**
	 * Dismisses only a non-null dialog and clears the field, so repeated calls do nothing.
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void requestPage() {
		// The index is raised before sending, so from a reset state of 0 the first call asks for
		// page 1.
		if (!isPageEnd()) {
			++mPageIndex;
			request(mAction, mParams, mSession, mPageIndex, INVALID_ID, true);
		}
	}

	public void requestPage(String action, JSONObject params) {
		if (!isPageEnd()) {
			++mPageIndex;
			request(action, params, null, mPageIndex, INVALID_ID, true);
		}
	}

	public void requestPage(String action, JSONObject params, int id) {
		if (!isPageEnd()) {
			++mPageIndex;
			request(action, params, null, mPageIndex, id, true);
		}
	}

	public void request(String action, JSONObject params) {
		request(action, params, INVALID_ID);
	}

	public void request(String action, JSONObject params, int id) {
		request(action, params, id, true);
	}

	public void request(String action, JSONObject params, int id,
			boolean isShowProgress) {
		// A pageNo of -1 marks a request as not paged.
		request(action, params, null, -1, id, isShowProgress);
	}

	public void request(String action, JSONObject params, String session, int id) {
		request(action, params, session, -1, id, true);
	}

	public void request(String action, JSONObject params, boolean isShowProgress) {
		request(action, params, null, -1, INVALID_ID, isShowProgress);
	}

	public void request(String action, JSONObject params, String session,
			int pageNo, int id, boolean isShowProgress) {
		mAction = action;
		mParams = params;
		mSession = session;
		try {
			if (pageNo != -1) {
				// These keys are written into the caller's own params object.
				mParams.put("pageNo", pageNo);
				mParams.put("pageSize", PAGE_SIZE);
				mIsRequestPage = true;
			} else {
				mIsRequestPage = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mId = id;
		mIsShowProgress = isShowProgress;

		request();
	}

	private void request() {
		if (mIsShowProgress) {
			showProgressDialog();
		}

		JSONObject obj = null;
		try {
			obj = RequestMaker.getInstance(NewsActivity.this).requestActionParams(
					mAction, mParams, mSession);

			if (mIsRequestPage) {
				// A response without pageCount counts as one page, so isPageEnd becomes true after
				// page 1.
				if (obj.has("pageCount")) {
					mPageCount = obj.getInt("pageCount");
				} else {
					mPageCount = 1;
				}
				onRequestPageFinished(obj, mId, mPageIndex, isPageEnd());
			} else {
				onRequestFinished(obj, mId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mIsNetworkError = true;
		} finally {
			// The progress dialog is hidden before the error dialog is shown.
			if (mIsShowProgress) {
				hideProgressDialog();
			}
			if (mIsNetworkError) {
				showNetworkError();
				mIsNetworkError = false;
			}
		}
	}

	public void onRequestFinished(JSONObject obj, int id) {
	}

	public void onRequestPageFinished(JSONObject obj, int id, int pageIndex,
			boolean isPageEnd) {
	}

	public boolean hasPage() {
		return mIsRequestPage;
	}

	public boolean isPageEnd() {
		// Index 0 or count 0 gives false; index 2 with count 2 gives true.
		return (mPageIndex != 0 && mPageCount != 0 && mPageIndex >= mPageCount);
	}

	/**
	 * Call before loading from the first page again, so that requestPage restarts at page 1.
	 */
	public void resetPageIndex() {
		mPageIndex = 0;
		mPageCount = 0;
	}

	public final void showNetworkError() {
		NotifyDialog
				.networkErrorAlert(this, mOnSettingsListener, mOnRedoListener,
						mOnBackListener).show();
	}

	/**
	 * Passes the request code so the settings result returns through onActivityResult to
	 * onSettingsResult.
	 */
	DialogInterface.OnClickListener mOnSettingsListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			NetworkUtil.openNetworkSettings(NewsActivity.this,
					REQUEST_NETWORK_SETTINGS);
		}
	};
	DialogInterface.OnClickListener mOnRedoListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			onRedo();
		}
	};
	DialogInterface.OnClickListener mOnBackListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			onBack();
		}
	};

}
