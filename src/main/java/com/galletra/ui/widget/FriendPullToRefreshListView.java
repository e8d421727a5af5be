/*
 * Supplies the friend list's menus and query flags. The left menu offers three content filters and
 * the right menu two display modes. The item whose mode is current gets the icon without the
 * "down" suffix. The defaults are All and Fall, and getDatas turns the two current modes into
 * three 0/1 flags for the inherited fetch.
 */
package com.galletra.ui.widget;

import android.content.Context;

import com.galletra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友的下拉刷新列表
 *
 */
public class FriendPullToRefreshListView extends MainPullToRefreshListView {
    
	public FriendPullToRefreshListView(Context context, int index) {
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
		
		// Right-menu items are added fall first, then list; left-menu items are added all,
		// original, then friend.
		if (whichMenu == rightMenu) { // 右边菜单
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
			list.add(fallItem);
			list.add(listItem);
		} else { // 左边菜单
			MainMenuDialog.MenuItem allItem = new MainMenuDialog.MenuItem(R.drawable.main_menu_dialog_all_down, "全部", Mode.All);
			MainMenuDialog.MenuItem originalItem = new MainMenuDialog.MenuItem(R.drawable.main_menu_dialog_original_down, "只看原创宝贝", Mode.Original);
			MainMenuDialog.MenuItem friendItem = new MainMenuDialog.MenuItem(R.drawable.main_menu_dialog_friend_down, "只看一度好友", Mode.Friend);
			switch (leftMode) {
			case All:
				allItem.imgRes = R.drawable.main_menu_dialog_all;
				break;
			case Original:
				originalItem.imgRes = R.drawable.main_menu_dialog_original;
				break;
			case Friend:
				friendItem.imgRes = R.drawable.main_menu_dialog_friend;
				break;
			default:
				break;
			}
			list.add(allItem);
			list.add(originalItem);
			list.add(friendItem);
		}
		
		return list;
	}

	@Override
	public void initMode() {
		// 默认情况
		leftMode = Mode.All;
		rightMode = Mode.Fall;
	}
	
	@Override
	protected void getDatas(int cursor) {
		int transfer = 0;
		int text = 0;
		int relation = 0;
		
		// The flags start at 0 and are set independently: Original sets transfer and text, Friend
		// sets relation, and List mode also sets text. For example, Friend with List gives
		// transfer 0, text 1 and relation 1.
		if (leftMode == Mode.Original) { // 只看原创宝贝，是只要原创feeds
			transfer = 1;
			text = 1;
		} else if (leftMode == Mode.Friend) { // 只要一度好友的feeds
			relation = 1;
		}
		
		if (rightMode == Mode.List) { // 列表形式的只有原创feeds
			text = 1;
		}
		
		// The fourth argument is passed as null, and the cursor is forwarded unchanged.
		getDatas(transfer, text, relation, null, cursor);
	}

	@Override
	protected String getTimeString() {
		return "FriendPullToRefreshListView";
	}
}
