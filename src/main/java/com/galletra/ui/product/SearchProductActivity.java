/*
 * Searches products by keyword and runs the search again whenever a sort button is tapped, passing
 * the current sort flags to the ProductListFragment declared in the layout. Each sort tap hides
 * all four arrows, clears the time, distance and relation flags, then sets the flag for the tapped
 * button. The price flag is kept across taps and only flips on a repeated price tap. The text
 * beside the search box acts as cancel when the box is empty and as search otherwise.
 */
package com.galletra.ui.product;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.Const;

public class SearchProductActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * sortMode only takes Time, Price, Distance or Relation. PriceDown and PriceUp are used only
	 * by priceSortMode to track the price arrow's direction.
	 */
	public enum SortMode {
		Time, Price, PriceDown, PriceUp, Distance, Relation
	}

	private EditText searchEdit = null;

	private TextView cancelText = null;

	private ProductListFragment fragment = null;

	private View timeSortButton = null;

	private View priceSortButton = null;

	private View distanceSortButton = null;

	private View relationSortButton = null;

	private ImageView priceArrow = null;

	private ImageView timeArrow = null;

	private ImageView distanceArrow = null;

	private ImageView relationArrow = null;

	private boolean orderByTime = true;

	private boolean orderByPrice = false;

	private double[] orderByDistance = null;

	private boolean orderByRelation = false;

	private SortMode sortMode = SortMode.Time;

	private SortMode priceSortMode = SortMode.PriceDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvy_procuct_search);
		findViews();
		initViews();
		setListeners();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
	}

	protected void findViews() {
		searchEdit = (EditText) findViewById(R.id.search_edit);
		cancelText = (TextView) findViewById(R.id.cancel_text);

		timeSortButton = findViewById(R.id.time_button);
		priceSortButton = findViewById(R.id.price_button);
		distanceSortButton = findViewById(R.id.distance_button);
		relationSortButton = findViewById(R.id.relation_button);

		priceArrow = (ImageView) findViewById(R.id.price_arrow);
		timeArrow = (ImageView) findViewById(R.id.time_arrow);
		distanceArrow = (ImageView) findViewById(R.id.distance_arrow);
		relationArrow = (ImageView) findViewById(R.id.relation_arrow);
	}

	protected void initViews() {
		// The fragment comes from the layout, so it has no arguments. This activity does not
		// implement GetDataAction either, so the list stays empty until the first search.
		fragment = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	protected void setListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Keeps the label in step with the click handler below, which goes back on empty
				// text and searches otherwise.
				if (edit.toString().isEmpty()) {
					cancelText.setText("取消");
				} else {
					cancelText.setText("搜索");
				}
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchEdit.getText().toString().isEmpty()) {
					onBackPressed();
				} else {
					search();
				}
			}
		});

		timeSortButton.setOnClickListener(this);
		priceSortButton.setOnClickListener(this);
		distanceSortButton.setOnClickListener(this);
		relationSortButton.setOnClickListener(this);
	}

	/**
	 * orderByPrice is left alone, so the price direction survives switching to another sort.
	 */
	private void reset() {
		orderByTime = false;
		orderByRelation = false;
		orderByDistance = null;
	}

	@Override
	public void onClick(View v) {
		// Sort taps do nothing until there is a keyword, so no search runs with empty text.
		if (searchEdit.getText().toString().isEmpty()) {
			return;
		}
		timeArrow.setVisibility(View.GONE);
		priceArrow.setVisibility(View.GONE);
		distanceArrow.setVisibility(View.GONE);
		relationArrow.setVisibility(View.GONE);
		reset();
		switch (v.getId()) {
			case R.id.time_button:
				timeArrow.setVisibility(View.VISIBLE);
				sortMode = SortMode.Time;
				orderByTime = true;
				break;
			case R.id.price_button:
				priceArrow.setVisibility(View.VISIBLE);
				// The first tap on price only selects it and searches with the stored direction;
				// each further tap while price is selected flips that direction. Starting from the
				// defaults: tap one searches with orderByPrice false, tap two shows the up arrow
				// and sends true, and tap three shows the down arrow and sends false.
				if (sortMode == SortMode.Price) {
					if (priceSortMode == SortMode.PriceDown) {
						priceArrow.setImageResource(R.drawable.find_activity_up_arrow);
						priceSortMode = SortMode.PriceUp;
					} else {
						priceArrow.setImageResource(R.drawable.find_activity_down_arrow);
						priceSortMode = SortMode.PriceDown;
					}
					orderByPrice = orderByPrice ? false : true;
				}
				sortMode = SortMode.Price;
				break;
			case R.id.distance_button:
				distanceArrow.setVisibility(View.VISIBLE);
				sortMode = SortMode.Distance;
				// Expects a current location to exist, since getLocation() is used without a
				// check.
				orderByDistance = Const.Application.getLocation().getlatlng();
				break;
			case R.id.relation_button:
				relationArrow.setVisibility(View.VISIBLE);
				sortMode = SortMode.Relation;
				orderByRelation = true;
				break;
		}
		search();
	}

	private void search() {
		fragment.searchProduct(searchEdit.getText().toString(), orderByTime, orderByPrice,
				orderByDistance, orderByRelation);
	}
}
