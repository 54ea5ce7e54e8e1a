/*
 * Hosts three tabs in a ViewPager with an underline image that slides under the selected tab, and
 * loads each tab's list from the same ACTION using class_id 6, 7 or 8. InitWidth places the
 * underline, and the end of its zero-length animation requests the first page for tab 0. Selecting
 * a tab slides the underline. If that tab's static list is empty, the first page is requested when
 * the slide ends; otherwise the fragment is refreshed from the cached list. onRequestPageFinished
 * parses each response into newsList1..3 and pageSize1..3, then posts a message to handler, which
 * updates the matching fragment. The fragments call loadPage for further pages, and every request
 * reuses the single obj body.
 */
package zj.health.fydr.ui.article;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarario.health.wxcs.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zj.health.fydr.adapter.MyFragmentPagerAdapter;
import zj.health.fydr.data.NewsItem;
import zj.health.fydr.ui.AbsCommonFlagmentActivity;
import zj.health.fydr.ui.ActivityManager;
import zj.health.fydr.ui.article.introduction.DoctorDetailFragmeng;
import zj.health.fydr.ui.article.introduction.DoctorQuestionListFragmeng;
import zj.health.fydr.ui.article.introduction.PhoneQuestionListFragmeng;

public class IntroductionDetailPage extends AbsCommonFlagmentActivity implements ButtonClick {

    private static final String TAG = "ShareDiseasePageFragmeng";
    /**
     * Request action shared by all three tabs; only the class_id in obj tells them apart.
     */
    public static final String ACTION = "api.fydr.infection.find_infection_list";
    /**
     * One list per page index, 0 to 2, filled by onRequestPageFinished; being static they outlive
     * an activity instance, which is why InitTextView clears them.
     */
    public static List<NewsItem> newsList1, newsList2, newsList3;
    /**
     * Taken from the launching intent's "id" extra in onCreate, -1 when the extra is absent.
     */
    public static int doctor = -1;

    private ViewPager mPager;//页卡内容

    private ImageView ivBottomLine;
    private TextView tvTabHot, tvTabMajor, tvTabMy;

    /**
     * Underline x positions for pages 0, 1 and 2, computed in InitWidth and used as
     * TranslateAnimation endpoints.
     */
    private int position_one, position_two, position_three;// 各页卡对应的游标位置
    /**
     * Page shown before the latest selection; myOnPageChangeListener reads it to choose where the
     * slide starts and which tab to un-highlight.
     */
    private int currIndex = 0;// 当前页卡编号
    private int offset = 0;// 动画图片偏移量
    private int bottomLineWidth;// 动画图片宽度

    private Resources resources;

    private ArrayList<Fragment> fragmentsList;

    FragmentManager fm;
    FragmentTransaction transaction;
    DoctorDetailFragmeng doctorDetailFragmeng;
    DoctorQuestionListFragmeng doctorQuestionListFragmeng;
    PhoneQuestionListFragmeng phoneQuestionListFragmeng;

    /**
     * Server "pageCount" for each tab, stored on every response and handed to the fragment in
     * handler cases 0 to 2.
     */
    int pageSize1, pageSize2, pageSize3;

    @Override
    public void onSetTitle(TextView tv) {
        tv.setText("认识");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.online_doctor_detail);
        setButton();
        super.setSelectedButton(5);

        doctor = getIntent().getIntExtra("id", -1);
        resources = getResources();
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();

        // setContentView must run first because all three init methods look up views; the order
        // among them does not matter for loading, since the first request only fires when the
        // InitWidth animation ends.
        InitWidth();
        InitTextView();
        InitViewPager();
        Log.i("ShareDiseasePageFragmeng", "oncreate>>>>>>>>> + ");
    }

    /**
     * 初始化头标
     */
    private void InitTextView() {
        // Emptying leftovers from an earlier instance makes a later tab selection see an empty
        // list and fetch page 1 again instead of showing stale items.
        if (newsList1 != null)
            newsList1.clear();
        if (newsList2 != null)
            newsList2.clear();
        if (newsList3 != null)
            newsList3.clear();
        tvTabHot = (TextView) findViewById(R.id.tv_tab_hot);
        tvTabMajor = (TextView) findViewById(R.id.tv_tab_Major);
        tvTabMy = (TextView) findViewById(R.id.tv_tab_my);

        // Clicks only change the page; sliding, recoloring and loading happen in the page-change
        // path that follows.
        tvTabHot.setOnClickListener(new MyOnClickListener());
        tvTabMajor.setOnClickListener(new MyOnClickListener());
        tvTabMy.setOnClickListener(new MyOnClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();

        // Creation order differs from insertion order; the list index is what defines the page: 0
        // is the detail fragment, 1 the doctor question list and 2 the phone question list,
        // matching tabs hot, Major, my and handler cases 0/3, 1/4, 2/5.
        doctorDetailFragmeng = DoctorDetailFragmeng.newInstance("detail", this);
        phoneQuestionListFragmeng = PhoneQuestionListFragmeng.newInstance("majorFragment", this);
        doctorQuestionListFragmeng = DoctorQuestionListFragmeng.newInstance("hotFragment", this);
        fragmentsList.add(doctorDetailFragmeng);
        fragmentsList.add(doctorQuestionListFragmeng);
        fragmentsList.add(phoneQuestionListFragmeng);

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        // Set before the listener is attached, so no selection callback runs for the initial page.
        mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
    }

    private void InitWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.filper_bg);
        // Read from layout params, so the layout must give a pixel width; match_parent or
        // wrap_content would yield a negative constant rather than a size.
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        Log.d(TAG, "cursor imageview width=" + bottomLineWidth);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        offset = (int) ((screenW / 3.0 - bottomLineWidth) / 2);
        Log.i("MainActivity", "offset=" + offset);

        position_one = offset;
        position_two = position_one + (int) (screenW / 3.0);
        position_three = position_two + (int) (screenW / 3.0);
        // Duration 0 with fillAfter moves the line to offset at once; its end callback starts the
        // first load of tab 0. The listener is attached after startAnimation, which still works
        // because the animation runs on the next draw.
        Animation animation = new TranslateAnimation(0, offset, 0, 0);// 平移动画
        animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
        animation.setDuration(0);// 动画持续时间
        ivBottomLine.startAnimation(animation);// 是用ImageView来显示动画的
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Overwrites both keys of the shared body; request id 1000 routes the response to
                // newsList1 as a first-page replacement.
                try {
                    obj.put("class_id", 6);
                    obj.put("page_no", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestPage(ACTION, obj, 1000, false);
            }
        });
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_tab_hot:
                    mPager.setCurrentItem(0);
                    break;
                case R.id.tv_tab_Major:
                    mPager.setCurrentItem(1);
                    break;
                case R.id.tv_tab_my:
                    mPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // All selection logic lives in the activity method so clicks and swipes share it.
            myOnPageChangeListener(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    @Override
    public void onRequestPageFinished(JSONObject obj, int id, int pageIndex, boolean isPageEnd) {
        // Ids 1000/1001/1002 are first-page loads and replace their list. Ids 1003/1004/1005 come
        // from loadPage paging and append to it. Each pair fills one static list and one
        // pageSize field.
        if (id == 1000 || id == 1003) {
            try {
                if (newsList1 == null) {
                    newsList1 = new ArrayList<NewsItem>();
                }
                if(id == 1000){
                    newsList1.clear();
                }
                // getJSONObject throws when "return_params" is missing; the catch below then
                // swallows it and no handler message is sent, so the fragment is not updated.
                // optInt gives 0 when pageCount is absent.
                pageSize1 = obj.getJSONObject("return_params").optInt("pageCount");
                JSONArray arr = obj.getJSONObject("return_params").optJSONArray("list");
                // A missing or empty list adds nothing but still sends the refresh message.
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject itemJson = arr.optJSONObject(i);
                        NewsItem item = new NewsItem(itemJson);
                        newsList1.add(item);
                    }
                }
                // A first page sends 0, which reinitializes the fragment at page 1; an appended
                // page sends 3, which only notifies it of new data.
                if(id == 1000){
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(3);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == 1001 || id == 1004) {
            // Same pattern as above for tab 1: newsList2, pageSize2, messages 1 and 4.
            try {
                if (newsList2 == null) {
                    newsList2 = new ArrayList<NewsItem>();
                }
                if(id == 1001){
                    newsList2.clear();
                }
                pageSize2 = obj.getJSONObject("return_params").optInt("pageCount");
                JSONArray arr = obj.getJSONObject("return_params").optJSONArray("list");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject itemJson = arr.optJSONObject(i);
                        NewsItem item = new NewsItem(itemJson);
                        newsList2.add(item);
                    }
                }
                if(id == 1001){
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(4);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == 1002 || id == 1005) {
            // Same pattern for tab 2: newsList3, pageSize3, messages 2 and 5.
            try {
                if (newsList3 == null) {
                    newsList3 = new ArrayList<NewsItem>();
                }
                if(id == 1002){
                    newsList3.clear();
                }
                pageSize3 = obj.getJSONObject("return_params").optInt("pageCount");
                JSONArray arr = obj.getJSONObject("return_params").optJSONArray("list");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject itemJson = arr.optJSONObject(i);
                        NewsItem item = new NewsItem(itemJson);
                        newsList3.add(item);
                    }
                }
                if(id == 1002){
                    handler.sendEmptyMessage(2);
                }else{
                    handler.sendEmptyMessage(5);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread, so fragment calls from onRequestPageFinished are deferred to the
     * main looper through these messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 0 to 2 follow a first page or a cached reselect: rebuild the view, reset
                // the current page to 1 and pass the stored page count.
                case 0:
                    doctorDetailFragmeng.initView();
                    doctorDetailFragmeng.setCurPage(1);
                    doctorDetailFragmeng.setPageSize(pageSize1);
                    break;
                case 1:
                    doctorQuestionListFragmeng.initView();
                    doctorQuestionListFragmeng.setCurPage(1);
                    doctorQuestionListFragmeng.setPageSize(pageSize2);
                    break;
                case 2:
                    phoneQuestionListFragmeng.initView();
                    phoneQuestionListFragmeng.setCurPage(1);
                    phoneQuestionListFragmeng.setPageSize(pageSize3);
                    break;
                // Cases 3 to 5 follow an appended page and only notify the fragment that its list
                // grew.
                case 3:
                    doctorDetailFragmeng.noticeData();
                    break;
                case 4:
                    doctorQuestionListFragmeng.noticeData();
                    break;
                case 5:
                    phoneQuestionListFragmeng.noticeData();
                    break;
            }
        }
    };

    /**
     * Single request body shared by every request; each caller overwrites class_id and page_no
     * just before sending.
     */
    JSONObject obj = new JSONObject();

    /**
     * Builds the underline slide from currIndex to position, swaps tab text colors, then either
     * fetches page 1 after the slide or refreshes from the cached list. Example with the positions
     * above: moving from page 0 to 2 slides 80 to 800 over 300 ms.
     */
    public void myOnPageChangeListener(int position) {
        Animation animation = null;
        mPager.setCurrentItem(position);
        switch (position) {
            case 0:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(position_two, offset, 0, 0);
                    tvTabMajor.setTextColor(resources.getColor(R.color.tab_menu));
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_three, offset, 0, 0);
                    tvTabMy.setTextColor(resources.getColor(R.color.tab_menu));
                }
                tvTabHot.setTextColor(resources.getColor(R.color.white));
                // The fetch is deferred to the end of the slide; with a cached list, message 0
                // rebuilds the fragment at once using pageSize1.
                if (newsList1 == null || newsList1.size() == 0) {
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                obj.put("class_id", 6);
                                obj.put("page_no", 1);
                                requestPage(ACTION, obj, 1000, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    handler.sendEmptyMessage(0);
                }

                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_two, 0, 0);
                    tvTabHot.setTextColor(resources.getColor(R.color.tab_menu));
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_three, position_two, 0, 0);
                    tvTabMy.setTextColor(resources.getColor(R.color.tab_menu));
                }
                tvTabMajor.setTextColor(resources.getColor(R.color.white));
                // Same decision for tab 1 with class_id 7 and request id 1001.
                if (newsList2 == null || newsList2.size() == 0) {
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                obj.put("class_id", 7);
                                obj.put("page_no", 1);
                                requestPage(ACTION, obj, 1001, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    handler.sendEmptyMessage(1);
                }

                break;
            case 2:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_three, 0, 0);
                    tvTabHot.setTextColor(resources.getColor(R.color.tab_menu));
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_two, position_three, 0, 0);
                    tvTabMajor.setTextColor(resources.getColor(R.color.tab_menu));
                }
                tvTabMy.setTextColor(resources.getColor(R.color.white));
                // Same decision for tab 2 with class_id 8 and request id 1002.
                if (newsList3 == null || newsList3.size() == 0) {
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                obj.put("class_id", 8);
                                obj.put("page_no", 1);
                                requestPage(ACTION, obj, 1002, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    handler.sendEmptyMessage(2);
                }
                break;

            default:
                break;
        }
        // Updated before the slide starts so the next selection animates from this page.
        currIndex = position;
        if (animation != null) {
            // fillAfter keeps the line at the target after the animation ends; without it the line
            // would jump back.
            animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
            animation.setDuration(300);// 动画持续时间，0.3秒
            ivBottomLine.startAnimation(animation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly; super is not called and false is returned for every
        // key, so no key gets the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;

    }

    /**
     * Paging callback from the tab fragments. classId is 6, 7 or 8 and page is the page number to
     * fetch. These are mapped to the append request ids 1003 to 1005; any other class id only
     * updates obj and sends nothing.
     */
    @Override
    public void loadPage(int page, int classId) {
        try {
            obj.put("class_id", classId);
            obj.put("page_no", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the three-argument requestPage, unlike first-page loads. Example: loadPage(2, 7)
        // sends class_id 7 and page_no 2 as id 1004, whose response appends to newsList2 and posts
        // message 4.
        switch (classId) {
            case 6:
                requestPage(ACTION, obj, 1003);
                break;
            case 7:
                requestPage(ACTION, obj, 1004);
                break;
            case 8:
                requestPage(ACTION, obj, 1005);
                break;
            default:
                break;
        }
    }
}
