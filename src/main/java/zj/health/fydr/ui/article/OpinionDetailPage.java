/*
 * Shows three tabbed lists in a ViewPager, with a cursor image that slides under three tab labels,
 * and fetches their items from one API action, picking each tab's content by class_id (13, 12 and
 * 14). onCreate measures the cursor positions, wires the tab labels and builds the pager; the end
 * of the initial zero-length cursor animation sends the first request for tab 0. Selecting a page
 * moves the cursor and recolours the labels, then either fetches page 1 for an empty tab or tells
 * the handler to refresh its fragment. onRequestPageFinished parses each response into the public
 * static lists and posts a handler message; fragments ask for further pages through loadPage.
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
import zj.health.fydr.ui.article.opinion.DoctorDetailFragmeng;
import zj.health.fydr.ui.article.opinion.DoctorQuestionListFragmeng;
import zj.health.fydr.ui.article.opinion.PhoneQuestionListFragmeng;

public class OpinionDetailPage extends AbsCommonFlagmentActivity implements ButtonClick {

	private static final String TAG = "ShareDiseasePageFragmeng";

	/**
	 * Every request made here goes to this action; only the class_id and page_no in obj differ
	 * between tabs and pages.
	 */
	public static final String ACTION = "api.fydr.infection.find_infection_list";
	/**
	 * Items of tab 0 (class 13), filled by requests 1000 and 1003; the field is static, so it
	 * outlives this activity and is emptied again in InitTextView.
	 */
	public static List<NewsItem> newsList1;
	public static List<NewsItem> newsList2;
	public static List<NewsItem> newsList3;
	/**
	 * Id extra from the launching intent, -1 when absent; being static, each onCreate overwrites
	 * it.
	 */
	public static int doctor = -1;
	private ViewPager mPager;// 页卡内容

	private TextView tvTabHot, tvTabMajor, tvTabMy;
	private ImageView ivBottomLine;

	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bottomLineWidth;// 动画图片宽度
	private int position_one, position_two, position_three;// 动画图片偏移量
	private Resources resources;

	private ArrayList<Fragment> fragmentsList;
	/**
	 * pageCount of the last response for each tab, handed to that tab's fragment by handler
	 * messages 0 to 2.
	 */
	int pageSize1;
	int pageSize2;
	int pageSize3;
	/**
	 * One request object shared by every request; each send overwrites class_id and page_no before
	 * calling requestPage.
	 */
	JSONObject obj = new JSONObject();

	FragmentTransaction transaction;
	DoctorDetailFragmeng doctorDetailFragmeng;
	PhoneQuestionListFragmeng phoneQuestionListFragmeng;
	DoctorQuestionListFragmeng doctorQuestionListFragmeng;

	FragmentManager fm;

	/**
	 * Messages 0 to 2 restart a tab's fragment at page 1 with its stored page count, after a
	 * first-page response or when the tab already has data; messages 3 to 5 only ask the fragment
	 * to refresh after an appended page.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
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

			default:
				break;
			}
		}
	};

	/**
	 * Back finishes the activity, and false is returned for every key, Back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}

	@Override
	public void onSetTitle(TextView tv) {
		tv.setText("观点");
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.opinion_detail);

		setButton();
		super.setSelectedButton(3);

		doctor = getIntent().getIntExtra("id", -1);
		resources = getResources();
		fm = getSupportFragmentManager();
		// The layout must be set before these calls, since each Init method looks up views;
		// InitWidth runs first so the cursor positions exist before any page change.
		transaction = fm.beginTransaction();
		InitWidth();
		InitTextView();
		InitViewPager();
		Log.i(TAG, "oncreate>>>>>>>>> + ");
	}

	/**
	 * The static lists may still hold items from an earlier instance; emptying them, without
	 * replacing them, makes tabs 1 and 2 count as empty and fetch on first selection.
	 */
	private void InitTextView() {
		if (newsList1 != null) {
			newsList1.clear();
		}
		if (newsList2 != null) {
			newsList2.clear();
		}
		if (newsList3 != null) {
			newsList3.clear();
		}

		tvTabHot = (TextView) findViewById(R.id.tv_tab_hot);
		tvTabMajor = (TextView) findViewById(R.id.tv_tab_Major);
		tvTabMy = (TextView) findViewById(R.id.tv_tab_my);

		// A label click only changes the pager item; the page-change listener then does the
		// animation, colouring and loading.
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
		// Pager order: page 0 is the detail fragment (class 13, request 1000), page 1 the doctor
		// question list (class 12, request 1001), page 2 the phone question list (class 14,
		// request 1002).
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		doctorDetailFragmeng = DoctorDetailFragmeng
				.newInstance("detail", this);

		phoneQuestionListFragmeng = PhoneQuestionListFragmeng.newInstance(
				"majorFragment", this);

		doctorQuestionListFragmeng = DoctorQuestionListFragmeng.newInstance("hotFragment", this);

		fragmentsList.add(doctorDetailFragmeng);
		fragmentsList.add(doctorQuestionListFragmeng);
		fragmentsList.add(phoneQuestionListFragmeng);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		// The listener is attached after item 0 is selected, so the first tab gets no
		// onPageSelected; its data comes from the request sent at the end of InitWidth's
		// animation.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化动画
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.filper_bg);
		// In onCreate the view has not been measured, so this is the width declared in the layout
		// params.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		Log.d(TAG, "cursor imageview width=" + bottomLineWidth);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// Centres the cursor in one third of the screen: with a 1080 px width and a 120 px cursor,
		// (360 - 120) / 2 = 120, so the cursor sits at 120, 480 and 840.
		offset = (int) (((screenW / 3.0) - bottomLineWidth) / 2);
		Log.i("MainActivity", "offset=" + offset);

		position_one = offset;
		position_two = position_one + (int) (screenW / 3.0);
		position_three = position_two + (int) (screenW / 3.0);

		// A zero-duration move with fillAfter snaps the cursor from its layout position to offset;
		// later moves are built from these same translation values.
		TranslateAnimation animation = new TranslateAnimation(0, offset, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(0);
		ivBottomLine.startAnimation(animation);

		// load the first tab once the cursor is in place
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				try {
					obj.put("class_id", 13);
					obj.put("page_no", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Request 1000 is handled as a first page of tab 0: newsList1 is cleared and
				// refilled, then message 0 restarts the fragment.
				requestPage(ACTION, obj, 1000, false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			myOnPageChangeListener(position);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * currIndex still holds the previous tab during the switch, so each case picks the move from
	 * that tab; for example going from tab 0 to tab 2 on a 1080 px screen translates the cursor
	 * from 120 to 840.
	 */
	public void myOnPageChangeListener(int position) {
		TranslateAnimation animation = null;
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
			// With no items yet, the fetch is put off until the cursor's move ends.
			if (newsList1 == null || newsList1.size() == 0) {

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(final Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(final Animation animation) {
						try {
							obj.put("class_id", 13);
							obj.put("page_no", 1);
							requestPage(ACTION, obj, 1000, true);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			} else {
				// The tab already has items, so message 0 only restarts the fragment at page 1
				// with the stored pageSize1.
				handler.sendEmptyMessage(0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, position_two, 0, 0);
				tvTabHot.setTextColor(resources.getColor(R.color.tab_menu));
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(position_three, position_two,
						0, 0);
				tvTabMy.setTextColor(resources.getColor(R.color.tab_menu));
			}
			tvTabMajor.setTextColor(resources.getColor(R.color.white));

			if (newsList2 == null || newsList2.size() == 0) {
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(final Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(final Animation animation) {
						try {
							// Tab 1 loads class 12 as request 1001.
							obj.put("class_id", 12);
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
				animation = new TranslateAnimation(position_two,
						position_three, 0, 0);
				tvTabMajor.setTextColor(resources.getColor(R.color.tab_menu));
			}
			tvTabMy.setTextColor(resources.getColor(R.color.white));

			if (newsList3 == null || newsList3.size() == 0) {
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(final Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(final Animation animation) {
						try {
							// Tab 2 loads class 14 as request 1002.
							obj.put("class_id", 14);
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
		}
		// Stored before the move starts, so the next selection animates from this tab.
		currIndex = position;
		if (animation != null) {
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// Unlike the initial snap, page changes slide the cursor over 300 ms and fillAfter
			// keeps it at the new tab.
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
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
			}
		}
	}

	/**
	 * Ids 1000 to 1002 are first pages, which clear the tab's list; 1003 to 1005 come from
	 * loadPage and append to it. Each case reads return_params, stores its pageCount (0 when
	 * missing, through optInt), adds every list entry as a NewsItem and posts the matching handler
	 * message.
	 */
	@Override
	public void onRequestPageFinished(JSONObject obj, int requestId,
			int pageIndex, boolean isPageEnd) {
		switch (requestId) {
		case 1000:
		case 1003:
			try {
				if (newsList1 == null) {
					// The static list starts null and is created on the first response for its
					// tab.
					newsList1 = new ArrayList<NewsItem>();
				}
				if (requestId == 1000)
					newsList1.clear();
				// getJSONObject throws when return_params is missing; the catch below then skips
				// the handler message, so the fragment is not updated.
				pageSize1 = obj.getJSONObject("return_params").optInt(
						"pageCount");
				JSONArray arr = obj.getJSONObject("return_params").optJSONArray(
						"list");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.optJSONObject(i);
						NewsItem item = new NewsItem(o);
						newsList1.add(item);
					}
				}
				if (requestId == 1000) {
					// The fragment update goes through the handler instead of running inside this
					// callback.
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1001:
		case 1004:
			try {
				if (newsList2 == null) {
					newsList2 = new ArrayList<NewsItem>();
				}
				if (requestId == 1001)
					newsList2.clear();
				pageSize2 = obj.getJSONObject("return_params").optInt(
						"pageCount");
				JSONArray arr = obj.getJSONObject("return_params").optJSONArray(
						"list");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.optJSONObject(i);
						NewsItem item = new NewsItem(o);
						newsList2.add(item);
					}
				}
				// First page restarts the fragment (message 1); an appended page only refreshes it
				// (message 4).
				if (requestId == 1001) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(4);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1002:
		case 1005:
			try {
				if (newsList3 == null) {
					newsList3 = new ArrayList<NewsItem>();
				}
				if (requestId == 1002)
					newsList3.clear();
				pageSize3 = obj.getJSONObject("return_params").optInt(
						"pageCount");
				JSONArray arr = obj.getJSONObject("return_params").optJSONArray(
						"list");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.optJSONObject(i);
						NewsItem item = new NewsItem(o);
						newsList3.add(item);
					}
				}
				// First page restarts the fragment (message 2); an appended page only refreshes it
				// (message 5).
				if (requestId == 1002) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Called back by a fragment for a page of a class id; classes 12, 13 and 14 map to the append
	 * requests 1004, 1003 and 1005, and any other class id sends nothing.
	 */
	@Override
	public void loadPage(int page, int classId) {
		try {
			// Both keys are overwritten in the shared obj even when classId matches no case below
			// and nothing is sent.
			obj.put("class_id", classId);
			obj.put("page_no", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For example loadPage(3, 12) sends page 3 of class 12 as request 1004, whose response is
		// appended to newsList2.
		switch (classId) {
		case 12:
			requestPage(ACTION, obj, 1004);
			break;
		case 13:
			requestPage(ACTION, obj, 1003);
			break;
		case 14:
			requestPage(ACTION, obj, 1005);
			break;
		default:
			break;
		}
	}

}
