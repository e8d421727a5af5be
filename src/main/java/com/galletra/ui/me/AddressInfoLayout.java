/*
 * Shows one address as a list row inflated from lvitem_address. The constructor inflates the row,
 * binds its three text views and fills them at once. setAddress only swaps the backing object, so
 * invalidate must be called afterwards to refresh the text. The other methods adjust the row's
 * arrow, divider, background and click handling.
 */
package com.galletra.ui.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.Address;

public class AddressInfoLayout {
	private Context mContext = null;
	private Address address = null;
	private View rootView = null;
	private TextView districtText = null;
	private TextView addressText = null;
	private TextView userText = null;
	
	public AddressInfoLayout(Context ctx, Address addr)
	{
		address = addr;
		mContext = ctx;
		init();
	}
	
	private void init(){
		rootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lvitem_address, null);
		districtText = (TextView) rootView.findViewById(R.id.district_text);
		addressText = (TextView) rootView.findViewById(R.id.address_text);
		userText = (TextView) rootView.findViewById(R.id.person_text);
		invalidate();
	}
	
	public void hideArrow(){
		rootView.findViewById(R.id.right_arrow).setVisibility(View.GONE);
	}
	
	public void hideDivider(){
		rootView.findViewById(R.id.divider).setVisibility(View.GONE);
	}
	
	public View getView(){
		return rootView;
	}
	
	/**
	 * The selected row gets the button selector as its background and loses its divider.
	 */
	public void showSelectedRect(){
		rootView.findViewById(R.id.address_layout).setBackgroundResource(R.drawable.selector_address_button);
		hideDivider();
	}
	
	public void invalidate(){
		// The first line is the postcode, a space, then province, city and district joined with no
		// separator. The second line is the street address, and the third is name, space, phone.
		districtText.setText(address.getPostCode() + " " + address.getProvince() + address.getCity() + address.getDistrict());
		addressText.setText(address.getAddress());
		userText.setText(address.getName() + " " + address.getPhone());
	}
	
	/**
	 * The text is not refreshed here; call invalidate afterwards.
	 */
	public void setAddress(Address addr){
		address = addr;
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener){
		rootView.setOnClickListener(onClickListener);
	}
}
