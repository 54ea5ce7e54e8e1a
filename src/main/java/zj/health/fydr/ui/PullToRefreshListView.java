/*
 * Layout that stacks a refresh header above its ListView child and hides the header with a
 * negative top margin equal to the header's height. onInterceptTouchEvent takes over a drag only
 * when no refresh is running, the finger has moved down past the touch slop and the list is at its
 * top. onTouchEvent then moves the header by half the drag distance. A release beyond the header
 * height enters the refreshing state and calls the handler once. While refreshing, touches are
 * swallowed until endUpdate clears the flag and hides the header again.
 */
package zj.health.fydr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.brarario.health.wxcs.R;

/**
 * 下拉刷新：包住布局里的 ListView，在它上方放一个隐藏的头部。列表在顶部时向下拉过头部高度再松手，
 * 调用一次 UpdateHandle.onUpdate()，直到 endUpdate() 结束刷新。
 */
public class PullToRefreshListView extends LinearLayout {

	public interface UpdateHandle {
		void onUpdate();
	}

	private View header;
	private TextView text;
	private TextView updatedAt;
	private ProgressBar progress;
	private int headerHeight;
	private boolean refreshing;
	private float downY;
	private UpdateHandle updateHandle;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflating with this view as parent but not attaching gives the header LinearLayout
		// params, which setHeaderTop casts and whose height is read next.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		updatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		progress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		// The header layout needs a fixed height. MATCH_PARENT or WRAP_CONTENT would read as a
		// negative number here, and the margin math would break.
		headerHeight = header.getLayoutParams().height;
		addView(header, 0);
		setHeaderTop(-headerHeight);
	}

	public void setUpdateHandle(UpdateHandle updateHandle) {
		this.updateHandle = updateHandle;
	}

	// 刷新结束，显示更新时间并收起头部
	public void endUpdate(String lastUpdated) {
		refreshing = false;
		progress.setVisibility(View.GONE);
		text.setText(R.string.pull_to_refresh_pull_label);
		updatedAt.setText(lastUpdated);
		setHeaderTop(-headerHeight);
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}

	// 列表是否在顶部
	private boolean atTop() {
		// Index 1 is the ListView because the header was inserted at index 0, so the layout must
		// declare a ListView as its first child. An empty list counts as being at the top.
		ListView list = (ListView) getChildAt(1);
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			return false;
		}
		// Only a downward move is taken over. For example, with a slop of 8 px, moving from y=100
		// to y=110 intercepts, while any upward move never does.
		return !refreshing && ev.getAction() == MotionEvent.ACTION_MOVE
				&& ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && atTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return true;
		}
		// 头部随手指移动一半的距离
		int distance = (int) (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			text.setText(distance > headerHeight ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			setHeaderTop(Math.max(distance, 0) - headerHeight);
			break;
		case MotionEvent.ACTION_UP:
			// Only a release beyond the header height starts a refresh. A shorter release, like a
			// cancel, snaps the header back to hidden.
			if (distance > headerHeight) {
				refreshing = true;
				progress.setVisibility(View.VISIBLE);
				text.setText(R.string.pull_to_refresh_refreshing_label);
				setHeaderTop(0);
				if (updateHandle != null) {
					updateHandle.onUpdate();
				}
			} else {
				setHeaderTop(-headerHeight);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setHeaderTop(-headerHeight);
			break;
		}
		return true;
	}
}
