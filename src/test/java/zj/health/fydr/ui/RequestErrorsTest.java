/*
 * Exercises how the request base classes react to a missing network, to several requests in flight
 * at once, and to failing or error answers from the server. Each test starts with
 * TestSupport.start() and reads its results through Robolectric shadows: the latest alert dialog,
 * the shown dialogs, toasts and started activities. Probe and PlainProbe record the ids their
 * callbacks receive, so a test can poll them with await. Connectivity is switched by setting the
 * shadow ConnectivityManager's active network to null, then back to the one saved at the start.
 */
package zj.health.fydr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zj.health.fydr.TestSupport.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brarario.health.wxcs.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zj.health.fydr.TestSupport;
import zj.health.fydr.ui.article.ArticleDetailActivity;
import zj.health.fydr.ui.article.DynamicalActivity;

@RunWith(RobolectricTestRunner.class)
public class RequestErrorsTest {

	/** A fragment screen that records which callbacks ran, and with which ids. */
	public static class Probe extends AbsRequestFragmentActivity {
		/**
		 * Volatile because await polls it from the test. It is set only by onRequestFinished and
		 * never by page answers, so it separates a plain answer from a paged one.
		 */
		volatile boolean finished;
		/**
		 * Copy-on-write, so appends from callbacks can overlap the reads made by await and the
		 * assertions without a concurrent modification error.
		 */
		final List<Integer> ids = new CopyOnWriteArrayList<Integer>();

		@Override
		public void onRequestFinished(JSONObject obj, int id) {
			finished = true;
			ids.add(id);
		}

		/**
		 * Page answers record their id too, which lets the paging part of the overlap test count
		 * them with the plain answers.
		 */
		@Override
		public void onRequestPageFinished(JSONObject obj, int id, int pageIndex, boolean isPageEnd) {
			ids.add(id);
		}
	}

	/** A screen of the other base class that records the ids of its answers. */
	public static class PlainProbe extends AbsRequestActivity {
		final List<Integer> ids = new CopyOnWriteArrayList<Integer>();

		@Override
		public void onRequestFinished(JSONObject obj, int id) {
			ids.add(id);
		}
	}

	private ConnectivityManager connectivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Asserts that the latest alert is showing and carries the dlg_network_error text, then
	 * returns it so the caller can press its buttons.
	 */
	private static AlertDialog networkErrorDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlg_network_error),
				shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/**
	 * Idles the main looper after the click, so whatever the button posted, such as a started
	 * activity or a new request, has run before the test checks.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so pending dismissals take effect. It then returns true only if a shown
	 * ProgressDialog is still on screen, and ignores alert dialogs.
	 */
	private static boolean progressShowing() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject article(int id) throws Exception {
		return new JSONObject().put("id", id);
	}

	/**
	 * A front page counts as loaded once listview1 has an adapter.
	 */
	private static boolean listLoaded(Activity page) {
		return ((ListView) page.findViewById(R.id.listview1)).getAdapter() != null;
	}

	@Test
	public void noConnectionOffersSettingsRetryAndBack() {
		// Saved so each part of the test can restore the network after turning it off; the last
		// line restores it for later tests.
		android.net.NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		FrontPageActivity page = Robolectric.setupActivity(FrontPageActivity.class);
		// The positive button opens wireless settings for a result. When the result returns with
		// the network back on, the page must load its list.
		click(networkErrorDialog(), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		await(() -> listLoaded(page));

		shadowOf(connectivity).setActiveNetworkInfo(null);
		FrontPageActivity retried = Robolectric.setupActivity(FrontPageActivity.class);
		AlertDialog dialog = networkErrorDialog();
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		// The network is restored before the neutral click, so the retry in place can succeed.
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		await(() -> listLoaded(retried));

		shadowOf(connectivity).setActiveNetworkInfo(null);
		FrontPageActivity left = Robolectric.setupActivity(FrontPageActivity.class);
		click(networkErrorDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(left.isFinishing());

		// The article page shows the same dialog without a network and must not leave a progress
		// spinner open.
		Robolectric.setupActivity(ArticleDetailActivity.class);
		networkErrorDialog();
		assertFalse(progressShowing());
		shadowOf(connectivity).setActiveNetworkInfo(connected);
	}

	@Test
	public void overlappingRequestsKeepTheirOwnIdsAndCloseEverySpinner() throws Exception {
		String action = "api.fydr.infection.find_infection";
		PlainProbe plain = Robolectric.setupActivity(PlainProbe.class);
		// Ids 1 to 3; the third call passes false as an extra argument. The results are compared
		// as sets, so answers may come back in any order.
		plain.request(action, article(1), 1);
		plain.request(action, article(2), 2);
		plain.request(action, article(3), 3, false);
		await(() -> plain.ids.size() == 3);
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), new HashSet<Integer>(plain.ids));
		assertFalse(progressShowing());

		Probe probe = Robolectric.setupActivity(Probe.class);
		// the first request waits before it sends, so the later ones are made by then
		AbsRequestFragmentActivity.is_sleep = true;
		probe.request(action, article(1), 1);
		probe.request(action, article(2), 2);
		probe.request(action, article(3), 3, false);
		await(() -> probe.ids.size() == 3);
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), new HashSet<Integer>(probe.ids));
		assertFalse(progressShowing());

		// A page request with id 7 answers once. requestPage() with no arguments then fetches the
		// next page, and its answer, the fifth entry, must still carry id 7.
		probe.requestPage("api.fydr.infection.find_infection_list", new JSONObject().put("class_id", 3), 7, false);
		await(() -> probe.ids.size() == 4);
		probe.requestPage();
		await(() -> probe.ids.size() == 5);
		assertEquals(Integer.valueOf(7), probe.ids.get(4));
	}

	@Test
	public void failingServerGivesAToastOrTheNetworkErrorDialog() {
		// Points the stub.data property at a missing file. The front page then reports a server
		// error toast and leaves its list empty, while DynamicalActivity shows the network error
		// dialog instead.
		System.setProperty("stub.data", "target/no-such-data.json");
		FrontPageActivity page = Robolectric.setupActivity(FrontPageActivity.class);
		await(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(listLoaded(page));

		Robolectric.setupActivity(DynamicalActivity.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		networkErrorDialog();
	}

	@Test
	public void serverErrorCodesShowItsMessage() throws Exception {
		// With isWelcome set, an error answer for id 999 shows its message in an alert and never
		// reaches onRequestFinished.
		AbsRequestFragmentActivity.isWelcome = true;
		Probe probe = Robolectric.setupActivity(Probe.class);
		probe.request("api.fydr.infection.find_infection", new JSONObject().put("id", 999), false);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("文章不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(probe.finished);

		// A page number past the end still reaches onRequestFinished, and an alert with the
		// no-more-data message follows.
		probe.request("api.fydr.infection.find_infection_list",
				new JSONObject().put("class_id", 3).put("page_no", 9), false);
		await(() -> probe.finished);
		await(() -> "没有更多数据".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}
}
