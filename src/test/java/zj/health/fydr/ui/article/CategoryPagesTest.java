/*
 * Covers the three-tab category pages, which keep each tab's loaded articles in public static
 * lists named newsList1 to newsList3. tabList reads these lists by reflection, so one helper
 * serves every page class. awaitList polls them while advancing the main looper in 50 ms steps, so
 * animations and posted updates run between checks. The first test follows one page through
 * paging, opening a row, switching tabs and returning to tabs already loaded; the other tests
 * check the first title in each tab of each page.
 */
package zj.health.fydr.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static zj.health.fydr.TestSupport.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import net.brarario.health.wxcs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zj.health.fydr.TestSupport;
import zj.health.fydr.data.NewsItem;

@RunWith(RobolectricTestRunner.class)
public class CategoryPagesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	/**
	 * The cast is unchecked because the field's element type can't be verified at run time. A
	 * reflection failure is rethrown unchecked, so the call can sit inside a lambda.
	 */
	@SuppressWarnings("unchecked")
	private static List<NewsItem> tabList(Class<?> page, int tab) {
		try {
			return (List<NewsItem>) page.getField("newsList" + tab).get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits, letting animations run, until the tab's list exists and is ready. */
	private static void awaitList(Class<?> page, int tab, Predicate<List<NewsItem>> ready) {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			List<NewsItem> list = tabList(page, tab);
			// A null list means the tab hasn't loaded yet, so polling goes on instead of failing.
			return list != null && ready.test(list);
		});
	}

	private static void awaitItems(Class<?> page, int tab, int count) {
		awaitList(page, tab, list -> list.size() == count);
	}

	/** Opens the page and checks the first title of each tab's class. */
	private static void checkTabClasses(Class<? extends Activity> type, String... firstTitles) {
		Activity page = Robolectric.setupActivity(type);
		int[] tabs = { R.id.tv_tab_hot, R.id.tv_tab_Major, R.id.tv_tab_my };
		for (int tab = 1; tab <= 3; tab++) {
			page.findViewById(tabs[tab - 1]).performClick();
			awaitList(type, tab, list -> !list.isEmpty());
			assertEquals(firstTitles[tab - 1], tabList(type, tab).get(0).title_content);
		}
	}

	@Test
	public void tabsLoadOnceMoveTheUnderlinePageAtTheBottomAndOpenRows() {
		DynamicalDetailPage page = Robolectric.setupActivity(DynamicalDetailPage.class);
		// The first tab loads when the page opens, with ten items.
		awaitItems(DynamicalDetailPage.class, 1, 10);
		ListView first = (ListView) page.doctorDetailFragmeng.getView();
		assertEquals(10, first.getAdapter().getCount());

		// the bottom of the first tab asks for page 2 of class 3, which is appended
		page.doctorDetailFragmeng.onScroll(first, 0, 10, 10);
		// onScroll with first 0, ten visible and ten in total puts the last row in view, and the
		// idle scroll state then asks for more.
		page.doctorDetailFragmeng.onScrollStateChanged(first, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		awaitItems(DynamicalDetailPage.class, 1, 12);
		assertEquals(12, first.getAdapter().getCount());
		assertEquals("医院举行新员工入职培训", DynamicalDetailPage.newsList1.get(11).title_content);

		// Row 11 is the last appended item, and its id must arrive as the "id" extra.
		first.performItemClick(null, 11, 11);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(DynamicalDetailPage.newsList1.get(11).id, open.getIntExtra("id", -1));

		TextView hot = (TextView) page.findViewById(R.id.tv_tab_hot);
		TextView major = (TextView) page.findViewById(R.id.tv_tab_Major);
		major.performClick();
		awaitItems(DynamicalDetailPage.class, 2, 2);
		// The selected tab takes white text, and the tab it left takes the tab_menu color.
		assertEquals(page.getResources().getColor(R.color.white), major.getCurrentTextColor());
		assertEquals(page.getResources().getColor(R.color.tab_menu), hot.getCurrentTextColor());
		// The underline animation is evaluated at its end time to read the final x translation.
		// This must centre the line in the second third: ((w/3 − l)/2) + w/3, each part truncated.
		// For a screen width of 480 and a line width of 100, that is 30 + 160 = 190.
		Animation move = page.findViewById(R.id.filper_bg).getAnimation();
		Transformation end = new Transformation();
		move.getTransformation(move.getStartTime() + move.getDuration(), end);
		float[] m = new float[9];
		end.getMatrix().getValues(m);
		int screen = page.getResources().getDisplayMetrics().widthPixels;
		int line = page.findViewById(R.id.filper_bg).getLayoutParams().width;
		assertEquals((int) ((screen / 3.0 - line) / 2) + (int) (screen / 3.0), m[Matrix.MTRANS_X], 0.5);

		// coming back to loaded tabs asks the server nothing
		Dialog lastRequest = ShadowDialog.getLatestDialog();
		// The latest dialog stays the same object after switching tabs back and forth with a
		// second of idle time, and tab 2 still holds two items.
		hot.performClick();
		major.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(lastRequest, ShadowDialog.getLatestDialog());
		assertEquals(2, DynamicalDetailPage.newsList2.size());
	}

	@Test
	public void dynamicalTabsShowClasses3To5() {
		checkTabClasses(DynamicalDetailPage.class, "医院举办义诊进社区活动", "心内科开展新型介入手术", "健康讲座：科学减重从饮食开始");
	}

	@Test
	public void opinionTabsShowClasses13_12_14() {
		checkTabClasses(OpinionDetailPage.class, "专家：睡眠不足影响免疫力", "医生谈：小病也要规范就医", "一位患者家属的感谢信");
	}

	@Test
	public void treatmentTabsShowClasses10_11_9() {
		checkTabClasses(TreatmentDetailPage.class, "秋冬季节如何预防心脑血管病", "糖尿病规范治疗指南解读", "术后康复训练要点");
	}

	@Test
	public void introductionTabsShowClasses6To8() {
		checkTabClasses(IntroductionDetailPage.class, "什么是脂肪肝", "胃镜检查前要做哪些准备", "抗生素不是消炎药");
	}
}
