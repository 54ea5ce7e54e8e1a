/*
 * Runs a three-tab screen whose ViewPager holds a doctor detail fragment and two question-list
 * fragments, with a bar that slides under the tab titles. Tab clicks and swipes go through
 * myOnPageChangeListener, which slides the bar, recolors the titles and either requests the first
 * page for that tab or, if its static list already has items, tells the fragment to redraw. Every
 * request reuses the shared obj parameters with class_id 3, 4 or 5 and a request id.
 * onRequestPageFinished uses that id to fill newsList1, 2 or 3 and posts a message to handler,
 * which updates the matching fragment. First-page ids 1000-1002 replace a list; loadPage's ids
 * 1003-1005 append to it.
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
import zj.health.fydr.ui.article.dynamical.DoctorDetailFragmeng;
import zj.health.fydr.ui.article.dynamical.DoctorQuestionListFragmeng;
import zj.health.fydr.ui.article.dynamical.PhoneQuestionListFragmeng;

/**
 * The activity passes itself to each fragment's newInstance, and implements ButtonClick to provide
 * loadPage.
 */
public class DynamicalDetailPage extends AbsCommonFlagmentActivity implements ButtonClick
{
    private static final String TAG = "ShareDiseasePageFragmeng";
    /**
     * The one API action sent with every request; the three tabs differ only in the class_id put
     * into obj.
     */
    public static final String ACTION = "api.fydr.infection.find_infection_list";

    /**
     * Static, so other classes can read it without a reference to this activity; onCreate sets it
     * from the "id" intent extra, or -1 if that extra is absent.
     */
    public static int doctor = -1;
    private Resources resources; // 资源Resource对象
    private TextView tvTabHot, tvTabMajor, tvTabMy;
    private ImageView ivBottomLine;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentsList;
    /**
     * Updated only at the end of myOnPageChangeListener, so while its switch runs this still holds
     * the tab being left.
     */
    private int currIndex = 0; // 当前页卡编号
    private int bottomLineWidth; // 底部图片宽度
    private int offset = 0; // 移动条滚动的偏移量
    private int position_one; // 移动条到第一个tab的偏移量
    private int position_two; // 移动条到第二个tab的偏移量
    private int position_three; // 移动条到第三个tab的偏移量

    /**
     * One list per tab (index 0, 1, 2). Being static, they outlive this activity, which is why
     * InitTextView clears them on each onCreate.
     */
    public static List<NewsItem> newsList1;
    public static List<NewsItem> newsList2;
    public static List<NewsItem> newsList3;
    /**
     * The pageCount from the latest response for each tab, handed to the fragment through
     * setPageSize.
     */
    int pageSize1, pageSize2, pageSize3;  //  服务端返回的总页数

    DoctorDetailFragmeng doctorDetailFragmeng;
    PhoneQuestionListFragmeng phoneQuestionListFragmeng;
    DoctorQuestionListFragmeng doctorQuestionListFragmeng;

    FragmentManager fm;
    FragmentTransaction transaction;

    /**
     * Shared, mutable request parameters: each request overwrites class_id and page_no before
     * sending, and any other keys put here stay for later requests.
     */
    JSONObject obj = new JSONObject();

    /**
     * Created in a field initializer, so it is bound to the main thread's looper and fragment
     * updates run there. Codes 0-2 reset a tab's fragment to page 1 after a first-page load; codes
     * 3-5 only notify it that appended items arrived.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes this screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return false;
    }

    @Override
    public void onSetTitle(TextView tv)
    {
        tv.setText("动态");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.dynamical_detail);
        setButton();
        super.setSelectedButton(2);
        doctor = this.getIntent().getIntExtra("id", -1);
        resources = getResources();
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        // InitWidth must run before any page change, because it sets offset and
        // position_one..three used by myOnPageChangeListener; it also triggers tab 0's first
        // request.
        InitWidth();
        InitTextView();
        InitViewPager();
        Log.i(TAG, "oncreate>>>>>>>>> + ");
    }

    /**
     * 初始化标题
     */
    private void InitTextView()
    {
        // Clears items left by an earlier instance. Otherwise a tab would show the old items and
        // never request its first page, since myOnPageChangeListener only requests when the list
        // is empty.
        if (newsList1 != null)
        {
            newsList1.clear();
        }
        if (newsList2 != null)
        {
            newsList2.clear();
        }
        if (newsList3 != null)
        {
            newsList3.clear();
        }
        tvTabHot = (TextView) findViewById(R.id.tv_tab_hot);
        tvTabMajor = (TextView) findViewById(R.id.tv_tab_Major);
        tvTabMy = (TextView) findViewById(R.id.tv_tab_my);

        // Three separate listener instances, each dispatching by the clicked view's id.
        tvTabHot.setOnClickListener(new MyOnClickListener());
        tvTabMajor.setOnClickListener(new MyOnClickListener());
        tvTabMy.setOnClickListener(new MyOnClickListener());
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }


    private void InitViewPager()
    {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();

        doctorDetailFragmeng = DoctorDetailFragmeng.newInstance("detail", this);
        phoneQuestionListFragmeng = PhoneQuestionListFragmeng.newInstance(
                "majorFragment", this);
        doctorQuestionListFragmeng = DoctorQuestionListFragmeng.newInstance(
                "hotFragment", this);

        // Insertion order sets the page indices: 0 detail, 1 doctor question list, 2 phone
        // question list. The handler codes, request ids 1000-1002 and class ids 3-5 follow the
        // same order.
        fragmentsList.add(doctorDetailFragmeng);
        fragmentsList.add(doctorQuestionListFragmeng);
        fragmentsList.add(phoneQuestionListFragmeng);
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentsList));
        mPager.setCurrentItem(0);
        // The listener is registered after setCurrentItem(0), so the initial selection does not
        // reach myOnPageChangeListener; tab 0's first page is requested from InitWidth instead.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    private void InitWidth()
    {
        ivBottomLine = (ImageView) findViewById(R.id.filper_bg);
        // The layout width in pixels; it only holds a real size if the layout gives the image a
        // fixed width, because MATCH_PARENT and WRAP_CONTENT are stored as negative constants.
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        Log.d(TAG, "cursor imageview width=" + bottomLineWidth);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Centers the bar within one third of the screen. Example: screenW 1080 and bar width 120
        // give (360 - 120) / 2 = 120, so position_one is 120, position_two 480 and position_three
        // 840.
        offset = (int) ((screenW / 3.0 - bottomLineWidth) / 2);
        Log.i("MainActivity", "offset=" + offset);

        position_one = offset;

        position_two = position_one + (int) (screenW / 3.0);
        position_three = position_two + (int) (screenW / 3.0);

        // A zero-length move with fillAfter parks the bar under tab 0. Later animations use
        // absolute from/to values, so they all assume this resting point.
        Animation animation = new TranslateAnimation(0, offset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(0);
        ivBottomLine.startAnimation(animation);
        // Attaching the listener after startAnimation still works, because the animation only runs
        // when the view is next drawn.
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
                    obj.put("class_id", 3);
                    obj.put("page_no", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Id 1000 marks a first-page load for tab 0: the response replaces newsList1 and
                // posts message 0.
                requestPage(ACTION, obj, 1000, false);//请求数据
            }
        });
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only selects the page; sliding the bar and loading data happen in the page change
            // listener.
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
            }
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            myOnPageChangeListener(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onRequestPageFinished(JSONObject obj, int id, int pageIndex,
                                      boolean isPageEnd) {
        // Ids are paired per tab: 1000/1003 fill newsList1, 1001/1004 newsList2, 1002/1005
        // newsList3; the lower id of each pair is a first-page load.
        if (id == 1000 || id == 1003)
        {
            try {
                if (newsList1 == null) {
                    newsList1 = new ArrayList<NewsItem>();
                }
                // Only a first-page load discards old items; an append keeps them and adds the new
                // page at the end.
                if (id == 1000)
                    newsList1.clear();
                // optInt yields 0 if pageCount is absent. If return_params itself is absent,
                // getJSONObject throws, the catch only logs, and no message is posted, so the
                // fragment is not updated.
                pageSize1 = obj.getJSONObject("return_params").optInt("pageCount");
                JSONArray arr = obj.getJSONObject("return_params").optJSONArray(
                        "list");
                // A missing or empty list adds nothing, but the message below is still posted.
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        NewsItem item = new NewsItem(o);
                        newsList1.add(item);
                    }
                }
                // Code 0 makes the fragment rebuild from page 1; code 3 only tells it that data
                // changed.
                if (id == 1000)
                    handler.sendEmptyMessage(0);
                else
                    handler.sendEmptyMessage(3);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == 1001 || id == 1004)
        {
            try {
                if (newsList2 == null) {
                    newsList2 = new ArrayList<NewsItem>();
                }
                if (id == 1001)
                    newsList2.clear();
                pageSize2 = obj.getJSONObject("return_params").optInt("pageCount");
                JSONArray arr = obj.getJSONObject("return_params").optJSONArray(
                        "list");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        NewsItem item = new NewsItem(o);
                        newsList2.add(item);
                    }
                }
                if (id == 1001)
                    handler.sendEmptyMessage(1);
                else
                    handler.sendEmptyMessage(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == 1002 || id == 1005)
        {
            try {
                if (newsList3 == null) {
                    newsList3 = new ArrayList<NewsItem>();
                }
                if (id == 1002)
                    newsList3.clear();
                pageSize3 = obj.getJSONObject("return_params").optInt("pageCount");
                JSONArray arr = obj.getJSONObject("return_params").optJSONArray(
                        "list");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        NewsItem item = new NewsItem(o);
                        newsList3.add(item);
                    }
                }
                if (id == 1002)
                    handler.sendEmptyMessage(2);
                else
                    handler.sendEmptyMessage(5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a new selected page. It builds a 300 ms slide from the old tab's bar position to the
     * new one, sets the old title to tab_menu and the new one to white. If the new tab's list is
     * empty it requests the first page when the slide ends; otherwise it posts the reset message
     * so the fragment redraws from the cached list.
     */
    public void myOnPageChangeListener(int position) {
        Animation animation = null;
        mPager.setCurrentItem(position);
        switch (position) {
            case 0:
                // animation is set only when currIndex differs from position. When they are equal,
                // e.g. the first selection of tab 0 at start, animation stays null and
                // setAnimationListener below throws a NullPointerException if that tab's list is
                // empty.
                if (currIndex == 1) {
                    animation = new TranslateAnimation(position_two, offset, 0, 0);
                    tvTabMajor.setTextColor(resources.getColor(R.color.tab_menu));
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_three, offset, 0, 0);
                    tvTabMy.setTextColor(resources.getColor(R.color.tab_menu));
                }
                tvTabHot.setTextColor(resources.getColor(R.color.white));
                // Fetch only when nothing is cached; the request waits for the slide to finish.
                if (newsList1 == null || newsList1.size() == 0) {
                    animation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                obj.put("class_id", 3);
                                obj.put("page_no", 1);
                                requestPage(ACTION, obj, 1000, true);//请求数据
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Cached items exist, so the fragment is reset from them without a network
                    // call.
                    handler.sendEmptyMessage(0);
                }
                break;
            case 1:
                if (currIndex == 0) {
                    // Example with screenW 1080 and offset 120: leaving tab 0 for tab 1 slides the
                    // bar from x 120 to x 480.
                    animation = new TranslateAnimation(offset, position_two, 0, 0);
                    tvTabHot.setTextColor(resources.getColor(R.color.tab_menu));
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_three, position_two, 0, 0);
                    tvTabMy.setTextColor(resources.getColor(R.color.tab_menu));
                }
                tvTabMajor.setTextColor(resources.getColor(R.color.white));
                if (newsList2 == null || newsList2.size() == 0) {
                    animation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                obj.put("class_id", 4);
                                obj.put("page_no", 1);
                                requestPage(ACTION, obj, 1001, true);//请求数据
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
                                obj.put("class_id", 5);
                                obj.put("page_no", 1);
                                requestPage(ACTION, obj, 1002, true);//请求数据
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    handler.sendEmptyMessage(2);
                }
                break;
        }
        // Recorded after the switch so the next call knows which position the bar starts from.
        currIndex = position;
        if (animation != null) {
            // fillAfter keeps the bar at its end position; without it the bar would jump back to
            // its laid-out spot after each slide.
            animation.setFillAfter(true);
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }
    }

    /**
     * Called with the page to load and the tab's class_id. Only 3, 4 and 5 send a request; any
     * other class id just leaves obj changed. These use the append ids 1003-1005.
     */
    @Override
    public void loadPage(int page, int classId) {
        try {
            // obj is updated before the class check, so a page number set here stays in obj for
            // the next request.
            obj.put("class_id", classId);
            obj.put("page_no", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (classId)
        {
            // The append ids route the response into the existing list and post codes 3-5, which
            // only notify the fragment.
            case 3:
                requestPage(ACTION, obj, 1003);
                break;
            case 4:
                requestPage(ACTION, obj, 1004);
                break;
            case 5:
                requestPage(ACTION, obj, 1005);
                break;
        }
    }
}
