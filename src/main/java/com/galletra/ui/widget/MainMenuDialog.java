/*
 * Shows a vertical popup menu of icon-and-label rows, built from a list of MenuItem that each
 * carry a list mode. The constructor stores the items, and init builds one row per item. It draws
 * the row for the starting mode darker and picks a background by direction and item count. It also
 * picks a left or right animation. A tap on any row first resets every row's colour and icon, then
 * reports the tapped row's mode and this popup to the listener.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.ui.sns.MainPullToRefreshListView;
import com.galletra.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainMenuDialog extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private LinearLayout dialogLayout = null;
	private OnItemClickListener onItemClickListener = null;
	/**
	 * Rows are kept in the same order as items, so a row's index in this list is its item's index.
	 */
	private List<View> buttons = null;
	private List<MenuItem> items = null;
	/**
	 * The mode whose row is darkened when the menu opens; it has to equal the mode of one of the
	 * items.
	 */
	private MainPullToRefreshListView.Mode initMode;
	/**
	 * The value 1 selects the right-hand background and animation; every other value selects the
	 * left-hand ones.
	 */
	private int menuDirection;

	public interface OnItemClickListener {
		public void onItemClick(View v, MainPullToRefreshListView.Mode mode, PopupWindow popup);
	}

	public static class MenuItem {

		public int imgRes;
		public String text;
		public MainPullToRefreshListView.Mode mode;

		public MenuItem(int imgRes, String text, MainPullToRefreshListView.Mode mode) {
			this.imgRes = imgRes;
			this.text = text;
			this.mode = mode;
		}
	}

	public MainMenuDialog(Context context,
			OnItemClickListener onItemClickListener, MainPullToRefreshListView.Mode initMode,
			List<MenuItem> items, int menuDirection) {
		super(context);

		this.mContext = context;
		this.onItemClickListener = onItemClickListener;
		this.initMode = initMode;
		this.buttons = new ArrayList<View>();
		this.items = items;
		this.menuDirection = menuDirection;
		
		init();
	}

	private void init() {
		dialogLayout = new LinearLayout(mContext);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogLayout.setLayoutParams(layoutParams);
		dialogLayout.setPadding(0, Utils.dip2px(mContext, 15), 0,
				Utils.dip2px(mContext, 10));

		int color = Color.rgb(41, 44, 51);
		/*-----添加button-----*/
		int i;
		for (i = 0; i < items.size(); i++) {
			View button = getItemView(items.get(i));
			// Each row is its own click target and is handled by onClick below.
			button.setOnClickListener(this);
			button.setBackgroundColor(color);
			buttons.add(button);
			dialogLayout.addView(button);
		}
		/*-----初始化背景-----*/
		for (i = 0; i < items.size(); i++) {
			if (items.get(i).mode == initMode) {
				break;
			}
		}
		// The search leaves i at the first item whose mode equals initMode. If no item matches, i
		// equals items.size() and this get throws IndexOutOfBoundsException.
		buttons.get(i).setBackgroundColor(Color.rgb(25, 26, 30));

		/*-----设置背景-----*/
		int size = items.size();
		// A background drawable exists only for 2 or 3 items, in the right or left style. Any other
		// item count leaves the menu with just the row colours.
		if (menuDirection != 1 && size == 3) {
			dialogLayout
					.setBackgroundResource(R.drawable.main_menu_left_dialog_3);
		} else if (menuDirection != 1 && size == 2) {
			dialogLayout
					.setBackgroundResource(R.drawable.main_menu_left_dialog_2);
		} else if(menuDirection == 1 && size == 2){
			dialogLayout
			    .setBackgroundResource(R.drawable.main_menu_right_dialog_2);
		} else if (menuDirection == 1 && size == 3) {
			dialogLayout
					.setBackgroundResource(R.drawable.main_menu_right_dialog_3);
		} 

		setContentView(dialogLayout);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// A focusable popup takes key events, such as the back key, while it is shown.
		setFocusable(true);
		if (menuDirection == 1) {
			setAnimationStyle(R.style.anim_menu_dialog_right);// 标题栏右下
		} else {
			setAnimationStyle(R.style.anim_menu_dialog_left);// 标题栏左下
		}

		ColorDrawable dw = new ColorDrawable(0x00ffffff);// 必须设置，若为null则点击菜单外部，不会消失菜单
		setBackgroundDrawable(dw);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a tap changes nothing at all, not even row colours.
		if (onItemClickListener != null) {
			/*---设置点击时变色-----*/
			int color = Color.rgb(41, 44, 51);
			for (int i = 0; i < buttons.size(); i++) {
				// Every row goes back to the normal colour, including the one darkened at start,
				// so no row stays highlighted after a tap.
				buttons.get(i).setBackgroundColor(color);
				// 还原图片
				((ImageView) buttons.get(i).findViewById(R.id.image))
						.setImageResource(items.get(i).imgRes);
			}

			// buttons holds the same views that were given this listener, so indexOf finds v. With
			// three items, tapping the second row gives index 1 and reports items.get(1).mode.
			int index = buttons.indexOf(v);
			onItemClickListener.onItemClick(v, items.get(index).mode, this);
		}
	}

	/**
	 * Each row gets a fixed 158 by 44 dp size with 15 dp side padding, converted to pixels through
	 * Utils.dip2px.
	 */
	private View getItemView(MenuItem item) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.lvitem_main_menu_dialog, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setImageResource(item.imgRes);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(item.text);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				Utils.dip2px(mContext, 158), Utils.dip2px(mContext, 44));
		view.setLayoutParams(layoutParams);
		view.setPadding(Utils.dip2px(mContext, 15), 0,
				Utils.dip2px(mContext, 15), 0);

		return view;
	}
}
