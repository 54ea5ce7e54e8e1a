package zj.health.fydr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static zj.health.fydr.TestSupport.await;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zj.health.fydr.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	private static final String URL = "http://api.health-portal.example/images/banner2.png";

	@Test
	public void fetchesOnceThenServesFromDiskUntilCleared() throws Exception {
		TestSupport.start();
		Context context = RuntimeEnvironment.getApplication();
		AtomicReference<Drawable> loaded = new AtomicReference<Drawable>();
		ImageDownLoader loader = new ImageDownLoader(context, "fydr/test");
		assertNull(loader.loadDrawable(URL, (drawable, url) -> loaded.set(drawable)));
		assertEquals(108, ((BitmapDrawable) await(loaded::get)).getBitmap().getWidth());

		// the stand-in now fails every request; the disk still has the image
		System.setProperty("stub.data", "target/no-such-data.json");
		assertNotNull(new ImageDownLoader(context, "fydr/test").loadDrawable(URL, (drawable, url) -> {
		}));

		new FileCache(context, "fydr/test").clearCache();
		assertNull(FileCache.loadIamgeFromDisk(URL));
		System.clearProperty("stub.data");
	}
}
