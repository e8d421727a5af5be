/*
 * Maps the app's own platform identifiers to ShareSDK platform names and display labels, checks
 * and manages ShareSDK authorization per platform, and starts share operations and
 * share-statistics requests. A platform name from the Name constants goes through
 * convertToShareSdkName before any ShareSDK lookup or ShareOperation. Results return to callers
 * through EventListener callbacks. The two static platform lists are filled once in the static
 * initializer and shared by every instance. Server queries run through runDefaultOperation with a
 * wrapping listener that reads the parsed results off the process object and forwards them with
 * EventId.None.
 */
package com.galletra.controller;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.controller.event.ShareEventArgs;
import com.galletra.controller.event.ShareLinkListEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.operation.ShareOperation;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.model.User;
import com.galletra.model.WeiPay;
import com.galletra.protocol.GetShareLinkByProductProcess;
import com.galletra.protocol.GetShareLinkListProcess;
import com.galletra.protocol.GetShareTotalProcess;
import com.galletra.sina.Sina;
import com.galletra.util.Const;
import com.galletra.util.Logger;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareController extends BaseController {

    private static final Logger             logger              = new Logger("share");
    /**
     * Every supported identifier in Name declaration order. getAllPlatforms returns this list
     * object itself, so changes made by a caller affect all instances.
     */
    private static List<String> allPlatformNames = new ArrayList<String>();
    /**
     * Subset of allPlatformNames offered for syncing: WeiXin, WeixinCircle, Sms, Email and Copy
     * are left out. Like the full list, it is handed out directly by getSyncPlatforms.
     */
    private static List<String> syncPlatformNames = new ArrayList<String>();

    /**
     * App-side platform identifiers. SinaWeibo, Copy, _58 and Ganji have no ShareSDK mapping in
     * convertToShareSdkName, so they pass through it unchanged; note that Ganji's value is
     * "GanJi".
     */
    public static class Name {
        public final static String SinaWeibo = "SinaWeibo";
        public final static String WeiXin = "WeiXin";
        public final static String WeixinCircle = "WeixinCircle";
        public final static String QZone = "QZone";
        public final static String DouBan = "DouBan";
        public final static String RenRen = "RenRen";
        public final static String TencentWeibo = "TencentWeibo";
        public final static String Sms = "Sms";
        public final static String Email = "Email";
        public final static String Copy = "Copy";
        public final static String _58 = "_58";
        public final static String Ganji = "GanJi";
    }

    static {
        allPlatformNames.add(Name.SinaWeibo);
        allPlatformNames.add(Name.WeiXin);
        allPlatformNames.add(Name.WeixinCircle);
        allPlatformNames.add(Name.QZone);
        allPlatformNames.add(Name.DouBan);
        allPlatformNames.add(Name.RenRen);
        allPlatformNames.add(Name.TencentWeibo);
        allPlatformNames.add(Name.Sms);
        allPlatformNames.add(Name.Email);
        allPlatformNames.add(Name.Copy);
        allPlatformNames.add(Name._58);
        allPlatformNames.add(Name.Ganji);

        syncPlatformNames.add(Name.SinaWeibo);
        syncPlatformNames.add(Name.QZone);
        syncPlatformNames.add(Name.DouBan);
        syncPlatformNames.add(Name.RenRen);
        syncPlatformNames.add(Name.TencentWeibo);
        syncPlatformNames.add(Name._58);
        syncPlatformNames.add(Name.Ganji);
    }

    static void init() {
        // Starts ShareSDK on the application object; the ShareSDK.getPlatform lookups below depend
        // on the SDK having been set up here.
        ShareSDK.initSDK(Const.Application);
    }

    static void uninit() {
        ShareSDK.stopSDK(Const.Application);
    }

    public List<String> getSyncPlatforms() {
        return syncPlatformNames;
    }

    /**
     * Only SinaWeibo is pre-checked; every other name gives false, and a null name throws because
     * equals is called on it.
     */
    public boolean isSyncPlatformLastChecked(String platformName) {
        return platformName.equals(Name.SinaWeibo);
    }

    public List<String> getAllPlatforms() {
        return allPlatformNames;
    }

    /**
     * Returns the localized label for a Name constant by walking a chain of equality tests, so the
     * first match wins; any unrecognized identifier yields an empty string rather than null.
     */
    public static String getPlatformText(String platformName) {

        return platformName.equals(Name.SinaWeibo) ? "新浪微博" : platformName.equals(Name.WeiXin) ? "微信"
                : platformName.equals(Name.WeixinCircle) ? "微信朋友圈" : platformName.equals(Name.QZone) ? "QQ空间"
                        : platformName.equals(Name.DouBan) ? "豆瓣" : platformName.equals(Name.RenRen) ? "人人"
                                : platformName.equals(Name.TencentWeibo) ? "腾讯微博"
                                        : platformName.equals(Name.Sms) ? "短信" : platformName
                                                .equals(Name.Email) ? "邮件" : platformName
                                                .equals(Name.Copy) ? "拷贝" : platformName
                                                .equals(Name._58) ? "58" : platformName
                                                .equals(Name.Ganji) ? "赶集" : "";
    }

    public void userTip(ShareEventArgs args) {
        // WeiXin and WeixinCircle get no toast at all from this method.
        if (!args.getPlatformName().equals(Name.WeiXin)
                && !args.getPlatformName().equals(Name.WeixinCircle)) {
            // This is a suffix test rather than equality, so any name ending in "Copy" takes the
            // copy-link branch.
            if (args.getPlatformName().endsWith(Name.Copy)) {
                if (args.isSuccess()) {
                    ToastUtil.show("链接复制成功");
                } else
                    ToastUtil.show("链接复制失败");
            } else {
                String platform = getPlatformText(args.getPlatformName());

                if (args.isSuccess()) {
                    ToastUtil.show("分享到" + platform + "成功");
                } else if (args.getErrCode() == OperErrorCode.Unknown) {
                    ToastUtil.show("分享到" + platform + "失败");
                } else if (args.getErrCode() == OperErrorCode.UserCancel) {
                    ToastUtil.show("取消到" + platform + "的分享");
                }
            }
        }
    }

    public boolean isBinded(final String platformName) {
        // SinaWeibo is reported bound without consulting ShareSDK; it is handled through the Sina
        // class instead.
        if (platformName.equals(Name.SinaWeibo)) {
            return true;
        } else {
            String name = convertToShareSdkName(platformName);
            Platform platform = ShareSDK.getPlatform(Const.Application, name);
            // A name that ShareSDK does not know counts as not bound instead of failing.
            if (platform == null)
                return false;
            PlatformDb db = platform.getDb();
            return db.isValid();
        }
    }

    public String getBindedUserName(final String platformName) {
        if (platformName.equals(Name.SinaWeibo)) {
            // For SinaWeibo the Sina uid stands in for a user name.
            return Sina.self().getUid();
        } else {
            String name = convertToShareSdkName(platformName);
            Platform platform = ShareSDK.getPlatform(Const.Application, name);
            // Unknown ShareSDK platform: there is no stored account to read, so null is returned.
            if (platform == null)
                return null;
            PlatformDb db = platform.getDb();
            return db.getUserName();
        }
    }

    /**
     * Returns true when no authorization is started because the platform is unknown or its stored
     * account is already valid. Returns false once authorization has begun; the outcome then
     * arrives later on listener as a ShareEventArgs carrying Success, UserCancel or Unknown,
     * together with the app-side name.
     */
    public boolean bind(final String name, final EventListener listener) {
        if (name.equals(Name.SinaWeibo)) {
            assert false;
        }

        String sharesdkName = convertToShareSdkName(name);
        Platform platform = ShareSDK.getPlatform(Const.Application, sharesdkName);
        if (platform == null)
            return true;
        if (platform.getDb().isValid())
            return true;
        logger.d("start to authorize to " + name);
        // The action listener is attached before showUser so that the callbacks are in place when
        // the request begins.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int code, Throwable t) {
                logger.e("authorize to " + name + " fail");
                Util.postEvent(listener, new ShareEventArgs(OperErrorCode.Unknown, name));
            }

            @Override
            public void onComplete(Platform platform, int code, HashMap<String, Object> map) {
                logger.e("authorize to " + name + " success");
                Util.postEvent(listener, new ShareEventArgs(OperErrorCode.Success, name));
            }

            @Override
            public void onCancel(Platform platform, int code) {
                logger.e("authorize to " + name + " cancel");
                Util.postEvent(listener, new ShareEventArgs(OperErrorCode.UserCancel, name));
            }
        });
        // Asks ShareSDK for the current account's profile; for an unauthorized platform, this
        // request drives the authorization flow whose result reaches the listener above.
        platform.showUser(null);
        return false;
    }

    public void unbind(final String name) {
        if (name.equals(Name.SinaWeibo)) {
            assert false;
        }
        String sharesdkName = convertToShareSdkName(name);
        Platform platform = ShareSDK.getPlatform(Const.Application, sharesdkName);
        PlatformDb db = platform.getDb();
        // Clears the stored credentials of the ShareSDK platform, so a later isBinded check reads
        // the cleared PlatformDb.
        db.removeAccount();
    }

    public void toPlatformWeiPay(final WeiPay weipay, final String platform,
            final EventListener listener) {
    }

    public void toPlatformProduct(final Product product, final String platform,
            final EventListener listener) {
        // ShareProductOperation takes a list of ShareSDK names, so the single platform is
        // converted and wrapped in a one-element list.
        List<String> names = new ArrayList<String>();
        names.add(convertToShareSdkName(platform));

        ShareOperation.ShareProductOperation op = new ShareOperation.ShareProductOperation();
        op.setProduct(product);
        op.setPlatformNames(names);
        op.setEventListener(listener);
        // The operation reports its result to listener itself; this method returns nothing.
        op.process();
    }

    public void toPlatformUser(final User user, final String platform, final EventListener listener) {
        // Same one-element conversion as toPlatformProduct, but the shared subject is a user.
        List<String> names = new ArrayList<String>();
        names.add(convertToShareSdkName(platform));

        ShareOperation.ShareUserOperation op = new ShareOperation.ShareUserOperation();
        op.setUser(user);
        op.setPlatformNames(names);
        op.setEventListener(listener);
        op.process();
    }

    public void getTotal(final EventListener listener) {
        // Declared final so that the callback can read the parsed totals from this same process
        // after it finishes.
        final GetShareTotalProcess process = new GetShareTotalProcess();
        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId eventId, EventArgs arg) {
                KeyValueEventArgs args = new KeyValueEventArgs(StatusEventArgs.getCode(arg));
                // On failure the event carries only the status code; the four keys are filled only
                // on success.
                if (args.isSuccess()) {
                    args.set("bargain_count", process.getBargainCount());
                    args.set("count", process.getShareCount());
                    args.set("view_count", process.getViewCount());
                    args.set("bonus", process.getBonus());
                }
                // The caller always receives EventId.None, whatever event id the default operation
                // reported.
                listener.onEvent(EventId.None, args);
            }
        });
    }

    public void list(final EventListener listener) {
        final GetShareLinkListProcess process = new GetShareLinkListProcess();
        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId eventId, EventArgs arg) {
                // The share-link list is read from the process whatever the status code, so on
                // failure it is whatever the process holds.
                listener.onEvent(EventId.None, new ShareLinkListEventArgs(StatusEventArgs
                        .getCode(arg), process.getShareLinks()));
            }
        });
    }

    public void getShareLinkListByProduct(Product product, final EventListener listener) {
        final GetShareLinkByProductProcess process = new GetShareLinkByProductProcess();
        // The product scopes the request; the callback reads the result back the same way list
        // does.
        process.setProduct(product);
        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId eventId, EventArgs arg) {
                listener.onEvent(EventId.None, new ShareLinkListEventArgs(StatusEventArgs
                        .getCode(arg), process.getShareLinks()));
            }
        });
    }

    /**
     * Unmapped names, such as SinaWeibo, Copy, _58, Ganji or any unknown string, are returned
     * unchanged. For example, "WeiXin" becomes Wechat.NAME, while "Copy" stays "Copy".
     */
    public static String convertToShareSdkName(final String name) {
        String platformName = name;
        if (name.equals(Name.WeiXin))
            platformName = Wechat.NAME;
        else if (name.equals(Name.WeixinCircle))
            platformName = WechatMoments.NAME;
        else if (name.equals(Name.QZone))
            platformName = QZone.NAME;
        else if (name.equals(Name.DouBan))
            platformName = Douban.NAME;
        else if (name.equals(Name.RenRen))
            platformName = Renren.NAME;
        else if (name.equals(Name.TencentWeibo))
            platformName = TencentWeibo.NAME;
        else if (name.equals(Name.Sms))
            platformName = ShortMessage.NAME;
        else if (name.equals(Name.Email))
            platformName = Email.NAME;
        return platformName;
    }

    /**
     * Inverse of convertToShareSdkName for the eight mapped platforms, so converting one of those
     * out and back returns the original Name value; any other SDK name is returned as is.
     */
    public static String convertFromShareSdkName(final String name) {
        String platformName = name;
        if (name.equals(Wechat.NAME))
            platformName = Name.WeiXin;
        else if (name.equals(WechatMoments.NAME))
            platformName = Name.WeixinCircle;
        else if (name.equals(QZone.NAME))
            platformName = Name.QZone;
        else if (name.equals(Douban.NAME))
            platformName = Name.DouBan;
        else if (name.equals(Renren.NAME))
            platformName = Name.RenRen;
        else if (name.equals(TencentWeibo.NAME))
            platformName = Name.TencentWeibo;
        else if (name.equals(ShortMessage.NAME))
            platformName = Name.Sms;
        else if (name.equals(Email.NAME))
            platformName = Name.Email;
        return platformName;
    }
}
