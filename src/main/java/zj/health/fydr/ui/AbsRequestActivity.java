/*
 * Base activity for screens that fetch JSON over the network. Each request overload stores action,
 * params, session, id and the spinner flag in fields, then request() hands off to requestData().
 * requestData() checks connectivity, calls RequestMaker on a new thread and passes the reply to
 * onRequestFinished() or, for paged calls, onRequestPageFinished(). Paging state is held in
 * mPageIndex and mPageCount: requestPage() advances the index and isPageEnd() compares it with the
 * server's pageCount. The network-error dialog can replay the stored request through retry or the
 * settings screen.
 */
package zj.health.fydr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;

import net.brarario.health.wxcs.R;

import org.json.JSONException;
import org.json.JSONObject;

import zj.health.fydr.net.RequestMaker;
import zj.health.fydr.ui.other.OtherListActivity;
import zj.health.fydr.util.NetworkUtil;
import zj.health.fydr.util.NotifyDialog;
import zj.health.fydr.util.Util;

public abstract class AbsRequestActivity extends Activity {
	public static final int INVALID_ID = Integer.MIN_VALUE;
	public static final int PAGE_SIZE = 10;
	public static final int REQUEST_NETWORK_SETTINGS = 1;
	/**
	 * Static, so it is shared by every instance; it is reset to -1 after every completed call.
	 */
	public static int actionType=-1;

	/**
	 * Created with the activity, so subclasses can post UI work to it from callbacks that run on
	 * the request thread.
	 */
	public Handler mHandler = new Handler();
	ProgressDialog mProgressDialog;
	private boolean mIsShowProgress;
	private JSONObject mParams;
	private String mSession;
	private String mAction;
	private int mId;
	private boolean mIsRequestPage;
	private boolean mIsNetworkError = false;
	/**
	 * Holds the last paged reply's pageCount; it stays 0 until a paged reply arrives or after
	 * resetPageIndex().
	 */
	int mPageCount = 0;
	int mPageIndex = 0;//初始为0，第一次翻页前为1
	SharedPreferences sp;
	SeekBar seekBar;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_NETWORK_SETTINGS:
			// Coming back from network settings replays the stored request whatever resultCode is.
			onSettingsResult(resultCode, data);
			break;
		}
	}

	// 设置网络后回调
	public void onSettingsResult(int resultCode, Intent data) {
		request();
	}

	// 重试
	public void onRedo() {
		request();
	}

	// 返回
	public void onBack() {
		finish();
	}

	// 显示请求中提示
	public void showProgressDialog() {
		// A dialog still showing from an earlier request is closed first, so none is left behind.
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.dlg_progress));
		mProgressDialog.show();
	}

	// 隐藏请求提示
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes a second hide call a no-op.
			mProgressDialog = null;
		}
	}

	// 请求新的一页
	public void requestPage() {
		// The index is incremented before the call, so the first page requested is 1; with
		// pageCount 3, pages 1, 2 and 3 load and then isPageEnd() blocks further calls.
		if (!isPageEnd()) {
			mPageIndex++;
			request(mAction, mParams, mSession, mPageIndex, mId, true);
		}
	}

	// 请求新的一页
	public void requestPage(String action, JSONObject params) {
		if (!isPageEnd()) {
			mPageIndex++;
			// Session is passed as null, replacing any session stored by an earlier call.
			request(action, params, null, mPageIndex, INVALID_ID, true);
		}
	}

	// 请求新的一页
	public void requestPage(String action, JSONObject params, int id) {
		if (!isPageEnd()) {
			mPageIndex++;
			request(action, params, null, mPageIndex, id, true);
		}
	}

	public void requestPage(String action, JSONObject params, int id, boolean isShowProgress) {
		if (!isPageEnd()) {
			mIsShowProgress = isShowProgress;
			mPageIndex++;
			request(action, params, null, mPageIndex, id, isShowProgress);
		}
	}

	public void requestPage(String action, JSONObject params, String session, int id) {
		if (!isPageEnd()) {
			mPageIndex++;
			request(action, params, session, mPageIndex, id, true);
		}
	}

	// 请求
	public void request(String action, JSONObject params) {
		request(action, params, INVALID_ID);
	}

	// 请求
	public void request(String action, JSONObject params, int id) {
		request(action, params, id, true);
	}

	// 请求
	public void request(String action, JSONObject params, int id, boolean isShowProgress) {
		// A pageNo of -1 marks a non-paged request, so no paging keys are added to params.
		request(action, params, null, -1, id, isShowProgress);
	}

	// 请求
	public void request(String action, JSONObject params, String session, int id) {
		request(action, params, session, -1, id, true);
	}

	// 请求
	public void request(String action, JSONObject params, boolean isShowProgress) {
		request(action, params, null, -1, INVALID_ID, isShowProgress);
	}

	// 请求
	public void request(String action, JSONObject params, String session, int pageNo,
			int id, boolean isShowProgress) {
		// These fields are what the no-argument request(), retry and the settings callback replay,
		// so each call overwrites the previous request.
		mAction = action;
		mParams = params;
		mSession = session;
		try {
			if (pageNo != -1) {
				// params is changed in place: pageNo is always overwritten, while pageSize gets
				// PAGE_SIZE only when the caller did not set one.
				mParams.put("pageNo", pageNo);
				if (!mParams.has("pageSize"))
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
		// -1023 makes requestData() use the stored mId. The null action and params fall back to
		// mAction and mParams, and type 0 selects the three-argument RequestMaker call.
		requestData(null, null, -1023, 0);
	}

	// 请求，子类可重载
	protected void requestData(final String action, final JSONObject params, final int id, final int type) {
		// Without a connection no thread starts; the network error dialog is shown instead.
		if (NetworkUtil.checkNetworkInfo(this)) {
			// 显示进度对话框
			if (mIsShowProgress) {
				showProgressDialog();
			}
			// The stored request is read here, so a later request cannot change what this one sends.
			final String requestAction = action == null ? mAction : action;
			final JSONObject requestParams = params == null ? mParams : params;
			final String session = mSession;
			final int requestId = id == -1023 ? mId : id;
			final int pageIndex = mPageIndex;
			final boolean isRequestPage = mIsRequestPage, isShowProgress = mIsShowProgress;
			new Thread() {
				@Override
				public void run() {
					JSONObject obj = null;
					try {
						if (type == 0) {
							obj = RequestMaker.getInstance(AbsRequestActivity.this).requestActionParams(
										requestAction, requestParams, session);
						} else {
							// Any type other than 0 uses the RequestMaker overload with an extra
							// -1 argument.
							obj = RequestMaker.getInstance(AbsRequestActivity.this).requestActionParams(
										requestAction, requestParams, session, -1);
						}
						
						actionType=-1;

						// 处理数据
						if (isRequestPage) {
							// A paged reply without pageCount counts as a single page, so
							// isPageEnd() becomes true right after page 1.
							if (obj.has("pageCount"))
								mPageCount = obj.getInt("pageCount");
							else
								mPageCount = 1;

							// Both callbacks run on this worker thread, so overriding code must
							// move view changes to the UI thread, for example through mHandler or
							// runOnUiThread().
							onRequestPageFinished(obj, requestId, pageIndex, isPageEnd());
						} else {
							onRequestFinished(obj, requestId);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from the call or from a subclass callback sets this flag,
						// which the finally block reads.
						mIsNetworkError = true;
					} finally {
						// The finally block always posts to the UI thread, so the spinner is
						// hidden and any error toast shown whether or not the call succeeded.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 隐藏提示
                                if(isShowProgress){
								hideProgressDialog();
                                }
								// 显示网络错误
								if (mIsNetworkError) {
									NotifyDialog.showToast(AbsRequestActivity.this, "服务器错误", 3000);
									// The flag is cleared so the next successful request does not
									// repeat the toast.
									mIsNetworkError = false;
								}

							}
						});
					}
				}
			}.start();
		} else {
			showNetworkError();
		}
	}
	
	// 请求数据后回调
	public void onRequestFinished(JSONObject obj, int id) {
	}

	// 请求数据后回调
	public void onRequestPageFinished(JSONObject obj, int id, int pageIndex, boolean isPageEnd) {

	}

	// 是否请求一页
	public boolean hasPage() {
		return mIsRequestPage;

	}

	// 判断是否已经到达最后一页
	public boolean isPageEnd() {
		// This is false before any page has loaded (index 0) or while pageCount is unknown (0).
		// For example, index 2 with count 3 is false, and index 3 with count 3 is true.
		return mPageIndex != 0 && mPageCount != 0 && mPageIndex >= mPageCount;
	}

	// 重置
	public void resetPageIndex() {
		// Call this before reloading from page 1; otherwise requestPage() continues from the old
		// index and may stop at the old end.
		mPageIndex = 0;
		mPageCount = 0;
	}

	// 显示网络错误
	public final void showNetworkError() {
		// The three listeners open network settings for a result, replay the stored request, or
		// finish the activity.
		NotifyDialog.networkErrorAlert(this, mOnSettingsListener, mOnRedoListener, mOnBackListener).show();
	}

	// 设置按钮监听
	DialogInterface.OnClickListener mOnSettingsListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The result comes back through onActivityResult() with REQUEST_NETWORK_SETTINGS,
			// which replays the request.
			NetworkUtil.openNetworkSettings(AbsRequestActivity.this, REQUEST_NETWORK_SETTINGS);
		}
	};

	// 重试按钮监听
	DialogInterface.OnClickListener mOnRedoListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onRedo();
		}
	};

	// 返回按钮监听
	DialogInterface.OnClickListener mOnBackListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onBack();
		}
	};

	// 版本更新
	public void checkUpdate(final Context context, boolean ischeckclick) {
		// sNeedUpdate == 1 offers the update. The "already latest" dialog appears only when
		// ischeckclick is true, so a check with it false and no update shows nothing.
		if (Util.sNeedUpdate == 1) {
			new AlertDialog.Builder(context)
					.setTitle("新版本更新提示")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(
							Html.fromHtml("有新版本" + Util.NEW_EDITION + "<br>当前版本号是"
									+ Util.EDITION_INFO + "<br>是否现在升级?"))
					.setPositiveButton("立即更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A VIEW intent on Util.link lets the system pick the app that
									// handles it.
									Intent intent = new Intent(
											"android.intent.action.VIEW");
									intent.setData(Uri.parse(Util.link));
									startActivity(intent);
								}
							})
					.setNegativeButton("取消升级",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		} else if (ischeckclick) {
			new AlertDialog.Builder(context)
					.setTitle("版本更新")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("当前版本已经是最新版\n版本号是:" + Util.EDITION_INFO)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();

		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.exit:

			// ActivityManager's exit() is reached only after the confirmation dialog's positive
			// button.
			new AlertDialog.Builder(this)
					.setTitle("退出确认框")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("确定退出吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									ActivityManager.getInstance().exit();

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();

								}
							}).create().show();
			break;
		case R.id.home:
			// 返回首页
			Intent intent = new Intent(this, OtherListActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing
			// OtherListActivity instead of adding another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			// Unhandled items go to the platform's default handling, which decides the return
			// value.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
