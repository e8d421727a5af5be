/*
 * Shows, for a product passed in the "product" Bundle extra, how many times its share links were
 * viewed in total and how many of those views came through links forwarded by others. initViews
 * rebuilds the Product and requests its share links behind a loading state. On success,
 * showContent sums the view counts into the two text views.
 */
package com.galletra.ui.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.ShareLinkListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.model.ShareLink;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.Const;
import com.galletra.util.ToastUtil;

import java.util.List;

public class ExposureAndTransmitActivity extends DefaultActionBarActivity {
	private int exposureTimes = 0;
	private TextView exposureTimesText = null;
	private int exposureFromFriend = 0;
	private TextView exposureFromFriendText = null;
	@Override
	protected String getActionTitle() {
		return "曝光与好友转发";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.exposure_and_transmit, null);
	}
	@Override
	protected void findViews() {
		super.findViews();
		exposureTimesText = (TextView)contentLayout.findViewById(R.id.exposure_and_transmit_exposureamout);
		exposureFromFriendText = (TextView)contentLayout.findViewById(R.id.exposure_and_transmit_exposureamout_fromfriend);
	}
	@Override
	protected void initViews() {
		super.initViews();
		
		
		Bundle prodBundle = this.getIntent().getBundleExtra("product");
		// Without the product extra, nothing is requested and the two texts keep their layout
		// values.
		if (prodBundle != null){
			final Product product = Product.fromBundle(prodBundle);
			ControllerFactory.self().getShare().getShareLinkListByProduct(product, createUIEventListener(new EventListener() {
				
				@Override
				public void onEvent(EventId eventId, EventArgs eventArgs) {
					stopLoading();
					ShareLinkListEventArgs args = (ShareLinkListEventArgs)eventArgs;
					if (args.isSuccess()){
						showContent(args.getShareLinks());
					}else{
						// On failure a generic error toast appears and the counts are left
						// unchanged.
						ToastUtil.show("内部错误");
					}
				}
			}));
			startLoading("正在加载");
			
		}
	}
	
	/**
	 * Sums the view counts over all links and splits out the links whose forwarder's weibo differs
	 * from the current user's. For example, links with 5 views (mine) and 3 views (a friend's)
	 * give a total of 8 and 3 from friends.
	 */
	private void showContent(List<ShareLink> list){
		// The current user's weibo is the receiver of equals, so it must be non-null.
		String weibo = Const.Application.getMyself().getWeibo();
		int exposuredTimesTotal = 0;
		int exposuredTimesFromFriend = 0;
		for (ShareLink item : list) {
			exposuredTimesTotal += item.getViewCount();
			// views from links forwarded by someone other than me
			if (!weibo.equals(item.getForwarder().getWeibo())){
				exposuredTimesFromFriend += item.getViewCount();
			}
		}
		exposureTimesText.setText(""+exposuredTimesTotal);
		exposureFromFriendText.setText(""+exposuredTimesFromFriend);
	}
}
