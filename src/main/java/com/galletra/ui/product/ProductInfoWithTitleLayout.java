/*
 * Inflates a card with a product's main photo, a styled description, its price and the posting
 * user's head image. The constructor stores the product, user and text, inflates the layout, then
 * draws once. The setters only store new values, so invalidate must follow them for the card to
 * change.
 */
package com.galletra.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Product;
import com.galletra.model.User;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.StringUtils;

/**
 * 显示商品主图、商品描述、价格和发布用户头像。
 */
public class ProductInfoWithTitleLayout {
	private Context mContext = null;
	private View rootView = null;
	private Product product = null;
	private User user = null;
	private String content = "";

	private ImageView productImage = null;
	private UserHeadImageView userHeadImage;
	private TextView productContent = null;
	private TextView priceText = null;

	public ProductInfoWithTitleLayout(Context context, Product product,
			User user, String content) {
		mContext = context;
		this.product = product;
		this.user = user;
		this.content = content;
		findViews();
		invalidate();
	}

	private void findViews() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(R.layout.layout_product_info_with_title, null);
		productImage = (ImageView) findViewById(R.id.product_image);
		userHeadImage = (UserHeadImageView) findViewById(R.id.user_head);
		productContent = (TextView) findViewById(R.id.comment_text);
		priceText = (TextView) findViewById(R.id.price_text);
	}

	public View getView() {
		return rootView;
	}
	
	/**
	 * Lookups are scoped to the inflated card, so findViews must inflate rootView before its first
	 * lookup.
	 */
	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Redraws all four views from the stored fields. The photo loads through the resource
	 * controller from the product's main photo, and the price formatter receives a dash as its
	 * third argument.
	 */
	public void invalidate() {
		ControllerFactory.self().getResource()
				.displayLocalProductImage(productImage, product.getMainPhoto());
		userHeadImage.setUser(user);
		StringUtils.setStyledText(mContext, productContent, content);
		StringUtils.setPriceText(priceText, product.getPrice(), "-");
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
