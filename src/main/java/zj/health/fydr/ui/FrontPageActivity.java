/*
 * Builds a home screen with a three-page banner carousel that rotates every three seconds above an
 * article list, which the user can refresh by pulling it down. onCreate sizes the banner from the
 * screen width, inflates the placeholder pages and indicator dots, starts rotation and requests
 * the article list. When the list arrives, onRequestFinished shows it and then requests banner
 * data. Each banner image loads on its own thread and is posted by page index to freshHandler. The
 * static url, titles, ids and pageDefault collections are shared by every instance of this screen.
 * Pulling the list down re-sends the list request and ends the refresh with a timestamp.
 */
package zj.health.fydr.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brarario.health.wxcs.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zj.health.fydr.data.NewsItem;
import zj.health.fydr.ui.article.ArticleDetailActivity;
import zj.health.fydr.ui.other.OtherListActivity;
import zj.health.fydr.util.FileCache;
import zj.health.fydr.util.Util;

public class FrontPageActivity extends AbsCommonActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.UpdateHandle {
	// 首页列表查询接口
	public static final String ACTION = "api.fydr.infection.find_infection_list";
	/**
	 * Request ids are offsets from this base: FIRST_ID + 1 is the list request and FIRST_ID + 2
	 * the carousel request. onRequestFinished treats every id other than FIRST_ID + 2 as list
	 * data.
	 */
	private static final int FIRST_ID = 1000;
	/**
	 * Message code that handler turns into the refresh-success toast.
	 */
	private static final int REFRESH_PAGE = 1004;
	/**
	 * Static, so all instances share it: the first back press sets it to 1 and the second exits
	 * the app; onRestart and onNewIntent reset it to 0.
	 */
	public static int exit_count = 0;
	/**
	 * Last carousel position chosen, written by onPageSelected.
	 */
	public static int curp = 0;
	public static final int ANSWER_ID = FIRST_ID;
	public static final int ADD_CLICK = FIRST_ID + 6;

	private ImageView title_settings;
	private Context context;
	// 存放动态生成的小圆点
	private ArrayList<ImageView> dotList;
	private LayoutInflater inflater;
	// 页面容器
	private ViewPager viewPager;
	// 存放小圆点的linearLayout
	private LinearLayout viewGroupLayout;

	private ListView list;

	/**
	 * Sets the number of carousel pages and dots, and the wrap modulus in AutoPlayHandler;
	 * pageDefault supplies placeholders for indices 0 to 2 only.
	 */
	private int pageIdLen = 3;

	private Button back;

	PullToRefreshListView refresh;

	MyAdapter adapter;

	View mFooter;

	// 用来存放所有url地址
	private static List<String> url = new ArrayList<String>();
	// 用来存放所有标题
	private static List<String> titles = new ArrayList<String>();
	// 小圆点获取焦点时显示的图片
	private Drawable dot_focused;
	// 小圆点没有获取焦点的时候
	private Drawable dot_unfocused;
	// 用于显示图片的imageview
	private ImageView pageImage;
	/**
	 * Inflated page layouts keyed by index; the adapter count is its size, and freshHandler finds
	 * a page by its index here.
	 */
	private HashMap<Integer, View> pageList;
	// 标题
	private TextView front_head_text;
	// 用来存放id
	private static Map<Integer, String> ids = new HashMap<Integer, String>();

	/**
	 * Filled once by initDefault while empty; being static, later instances reuse these drawables.
	 */
	private static Map<Integer, Drawable> pageDefault = new HashMap<Integer, Drawable>();
	public Handler mHandler = new Handler();
	private List<NewsItem> mItems = new ArrayList<NewsItem>();

	private Context mContext;
	private int j = 300;

	public int height;

	public int width;
	// 界面资源
	private Resources res = null;

	private DisplayMetrics dis = new DisplayMetrics();

	
	/**
	 * Created on the main thread, so the toast runs there; every other message code is ignored.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {		
	    	switch (msg.what) {
	    	case REFRESH_PAGE:
	    		//刷新完成之后显示toast
		  		Toast.makeText(FrontPageActivity.this,"首页刷新成功", Toast.LENGTH_SHORT).show();

	    		
				break;
			default:				
				break;
			}
		}
	};
	
	
	/**
	 * Returns false for every key, leaving the event unconsumed; only the back key changes
	 * exit_count.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exit_count == 1) {
				ActivityManager.getInstance().exit();
			} else {
				Toast.makeText(FrontPageActivity.this, "请再按一次退出",
						Toast.LENGTH_SHORT).show();
				exit_count++;
			}
		}
		return false;
	}

	// 标题栏的设置按钮打开更多页面
	@Override
	public boolean hasSettings() {
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {

		// Registers this screen so ActivityManager.exit() can close it with the rest.
		ActivityManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.front_main);					
		refresh = (PullToRefreshListView) findViewById(R.id.pullDownView1);
		refresh.setUpdateHandle(this);
		// 获得当前窗体对象
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		setButton();
		super.setSelectedButton(1);
		// 检查软件更新并更新
		if (Util.isShowCheck) {
			this.checkForUpdate();
		}

		if (pageDefault.size() == 0) {
			initDefault();
		}
		context = this;

		res = getResources();
		sp = getSharedPreferences("user_point_add", MODE_PRIVATE);

		list = (ListView) findViewById(R.id.listview1);
		mContext = this;

		
		// finish() does not return early, so the rest of onCreate still runs on an exit intent.
		Intent i = getIntent();
		boolean isExit = i.getBooleanExtra("exit", false);
		if (isExit) {
			finish();
		}

		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.GONE);

		// 获取服务
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 指向xml中定义的控件
		viewPager = (ViewPager) findViewById(R.id.viewPage);
		viewGroupLayout = (LinearLayout) findViewById(R.id.view_group);

		front_head_text = (TextView) findViewById(R.id.front_head_text);

		title_settings = (ImageView) findViewById(R.id.settings);
		title_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(FrontPageActivity.this,
						OtherListActivity.class));

			}
		});

		/** 初始化必须在adapter之前 **/
		pageList = new HashMap<Integer, View>();
		dotList = new ArrayList<ImageView>();
		/** 设置获得焦点时的图片 **/
		dot_focused = res.getDrawable(R.drawable.dot_focused);

		/** 设置没获得焦点的时候,也由代码来控制,具体表现为设置了图片 **/
		dot_unfocused = res.getDrawable(R.drawable.dot_normal);

		/** 小圆点的布局参数 **/
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				10, 10);
		layoutParams.setMargins(5, 0, 5, 0);

		LinearLayout.LayoutParams image_pa = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		height = dis.heightPixels;
		width = dis.widthPixels;

		// Keeps the banner at a 540:285 ratio; for example a width of 1080 gives h = 1080 * 285 /
		// 540 = 570.
		int h = (width * 285) / 540;

		// 重置ViewPager的大小
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.height = h;
		params.width = width;

		image_pa.width = width;
		image_pa.height = h;

		/** 向布局容器,添加小圆点图片 **/
		for (int j = 0; j < pageIdLen; j++) {

			LinearLayout pageView = (LinearLayout) inflater.inflate(
					R.layout.viewpager, null);
			pageImage = (ImageView) pageView.findViewById(R.id.page_image);
			pageImage.setBackgroundDrawable(pageDefault.get(j));
			// The Integer tag lets instantiateItem and freshHandler find this image again with
			// findViewWithTag(position).
			pageImage.setTag(j);
			pageImage.setLayoutParams(image_pa);
			pageImage.setOnClickListener(this);
			pageList.put(j, pageView);

			ImageView dotView = new ImageView(context);
			dotView.setLayoutParams(layoutParams);
			// Dot 0 starts focused to match the ViewPager's first page; MyOnChangeListener moves
			// focus after that.
			if (j == 0) {// 默认选中第一张图片
				dotView.setImageDrawable(dot_focused);
			} else {
				dotView.setImageDrawable(dot_unfocused);
			}

			viewGroupLayout.addView(dotView);
			dotList.add(dotView);
		}

		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		/** 设置ViewPager状态改变的监听器 **/
		viewPager.setOnPageChangeListener(new MyOnChangeListener());
		// Any touch clears the flag, and autoPlay() is only called from onCreate, so rotation
		// stays stopped for the rest of this screen's life; returning false still lets the pager
		// handle the swipe.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				autoPlay = false;
				return false;
			}
		});

		autoPlay = true;
		autoPlay();
		JSONObject obj = new JSONObject();
		try {
			// Request id FIRST_ID + 1 routes the response to the list branch of onRequestFinished;
			// banners are only requested after it arrives.
			request(ACTION, obj.put("class_id", 2), FIRST_ID + 1, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		exit_count = 0;

	}

	public void onResume() {

		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestFinished(JSONObject obj, int id) {
		// Carousel response. The static url and titles lists are refilled from each response,
		// while ids is keyed by index and overwritten. Only indices
		// 0..pageIdLen-1 have a page. A larger index would make freshHandler look up a missing
		// page.
		if (id == FIRST_ID + 2) {
			try {
				JSONObject ret = obj.optJSONObject("return_params");
				JSONArray arr = ret.optJSONArray("list");

				if (arr.length() > 0) {
					url.clear();
					titles.clear();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject _news = (JSONObject) arr.get(i);
						url.add(_news.optString("imageUrl"));
						titles.add(_news.optString("alt"));
						ids.put(i, _news.optString("href"));
						loadDrawable("http://api.health-portal.example"
								+ _news.optString("imageUrl"),i);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// List response. It replaces the items and then asks for the carousel banners, which
			// come back under FIRST_ID + 2.
			mItems = new ArrayList<NewsItem>();

			try {
				JSONObject ret = obj.optJSONObject("return_params");
				JSONArray list = ret.optJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject _news = (JSONObject) list.get(i);
					NewsItem item = new NewsItem(_news);
					mItems.add(item);
				}
				// The banner request goes out only after every list item parses; an exception
				// above skips it and the list refresh.
				request("api.fydr.user.logo", new JSONObject().put("place", 13)
						.put("top_no", 3), FIRST_ID + 2, false);

				// The adapter is set through runOnUiThread, which runs it at once if already on
				// the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						initListView();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 首页列表
	 */
	private void initListView() {

		list.setDividerHeight(0);
		list.setAdapter(new ArticleImageListAdapter(this, mItems, list));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener reads the mItems field when clicked; each list response replaces
				// that field before initListView sets the new adapter, so positions match the
				// shown rows.
				NewsItem item = mItems.get(position);
				Intent i = new Intent(FrontPageActivity.this,
						ArticleDetailActivity.class);
				i.putExtra("id", item.id);
				i.putExtra("SMALL_PHOTO", item.smallPhoto);
				startActivity(i);
			}
		});

	}

	/**
	 * All three placeholders use the same drawable.
	 */
	public void initDefault() {
		pageDefault.put(0, getResources().getDrawable(R.drawable.head_1));
		pageDefault.put(1, getResources().getDrawable(R.drawable.head_1));
		pageDefault.put(2, getResources().getDrawable(R.drawable.head_1));
	}

	/**
	 * Page clicks reach the listener that instantiateItem sets on the same image view, which
	 * replaces this one.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		// Ends the carousel loop, so no tick runs on the closed screen.
		autoPlay = false;
		// Removes the pending tick; code 0 matches both the first message and every
		// obtainMessage(0) tick.
		autoPlayHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		System.out.println("onStop()");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		exit_count = 0;
	}

	/**
	 * Pages are reused views from pageList, so destroyItem must remove a view before
	 * instantiateItem can add it again.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 将View添加在ViewPager中了,用这种方式实现了默认显示第一个界面
		 * */
		@Override
		public Object instantiateItem(View container, final int position) {

			((ViewPager) container).addView(pageList.get(position));
			// ids is read at click time, so banner links that arrive later work without rebuilding
			// pages; a link must be a whole decimal number for Integer.parseInt.
			pageList.get(position).findViewWithTag(position)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (ids.get(position) != null
									&& !"".equals(ids.get(position))) {
								Intent i = new Intent(FrontPageActivity.this,
										ArticleDetailActivity.class);
								i.putExtra("id", Integer.parseInt(ids
										.get(position)));
								startActivity(i);
							}
						}
					});
			return pageList.get(position);
		}

		/** 销毁特定position位置的界面 **/
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(pageList.get(position));
		}

	}

	/**
	 * Keeps the dots and header title in step with the visible page.
	 */
	private class MyOnChangeListener implements ViewPager.OnPageChangeListener {
		/** oldPosition代表被替换之前的界面位置,默认为第一个界面,下标是0 **/
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/** position是指新的页面的位置 **/
		@Override
		public void onPageSelected(int position) {
			curp = position;
			// The title only changes when this page's banner title has arrived. Until then the
			// header keeps its old text.
			if (position < titles.size())
				front_head_text.setText(titles.get(position));
			/**
			 * 为什么在这里需要先将被选中的设置为没选中的图片呢 应为当当前界面被选中的时候,那么旧的没被选中的应该是之前那个
			 * */
			dotList.get(oldPosition).setImageDrawable(dot_unfocused);
			dotList.get(position).setImageDrawable(dot_focused);

			/** 再将被选中的界面位置赋给旧的那个标志 **/
			oldPosition = position;
		}

	}

	private boolean autoPlay = false;
	/**
	 * Its code is 0 by default; it starts the first tick, and each later tick posts a newly
	 * obtained message.
	 */
	Message message = new Message();

	/**
	 * Each tick moves ahead one page and wraps: with pageIdLen 3, page 2 becomes (2 + 1) % 3 = 0.
	 * A tick only posts the next one while autoPlay is true, so clearing the flag ends the chain.
	 */
	class AutoPlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (autoPlay) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)
						% pageIdLen);
				message = autoPlayHandler.obtainMessage(0);
				list.requestFocus();

				sendMessageDelayed(message, 3000);
			}
		}
	}

	AutoPlayHandler autoPlayHandler = new AutoPlayHandler();

	private void autoPlay() {

		autoPlay = true;
		autoPlayHandler.sendMessageDelayed(message, 3000);

	}

	/**
	 * Clears Util.isShowCheck first, so later onCreate calls skip the check. When Util.sNeedUpdate
	 * is 2, a dialog that cannot be cancelled offers only updating or quitting, and both close the
	 * app; otherwise checkUpdate decides.
	 */
	public void checkForUpdate() {
		Util.isShowCheck = false;
		if (Util.sNeedUpdate == 2) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					FrontPageActivity.this);
			dialog.setCancelable(false);

			dialog.setTitle("强制升级提示")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("现在马上升级吗?")
					.setPositiveButton("立即更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri.parse(Util.link));
									startActivity(intent);
									ActivityManager.getInstance().exit();
								}
							})
					.setNegativeButton("退出软件",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityManager.getInstance().exit();
								}
							}).create().show();
		} else {
			checkUpdate(FrontPageActivity.this, false);
		}
	}

	Drawable cachedImage = null;
	/**
	 * msg.what is the page position and msg.obj is the loaded drawable, which may be null if both
	 * disk and network loading failed; the page then keeps its placeholder.
	 */
	Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what must be a page index from 0 to 2, or no page is found here.
			View view = pageList.get(msg.what);
			View imageview = view.findViewWithTag(msg.what);
			if (msg.obj != null)
				imageview.setBackgroundDrawable((Drawable) msg.obj);
			// Tells the pager its pages changed after a banner image is set.
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Starts one thread per image, tries the disk cache before the network, and posts a message
	 * even when both fail, leaving obj null.
	 */
	public void loadDrawable(final String imageUrl, final int position) {

		if (imageUrl != null) {

			new Thread() {
				public void run() {
					Drawable image = null;
					try {
						// The instance is not kept; only the static loaders below are called.
						new FileCache(
								FrontPageActivity.this, "fydr/Cache/frontPage");
						image = FileCache.loadImageFromDisk(imageUrl);
						if (image == null) {
							image = FileCache.loadImageFromUrl(imageUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					cachedImage = image;

					Message message = freshHandler.obtainMessage(position,
							image);
					freshHandler.sendMessage(message);
				}
			}.start();
		}
	}

	@Override
	public void onUpdate() {
		// Called by PullToRefreshListView when the user pulls the list down.
		new GetDataTask().execute();
		
	}
	/**
	 * doInBackground only posts the request to the UI thread and returns null at once, so
	 * onPostExecute ends the refresh and shows the toast without waiting for the response.
	 */
	private class GetDataTask extends AsyncTask<Void,Void,String[]>{
		// 后台处理部分   
	     @Override    
	     protected String[] doInBackground(Void... params) {    
	         runOnUiThread(new Runnable(){  
	             @Override  
	             public void run() {  
	                 try {  
	                       
	    	              JSONObject obj = new JSONObject();
	    	         					// Uses the request overload that takes no request id.
	    	         					request(ACTION, obj.put("class_id", 2), false);
	                 } catch (Exception e) {  
	                     e.printStackTrace();  
	                 }  
	            }  
	        });  
	          return null;    
	        }    
	  
	    @Override    
	      protected void onPostExecute(String[] result) {    
	            // myHandler ignores the message code and stamps the current time on the refresh
	            // header.
	            myHandler.sendEmptyMessage(1);	
	              super.onPostExecute(result);    
	    	   handler.sendEmptyMessage(REFRESH_PAGE);
	      }  		
	}
	/**
	 * Tied to the main looper, so endUpdate runs on the UI thread.
	 */
	private final Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			 SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy年MM月dd日   HH:mm:ss     ");       
			  Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
			  String   str   =   formatter.format(curDate); 
			refresh.endUpdate(str);
		}
	};

}
