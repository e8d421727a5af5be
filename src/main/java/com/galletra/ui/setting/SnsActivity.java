/*
 * Lists the social platforms a user can link and lets them bind or unbind each one through the
 * share controller. A fixed static list pairs each platform key with its icon, and the inner
 * adapter turns each pair into a row. Each row reads the current bind state from the controller,
 * so calling notifyDataSetChanged after an unbind, or after a bind that succeeds, redraws the rows
 * with fresh state.
 */
package com.galletra.ui.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.ShareController;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.DefaultActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class SnsActivity extends DefaultActionBarActivity {

	private Adapter mAdapter = new Adapter();
	/**
	 * The list order sets the row order. Each string is the key passed to ShareController for
	 * text, bind state and the bind or unbind calls.
	 */
	private static List<Pair<String, Integer>> platformReses = new ArrayList<Pair<String,Integer>>();

	static {
		platformReses.add(Pair.create("SinaWeibo", R.drawable.sns_sinaweibo));
		platformReses.add(Pair.create("DouBan", R.drawable.sns_bind_dou_selected));
		platformReses.add(Pair.create("RenRen", R.drawable.sns_renren));
		platformReses.add(Pair.create("TencentWeibo", R.drawable.sns_tencentweibo));
	}

	@Override
	protected String getActionTitle() {
		
		return "社交平台";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		
		return LayoutInflater.from(this).inflate(R.layout.actvy_setting_sns, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		ListView lv = (ListView)findViewById(R.id.lv_list);
		// A divider height of 0 hides the list's divider lines between rows.
		lv.setDividerHeight(0);
		lv.setAdapter(mAdapter);
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {

			return platformReses.size();
		}

		@Override
		public Object getItem(int position) {

			// getItem and getItemId return placeholders. Rows are built straight from
			// platformReses by position.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call and convertView is never reused, so no old
			// listener or colour can carry over between rows.
			View view = LayoutInflater.from(SnsActivity.this).inflate(R.layout.lvitem_sns_platform, null);
			
			final String name = platformReses.get(position).first;
			String text = ShareController.getPlatformText(name);
			boolean isBinded = ControllerFactory.self().getShare().isBinded(name);

			if (isBinded) {

				String userName = ControllerFactory.self().getShare().getBindedUserName(name);
				// For a bound platform, a platform text "X" and user name "abc" give "X  (abc)".
				text += "  " + String.format("(%s)", userName);
			}

			((TextView) view.findViewById(R.id.setting_sns_name)).setText(text);
			((ImageView) view.findViewById(R.id.setting_sns_icon)).setImageResource(platformReses.get(position).second);

			TextView btnBind = ((TextView)view.findViewById(R.id.setting_sns_bind));
			// The SinaWeibo row hides its button, so that platform can be neither bound nor
			// unbound from here.
			if (name.equals("SinaWeibo")) {

				btnBind.setVisibility(View.GONE);
			} else {

				if (isBinded) {

					btnBind.setText("取消绑定");
					btnBind.setTextColor(Color.GRAY);
					btnBind.setBackgroundColor(Color.LTGRAY);
					btnBind.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// Unbinding counts as done at once and the list is redrawn straight
							// away, with no callback.
							ControllerFactory.self().getShare().unbind(name);
							mAdapter.notifyDataSetChanged();
						}
					});
				} else {

					btnBind.setText("绑定");
					btnBind.setTextColor(Color.WHITE);
					btnBind.setBackgroundColor(Color.RED);
					btnBind.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							ControllerFactory.self().getShare().bind(name, new EventListener() {

								@Override
								public void onEvent(EventId id, EventArgs args) {
									// The bind callback is cast to StatusEventArgs. Only a
									// successful bind redraws the list, so a failed one leaves the
									// row showing "绑定".
									StatusEventArgs statusArgs = (StatusEventArgs)args;
									if (statusArgs.isSuccess())
										mAdapter.notifyDataSetChanged();
								}
							});
						}
					});
				}
			}
			
			return view;
		}
	}
}
