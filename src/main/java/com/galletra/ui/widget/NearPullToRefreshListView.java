/*
 * Customizes the base pull-to-refresh list for one screen: the right-hand menu starts in List mode
 * and the left in Original. onMenuClick shows a MainMenuDialog filled by getItems. A choice of Map
 * opens MapActivity, and a choice of List or Fall is written to rightMode. getItems reads
 * rightMode to mark the current entry, so the menu reflects the last non-Map choice the next time
 * it opens.
 */
package com.galletra.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galletra.R;
import com.galletra.ui.MapActivity;
import com.galletra.ui.widget.MainMenuDialog.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class NearPullToRefreshListView extends MainPullToRefreshListView {

	@Override
	protected String getTimeString() {
		// Fixed key string that this subclass returns to the base class.
		return "NearPullToRefreshListView";
	}

	@Override
	public void onMenuClick(int whichMenu, View rView, final ImageView menuImage, int top, int hMargin) {
		final MainMenuDialog dialog = new MainMenuDialog(mContext, new MainMenuDialog.OnItemClickListener() {

			@Override
			public void onItemClick(View view, Mode newMode, final PopupWindow pop) {
				// Map is navigation only: rightMode is left unchanged, so reopening the menu still
				// marks the previous mode as current.
				if (newMode == Mode.Map) {
					Intent intent = new Intent(mContext, MapActivity.class);
					mContext.startActivity(intent);

					if (mContext instanceof Activity) {
						((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.hold);
					}
				} else {
					// Picking the mode already in use skips the adapter refresh and the scroll
					// reset.
					if (rightMode != newMode) {
						rightMode = newMode;
						mAdapter.notifyDataSetChanged();
						// Jump to the first row once the adapter has been told the display mode
						// changed.
						listView.setSelection(0);

						// Only List and Fall can reach this switch, so only they swap the menu
						// button icon.
						switch (rightMode) {
						case List:
							menuImage.setImageResource(R.drawable.selector_main_menu_all_button);
							break;
						case Fall:
							menuImage.setImageResource(R.drawable.selector_main_menu_original_button);
							break;
						}
					}
				}

				// Tint the tapped row first and dismiss the popup 100 ms later through a Handler
				// on the calling thread, so the tint shows before the popup closes.
				view.setBackgroundColor(Color.rgb(0x19, 0x1a, 0x1e));
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						pop.dismiss();
					}
				}, 100);
			};
		}, rightMode, getItems(whichMenu), whichMenu);
		dialog.showAtLocation(rView, Gravity.TOP | Gravity.RIGHT, hMargin, top);
	}

	@Override
	protected void initMode() {
		rightMode = Mode.List;
		leftMode = Mode.Original;
	}

	@Override
	protected List<MenuItem> getItems(int whichMenu) {
		// Each entry starts with its *_down drawable, and the switch below swaps in the plain
		// drawable for the entry that matches rightMode, marking it as current.
		MenuItem list_menu_item = new MenuItem(R.drawable.main_menu_dialog_list_down, "列表模式", Mode.List);
		MenuItem map_menu_item = new MenuItem(R.drawable.main_menu_dialog_map_down, "地图模式", Mode.Map);
		MenuItem fall_menu_item = new MenuItem(R.drawable.main_menu_dialog_fall_down, "瀑布模式", Mode.Fall);
		switch (rightMode) {
		case List:
			list_menu_item.imgRes = R.drawable.main_menu_dialog_list;
			break;
		case Map:
			map_menu_item.imgRes = R.drawable.main_menu_dialog_map;
			break;
		case Fall:
			fall_menu_item.imgRes = R.drawable.main_menu_dialog_fall;
			break;
		}

		// Display order is list, fall, map, whatever the creation order above.
		List<MenuItem> items = new ArrayList<MenuItem>();
		items.add(list_menu_item);
		items.add(fall_menu_item);
		items.add(map_menu_item);
		return items;
	}

	public NearPullToRefreshListView(Context context, int id) {
		super(context, id);
	}

}
