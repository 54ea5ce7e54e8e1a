/*
 * A base activity for screens that fetch JSON from the server. Every `request`/`requestPage`
 * overload stores its arguments in shared fields and then calls the private `request()`. That
 * method runs `RequestMaker` on a worker thread, checks the response codes, and hands the result
 * to `onRequestFinished` or `onRequestPageFinished`, which subclasses override. The stored fields
 * also let the network-error dialog's retry button replay the last request through `onRedo`.
 * Paging is tracked by `mPageIndex` and `mPageCount`, and `isPageEnd` stops further page requests.
 * Server error codes are sent to `mHandler`, which shows an error dialog on the thread that
 * created it.
 */
package zj.health.fydr.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;

import net.brarario.health.wxcs.R;

import org.json.JSONException;
import org.json.JSONObject;

import zj.health.fydr.net.RequestMaker;
import zj.health.fydr.ui.other.OtherListActivity;
import zj.health.fydr.util.NetworkUtil;
import zj.health.fydr.util.NotifyDialog;
import zj.health.fydr.util.Util;

/**
 * Subclasses override `onRequestFinished`, `onRequestPageFinished`, `onSettingsResult`, `onRedo`
 * or `onBack` to react to results and to dialog buttons.
 */
public abstract class AbsRequestFragmentActivity extends	FragmentActivity {

    /**
     * Sent as `page_size` by the six-argument `request`, or as `pageSize` by the files overload.
     */
    public static final int PAGE_SIZE = 10;        // 翻页查询每页的条数

    /* 无效的请求 id，未指定 id 时使用 */
    public static final int INVALID_ID = Integer.MIN_VALUE;

    /* 网络设置结果 */
    public static final int REQUEST_NETWORK_SETTINGS = 1;
    /**
     * When true, a response with a non-zero `return_code` stops before any callback runs. When
     * false, the callbacks still run after the error message is queued.
     */
    public static boolean isWelcome = true;
    /**
     * When set, the next request waits 4000 ms on its worker thread before sending, then clears
     * the flag, so the delay happens once.
     */
    public static boolean is_sleep = false;
    /**
     * Set on the worker thread when the request throws. Read and cleared in the UI-thread block
     * that shows the network-error dialog.
     */
    private boolean mIsNetworkError = false;

    /* 当前请求的参数，当重做 请求时使用 */
    private String mAction;
    /**
     * Together with `mAction`, these fields hold the most recent request so that `request()` with
     * no arguments (used by `onRedo` and `requestPage()`) can resend it.
     */
    private String mSession;
    private JSONObject mParams;
    private int mId;
    private boolean mIsRequestPage;
    private boolean mIsShowProgress;
    private ArrayList<File> mFiles;
    /**
     * Passed to `RequestMaker` and reset to 0 after every call, so an `actionType` given to an
     * overload affects only the next request.
     */
    private int mActionType = 0;

    /* 当前请求的分页相关参数 */
    int mPageCount = 0;
    /**
     * `mPageIndex` is the one-based number of the last requested page, with 0 meaning none yet.
     * `mPageCount` comes from the response's `pageCount` and is 0 until a paged response arrives.
     */
    int mPageIndex = 0;
    /**
     * Null whenever no progress dialog is showing; `hideProgressDialog` relies on this.
     */
    ProgressDialog mProgressDialog;

    /*---------------------------------------------------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only `REQUEST_NETWORK_SETTINGS`, started by the error dialog's settings button, is
        // forwarded. Other request codes are ignored.
        switch (requestCode) {
            case REQUEST_NETWORK_SETTINGS:
                onSettingsResult(resultCode, data);
                break;
        }
    }
    /**
     * 网络设置结果
     * @param resultCode
     * @param data
     */
    public void onSettingsResult(int resultCode, Intent data) {
    }

    /* ----------------------------------------------------------------------------------------*/

    /**
     * 当重做时回调
     */
    public void onRedo() {
        // Resends the last stored action, params and session without changing the page index.
        request();
    }

    /**
     * 当返回（取消）时回调
     */
    public void onBack() {
        finish();
    }

    /**
     * 显示请求窗口
     */
    public void showProgressDialog() {
        // A new dialog is created on each call, after any dialog still showing is closed. Because
        // it is not cancelable, the user cannot dismiss it until the worker thread's `finally`
        // block hides it.
        hideProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("正在处理，请稍后...");
        mProgressDialog.show();
    }

    /**
     * 取消请求窗口
     */
    public void hideProgressDialog() {
        // The null check makes repeated calls harmless, and clearing the field marks that no
        // dialog is showing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 请求下一页
     */
    public void requestPage() {
        // Loads the following page with the stored action, params and session. Example: with
        // `mPageIndex` at 1 and `mPageCount` at 3, this requests page 2; at 3 of 3 it does
        // nothing.
        if (!isPageEnd()) {
            mPageIndex++;
            request(mAction, mParams, mSession, mPageIndex, mId, mIsShowProgress);
        }
    }

    /**
     * 请求某个分页数据
     * @param action
     * @param params
     */
    public void requestPage(String action, JSONObject params) {
        // Starts a fresh listing: the index is reset to 0, so the increment makes this request
        // page 1.
        resetPageIndex();

        mPageIndex++;
        request(action, params, null, mPageIndex, INVALID_ID, true);
    }


    /**
     * 请求数据列表
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param isShowProgress 是否弹出进度框
     */
    public void requestPage(String action, JSONObject params, boolean isShowProgress) {
        resetPageIndex();

        mPageIndex++;
        request(action, params, null, mPageIndex, INVALID_ID, isShowProgress);
    }


    /**
     * The action type is stored before delegating, so it is picked up by the request that follows.
     */
    public void requestPage(int actionType, String action, JSONObject params) {
        this.mActionType = actionType;
        requestPage(action, params);
    }


    /**
     * 请求下一页分页数据
     * @param action
     * @param params
     * @param id
     * @param isShow 是否弹出进度框
     */
    public void requestPage(String action, JSONObject params, int id, boolean isShow) {
        // Unlike the overloads above, this does not reset paging. It continues from the current
        // index, so repeated calls walk through pages 1, 2, 3 and so on.
        mIsShowProgress = isShow;
        mPageIndex++;
        request(action, params, null, mPageIndex, id, isShow);
    }


    /**
     * Always restarts at page 1 with the progress dialog shown, and remembers the caller's `id`
     * for the callback.
     */
    public void requestPage(String action, JSONObject params, int id) {
        resetPageIndex();
        mPageIndex++;
        request(action, params, null, mPageIndex, id, true);
    }

    public void requestPage(int actionType, String action, JSONObject params, int id) {
        this.mActionType = actionType;
        requestPage(action, params, id);
    }


    /**
     *
     * @param action String     请求方法
     * @param params JSONObject 请求参数
     * @param id 传入数据获取id
     * @param files 上传文件集合
     */
    public  void request(String action, JSONObject params,int id, ArrayList<File> files) {
        // Shows the progress dialog by default.
        request(action, params, id,files,true);
    }

    /**
     *
     * @param action String     请求方法
     * @param params JSONObject 请求参数
     * @param id 传入数据获取id
     * @param files 上传文件集合
     * @param isShow 是否弹出进度框
     */
    public  void request(String action, JSONObject params,int id, ArrayList<File> files, boolean isShow) {
        // A `pageNo` of -1 marks this as a non-paged upload request.
        request(action, params, id, isShow,null,-1,files);
    }


    /**
     * 请求数据列表
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param id 传入数据获取id
     * @param isShow 是否弹出进度框
     * @param session 请求 session
     * @param pageNo 页号，从 1 开始
     *  @param files 上传文件集合
     */
    public void request(String action, JSONObject params, int id, boolean isShow,
                        String session, int pageNo, ArrayList<File> files) {
        // Unlike the six-argument `request`, this path also stores `mFiles` and writes both
        // `pageNo` and `pageSize` into the params when paged.
        mAction = action;
        mParams = params;
        mSession = session;
        mId = id;
        mIsShowProgress = isShow;
        mFiles = files;
        // If `params` is null, the `put` throws and the exception is swallowed. `mIsRequestPage`
        // then keeps its value from the previous request.
        try {
            if (pageNo != -1) {
                mParams.put("pageNo",pageNo);
                mParams.put("pageSize",PAGE_SIZE);
                mIsRequestPage = true;
            } else {
                mIsRequestPage = false;
            }
        }catch(Exception e){

        }
        request();
    }

    /**
     * 请求数据列表
     * @param actionType 如展，动态，推荐(用于MainActivity，其它Activity不用传入)
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param isShowProgress 是否弹出进度框
     */
    public void requestPage(int actionType, String action, JSONObject params,boolean isShowProgress) {
        this.mActionType = actionType;
        requestPage(action, params, isShowProgress);
    }

    /**
     * 请求数据列表
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param session String 请求session
     * @param id 传入数据获取id
     */
    public void requestPage(String action, JSONObject params,String session, int id) {
        // Unlike the other `requestPage` overloads with explicit action, this does not reset
        // paging. It advances only while `isPageEnd` is false.
        if (!isPageEnd()) {
            mPageIndex++;
            request(action, params, session, mPageIndex, id, true);
        }
    }

    public void requestPage(int actionType,String action, JSONObject params,String session, int id) {
        this.mActionType = actionType;
        requestPage(action,params,session,id);
    }


    /**
     * 请求数据列表
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     */
    public void request(String action, JSONObject params) {
        request(action, params, INVALID_ID);
    }

    /**
     * 请求数据列表
     * @param actionType 如展，动态，推荐(用于MainActivity，其它Activity不用传入)
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     */
    public void request(int actionType, String action, JSONObject params) {
        this.mActionType = actionType;
        request(action, params, INVALID_ID);
    }

    /**
     * 请求数据列表
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param id 传入数据获取id
     */
    public void request(String action, JSONObject params, int id) {
        request(action, params, id, true);
    }

    /**
     * 请求数据列表
     * @param actionType 如展，动态，推荐(用于MainActivity，其它Activity不用传入)
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param id 传入数据获取id
     */
    public void request(int actionType, String action, JSONObject params,int id) {
        this.mActionType = actionType;
        request(action, params, id, true);
    }

    /**
     * 请求数据列表
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param id 传入数据获取id
     * @param isShowProgress 是否弹出进度框
     */
    public void request(String action, JSONObject params, int id, boolean isShowProgress) {
        // Passing -1 as the page number makes the request non-paged, so `onRequestFinished`
        // receives the result.
        request(action, params, null, -1, id, isShowProgress);
    }
    /**
     * 请求数据列表
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param session String 请求session
     * @param id 传入数据获取id
     */
    public void request(String action, JSONObject params, String session,int id) {
        request(action, params, session, -1, id, true);
    }
    /**
     * 请求数据列表
     * @param actionType 如展，动态，推荐(用于MainActivity，其它Activity不用传入)
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param id 传入数据获取id
     */
    public void request(int actionType, String action, JSONObject params,String session,int id) {
        this.mActionType = actionType;
        request(action, params,session, id);
    }

    /**
     * 请求数据列表
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param isShowProgress 是否弹出进度框
     */
    public void request(String action, JSONObject params, boolean isShowProgress) {
        request(action, params, null, -1, INVALID_ID, isShowProgress);
    }

    /**
     * 请求数据列表
     * @param actionType 如展，动态，推荐(用于MainActivity，其它Activity不用传入)
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param isShowProgress 是否弹出进度框
     */
    public void request(int actionType, String action, JSONObject params,boolean isShowProgress) {
        this.mActionType = actionType;
        request(action, params, isShowProgress);
    }

    /**
     * 请求数据列表
     * @param action  String 请求方法
     * @param params  JSONObject 请求参数
     * @param session String 请求session
     * @param pageNo int 页号
     * @param id int 传入数据获取id
     *  @param isShowProgress 是否弹出进度框
     */
    public void request(String action, JSONObject params, String session,
                        int pageNo, int id, boolean isShowProgress) {
        // `pageNo` and `page_size` are added to the params here. `mFiles` keeps whatever the
        // previous call set.
        mAction = action;
        mParams = params;
        mSession = session;
        try {
            if (pageNo != -1) {
                mParams.put("pageNo",pageNo);
                mParams.put("page_size",PAGE_SIZE);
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

    //Activity的menu头部布局设置
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    //Activity的menu头部按钮选中事件设置
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items return true to consume the event; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.exit:
                AlertDialog isExit = new AlertDialog.Builder(this)
                        .setTitle("退出确认框").setIcon(
                                android.R.drawable.ic_dialog_info)
                        .setMessage("确定退出吗?").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ActivityManager.getInstance().exit();
                                    }
                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                }).create();
                isExit.show();
                break;
            case R.id.home:
                // `FLAG_ACTIVITY_CLEAR_TOP` reuses an existing `OtherListActivity` in the task and
                // finishes the activities above it, instead of stacking a new one.
                Intent i = new Intent(this,OtherListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Sends the request described by the stored fields. The progress dialog is shown on the
     * calling thread, so this must be called from the UI thread.
     */
    private void request() {
        if (mIsShowProgress) {
            showProgressDialog();
        }
        // The stored request is read here, so a later request cannot change what this one sends.
        final String action = mAction, session = mSession;
        final JSONObject params = mParams;
        final int actionType = mActionType, id = mId, pageIndex = mPageIndex;
        final boolean isRequestPage = mIsRequestPage, isShowProgress = mIsShowProgress;
        final ArrayList<File> files = mFiles;
        // The network call runs off the UI thread. Everything after it, including the subclass
        // callbacks, also runs on this worker thread.
        new Thread() {

            @Override
            public void run() {
                try {
                    if (is_sleep) {
                        Thread.sleep(4000);
                        is_sleep = false;
                    }
                    // Blocks the worker thread until the server responds. Any exception thrown
                    // here is treated as a network error.
                    JSONObject obj = RequestMaker.getInstance(AbsRequestFragmentActivity.this)
                            .requestActionParams(action, params, session, actionType, files);

                    // Cleared right after use so that a later request without an action type sends
                    // 0.
                    mActionType = 0;

                    // `verificationResult` has already queued the error message. Returning here
                    // still runs `finally`, so the progress dialog is hidden.
                    if (!verificationResult(obj) && isWelcome) {
                        return;
                    }
                    // The branch depends on the `pageNo` argument of the overload that made this
                    // request, not on the response.
                    if (isRequestPage) {

                        // A missing `pageCount` is treated as a single page. If `return_params`
                        // itself is absent, `optJSONObject` yields null, the call throws, and the
                        // network-error dialog is shown.
                        if(obj.optJSONObject("return_params").has("pageCount")){
                            mPageCount = obj.optJSONObject("return_params").getInt("pageCount");
                        } else {
                            mPageCount = 1;
                        }
                        // `isPageEnd()` is evaluated after `mPageCount` is updated. Example: page
                        // 2 with `pageCount` 2 reports true, telling the subclass there is no more
                        // to load.
                        onRequestPageFinished(obj, id, pageIndex, isPageEnd());
                    } else {
                        onRequestFinished(obj, id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mIsNetworkError = true;
                } finally {
                    // Dialog work must happen on the UI thread, so hiding the progress dialog and
                    // showing any network error are posted there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isShowProgress) {
                                hideProgressDialog();
                            }
                            if (mIsNetworkError) {
                                showNetworkError();
                                mIsNetworkError = false;
                            }
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * 当不分页请求返回结果时回调
     * @param obj
     * @param id
     */
    public void onRequestFinished(JSONObject obj, int id) {

    }

    /**
     * 当分页请求返回结果时回调
     * @param obj
     * @param id
     * @param pageIndex
     */
    public void onRequestPageFinished(JSONObject obj, int id, int pageIndex, boolean isPageEnd) {

    }

    /**
     * 判断当前请求是否是分页请求
     * @return
     */
    public boolean hasPage() {
        // Reflects only the most recent request.
        return mIsRequestPage;
    }

    /**
     * 判断当前请求是否已到达分页的底端
     * @return
     */
    public boolean isPageEnd() {
        // False before any page is requested (index 0) and before any page count is known (count
        // 0). Example: index 3 with count 3 gives true; index 2 with count 3 gives false.
        return (mPageIndex != 0) && (mPageCount != 0) && (mPageIndex >= mPageCount);
    }


    /**
     * 重置分页为初始状态
     */
    public void resetPageIndex() {
        // After this, `isPageEnd` is false and the next increment yields page 1.
        mPageIndex = 0;
        mPageCount = 0;
    }

    /**
     * 显示网络异常提示框
     */
    public final void showNetworkError() {
        // The dialog's three buttons are wired to the settings, retry and back listeners below.
        NotifyDialog.networkErrorAlert(this,
                mOnSettingsListener, mOnRedoListener, mOnBackListener)
                .show();
    }

    /**
     * 设置按钮事件
     */
    DialogInterface.OnClickListener mOnSettingsListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens network settings with `REQUEST_NETWORK_SETTINGS`, so the result comes back
            // through `onActivityResult` to `onSettingsResult`.
            NetworkUtil.openNetworkSettings(AbsRequestFragmentActivity.this,
                    REQUEST_NETWORK_SETTINGS);
        }
    };

    /**
     * 重新尝试按钮事件
     */
    DialogInterface.OnClickListener mOnRedoListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Retrying calls the overridable `onRedo`, which by default resends the stored
            // request.
            onRedo();
        }
    };

    /**
     * 返回按钮事件
     */
    DialogInterface.OnClickListener mOnBackListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The back button calls the overridable `onBack`, which by default finishes the
            // activity.
            onBack();
        }
    };

    /**
     * 全局处理函数
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The worker thread sends messages here because the error dialogs must be shown on the
            // thread that owns this handler. `what` -1 means a transport-level `return_code`
            // failure, and 9999 means a business-level `retCode` failure.
            switch (msg.what) {
                case -1:
                    showErrorMessage(-1,msg);
                    break;
                case 9999:
                    showErrorMessage(9999,msg);
                    break;
                // 其它全局性的处理消息,放在当前方法中如：打印日志等
                default:
                    break;
            }

        };
    };

    /**
     * Returns false only when `return_code` is non-zero. A `retCode` other than 0 or 1 also queues
     * an error dialog, yet still returns true, so the callbacks run.
     */
    private boolean verificationResult(JSONObject obj)  {
        boolean flag = true;
        int returnCode = obj.optInt("return_code");
        // `optInt` yields 0 when the key is missing, so a response without `return_code` counts as
        // success.
        if (returnCode != 0) {
            Message message = new Message();
            message.what = -1;
            message.obj = obj.optString("return_msg");
            mHandler.sendMessage(message);
            flag = false;
        } else {
            JSONObject return_params = null;
            try {
                return_params = obj.getJSONObject("return_params");
                int retCode = return_params.optInt("retCode");
                // Both 0 and 1 are accepted without a message; a missing `retCode` also reads as
                // 0.
                if (retCode == 0 || retCode == 1) {
                } else {
                    Message message = new Message();
                    message.what = 9999;
                    message.obj = return_params.optString("retInfo");
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }


    /**
     * Both codes show the same error dialog with the message string placed in `msg.obj` by
     * `verificationResult`.
     */
    public void showErrorMessage(int errorCode,Message msg) {
        switch (errorCode) {
            case -1:
                Util.showErrorDialog(AbsRequestFragmentActivity.this,(String) msg.obj,true);
                break;
            case 9999:
                Util.showErrorDialog(AbsRequestFragmentActivity.this,(String) msg.obj,true);
                break;
            default:
                break;
        }
    }
}
