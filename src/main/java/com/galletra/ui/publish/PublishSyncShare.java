/*
 * Drives the sync-share toggles on the publish screen. The static block gives the four platforms
 * the last four of seven containers. init hides the leading unused containers and tags each used
 * one with a BindData holding its name and checked state. That state starts from the share
 * controller's last-checked memory and also sets the icon. Tapping a checked platform asks before
 * unchecking it. Tapping an unchecked one calls bind, and the platform is marked checked when bind
 * returns true or when the later event reports success. getSelectedNames reads the checked tags.
 * After the no-argument constructor, setActivity and then init must run before anything else,
 * since mActivity starts null.
 */
package com.galletra.ui.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.ShareController;
import com.galletra.controller.event.ShareEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装同步分享View的逻辑类
 * 当创建此对象时为每个View添加语义
 * 再次打开此页面时，为其View添加的语义自动丢失
 * */
public class PublishSyncShare {

	private static class PlatformRes {
		public int containerId;
		public String name;
		public int resId;
		/**
		 * The icon shown while the platform is checked; resId is the unchecked icon.
		 */
		public int selectResId;

		public static PlatformRes create(String name, int resId, int selectResId) {
			PlatformRes value = new PlatformRes();
			value.name = name;
			value.resId = resId;
			value.selectResId = selectResId;
			return value;
		}
	}

	/**
	 * Stored as each container's tag; its checked flag is the selection read by getSelectedNames.
	 */
	private static class BindData {
		public String name;
		public boolean checked = false;

		public static BindData create(String name, boolean isChecked) {
			BindData value = new BindData();
			value.name = name;
			value.checked = isChecked;
			return value;
		}
	}

	private static List<Integer> platformContainers = new ArrayList<Integer>();
	private static List<PlatformRes> platformReses = new ArrayList<PlatformRes>();
	static {
		platformContainers.add(R.id.synch_button1);
		platformContainers.add(R.id.synch_button2);
		platformContainers.add(R.id.synch_button3);
		platformContainers.add(R.id.synch_button4);
		platformContainers.add(R.id.synch_button5);
		platformContainers.add(R.id.synch_button6);
		platformContainers.add(R.id.synch_button7);

		platformReses.add(PlatformRes.create(
				"SinaWeibo",
				R.drawable.product_edit_weibo,
				R.drawable.product_edit_weibo_selected));
		platformReses.add(PlatformRes.create(
				"RenRen",
				R.drawable.product_edit_renren,
				R.drawable.product_edit_renren_selected));
		platformReses.add(PlatformRes.create(
				"DouBan",
				R.drawable.product_edit_douban,
				R.drawable.product_edit_douban_selected));
		platformReses.add(PlatformRes.create(
				"TencentWeibo",
				R.drawable.product_edit_ten,
				R.drawable.product_edit_ten_selected));

		// With 7 containers and 4 platforms, only i from 3 to 6 passes the test. SinaWeibo gets
		// synch_button4, RenRen gets 5, DouBan gets 6 and TencentWeibo gets 7.
		int resIndex = 0;
		for (int i = 0; i < platformContainers.size(); i++) {
			if (i >= platformContainers.size() - platformReses.size()) {
				platformReses.get(resIndex).containerId = platformContainers.get(i);
				resIndex += 1;
			}
		}
	}

	private BaseActivity mActivity = null;

	public PublishSyncShare(BaseActivity value) {
		mActivity = value;
		init();
	}

	public void setActivity(BaseActivity value) {
		mActivity = value;
	}

	public PublishSyncShare() {
	}

	/**
	 * Names come back in platformReses order, and only for containers whose tag is checked.
	 */
	public List<String> getSelectedNames() {
		List<String> value = new ArrayList<String>();
		for (PlatformRes res : platformReses) {
			View v = mActivity.findViewById(res.containerId);
			if (isCheckedFromView(v)) {
				value.add(getNameFromView(v));
			}
		}
		return value;
	}

	public void init() {
		for (int i = 0; i < platformContainers.size(); i++) {
			// Leading containers without a platform become INVISIBLE, so they keep their space and
			// the used buttons stay right-aligned in the row.
			if (i < platformContainers.size() - platformReses.size()) {
				mActivity.findViewById(platformContainers.get(i)).setVisibility(View.INVISIBLE);
			}
		}

		for (int i = 0; i < platformReses.size(); i++) {
			final PlatformRes platform = platformReses.get(i);
			boolean isCheck = ControllerFactory.self().getShare().isSyncPlatformLastChecked(platform.name);
			final View view = mActivity.findViewById(platform.containerId);
			// The tag must be set here before any of the tag-reading helpers run on this view.
			view.setTag(BindData.create(platform.name, isCheck));
			ImageView imageView = (ImageView) view.findViewById(R.id.synch_image);
			imageView.setImageResource(isCheck ? platform.selectResId : platform.resId);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(v);
				}
			});
		}
	}

	private void toggle(final View containerView) {
		final PlatformRes res = findByName(getNameFromView(containerView));

		final ImageView imageView = (ImageView) containerView.findViewById(R.id.synch_image);
		// Unchecking needs a confirmation; only the negative button actually clears the check and
		// restores the unchecked icon.
		if (isCheckedFromView(containerView)) {
			new AlertDialog.Builder(mActivity)
					.setTitle("大侠别这样")
					.setMessage("如果不同步到" + ShareController.getPlatformText(res.name) +
							"的话，会少很多曝光的！")
					.setPositiveButton(
							"留着" + ShareController.getPlatformText(res.name),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton("真的要取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							imageView.setImageResource(res.resId);
							setCheckToView(containerView, false);
						}
					})
					.show();
		}
		else {
			// bind receives a listener that applies a later result. When bind itself returns true,
			// the check is applied at once and no loading indicator is started.
			boolean isAuth = ControllerFactory.self().getShare().bind(res.name,
					mActivity.createUIEventListener(new EventListener() {
						@Override
						public void onEvent(EventId id, EventArgs args) {
							mActivity.stopLoading();
							ShareEventArgs shareArgs = (ShareEventArgs) args;
							if (shareArgs.isSuccess()) {
								imageView.setImageResource(res.selectResId);
								setCheckToView(containerView, true);
							}
							else {
								ToastUtil.show("绑定失败");
							}
						}
					}));
			if (isAuth) {
				imageView.setImageResource(res.selectResId);
				setCheckToView(containerView, true);
			}
			else {
				// The loading indicator started here is stopped by the listener above when the
				// bind result arrives.
				mActivity.startLoading("正在绑定");
			}
		}
	}

	/**
	 * Returns null when no platform has that name; names passed in come from tags that init filled
	 * from this same list.
	 */
	private PlatformRes findByName(String name) {
		PlatformRes value = null;
		for (PlatformRes res : platformReses) {
			if (res.name.equals(name)) {
				value = res;
				break;
			}
		}
		return value;
	}

	private String getNameFromView(View v) {
		// Assumes init has tagged the view; without a tag, the field read fails.
		BindData c = (BindData) v.getTag();
		return c.name;
	}

	private boolean isCheckedFromView(View v) {
		BindData c = (BindData) v.getTag();
		return c.checked;
	}

	private void setCheckToView(View v, boolean value) {
		BindData c = (BindData) v.getTag();
		c.checked = value;
	}
}
