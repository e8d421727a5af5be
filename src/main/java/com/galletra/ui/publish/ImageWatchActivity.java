/*
 * Shows one publish image as a square as wide as the screen, taking its path from the "imagePath"
 * extra. Tapping the image or the bottom cancel area closes the screen without a result. The
 * bottom delete area first asks for confirmation. It then returns RESULT_OK with the same path, so
 * the caller can drop that image from its own list. The delete area is hidden when the
 * "isMainPhoto" extra is true, so the main photo can be viewed but never deleted here.
 */
package com.galletra.ui.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.Utils;

/**
 * 点击查看产品发布图片小图，打开产品图片查看/删除Activity
 * @see 目前选图界面在发布产品的View中实现
 * 发布主图片可查看但不允许删除
 * */
public class ImageWatchActivity extends BaseActivity {

	private ImageView imageView = null;
	private RelativeLayout mImageLayout = null;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(
				R.anim.push_down_in,
				R.anim.push_down_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvy_product_publish_watch_image);

		imageView = (ImageView)findViewById(R.id.watch_image_activity_image);
		mImageLayout = (RelativeLayout)findViewById(R.id.watch_image_activity_imagelayout);
		int screenWidth = Utils.getScreenWidth(this);
		// Width and height are both set to the screen width, so the image area is a square filling
		// the screen width.
		mImageLayout.getLayoutParams().width = screenWidth;
		mImageLayout.getLayoutParams().height = screenWidth;
		
		final String imagePath = getIntent().getStringExtra("imagePath");
		ControllerFactory.self().getResource().displayProductImage(imageView, imagePath);
		
		// The extra defaults to false, so an attachment is assumed unless the caller says
		// otherwise.
		if (getIntent().getBooleanExtra("isMainPhoto", false)) {
			findViewById(R.id.watch_image_activity_bottom_deletelayout).setVisibility(View.GONE);
		}
		
		imageView.setOnClickListener(

				// 点击图片返回
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No result is set on this path, so the caller gets Android's default
						// RESULT_CANCELED, the same as the cancel area.
						onBackPressed();
						finish();
					}
				});

		// 点击底部取消返回
		findViewById(R.id.watch_image_activity_bottom_cancellayout).setOnClickListener(

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// RESULT_CANCELED tells the caller nothing was deleted.
						setResult(RESULT_CANCELED);
						onBackPressed();
						finish();
					}
				});
		
		/**
		 * 点击底部删除后的提示确认
		 * 删除后将图片path封装在返回Intent中与之后对话框的确认
		 * 为parent View中真正删除做好准备
		 * */
		findViewById(R.id.watch_image_activity_bottom_deletelayout).setOnClickListener(

				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ImageWatchActivity.this)
						.setTitle("你你你你确定么")
						.setMessage("确定删除此图片？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The path returned is the one this screen received, so
										// the caller can match it against its own list of paths.
										Intent intent = new Intent();
										intent.putExtra("imagePath", imagePath);
										setResult(RESULT_OK, intent);
										ImageWatchActivity.this.finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										// Declining only closes the dialog; the screen stays open
										// and no result is set.
										dialog.dismiss();
									}
								}).show();
					}
				});
	}
}
