/*
 * Adds paged loading to a list screen. init() builds a spinner-and-text footer, attaches the
 * adapter and registers the activity as its own scroll listener. When scrolling stops with the
 * last row visible, a background thread runs requestData(), which subclasses fill in. A what == 1
 * message to handler then refreshes the adapter and may remove the footer. setParams() (or the
 * setters) must run before init(), because init() uses listView and adapter directly.
 */
package zj.health.fydr.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import zj.health.fydr.data.Item;

public abstract class AbsListActivity extends AbsCommonFlagmentActivity implements AbsListView.OnScrollListener{

	
	private List<? extends Item> mItems;
	private BaseAdapter adapter;
	private  Context mContext;
	private  ListView listView;
	private boolean isPageEnd;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams fillLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	int count = 0;//可做为监听加载数据的判断
	int index = 0;//可做为监听加载数据的判断
	private Thread mThread;
	protected Button back;
	protected Button settings;
	private Context startContent;
	
	public void setParams(Context mContext,List<? extends Item> mItems,ListView listView){
		this.mContext = mContext;
		this.mItems = mItems;
		this.listView = listView;
		// getBaseAdapter() is called only after mContext, mItems and listView are assigned, so a
		// subclass can read them while building its adapter; a later setAdapter() changes only
		// what init() and handler use.
		adapter = this.getBaseAdapter();
	}
	

	protected abstract BaseAdapter getBaseAdapter();

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setPageEnd(boolean isPageEnd) {
		this.isPageEnd = isPageEnd;
	}

	public void setmItems(List<? extends Item> mItems) {
		this.mItems = mItems;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}



	protected void init() {

		LinearLayout line = new LinearLayout(this);
		line.setOrientation(LinearLayout.HORIZONTAL);
		// 创建一个旋转进度条
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		// 设置进度条不接受焦点
		progressBar.setFocusable(false);
		progressBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		line.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		line.addView(textView, fillLayoutParams);
		line.setGravity(Gravity.CENTER);

		// The outer layout centers the horizontal spinner-and-text row across the footer's width.
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(line, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		// The footer is attached only if isPageEnd is already true when init() runs, so
		// setPageEnd() has to be called before init() for it to appear.
		if (isPageEnd) {
			listView.addFooterView(loadingLayout);
		}
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// index is one past the last visible position, so it equals count exactly when the final
		// row is on screen; e.g. first 5, visible 5, total 10 gives 10 == 10.
		index = (firstVisibleItem + visibleItemCount);
		count = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (index == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// At most one load thread runs at a time: a new one starts only if none exists or the
			// previous one has finished, so idle events during a load are ignored.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					@Override
					public void run() {
						//请求数据，这里可以执行回调接口
						requestData();

					}
				};
				mThread.start();
			}
		}
		
	}
	
	//请求数据
	protected void requestData() {
		
	}

	//将按钮绑定到点击事件
	protected void bindOnclick() {
		
	}
	
	//数据加载完毕后刷新列表
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message code 1 triggers the refresh; the handler is created with the activity, so
			// this runs on the activity's thread rather than on the load thread.
			case 1:
				if(!isPageEnd){
				listView.removeFooterView(loadingLayout);//去除比较底部的刷新界面
				}//更新完毕后将底部的progressbar隐藏
				adapter.notifyDataSetChanged();
				
				break;
			default:
				break;

			}
		}
	};



}
