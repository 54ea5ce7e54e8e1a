/*
 * Hosts a three-tab pager of article fragments and loads each tab's list from one server action,
 * told apart by class_id. InitWidth measures the tab indicator, and when its zero-length slide
 * ends it requests page 1 of class 10. Tab taps move the pager, and each page change slides the
 * indicator and fetches page 1 for a tab whose list is empty. Replies arrive in
 * onRequestPageFinished, which fills that tab's static list and posts a message so the Handler
 * refreshes the matching fragment. Later pages go through loadPage, which appends instead of
 * replacing.
 */
package zj.health.fydr.ui.article;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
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
import zj.health.fydr.ui.article.treatment.DoctorDetailFragmeng;
import zj.health.fydr.ui.article.treatment.DoctorQuestionListFragmeng;
import zj.health.fydr.ui.article.treatment.PhoneQuestionListFragmeng;

public class TreatmentDetailPage extends AbsCommonFlagmentActivity implements
		ButtonClick {

	private static final String TAG = "ShareDiseasePageFragmeng";
	private TextView tvTabHot;
	private TextView tvTabMajor;
	private TextView tvTabMy;
	/**
	 * Static, so these lists outlive this activity and are shared by every instance; list 1, 2 and
	 * 3 hold pager pages 0, 1 and 2, fed by class ids 10, 11 and 9.
	 */
	public static List<NewsItem> newsList1;
	public static List<NewsItem> newsList2;
	public static List<NewsItem> newsList3;
	/**
	 * Page counts read from "pageCount"; optInt leaves 0 when the key is absent.
	 */
	int pageSize1;
	int pageSize2;
	int pageSize3;
	private ViewPager mPager;//页卡内容 
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;
	/**
	 * myOnPageChangeListener reads this to choose the indicator's start x, then overwrites it with
	 * the new page.
	 */
	private int currIndex = 0;//当前页卡编号
	private int bottomLineWidth;//动画图片宽度
	private int offset = 0;//动画图片偏移量 
	/**
	 * Pixel x positions of the indicator under each of the three tabs, set once in InitWidth.
	 */
	private int position_one, position_two, position_three;//动画图片位移

	DoctorDetailFragmeng doctorDetailFragmeng;
	DoctorQuestionListFragmeng doctorQuestionListFragmeng;
	PhoneQuestionListFragmeng phoneQuestionListFragmeng;
	FragmentManager fm;
	FragmentTransaction transaction;
	private Resources resources;
	/**
	 * Id from the launching intent, or -1 when the intent has no "id" extra; static, so it can be
	 * read without a reference to this activity.
	 */
	public static int doctor=-1;
	/**
	 * Every request here uses this one action; only class_id and page_no in obj change.
	 */
	public static final String ACTION = "api.fydr.infection.find_infection_list";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, but the method returns false for every key, so no key event
		// is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onSetTitle(TextView tv) {
		tv.setText("防治");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.treatment_detail);
		setButton();
		super.setSelectedButton(4);
		doctor=this.getIntent().getIntExtra("id", -1);
		resources = this.getResources();
		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		// The first request is sent only when InitWidth's animation ends, after onCreate returns,
		// so InitTextView's clearing of the static lists runs before new data arrives.
		InitWidth();
		InitTextView();
		InitViewPager();
		Log.i(TAG, "oncreate>>>>>>>>> + ");
	}

	/**
	 * Empties any lists left by an earlier instance and wires the three tab labels to pager pages.
	 */
	private void InitTextView() {
		//清空之前的数据  避免数据叠加	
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

		// One listener class serves all tabs and routes by the clicked view's id.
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
	 * The list order fixes page indexes: the detail fragment is page 0, the doctor question list
	 * page 1, and the phone question list page 2, matching Handler messages 0, 1 and 2.
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		doctorDetailFragmeng = DoctorDetailFragmeng.newInstance("detail",this);
		phoneQuestionListFragmeng = PhoneQuestionListFragmeng.newInstance(
				"majorFragment",this);
		doctorQuestionListFragmeng = DoctorQuestionListFragmeng.newInstance(
				"hotFragment",this);

		fragmentsList.add(doctorDetailFragmeng);
		fragmentsList.add(doctorQuestionListFragmeng);
		fragmentsList.add(phoneQuestionListFragmeng);

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		// Page 0 is selected before the change listener is attached, so no page-selected callback
		// fires here and the first load comes from InitWidth.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Sizes the tab indicator against a third of the screen width.
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.filper_bg);
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		Log.d(TAG, "cursor imageview width=" + bottomLineWidth);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the indicator in a third of the screen: with a 1080px screen and a 200px
		// indicator, (360 - 200) / 2 gives 80, so positions are 80, 440 and 800.
		offset = (int) ((screenW / 3.00 - bottomLineWidth) / 2);
		Log.i("MainActivity", "offset=" + offset);
		position_one = offset;
		position_two = position_one + (int) (screenW / 3.00);
		position_three = position_two + (int) (screenW / 3.00);
		// A zero-length slide with fill-after parks the indicator under the first tab at startup.
		Animation animation = new TranslateAnimation(0, offset, 0, 0);//平移动画 
		animation.setFillAfter(true);//动画终止时停留在最后一帧，不然会回到没有执行前的状态 
		animation.setDuration(0);//动画持续时间，单位为毫秒	
		ivBottomLine.startAnimation(animation);//是用ImageView来显示动画的 
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Loads page 1 of class 10 under key 1000, passing refresh false where tab switches
			// pass true.
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					obj.put("class_id", 10);
					obj.put("page_no", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				requestPage(ACTION, obj, 1000, false);
			}
		});
	}

	/**
	 * One object shared by every request; each put overwrites the previous value, so it holds
	 * whichever parameters were built last.
	 */
	JSONObject obj = new JSONObject();

	/**
	 * Keys 1000 to 1002 are first-page loads and 1003 to 1005 are further pages, paired by tab as
	 * 1000/1003, 1001/1004 and 1002/1005.
	 */
	@Override
	public void onRequestPageFinished(JSONObject jObj, int handler_key,
			int page_no, boolean refresh) {
		if (handler_key == 1000 || handler_key == 1003) {
			try {
				if (newsList1 == null) {
					newsList1 = new ArrayList<NewsItem>();
				}
				// A first-page key replaces the list; a further-page key appends to it.
				if (handler_key == 1000) {
					newsList1.clear();
				}
				// getJSONObject throws when "return_params" is missing, and the catch only prints
				// it, so no message is posted and the fragment keeps its old view.
				pageSize1 = jObj.getJSONObject("return_params").optInt("pageCount");
				JSONArray arr = jObj.getJSONObject("return_params").optJSONArray(
						"list");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.optJSONObject(i);
						NewsItem item = new NewsItem(o);
						newsList1.add(item);
					}
				}
				// The list was filled on this call's thread; the Handler does the fragment work.
				if (handler_key == 1000) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (handler_key == 1001 || handler_key == 1004) {
			try {
				if (newsList2 == null) {
					newsList2 = new ArrayList<NewsItem>();
				}
				if (handler_key == 1001) {
					newsList2.clear();
				}
				pageSize2 = jObj.getJSONObject("return_params").optInt("pageCount");
				JSONArray arr = jObj.getJSONObject("return_params").optJSONArray(
						"list");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.optJSONObject(i);
						NewsItem item = new NewsItem(o);
						newsList2.add(item);
					}
				}
				if (handler_key == 1001) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (handler_key == 1002 || handler_key == 1005) {
			try {
				if (newsList3 == null) {
					newsList3 = new ArrayList<NewsItem>();
				}
				if (handler_key == 1002) {
					newsList3.clear();
				}
				pageSize3 = jObj.getJSONObject("return_params").optInt("pageCount");
				JSONArray arr = jObj.getJSONObject("return_params").optJSONArray(
						"list");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.optJSONObject(i);
						NewsItem item = new NewsItem(o);
						newsList3.add(item);
					}
				}
				if (handler_key == 1002) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tab positions map to class ids as follows: 0 is class 10, 1 is class 11 and 2 is class 9.
	 * These match the switch in loadPage, so the two must be changed together.
	 */
	public void myOnPageChangeListener(int position) {
		Animation animation = null;
		// Keeps the pager in step when this is called directly instead of from a swipe.
		mPager.setCurrentItem(position);
		switch (position) {
			case 0:
				// The slide starts from the x of the previous tab, chosen by currIndex; that tab's
				// label is reset to the menu colour.
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_two, offset, 0, 0);
					tvTabMajor.setTextColor(resources
							.getColor(R.color.tab_menu));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_three, offset, 0, 0);
					tvTabMy.setTextColor(resources.getColor(R.color.tab_menu));
				}
				tvTabHot.setTextColor(resources.getColor(R.color.white));
				// Fetches page 1 only once the slide ends and only if this tab has no data yet;
				// otherwise message 0 rebuilds the fragment from the cached list.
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
								obj.put("class_id", 10);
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
				// Same pattern for page 1: slide to position_two, then load class 11 under key
				// 1001 if its list is empty.
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0, 0);
					tvTabHot.setTextColor(resources
							.getColor(R.color.tab_menu));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_three, position_two, 0, 0);
					tvTabMy.setTextColor(resources.getColor(R.color.tab_menu));
				}
				tvTabMajor.setTextColor(resources.getColor(R.color.white));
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
								obj.put("class_id", 11);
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
				// Same pattern for page 2: slide to position_three, then load class 9 under key
				// 1002 if its list is empty.
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_three, 0, 0);
					tvTabHot.setTextColor(resources
							.getColor(R.color.tab_menu));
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
								obj.put("class_id", 9);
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
		// Updated before the animation starts so the next call slides from this tab.
		currIndex = position;
		if (animation != null) {
			// Tab switches slide over 300 ms and, with fill-after, stay at the end point.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}

	/**
	 * Requests a later page of a tab, mapping class id to an append key (9 to 1005, 10 to 1003, 11
	 * to 1004); any other class id only updates obj and sends nothing.
	 */
	@Override
	public void loadPage(int page, int classId) {
		try {
			obj.put("class_id", classId);
			obj.put("page_no", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (classId) {
			case 9:
				requestPage(ACTION, obj, 1005);
				break;
			case 10:
				requestPage(ACTION, obj, 1003);
				break;
			case 11:
				requestPage(ACTION, obj, 1004);
				break;
		}
	}

	/**
	 * Created while the activity's fields are set up, so it is bound to the main thread's looper
	 * and every fragment call below runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Messages 0 to 2 rebuild a fragment at page 1 with the new page count; 3 to 5
				// only notify it that more items were appended.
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
		};
	};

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
			}
		}
	}

	/**
	 * Only onPageSelected acts; scroll and state callbacks are left empty.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			myOnPageChangeListener(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}
}
