/*
 * Manages a row of up to four square image slots for a post being published. The slots are the
 * main image, attach 1 and attach 2 in their own layouts, and attach 3, which serves as an add
 * button until it is filled. imageUrlList keeps the paths in slot order and imageCount counts the
 * filled slots; addImage and removeImage keep the two in step. Clicking a filled slot opens
 * ImageWatchActivity for a result, and clicking the add slot calls the listener.
 */
package com.galletra.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.ui.product.ImageWatchActivity;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class PublishImageLayout {
	private View imageLayout = null;
	// views
	private ImageView mainImage = null;
	private ImageView attachImage1 = null;
	private LinearLayout imageLayout1 = null;
	private ImageView attachImage2 = null;
	private LinearLayout imageLayout2 = null;
	private ImageView attachImage3 = null;
	// data
	private Context mContext = null;
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	//the count of images excluding plus button
	private int imageCount = 1;
	private OnAddImageClickedListener addImageClickedListener = null;
	private OnImageClickedListener imageClickedListener = null;

	public PublishImageLayout(Context context, String imageUrl, OnAddImageClickedListener aic) {
		mContext = context;
		this.addImageClickedListener = aic;
		findViews();
		setListeners();
		dimenCal();

		// The main image is added directly rather than through addImage, so imageCount stays 1.
		imageUrlList.add(imageUrl);
		ControllerFactory.self().getResource()
		.displayProductImage(mainImage, imageUrl);
	}

	/**
	 * Keeps the caller's list itself and needs at least one entry. It trims the list to the main
	 * image and re-adds the rest through addImage so that the slots and the count follow. For
	 * example, three paths end with imageCount 3 and slots 1 and 2 shown.
	 */
	public PublishImageLayout(Context context, ArrayList<String> imageUrlList, OnAddImageClickedListener aic) {
		mContext = context;
		this.addImageClickedListener = aic;
		this.imageUrlList = imageUrlList;
		findViews();
		setListeners();
		dimenCal();
		
		ControllerFactory.self().getResource()
		.displayProductImage(mainImage, imageUrlList.get(0));
		// The copy is needed because clearing the subList view on the next line empties it as
		// well.
		ArrayList<String> attached = new ArrayList<String>(imageUrlList.subList(1, imageUrlList.size()));
		imageUrlList.subList(1, imageUrlList.size()).clear();
		for(int i=0; i<attached.size(); i++){
			addImage(attached.get(i));
		}
	}
	
	public void onSaveInstanceState(Bundle outState){
		outState.putStringArrayList("imageUrlList", imageUrlList);
	}
	
	/**
	 * Replaces only the list; imageCount and the images on screen are left as they are.
	 */
	public void onRestoreInstanceState(Bundle savedInstance){
		this.imageUrlList = savedInstance.getStringArrayList("imageUrlList");
	}

	private void findViews() {
		imageLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.publish_image_layout, null);
		mainImage = (ImageView) imageLayout.findViewById(R.id.main_image);
		imageLayout1 = (LinearLayout) imageLayout.findViewById(R.id.attach_layout1);
		attachImage1 = (ImageView) imageLayout.findViewById(R.id.attach_image1);
		imageLayout2 = (LinearLayout) imageLayout.findViewById(R.id.attach_layout2);
		attachImage2 = (ImageView) imageLayout.findViewById(R.id.attach_image2);
		attachImage3 = (ImageView) imageLayout.findViewById(R.id.attach_image3);
	}

	private void setListeners() {
		mainImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click reads a fixed index, so a visible slot must have a matching entry in
				// imageUrlList.
				watchImage(imageUrlList.get(0), true);
			}
		});

		attachImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				watchImage(imageUrlList.get(1), false);
			}
		});

		attachImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				watchImage(imageUrlList.get(2), false);
			}
		});

		attachImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An imageCount of 4 means slot 3 holds a picture; below that, slot 3 is the add
				// button.
				if(imageCount == 4){
					watchImage(imageUrlList.get(3), false);
				}else{
					addImageClickedListener.onClicked();
				}
			}
		});
	}

	private void dimenCal(){
		int screenWidth = Utils.getScreenWidth(mContext);
		int padding10dp = Utils.dip2px(mContext, 10.0F);
		int paddind20dp = Utils.dip2px(mContext, 20.0F);
		// Four equal widths: the screen minus 30dp of padding on each side minus three 15dp gaps,
		// divided by 4. If dip2px scales by 3, a 1080px screen gives (1080 − 180 − 135) / 4 = 191
		// after integer division.
		int imageWidth = (screenWidth - (paddind20dp + padding10dp) * 2 - Utils.dip2px(mContext, 15.0F) * 3)/4;
		mainImage.getLayoutParams().width = imageWidth;
		mainImage.getLayoutParams().height = imageWidth;
		attachImage1.getLayoutParams().width = imageWidth;
		attachImage1.getLayoutParams().height = imageWidth;
		attachImage2.getLayoutParams().width = imageWidth;
		attachImage2.getLayoutParams().height = imageWidth;
		attachImage3.getLayoutParams().width = imageWidth;
		attachImage3.getLayoutParams().height = imageWidth;
	}
	
	public View getView(){
		return imageLayout;
	}

	public int getImageCount() {
		return imageCount;
	}

	public ArrayList<String> getImageUrlList() {
		return imageUrlList;
	}

	/**
	 * The slot is chosen by imageCount before it is incremented: 1 fills attach 1, 2 fills attach
	 * 2 and 3 covers the add button in attach 3. At 4 or more nothing is drawn, but the path is
	 * still appended and counted.
	 */
	public void addImage(String imageUrl) {
		switch (imageCount) {
		case 1:
			imageLayout1.setVisibility(View.VISIBLE);
			ControllerFactory.self().getResource()
					.displayProductImage(attachImage1, imageUrl);
			break;
		case 2:
			imageLayout2.setVisibility(View.VISIBLE);
			ControllerFactory.self().getResource()
					.displayProductImage(attachImage2, imageUrl);
			break;
		case 3:
			ControllerFactory.self().getResource()
			.displayProductImage(attachImage3, imageUrl);
			break;
		default:
			break;
		}
		imageUrlList.add(imageUrl);
		imageCount++;
	}

	/**
	 * remove a image specified by parameter imagePath
	 * 
	 * @param imagePath
	 * 
	 */
	public void removeImage(String imagePath) {
		// The index is taken before removal, and slot 3 goes back to the add drawable every time.
		// Indexes 0 and 3, or a path that is not found, match no case, yet imageCount is still
		// decremented.
		int index = imageUrlList.indexOf(imagePath);
		imageUrlList.remove(imagePath);
		attachImage3.setImageResource(R.drawable.selector_publish_add_photo_button);
		switch (index) {
		//has SELECTED which image to be removed
		case 1:
			// Later entries shift left. For example, removing b from [m, b, c, d] leaves [m, c,
			// d], so slot 1 shows c and slot 2 shows d.
			if (imageUrlList.size() == 3) {
				ControllerFactory.self().getResource()
						.displayProductImage(attachImage1, imageUrlList.get(1));
				ControllerFactory.self().getResource()
						.displayProductImage(attachImage2, imageUrlList.get(2));
			} else if (imageUrlList.size() == 2) {
				ControllerFactory.self().getResource()
						.displayProductImage(attachImage1, imageUrlList.get(1));
				imageLayout2.setVisibility(View.GONE);
			} else if (imageUrlList.size() == 1) {
				imageLayout1.setVisibility(View.GONE);
				imageLayout2.setVisibility(View.GONE);
			}

			break;
		case 2:
			// Only slot 2 needs redrawing; slot 1 is unaffected.
			if (imageUrlList.size() == 3) {
				ControllerFactory.self().getResource()
						.displayProductImage(attachImage2, imageUrlList.get(2));
			} else if (imageUrlList.size() == 2) {
				imageLayout2.setVisibility(View.GONE);
			}
			break;
		}
		imageCount--;
	}

	/**
	 * Opens the viewer with request code 2 only when the context is an Activity; otherwise nothing
	 * happens.
	 */
	private void watchImage(String imagePath, boolean isMainPhoto) {
		Intent intent = new Intent(mContext, ImageWatchActivity.class);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("isMainPhoto", isMainPhoto);
		if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(intent, 2);
			((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}
	
	/**
	 * Called when the fourth slot is clicked while it still serves as the add button.
	 */
	public interface OnAddImageClickedListener {
		public void onClicked();
	}

	public interface OnImageClickedListener {
		public void onClicked(String path, boolean isMainPhoto);
	}
}
