/*
 * Sets up a pull-to-refresh friend feed by filling in the menus, default modes and load filters of
 * MainPullToRefreshListView. The right menu picks the display style (fall or list) and the left
 * menu picks the content (all, original or friend). getDatas turns the two chosen modes into three
 * 0/1 filter flags for the parent's loader.
 */
package com.galletra.ui.sns;

import android.content.Context;

import com.galletra.R;
import com.galletra.ui.widget.MainMenuDialog;
import com.galletra.ui.widget.MainMenuDialog.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class FriendPullToRefreshListView extends MainPullToRefreshListView{

	public FriendPullToRefreshListView(Context context, int type) {
		super(context, type);
	}

	@Override
	protected List<MenuItem> getItems(int whichMenu) {
		// Each item starts with its "_down" drawable, and only the item for the current mode
		// switches to the plain one, so the selected entry looks different.
		List<MenuItem> items = new ArrayList<MainMenuDialog.MenuItem>();
		if (whichMenu == rightMenu) { //right
			MenuItem item1 = new MenuItem(R.drawable.main_menu_dialog_fall_down, "瀑布模式", Mode.Fall);
			MenuItem item2 = new MenuItem(R.drawable.main_menu_dialog_list_down, "列表模式", Mode.List);
			
			switch (rightMode) {

				case Fall: item1.imgRes = R.drawable.main_menu_dialog_fall; break;
				case List: item2.imgRes = R.drawable.main_menu_dialog_list; break;
				default: break;
			}

			items.add(item1);
			items.add(item2);
		} else {
			MenuItem item1 = new MenuItem(R.drawable.main_menu_dialog_all_down, "全部", Mode.All);
			MenuItem item2 = new MenuItem(R.drawable.main_menu_dialog_original_down, "只看原创宝贝", Mode.Original);
			MenuItem item3 = new MenuItem(R.drawable.main_menu_dialog_friend_down, "只看一度好友", Mode.Friend);

			switch (leftMode) {

				case All: item1.imgRes = R.drawable.main_menu_dialog_all; break;
				case Original: item2.imgRes = R.drawable.main_menu_dialog_original; break;
				case Friend: item3.imgRes = R.drawable.main_menu_dialog_friend; break;
				default: break;
			}

			items.add(item1);
			items.add(item2);
			items.add(item3);
		}
		return items;
	}

	@Override
	public void initMode() {

		// A new view starts with all content and the fall style, which sends every filter flag as
		// 0.
		leftMode = Mode.All;
    	rightMode = Mode.Fall;
	}

	@Override
	protected void getDatas(int cursor, boolean force) {
		int filterTrans = 0;
    	int filterText = 0;
    	int filterRelation = 0;

    	// Original sets both the trans and text flags and Friend sets the relation flag. The list
    	// style then also sets the text flag, so Friend with List gives (0, 1, 1) and Original
    	// with Fall gives (1, 1, 0).
    	if (leftMode == Mode.Original) {

    		filterTrans = 1;
    		filterText = 1;
    	} else if (leftMode == Mode.Friend) {
    		
    		filterRelation = 1;
    	}

    	if (rightMode == Mode.List) {

    		filterText = 1;
    	}

    	// The parent's six-argument overload does the loading. The null is passed in its fourth
    	// argument, and cursor and force are passed through unchanged.
    	getDatas(filterTrans, filterText, filterRelation, null, cursor, force);
	}

	@Override
	protected String getTimeString() {

		// This fixed literal is the class's own name, so it stays the same for every instance.
		return "FriendPullToRefreshListView";
	}
}
