/*
 * Inflates a purchase panel once, at construction. It wires the caller's listener to the buy
 * button and shows the given price through StringUtils.setPriceText, with "-" as the extra
 * argument. The price is fixed when the panel is built, and getView returns the inflated root for
 * the caller to attach.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.util.StringUtils;

public class ProductBuyFaceLayout {

	private Context mContext;
	private View rootLayout = null;
	private View buyButton = null;
	private View.OnClickListener onBuyClickListener = null;
	private TextView priceText = null;
	private double price;

	public ProductBuyFaceLayout(Context context, View.OnClickListener listener, double price) {
		this.mContext = context;
		this.onBuyClickListener = listener;
		this.price = price;

		init();
	}

	private void init() {
		rootLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.product_buy_face_panel, null);
		buyButton = rootLayout.findViewById(R.id.buy_button);
		buyButton.setOnClickListener(onBuyClickListener);
		priceText = (TextView) rootLayout.findViewById(R.id.total_price_text);
		StringUtils.setPriceText(priceText, price, "-");
	}

	public View getView() {
		return rootLayout;
	}
}
