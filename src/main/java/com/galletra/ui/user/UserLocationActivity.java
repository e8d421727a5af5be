/*
 * Shows one tappable row for each string in the locations extra and works at one of two levels set
 * by the isCity extra. A province-level screen opens a city-level copy of itself for the tapped
 * province. The city-level screen returns "province city" with RESULT_OK, and the province level
 * passes that result straight back to its own caller and finishes.
 */
package com.galletra.ui.user;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.me.UserEditActivity;
import com.galletra.util.AddressParser;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class UserLocationActivity extends DefaultActionBarActivity {
	private LinearLayout locationLayout = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		locationLayout = (LinearLayout) findViewById(R.id.location_layout);
	}

	@Override
	protected void initViews() {
		super.initViews();
		ArrayList<String> locations = getIntent().getStringArrayListExtra(
				"locations");
		// The last row hides its divider, and every row gets a fixed height of 45 dp converted to
		// pixels.
		for (int i = 0; i < locations.size(); i++) {
			locationLayout.addView(
					getLocationItem(locations.get(i), i == locations.size() - 1),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 45.0F)));
		}
	}

	@Override
	protected String getActionTitle() {
		return "所在地";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.activity_user_loaction, null);
		return view;
	}

	/**
	 * At the city level the arrow is hidden, because a tap there ends the pick instead of opening
	 * another level.
	 */
	private View getLocationItem(final String location, final boolean hideDivider) {
		final boolean isCity = getIntent().getBooleanExtra("isCity", false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(UserEditActivity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.location_item, null);
		TextView locationText = (TextView) view.findViewById(R.id.location_text);
		View arrow = view.findViewById(R.id.right_arrow);
		if (isCity) {
			arrow.setVisibility(View.INVISIBLE);
		}
		locationText.setText(location);
		if (hideDivider) {
			view.findViewById(R.id.divider).setVisibility(View.GONE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserLocationActivity.class);
				if (isCity) {
					// The province comes in as this screen's location extra, so choosing city C
					// under province P gives "P C".
					String province = getIntent().getStringExtra("location");
					intent.putExtra("location", province + " " + location);
					setResult(RESULT_OK, intent);
					onBackPressed();
				} else {
					intent.putExtra("location", location);
					try {
						// These four names use their area list as the next level instead of a city
						// list.
						if (location.equals("北京") || location.equals("上海")
								|| location.equals("天津") || location.equals("重庆")) {
							intent.putExtra("locations", AddressParser.instance()
									.getAreaStringList(location));
						} else {
							intent.putExtra("locations", AddressParser.instance()
									.getCityStringList(location));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.putExtra("isCity", true);
					// Request code 0 is the only code this class uses, and onActivityResult does
					// not check it.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		return view;
	}
}
