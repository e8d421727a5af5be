/*
 * Supplies the recommended list's menus. The right menu lists list mode before fall mode, and the
 * left offers only original and all, in that order. The current mode's item gets the icon without
 * the "down" suffix. The list starts in Original and List modes, and data loading is not
 * overridden here.
 */
package com.galletra.ui.widget;

import android.content.Context;

import com.galletra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐的下拉刷新列表
 *
 */
public class HotPullToRefreshListView extends MainPullToRefreshListView {
    
	public HotPullToRefreshListView(Context context, int index) {
		super(context, index);
	}
	
	/**
	 * 返回所需要的菜单数据
	 * @param whichMenu
	 * @return
	 */
	@Override
	protected List<MainMenuDialog.MenuItem> getItems(int whichMenu) {
		List<MainMenuDialog.MenuItem> list = new ArrayList<MainMenuDialog.MenuItem>();
		
		// Same items as the friend list's right menu, but added in reverse order.
		if (whichMenu == rightMenu) {
			MainMenuDialog.MenuItem fallItem = new MainMenuDialog.MenuItem(R.drawable.main_menu_dialog_fall_down, "瀑布模式", Mode.Fall);
			MainMenuDialog.MenuItem listItem = new MainMenuDialog.MenuItem(R.drawable.main_menu_dialog_list_down, "列表模式", Mode.List);
			switch (rightMode) {
			case Fall:
				fallItem.imgRes = R.drawable.main_menu_dialog_fall;
				break;
			case List:
				listItem.imgRes = R.drawable.main_menu_dialog_list;
				break;
			default:
				break;
			}
			list.add(listItem);
			list.add(fallItem);
		} else {
			MainMenuDialog.MenuItem allItem = new MainMenuDialog.MenuItem(R.drawable.main_menu_dialog_all_down, "全部", Mode.All);
			MainMenuDialog.MenuItem originalItem = new MainMenuDialog.MenuItem(R.drawable.main_menu_dialog_original_down, "只看原创宝贝", Mode.Original);
			// There is no Friend item here; if leftMode holds any mode other than All or Original,
			// both items keep their "down" icons.
			switch (leftMode) {
			case All:
				allItem.imgRes = R.drawable.main_menu_dialog_all;
				break;
			case Original:
				originalItem.imgRes = R.drawable.main_menu_dialog_original;
				break;
			default:
				break;
			}
			list.add(originalItem);
			list.add(allItem);
		}
		
		return list;
	}

	@Override
	public void initMode() {
		// 默认情况
		leftMode = Mode.Original;
		rightMode = Mode.List;
	}
	
	@Override
	protected String getTimeString() {
		// Returns a fixed string that differs from the friend list's value.
		return "HotPullToRefreshListView";
	}
}
