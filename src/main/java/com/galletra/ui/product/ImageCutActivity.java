/*
 * Lets the user pick a square crop, one screen width on each side, from a picture and saves it as
 * a JPEG, returning the path as "imagePath". onCreate decodes the path passed in the intent, and
 * imageProcess scales the image so its short side equals the screen width. Dragging scrolls the
 * image along the long side while xMovement or yMovement builds up the offset, and OK crops at the
 * centred offset minus that movement. Retake picks a gallery image: a square one is returned at
 * once, and any other resets the offsets and goes through imageProcess again. Cancel returns
 * RESULT_CANCELED with no data.
 */
package com.galletra.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galletra.R;
import com.galletra.util.BitmapHandler;
import com.galletra.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCutActivity extends Activity{
	/**
	 * LANDSCAPE when width is greater than height; PORTRAIT otherwise, square images included.
	 */
	private static final int LANDSCAPE = 1;
	private static final int PORTRAIT = 2;
	private ImageView mImageView = null;
	private Bitmap mBitmap = null;
	private View recView = null;
	private View imageLayout = null;
	/**
	 * The last touch position, moved forward on each move event so that each move scrolls only by
	 * the change since the previous one.
	 */
	private int lastXDown;
	private int lastYDown;
	/**
	 * Net finger travel in pixels since the last reset, positive to the right or down. It has the
	 * opposite sign to the view's scroll.
	 */
	private int xMovement;
	private int yMovement;
	private View bottomLayout = null;
	private View okButton = null;
	private View retakeButton = null;
	private View cancelButton = null;
	private int imageMode;
	private int bottomHeight = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_cut_activity);
		String imagePath = this.getIntent().getStringExtra("imagePath");
		mBitmap = BitmapFactory.decodeFile(imagePath);
		// findViews must run before iniViews, which uses the views and the decoded mBitmap.
		findViews();
		iniViews();
		setListeners();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && null != data) {
	        Uri selectedImage = data.getData();
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(selectedImage,
	                                            filePathColumn, null, null, null);
	        // Assumes the query returned at least one row.
	        cursor.moveToFirst();

	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturePath = cursor.getString(columnIndex);
	        cursor.close();
	        mBitmap = BitmapFactory.decodeFile(picturePath);
	        
	        // an already square image needs no cutting
	        if (mBitmap.getWidth() == mBitmap.getHeight()){
	        	// A square pick is saved as decoded, without scaling. The gallery intent is reused
	        	// as the result with "imagePath" added.
	        	String imagePath = saveJpeg(mBitmap);
	        	data.putExtra("imagePath", imagePath);
	        	setResult(imagePath != null ? RESULT_OK : RESULT_CANCELED, data);
	        	this.onBackPressed();
	        }else {
	        	// The new image is centred again, so leftover offsets or scroll would shift the
	        	// crop.
	        	xMovement = 0;
	        	yMovement = 0;
	        	mImageView.scrollTo(0, 0);
	        	imageProcess();
	        }
	    }
		
	}
	
	protected void findViews() {
		mImageView = (ImageView)findViewById(R.id.image_cut_activity_imageview);
		recView = findViewById(R.id.image_cut_activity_rect);
		imageLayout = findViewById(R.id.image_cut_activity_imagelayout);
		bottomLayout = findViewById(R.id.image_cut_activity_bottom_layout);
		okButton = findViewById(R.id.image_cut_activity_bottom_oklayout);
		retakeButton = findViewById(R.id.image_cut_activity_bottom_retakelayout);
		cancelButton = findViewById(R.id.image_cut_activity_bottom_cancellayout);
	}
	
	protected void iniViews() {
		int screenWidth = Utils.getScreenWidth(this);
		int screenHeight = Utils.getScreenHeight(this);
		// The crop frame is a square with the screen width as its side.
		recView.getLayoutParams().width = screenWidth;
		recView.getLayoutParams().height = screenWidth;
		imageProcess();
	}

	protected void setListeners() {
		imageLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						lastXDown = (int) event.getX();
						lastYDown = (int) event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						// scroll along the long side only and track the total offset
						if (imageMode == PORTRAIT) {
							// For example, if the finger moves from y=300 to y=280, scrollY is 20,
							// so the content scrolls up by 20 and yMovement drops by 20.
							int scrollY = (int) (lastYDown - event.getY());
							yMovement += event.getY() - lastYDown;
							mImageView.scrollBy(0, scrollY);
							lastYDown = (int) event.getY();
						}else {
							int scrollX = (int)(lastXDown - event.getX());
							xMovement += event.getX() - lastXDown;
							mImageView.scrollBy(scrollX, 0);
							lastXDown = (int)event.getX();
						}
						break;
				}
				return true;
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				ImageCutActivity.this.onBackPressed();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int screenHeight = Utils.getScreenHeight(ImageCutActivity.this);
				int screenWidth = Utils.getScreenWidth(ImageCutActivity.this);
				// Sizes set by imageProcess. In portrait the width is the screen width and the
				// height is the scaled height; in landscape the width is the scaled width and the
				// height is the screen width.
				int imgHeight = mImageView.getLayoutParams().height;
				int imgWidth = mImageView.getLayoutParams().width;

				// These centre the square in the scaled image. For example, an image height of
				// 1600 on a 1080 screen gives topMargin 260, and after dragging up by 100
				// (yMovement -100) the crop starts at 360.
				int topMargin = (imgHeight - screenWidth) / 2;
				int leftMargin = (imgWidth - screenWidth) / 2;

				// The crop origin is offset only along the long side, and the other axis starts at
				// 0.
				if (imageMode == PORTRAIT) {
					mBitmap = BitmapHandler.drawBitmap(mBitmap, 0, topMargin - yMovement, screenWidth, screenWidth);
				}else {
					mBitmap = BitmapHandler.drawBitmap(mBitmap, leftMargin - xMovement, 0, screenWidth, screenWidth);
				}
				String imagePath = saveJpeg(mBitmap);
				Intent data = new Intent();
				data.putExtra("imagePath", imagePath);
				// RESULT_OK only when the JPEG was written.
				setResult(imagePath != null ? RESULT_OK : RESULT_CANCELED, data);
				ImageCutActivity.this.onBackPressed();
			}
		});
		
		retakeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the gallery picker, and the result arrives in onActivityResult.
				Intent i = new Intent(
		                Intent.ACTION_PICK,
		                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        startActivityForResult(i, 0);
		        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void imageProcess() {
		int screenWidth = Utils.getScreenWidth(this);
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		if (width > height) {
			imageMode = LANDSCAPE;
			mBitmap = BitmapHandler.scale(mBitmap, width * screenWidth / height, screenWidth);
			RelativeLayout.LayoutParams params = 
					new RelativeLayout.LayoutParams(mBitmap.getWidth(), screenWidth);
			int screenHeight = Utils.getScreenHeight(this);
			// Centres the image vertically in the space above the bottom bar. For example, (1920 -
			// 200 - 1080) / 2 = 320.
			int topMargin = (screenHeight - bottomLayout.getLayoutParams().height - screenWidth) / 2;
			params.setMargins(0, topMargin, 0, 0);
			mImageView.setLayoutParams(params);
		}else {
			imageMode = PORTRAIT;
			// Square images take this branch too. For example, 3000x3000 becomes 1080x1080.
			mBitmap = BitmapHandler.scale(mBitmap, screenWidth, height * screenWidth / width);
			mImageView.getLayoutParams().width = screenWidth;
			mImageView.getLayoutParams().height = mBitmap.getHeight();
		}
		
		float scale = screenWidth / mBitmap.getWidth();
		mImageView.setImageBitmap(mBitmap);
	}
	
	/**
	 * Writes to youxian/.temp on external storage with the current time in milliseconds as the
	 * name, at JPEG quality 100. Returns null if writing fails.
	 */
	public String saveJpeg(Bitmap bmp){
		String savePath = Environment.getExternalStorageDirectory() 
				+ "/youxian/.temp/";
		File folder = new File(savePath);
		// The mkdirs result is ignored; if the folder is missing, the stream open fails with an
		// IOException and null is returned.
		folder.mkdirs();
		long dataTake = System.currentTimeMillis();
		// Two saves in the same millisecond would get the same file name.
		String jpegName = savePath + dataTake +".jpg";
		BufferedOutputStream bos = null;
		try {
			FileOutputStream fout  = new FileOutputStream(jpegName);
			bos = new BufferedOutputStream(fout);
			// A false return from compress becomes an IOException, so the caller also gets null in
			// that case.
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
				throw new IOException("JPEG compression failed");
			}
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing the buffered stream also closes the file stream beneath it.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jpegName;
	}
}
