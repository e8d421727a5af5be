/*
 * Gives the nearby feed a three-choice right-hand menu: list, waterfall and map. onMenuClick shows
 * a MainMenuDialog filled by getItems. Picking map opens MapActivity and leaves rightMode
 * unchanged, while picking another mode updates rightMode, redraws the list and swaps the button
 * icon.
 */
package com.galletra.ui.sns;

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
import com.galletra.ui.widget.MainMenuDialog;
import com.galletra.ui.widget.MainMenuDialog.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class NearPullToRefreshListView extends MainPullToRefreshListView {
	public NearPullToRefreshListView(Context context, int position) {
		super(context, position);
	}

	@Override
	public void onMenuClick(int whichMenu, View rView, final ImageView menuImage, int top, int hMargin) {
		// The dialog always gets rightMode, and because getItems here ignores whichMenu, it gets
		// the same three entries whichever button was tapped.
		final PopupWindow dialog = new MainMenuDialog(mContext, new MainMenuDialog.OnItemClickListener() {

			@Override
			public void onItemClick(View view, Mode newMode, final PopupWindow dialog) {
				if (newMode == Mode.Map) {
					Intent intent = new Intent(mContext, MapActivity.class);
					mContext.startActivity(intent);
					// The slide-up transition is applied only when the context is an Activity.
					if (mContext instanceof Activity) {
						((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.hold);
					}
				} else {
					// Choosing the mode that is already active does nothing, so the list keeps its
					// scroll position.
					if (rightMode != newMode) {
						rightMode = newMode;
						mAdapter.notifyDataSetChanged();
						listView.setSelection(0);
						switch (rightMode) {
						case Fall:
							menuImage.setImageResource(R.drawable.selector_main_menu_original_button);
							break;
						case List:
							menuImage.setImageResource(R.drawable.selector_main_menu_all_button);
							break;
						default:
							break;
						}
					}
				}
				// The tapped row is tinted first and the dialog closes 100 ms later, so the tint
				// stays visible briefly.
				view.setBackgroundColor(Color.rgb(25, 26, 30));
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
					}
				}, 100);
			}
		}, rightMode, getItems(whichMenu), whichMenu);
		// The popup is anchored to the top-right of rView, offset hMargin from the right edge and
		// top from the top.
		dialog.showAtLocation(rView, Gravity.TOP | Gravity.RIGHT, hMargin, top);
	}

	@Override
	protected void initMode() {
		rightMode = Mode.List;
		leftMode = Mode.Original;
	}

	@Override
	protected List<MenuItem> getItems(int whichMenu) {
		MenuItem item1 = new MenuItem(R.drawable.main_menu_dialog_list_down, "列表模式", Mode.List);
		MenuItem item3 = new MenuItem(R.drawable.main_menu_dialog_map_down, "地图模式", Mode.Map);
		MenuItem item2 = new MenuItem(R.drawable.main_menu_dialog_fall_down, "瀑布模式", Mode.Fall);
		// Only the entry matching rightMode gets the alternate image, and the entries are always
		// ordered list, waterfall, map.
		switch (rightMode) {
		case Map:
			item3.imgRes = R.drawable.main_menu_dialog_map;
			break;
		case Fall:
			item2.imgRes = R.drawable.main_menu_dialog_fall;
			break;
		case List:
			item1.imgRes = R.drawable.main_menu_dialog_list;
			break;
		default:
			break;
		}

		List<MainMenuDialog.MenuItem> items = new ArrayList<MainMenuDialog.MenuItem>();
		items.add(item1);
		items.add(item2);
		items.add(item3);
		return items;
	}

	@Override
	protected String getTimeString() {
		return "NearPullToRefreshListView";
	}
}
