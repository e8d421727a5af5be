/*
 * Wraps an inflated layout that shows a product's main photo, a circular progress indicator while
 * the photo loads, and a sold-out badge. The constructor inflates the layout, sizes the photo as a
 * square of the screen width and calls invalidate. invalidate starts the load through the resource
 * controller and sets the badge from the product state. Download progress drives the indicator,
 * and a finished load removes it from the layout. The size and badge setters return this so they
 * can be chained, and getView returns the root to add to a parent.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Product;
import com.galletra.util.Utils;

public class TagImageView {

	private Context mContext;
	private RelativeLayout imageLayout = null;
	/**
	 * Read by invalidate, which already runs during construction, so a product must be supplied
	 * from the start.
	 */
	private Product mProduct = null;
	private ImageView productImage = null;
	private ImageView soldoutImage = null;
	private HoloCircularProgressBar mHoloCircularProgressBar;

	public TagImageView(Context context, Product product) {
		this.mContext = context;
		this.mProduct = product;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLayout = (RelativeLayout) inflater.inflate(
				R.layout.layout_loading_image, null);

		mHoloCircularProgressBar = (HoloCircularProgressBar) imageLayout
				.findViewById(R.id.holoCircularProgressBar);
		productImage = (ImageView) imageLayout
				.findViewById(R.id.tag_image_image);
		soldoutImage = (ImageView) imageLayout
				.findViewById(R.id.tag_image_soldout_image);

		// 设置正方形: as wide as the screen until a caller sets another size, e.g. 1080x1080 on a
		// 1080 px wide screen.
		int size = Utils.getScreenWidth(mContext);
		setWidth(size);
		setHeight(size);

		invalidate();
	}

	public View getView() {
		return imageLayout;
	}

	/**
	 * Changes only the photo's layout params; the root layout and the indicator keep their own
	 * sizes.
	 */
	public TagImageView setWidth(int width) {
		imageLayout.findViewById(R.id.tag_image_image).getLayoutParams().width = width;

		return this;
	}

	public TagImageView setHeight(int height) {
		imageLayout.findViewById(R.id.tag_image_image).getLayoutParams().height = height;

		return this;
	}

	/**
	 * Sets the badge directly; the next invalidate overwrites it from the product state.
	 */
	public TagImageView setSoldoutVisibility(int visibility) {
		imageLayout.findViewById(R.id.tag_image_soldout_image).setVisibility(
				visibility);

		return this;
	}

	/**
	 * Only stores the product; the photo and badge change at the next invalidate call.
	 */
	public void setProduct(Product product) {
		this.mProduct = product;
	}

	/**
	 * Shows the product's photo and sold-out state; the size set at construction or by the caller
	 * is kept.
	 */
	public void invalidate() {
		ControllerFactory
				.self()
				.getResource()
				.displayProductImage(productImage,
						mProduct.getMainPhoto(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Removing the indicator takes it out of the layout for good, so
								// later loads through this object show no progress.
								mHoloCircularProgressBar.setProgress(1.0f);
								imageLayout
										.removeView(mHoloCircularProgressBar);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						}, new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Progress as a fraction of the total, e.g. 50 of 200 gives 0.25.
								float progress = (float) current / (float) total;
								mHoloCircularProgressBar.setProgress(progress);
							}
						});

		// state 2: sold out
		soldoutImage.setVisibility(
				mProduct.getState() == 2 ? View.VISIBLE
						: View.GONE);
	}
}
