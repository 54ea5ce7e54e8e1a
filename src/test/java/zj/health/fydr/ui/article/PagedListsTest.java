/*
 * Checks the single-list article pages. DynamicalActivity appends the next page when scrolled to
 * the end and drops its loading footer. TreatmentActivity opens a row as ArticleDetailActivity,
 * with the item's fields as extras. awaitList polls until the list has an adapter reporting the
 * expected count, footer included.
 */
package zj.health.fydr.ui.article;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zj.health.fydr.TestSupport.await;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zj.health.fydr.TestSupport;
import zj.health.fydr.data.NewsItem;

@RunWith(RobolectricTestRunner.class)
public class PagedListsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	private static ListView awaitList(android.app.Activity page, int rows) {
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// The adapter count includes the footer, so ten items read as eleven rows.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void dynamicalListLoadsTheNextPageAtTheEndAndDropsTheFooter() {
		DynamicalActivity page = Robolectric.setupActivity(DynamicalActivity.class);
		// ten rows of class 96 and the loading footer
		ListView list = awaitList(page, 11);
		assertEquals(1, list.getFooterViewsCount());

		// First 0, eleven visible and eleven in total put the footer in view, and the idle state
		// asks for the next page. The list then goes from ten items plus the footer to twelve
		// items with no footer.
		page.onScroll(list, 0, 11, 11);
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("医院开展患者满意度调查", ((NewsItem) list.getAdapter().getItem(11)).title_content);
	}

	@Test
	public void treatmentRowOpensTheArticleWithItsExtras() {
		TreatmentActivity page = Robolectric.setupActivity(TreatmentActivity.class);
		ListView list = awaitList(page, 11);
		// Row 0 must carry the id, title, photo, content and date extras; content holds the
		// summary text.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
		NewsItem item = (NewsItem) list.getAdapter().getItem(0);
		assertEquals(item.id, open.getIntExtra("id", -1));
		assertEquals("高血压的预防与治疗", open.getStringExtra("title"));
		assertEquals("http://api.health-portal.example/images/photo1.png", open.getStringExtra("photo"));
		assertEquals("高血压的预防与治疗。", open.getStringExtra("content"));
		assertEquals(item.date, open.getStringExtra("date"));

		// the footer row loads more instead of opening anything
		list.performItemClick(null, 10, 10);
		// The earlier call already took the first intent, so null here means the footer click
		// started nothing.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}
}
