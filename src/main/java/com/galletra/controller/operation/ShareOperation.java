/*
 * Shares a product or a user profile to a list of social platforms, one platform at a time. A
 * subclass is given the platform names and its target, and `process` queues those names.
 * `shareToNextPlatform` then takes the next name and sends it to a custom path (Sina, copy to
 * clipboard, SMS/email) or to a ShareSDK `Platform`. Each path's completion callback calls
 * `shareToNextPlatform` again, so the chain runs one platform at a time until the queue is empty
 * and `leave()` ends the operation. Results are reported as `ShareToPlatform` events. A static
 * cache of short links is shared by every instance.
 */
package com.galletra.controller.operation;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.ShareController;
import com.galletra.controller.Util;
import com.galletra.controller.event.ShareEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.db.Persistor;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.model.Tag;
import com.galletra.model.User;
import com.galletra.protocol.GetShortUrlProcess;
import com.galletra.protocol.ResponseListener;
import com.galletra.sina.Sina;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ShareOperation {
	/**
	 * Holds the platform queue, the dispatch logic and the short-link handling; subclasses supply
	 * the link, the per-platform parameters and the Sina sharing.
	 */
	abstract static class BaseOperation extends Operation
	{
		/**
		 * Static, so it is shared by all operations: it maps a long share link to its short link,
		 * and each link is fetched once per process.
		 */
		static HashMap<String, String> mShortLinks = new HashMap<String, String>();
		
		protected List<String> mPlatformNames = null;
		/**
		 * Names still waiting to be shared; it is emptied by `poll` in `shareToNextPlatform`.
		 */
		private Queue<String> mLeftPlatforms = new LinkedList<String>();
		
		public BaseOperation()
		{
			// Each instance registers itself with the repository as soon as it is built.
			OperationRepository.self().add(this);
		}
		
		/**
		 * A null list is replaced by an empty one, so `process` and `postFailEvent` can iterate it
		 * without null checks.
		 */
		public void setPlatformNames(List<String> value)
		{
			mPlatformNames = value;
			if (mPlatformNames == null)
				mPlatformNames = new ArrayList<String>();
		}
		
		/**
		 * Only fills the queue; subclasses must call this before `shareToNextPlatform`, or the
		 * first poll finds nothing and the operation leaves at once.
		 */
		@Override
		public void process()
		{
			for (String platformName : mPlatformNames)
				mLeftPlatforms.add(platformName);
		}
		
		protected abstract String getLink();		
		
		protected abstract Platform.ShareParams createShareParam(String platformName);
		
		/**
		 * Reports the first requested platform, or an empty name when the list is empty, as
		 * failed.
		 */
		protected void postFailEvent()
		{
			String name = "";
			if (!mPlatformNames.isEmpty())
				name = mPlatformNames.get(0);
			
			notifyEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Unknown, name));
		}
		
		/**
		 * Takes one name per call and starts its share. The chain continues only when that share's
		 * callback calls back in here.
		 */
		protected void shareToNextPlatform()
		{
			String platformName = mLeftPlatforms.poll();
			// An empty queue means every platform has been handled, so the operation finishes
			// here.
			if (platformName == null)
			{
				logger.d("all platform shared");
				leave();
				return;
			}
			
			logger.d("start to share to " + platformName);
			final String name = platformName;
			
			// An empty name cannot be shared. It is reported as failed, and the next name is tried
			// at once through recursion.
			if (platformName.equals(""))
			{
				postEvent(OperErrorCode.Unknown, name);
				shareToNextPlatform();
			}
			else if (platformName.equals("SinaWeibo"))
			{
				shareToSina();
			}
			else if (platformName.equals("Copy"))
			{
				shareToCopy();
			}
			else if (platformName.equals(ShortMessage.NAME) || platformName.equals(Email.NAME))
			{
				shareToSmsOrEmail(platformName);
			}
			else
			{
				// The default path covers all other names. The listener carries the name so its
				// callbacks can report it and move on.
				Platform platform = ShareSDK.getPlatform(Const.Application, platformName);
				platform.setPlatformActionListener(new ActionListener(name));
				platform.share(createShareParam(platformName));
			}
		}
		
		/**
		 * The base version does nothing and never calls `shareToNextPlatform`, so subclasses
		 * override it to keep the chain going.
		 */
		protected void shareToSina()
		{
			
		}
		
		private void shareToCopy()
		{
			// Copies the short link when one is cached, otherwise the long one. It reports success
			// and continues whatever the fetch status was.
			asyncGetShortLink(new EventListener() {
				@Override
				public void onEvent(EventId id, EventArgs args) {
					SystemUtil.toClipboard(getShowLink());
					notifyEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Success, "Copy"));
					shareToNextPlatform();
				}
			});
		}
		
		private void shareToSmsOrEmail(final String platformName)
		{   
			// The short link is fetched first so that `createShareParam` can put it in the message
			// through `getShowLink`. The next platform is started right after `share` is called,
			// without waiting for its result.
			asyncGetShortLink(new EventListener() {
				@Override
				public void onEvent(EventId id, EventArgs args) {
					Platform platform = ShareSDK.getPlatform(Const.Application, platformName);
					platform.share(createShareParam(platformName));
					shareToNextPlatform();
				}
			});
		}
		
		/**
		 * Prefers the cached short link. For example, if the cache maps L to S it returns S; for
		 * an uncached link it returns `getLink()` itself.
		 */
		protected String getShowLink()
		{
			return (mShortLinks.containsKey(getLink())) ? mShortLinks.get(getLink()) : getLink();
		}
		
		private void asyncGetShortLink(EventListener listener)
		{
			// On a cache hit no request is made, and success is reported through `Util.postEvent`.
			if (mShortLinks.containsKey(getLink()))
				Util.postEvent(listener, new StatusEventArgs(OperErrorCode.Success));
			else
			{
				logger.d("get short link : " + getLink());			
				final EventListener _listener = listener;
				final GetShortUrlProcess process = new GetShortUrlProcess();
				process.run(getLink(), new ResponseListener() {
					@Override
					public void onResponse(String requestId) {
						// Only a non-empty short link is cached. A failed fetch leaves the cache
						// unchanged, so a later call tries again.
						if (!StringUtils.isEmpty(process.getShortLink()))
							mShortLinks.put(getLink(), process.getShortLink());
						
						// A status of 0 means success; any other status is passed to the listener
						// as Unknown.
						if (process.getStatus() == 0)
							_listener.onEvent(EventId.None, new StatusEventArgs(OperErrorCode.Success));
						else
							_listener.onEvent(EventId.None, new StatusEventArgs(OperErrorCode.Unknown));
					}
				});
			}
		}
		
		/**
		 * Notifies on the application handler's thread and turns the ShareSDK name into the
		 * controller's own name first.
		 */
		private void postEvent(final OperErrorCode code, final String platformName) {
			Const.Application.getHandler().post(new Runnable() {
				@Override
				public void run() {
					notifyEvent(EventId.ShareToPlatform, new ShareEventArgs(code, ShareController.convertFromShareSdkName(platformName)));
				}
			});
		}
		
		/**
		 * One instance per platform share; `mError` remembers an error for this share only.
		 */
		private class ActionListener implements PlatformActionListener
		{
			private String mPlatformName = "";
			private boolean mError = false;
			
			public ActionListener(String platformName) {
				mPlatformName = platformName;
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				logger.d("share to " + mPlatformName + " cancel");
				// A cancel is reported, and the chain still moves on to the next platform.
				postEvent(OperErrorCode.UserCancel, mPlatformName);
				shareToNextPlatform();
			}
	
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				logger.d("share to " + mPlatformName + " complete");
				
				// After an error no success is reported, so a share reports either Unknown or
				// Success, not both.
				if (!mError)
					postEvent(OperErrorCode.Success, mPlatformName);
				
				shareToNextPlatform();
			}
	
			/**
			 * Reports the failure and sets the flag but does not advance the queue.
			 */
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				logger.d("share to " + mPlatformName + " error " + throwable.getMessage());
				postEvent(OperErrorCode.Unknown, mPlatformName);
				mError = true;
			}			
		}
	}
	
	/**
	 * Shares a product, using its share link, price, content, tags and main photo.
	 */
	public static class ShareProductOperation extends BaseOperation
	{
		private Product mProduct = null;
		
		public void setProduct(Product value)
		{
			mProduct = value;
		}
		
		@Override
		public void process()
		{
			// The queue is filled first, then the chain starts.
			super.process();
			shareToNextPlatform();
		}
		
		@Override
		protected String getLink()
		{
			return mProduct.getShareLink().getLink();
		}
		
		/**
		 * These are separate checks, but platform names differ, so at most one block applies; an
		 * unmatched name gets empty params. Only SMS and email use `getShowLink`, because only
		 * those paths fetch the short link beforehand.
		 */
		@Override
		protected Platform.ShareParams createShareParam(String platformName) {
			Platform.ShareParams param = new Platform.ShareParams();
			
			if (platformName.equals(Wechat.NAME))
			{
				param.setShareType(Platform.SHARE_WEBPAGE);
				param.setTitle(String.format("%s 仅售%.2f元，这个超赞的→_→", getTag(), mProduct.getPrice()));
				param.setText(mProduct.getContent());
				param.setUrl(mProduct.getShareLink().getLink());
				param.setImageUrl(mProduct.getMainPhoto());
			}
			
			if (platformName.equals(WechatMoments.NAME))
			{
				param.setShareType(Platform.SHARE_WEBPAGE);
				param.setTitle(String.format("%s 我刚刚用 有闲 发布的「%s」，仅售%.2f元，猛击购买", getTag(), mProduct.getContent(), mProduct.getPrice()));
				param.setUrl(mProduct.getShareLink().getLink());
				param.setImageUrl(mProduct.getMainPhoto());
			}
			
			if (platformName.equals(QZone.NAME))
			{
				param.setTitle(String.format("仅售%.2f元，这个超赞的→_→", mProduct.getPrice()));
				param.setTitleUrl(mProduct.getShareLink().getLink());
				param.setText(getTag() + mProduct.getContent());
				param.setSite("有闲官方网站");
				param.setSiteUrl("http://appsite.example");
				param.setImageUrl(mProduct.getMainPhoto());
			}
			
			if (platformName.equals(Renren.NAME))
			{
				param.setComment(String.format("仅售%.2f元，这个超赞的→_→", mProduct.getPrice()));
				param.setTitle("[有闲] " + mProduct.getContent());
				param.setTitleUrl(mProduct.getShareLink().getLink());
				param.setText(String.format("%s 我刚刚用 有闲 发布的宝贝，仅售%.2f元，猛击上方链接购买", getTag(), mProduct.getPrice()));
				param.setImageUrl(mProduct.getMainPhoto());
			}
			
			if (platformName.equals(Douban.NAME))
			{
				param.setText(String.format("#有闲# %s「%s」 我刚刚用 有闲  发布的宝贝，价格%.2f元，猛击右方购买：%s", 
						getTag(), mProduct.getContent(), mProduct.getPrice(), mProduct.getShareLink().getLink()));
				param.setImageUrl(mProduct.getMainPhoto());
			}
			
			if (platformName.equals(TencentWeibo.NAME))
			{
				// Sets the location fields to zero.
				param.setLatitude(0.0f);
				param.setLongitude(0.0f);
				param.setText(String.format("#有闲# %s 我刚刚用 @shop_official 发布的「%s」，仅售%.2f元，这个超赞的→_→ %s", 
						getTag(), mProduct.getContent(), mProduct.getPrice(), mProduct.getShareLink().getLink()));
				param.setImageUrl(mProduct.getMainPhoto());
			}
			
			if (platformName.equals(ShortMessage.NAME))
			{
				param.setTitle("「有闲」");
				param.setText(String.format("我刚刚用有闲发布的「%s」，仅售%.2f元，这个超赞的→_→ %s", 
						mProduct.getContent(), mProduct.getPrice(), getShowLink()));
			}
			
			if (platformName.equals(Email.NAME))
			{
				param.setTitle(String.format("「%s」", mProduct.getContent()));
				param.setText(String.format("%s 我刚刚用 有闲 发布的「%s」，仅售%.2f元，这个超赞的→_→ %s", 
						getTag(), mProduct.getContent(), mProduct.getPrice(), getShowLink()));
			}
			
			return param;
		}
		
		@Override
		protected void shareToSina()
		{
			// Adds the product's tags and the long link, then the `@` mentions from
			// `getSinaWeiboAt`.
			String text = String.format("#有闲# %s 我刚刚用 @小店官方 发布的「%s」，仅售%.2f元，这个超赞的→_→ %s %s", 
					getTag(), mProduct.getContent(), mProduct.getPrice(), mProduct.getShareLink().getLink(), getSinaWeiboAt()
					);
			
			// The callback reports success and moves on without looking at `args`.
			Sina.self().share(text, mProduct.getMainPhoto(), new EventListener() {
				@Override
				public void onEvent(EventId id, EventArgs args) {
					notifyEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Success, "SinaWeibo"));
					shareToNextPlatform();
				}
			});
		}
		
		/**
		 * Wraps each non-empty tag as `#tag# `; for example, tags "a", "", "b" give "#a# #b# ",
		 * and no tags give "".
		 */
		private String getTag()
		{
			StringBuilder sb = new StringBuilder();
			
			for (Tag tag : mProduct.getTags())
			{
				if (!StringUtils.isEmpty(tag.getContent()))
					sb.append(String.format("#%s# ", tag.getContent()));
			}
			
			return sb.toString();
		}
		
		private String getSinaWeiboAt()
		{
			StringBuilder sb = new StringBuilder();			
			for (String name : Persistor.self().getRelation().getTopFriend())
				sb.append(" @" + name);
			
			return sb.toString();
		}
	}

	/**
	 * Shares a user's shop page. The link is built from the user's id.
	 */
	public static class ShareUserOperation extends BaseOperation
	{
		private User mUser = null;
		public void setUser(User value)
		{
			mUser = value;
		}
		
		@Override
		protected Platform.ShareParams createShareParam(String platformName) {
			// The title, head image and URL are set for every platform; the branches below only
			// add text and platform fields.
			Platform.ShareParams param = new Platform.ShareParams();
			param.setTitle("有闲");
			param.setImageUrl(mUser.getHead());
			param.setUrl(getLink());
			
			if ((platformName.equals(Wechat.NAME) || platformName.equals(WechatMoments.NAME)))
			{
				param.setShareType(Platform.SHARE_WEBPAGE);
				param.setText(String.format("欢迎来%s的有闲店铺里看看闲置物品，多买优惠喔→_→", mUser.getName()));
			}
			else if (platformName.equals(TencentWeibo.NAME) 
					|| platformName.equals(Douban.NAME)
					|| platformName.equals(ShortMessage.NAME)
					|| platformName.equals(Email.NAME))
			{
				// These platforms carry the link inside the text itself.
				param.setText(String.format("欢迎来%s的有闲店铺里看看闲置物品，多买优惠喔→_→ %s", mUser.getName(), getLink()));
			}
			else if (platformName.equals(QZone.NAME))
			{
				param.setTitleUrl(getLink());
				param.setText(String.format("欢迎来%s的有闲店铺里看看闲置物品，多买优惠喔→_→", mUser.getName()));
				param.setSite("有闲官方网站");
				param.setSiteUrl("http://appsite.example");
			}
			else if (platformName.equals(Renren.NAME))
			{
				param.setComment(String.format("欢迎来%s的有闲店铺里看看闲置物品，多买优惠喔→_→", mUser.getName()));
				param.setTitleUrl(getLink());
				param.setText(mUser.getTitle());
			}
			
			return param;
		}
		
		@Override
		protected String getLink() {
			return "http://www.appsite.example//user/detail?uid=" + mUser.getId();
		}
				
		@Override
		protected void shareToSina()
		{
			String text;
			// Sharing your own profile leaves out the user's name; anyone else's profile includes
			// it.
			if (mUser.getId() == Const.Application.getMyself().getId())
				text = String.format("欢迎来我的有闲店铺里看看闲置物品，多买优惠喔→_→ %s", getLink());
			else
				text = String.format("欢迎来%s的有闲店铺里看看闲置物品，多买优惠喔→_→ %s", mUser.getName(), getLink());
			
			// No image is passed here, unlike the product share.
			Sina.self().share(text, new EventListener() {
				@Override
				public void onEvent(EventId id, EventArgs args) {
					notifyEvent(EventId.ShareToPlatform, new ShareEventArgs(OperErrorCode.Success, "SinaWeibo"));
					shareToNextPlatform();
				}
			});
		}

		@Override
		public void process() {
			super.process();
			shareToNextPlatform();
		}		
	}	
}
