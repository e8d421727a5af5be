/*
 * Shows one saved Address as a row inflated from R.layout.address_info_item. The first line holds
 * the post code followed by province, city and district, the second the street address, and the
 * third the name and phone. The views are filled once at construction. setAddress only swaps the
 * held object, so invalidate() must follow for new data to appear.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.Address;

/**
 * 收货地址布局类
 *
 */
public class AddressInfoLayout {
	private Context mContext = null;
	
	private Address address = null;
	
	private View rootView = null;
	
	private TextView districtText = null;
	private TextView addressText = null;
	private TextView userText = null;
	
	public AddressInfoLayout(Context context, Address address) {
		this.address = address;
		mContext = context;
		
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.address_info_item, null);
		
		districtText = (TextView)rootView.findViewById(R.id.district_text);
		addressText = (TextView)rootView.findViewById(R.id.address_text);
		userText = (TextView)rootView.findViewById(R.id.person_text);
		
		invalidate();
	}
	
	public void hideArrow() {
		rootView.findViewById(R.id.right_arrow).setVisibility(View.GONE);
	}
	
	public void hideDivider() {
		//hide divider
		rootView.findViewById(R.id.divider).setVisibility(View.GONE);
	}
	
	public View getView() {
		return rootView;
	}
	
	/**
	 * Applies the selector background to the inner address layout and also hides the divider, so a
	 * selected row shows no separator line.
	 */
	public void showSelectedRect() {
		//show selected background
		rootView.findViewById(R.id.address_layout).setBackgroundResource(R.drawable.selector_address_button);
		
		//hide divider
		hideDivider();
	}

	/**
	 * 刷新信息
	 */
	public void invalidate() {
		// Province, city and district are appended with no separator between them. For example,
		// post code 123456 with names A, B and C gives "123456 ABC".
		districtText.setText(new StringBuilder(String.valueOf(address.getPostCode())).append(" ").append(address.getProvince())
				.append(address.getCity()).append(address.getDistrict()).toString());
		addressText.setText(address.getAddress());
		userText.setText(new StringBuilder(String.valueOf(address.getName())).append(" ").append(address.getPhone()).toString());
	}
	
	/**
	 * 设置信息
	 * @param address
	 */
	public void setAddress(Address address) {
		// Views are not refreshed here; call invalidate() afterwards to show the new address.
		this.address = address;
	}
	
	/**
	 * 设置事件
	 * @param onClickListener
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		rootView.setOnClickListener(onClickListener);
	}
}
