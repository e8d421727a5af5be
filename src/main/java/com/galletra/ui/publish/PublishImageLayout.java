/*
 * Builds a strip of up to four square thumbnails: the main image and up to three attachments.
 * imageUrlList holds their paths with the main image at index 0, and imageCount tracks how many
 * are shown. The third attachment slot works as the add button until a fourth image fills it.
 * Tapping a filled thumbnail opens ImageWatchActivity for a result with request code 2. The
 * hosting activity must handle that result itself and call removeImage with the returned path. The
 * path list can be saved into a Bundle and rebuilt from it.
 */
package com.galletra.ui.publish;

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
import com.galletra.util.Utils;

import java.util.ArrayList;

/**
 * 选择图片的小View类
 * 包含页面时放在父Layout中即可
 * */
public class PublishImageLayout {

	// 点击查看图片的接口
	public interface OnImageClickedListener {
		void onClicked(String url, boolean isMainPhoto);
	}

	public interface OnAddImageClickedListener {
		void onClicked();
	}

	private Context mContext = null;

	private View imageLayout = null;

	private ImageView mainImage = null;;

	private LinearLayout imageLayout1 = null;
	private ImageView attachImage1 = null;

	private LinearLayout imageLayout2 = null;
	private ImageView attachImage2 = null;

	private ImageView attachImage3 = null;

	// 当前界面的图片URL集合，第一个为主图片
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	// 当前界面图片计数
	private int imageCount = 1;

	/**
	 * Called when the last slot is tapped while fewer than four images are shown.
	 */
	private OnAddImageClickedListener addImageClickedListener = null;

	/**
	 * 不同的构造函数，分别针对再次初始化时和全新创建
	 * */
	public PublishImageLayout(Context context, String mainPhotoUrl,
			OnAddImageClickedListener addImageListener) {
		mContext = context;
		addImageClickedListener = addImageListener;

		findViews();
		setListeners();
		dimenCal();

		// The views are built before this, and the list starts empty, so the main photo always
		// lands at index 0.
		imageUrlList.add(mainPhotoUrl);

		ControllerFactory.self().getResource()
				.displayProductImage(mainImage, mainPhotoUrl);
	}

	public PublishImageLayout(Context context, ArrayList<String> imageList,
			OnAddImageClickedListener addImageListener) {
		mContext = context;
		addImageClickedListener = addImageListener;

		// 附图由addImage逐个加入
		imageUrlList = new ArrayList<String>();
		// Only the main photo is added directly; the loop below passes each attachment through
		// addImage, so slot visibility, the list and imageCount advance together.
		imageUrlList.add(imageList.get(0));

		findViews();
		setListeners();
		dimenCal();

		ControllerFactory.self().getResource()
				.displayProductImage(mainImage, imageList.get(0));

		for (int i = 1; i < imageList.size(); i++) {
			addImage(imageList.get(i));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList("imageUrlList", imageUrlList);
	}

	public void onRestoreInstanceState(Bundle savedInstance) {
		ArrayList<String> savedList = savedInstance.getStringArrayList("imageUrlList");
		// The list and count are reset to the main photo alone before the saved attachments are
		// replayed through addImage. Without this reset, a replay would go on from the old count.
		imageUrlList = new ArrayList<String>();
		imageUrlList.add(savedList.get(0));
		imageCount = 1;
		imageLayout1.setVisibility(View.GONE);
		imageLayout2.setVisibility(View.GONE);
		// The last slot may still hold an image from before, so it is turned back into the add
		// button before replaying.
		attachImage3.setImageResource(R.drawable.selector_publish_add_photo_button);

		ControllerFactory.self().getResource()
				.displayProductImage(mainImage, savedList.get(0));

		for (int i = 1; i < savedList.size(); i++) {
			addImage(savedList.get(i));
		}
	}

	private void findViews() {
		imageLayout = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_product_publish_image, null);

		mainImage = ((ImageView) imageLayout.findViewById(R.id.main_image));

		imageLayout1 = (LinearLayout) imageLayout
				.findViewById(R.id.attach_layout1);
		attachImage1 = (ImageView) imageLayout.findViewById(R.id.attach_image1);

		imageLayout2 = (LinearLayout) imageLayout
				.findViewById(R.id.attach_layout2);
		attachImage2 = (ImageView) imageLayout.findViewById(R.id.attach_image2);

		attachImage3 = (ImageView) imageLayout.findViewById(R.id.attach_image3);
	}

	private void setListeners() {

		mainImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main image opens with isMainPhoto true, which hides the delete option in the
				// viewer.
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
				// A count of 4 means the last slot holds an attachment at index 3; at any lower
				// count the slot is the add button.
				if (imageCount == 4) {
					watchImage(imageUrlList.get(3), false);
				}
				else {
					addImageClickedListener.onClicked();
				}
			}
		});

	}

	/**
	 * 计算图片宽高
	 * */
	private void dimenCal() {
		int screenWidth = Utils.getScreenWidth(mContext);

		int padding10dp = Utils.dip2px(mContext, 10);
		int paddind20dp = Utils.dip2px(mContext, 20);
		// Four thumbnails share the width left after outer padding of 20dp plus 10dp on each side
		// and three 15dp gaps. For example, at a width of 1080 px and density 3: 10dp is 30, 20dp
		// is 60 and 15dp is 45. So (1080 - 90*2 - 135) / 4 = 765 / 4 = 191 px per side, using
		// integer division.
		int imageWidth = (screenWidth - (paddind20dp + padding10dp) * 2 - Utils
				.dip2px(mContext, 15) * 3) / 4;

		mainImage.getLayoutParams().width = imageWidth;
		mainImage.getLayoutParams().height = imageWidth;

		attachImage1.getLayoutParams().width = imageWidth;
		attachImage1.getLayoutParams().height = imageWidth;

		attachImage2.getLayoutParams().width = imageWidth;
		attachImage2.getLayoutParams().height = imageWidth;

		attachImage3.getLayoutParams().width = imageWidth;
		attachImage3.getLayoutParams().height = imageWidth;
	}

	// ------------------------------ 外部交互方法 ------------------------------ //
	public View getView() {
		return imageLayout;
	}

	public int getImageCount() {
		return imageCount;
	}

	public ArrayList<String> getImageUrlList() {
		return imageUrlList;
	}

	public void addImage(String imageUrl) {
		// imageCount is the number of images before this one, so count n fills attachment slot n.
		// For example, with only the main photo the count is 1 and the image goes into the first
		// slot.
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

			// When all three slots are full, the path is still appended and the count still rises,
			// but nothing new is shown.
			default:
				break;
		}

		imageUrlList.add(imageUrl);
		imageCount++;
	}

	/**
	 * 关键的图片删除
	 * */
	public void removeImage(String imageUrl) {
		// The index is read before removal because it tells which slot was emptied; the later
		// images then shift down one place.
		int index = imageUrlList.indexOf(imageUrl);
		imageUrlList.remove(imageUrl);
		
		// After any removal at most three images remain, so the last slot always becomes the add
		// button again.
		attachImage3.setImageResource(R.drawable.selector_publish_add_photo_button);
		
		// 当删除index为1的图片（共4张）时，index 2会变到1 3会变到2
		switch (index) {
			// 删除index=1的图
			case 1: {
				// 删除前4张
				if (imageUrlList.size() == 3) {
					ControllerFactory.self().getResource()
							.displayProductImage(attachImage1, imageUrlList.get(1));
					ControllerFactory.self().getResource()
							.displayProductImage(attachImage2, imageUrlList.get(2));
				}
				// 删除前3张
				else if (imageUrlList.size() == 2) {
					ControllerFactory.self().getResource()
							.displayProductImage(attachImage1, imageUrlList.get(1));
					imageLayout2.setVisibility(View.GONE);
				}
				// 删除前2张，只剩下主图
				else if (imageUrlList.size() == 1) {
					imageLayout1.setVisibility(View.GONE);
					imageLayout2.setVisibility(View.GONE);
				}
			}
				break;

			// 删除index=2的图
			case 2: {
				// 删除前4张，index 3会变到2
				if (imageUrlList.size() == 3) {
					ControllerFactory.self().getResource()
							.displayProductImage(attachImage2, imageUrlList.get(2));
				}
				// 删除前3张
				else if (imageUrlList.size() == 2) {
					imageLayout2.setVisibility(View.GONE);
				}
			}
				break;

			default:
				break;
		}

		// The count drops by one on every call, whatever index was found.
		imageCount--;
	}

	private void watchImage(String imagePath, boolean isMainPhoto) {
		// Request code 2 identifies this result in the host activity's result handling.
		Intent intent = new Intent(mContext, ImageWatchActivity.class);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("isMainPhoto", isMainPhoto);

		// The viewer opens only when the context is an Activity, because startActivityForResult
		// needs one.
		if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(intent, 2);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_up_in,
					R.anim.push_up_out);
		}
	}

}
