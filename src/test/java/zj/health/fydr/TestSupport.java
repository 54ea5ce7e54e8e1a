package zj.health.fydr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.json.JSONObject;

import stub.StandInServer;
import zj.health.fydr.util.Util;

/** Shared steps of the tests: the stand-in server, its data, and waiting on the main looper. */
public final class TestSupport {

	/** Starts the stand-in on its default data and resets the update state the app keeps. */
	public static void start() throws Exception {
		System.clearProperty("stub.data");
		StandInServer.start();
		Util.sNeedUpdate = 0;
		Util.isShowCheck = true;
	}

	/** A change to the stand-in's data. */
	public interface Change {
		void apply(JSONObject data) throws Exception;
	}

	/** Serves a changed copy of the default data, beside a copy of its images. */
	public static void useData(Change change) throws Exception {
		JSONObject data = new JSONObject(Files.readString(new File("stubs/content.json").toPath()));
		change.apply(data);
		File file = new File("target/test-data/" + System.nanoTime() + "/content.json");
		File images = new File(file.getParentFile(), "images");
		images.mkdirs();
		// The stand-in serves the images from the data file's folder.
		for (File image : new File("stubs/images").listFiles()) {
			Files.copy(image.toPath(), new File(images, image.getName()).toPath());
		}
		Files.writeString(file.toPath(), data.toString());
		System.setProperty("stub.data", file.getPath());
	}

	/** Runs the main looper until the supplier gives a non-null value other than false. */
	public static <T> T await(Supplier<T> value) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
		return null;
	}
}
