/*
 * Robolectric tests of moving between screens. They cover the options menu shared by both screen
 * base classes and the bottom bar that switches between the front page and the four category
 * pages. Each test starts from TestSupport.start, so server and update state are fresh. Navigation
 * is checked mostly through the class of the next started activity.
 */
package zj.health.fydr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import net.brarario.health.wxcs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import zj.health.fydr.TestSupport;
import zj.health.fydr.ui.article.DynamicalDetailPage;
import zj.health.fydr.ui.article.IntroductionDetailPage;
import zj.health.fydr.ui.article.OpinionDetailPage;
import zj.health.fydr.ui.article.TreatmentDetailPage;
import zj.health.fydr.ui.other.OtherListActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	/**
	 * getNextStartedActivity gives null when nothing was started, so the call chain throws and
	 * fails the test.
	 */
	private static String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** 退出 asks and 确定 exits; the home item opens the more page. */
	private static void checkOptionsMenu(Activity activity) {
		// RoboMenu lets the activity fill a menu without a real window, so its own menu code is
		// what gets checked.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("退出", menu.findItem(R.id.exit).getTitle().toString());
		activity.onOptionsItemSelected(menu.findItem(R.id.home));
		assertEquals(OtherListActivity.class.getName(), nextStarted(activity));

		activity.onOptionsItemSelected(menu.findItem(R.id.exit));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗?", shadowOf(dialog).getMessage().toString());
		// Idling the main looper lets the dialog's click handler run before the finishing check.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuOnBothScreenBases() {
		// OtherListActivity and DynamicalDetailPage represent the two screen bases, so the menu is
		// checked once on each.
		checkOptionsMenu(Robolectric.setupActivity(OtherListActivity.class));
		checkOptionsMenu(Robolectric.setupActivity(DynamicalDetailPage.class));
	}

	@Test
	public void bottomBarMovesBetweenTheFrontPageAndTheCategoryPages() {
		Class<?>[] pages = { DynamicalDetailPage.class, OpinionDetailPage.class, TreatmentDetailPage.class,
				IntroductionDetailPage.class };
		int[] buttons = { R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		for (int i = 0; i < pages.length; i++) {
			FrontPageActivity front = Robolectric.setupActivity(FrontPageActivity.class);
			front.findViewById(buttons[i]).performClick();
			Intent open = shadowOf(front).getNextStartedActivity();
			assertEquals(pages[i].getName(), open.getComponent().getClassName());
			// Switching pages finishes the front page, so only the new page stays open.
			assertTrue(front.isFinishing());
			// The page is built from the very intent the front page sent, so the selection it
			// shows comes from that intent.
			Activity page = Robolectric.buildActivity((Class<? extends Activity>) pages[i], open).setup().get();
			// The page's own bottom button shows as selected, and the front-page button does not.
			assertTrue(page.findViewById(buttons[i]).isSelected());
			assertTrue(!page.findViewById(R.id.button1).isSelected());

			page.findViewById(R.id.button1).performClick();
			assertEquals(FrontPageActivity.class.getName(), nextStarted(page));
		}
		// A category page's back button also returns to the front page.
		Activity page = Robolectric.setupActivity(OpinionDetailPage.class);
		page.findViewById(R.id.back).performClick();
		assertEquals(FrontPageActivity.class.getName(), nextStarted(page));
	}
}
