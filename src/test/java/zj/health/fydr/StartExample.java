package zj.health.fydr;

import static org.robolectric.Shadows.shadowOf;
import static zj.health.fydr.TestSupport.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.brarario.health.wxcs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zj.health.fydr.data.NewsItem;

/**
 * The start example: Robolectric plays the Android host. It starts the stand-in server, launches the
 * app as the launcher would and prints what the front page shows.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		TestSupport.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = launch(launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity front = launch(await(() -> shadowOf(splash).getNextStartedActivity()));

		ListView list = (ListView) front.findViewById(R.id.listview1);
		TextView banner = (TextView) front.findViewById(R.id.front_head_text);
		ListAdapter rows = await(list::getAdapter);
		System.out.println("首页 (" + front.getClass().getSimpleName() + ")");
		for (int i = 0; i < rows.getCount(); i++) {
			NewsItem item = (NewsItem) rows.getItem(i);
			System.out.println("  " + item.date + "  " + item.title_content + "  [" + item.smallPhoto + "]");
		}
		// the banner answer is in once the first banner's image replaces the placeholder
		android.view.View firstBanner = front.findViewById(R.id.viewPage).findViewWithTag(0);
		await(() -> firstBanner.getBackground() != null
				&& shadowOf(firstBanner.getBackground()).getCreatedFromResId() != R.drawable.head_1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("banner: " + banner.getText());
	}
}
