/*
 * Builds the detail card for a product post and fills it from one Status. A type 1 instance
 * inflates product_detail directly. Any other type inflates product_detail_trans as an outer
 * repost header and nests a second product_detail inside product_container. The constructor binds
 * the views, then invalidate pushes mStatus into the header, the text, up to three attachment
 * images, the buy buttons, the pay row and the child widgets. The operate bar's click callback
 * runs updateListview on the shared liker list, and setStatus only swaps the data, so invalidate
 * must follow it.
 */
package com.galletra.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Feed;
import com.galletra.model.Location;
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.model.User;
import com.galletra.ui.product.ProductBuyActivity;
import com.galletra.ui.sns.FeedOperateView;
import com.galletra.ui.sns.UserActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.Utils;

public class ProductDetailView {
	private View rootView = null;
	private Context mContext = null;
	/**
	 * Source for every bind in invalidate and for every click handler; setStatus replaces it
	 * without redrawing.
	 */
	private Status mStatus = null;
	
	private RelativeLayout tagImageContainer = null;
	private StatusImageLayout statusImageLayout = null;
	private ImageView attachImage1 = null;
	private ImageView attachImage2 = null;
	private ImageView attachImage3 = null;
	private ImageView userImage = null;
	private View vipImage = null;
	private TextView userName = null;
	private TextView timeText = null;
	private TextView contentText = null;
	private TextView relationText = null;
	private View payLayout = null;
	/**
	 * Buy button inside the pay row; buyButton1 sits elsewhere in product_detail. Both share one
	 * listener and one enabled state.
	 */
	private TextView buyButton2 = null;
	private TextView buyButton1 = null;
	/**
	 * Assigned in initOperLikerView, and the operate bar's callback passes it back into
	 * updateListview.
	 */
	private RelativeLayout listViewContainer = null;
	private PraiserListView likerListView = null;
	private RelativeLayout operateContainer = null;
	private FeedOperateView statusOperateView = null;
	
	/* for type2 only */
	private ImageView transUserImage = null;
	/**
	 * These header fields are bound only when type is not 1, so they stay null for type 1;
	 * invalidate fills them only when type equals 2.
	 */
	private TextView transUserName = null;
	private TextView transTimeText = null;
	private TextView transRelationText = null;
	private TextView transContentText = null;
	private RelativeLayout baseContainer = null;
	private View baseView = null;
	/* type */
	private int type;

	/**
	 * Everything is built and filled here, so status must already carry a product with a location,
	 * a feed and a publisher.
	 */
	public ProductDetailView(Context context, Status status, int type){
		mContext = context;
		mStatus = status;
		this
				.type = type;
		
		init();
	}
	
	private void init(){
		if(type == 1){
			// For type 1 the product layout is the root, so initBaseViews binds straight against
			// it.
			rootView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_detail, null);
			initBaseViews(rootView);
		}else{
			// For any other type the root is the repost frame; initViews nests the product layout
			// inside it.
			rootView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_detail_trans, null);
			initViews();
		}
		rootView.setBackgroundColor(Color.WHITE);
			
		// Runs last because it writes to every view bound above.
		invalidate();
	}
	
	/**
	 * Binds the product_detail views found under view, which is rootView for type 1 or the nested
	 * baseView otherwise.
	 */
	private void initBaseViews(View view){
		tagImageContainer = (RelativeLayout)view.findViewById(R.id.status_image_container);
		statusImageLayout = new StatusImageLayout(mContext, mStatus.getProduct(), mStatus.getProduct().getLocation().getDistrict(), type);
		tagImageContainer.addView(statusImageLayout.getView());
		attachImage1 = (ImageView)view.findViewById(R.id.attach_image1);
		attachImage2 = (ImageView)view.findViewById(R.id.attach_image2);
		attachImage3 = (ImageView)view.findViewById(R.id.attach_image3);
		userImage = (ImageView)view.findViewById(R.id.user_image);
		userName = (TextView)view.findViewById(R.id.status_header_username);
		timeText = (TextView)view.findViewById(R.id.status_header_timetext);
		contentText = (TextView)view.findViewById(R.id.content_text);
		relationText = (TextView)view.findViewById(R.id.status_header_relationtext);
		payLayout = view.findViewById(R.id.pay_layout);
		buyButton2 = (TextView)view.findViewById(R.id.pay_layout_buy_button);
		buyButton1 = (TextView)view.findViewById(R.id.buy_button);
		vipImage = view.findViewById(R.id.vip_image);
		
		// Only type 1 gets its operate bar and liker list here; the other path builds them on the
		// outer layout in initViews.
		if(type == 1){
			initOperLikerView(view, 1);
		}

		int screenWidth = Utils.getScreenWidth(mContext);
		// 如果是转发，需要缩小显示比例.
		if(type == 2 && mStatus.getType() != 1){
			int padding = Utils.dip2px(mContext, 10.0F);
			int imageWidth = screenWidth - (padding * 2);
			attachImage1.getLayoutParams().height = imageWidth;
			attachImage2.getLayoutParams().height = imageWidth;
			attachImage3.getLayoutParams().height = imageWidth;
			view.findViewById(R.id.oriborder).setVisibility(View.GONE);
			view.setPadding(padding, padding, padding, 0);
		}else{
			// Otherwise each attachment is as tall as the screen is wide, so a full-width image
			// comes out square.
			attachImage1.getLayoutParams().height = screenWidth;
			attachImage2.getLayoutParams().height = screenWidth;
			attachImage3.getLayoutParams().height = screenWidth;
		}
		
		// Opens the profile of the publisher that invalidate shows in this header: the original
		// feed's publisher for a repost, otherwise the feed's own publisher.
		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				User user;
				if(mStatus.getFeed().getOriginalFeed() != null){
					user = mStatus.getFeed().getOriginalFeed().getPublisher();
				}else{
					user = mStatus.getFeed().getPublisher();
				}
				toUserActivity(user);
			}
		});
	}
	
	/**
	 * initOperLikerView must run before initListView, which reads the listViewContainer it sets.
	 * initBaseViews then binds the nested card.
	 */
	private void initViews(){
		transUserImage = (ImageView) rootView.findViewById(R.id.user_image);
		transUserName = (TextView) rootView.findViewById(R.id.status_header_username);
		transTimeText = (TextView) rootView.findViewById(R.id.status_header_timetext);
		transRelationText = (TextView) rootView.findViewById(R.id.status_header_relationtext);
		transContentText = (TextView) rootView.findViewById(R.id.content_text);
		baseContainer = (RelativeLayout) rootView.findViewById(R.id.product_container);
		initOperLikerView(rootView, 2);
		this.baseView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_detail, null);
		baseContainer.addView(this.baseView);
		// The gray background sets the nested product card apart from the white repost frame.
		baseContainer.setBackgroundColor(Color.rgb(243, 243, 243));
		
		initBaseViews(baseView);
		initListView();
		
		// The outer avatar belongs to the reposting feed, not the original one.
		transUserImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toUserActivity(mStatus.getFeed().getPublisher());
			}
		});
	}
	
	public View getView(){
		return rootView;
	}
	
	/**
	 * 赞了的列表.
	 */
	public void updateListview(RelativeLayout listViewContainer){
		// Branches on the feed's liked flag as it stands when the operate bar's callback fires.
		// When it is not liked, a praiser is added and the container is shown. When it is liked, a
		// praiser is removed.
		boolean isPraise = mStatus.getFeed().isLiked();
		int praise = mStatus.getFeed().getCountLike();
		if(!isPraise){
			likerListView.addPraiser();
			listViewContainer.setVisibility(View.VISIBLE);
			// The container takes the list's current measured height only when there is at least
			// one like.
			if(praise > 0){
				likerListView.setVisibility(View.VISIBLE);
				listViewContainer.getLayoutParams().height = likerListView.getHeight();
			}
		}else{
			likerListView.removePraiser();
			// At zero likes only the list is hidden; the container keeps its current visibility.
			if(praise == 0){
				likerListView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Used only on the repost path: the liker area starts hidden when the like count is 0.
	 */
	private void initListView(){
		int praise = mStatus.getFeed().getCountLike();
		if(praise == 0){
			this.listViewContainer.setVisibility(View.GONE); 
		}else{
			listViewContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void setStatus(Status status){
		mStatus = status;
	}
	
	
	/**
	 * invalidate passes rootView. On the repost path that is the outer frame, and findViewById
	 * still reaches the pay views of the nested card because it searches descendants.
	 */
	public void initPayLayout(View view){
		Product product = mStatus.getProduct();
		
		TextView priceText = (TextView)view.findViewById(R.id.pay_layout_price_text);
		TextView oldNewText = (TextView)view.findViewById(R.id.pay_layout_oldnew_text);
		TextView locationText = (TextView)view.findViewById(R.id.pay_layout_location_text);
		TextView remainText = (TextView)view.findViewById(R.id.remain_text);
		// Concatenating with an empty string turns the stock number into text.
		remainText.setText(""+product.getStock());
		
		// A price below 1000000 shows with the yuan sign, so 299 becomes "￥299"; at 1000000 or
		// more the price text is hidden.
		if(product.getPrice() < 1000000){
			priceText.setVisibility(View.VISIBLE);
			priceText.setText("￥" + product.getPrice());
		}else{
			priceText.setVisibility(View.GONE);
		}
		
		String oldNew;
		// Only a depreciation value of 1 gets the first label; every other value gets the second.
		if(product.getDepreciation() == 1){
			oldNew = "全新";
		}else{
			oldNew = "非全新";
		}
		oldNewText.setText(oldNew);
		
		Location location1 = Const.Application.getLocation();
		Location location2 = mStatus.getProduct().getLocation();
		// The distance needs a known app location and a product latitude and longitude that are
		// both non-zero. For example, 3.456 is formatted as "3.5km". Otherwise the product's
		// district is shown, so the product location must not be null.
		if(location1 != null && location2.getLatitude() != 0 && location2.getLongitude() != 0){
			double distance = Utils.getDistance(location1.getLatitude(),
					location1.getLongitude(), location2.getLatitude(),
					location2.getLongitude());
			locationText.setText(String.format("%.1f", distance)+ "km" );
		}else{
			//异常的情况下不显示距离
			locationText.setText(location2.getDistrict());
		}
	}
	
	/**
	 * The parameter type hides the field and is handed to both child widgets.
	 */
	private void initOperLikerView(View view, int type){
		operateContainer = (RelativeLayout) view.findViewById(R.id.operate_container);
		statusOperateView = new FeedOperateView(mContext, mStatus, null, new View.OnClickListener() {
			public void onClick(View v) {
				updateListview(listViewContainer);
			}
		}, type);
		operateContainer.addView(statusOperateView.getView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		listViewContainer = (RelativeLayout) view.findViewById(R.id.likerlist_layout_container);
		likerListView = new PraiserListView(mContext, mStatus.getLikerList(), type, mStatus.getFeed().getId());
		listViewContainer.addView(likerListView.getView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Both areas start visible; initListView can hide the liker container afterwards.
		operateContainer.setVisibility(View.VISIBLE);
		listViewContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Applies the same enabled or disabled styling as invalidate's state check, but leaves the
	 * button text unchanged.
	 */
	public void enableButton(boolean value) {
		if(value){
			buyButton1.setEnabled(true);
			buyButton1.setBackgroundResource(R.drawable.selector_buy_button);
			buyButton2.setEnabled(true);
			buyButton2.setBackgroundResource(R.drawable.selector_buy_button);
		}else{
			buyButton1.setEnabled(false);
			buyButton1.setBackgroundColor(Color.rgb(229, 229, 229));
			buyButton2.setEnabled(false);
			buyButton2.setBackgroundColor(Color.rgb(229, 229, 229));
		}
	}
	
	/**
	 * Shared by both buy buttons. It sends the status as a bundle under "status" to the buy screen
	 * and slides it in only when the context is an Activity.
	 */
	View.OnClickListener buyButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ProductBuyActivity.class);
			intent.putExtra("status", mStatus.toBundle());
			mContext.startActivity(intent);
			
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};
	
	/**
	 * 刷新页面.
	 */
	public void invalidate(){
		Product product = mStatus.getProduct();
		Feed feed = mStatus.getFeed();
		// The header describes the original post when this feed is a repost.
		if(feed.getOriginalFeed() != null){
			feed = feed.getOriginalFeed();
		}
		
		ControllerFactory.self().getResource().displayUserImage(userImage, feed.getPublisher().getHead());
		userName.setText(feed.getPublisher().getName());
		timeText.setText(TimeUtil.shortTimeSwicth(feed.getTime()));
		// Compares the publisher with the current user by id. A match shows the self label;
		// otherwise the relation string is rendered as HTML.
		if(feed.getPublisher().getId() == Const.Application.getMyself().getId()){
			relationText.setText("自己");
		}else{
			relationText.setText(Html.fromHtml(feed.getPublisher().getRelation().toString()));
		}
		StringUtils.setStyledText(mContext, contentText, feed.getContent());
		// The pay row is shown only when the first attachment photo is present.
		if(StringUtils.isEmpty(product.getAttachPhoto1())){
			payLayout.setVisibility(View.GONE);
		}else{
			payLayout.setVisibility(View.VISIBLE);
		}
		vipImage.setVisibility(feed.getPublisher().isVip() ? View.VISIBLE : View.INVISIBLE);
		if(!StringUtils.isEmpty(product.getAttachPhoto1())){
			ControllerFactory.self().getResource().displayProductImage(attachImage1, product.getAttachPhoto1());
			attachImage1.setVisibility(View.VISIBLE);
		}else{
			attachImage1.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(product.getAttachPhoto2())){
			ControllerFactory.self().getResource().displayProductImage(attachImage2, product.getAttachPhoto2());
			attachImage2.setVisibility(View.VISIBLE);
		}else{
			attachImage2.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(product.getAttachPhoto3())){
			ControllerFactory.self().getResource().displayProductImage(attachImage3, product.getAttachPhoto3());
			attachImage3.setVisibility(View.VISIBLE);
		}else{
			attachImage3.setVisibility(View.GONE);
		}
		// Listeners are set again on every call; setting a listener replaces the previous one.
		buyButton1.setOnClickListener(buyButtonClickListener);
		buyButton2.setOnClickListener(buyButtonClickListener);
		
		// Only a product state of 1 enables buying. Any other state disables both buttons, grays
		// them out and shows the sold-out text.
		if(mStatus.getProduct().getState() == 1){
			buyButton1.setEnabled(true);
			buyButton1.setBackgroundResource(R.drawable.selector_buy_button);
			buyButton2.setEnabled(true);
			buyButton2.setBackgroundResource(R.drawable.selector_buy_button);
			buyButton1.setText("立即购买");
			buyButton2.setText("立即购买");
		}else{
			buyButton1.setEnabled(false);
			buyButton1.setBackgroundColor(Color.rgb(229, 229, 229));
			buyButton2.setEnabled(false);
			buyButton2.setBackgroundColor(Color.rgb(229, 229, 229));
			buyButton1.setText("商品抢光啦");
			buyButton2.setText("商品抢光啦");
		}
		
		initPayLayout(rootView);
		
		// The repost header is filled from the outer feed itself, not from its original.
		if(type == 2){
			Feed transFeed = mStatus.getFeed();
			StringUtils.setStyledText(mContext, transContentText, transFeed.getContent());
			ControllerFactory.self().getResource().displayProductImage(transUserImage, transFeed.getPublisher().getHead());
			transUserName.setText(transFeed.getPublisher().getName());
			transTimeText.setText(TimeUtil.shortTimeSwicth(transFeed.getTime()));
			transRelationText.setText(Html.fromHtml(transFeed.getPublisher().getRelation().toString()));
		}
		
		// The children receive the current mStatus so that a setStatus followed by invalidate
		// reaches them too.
		likerListView.setData(mStatus.getLikerList());
		likerListView.invalidate();
		statusOperateView.setStatus(mStatus);
		statusOperateView.invalidate();
		statusImageLayout.setData(mStatus.getProduct(), mStatus.getProduct().getLocation().getDistrict());
		statusImageLayout.invalidate();
	}
	
	/**
	 * The user is passed as a bundle under "user"; the slide animation applies only when the
	 * context is an Activity.
	 */
	protected void toUserActivity(User user) {
		Intent intent = new Intent(mContext, UserActivity.class);
		intent.putExtra("user", user.toBundle());
		mContext.startActivity(intent);
		
		if (mContext instanceof Activity) {
			((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
}
