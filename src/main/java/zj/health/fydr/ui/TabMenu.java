/*
 * Popup window whose whole content is a four-column grid of icon-and-label cells, as wide as its
 * parent and as tall as its cells. The constructor wires the click listener, background and
 * animation. SetBodyAdapter supplies the cells, which MenuBodyAdapter builds from parallel title
 * and icon arrays.
 */
package zj.health.fydr.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 底部弹出的图标菜单
 */
public class TabMenu extends PopupWindow {

	private GridView body;

	/**
	 * colorBgTabMenu is a color value, not a resource id. aniTabMenu is the style resource used
	 * for the show and hide animations.
	 */
	public TabMenu(Context context, AdapterView.OnItemClickListener bodyClick, int colorBgTabMenu,
			int aniTabMenu) {
		super(context);
		body = new GridView(context);
		body.setNumColumns(4);
		body.setBackgroundColor(colorBgTabMenu);
		body.setOnItemClickListener(bodyClick);
		setContentView(body);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(aniTabMenu);
	}

	public void SetBodyAdapter(MenuBodyAdapter adapter) {
		body.setAdapter(adapter);
	}

	/**
	 * 菜单项：上面图标，下面文字
	 */
	public static class MenuBodyAdapter extends BaseAdapter {
		private Context context;
		private String[] titles;
		private int[] iconIds;
		private int textSize;
		private int textColor;

		public MenuBodyAdapter(Context context, String[] titles, int[] iconIds, int textSize,
				int textColor) {
			this.context = context;
			this.titles = titles;
			this.iconIds = iconIds;
			this.textSize = textSize;
			this.textColor = textColor;
		}

		@Override
		public int getCount() {
			// The count comes from titles alone, so iconIds needs at least as many entries.
			// getItem returns the title string, and the id is the position.
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh cell on each call, ignoring convertView. The cell is a centered
			// vertical stack of icon above text, and setTextSize reads textSize as scaled pixels.
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconIds[position]);
			item.addView(icon);
			TextView title = new TextView(context);
			title.setText(titles[position]);
			title.setTextSize(textSize);
			title.setTextColor(textColor);
			item.addView(title);
			return item;
		}
	}
}
