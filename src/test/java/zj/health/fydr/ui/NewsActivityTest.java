/*
 * Drives the menu of a NewsActivity screen through the bare Screen subclass, because an abstract
 * class can't be built as an activity. The menu key goes to the decor view as a down/up pair. The
 * popup that opens is then found through the application shadow, its grid must list four titles,
 * and a second press must hide it. Grid items are then clicked to check which activity each one
 * starts, and the last item must finish the screen.
 */
package zj.health.fydr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zj.health.fydr.ui.other.OtherListActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	/** The app holds no subclass of the abstract base. */
	public static class Screen extends NewsActivity {
	}

	/**
	 * Sends both halves of the key press, since a press is a down event followed by an up event.
	 */
	private static void pressMenu(Screen screen) {
		View decor = screen.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/**
	 * Uses the position as the item id as well. getNextStartedActivity removes the intent it
	 * returns, so each call sees only the activity started by its own click.
	 */
	private static String choose(Screen screen, GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuKeyTogglesTheTabMenuWhoseItemsNavigate() {
		Screen screen = Robolectric.setupActivity(Screen.class);
		pressMenu(screen);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		GridView grid = (GridView) menu.getContentView();
		ListAdapter items = grid.getAdapter();
		assertEquals(4, items.getCount());
		String[] titles = { "首页", "意见反馈", "更多", "退出" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], items.getItem(i));
		}
		pressMenu(screen);
		assertFalse(menu.isShowing());

		assertEquals(FrontPageActivity.class.getName(), choose(screen, grid, 0));
		assertEquals(OtherListActivity.class.getName(), choose(screen, grid, 2));
		// Adds the screen to ActivityManager before the exit item is clicked, so the finishing
		// check below covers a screen held there.
		ActivityManager.getInstance().addActivity(screen);
		grid.performItemClick(items.getView(3, null, grid), 3, 3);
		assertTrue(screen.isFinishing());
	}
}
