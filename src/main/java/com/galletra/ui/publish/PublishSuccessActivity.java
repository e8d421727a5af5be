/*
 * Runs after a product is published and offers ways to share it. It compares the "shared" extra
 * with a fixed list of four platforms. Platforms not yet shared fill the first of seven button
 * slots, and the remaining slots are hidden. If no platform is left, the whole sync-share section
 * is hidden. Every share button, including the fixed WeiXin, WeixinCircle and Copy buttons,
 * carries its platform name as a tag. One click listener reads that tag and calls shareToPlatform.
 * shareToPlatform rebuilds the Product from the "product" bundle extra and hands it to the share
 * controller. mListener then stops the loading indicator and shows the controller's tip. Back
 * returns to MainActivity.
 */
package com.galletra.ui.publish;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.ShareEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PublishSuccessActivity extends DefaultActionBarActivity {

	/**
	 * platformIds and conteainerIds are parallel: entry i of each belongs to the same button slot.
	 */
	private static List<Integer> platformIds = new ArrayList<Integer>();
	private static List<Integer> conteainerIds = new ArrayList<Integer>();
	/**
	 * Only four platforms are listed, so at most four of the seven slots are ever shown.
	 */
	private static List<Pair<String, Integer>> platformReses = new ArrayList<Pair<String, Integer>>();

	static {
		platformIds.add(R.id.publish_success_synch_image1);
		platformIds.add(R.id.publish_success_synch_image2);
		platformIds.add(R.id.publish_success_synch_image3);
		platformIds.add(R.id.publish_success_synch_image4);
		platformIds.add(R.id.publish_success_synch_image5);
		platformIds.add(R.id.publish_success_synch_image6);
		platformIds.add(R.id.publish_success_synch_image7);

		conteainerIds.add(R.id.publish_success_synch_button1);
		conteainerIds.add(R.id.publish_success_synch_button2);
		conteainerIds.add(R.id.publish_success_synch_button3);
		conteainerIds.add(R.id.publish_success_synch_button4);
		conteainerIds.add(R.id.publish_success_synch_button5);
		conteainerIds.add(R.id.publish_success_synch_button6);
		conteainerIds.add(R.id.publish_success_synch_button7);

		platformReses.add(Pair.create(
				"SinaWeibo",
				R.drawable.selector_publish_success_weibo_button));
		platformReses.add(Pair.create(
				"RenRen",
				R.drawable.selector_publish_success_renren_button));
		platformReses.add(Pair.create(
				"DouBan",
				R.drawable.selector_publish_success_douban_button));
		platformReses.add(Pair.create(
				"TencentWeibo",
				R.drawable.selector_publish_success_tenwei_button));
	}

	// 分享事件监听
	private EventListener mListener = new EventListener() {
		@Override
		public void onEvent(EventId id, EventArgs args) {
			stopLoading();
			ControllerFactory.self().getShare().userTip((ShareEventArgs) args);
		}
	};

	// 分享到微信View
	private View shareToWei = null;
	// 分享到朋友圈View
	private View shareToFriend = null;
	private View copyUrl = null;

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity by closing the activities above it, this
		// one included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.hold, R.anim.push_down_out);
	}

	@Override
	protected void findViews() {
		super.findViews();

		shareToWei = contentLayout.findViewById(R.id.publish_success_sharebutton1);
		shareToFriend = contentLayout.findViewById(R.id.publish_success_sharebutton2);
		copyUrl = contentLayout.findViewById(R.id.publish_success_copybutton);

		// 设置同步分享按钮图片
		ArrayList<String> shared = getIntent().getStringArrayListExtra("shared");
		List<Pair<String, Integer>> notShared = new ArrayList<Pair<String, Integer>>();
		for (Pair<String, Integer> platform : platformReses) {
			if (!shared.contains(platform.first)) {
				notShared.add(platform);
			}
		}

		// Counts the slots that were filled. For example, with shared = [SinaWeibo], RenRen,
		// DouBan and TencentWeibo fill slots 0 to 2, slots 3 to 6 are hidden, and j ends at 3.
		int j = 0;
		for (int i = 0; i < platformIds.size(); i++) {
			int id = platformIds.get(i);
			ImageView imageView = (ImageView) findViewById(id);
			View view = findViewById(conteainerIds.get(i));
			if (i < notShared.size()) {
				Pair<String, Integer> platform = notShared.get(i);
				view.setTag(platform.first);
				imageView.setImageResource(platform.second);
				j += 1;
			}
			else {
				view.setVisibility(View.GONE);
			}
		}

		// 没有可分享平台
		if (j == 0) {
			findViewById(R.id.publish_success_layout2).setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListeners() {

		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(
						R.anim.push_down_in,
						R.anim.push_down_out);
			}
		});

		// 同步分享事件
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Looks up the clicked view by id and reads the platform name stored in its tag by
				// findViews or below.
				String name = findViewById(arg0.getId()).getTag().toString();
				shareToPlatform(name);
			}
		};

		// Hidden slots also get the listener but are GONE, so they cannot be clicked.
		for (int i = 0; i < conteainerIds.size(); i++) {
			findViewById(conteainerIds.get(i)).setOnClickListener(listener);
		}

		shareToWei.setTag("WeiXin");
		shareToWei.setOnClickListener(listener);
		shareToFriend.setTag("WeixinCircle");
		shareToFriend.setOnClickListener(listener);
		copyUrl.setTag("Copy");
		copyUrl.setOnClickListener(listener);
	}

	@Override
	protected String getActionTitle() {
		return "发布成功";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_product_publish_success, null);
	}

	// 左侧按钮，字体选择器
	@Override
	protected View getLeftWidget(LayoutInflater inflater) {
		TextView textView = new TextView(this);
		textView.setText("关闭");

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textView.setLayoutParams(layoutParams);

		// The text colour comes from a selector resource parsed as a ColorStateList, so it changes
		// with the pressed state.
		XmlResourceParser xrp = getResources().getXml(
				R.drawable.selector_publish_text);
		try {
			ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
			textView.setTextColor(csl);
		}
		catch (Exception e) {
		}
		finally {
			xrp.close();
		}
		return textView;
	}

	private void shareToPlatform(String name) {
		// The product is rebuilt from the extras on each tap, not kept between taps.
		Product product = Product.fromBundle(getIntent().getExtras().getBundle("product"));
		ControllerFactory.self().getShare().toPlatformProduct(
				product,
				name,
				createUIEventListener(mListener));
		// Copy gets its own loading message; every other name is treated as a share.
		if (name.equals("Copy")) {
			startLoading("正在复制");
		}
		else {
			startLoading("正在分享");
		}
	}
}
