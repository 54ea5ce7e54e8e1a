/*
 * Renders the shared static list IntroductionDetailPage.newsList3 in a ListView, starts
 * ArticleDetailActivity for a tapped entry with its id and small photo, and fetches the next page
 * via ButtonClick when scrolling stops on the last row. onCreateView has to precede initView,
 * which attaches the adapter and listeners to the ListView found there. noticeData requires the
 * adapter that initView creates. curPage and pageSize come from the caller, and onScroll records
 * the visible range tested in onScrollStateChanged.
 */
package zj.health.fydr.ui.article.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import net.brarario.health.wxcs.R;

import zj.health.fydr.data.NewsItem;
import zj.health.fydr.ui.ArticleImageListAdapter;
import zj.health.fydr.ui.article.ArticleDetailActivity;
import zj.health.fydr.ui.article.ButtonClick;
import zj.health.fydr.ui.article.IntroductionDetailPage;

public class PhoneQuestionListFragmeng extends Fragment implements AbsListView.OnScrollListener{
	String Tag = "MyDisease";

	ListView list;
	ArticleImageListAdapter onlineCommentListAdapter;
	ButtonClick buttonClick;
	public void setButtonClick(ButtonClick buttonClick) {
		this.buttonClick = buttonClick;
	}
	TextView doctor_name,position,doctor_introduction;
	RatingBar ratingBar1;
	int cp = 0;
	int count = 0;
	/**
	 * Filled in by onScroll: index is the row just after the visible window, and count is the
	 * total.
	 */
	int index = 0;

	int curPage = 0 ;

	/**
	 * Page limit. When it is never assigned it stays 0, so loading further pages never happens.
	 */
	int pageSize ;
	public static PhoneQuestionListFragmeng newInstance(String hello , ButtonClick buttonClick) {
		PhoneQuestionListFragmeng newFragment = new PhoneQuestionListFragmeng();
		newFragment.setButtonClick(buttonClick);
		Bundle bundle = new Bundle();
		bundle.putString("hello", hello);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	public void setPageSize(int pageSize){
		this.pageSize = pageSize;
	}
	/**
	 * Once curPage is non-zero this does nothing. For example, setCurPage(4) then setCurPage(2)
	 * keeps 4.
	 */
	public void setCurPage(int pageNo){
		if(this.curPage==0)
			this.curPage = pageNo;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_notitlelist, container,false);
		list = (ListView) view.findViewById(android.R.id.list);
		Log.e("INFO", "2222");
		return view;
	}
	/**
	 * Requires the ListView from onCreateView. For an empty shared list nothing is attached and
	 * the adapter field stays null.
	 */
	public void initView() {

		if(IntroductionDetailPage.newsList3.size()>0){
			onlineCommentListAdapter = new ArticleImageListAdapter(getActivity(),IntroductionDetailPage.newsList3,list);
			list.setAdapter(onlineCommentListAdapter);
			list.setOnScrollListener(this);
			// 为ListView组件的条目添加事件监听器
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
					// The position from the click indexes straight into the shared list the rows
					// come from.
					NewsItem item = IntroductionDetailPage.newsList3.get(clickedPosition);
					Intent i = new Intent(getActivity(), ArticleDetailActivity.class);
					i.putExtra("id",item.id);
					i.putExtra("SMALL_PHOTO",item.smallPhoto);
					startActivity(i);
				}
			});
		}
		Log.e("INFO", "111");

	}
	/**
	 * Only after initView has made the adapter, which happens solely when the list had items.
	 */
	public void noticeData(){
		onlineCommentListAdapter.notifyDataSetChanged();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first 3, visible 5 and total 8 give index 8 == count, so the bottom row is
		// visible.
		index = firstVisibleItem + visibleItemCount;
		count = totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// curPage is incremented before the call, so loadPage receives the page to load. curPage 3
		// with pageSize 5 yields requests for pages 4 and 5, then stops. The constant 8 goes with
		// each request.
		if (index == count && scrollState == SCROLL_STATE_IDLE && curPage < pageSize){
			curPage++;
			buttonClick.loadPage(curPage,8);
		}
	}


}
