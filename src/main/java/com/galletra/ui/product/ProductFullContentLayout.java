/*
 * Builds and draws a product's large content card: a tagged image, a location line with the
 * distance from the device, a voice play button and a price. The constructor inflates the layout
 * and fills it once, and invalidate redraws from the stored product. setData only swaps that
 * product, so a caller must call invalidate afterwards for the change to show. The type passed in
 * chooses between a fixed square image and the image view's own size.
 */
package com.galletra.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.Location;
import com.galletra.model.Product;
import com.galletra.ui.widget.TagImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.Utils;
import com.galletra.util.VoicePlayer;

public class ProductFullContentLayout {
	private RelativeLayout rootView = null;

	private Product mProduct = null;

	private Context mContext;

	private String mVoicePath = "";

	private View playButton = null;

	private TagImageView tagImageView = null;

	private TextView locationText = null;

	private TextView priceText = null;
	private RelativeLayout tagImageContainer = null;

	/**
	 * Type 1 adds the tag image at its natural size; any other value forces a square.
	 */
	private int type;

	public ProductFullContentLayout(Context context, Product product,
			String location, int type) {
		mContext = context;
		mProduct = product;
		this.type = type;
		init();
		invalidate();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) layoutInflater.inflate(
				R.layout.layout_product_detail, null);
		tagImageView = new TagImageView(mContext, mProduct);
		tagImageContainer = (RelativeLayout) rootView
				.findViewById(R.id.status_image_layout_tagimage_container);
		locationText = (TextView) rootView
				.findViewById(R.id.status_image_layout_locationtext);
		playButton = rootView
				.findViewById(R.id.status_image_layout_playbutton);
		// mVoicePath is read at click time, so the button plays whatever the last invalidate
		// stored. The voice length is scaled by 1000, so 12 becomes 12000.
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VoicePlayer.getInstance().play(
						mContext,
						mVoicePath,
						v,
						(ProgressBar) rootView
								.findViewById(R.id.progressBar),
						mProduct.getVoiceLength() * 1000);
			}
		});

		priceText = (TextView) rootView
				.findViewById(R.id.status_image_layout_pricetext);

		// The square's side is the screen width minus 10dp on each side. If 10dp converts to 30px
		// on a 1080px screen, the image and its container are both 1020 by 1020.
		if (type != 1) {
			int padding = Utils.dip2px(mContext, 10);
			int screenWidth = Utils.getScreenWidth(mContext);
			tagImageView.setWidth(screenWidth - padding * 2);
			tagImageView.setHeight(screenWidth - padding * 2);
			tagImageContainer.getLayoutParams().width = screenWidth - padding
					* 2;
			tagImageContainer.getLayoutParams().height = screenWidth - padding
					* 2;
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
					screenWidth - padding * 2, screenWidth - padding * 2);
			tagImageContainer.addView(tagImageView.getView(), lParams);
		} else {
			tagImageContainer.addView(tagImageView.getView());
		}

	}

	public View getView() {
		return rootView;
	}

	/**
	 * Shows or hides the depreciation text and the remain layout together with one visibility
	 * value.
	 */
	public void setTextVisibility(int visibility) {
		TextView deprecationText = (TextView) rootView
				.findViewById(R.id.status_image_layout_depreciationtext);
		View remainLayout = rootView.findViewById(R.id.remain_layout);
		deprecationText.setVisibility(visibility);
		remainLayout.setVisibility(visibility);
	}

	/**
	 * 开始绘制界面
	 */
	public void invalidate() {
		tagImageView.setProduct(mProduct);
		tagImageView.invalidate();

		Location currentLocation = Const.Application.getLocation();
		Location location = mProduct.getLocation();
		if (currentLocation == null) {// 无定位时只显示行政区域
			locationText.setText(location.getDistrict());
		} else {
			// The distance gets one decimal before km, so 2.36 shows as the district followed by
			// 2.4km.
			double distance = Utils.getDistance(currentLocation.getLatitude(),
					currentLocation.getLongitude(), location.getLatitude(),
					location.getLongitude());
			locationText.setText(location.getDistrict() + " "
					+ String.format("%.1f", distance) + "km");
		}

		// Rebuilt on every invalidate from the button's current params. The negative top margin of
		// half the width pulls the button up to straddle the progress bar: width 80 gives a margin
		// of -40.
		int buttonWidth = playButton.getLayoutParams().width;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				playButton.getLayoutParams());
		lp.addRule(RelativeLayout.BELOW, R.id.progressBar);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.setMargins(0, -buttonWidth / 2, 0, 0);
		playButton.setLayoutParams(lp);

		mVoicePath = mProduct.getVoice();
		if (StringUtils.isEmpty(mVoicePath)) {
			playButton.setVisibility(View.GONE);
		} else {
			playButton.setVisibility(View.VISIBLE);
		}

		// Prices of 1,000,000 and above hide the price line, while 12.5 shows as ￥12.50.
		if (mProduct.getPrice() < 1000000) {
			priceText.setText("￥"
					+ String.format("%.2f", mProduct.getPrice()));
			priceText.setVisibility(View.VISIBLE);
		} else {
			priceText.setVisibility(View.GONE);
		}

	}

	/**
	 * Only replaces the product; nothing is redrawn until invalidate runs.
	 */
	public void setData(Product product, String location) {
		mProduct = product;

	}
}
