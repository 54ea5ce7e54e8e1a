/*
 * Opens ArticleDetailActivity for article ids in the served data and checks its text fields,
 * related list, photo, share popup and banner. open() builds the activity from an intent carrying
 * the id and waits until the title is filled, which shows the article answer has been applied.
 * Sharing is observed through the requests collected in WXAppStandIn.sent, cleared before each
 * test. The wx.api.level system property is cleared after each test, so a level set by one test
 * doesn't reach the next.
 */
package zj.health.fydr.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zj.health.fydr.TestSupport.await;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import java.time.Duration;

import net.brarario.health.wxcs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zj.health.fydr.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		WXAppStandIn.sent.clear();
	}

	@After
	public void tearDown() {
		System.clearProperty("wx.api.level");
	}

	/**
	 * Uses buildActivity with an intent because the id must be present before onCreate runs.
	 */
	private static ArticleDetailActivity open(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		intent.putExtra("id", id);
		ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		TextView title = (TextView) page.findViewById(R.id.article_title);
		await(() -> title.getText().length() > 0);
		return page;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheArticleItsPhotoAndTheRelatedList() {
		ArticleDetailActivity page = open(1);
		View root = page.getWindow().getDecorView();
		assertEquals("冬季流感高发，专家提醒及早接种疫苗", text(root, R.id.article_title));
		// The web field holds the body text with its HTML tags removed, so it contains the closing
		// notice but no paragraph tag.
		assertTrue(text(root, R.id.web).contains("内容仅供参考，请遵医嘱。"));
		assertFalse(text(root, R.id.web).contains("<p>"));
		assertEquals("医院宣传科", text(root, R.id.download));
		assertEquals("2026-12-02", text(root, R.id.news_date));
		ListView related = (ListView) page.findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, related.getVisibility());
		assertEquals(5, related.getAdapter().getCount());
		ImageView photo = (ImageView) page.findViewById(R.id.news_photo);
		// The photo arrives later. Each poll advances the main looper by 100 ms so delayed work
		// runs before the drawable is checked.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return photo.getDrawable() instanceof BitmapDrawable;
		});
		assertEquals(216, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		// Article 3 shows a different source name, so the field follows the answer rather than a
		// fixed text.
		assertEquals("资讯中心", text(open(3).getWindow().getDecorView(), R.id.download));
	}

	@Test
	public void relatedRowOpensThatArticle() {
		ArticleDetailActivity page = open(1);
		ListView related = (ListView) page.findViewById(android.R.id.list);
		// Row 1 of article 1's related list is article 3. Its intent also carries the thumbnail
		// address under SMALL_PHOTO, and the current page finishes, so the new article replaces it
		// rather than stacking on it.
		related.performItemClick(null, 1, 1);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("id", -1));
		assertEquals("http://api.health-portal.example/images/thumb2.png", next.getStringExtra("SMALL_PHOTO"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void sharesToAFriendAndToTheTimelineWhenItsLevelAllows() {
		ArticleDetailActivity page = open(2);
		// The settings button opens the share popup, found as the application's latest popup
		// window.
		page.findViewById(R.id.settings).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View share = popup.getContentView();

		share.findViewById(R.id.share_friend).performClick();
		// Each share click adds one request to WXAppStandIn.sent, in click order, so indexes 0 and
		// 1 are the friend share and the timeline share.
		SendMessageToWX.Req friend = WXAppStandIn.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertEquals("医院开通夜间门诊，方便上班族就医", friend.message.title);
		assertTrue(friend.message.description.startsWith("医院开通夜间门诊，方便上班族就医。"));
		assertEquals("http://wap.health-portal.example/fydrArticle.htm?id=2",
				friend.message.mediaObject.webpageUrl);
		// A non-empty thumbData shows a thumbnail was encoded into the message.
		assertTrue(friend.message.thumbData.length > 0);

		share.findViewById(R.id.share_friend_group).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAppStandIn.sent.get(1).scene);

		// With this level set, a timeline share sends nothing: the count stays at two, and a toast
		// says the timeline isn't supported.
		System.setProperty("wx.api.level", "0x21020000");
		share.findViewById(R.id.share_friend_group).performClick();
		assertEquals(2, WXAppStandIn.sent.size());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("timeline not supported"));

		share.findViewById(R.id.cancel).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void vendorBannerOpensTheAboutPageAndCloses() {
		ArticleDetailActivity page = open(1);
		View banner = page.findViewById(R.id.layout1);
		// The banner opens the vendor's about page in a view intent, and button1 hides the banner.
		banner.performClick();
		Intent about = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals("http://vendor-site.example/about.htm", about.getDataString());
		page.findViewById(R.id.button1).performClick();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void unknownArticleLeavesThePageEmpty() {
		// Id 999 has no article. The request's progress dialog is captured right after setup and
		// must close, leaving the title empty, the related list gone and the page still open.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		intent.putExtra("id", 999);
		ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress);
		await(() -> !progress.isShowing());
		assertEquals("", text(page.getWindow().getDecorView(), R.id.article_title));
		assertEquals(View.GONE, page.findViewById(android.R.id.list).getVisibility());
		assertFalse(page.isFinishing());
		// The banner's close button still works on an empty page.
		page.findViewById(R.id.button1).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.layout1).getVisibility());
	}
}
