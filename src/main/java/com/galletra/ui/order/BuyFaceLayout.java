/*
 * Wraps the face-to-face trade panel, inflated once in the constructor. The activity adds
 * getView() to its pay container, wires the buy button through setBuyListener, and updates the
 * total price through setPay.
 */
package com.galletra.ui.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.util.StringUtils;

/**
 * 当面交易面板布局
 */
class BuyFaceLayout {
	
	private Context mContext = null;
	private View rootLayout = null;
	
	public BuyFaceLayout(Context context){
		this.mContext = context;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = inflater.inflate(R.layout.layout_buy_face_panel, null);
	}

	public View getView() {
		return rootLayout;
	}
	
	public void setBuyListener(OnClickListener listener) {
		// The button is looked up on each call, so a later call replaces the earlier listener.
		TextView btnBuy = (TextView) rootLayout.findViewById(R.id.buy_button);
		btnBuy.setOnClickListener(listener);
	}
	
	public void setPay(double pay) {
		StringUtils.setPriceText((TextView) rootLayout.findViewById(R.id.total_price_text), pay,"-");
	}
	
	
	
}
