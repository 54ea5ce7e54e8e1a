/*
 * Sets a ListView's height to fit a given number of fixed-height rows, converting the row height
 * from dp to pixels with the screen density.
 */
package zj.health.fydr.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

public class LayoutUtil {
	public static ListView setListViewHeight(ListView listView,int size,Context context,int itemHeight){
		ViewGroup.LayoutParams lps = listView.getLayoutParams();
		float scale = context.getResources().getDisplayMetrics().density;
		
		// Example: 5 rows of 48 dp at density 2.0 give 5 × 96 = 480 px; any fraction is truncated
		// by the int cast.
		lps.height = (int)(size * (scale * itemHeight));
		
		listView.setLayoutParams(lps);
		return listView;
	}
}
