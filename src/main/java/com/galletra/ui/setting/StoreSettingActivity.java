/*
 * Shows the shop settings screen for the current user. It loads the shop through the user
 * controller when the activity is created and keeps it in mShop. Three clickable rows open the
 * title editor, an image source dialog and a web preview of the shop link. Results from launched
 * screens come back through onActivityResult, keyed by the request codes: a finished title edit
 * re-fetches the shop, while a gallery pick or camera capture passes a local image path to
 * updateImage.
 */
package com.galletra.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.ShopEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Shop;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.WebViewActivity;
import com.galletra.ui.user.ChangeUserContentActivity;
import com.galletra.util.BitmapHandler;

import java.io.File;

public class StoreSettingActivity extends DefaultActionBarActivity {
	/**
	 * Starts as a new Shop, so the title and preview rows read from that object until a successful
	 * fetch replaces it; a failed fetch leaves the previous value in place.
	 */
	private Shop mShop = new Shop();
	/**
	 * Each launcher passes its own code to startActivityForResult, and onActivityResult uses these
	 * codes to tell the returning screens apart.
	 */
	private static final int REQUEST_FOR_WELCOME = 2;
	private static final int REQUEST_FOR_CAPTURE = 3;
	private static final int REQUEST_FOR_PICK = 4;
	
	@Override
	protected void setListeners() {
		super.setListeners();
		findViewById(R.id.store_setting_changewelcome_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateTitle();
			}
		});
		
		findViewById(R.id.store_setting_changeimage_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fetchImage();
			}
		});
		
		findViewById(R.id.store_setting_preview_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				preview();
			}
		});
	}
	
	@Override
	protected String getActionTitle() {
		return "店铺设置";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.store_setting, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fetchShop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out of the camera or gallery,
		// is ignored, but super still receives every result.
		if(resultCode == RESULT_OK) {
			if(requestCode == REQUEST_FOR_PICK){
				Uri selectedImage = data.getData();
				// The gallery returns a content URI, so it is turned into a file path by querying
				// the MediaStore DATA column and reading the first row of the cursor.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				
				updateImage(picturePath);
			}else if(requestCode == REQUEST_FOR_WELCOME) {
				// The title editor finished, so the shop is fetched again and mShop picks up the
				// edited title.
				fetchShop();
			}else if(requestCode == REQUEST_FOR_CAPTURE) {
				// toCapture told the camera to write to this same temp path through EXTRA_OUTPUT,
				// so the image is read from there rather than from data.
				updateImage(BitmapHandler.getTmpBitmapPath());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void fetchShop() {
		// The loading indicator is started after the request is issued, and the callback stops it
		// whatever the outcome.
		ControllerFactory.self().getUser().getShop(createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				ShopEventArgs shopArgs = (ShopEventArgs)args;
				if(shopArgs.isSuccess()) {
					mShop  = shopArgs.getShop();
				}
			}
		}));
		startLoading("正在加载");
	}
	
	private void updateTitle(){
		Intent intent = new Intent(this, ChangeUserContentActivity.class);
		// The current title is passed so the editor can show it; the result returns under
		// REQUEST_FOR_WELCOME.
		intent.putExtra("title", mShop.getTitle());
		startActivityForResult(intent, REQUEST_FOR_WELCOME);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void toPick() {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, REQUEST_FOR_PICK);
	}
	
	private void toCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image to the temp file instead of
		// returning it in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BitmapHandler.getTmpBitmapPath())));
		startActivityForResult(intent, REQUEST_FOR_CAPTURE);
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
	}
	
	private void fetchImage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item index 1 opens the camera and 2 the gallery; index 0, and any other index, takes the
		// else branch and passes the literal "default".
		builder.setItems(new String[]{"使用默认封面","使用相机","从相册选择"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 1) {
					toCapture();
				}else if(which == 2) {
					toPick();
				}else {
					updateImage("default");
				}
			}
		}).setTitle("操作").setCancelable(true).show();
	}
	
	/**
	 * Receives either a local file path from the camera or gallery, or the literal "default" from
	 * the dialog's first item.
	 */
	private void updateImage(String localImageString) {
		startLoading("正在更新");
	}

	private void preview(){
		Intent intent = new Intent(this, WebViewActivity.class);
		// Opens the shop link in WebViewActivity under a fixed page title.
		intent.putExtra("link", mShop.getLink());
		intent.putExtra("title", "有闲");
		startActivity(intent);
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
	}
	
}
