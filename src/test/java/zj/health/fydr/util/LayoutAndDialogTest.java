/*
 * Checks, under Robolectric with a bare Activity, the arithmetic of LayoutUtil.setListViewHeight
 * on an hdpi screen. It also checks the titles and button labels of NotifyDialog's exit dialog and
 * network-error dialog.
 */
package zj.health.fydr.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LayoutAndDialogTest {

	@Test
	@Config(qualifiers = "hdpi")
	public void listHeightIsRowsTimesItemHeightTimesDensity() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ListView list = new ListView(activity);
		list.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		LayoutUtil.setListViewHeight(list, 3, activity, 50);
		// hdpi density is 1.5, so 3 rows × 50 × 1.5 = 225 pixels replace the 100 set before.
		assertEquals(225, list.getLayoutParams().height);
	}

	private static void checkButtons(AlertDialog dialog, String... texts) {
		// Labels are matched in positive, neutral, negative order, so the empty string in the exit
		// check expects a neutral button with no text.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_NEGATIVE };
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], dialog.getButton(buttons[i]).getText().toString());
		}
	}

	@Test
	public void exitAndNetworkErrorDialogs() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		checkButtons((AlertDialog) NotifyDialog.exitAlertDialog(activity, null, null), "确定", "", "取消");
		checkButtons((AlertDialog) NotifyDialog.networkErrorAlert(activity, null, null, null), "设置", "重试", "返回");
	}
}
