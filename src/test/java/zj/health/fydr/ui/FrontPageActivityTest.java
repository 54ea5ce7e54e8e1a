/*
 * Robolectric tests of the front page against StandInServer data. They cover the six-row article
 * list and its thumbnails, the three-banner carousel with its dots and title, a one-banner data
 * set, pull-to-refresh and the double back press that exits. setUp resets the server and update
 * state through TestSupport, creates the activity and waits until the list adapter is set, so
 * every test starts from a loaded list. Tests that call TestSupport.useData change what is served
 * only for later requests. So they either build a new activity or trigger a reload.
 */
package zj.health.fydr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zj.health.fydr.TestSupport.await;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import net.brarario.health.wxcs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zj.health.fydr.TestSupport;
import zj.health.fydr.data.NewsItem;
import zj.health.fydr.ui.article.ArticleDetailActivity;
import zj.health.fydr.ui.other.OtherListActivity;

@RunWith(RobolectricTestRunner.class)
public class FrontPageActivityTest {

	private FrontPageActivity page;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		page = Robolectric.setupActivity(FrontPageActivity.class);
		list = (ListView) page.findViewById(R.id.listview1);
		await(() -> list.getAdapter() != null);
	}

	/**
	 * Returns the drawable resource an ImageView shows, from its background or its image, so a
	 * test can tell a placeholder from a loaded picture.
	 */
	private static int resId(ImageView view, boolean background) {
		return shadowOf(background ? view.getBackground() : view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void newsListShowsClassTwoWithThumbnailsAndOpensTheTappedArticle() {
		ListAdapter adapter = list.getAdapter();
		// The row count and the first row's title, summary and date all come from the default data
		// set.
		assertEquals(6, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("冬季流感高发，专家提醒及早接种疫苗", ((TextView) row.findViewById(R.id.newsTitle)).getText().toString());
		assertEquals("冬季流感高发，专家提醒及早接种疫苗。", ((TextView) row.findViewById(R.id.newsContent)).getText().toString().trim());
		assertEquals("2026-12-02", ((TextView) row.findViewById(R.id.newsDate)).getText().toString());
		// the thumbnail comes from the stand-in, then from the loader's memory
		await(() -> resId((ImageView) adapter.getView(0, null, list).findViewById(R.id.newsImage), false)
				!= R.drawable.common_article_logo);

		// Clicking position 2 must start ArticleDetailActivity with that row's id under the extra
		// id. The default of -1 makes a missing extra fail the check.
		list.performItemClick(row, 2, 2);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(((NewsItem) adapter.getItem(2)).id, open.getIntExtra("id", -1));
	}

	@Test
	public void bannersLoadAdvanceEveryThreeSecondsStopOnTouchAndOpenTheirArticle() {
		ViewPager pager = (ViewPager) page.findViewById(R.id.viewPage);
		LinearLayout dots = (LinearLayout) page.findViewById(R.id.view_group);
		TextView title = (TextView) page.findViewById(R.id.front_head_text);
		assertEquals(3, pager.getAdapter().getCount());
		ImageView first = (ImageView) pager.findViewWithTag(0);
		// The first banner starts on the head_1 placeholder, so any other resource means its image
		// has arrived.
		await(() -> shadowOf(first.getBackground()).getCreatedFromResId() != R.drawable.head_1);

		// Three seconds of looper time move the carousel exactly one page. The title text and the
		// focused dot follow to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("医院开通夜间门诊，方便上班族就医", title.getText().toString());
		assertEquals(R.drawable.dot_focused, resId((ImageView) dots.getChildAt(1), false));
		assertEquals(R.drawable.dot_normal, resId((ImageView) dots.getChildAt(0), false));

		// A touch-down with no matching up stops auto-advance. Six more seconds, which is two
		// periods, still leave the pager on page 1.
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, pager.getCurrentItem());

		// The banner on page 1 opens article id 2 from the data.
		pager.findViewWithTag(1).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("id", -1));
	}

	@Test
	public void oneBannerKeepsItsTitleOnLaterPages() throws Exception {
		// Removing index 2 before index 1 keeps the second index valid, which leaves only the
		// first banner.
		TestSupport.useData(data -> {
			data.getJSONArray("banners").remove(2);
			data.getJSONArray("banners").remove(1);
		});
		FrontPageActivity one = Robolectric.setupActivity(FrontPageActivity.class);
		ViewPager pager = (ViewPager) one.findViewById(R.id.viewPage);
		ImageView first = (ImageView) pager.findViewWithTag(0);
		await(() -> shadowOf(first.getBackground()).getCreatedFromResId() != R.drawable.head_1);
		// With one banner, moving to page 2 and back to 0 must still leave that banner's title.
		pager.setCurrentItem(2);
		pager.setCurrentItem(0);
		assertEquals("冬季流感高发，专家提醒及早接种疫苗",
				((TextView) one.findViewById(R.id.front_head_text)).getText().toString());
	}

	@Test
	public void closingTheScreenStopsTheCarousel() {
		ActivityController<FrontPageActivity> closed = Robolectric.buildActivity(FrontPageActivity.class).setup();
		ViewPager pager = (ViewPager) closed.get().findViewById(R.id.viewPage);
		// The screen is destroyed before three seconds of idling, so any advance still pending
		// would move the pager off page 0.
		closed.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void pullingDownReloadsTheListAndShowsTheUpdateTime() throws Exception {
		// Only the first article's title changes, so seeing it in row 0 proves the list was
		// fetched again.
		TestSupport.useData(data -> data.getJSONArray("articles").getJSONObject(0).put("title", "刷新后的标题"));
		View refresh = page.findViewById(R.id.pullDownView1);
		long now = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Drags down in 60 px steps from y=10 and releases at y=400, a 390 px pull, to pass the
		// touch slop and start a refresh.
		for (int y = 60; y <= 400; y += 60) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));

		await(() -> "刷新后的标题".equals(((NewsItem) list.getAdapter().getItem(0)).title_content));
		// The toast and the updated-at text show the refresh finished. Only 年 is checked because
		// the exact time varies.
		assertEquals("首页刷新成功", ShadowToast.getTextOfLatestToast());
		TextView updatedAt = (TextView) page.findViewById(R.id.pull_to_refresh_updated_at);
		assertTrue(updatedAt.getText().toString().contains("年"));
	}

	@Test
	public void backTwiceFinishesEveryRegisteredActivity() {
		// exit_count is static, so it is zeroed to make the next press count as the first.
		FrontPageActivity.exit_count = 0;
		// OtherListActivity registers itself with ActivityManager, so the second press must finish
		// it too.
		OtherListActivity other = Robolectric.setupActivity(OtherListActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("请再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		// The second press finishes both the front page and every other registered activity.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(page.isFinishing());
		assertTrue(other.isFinishing());
	}
}
