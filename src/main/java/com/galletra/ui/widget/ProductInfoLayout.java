/*
 * Shows a compact product summary inflated from product_info_layout: the main photo, the user's
 * avatar and VIP mark, styled text and the price. The constructor binds the views and fills them
 * once. The three setters only replace the stored data, so invalidate must be called afterwards to
 * redraw.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Product;
import com.galletra.model.User;
import com.galletra.util.StringUtils;

public class ProductInfoLayout {
	private Context mContext = null;
	private View rootView = null;
	private Product product = null;
	private User user = null;
	/**
	 * Free text shown in the comment view, set independently of the product.
	 */
	private String content = "";
	
	//views
	private ImageView productImage = null;
	private TextView productContent = null;
	private TextView priceText = null;
	private ImageView userImage = null;
	private ImageView vipImage = null;
	
	public ProductInfoLayout(Context context, Product product, User user, String content){
		mContext = context;
		this.product = product;
		this.user = user;
		this.content = content;
		
		findViews();
		invalidate();
	}
	
	private void findViews(){
		rootView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_info_layout, null);
		productImage = (ImageView) findViewById(R.id.product_image);
		userImage = (ImageView) findViewById(R.id.user_image);
		vipImage = (ImageView) findViewById(R.id.vip_image);
		productContent = (TextView) findViewById(R.id.comment_text);
		priceText = (TextView) findViewById(R.id.price_text);
		vipImage = (ImageView) findViewById(R.id.vip_image);
	}
	
	public View getView(){
		return rootView;
	}
	
	/**
	 * Searches only this widget's inflated root, so ids resolve within product_info_layout.
	 */
	private View findViewById(int resId){
		return rootView.findViewById(resId);
	}
	
	/**
	 * The main photo goes through the local-image loader, and the price is passed to setPriceText
	 * with "-" as the third argument. INVISIBLE keeps the VIP mark's space, so the layout does not
	 * shift.
	 */
	public void invalidate(){
		ControllerFactory.self().getResource().displayLocalProductImage(productImage, product.getMainPhoto());
		ControllerFactory.self().getResource().displayUserImage(userImage, user.getHead());
		StringUtils.setStyledText(mContext, productContent, content);
		StringUtils.setPriceText(priceText, product.getPrice(), "-");
		vipImage.setVisibility(user.isVip() ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setProduct(Product product){
		this.product = product;
	}
	
	public void setUser(User user){
		this.user = user;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	
}
