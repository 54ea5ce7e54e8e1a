/*
 * Checks how the splash screen's edition check sets Util.sNeedUpdate and how the front page then
 * prompts for an update. startWithEdition edits the served data so that edition "5" reports a
 * chosen version. It then runs WelcomeActivity until that starts its next activity, and builds
 * FrontPageActivity from that intent, so the prompt appears as it would after the splash. A level
 * of 2 forces the update, 1 offers it, and 0 means none. The Util fields are static, so tests set
 * or reset them directly between runs.
 */
package zj.health.fydr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zj.health.fydr.TestSupport.await;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import net.brarario.health.wxcs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import zj.health.fydr.TestSupport;
import zj.health.fydr.ui.other.OtherListActivity;
import zj.health.fydr.util.Util;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	/** Serves the edition, runs the splash and opens the front page it starts. */
	private FrontPageActivity startWithEdition(String edition) throws Exception {
		// useData edits the JSON the server answers with; the key "5" under editions is used as it
		// stands.
		TestSupport.useData(data -> data.getJSONObject("editions").getJSONObject("5").put("edition", edition));
		WelcomeActivity splash = Robolectric.setupActivity(WelcomeActivity.class);
		Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
		return Robolectric.buildActivity(FrontPageActivity.class, next).setup().get();
	}

	/**
	 * Presses a button on the latest alert and idles the looper so its effects run. It returns the
	 * dialog so its title and cancelable flag can be checked after the click.
	 */
	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void higherSecondPartForcesTheUpdateAndBothButtonsExit() throws Exception {
		// "1.1.0" differs from the default current edition, 1.0.0, first in its second part, which
		// gives the forced level 2.
		FrontPageActivity page = startWithEdition("1.1.0");
		assertEquals(2, Util.sNeedUpdate);
		// The forced prompt can't be cancelled. Its positive button opens the download address in
		// a view intent and finishes the page.
		AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("强制升级提示", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://api.health-portal.example/download/fydr.apk", view.getDataString());
		assertTrue(page.isFinishing());

		// With isShowCheck set, a fresh front page shows the prompt again. Its negative button
		// reads as exit and finishes the page.
		Util.isShowCheck = true;
		FrontPageActivity again = Robolectric.setupActivity(FrontPageActivity.class);
		assertEquals("退出软件", ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void theFirstPartThatDiffersDecides() throws Exception {
		startWithEdition("2.0.0");
		assertEquals(2, Util.sNeedUpdate);
		// Reset between the runs, because the static value would otherwise carry over and mask a
		// result of 0.
		Util.sNeedUpdate = 0;
		// "0.9.5" is lower in the first part, so the higher later parts don't matter and no update
		// is flagged.
		startWithEdition("0.9.5");
		assertEquals(0, Util.sNeedUpdate);
	}

	@Test
	public void higherThirdPartOffersTheUpdate() throws Exception {
		// "1.0.1" differs only in the third part, giving level 1: the prompt offers the download
		// but leaves the page open.
		FrontPageActivity page = startWithEdition("1.0.1");
		assertEquals(1, Util.sNeedUpdate);
		AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("新版本更新提示", shadowOf(dialog).getTitle().toString());
		assertEquals("http://api.health-portal.example/download/fydr.apk",
				shadowOf(page).getNextStartedActivity().getDataString());
		assertFalse(page.isFinishing());
	}

	@Test
	public void settingsOpensTheMorePageWhoseEntryChecksForUpdates() {
		// Without the splash, the current edition is set directly. The first row of the more page
		// then reports that the version is current, and after sNeedUpdate becomes 1 the same row
		// shows the update prompt.
		Util.EDITION_INFO = "1.0.0";
		FrontPageActivity page = Robolectric.setupActivity(FrontPageActivity.class);
		page.findViewById(R.id.settings).performClick();
		Intent more = shadowOf(page).getNextStartedActivity();
		assertEquals(OtherListActivity.class.getName(), more.getComponent().getClassName());
		OtherListActivity other = Robolectric.buildActivity(OtherListActivity.class, more).setup().get();
		ListView list = (ListView) other.findViewById(android.R.id.list);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("当前版本已经是最新版\n版本号是:1.0.0",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Util.sNeedUpdate = 1;
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("新版本更新提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
