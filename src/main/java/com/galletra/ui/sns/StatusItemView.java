/*
 * Builds the list-row view for one status and wires its clicks. The constructor runs init at once,
 * which inflates the row and picks the feed to show: the status's own feed for types 1 and 3, and
 * the original feed for any other type. Status type then decides whether the product block is
 * shown, how the text is built and which parts are hidden. A click opens the product detail
 * screen. The caller adds the result of getView to its own layout.
 */
package com.galletra.ui.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.Feed;
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.product.ProductFullContentLayout;
import com.galletra.ui.product.ShareLayout;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.Utils;

public class StatusItemView {
	
	private Context mContext = null;
	
	private View statusLayout = null;
	
	private Status mStatus = null;
	
	private ShareLayout.OnDeleteClickListener deleteListener = null;
	
	private View.OnClickListener onPraiseClickListener = null;
	
	/**
	 * Fully builds the view during construction, so getView is valid as soon as the object exists,
	 * and later changes to the status are not reflected.
	 */
	public StatusItemView(Context context, Status status, ShareLayout.OnDeleteClickListener listener, View.OnClickListener onPraiseClickLisenter) {
		this.mContext = context;
		this.mStatus = status;
		this.deleteListener = listener;
		this.onPraiseClickListener = onPraiseClickLisenter;
		init();
	}
	
	private void init() {
		statusLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lvitem_feed, null);
		
		final UserHeadImageView head = (UserHeadImageView) statusLayout.findViewById(R.id.user_head);
		RelativeLayout divider = (RelativeLayout) statusLayout.findViewById(R.id.status_base_item_image_container);
		TextView nickNameText = (TextView) statusLayout.findViewById(R.id.status_header_username);
		TextView timeText = (TextView) statusLayout.findViewById(R.id.status_header_timetext);
		TextView relationText = (TextView) statusLayout.findViewById(R.id.status_header_relationtext);
		TextView contentText = (TextView) statusLayout.findViewById(R.id.content_text);
		
		View userLayout = statusLayout.findViewById(R.id.user_layout);
		
		RelativeLayout operate_layout_container = (RelativeLayout) statusLayout.findViewById(R.id.operate_layout_container);
		
		// For types other than 1 and 3, the status's feed must carry a non-null original feed, or
		// the publisher lookups below fail.
		final Feed feed;
		if (mStatus.getType() != 1 && mStatus.getType() != 3)
			feed = mStatus.getFeed().getOriginalFeed();
		else
			feed = mStatus.getFeed();
		head.setUser(feed.getPublisher());
		
		//底部图标
		FeedOperateView statusOperateView = new FeedOperateView(mContext, mStatus, deleteListener, onPraiseClickListener, 1);
		// The operate bar gets the same delete and praise listeners passed to the constructor and
		// fills its whole container.
		operate_layout_container.addView(statusOperateView.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		final int type = mStatus.getType();
		Product product = mStatus.getProduct();

		// && binds tighter than ||, so the block is hidden for type 3, or for type 2 with no
		// product or product id 0. For any other type, product and its location are dereferenced
		// without checks, so they must be non-null.
		if (type == 3  || (type == 2) && (mStatus.getProduct() == null || mStatus.getProduct().getId() == 0)) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
			divider.addView(new ProductFullContentLayout(mContext, mStatus.getProduct(), product.getLocation().getDistrict(), mStatus.getType()).getView());
		}
		
		//昵称
		nickNameText.setText(feed.getPublisher().getName());
		
		//时间        
		timeText.setText(TimeUtil.shortTimeSwicth(feed.getTime()));
		
		//发布者和当前登录用户的关系
		if (mStatus.getFeed().getPublisher().getId() == Const.Application.getMyself().getId())
			relationText.setText("自己");
		else
			relationText.setText(feed.getPublisher().getRelation().toSpan(mContext));
		// LinkMovementMethod makes any clickable spans in the relation text respond to taps.
		relationText.setMovementMethod(LinkMovementMethod.getInstance());
		
		//内容文字
		StringBuilder sb = new StringBuilder();
		// Type 2 prefixes the shown publisher with a full-width colon, e.g. "@Amy：" followed by
		// the content.
		if(mStatus.getType() == 2)
			sb.append("@" + feed.getPublisher().getName() + "：");
		sb.append(feed.getContent());
		
		// For type 3, feed is the status's own feed, so this appends the forwarded feed's text
		// after an ASCII colon.
		if (mStatus.getType() == 3 && mStatus.getFeed().getOriginalFeed() != null)//有原始内容附加在内容文字之后（转发才有）
			sb.append(":" + feed.getOriginalFeed().getContent());
		String content = sb.toString();
		StringUtils.setStyledText(mContext, contentText, content);
		
		if(type == 2) {
			statusLayout.findViewById(R.id.divider).setVisibility(View.GONE);
			//转发/评论，没有图标，只有一个转发图片
			statusLayout.setBackgroundColor(Color.rgb(243, 243, 243));
			// 10dp is converted to pixels so the product block stays inset inside the grey type-2
			// row.
			int paddingLR = Utils.dip2px(mContext, 10);
			divider.setPadding(paddingLR, 0, paddingLR, 0);
			operate_layout_container.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
			statusLayout.findViewById(R.id.divider_drawable).setVisibility(View.GONE);
		} else {
			//普通
			statusLayout.setBackgroundColor(Color.WHITE);
			userLayout.setVisibility(View.VISIBLE);
			statusLayout.findViewById(R.id.divider_drawable).setVisibility(View.VISIBLE);
		}
		
		statusLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 3 rows ignore clicks entirely.
				if(type != 3) {
					Status status = new Status();
					// Type 2 opens a fresh type-1 status that wraps only the original feed. No
					// product is copied into it.
					if(type == 2) {
						status.setType(1);
						status.setFeed(mStatus.getFeed().getOriginalFeed());
					} else {
						status = mStatus;
					}
					Intent intent = new Intent(mContext, ProductDetailActivity.class);
					intent.putExtra("status", status.toBundle());
					mContext.startActivity(intent);
					// overridePendingTransition exists only on Activity, so the slide animation is
					// skipped for other contexts.
					if(mContext instanceof Activity)
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	public View getView() {
		return statusLayout;
	}
}
