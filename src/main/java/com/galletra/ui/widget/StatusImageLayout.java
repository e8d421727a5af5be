/*
 * Builds a product image card: it inflates a layout, embeds a TagImageView for the product, and
 * fills in location and distance, a voice play button and the price. The constructor runs init
 * once and then invalidate. setData only swaps the stored fields, so callers must call invalidate
 * afterwards for the views to change. invalidate takes the product's location from the product
 * itself rather than from the stored location string.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.Location;
import com.galletra.model.Product;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.Utils;
import com.galletra.util.VoicePlayer;

public class StatusImageLayout {
	private RelativeLayout rootView = null;
	private Context mContext = null;
	private Product mProduct = null;
	private String mLocation = "";
	private String mVoicePath = "";
	private View playButton = null;
	private TagImageView tagImageView = null;
	private TextView locationText = null;
	private TextView priceText = null;
	private RelativeLayout tagImageContainer = null;
	/**
	 * A value of 1 adds the image view with its own size; any other value forces a square image.
	 */
	private int type;
	
	public StatusImageLayout(Context context, Product product, String location, int type) {
		mContext = context;
		mProduct = product;
		mLocation = location;
		this.type = type;
		init();
		invalidate();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) inflater.inflate(R.layout.product_image_layout, null);
		tagImageView = new TagImageView(mContext, mProduct);
		tagImageContainer = (RelativeLayout) rootView.findViewById(R.id.status_image_layout_tagimage_container);
		locationText = (TextView) rootView.findViewById(R.id.status_image_layout_locationtext);
		playButton = rootView.findViewById(R.id.status_image_layout_playbutton);
		playButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Plays whatever voice path the latest invalidate stored, passing the progress bar
				// for playback feedback.
				VoicePlayer.getInstance().play(mContext, mVoicePath, v, ((ProgressBar)rootView.findViewById(R.id.progressBar)));
			}
		});
		priceText = (TextView) rootView.findViewById(R.id.status_image_layout_pricetext);
		if (type != 1) {
			// square image spanning the screen width minus side padding
			int padding = Utils.dip2px(mContext, 10);
			// Example: on a 1080 px wide screen where 10dp comes to 30 px, the image and its
			// container are both 1020 by 1020.
			int width = Utils.getScreenWidth(mContext);
			tagImageView.setWidth(width - padding*2);
			tagImageView.setHeight(width - padding*2);
			tagImageContainer.getLayoutParams().width = width - padding*2;
			tagImageContainer.getLayoutParams().height = width - padding*2;
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width - padding*2, width - padding*2);
			tagImageContainer.addView(tagImageView.getView(), lParams);
	    }else {
	    	tagImageContainer.addView(tagImageView.getView());
	    }
	}
	
	public View getView() {
		return rootView;
	}
	
	/**
	 * The depreciation text and the remain layout are always shown or hidden together.
	 */
	public void setTextVisibility(int visibility) {
		TextView depreciation = (TextView) rootView.findViewById(R.id.status_image_layout_depreciationtext);
		View view = rootView.findViewById(R.id.remain_layout);
		depreciation.setVisibility(visibility);
		view.setVisibility(visibility);
	}
	
	public void invalidate() {
		tagImageView.setProduct(mProduct);
		tagImageView.invalidate();
		Location self = Const.Application.getLocation();
		Location other = mProduct.getLocation();
		// Without the device's own location only the district is shown. Otherwise the district is
		// followed by the distance to one decimal and a km suffix, e.g. " 3.2km".
		if (self == null) {
			locationText.setText(other.getDistrict());
		}else {
			double dis = Utils.getDistance(self.getLatitude(), self.getLongitude(), other.getLatitude(), other.getLongitude());
			locationText.setText(other.getDistrict() + " " + String.format("%.1f", dis) + "km");
		}
		// Places the play button below the progress bar and lifts it by half its layout width so
		// the two overlap; a width of 80 gives a top margin of -40.
		int width = playButton.getLayoutParams().width;
		RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(playButton.getLayoutParams());
		imageViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.progressBar);
		imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageViewLayoutParams.setMargins(0, -width/2, 0, 0);
		playButton.setLayoutParams(imageViewLayoutParams);
		mVoicePath = mProduct.getVoice();
		// The play button is hidden when the product has no voice path.
		if (StringUtils.isEmpty(mVoicePath)) {
			playButton.setVisibility(View.GONE);
		}
		else {
			playButton.setVisibility(View.VISIBLE);
		}
		// Prices below 1,000,000 are shown with two decimals (12.5 becomes "¥12.50"); larger
		// prices are hidden.
		if (mProduct.getPrice() < 1000000) {
			priceText.setText("¥" + String.format("%.2f", mProduct.getPrice()));
	        priceText.setVisibility(View.VISIBLE);
		}else
		{
			priceText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only replaces the data; invalidate must follow to update the views.
	 */
	public void setData(Product product, String location) {
		mProduct = product;
		mLocation = location;
	}
}
