/*
 * Runs one Weibo single sign-on authorization and reports its outcome as a WeiboLogin event. auth
 * stores the listener and starts authorization from the current activity. The activity's result
 * must then be forwarded through callback so the SSO handler can finish and invoke AuthListener. A
 * valid session saves the token via AccessTokenKeeper and fires Success; an invalid session or an
 * SDK exception fires Unknown, and cancellation fires UserCancel.
 */
package com.galletra.sina;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.util.Const;
import com.galletra.util.Logger;

class Login implements SsoCallback {
	private static final Logger logger = new Logger("sina");
	
	private static final String key = "YOUR_WEIBO_APP_KEY";
	private static final String url = "http://api.app.example/sina_callback/response";
	
	private EventListener mListener = null;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	
	public void auth(EventListener listener) {
		mListener = listener;
		
		mWeiboAuth = new WeiboAuth(Const.Application.getCurrentActivity(), key, url, "");
		mSsoHandler = new SsoHandler(Const.Application.getCurrentActivity(), mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}
	
	@Override
	public void callback(int requestCode, int resultCode, Intent data) {
		// A callback arriving before auth has run is ignored.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid session is persisted, so an invalid token never overwrites stored
			// credentials.
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(Const.Application, mAccessToken);
				fireEvent(OperErrorCode.Success);
			} else {
				// The bundle's "code" value is logged to help diagnose why the returned token is
				// not valid.
				String code = values.getString("code");
				logger.e("auth error " + code);
				fireEvent(OperErrorCode.Unknown);
			}
		}

		@Override
		public void onCancel() {
			logger.e("auth cancel");
			fireEvent(OperErrorCode.UserCancel);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Unknown is fired on this path.
			e.printStackTrace();
			fireEvent(OperErrorCode.Unknown);
		}
	}
	
	private void fireEvent(OperErrorCode error) {
		// Without a listener the outcome is dropped silently.
		if (mListener != null) {
			mListener.onEvent(EventId.WeiboLogin, new StatusEventArgs(error));
		}
	}
}
