/*
 * More screen showing a one-row list whose only entry runs the version check. It registers itself
 * with ActivityManager so the front page's exit also finishes it, then loads the shared
 * article-list layout.
 */
package zj.health.fydr.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.brarario.health.wxcs.R;

import zj.health.fydr.ui.AbsCommonActivity;
import zj.health.fydr.ui.ActivityManager;

/**
 * 更多：检查版本更新
 */
public class OtherListActivity extends AbsCommonActivity {

	@Override
	public void onSetTitle(TextView tv) {
		tv.setText(R.string.title_other);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering before super.onCreate puts this screen on ActivityManager's list; the
		// double-back test relies on this screen being finished with the front page.
		ActivityManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_article_list);
		setButton();
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.common_list_item,
				new String[] { "检查更新" }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every tap, whatever its position, calls checkUpdate with true, because the list
				// has one row.
				checkUpdate(OtherListActivity.this, true);
			}
		});
	}
}
