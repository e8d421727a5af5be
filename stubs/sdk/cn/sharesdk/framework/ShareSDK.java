// Stand-in for ShareSDK: only the members the app calls are present.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	static {
		for (String name : new String[] { Wechat.NAME, WechatMoments.NAME, QZone.NAME, Douban.NAME, Renren.NAME, TencentWeibo.NAME, ShortMessage.NAME, Email.NAME })
			sPlatforms.put(name, new Platform());
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** One platform object per name for the whole process; null for a name ShareSDK does not know. */
	public static Platform getPlatform(Context context, String name) {
		return sPlatforms.get(name);
	}
}
