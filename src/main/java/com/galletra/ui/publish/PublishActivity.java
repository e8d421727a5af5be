/*
 * Builds and submits a product listing from photos, a voice note, a description filled partly by
 * speech recognition, and several list choices (quantity, condition, shipping, trade mode, reward
 * rate), plus a price and a category. Each list choice lives in a TextView twice: the label as its
 * text and the integer code as its tag, and the tags are what onSaveInstanceState and fillProduct
 * copy into the shared product field. Results from other screens return through onActivityResult,
 * keyed by request code; a captured or picked image is first placed at the temporary bitmap path,
 * then sent to the filter screen, whose result adds it to the PublishImageLayout. The submit
 * button runs check, then fillProduct, then publish or edit depending on the "isPublish" intent
 * extra, and mListener handles the controller's status events. Two VerticalViewPagerItem pages are
 * swapped with paired slide animations.
 */
package com.galletra.ui.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.IntEventArgs;
import com.galletra.controller.event.LocationEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Category;
import com.galletra.model.Product;
import com.galletra.ui.base.BaseActivity;
import com.galletra.ui.widget.VerticalViewPagerItem;
import com.galletra.ui.widget.VoiceView;
import com.galletra.util.BitmapHandler;
import com.galletra.util.CategoryParser;
import com.galletra.util.FileUtil;
import com.galletra.util.StringUtils;
import com.galletra.util.SystemUtil;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the PublishImageLayout listener, so that layout's add-image tap opens the same
 * dialog as the take-picture button.
 */
public class PublishActivity extends BaseActivity implements PublishImageLayout.OnAddImageClickedListener{
	
	/**
	 * Request codes that onActivityResult uses to tell returning screens apart; only this one is
	 * public.
	 */
	public static final int REQUEST_FOR_WATCHPHOTO = 2;
	private static final int REQUEST_FOR_CAPTURE = 3;
	private static final int REQUEST_FOR_PICK   = 4;
	private static final int REQUEST_FOR_FILTER = 5;
	private static final int REQUEST_FOR_CATEGORY  = 6;

	/**
	 * Option tables for the list dialogs: in each pair, first is the code stored on the product
	 * and second is the label shown. They are static, filled once by the static block and shared
	 * by every instance. List position sets the dialog order, but setListValue looks entries up by
	 * code.
	 */
	private static List<Pair<Integer, String>> mRewardRatios = new ArrayList<Pair<Integer, String>>();
	private static List<Pair<Integer, String>> mOldNews = new ArrayList<Pair<Integer, String>>();
	private static List<Pair<Integer, String>> mAmounts = new ArrayList<Pair<Integer, String>>();
	private static List<Pair<Integer, String>> mTransExpense = new ArrayList<Pair<Integer, String>>();
	/**
	 * Code 3 is listed first, so it becomes the default trade mode, index 0, for a new listing.
	 */
	private static List<Pair<Integer, String>> mTradeMode = new ArrayList<Pair<Integer, String>>();
	
	private VerticalViewPagerItem view1 = null;
	private ImageView bottomImage;
	private TextView  bottomText;
	private VerticalViewPagerItem view2 = null;
	private ImageView topImage;
	private TextView  topText;
	private ImageView mRecordButton;
	/**
	 * Time of the last ACTION_DOWN on the record button; ACTION_UP uses it to reject recordings
	 * under 1000 ms and to work out the length in seconds.
	 */
	private long currentTime;
	
	/**
	 * Guards startRecording and stopRecording so a repeated start or stop does nothing.
	 */
	private RecordState mRecordState = RecordState.None;
	private VoiceView mImageVolume = null;
	private View recordingProcessLayout = null;
	private View recordingCancelLayout = null;
	private EditText contentEdit = null;
	private RelativeLayout recordLayout = null;
	private View playLayout = null;
	private View cancelLayout = null;
	private VoicePlayLayout voicePlayLayout = null;
	private View takePicButton = null;
	private RelativeLayout imageContainer = null;
	private PublishImageLayout imageLayout = null;
	
	private View amountButton = null;
	private TextView amountText = null;
	private View transExpenseButton = null;
	private TextView transExpenseText = null;
	private View oldNewButton = null;
	private TextView oldNewText = null;
	private View rewardButton = null;
	private TextView rewardText = null;
	private View tradeModeButton = null;
	private TextView tradeModeText = null;
	private TextView myPriceText = null;
	private TextView friendPriceText = null;
	private EditText priceEdit = null;
	private TextView categoryText = null;
	/**
	 * Mutable model shared by every handler. onCreate and initViews replace it, and the location
	 * and download callbacks write into whichever instance the field holds when they fire.
	 */
	private Product product = new Product();
	private View categoryButton = null;
	private View submmitButton = null;
	private PublishSyncShare mShare;
	/**
	 * Collects recognized text for one recording; cleared on each press and appended to the
	 * description when recognition ends.
	 */
	private StringBuilder sbRecognizeResult = new StringBuilder();
	private View shareLayout = null;
	private View shareDivider = null;
	private TextView categoryTextView = null;
	
	static {
		// A new listing defaults to index 5 here, code 10.
		mRewardRatios.add(Pair.create(0, "0%"));
		mRewardRatios.add(Pair.create(1, "1%"));
		mRewardRatios.add(Pair.create(2, "2%"));
		mRewardRatios.add(Pair.create(3, "3%"));
		mRewardRatios.add(Pair.create(5, "5%"));
		mRewardRatios.add(Pair.create(10, "10%"));
		mRewardRatios.add(Pair.create(20, "20%"));

		mOldNews.add(Pair.create(1, "全新"));
		mOldNews.add(Pair.create(2, "非全新"));
		
		mTransExpense.add(Pair.create(1, "运费到付"));
		mTransExpense.add(Pair.create(2, "我出运费"));
		
		mAmounts.add(Pair.create(1, "1"));
		mAmounts.add(Pair.create(2, "2"));
		mAmounts.add(Pair.create(3, "3"));
		mAmounts.add(Pair.create(4, "4"));
		mAmounts.add(Pair.create(5, "5"));
		
		mTradeMode.add(Pair.create(3, "在线/当面"));
		mTradeMode.add(Pair.create(1, "在线交易"));
		mTradeMode.add(Pair.create(2, "当面交易"));
	}
	
	/**
	 * Each branch acts only on its own request code. On a picked image, fromPick returning a
	 * negative degree means the image could not be read, so the filter screen is not opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FOR_WATCHPHOTO) {
			if (resultCode == RESULT_OK) {
				String imagePath = data.getStringExtra("imagePath");
				imageLayout.removeImage(imagePath);
			}
		}else if (requestCode == REQUEST_FOR_CAPTURE){	
			// The camera was told in toCapture to write to the temporary path, so only that file's
			// rotation needs reading before filtering.
			if (resultCode == RESULT_OK)
				 toFilter(BitmapHandler.readPictureDegree(BitmapHandler.getTmpBitmapPath()), true);
		}else if (requestCode == REQUEST_FOR_PICK) {
			if ((resultCode == RESULT_OK) && (data != null)) {
				int degree = fromPick(data);
				if (degree >= 0)
					toFilter(degree, false);
			}
		}else if (requestCode == REQUEST_FOR_CATEGORY) {
			if (resultCode == RESULT_OK) {
				categoryText.setText(data.getStringExtra("value"));
				product.setCategory(data.getIntegerArrayListExtra("categoryList"));
			}
		}else if (requestCode == REQUEST_FOR_FILTER){
			// Unlike the other branches, this one checks only that data is present, not the result
			// code.
			if (data != null) {
				String imagePath = data.getStringExtra("imagePath");
				// A visible take-picture button means no image has been added yet. The first
				// filtered image creates the PublishImageLayout in its place; later images are
				// appended. check() treats a null imageLayout as "no photo".
				if(takePicButton.getVisibility() == View.VISIBLE){
					takePicButton.setVisibility(View.INVISIBLE);
					imageLayout = new PublishImageLayout(this, imagePath, this);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageContainer.addView(imageLayout.getView(), layoutParams);	
				}else
					imageLayout.addImage(imagePath);
			}
		}
	}
	
	/**
	 * Order matters: the layout is set before findViews, views are found before initViews reads
	 * and tags them, and listeners are attached last.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvy_product_publish);	
		mShare = new PublishSyncShare(this);
		product = new Product();
		// The callback reads the product field when it fires, so a location that arrives after
		// initViews replaces product still lands on the current instance.
		ControllerFactory.self().getLocation().startLocation(new EventListener(){
			public void onEvent(EventId id, EventArgs args) {
				if(id == EventId.LocationResult){
					LocationEventArgs locationEventArgs = (LocationEventArgs) args;
					product.setLocation(locationEventArgs.getValue());
				}				
			}});
		findViews();
		initViews(savedInstanceState);
		setListeners();
	}
	
	/**
	 * Copies the current form into product and stores its bundle under "product". imageLayout
	 * saves its images under its own keys, which initViews reads back as "imageUrlList". Each list
	 * TextView must already have a numeric tag, since Integer.valueOf parses every one.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		product.setContent(contentEdit.getText().toString());
		if(imageLayout != null)
			imageLayout.onSaveInstanceState(outState);
		if(voicePlayLayout != null)
			product.setVoice(voicePlayLayout.getVoicePath());
		product.setStock(Integer.valueOf(amountText.getTag().toString()));
		product.setDepreciation(Integer.valueOf(oldNewText.getTag().toString()));
		product.setTransExpense(Integer.valueOf(transExpenseText.getTag().toString()));
		product.setTradeMode(Integer.valueOf(tradeModeText.getTag().toString()));
		// Only the price text watcher sets this tag, after a successful parse; with no tag the
		// saved price is 0.0.
		if(priceEdit.getTag() != null){
			product.setPrice(Double.valueOf(priceEdit.getTag().toString()));
		}else
			product.setPrice(0.0);
		product.setCommision(Integer.valueOf(rewardText.getTag().toString()));
		Bundle bundle = product.toBundle();
		outState.putBundle("product", bundle);
	}
	
	/**
	 * Must run after setContentView, because every lookup reads the inflated actvy_product_publish
	 * layout.
	 */
	protected void findViews() {
		view1 = (VerticalViewPagerItem) findViewById(R.id.base_layout1);
		bottomImage = (ImageView) findViewById(R.id.bottom_image);
		bottomText = (TextView) findViewById(R.id.bottom_text);
		view2 = (VerticalViewPagerItem) findViewById(R.id.base_layout2);
		topImage = (ImageView) findViewById(R.id.top_image);
		topText = (TextView) findViewById(R.id.top_text);
		mRecordButton = (ImageView)findViewById(R.id.recoder_button);
		recordingProcessLayout = findViewById(R.id.recoding_layout);
		recordingCancelLayout = findViewById(R.id.cancel_layout);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		mImageVolume = (VoiceView) findViewById(R.id.voice_view);
		recordLayout = (RelativeLayout) findViewById(R.id.recoder_layout);
		cancelLayout = findViewById(R.id.cancel_button);
		takePicButton = findViewById(R.id.take_pic_button);
		imageContainer = (RelativeLayout) findViewById(R.id.image_layout);
		amountButton = findViewById(R.id.amount_layout);
		amountText = (TextView) findViewById(R.id.amount_text);
		transExpenseButton = findViewById(R.id.trans_price_layout);
		transExpenseText = (TextView) findViewById(R.id.trans_price_text);
		oldNewButton = findViewById(R.id.oldnew_layout);
		oldNewText = (TextView) findViewById(R.id.oldnew_text);
		rewardButton = findViewById(R.id.award_layout);
		rewardText = (TextView) findViewById(R.id.award_text);
		priceEdit = (EditText) findViewById(R.id.price_edit);
		myPriceText = (TextView) findViewById(R.id.my_cash_text);
		friendPriceText = (TextView) findViewById(R.id.friend_cash_text);
		categoryText = (TextView) findViewById(R.id.category_text);
		categoryButton = findViewById(R.id.category_button);
		submmitButton = findViewById(R.id.publish_button);
		tradeModeButton = findViewById(R.id.trade_mode_layout);
		tradeModeText = (TextView) findViewById(R.id.trade_mode_text);
		shareLayout = findViewById(R.id.share_layout);
		shareDivider = findViewById(R.id.share_divider);
		categoryTextView = (TextView) findViewById(R.id.text);
	}
	
	/**
	 * Three start cases: a fresh start with a "product" extra loads an existing listing, a fresh
	 * start without it applies default tags, and a restore rebuilds the form from the saved bundle
	 * and image list.
	 */
	protected void initViews(Bundle savedInstanceState){
		view1.setMode(VerticalViewPagerItem.Mode.PULL_FROM_BOTTOM);
		if(savedInstanceState == null){
			if(getIntent().getBundleExtra("product") != null){
				product = Product.fromBundle(getIntent().getBundleExtra("product"));
				// Main photo first, then attachments. initFromProduct shows index 0 as the first
				// image and takes the rest from product.getAttachList.
				ArrayList<String> imageList = new ArrayList<String>();
				imageList.add(product.getMainPhoto());
				imageList.addAll(product.getAttachList());
				// The callback does not check the event id. It replaces product's voice with the
				// string the download reports, which may arrive after initFromProduct has built
				// the play layout from the earlier value.
				ControllerFactory.self().getResource().downloadToFile(product.getVoice(), new EventListener(){
					public void onEvent(EventId id, EventArgs args) {
						StringEventArgs eventArgs = (StringEventArgs)args;
						product.setVoice(eventArgs.getValue());
					}});
				initFromProduct(product, imageList);
			}else{
				// Defaults: reward code 10, amount 1, condition code 2, shipping code 1, trade
				// mode code 3. The labels stay as the layout set them.
				rewardText.setTag(mRewardRatios.get(5).first);
				amountText.setTag(mAmounts.get(0).first);
				oldNewText.setTag(mOldNews.get(1).first);
				transExpenseText.setTag(mTransExpense.get(0).first);
				tradeModeText.setTag(mTradeMode.get(0).first);
			}
		}else{
			product = Product.fromBundle((savedInstanceState.getBundle("product")));
			ArrayList<String> imageUrlList = savedInstanceState.getStringArrayList("imageUrlList");
			if(imageUrlList == null)
				imageUrlList = new ArrayList<String>();
			// Index 0 is the main photo; the rest are the attachments.
			product.setAttachList(new ArrayList<String>(imageUrlList.subList(Math.min(1, imageUrlList.size()), imageUrlList.size())));
			initFromProduct(product, imageUrlList);
			setListValue(rewardText, mRewardRatios, product.getCommision());
			setListValue(amountText, mAmounts, product.getStock());
			setListValue(oldNewText, mOldNews, product.getDepreciation());
			setListValue(transExpenseText, mTransExpense, product.getTransExpense());
			setListValue(tradeModeText, mTradeMode, product.getTradeMode());
		}
		// In edit mode the sharing row is hidden, and the description and category are locked and
		// greyed; price and the list choices stay editable.
		if(!isPublish()){
			shareLayout.setVisibility(View.GONE);
			shareDivider.setVisibility(View.GONE);
			contentEdit.setEnabled(false);
			contentEdit.setTextColor(Color.rgb(238, 233, 233));
			categoryButton.setEnabled(false);
			categoryText.setTextColor(Color.rgb(238, 233, 233));
			categoryTextView.setTextColor(Color.rgb(238, 233, 233));
		}
	}

	protected void setListeners() {
		// Any scroll of the first page hides the soft keyboard.
		view1.setOnScrollListener(new VerticalViewPagerItem.OnScrollListener(){
			@Override
			public void onScroll() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),0);
			}});
		cancelLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}});
		takePicButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showAddImageDialog();
			}});
		// CategoryActivity returns under REQUEST_FOR_CATEGORY with a label in "value" and the
		// category id list in "categoryList".
		categoryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(getActivity(), CategoryActivity.class);
				PublishActivity.this.startActivityForResult(intent, REQUEST_FOR_CATEGORY);
				PublishActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}});
		
		// The reward picker is built separately below because a new rate must also update the
		// price split.
		amountButton.setOnClickListener(createListOnClickListener(amountText, mAmounts, "数量"));
		transExpenseButton.setOnClickListener(createListOnClickListener(transExpenseText, mTransExpense, "运费"));
		oldNewButton.setOnClickListener(createListOnClickListener(oldNewText, mOldNews, "新旧程度"));
		tradeModeButton.setOnClickListener(createListOnClickListener(tradeModeText, mTradeMode, "交易方式"));

		rewardButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
					.setTitle("转发奖励")
					.setItems(getListTexts(mRewardRatios), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Pair<Integer, String> pair = mRewardRatios.get(which);
							rewardText.setText(pair.second);
							rewardText.setTag(pair.first);
							setRewardText();	
							dialog.dismiss();	
						}})
					.show();
			}});
		
		// On a successful parse, the tag takes the new Double and the split is recomputed. Empty
		// text returns silently, and other bad text shows a toast. In both failure cases the tag
		// keeps the last valid price: typing "12." stores 12.0, and a following "12.a" only shows
		// the toast.
		priceEdit.addTextChangedListener(new TextWatcher(){
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				double price;
				try {
					price = Double.valueOf(s.toString());
				} catch (NumberFormatException e) {
					if(StringUtils.isEmpty(priceEdit.getText().toString()))
						return;
					ToastUtil.show("价格输入有误");
					return;
				}
				priceEdit.setTag(Double.valueOf(price));
				setRewardText();
			}
			public void afterTextChanged(Editable s) {}});
		
		// The keyboard is hidden before validation, and publish or edit runs only when check()
		// passes.
		submmitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				hideKeyboard();
				if(check()){
					boolean isPublish = getIntent().getBooleanExtra("isPublish", false);
					if(isPublish){
						publish();
					}else{
						edit();
					}			
				}
			}});

		// Press starts recording. Release stops it and keeps it only if the press lasted at least
		// 1000 ms and ended inside the padded button area. Move toggles the cancel hint. Returning
		// true claims the whole gesture for this view.
		mRecordButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()){
				case MotionEvent.ACTION_DOWN:
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// A repeat index of -1 plays the pattern once.
					vibrator.vibrate(new long[]{100, 50, 0, 0}, -1);
					currentTime = System.currentTimeMillis();
					startRecording();
					// Clears text left from the previous recording so it is not appended again.
					sbRecognizeResult.delete(0, sbRecognizeResult.length());
					break;
				case MotionEvent.ACTION_UP:
					stopRecording();
					// Press too short: recording stops, a toast shows, and no voice is attached.
					if (System.currentTimeMillis() - currentTime < 1000) {
						ToastUtil.show("呃，录音时间太短啦");
						break;
					}
					// A release outside the padded area discards the recording and leaves
					// product's voice unchanged.
					if(isInRect((int)event.getRawX(), (int)event.getRawY())){
						String fileName = ControllerFactory.self().getResource().getRecordFileName();
						product.setVoice(fileName);
						// Whole seconds by integer division, raised to at least 1; for example
						// 1500 ms gives 1.
						int voiceLength = (int) ((System.currentTimeMillis() - currentTime)/1000);
						if(voiceLength == 0)
							voiceLength = 1;
						product.setVoiceLength(voiceLength);
						voicePlayLayout = new VoicePlayLayout(getActivity(), fileName, Math.round((System.currentTimeMillis() - currentTime)/1000),
								new VoicePlayLayout.OnDeleteClickListener(){
							@Override
							public void onDelete(View v) {
								recordLayout.removeView(v);
								mRecordButton.setVisibility(View.VISIBLE);
								voicePlayLayout = null;
								product.setVoice(null);
	
							}}, isPublish());
						playLayout = voicePlayLayout.getView();
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						recordLayout.addView(playLayout, layoutParams);
						// v is the record button, hidden while a recording is attached.
						v.setVisibility(View.INVISIBLE);	
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					stopRecording();
					break;
				case MotionEvent.ACTION_MOVE:
					// Outside the padded area the cancel hint shows; back inside, the recording
					// indicator returns.
					if(!isInRect((int)event.getRawX(), (int)event.getRawY())){
						recordingCancelLayout.setVisibility(View.VISIBLE);
						recordingProcessLayout.setVisibility(View.INVISIBLE);
					}else{
						recordingCancelLayout.setVisibility(View.INVISIBLE);
						recordingProcessLayout.setVisibility(View.VISIBLE);
					}
					break;
				}
				return true;
				
			}});
		
		// Moves from page one to page two. Both pages slide by view1's height over 500 ms: view1
		// from 0 to -h and view2 from h to 0. view2 is shown when the slide starts; view1 is
		// hidden and reset when it ends.
		view1.setOnStateChangedListener(new VerticalViewPagerItem.OnStateChangedListener(){
			@Override
			public void onReleaseToChange() {
				int translateVal = view1.getHeight();
				TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0, - translateVal);
				anim1.setDuration(500);
				anim1.setFillAfter(true);
				anim1.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						view2.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						view1.setVisibility(View.INVISIBLE);
						view1.clearAnimation();
						view1.reset();
					}});
				TranslateAnimation anim2 = new TranslateAnimation(0, 0, translateVal, 0);
				anim2.setDuration(500);
				anim2.setFillAfter(true);
				view1.startAnimation(anim1);
				view2.startAnimation(anim2);
			}

			@Override
			public void onPullStateChanged(VerticalViewPagerItem.State oldState, VerticalViewPagerItem.State newState) {
				// Arrow and hint text follow the pull state; onStateReset restores the idle state.
				if (oldState == VerticalViewPagerItem.State.PULL_TO_CHANGE && newState == VerticalViewPagerItem.State.RELEASE_TO_CHANGE) {
					bottomImage.setImageResource(R.drawable.up_arrow);
					bottomText.setText("松开即可查看选填信息");

				} else if (oldState == VerticalViewPagerItem.State.RELEASE_TO_CHANGE && newState == VerticalViewPagerItem.State.PULL_TO_CHANGE){
					bottomImage.setImageResource(R.drawable.down_arrow);
					bottomText.setText("向上滑动查看选填信息");
				}
			}

			@Override
			public void onStateReset() {
				bottomImage.setImageResource(R.drawable.down_arrow);
				bottomText.setText("向上滑动查看选填信息");
			}});
		
		// The reverse of page one's transition: view1 slides from -h back to 0 and view2 from 0 to
		// h, still using view1's height.
		view2.setOnStateChangedListener(new VerticalViewPagerItem.OnStateChangedListener(){
			@Override
			public void onStateReset() {
				topImage.setImageResource(R.drawable.up_arrow);
				topText.setText("向下滑动查看必填信息");			
			}

			@Override
			public void onReleaseToChange() {
				int translateVal = view1.getHeight();
				TranslateAnimation anim1 = new TranslateAnimation(0, 0, - translateVal, 0);
				anim1.setDuration(500);
				anim1.setFillAfter(true);
				anim1.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						view1.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						view2.setVisibility(View.INVISIBLE);
						view2.clearAnimation();
						view2.reset();
					}});
				TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0, translateVal);
				anim2.setDuration(500);
				anim2.setFillAfter(true);
				view1.startAnimation(anim1);
				view2.startAnimation(anim2);
			}

			@Override
			public void onPullStateChanged(VerticalViewPagerItem.State oldState, VerticalViewPagerItem.State newState) {
				if (oldState == VerticalViewPagerItem.State.PULL_TO_CHANGE && newState == VerticalViewPagerItem.State.RELEASE_TO_CHANGE) {
					topImage.setImageResource(R.drawable.down_arrow);
					topText.setText("松开即可查看必填信息");
				} else if (oldState == VerticalViewPagerItem.State.RELEASE_TO_CHANGE && newState == VerticalViewPagerItem.State.PULL_TO_CHANGE){
					topImage.setImageResource(R.drawable.up_arrow);
					topText.setText("向下滑动查看必填信息");
				}
			}});	
	}
	
	/**
	 * The cancel button also calls this, so both exits play the same slide-down animation.
	 */
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.push_down_out);
	}
	
	/**
	 * Does nothing while already recording. Volume events drive the VoiceView at one third of the
	 * reported value, recognized fragments collect in sbRecognizeResult, and RecognizeEnd decides
	 * how that text joins the description.
	 */
	private void startRecording(){
		if(mRecordState != RecordState.Recording){
			mRecordState = RecordState.Recording;
			recordingProcessLayout.setVisibility(View.VISIBLE);
			mRecordButton.setBackgroundResource(R.drawable.publish_recoder_down);
			ControllerFactory.self().getResource().startRecordAndRecognition(new EventListener(){
				public void onEvent(EventId id, EventArgs args) {
					if(id == EventId.VolumeChanged){
						IntEventArgs volumeArgs = (IntEventArgs) args;
						mImageVolume.setValue(volumeArgs.getValue() / 3);
					}else if(id == EventId.RecognizeResult){
						StringEventArgs stringArgs = (StringEventArgs) args;
						String recognized = stringArgs.getValue();
						sbRecognizeResult.append(recognized);
					}else if(id == EventId.RecognizeEnd){
						// The dialog appears only while the "isFirstRecognize" flag in "recognize"
						// preferences is still true and the description already has text, and the
						// flag is then cleared. In every other case the text is appended directly.
						// If the description is empty, the flag stays true.
						SharedPreferences shakePreferences = getSharedPreferences("recognize", 0);
						boolean isFirstRecognize = shakePreferences.getBoolean("isFirstRecognize", true);
						if(isFirstRecognize && !StringUtils.isEmpty(contentEdit.getText().toString())){
							shakePreferences.edit().putBoolean("isFirstRecognize", false).commit();
							new AlertDialog.Builder(getActivity())
								.setTitle("我们能够自动识别语音内容")
								.setMessage("是否要将语音内容添加至描述？")
								.setPositiveButton("添加", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Accepting appends the recognized text wrapped in
										// full-width parentheses.
										contentEdit.append("（" + sbRecognizeResult.toString() + "）");
									}})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}})
								.show();
						}else
							contentEdit.append(sbRecognizeResult.toString());							
					}
				}});
		}
	}

	/**
	 * Does nothing unless recording. Otherwise it stops the controller, restores the button image
	 * and hides both recording overlays.
	 */
	private void stopRecording(){
		if(mRecordState != RecordState.None){
			ControllerFactory.self().getResource().stopRecordAndRecognition();
			mRecordButton.setBackgroundResource(R.drawable.publish_recoder);
			recordingProcessLayout.setVisibility(View.INVISIBLE);
			recordingCancelLayout.setVisibility(View.INVISIBLE);
			mRecordState = RecordState.None;
		}
	}

	/**
	 * Compares the event's raw coordinates with the button's window position, grown by 20 dp on
	 * each side. If dip2px gives 40 px, a 120x120 button at (100, 800) accepts points from (60,
	 * 760) up to, but not including, (260, 960).
	 */
	private boolean isInRect(int x, int y){
		int[] position = new int[2];
		mRecordButton.getLocationInWindow(position);
		int width = mRecordButton.getWidth();
		int height = mRecordButton.getHeight();
		
		int padding = Utils.dip2px(this, 20);
		Rect buttonRect = new Rect(position[0]-padding, position[1]-padding,
				position[0]+width+padding, position[1]+height+padding);
		return buttonRect.contains(x, y);
	}
	
	/**
	 * The camera writes straight to the temporary bitmap path, the same file that toFilter sends
	 * on.
	 */
	private void toCapture() {
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BitmapHandler.getTmpBitmapPath())));
		startActivityForResult(intent2, REQUEST_FOR_CAPTURE);
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
	}
	
	/**
	 * The gallery returns a content URI, which fromPick resolves and copies to the temporary path.
	 */
	private void toPick() {
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_FOR_PICK);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Always sends the temporary bitmap path, whether the image came from the camera or the
	 * gallery. The filtered result returns in the "imagePath" extra.
	 */
	private void toFilter(int degree, boolean isCapture){
		Intent i = new Intent(PublishActivity.this, ImageFilterActivity.class);
		i.putExtra("imagePath", BitmapHandler.getTmpBitmapPath());
		i.putExtra("isCapture", isCapture);
		i.putExtra("degree", degree);
		startActivityForResult(i, REQUEST_FOR_FILTER);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Item 0 opens the camera and item 1 the gallery; any other index just dismisses.
	 */
	private void showAddImageDialog(){
		new AlertDialog.Builder(getActivity())
				.setItems(new String[]{"使用相机","从相册选择"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							PublishActivity.this.toCapture();
						else if (which == 1)
							PublishActivity.this.toPick();
						else
							dialog.dismiss();
					}})
				.setCancelable(true)
				.show();
	}
	@Override
	public void onClicked() {
		showAddImageDialog();		
	}
	
	/**
	 * Looks up the picked image's file path through its DATA column and copies that file to the
	 * temporary bitmap path. It returns 0 on success, since no rotation is read here, or -1 after
	 * showing an error dialog when the query gives no cursor.
	 */
	private int fromPick(Intent intent) {	
		int degree = 0;
		Uri selectedImage = intent.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		if (cursor == null) {
			new AlertDialog.Builder(this)
				.setTitle("错误")
				.setMessage("出了些问题没有获取到这张图片。。换张图片试试吧")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			degree = -1;
		}else{
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			FileUtil.copyFile(cursor.getString(columnIndex), BitmapHandler.getTmpBitmapPath());
			cursor.close();
		}
		return degree;
	}
	
	/**
	 * The captured TextView and list are final, so each listener keeps its own pair. Picking item
	 * "which" writes that entry's label as the text and its code as the tag.
	 */
	private View.OnClickListener createListOnClickListener(final TextView textView, final List<Pair<Integer, String>> value, final String title){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(title)
					.setItems(getListTexts(value), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Pair<Integer, String> pair = value.get(which);
							textView.setText(pair.second);
							textView.setTag(pair.first);
							dialog.dismiss();
						}})
					.show();	
			}};
	}
	

	/**
	 * Labels stay in list order, so a dialog index is also a list index.
	 */
	private CharSequence[] getListTexts(List<Pair<Integer, String>> list){
		CharSequence[] result = new CharSequence[list.size()];
		int index = 0;
		for(Pair<Integer, String> pair : list){
			result[index++] = pair.second;
		}
		return result;
	}

	/**
	 * Sets the tag and label of the first entry whose code equals value; for example value 5 in
	 * mRewardRatios shows "5%". If no code matches, the TextView is left unchanged.
	 */
	private void setListValue(TextView textView, List<Pair<Integer, String>> list, int value){
		for(Pair<Integer, String> pair : list){
			if(pair.first == value){
				textView.setTag(value);
				textView.setText(pair.second);
				break;
			}
		}
	}
	
	/**
	 * Runs only once a valid price has been stored. The reward is price times the rate over 100
	 * and goes to the friend figure; the rest goes to the seller. For example, 200 at rate 10
	 * gives 20.00 and 180.00.
	 */
	private void setRewardText(){
		if(priceEdit.getTag() != null){
			try {	
				double price = Double.parseDouble(priceEdit.getTag().toString());
				int rewardRate = Integer.valueOf(rewardText.getTag().toString());
				double reward = price * rewardRate / 100;
				friendPriceText.setText(String.format("%.2f", reward));
				myPriceText.setText(String.format("%.2f", (price - reward)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first failure shows its message: a photo, a description,
	 * a parseable price, a non-zero price, a price of at most 100000, mounted external storage,
	 * then a category. For example, 100000 passes but 100000.01 is rejected.
	 */
	private boolean check(){
		boolean valid = false;
		if(imageLayout == null){
			new AlertDialog.Builder(this)
				.setTitle("照片呢！？")
				.setMessage("至少要有一张照片才可以哦~")
				.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}})
				.show();
		}else if("".equals(contentEdit.getText().toString())){
			ToastUtil.show("请输入商品描述");
		}else {
			String s1 = priceEdit.getText().toString();
			double priceD;
			try {
				// Empty price text also fails here, because parseDouble throws on it.
				priceD = Double.parseDouble(s1);
			} catch (NumberFormatException e) {
				ToastUtil.show("请输入正确的价格");
				return valid;
			}
			if(priceD == 0.0){
				new AlertDialog.Builder(this)
					.setTitle("价格呢！？")
					.setMessage("卖东西不输入价格怎么能行呢？")
					.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}})
					.show();
			}else if(priceD > 100000){
				ToastUtil.show("价格不能超过10W，太贵啦！");
			}else { 
				if(Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED) == false){
					ToastUtil.show("刚才能访问到SD卡可现在不行了。。是不是你插上数据线啦？如果是，关闭“USB数据存储”，然后再试试");
				}else if(StringUtils.isEmpty(categoryText.getText().toString())){
					ToastUtil.show("请选择商品分类");
				}else
					valid = true;
			}
		}
		return valid;
	}
	
	/**
	 * Loading starts after the request is sent; mListener stops it when a status event arrives.
	 */
	private void publish(){
		fillProduct();
		List<String> sharePlatformNames = mShare.getSelectedNames();
		ControllerFactory.self().getProduct().publish(product, sharePlatformNames, false, createUIEventListener(mListener));
		startLoading("正在发布");
	}

	private void edit(){	
		fillProduct();
		ControllerFactory.self().getProduct().update(product, createUIEventListener(mListener));
		startLoading("正在更新");
	}
	
	/**
	 * Copies the form into product just before publish or update. All three attach slots are
	 * cleared first, so slots from a loaded listing do not survive when fewer images remain.
	 */
	private void fillProduct(){
		product.setContent(contentEdit.getText().toString());
		// Index 0 is the main photo. Images 1 to 3 fill attach slots 1 to 3, so a single image
		// leaves every attach slot empty.
		product.setMainPhoto(imageLayout.getImageUrlList().get(0));
		product.setAttachPhoto1(null);
		product.setAttachPhoto2(null);
		product.setAttachPhoto3(null);
		if(imageLayout.getImageCount() == 4){
			product.setAttachPhoto1(imageLayout.getImageUrlList().get(1));
			product.setAttachPhoto2(imageLayout.getImageUrlList().get(2));
			product.setAttachPhoto3(imageLayout.getImageUrlList().get(3));
		}else if (imageLayout.getImageCount() == 3){
			product.setAttachPhoto1(imageLayout.getImageUrlList().get(1));
			product.setAttachPhoto2(imageLayout.getImageUrlList().get(2));
		}else if(imageLayout.getImageCount() == 2){
			product.setAttachPhoto1(imageLayout.getImageUrlList().get(1));
		}
		product.setStock(Integer.valueOf(amountText.getTag().toString()));
		product.setDepreciation(Integer.valueOf(oldNewText.getTag().toString()));
		product.setTransExpense(Integer.valueOf(transExpenseText.getTag().toString()));
		product.setTradeMode(Integer.valueOf(tradeModeText.getTag().toString()));
		// When a tag exists the price is re-parsed from the current text, not taken from the tag.
		if(priceEdit.getTag() != null){
			product.setPrice(Double.valueOf(priceEdit.getText().toString()));
		}else
			product.setPrice(0.0);
		product.setCommision(Integer.valueOf(rewardText.getTag().toString()));
	}

	/**
	 * The publishTimes counter is only ever raised from 0 to 1. finish() removes this screen, so
	 * back from the success screen does not return to the form.
	 */
	private void toPublishSuccess(){	
		SharedPreferences countPreferences = getSharedPreferences("count", MODE_PRIVATE);
		int publishTimes = countPreferences.getInt("publishTimes", 0);
		if(publishTimes == 0)
			countPreferences.edit().putInt("publishTimes", ++publishTimes).commit(); 	
		// Runs once publishing has succeeded, before moving on to the success screen.
		ControllerFactory.self().getResource().removeRecordAndRecognition();
		List<String> shared = mShare.getSelectedNames();
		Intent intent = new Intent(this, PublishSuccessActivity.class);
		intent.putExtra("product", product.toBundle());
		intent.putStringArrayListExtra("shared", (ArrayList<String>)shared);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		finish();
	}
	
	/**
	 * Every event's args are cast to StatusEventArgs. A successful UploadRes does nothing and
	 * waits for PublishProduct; a failed one stops loading. Each event shows a toast only on
	 * failure.
	 */
	private EventListener mListener = new EventListener() {
		@Override
		public void onEvent(EventId id, EventArgs args) {
			StatusEventArgs statusArgs = (StatusEventArgs) args;
			switch (id) {
			case UploadRes:
				if (!statusArgs.isSuccess()) {
					stopLoading();
					ToastUtil.show("图片或音频上传失败");
				}
				break;
			case PublishProduct:
				stopLoading();
				if (statusArgs.isSuccess()) {
					toPublishSuccess();
				} else {
					ToastUtil.show("发布失败");
				}
				break;
			case UpdateProduct:
				stopLoading();
				if(statusArgs.isSuccess()){
					// A successful edit returns RESULT_OK to the screen that opened this one.
					setResult(RESULT_OK);
					finish();
				}else
					ToastUtil.show("编辑失败");
				break;
			}
		}
	};
	
	private void hideKeyboard() {
		// Hides the keyboard from whichever view has focus.
		SystemUtil.hideKeyboard(getWindow().getCurrentFocus());
	}
	
	/**
	 * Only two states: recording or not.
	 */
	private enum RecordState {
		None,
		Recording }
	
	/**
	 * Copies product into the form: list tags and labels, description, price text, and the
	 * category label from its id list. It also shows the first image, adds non-empty attachments,
	 * and attaches a voice play view when a voice is set. The delete handler writes to the product
	 * field, not this parameter.
	 */
	private void initFromProduct(Product product, ArrayList<String> imageList){
		setListValue(transExpenseText, mTransExpense, product.getTransExpense());
		setListValue(amountText, mAmounts, product.getStock());
		setListValue(oldNewText, mOldNews, product.getDepreciation());
		setListValue(rewardText, mRewardRatios, product.getCommision());
		setListValue(tradeModeText, mTradeMode, product.getTradeMode());
		contentEdit.setText(product.getContent());
		// Concatenation gives text such as "12.5". onCreate attaches the price watcher only after
		// initViews, so this text does not set priceEdit's tag.
		priceEdit.setText(product.getPrice() + "");
		// A new publish restored before a category was chosen has none to show.
		if(!product.getCategory().isEmpty()){
			Category category = CategoryParser.instance().toCategory(product.getCategory());
			categoryText.setText(category.getValue());
		}
		if(!imageList.isEmpty()){
			// Index 0 becomes the first image; the remaining images come from
			// product.getAttachList, not from the list's tail.
			imageLayout = new PublishImageLayout(getActivity(), imageList.get(0), this);
			takePicButton.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageContainer.addView(imageLayout.getView(), layoutParams);
			for(int i = 0; i < product.getAttachList().size(); ++i){
				if(!StringUtils.isEmpty(product.getAttachList().get(i)))
					imageLayout.addImage(product.getAttachList().get(i));
			}
		}
		if(!StringUtils.isEmpty(product.getVoice())){
			voicePlayLayout = new VoicePlayLayout(getActivity(), product.getVoice(), product.getVoiceLength(),
					new VoicePlayLayout.OnDeleteClickListener(){
						@Override
						public void onDelete(View v) {
							recordLayout.removeView(v);
							mRecordButton.setVisibility(View.VISIBLE);
							voicePlayLayout = null;
							product.setVoice(null);
						}}, isPublish());
			playLayout = voicePlayLayout.getView();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			recordLayout.addView(playLayout, layoutParams);
			mRecordButton.setVisibility(View.INVISIBLE);;
		}
	}
	
	/**
	 * Re-read on every call; when the extra is absent the screen is in edit mode.
	 */
	private boolean isPublish(){
		return getIntent().getBooleanExtra("isPublish", false);
	}
}
