/*
 * Drills down through a two-level location picker and hands the choice back to the caller. Each
 * instance lists the strings from the "locations" extra as tappable rows. On the first level, a
 * tap opens another instance of this activity with that place's sub-list and isCity set. On that
 * second level, a tap returns "parent child" in the "location" extra with RESULT_OK.
 * onActivityResult passes a RESULT_OK result straight up and finishes, so the choice reaches the
 * original caller and both levels close.
 */
package com.galletra.ui.me;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.AddressParser;
import com.galletra.util.Utils;

import java.util.ArrayList;

/*
 * Define the activity to select the location or modify the location;
 */
public class UpdateLocationActivity extends DefaultActionBarActivity {
	private LinearLayout locationLayout = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the child level is forwarded unchanged. Any other result leaves this
		// level open for another choice.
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
		ArrayList<String> locationList = getIntent().getStringArrayListExtra(
				"locations");
		// Each row is 45dp high, and only the last row hides its divider.
		for (int i = 0; i < locationList.size(); i++) {
			locationLayout.addView(
					getLocationItem(locationList.get(i),
							i == locationList.size() - 1),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(
							getActivity(), 45f)));
		}
	}

	@Override
	protected String getActionTitle() {
		return "所在地";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_my_update_location, null);
	}

	private View getLocationItem(final String location, boolean hideDivider) {
		// isCity marks the second level, whose rows hide the arrow and return a result instead of
		// drilling down.
		final boolean isCity = getIntent().getBooleanExtra("isCity", false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.lvitem_location, null);
		TextView locationText = (TextView) view
				.findViewById(R.id.location_text);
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
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						UpdateLocationActivity.class);
				if (isCity) {
					// The first level stored the parent name under "location". Picking city Y
					// under province X therefore returns "X Y", joined by one space.
					String province = getIntent().getStringExtra("location");
					intent.putExtra("location",
							province + " " + location);
					setResult(RESULT_OK, intent);
					// onBackPressed closes this level after setResult, so the result reaches the
					// first level's onActivityResult.
					onBackPressed();
				} else {
					intent.putExtra("location", location);
					try {
						// The four names checked here get their area list as the second level;
						// every other name gets its city list.
						if (location.equals("北京")
								|| location.equals("上海")
								|| location.equals("天津")
								|| location.equals("重庆")) {
							intent.putExtra(
									"locations",
									AddressParser.instance().getAreaStringList(
											location));
						} else {
							intent.putExtra(
									"locations",
									AddressParser.instance().getCityStringList(
											location));
						}
					} catch (Exception e) {
						// If the parser throws, the stack trace is printed and the child level is
						// still started with isCity set.
						e.printStackTrace();
					}
					intent.putExtra("isCity", true);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		return view;
	}
}
