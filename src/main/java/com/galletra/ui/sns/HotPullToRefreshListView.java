/*
 * Supplies the hot feed list's starting modes and the entries for its two pop-up menus, which
 * getItems builds from the current leftMode or rightMode. The right menu offers list and waterfall
 * layouts, and the other menu offers all items or originals only. In each menu, the entry that
 * matches the current mode gets its alternate image, and the second-built entry is listed first.
 */
package com.galletra.ui.sns;

import android.content.Context;

import com.galletra.R;
import com.galletra.ui.widget.MainMenuDialog.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class HotPullToRefreshListView extends MainPullToRefreshListView {
	public HotPullToRefreshListView(Context context, int position) {
		super(context, position);
	}

	@Override
	protected List<MenuItem> getItems(int whichMenu) {
		List<MenuItem> items = new ArrayList<MenuItem>();

		// 1 is the right menu
		if (whichMenu == rightMenu) {
			MenuItem item1 = new MenuItem(R.drawable.main_menu_dialog_fall_down, "瀑布模式", Mode.Fall);
			MenuItem item2 = new MenuItem(R.drawable.main_menu_dialog_list_down, "列表模式", Mode.List);
			// Only the entry equal to rightMode has its image swapped; any other mode leaves both
			// entries with their initial images.
			switch (rightMode) {
			case Fall:
				item1.imgRes = R.drawable.main_menu_dialog_fall;
				break;
			case List:
				item2.imgRes = R.drawable.main_menu_dialog_list;
				break;
			default:
				break;
			}

			items.add(item2);
			items.add(item1);
		} else {
			MenuItem item1 = new MenuItem(R.drawable.main_menu_dialog_all_down, "全部", Mode.All);
			MenuItem item2 = new MenuItem(R.drawable.main_menu_dialog_original_down, "只看原创宝贝", Mode.Original);
			switch (leftMode) {
			case All:
				item1.imgRes = R.drawable.main_menu_dialog_all;
				break;
			case Original:
				item2.imgRes = R.drawable.main_menu_dialog_original;
				break;
			default:
				break;
			}

			items.add(item2);
			items.add(item1);
		}

		return items;
	}

	@Override
	public void initMode() {
		leftMode = Mode.Original;
		rightMode = Mode.Fall;
	}

	@Override
	protected String getTimeString() {
		return "HotPullToRefreshListView";
	}
}
