/*
 * Runs the splash against the served data and waits for the activity it starts. It checks that the
 * splash moves to the front page and what it leaves in Util's static edition fields. The default
 * data gives 1.0.0 as both the new and the current edition, so no update is flagged. With the
 * editions object emptied, the splash still moves on and sNeedUpdate stays 0.
 */
package zj.health.fydr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zj.health.fydr.TestSupport.await;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zj.health.fydr.TestSupport;
import zj.health.fydr.util.Util;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	@Test
	public void splashAsksTheEditionAndOpensTheFrontPage() {
		WelcomeActivity splash = Robolectric.setupActivity(WelcomeActivity.class);
		Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(FrontPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1.0.0", Util.NEW_EDITION);
		assertEquals("1.0.0", Util.EDITION_INFO);
		assertEquals(0, Util.sNeedUpdate);
		// Finishing is polled separately from the start, so the test doesn't depend on which of
		// the two happens first.
		await(splash::isFinishing);
	}

	@Test
	public void splashMovesOnWhenTheServerHasNoEdition() throws Exception {
		TestSupport.useData(data -> data.put("editions", new JSONObject()));
		WelcomeActivity splash = Robolectric.setupActivity(WelcomeActivity.class);
		Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(FrontPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, Util.sNeedUpdate);
	}
}
