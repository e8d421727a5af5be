/*
 * Builds the view for one status from R.layout.status_base_item. It picks which feed to show from
 * the status type and fills the header with that feed's publisher avatar, VIP mark, name, time and
 * relation. It adds a FeedOperateView and, for most types, a StatusImageLayout, then sets the
 * content text. Type 2 gets a compact grey style, with the user row, operate bar and dividers
 * hidden. Tapping the avatar opens UserActivity for the shown publisher, and tapping the item
 * opens ProductDetailActivity unless the type is 3.
 */
package com.galletra.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Feed;
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.product.ShareLayout;
import com.galletra.ui.sns.FeedOperateView;
import com.galletra.ui.sns.UserActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.Utils;

public class BaseStatusView {
	private View statusLayout = null;
	
	private Status mStatus = null;
	
	private Context mContext;
	
	private ShareLayout.OnDeleteClickListener deleteListener = null;
	
	private View.OnClickListener onPraiseClickListener = null;
	
	public BaseStatusView(Context context, Status status, ShareLayout.OnDeleteClickListener listener, View.OnClickListener onPraiseClickListener) {
		mContext = context;
		mStatus = status;
		deleteListener = listener;
		this.onPraiseClickListener = onPraiseClickListener;
		
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		statusLayout = inflater.inflate(R.layout.status_base_item, null);
		
		ImageView userImage = (ImageView) statusLayout.findViewById(R.id.user_image);
		RelativeLayout imageContainer = (RelativeLayout) statusLayout.findViewById(R.id.status_base_item_image_container);
		
		//附加的文字
		TextView nameText = (TextView) statusLayout.findViewById(R.id.status_header_username);
		TextView timeText = (TextView) statusLayout.findViewById(R.id.status_header_timetext);
		TextView relationText = (TextView) statusLayout.findViewById(R.id.status_header_relationtext);
		TextView contentText = (TextView) statusLayout.findViewById(R.id.content_text);
		ImageView vipImage = (ImageView) statusLayout.findViewById(R.id.vip_image);
		
		View userHeader = statusLayout.findViewById(R.id.status_header_userimage);
		
		View userLayout = statusLayout.findViewById(R.id.user_layout);
		
		RelativeLayout operateContainer = (RelativeLayout)statusLayout.findViewById(R.id.operate_layout_container);
		
		// 获取原创feed
		Feed feed = null;
		// Types 1 and 3 show the status's own feed; every other type shows that feed's original
		// feed, so getOriginalFeed() must be non-null for them.
		if (mStatus.getType() == 3 || mStatus.getType() == 1) {
			feed = mStatus.getFeed();
		} else {
			feed = mStatus.getFeed().getOriginalFeed();
		}
		
		//图片
		ControllerFactory.self().getResource().displayUserImage(userImage, feed.getPublisher().getHead());
		
		//Vip图标
		if (feed.getPublisher().isVip()) {
			vipImage.setVisibility(View.VISIBLE);
		} else {
			vipImage.setVisibility(View.INVISIBLE);
		}
		
		final int type = mStatus.getType();
		final Product product = mStatus.getProduct();
		
		//添加下方的分享啦操作
		FeedOperateView statusOperateView = new FeedOperateView(mContext, mStatus, deleteListener, onPraiseClickListener, 1);
		// The operate bar is added for every type, even type 2, whose container is hidden further
		// down.
		operateContainer.addView(statusOperateView.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		//图片
		if (type != 3 && (type != 2 || (mStatus.getProduct() != null && mStatus.getProduct().getId() != 0))) {
			imageContainer.setVisibility(View.VISIBLE);
			imageContainer.addView(new StatusImageLayout(mContext, mStatus.getProduct(), product.getLocation().getDistrict(), mStatus.getType()).getView());
		} else {
			imageContainer.setVisibility(View.GONE);
		}
		
		//文字
		nameText.setText(feed.getPublisher().getName());
		timeText.setText(TimeUtil.shortTimeSwicth(feed.getTime()));
		// Compares the publisher shown in the header with the current user.
		if (feed.getPublisher().getId() == Const.Application.getMyself().getId()) {
			relationText.setText("自己");
		} else {
			// Other publishers get their relation rendered as a span with the current context.
			relationText.setText(feed.getPublisher().getRelation().toSpan(mContext));
		}
		
		//文字内容
		StringBuilder sb = new StringBuilder();
		// Type 2 content starts with "@", the publisher name and a full-width colon before the
		// feed text.
		if (mStatus.getType() == 2) {
			sb.append("@" + feed.getPublisher().getName() + "：");
		}
		
		sb.append(feed.getContent());
		
		// For type 3, feed is mStatus.getFeed(), so this check tests the same original feed whose
		// content is then appended after a colon.
		if (mStatus.getType() == 3 && mStatus.getFeed().getOriginalFeed() != null) {
			sb.append(":" + feed.getOriginalFeed().getContent());
		}
		
		String content = sb.toString();
		
		StringUtils.setStyledText(mContext, contentText, content);
		
		//去掉分割线
		if (type == 2) {
			statusLayout.findViewById(R.id.divider).setVisibility(View.GONE);
			statusLayout.setBackgroundColor(Color.rgb(243, 243, 243));
			// 10 dp converted to pixels for the screen density, applied to the left and right
			// only.
			int padding = Utils.dip2px(mContext, 10);
			imageContainer.setPadding(padding, 0, padding, 0);
			operateContainer.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
			statusLayout.findViewById(R.id.divider_drawable).setVisibility(View.GONE);
		} else {
			statusLayout.setBackgroundColor(Color.WHITE);
			userLayout.setVisibility(View.VISIBLE);
			statusLayout.findViewById(R.id.divider_drawable).setVisibility(View.VISIBLE);
		}
		
		// Final copy so the avatar listener opens the same publisher that the header shows.
		final Feed headerFeed = feed;
		userHeader.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserActivity.class);
				// Opens the publisher shown in the header.
				intent.putExtra("user", headerFeed.getPublisher().toBundle());
				mContext.startActivity(intent);
				// overridePendingTransition exists only on Activity, so the slide animation is
				// skipped when the context is not one.
				if (mContext instanceof Activity) {
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		statusLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Type 3 items ignore taps; others pass the whole status as a Bundle along with a
				// type extra of 1.
				if (type != 3) {
					Intent intent = new Intent(mContext, ProductDetailActivity.class);
					intent.putExtra("status", mStatus.toBundle());
					intent.putExtra("type", 1);
					mContext.startActivity(intent);
					if (mContext instanceof Activity) {
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
	}
	
	public View getView() {
		return statusLayout;
	}
}
