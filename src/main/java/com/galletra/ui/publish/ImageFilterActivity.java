/*
 * Lets the user pick a filter for a photo and crop it to a screen-width square, then returns the
 * saved crop's path as the activity result. The photo path and a rotation in degrees arrive as
 * intent extras. The decoded bitmap lives in a native JniBitmapHolder, which imageProcess rotates,
 * scales to the screen width and classifies as landscape, portrait or square. Dragging the image
 * view adds up xMovement or yMovement, and the OK button turns those offsets into a crop rectangle
 * on the holder's bitmap before writing it as JPEG to a temp file kept per instance. Choosing a
 * filter runs FilterTask, which reloads the photo from disk, filters it off the UI thread and
 * sends the result back through imageProcess.
 */
package com.galletra.ui.publish;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jni.bitmap_operations.JniBitmapHolder;
import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.lightbox.android.photoprocessing.utils.BitmapUtils;
import com.galletra.R;
import com.galletra.controller.ResourceController;
import com.galletra.ui.base.BaseActivity;
import com.galletra.ui.component.HorizontalListView;
import com.galletra.util.BitmapHandler;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImageFilterActivity extends BaseActivity {

	/**
	 * Layout modes set by imageProcess: LANDSCAPE scrolls the image horizontally, PORTRAIT
	 * vertically, and RECT (width equals height) does not scroll.
	 */
	private static final int LANDSCAPE = 1;
	private static final int PORTRAIT = 2;
	private static final int RECT = 3;
	private int imageMode;
	private ImageView mImageView = null;
	private Bitmap mBitmap = null;
	private View mOkButton = null;
	private View cancelButton = null;
	private View rectView = null;
	private TextView filterText = null;
	private HorizontalListView mHorizontalListView = null;
	private View mFilterPanel = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Adapter position of the chosen filter, 0 by default; holderRestore shows the selection
	 * marker on the row with this index.
	 */
	private int whichFilterSelected = 0;
	/** actions */
	private ArrayList<Integer> mEditActions = new ArrayList<Integer>();
	private FilterAdapter mAdapter = null;
	private FilterTask sFilterTask = null;
	/**
	 * One temp file per activity instance, shared by saveToCache and saveImage, so the filtered
	 * full image and the final crop overwrite each other at this path.
	 */
	private String mTmpFileName = ResourceController.getTmpPath()
			+ StringUtils.createUUID();
	/**
	 * Finger travel added up while dragging the image, in pixels, positive for right or down; the
	 * OK handler subtracts it from the centred offset to find the crop origin. topMargin starts at
	 * 0 and no code in this class assigns it.
	 */
	private int xMovement, yMovement,topMargin = 0;
	private boolean isCapture;
	private int lastXDown, lastYDown;
	private long downTime;
	/**
	 * Native holder for the working bitmap: rotation, scaling and cropping all act on what it
	 * stores, and imageProcess copies its bitmap back into mBitmap.
	 */
	private JniBitmapHolder bitmapHolder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvy_product_publish_image_filter);
		// Created before initViews runs, because initViews stores the decoded bitmap into it.
		bitmapHolder = new JniBitmapHolder();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryClass();
        // A restored instance is only logged; the views and bitmap are rebuilt from the intent
        // extras, as on a first launch.
        if (savedInstanceState != null) {
        	Log.i("ImageFilterActivity", "onCreate savedInstanceState != null");
        	Log.i("ImageFilterActivity", "onCreate savedInstanceState != null");
        	Log.i("ImageFilterActivity", "onCreate savedInstanceState != null");
        }
		findViews();
		initViews();
		setListeners();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the launched child ends this screen too, reporting RESULT_CANCELED to
		// this activity's own caller.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
		}else {
			// Otherwise the screen is reset; imageProcess reads the bitmap already held in
			// bitmapHolder, not this fresh decode, and replaces mBitmap with its own result.
			String imagePath = getIntent().getStringExtra("imagePath");
			mBitmap = BitmapHandler.decodeBitmap(imagePath);
			imageProcess(getIntent().getIntExtra("degree", 0));
			// Scroll and drag offsets are zeroed together, since the crop math assumes xMovement
			// and yMovement match the view's scroll.
			mImageView.scrollTo(0, 0);
			yMovement = 0;
			xMovement = 0;
			whichFilterSelected = 0;
			mAdapter.notifyDataSetChanged();
			mFilterPanel.clearAnimation();
			mFilterPanel.setVisibility(View.INVISIBLE);
		}
		// Enabled on both branches because the OK handler disables the button after a successful
		// save.
		mOkButton.setEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void findViews() {
		mImageView = (ImageView) findViewById(R.id.image_filter_activity_imageView);
		mHorizontalListView = (HorizontalListView) findViewById(R.id.filter_listView);
		mOkButton = findViewById(R.id.ok_button);
		cancelButton = findViewById(R.id.cancel_button);
		rectView = findViewById(R.id.image_filter_activity_rect);
		mFilterPanel = findViewById(R.id.filter_panel);
		filterText = (TextView)findViewById(R.id.filter_text);
	}

	@SuppressLint("NewApi")
	protected void initViews() {
		int screenWidth = Utils.getScreenWidth(this);
		// OK stays disabled until a bitmap has been decoded and stored.
		mOkButton.setEnabled(false);
		// The overlay becomes a square whose side is the screen width, the same size the OK
		// handler crops.
		rectView.getLayoutParams().width = screenWidth;
		rectView.getLayoutParams().height = screenWidth;
		String imagePath = getIntent().getStringExtra("imagePath");
		mBitmap = BitmapHandler.decodeBitmap(imagePath);
		// When the file can't be decoded, a toast is shown and the screen cancels; the adapter is
		// never attached in that case.
		if (mBitmap == null) {
			ToastUtil.show("照片已损坏~");
			setResult(RESULT_CANCELED);
			finish();
		}else {
			bitmapHolder.storeBitmap(mBitmap);
			mOkButton.setEnabled(true);
			// init Bitmap to imageMode
			imageProcess(getIntent().getIntExtra("degree", 0));
			mAdapter = new FilterAdapter(this);
			mHorizontalListView.setAdapter(mAdapter);
		}
		
	}

	protected void setListeners() {
		mHorizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A new task is made per tap, and the list position is mapped to a
						// PhotoProcessing filter index first. The selection is recorded after the
						// task starts, then the adapter redraws the markers.
						sFilterTask = new FilterTask(ImageFilterActivity.this);
						sFilterTask.execute(filterIndexSwitch(position));
						whichFilterSelected = position;
						mAdapter.notifyDataSetChanged();
					}
				});
		
		mFilterPanel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastXDown = (int) event.getX();
					lastYDown = (int) event.getY();
					downTime = System.currentTimeMillis();
					break;

				case MotionEvent.ACTION_UP:
					int xMovement = (int) (event.getX() - lastXDown);
					int timeMovement = (int)(System.currentTimeMillis() - downTime);
					// a swipe to the left slides the filter list in from the right
					if (xMovement < -30 && mHorizontalListView.getVisibility()==View.INVISIBLE) {
						int screenWidth = Utils.getScreenWidth(getActivity());
						// Slides the list in from one screen width to the right over 500 ms,
						// hiding the hint text.
						TranslateAnimation translateAnimation = new TranslateAnimation(screenWidth, 0, 0, 0);
						translateAnimation.setDuration(500);
						filterText.setVisibility(View.INVISIBLE);
						mHorizontalListView.setVisibility(View.VISIBLE);
						mHorizontalListView.startAnimation(translateAnimation);
					}
					break;
				default:
					break;
				}
				// Returning true consumes the gesture so that ACTION_UP is delivered after
				// ACTION_DOWN.
				return true;
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button in the negative slot runs back() and cancels the screen; the one in
				// the positive slot only closes the dialog.
				new AlertDialog.Builder(ImageFilterActivity.this)
						.setTitle("你确定么")
						.setMessage("确认要取消并回到发布界面么？")
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										back();
									}})
						.setPositiveButton("取消", null).show();
			}
		});

		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int screenWidth = Utils.getScreenWidth(ImageFilterActivity.this);
				int imageWidth = mImageView.getLayoutParams().width;
				// Half the overflow on each side, e.g. a 1440 px wide view on a 1080 px screen
				// gives 180.
				int leftMargin = (imageWidth-screenWidth)/2;
				mBitmap.getWidth();
				mBitmap.getHeight();
				if (imageMode == PORTRAIT) {
					// Clamped to [0, height − screenWidth]: with a 1920 px tall bitmap, 1080 px
					// screen and yMovement −300 (dragged up), top = min(300, 840) = 300.
					int top = Math.max(0, Math.min(topMargin - yMovement, mBitmap.getHeight() - screenWidth));
					bitmapHolder.cropBitmap(0, top,
							screenWidth, top + screenWidth);
				} else if (imageMode == LANDSCAPE) {
					// Same clamp horizontally: width 1440, screen 1080, xMovement −100 gives left
					// = min(180 + 100, 360) = 280; xMovement 0 keeps the centred 180.
					int left = Math.max(0, Math.min(leftMargin - xMovement, mBitmap.getWidth() - screenWidth));
					bitmapHolder.cropBitmap(left,0,left+screenWidth,screenWidth);
				}
				// In RECT mode nothing is cropped and the whole square bitmap is saved; a failed
				// save cancels instead of returning a path.
				String imagePath = saveImage(bitmapHolder.getBitmap());
				if (imagePath == null) {
					back();
					return;
				}
				ok(imagePath);
				// Disabled so a second tap cannot save again while the screen closes.
				v.setEnabled(false);
			}
		});
		
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Square images don't scroll. Each MOVE scrolls the view by the negated finger
				// delta, so the content follows the finger. The delta is also added to the
				// matching offset, and the last position moves forward so deltas are not counted
				// twice.
				if (imageMode != RECT) {
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						lastXDown = (int) event.getX();
						lastYDown = (int) event.getY();
						break;
						
					case MotionEvent.ACTION_MOVE:
						if (imageMode == PORTRAIT) {
							int scroll0 = (int)(lastYDown - event.getY());
							yMovement += (event.getY() - lastYDown);
							mImageView.scrollBy(0, scroll0);
							lastYDown = (int) event.getY();
						} else {
							int scroll0 = (int)(lastXDown - event.getX());
							xMovement += (event.getX() - lastXDown);
							mImageView.scrollBy(scroll0, 0);
							lastXDown = (int) event.getX();
						}
						break;
					}
				}
				// Must return true, or the view would not receive the ACTION_MOVE events after
				// ACTION_DOWN.
				return true;
				
			}
		});

	}
	
	private void back() {
		// Cancels with no data, so the caller gets no image path.
		setResult(RESULT_CANCELED, null);
		finish();
	}

	private void ok(String imagePath) {
		Intent intent = new Intent();
		intent.putExtra("imagePath", imagePath);
		// The result is set before onBackPressed and finish so the caller receives it; the native
		// bitmap is freed only after the OK handler has already written the JPEG.
		setResult(RESULT_OK, intent);
		bitmapHolder.freeBitmap();
		onBackPressed();
		finish();
	}

	private void showFilterProgressDialog() {
		String message = "正在加载";
		// Kept in a field so hideProgressDialog can dismiss it after the filter task ends.
		mProgressDialog = ProgressDialog.show(this, "", message);
	}
	
	private void showTempPhotoInImageView() {
		if (mBitmap != null) {
			// Quarter-size preview with the aspect ratio kept, using integer division, e.g.
			// 4000×3000 becomes 1000×750.
			Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth()/4, mBitmap.getHeight()/4, true);
			mImageView.setImageBitmap(bitmap);
		}
	}

	private void hideProgressDialog() {
		// Can be called when no dialog was ever shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void saveToCache(Bitmap bitmap) {
		// Null or recycled bitmaps are skipped without touching the file.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		File cacheFile = new File(mTmpFileName);
		// Any earlier content at the shared temp path is removed before writing.
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cacheFile);
			if (fos == null) {
				return;
			}
			// JPEG at quality 100; if the file can't be opened, the cache write is dropped
			// quietly, and flush and close happen in finally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			// caching is best effort
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				// caching is best effort
			}
		}
	}

	private void loadPhoto(String path) {
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// The holder's native copy is freed before reloading, so the held bitmap is replaced, not
		// stacked.
		bitmapHolder.freeBitmap();
		try {
			// Decoded with sampling bounded by the display size in pixels.
			mBitmap =BitmapUtils.getSampledBitmap(path, dm.widthPixels,dm.heightPixels);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the assignment never happened, so mBitmap still holds the
			// earlier bitmap; it is recycled and the decode is retried once, and an error from the
			// retry is not caught.
			if (mBitmap != null) {
				System.gc();
				mBitmap.recycle();
				mBitmap = BitmapUtils.getSampledBitmap(path, dm.widthPixels,	dm.heightPixels);
			}
		}

		// An immutable decode is swapped for the mutable bitmap from
		// PhotoProcessing.makeBitmapMutable before being stored.
		if (mBitmap != null && !mBitmap.isMutable()) {
			mBitmap = PhotoProcessing.makeBitmapMutable(mBitmap);
		}
		bitmapHolder.storeBitmap(mBitmap);
	}

	private void imageProcess(int degree) {
		int imageViewWidth = Utils.getScreenWidth(this);
		int imageViewHeight = Utils.getScreenHeight(this);
		String imagePath = getIntent().getStringExtra("imagePath");
		if (degree!=0) {
			// One clockwise quarter turn per full 90 degrees: 270 gives three turns, 45 gives
			// none, and a negative degree gives none.
			for (int i = 0; i < degree/90; i++) {
				bitmapHolder.rotateBitmapCw90();
			}
		}
		//compare bitmap width and height
		if (bitmapHolder.getBitmap().getWidth() > bitmapHolder.getBitmap()
				.getHeight()) {
			imageMode = LANDSCAPE;
			int imageWidth = bitmapHolder.getBitmap().getWidth();
			int imageHeight = bitmapHolder.getBitmap().getHeight();
			// Height is scaled to the screen width and the width kept in proportion, e.g.
			// 4000×3000 on a 1080 px screen gives 1440×1080.
			int finalWith = imageWidth * imageViewWidth / imageHeight;
			bitmapHolder.scaleBitmap(finalWith,imageViewWidth, JniBitmapHolder.ScaleMethod.BilinearInterpolation);
			mImageView.getLayoutParams().width = finalWith;
			mImageView.getLayoutParams().height = imageViewWidth;
		} else if (bitmapHolder.getBitmap().getWidth() < bitmapHolder.getBitmap().getHeight()) {
			imageMode = PORTRAIT;
			int imageWidth = Utils.getScreenWidth(this);
			// Width becomes the screen width and height keeps the ratio, e.g. 3000×4000 on a 1080
			// px screen gives 1080×1440.
			int imageHeight = imageWidth*bitmapHolder.getBitmap().getHeight()/bitmapHolder.getBitmap().getWidth();
			bitmapHolder.scaleBitmap(imageWidth, imageHeight, JniBitmapHolder.ScaleMethod.BilinearInterpolation);
			// A portrait image shorter than the screen is passed to BitmapHandler.drawBitmap with
			// the screen height, and the holder then stores its result.
			if (bitmapHolder.getBitmap().getHeight()<imageViewHeight) {
				bitmapHolder.storeBitmap(BitmapHandler.drawBitmap(bitmapHolder.getBitmap(), 0, 0, imageWidth, imageViewHeight));
			}
			mImageView.getLayoutParams().width = imageWidth;
			mImageView.getLayoutParams().height = imageViewHeight;
		} else {
			// Square images need no scrolling, so the crop overlay is hidden and the bitmap is
			// scaled to a screen-width square.
			rectView.setVisibility(View.INVISIBLE);
			bitmapHolder.scaleBitmap(imageViewWidth, imageViewWidth, JniBitmapHolder.ScaleMethod.BilinearInterpolation);
			mImageView.getLayoutParams().width = imageViewWidth;
			mImageView.getLayoutParams().height = imageViewWidth;
			imageMode = RECT;	
		}
        // mBitmap is refreshed from the holder, so later crop bounds use the scaled size.
        mBitmap = bitmapHolder.getBitmap();
		mImageView.setImageBitmap(mBitmap);
	}

	private String saveImage(Bitmap bm) {
		// The path is returned only if writing succeeded, and the file is deleted when the VM exits.
		new File(mTmpFileName).deleteOnExit();
		FileOutputStream fout = null;
		try {
			// Same path as saveToCache, so this overwrites any filtered cache written earlier;
			// only an IOException makes the method return null.
			fout = new FileOutputStream(mTmpFileName);
			BufferedOutputStream bos = null;
			bos = new BufferedOutputStream(fout);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return mTmpFileName;
	}

	private void filterPanelAnimation() {
		// Captured once so the listener below acts on the state from before the animation.
		final boolean isFilterPanelVisible = mFilterPanel.getVisibility() == View.VISIBLE;
		int filterWidth = Utils.getScreenWidth(this);
		// slide out to the right when visible, slide in from the right otherwise
		float fromX = isFilterPanelVisible ? 0 : filterWidth;
		float toX = isFilterPanelVisible ? filterWidth : 0;
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(300);
		// Keeps the panel at its end position after the animation.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible at the start of a slide-in so the motion can be seen; a slide-out
				// hides the panel only at its end.
				if (!isFilterPanelVisible) {
					mFilterPanel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isFilterPanelVisible) {
					mFilterPanel.setVisibility(View.INVISIBLE);
				}
			}
		});
		mFilterPanel.startAnimation(animation);
	}

	class FilterAdapter extends BaseAdapter {
		protected Context mContext;
		protected LayoutInflater mInflater;
		/**
		 * Parallel arrays of seven entries; a position indexes both labels and icons, and getCount
		 * uses the label count.
		 */
		public String list[] = { "原图", "高亮", "XPro", "怀旧", "甜美", "撒哈拉","黑白" };
		public int imgRes[] = { R.drawable.filter_effect_original,
				R.drawable.filter_effect_instafix,
				R.drawable.filter_effect_xpro, R.drawable.filter_effect_sepia,
				R.drawable.filter_effect_georgia,
				R.drawable.filter_effect_sahara, R.drawable.filter_effect_bw  };

		public FilterAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int arg0) {
			return list[arg0];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call, so only the selected index has its marker set
			// visible; other rows keep the layout's own visibility.
			View view = mInflater.inflate(R.layout.lvitem_image_filter, null);
			holderRestore(view, new ViewHolder(), position);
			return view;
		}

		private void holderRestore(View view, ViewHolder holder, int index) {
			holder.image = (ImageView) view
					.findViewById(R.id.image_filter_item_image);
			holder.text = (TextView) view
					.findViewById(R.id.image_filter_item_text);
			holder.selectedView = view
					.findViewById(R.id.image_filter_item_selectedimage);
			holder.text.setText(list[index]);
			holder.image.setBackgroundResource(imgRes[index]);
			if (index == whichFilterSelected) {
				holder.selectedView.setVisibility(View.VISIBLE);
			}
		}

		class ViewHolder {
			public ImageView image = null;
			public TextView text = null;
			public View selectedView = null;
		}
	}

	class FilterTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * The activity is held only weakly; reattachActivity swaps in a new one.
		 */
		WeakReference<ImageFilterActivity> mActivityRef;

		public FilterTask(ImageFilterActivity activity) {
			mActivityRef = new WeakReference<ImageFilterActivity>(activity);
		}

		public void reattachActivity(ImageFilterActivity activity) {
			mActivityRef = new WeakReference<ImageFilterActivity>(activity);
			// Shows the dialog again if work is still in progress when an activity is attached.
			if (this.getStatus().equals(Status.RUNNING)) {
				showFilterProgressDialog();
			}
		}

		@Override
		protected void onPreExecute() {
			showFilterProgressDialog();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// The photo is reloaded from disk on each run, so a new filter starts from the
			// unfiltered photo instead of the last result.
			String imagePath = getIntent().getStringExtra("imagePath");
			loadPhoto(imagePath);
			int position = params[0];
			Bitmap bitmap = PhotoProcessing.filterPhoto(bitmapHolder.getBitmap(), position);
			// Edit actions are applied in list order after the filter.
			for (Integer editAction : mEditActions) {
				bitmap = PhotoProcessing.applyEditAction(bitmap, editAction);
			}
			saveToCache(bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The filtered bitmap goes through imageProcess with the intent's rotation, the same
			// steps used for the first decode in initViews.
			bitmapHolder.storeBitmap(result);
			imageProcess(getIntent().getIntExtra("degree", 0));
			hideProgressDialog();
		}
	}

	private int filterIndexSwitch(int index) {
		// Maps list positions to filter indices: 2→11, 3→7, 4→9, 5→10; positions 0, 1 and 6 pass
		// through unchanged.
		if (index == 2) {
			index = 11;
		} else if (index == 3) {
			index = 7;
		} else if (index == 4) {
			index = 9;
		} else if (index == 5) {
			index = 10;
		}

		return index;
	}

	/**
	 * On any message, decodes the photo again, enables OK, runs imageProcess with the intent's
	 * rotation, then calls stopLoading.
	 */
	private Handler handler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg) 
	    {       
	    	String imagePath = getIntent().getStringExtra("imagePath");
			mBitmap = BitmapHandler.decodeBitmap(imagePath);
			mOkButton.setEnabled(true);
			// init Bitmap to imageMode
			imageProcess(getIntent().getIntExtra("degree", 0));
			stopLoading();
	    }
	};

}
