/*
 * Loads an image through ImageDownLoader under Robolectric, which fetches it over HTTP and hands
 * it to a callback. The image lands in a FileCache folder that later loads read even after every
 * request starts failing. A second test checks that a download whose connection drops midway
 * leaves no cache entry.
 */
package zj.health.fydr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static zj.health.fydr.TestSupport.await;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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
		// With nothing cached, the call returns null and the drawable arrives later through the
		// callback; await waits for loaded to be filled.
		assertNull(loader.loadDrawable(URL, (drawable, url) -> loaded.set(drawable)));
		assertEquals(108, ((BitmapDrawable) await(loaded::get)).getBitmap().getWidth());

		// the stand-in now fails every request; the disk still has the image
		System.setProperty("stub.data", "target/no-such-data.json");
		// The drawable comes back directly rather than through the callback, even though fetching
		// would now fail.
		assertNotNull(new ImageDownLoader(context, "fydr/test").loadDrawable(URL, (drawable, url) -> {
		}));

		new FileCache(context, "fydr/test").clearCache();
		assertNull(FileCache.loadImageFromDisk(URL));
		// Cleared so that later tests read the default data file again.
		System.clearProperty("stub.data");
	}

	@Test
	public void aDownloadCutOffMidwayLeavesNothingInTheCache() throws Exception {
		new FileCache(RuntimeEnvironment.getApplication(), "fydr/test");
		// Port 0 lets the system pick a free port.
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					socket.getInputStream().read(new byte[4096]);
					socket.setSoLinger(true, 0); // closing resets the connection
					// The headers promise 4000 bytes, but only four follow before the reset, so
					// the client's body is cut short.
					socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
							+ "Content-Length: 4000\r\n\r\n\u0089PNG").getBytes(StandardCharsets.ISO_8859_1));
					Thread.sleep(200);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			// Only the port leads to the thread above; the host name must resolve to this machine.
			String url = "http://api.health-portal.example:" + server.getLocalPort() + "/images/cut.png";
			assertNull(FileCache.loadImageFromUrl(url));
			assertNull(FileCache.loadImageFromDisk(url));
		}
	}
}
