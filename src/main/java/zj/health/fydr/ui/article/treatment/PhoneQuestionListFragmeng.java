/*
 * Presents the static TreatmentDetailPage.newsList3 in a list and asks the ButtonClick callback
 * for the next page whenever scrolling stops at the end. initView relies on the ListView that
 * onCreateView finds, and it binds an adapter over the shared list together with the scroll and
 * click listeners. Because the adapter reads that list directly, noticeData has to run after the
 * list changes. Choosing a row opens ArticleDetailActivity for that item.
 */
package zj.health.fydr.ui.article.treatment;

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
import zj.health.fydr.ui.article.TreatmentDetailPage;

public class PhoneQuestionListFragmeng extends Fragment implements  AbsListView.OnScrollListener {

    String Tag="MyDisease";

    int cp=0;
    /**
     * Both values are refreshed by onScroll. index is the first visible position plus the visible
     * count, so 12 + 3 with 15 items gives 15, equal to count, which counts as reaching the
     * bottom.
     */
    int count=0,index=0;
    int curPage=0;
    TextView position,doctor_introduction,doctor_name;
    RatingBar ratingBar1;
    ListView list;
    ButtonClick buttonClick;
    ArticleImageListAdapter onlineCommentListAdapter;

    int pageSize;

    public void setButtonClick(ButtonClick buttonClick){
        this.buttonClick=buttonClick;
    }


    public static PhoneQuestionListFragmeng newInstance(String ss, ButtonClick buttonClick) {
        PhoneQuestionListFragmeng f = new PhoneQuestionListFragmeng();
        f.setButtonClick(buttonClick);
        Bundle args = new Bundle();
        args.putString("hello", ss);
        f.setArguments(args);
        return f;
    }

    public void setPageSize(int pageSize){
        this.pageSize=pageSize;
    }

    /**
     * Effective only while curPage holds 0. setCurPage(1) then setCurPage(3) keeps 1, and once
     * scrolling has incremented curPage this method no longer changes it.
     */
    public void setCurPage(int curPage){
        if(this.curPage==0){
        this.curPage=curPage;}
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.common_notitlelist, container, false);
        list = (ListView)v.findViewById(android.R.id.list);
        Log.e("INFO","2222");
        return v;
    }

    /**
     * An empty newsList3 leaves the list without an adapter or listeners, so no further page is
     * ever asked for.
     */
    public void initView(){

        if(TreatmentDetailPage.newsList3.size()>0){
            onlineCommentListAdapter = new ArticleImageListAdapter(this.getActivity(), TreatmentDetailPage.newsList3,list);
            list.setAdapter(onlineCommentListAdapter);

            list.setOnScrollListener(this);
            // Set the listener that will be called when an item in the list is clicked
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
                    NewsItem item = TreatmentDetailPage.newsList3.get(clickedPosition);
                    Intent myIntent = new Intent(PhoneQuestionListFragmeng.this.getActivity(), ArticleDetailActivity.class);
                    myIntent.putExtra("id", item.id);
                    myIntent.putExtra("SMALL_PHOTO", item.smallPhoto);

                    PhoneQuestionListFragmeng.this.startActivity(myIntent);
                }
            });
        }
        Log.e("INFO","111");
    }

    /**
     * Needs initView to have created the adapter, which it does only when the list has items.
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

        index = firstVisibleItem + visibleItemCount;
        count = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // This fires on the change to idle, not during movement, so each stop at the bottom makes
        // one request. With curPage 1 and pageSize 1, nothing is requested. With pageSize 3, two
        // stops request pages 2 and 3.
        if(index==count &&scrollState==SCROLL_STATE_IDLE&&curPage<pageSize)
        {
            curPage++;

            // 9 is the fixed second argument this fragment always passes to loadPage.
            buttonClick.loadPage(curPage,9);


        }

    }
}
