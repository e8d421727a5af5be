/*
 * Logs the user in, first through the Sina SSO layer and then with the app server. process goes
 * straight to the server when a saved user, uid and access token exist; otherwise toAuth logs out
 * and runs SSO auth, and toGetUserInfo fetches the profile before toServer. toServer sends a
 * LoginProcess, and on status 0 loginSuccess stores the user and related data. Every path ends in
 * complete, which records the status, notifies listeners, fires a global Login event that
 * DefaultProtocolOperation waits on, and leaves.
 */
package com.galletra.controller.operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.Util;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.UserEventArgs;
import com.galletra.db.Persistor;
import com.galletra.event.EventArgs;
import com.galletra.event.EventCenter;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.User;
import com.galletra.protocol.LoginProcess;
import com.galletra.protocol.ResponseListener;
import com.galletra.sina.Sina;
import com.galletra.sina.SsoCallback;
import com.galletra.ui.LoginActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;

public class LoginOperation extends Operation
{
	/**
	 * Set by toAuth from Sina.auth; it stays null until toAuth runs.
	 */
	private SsoCallback mCallback = null;

	/**
	 * Starts as Success and afterwards holds the last code passed to complete.
	 */
	private OperErrorCode status = OperErrorCode.Success;

	public static boolean canAutoLogin()
	{
		// All three must be present; if any one is missing, process runs the full auth.
		return Sina.self().getUser() != null && !StringUtils.isEmpty(Sina.self().getUid()) && !StringUtils.isEmpty(Sina.self().getAccessToken());
	}

	public SsoCallback getCallback()
	{
		return mCallback;
	}

	public OperErrorCode getStatus()
	{
		return status;
	}

	public boolean isSuccess()
	{
		return status == OperErrorCode.Success;
	}

	@Override
	public void process()
	{
		if (canAutoLogin())
		{
			toServer(Sina.self().getUser());
		}
		else
		{
			toAuth();
		}
	}

	private void toAuth()
	{
		// Clears any stored session before a fresh auth.
		Sina.self().logout();

		logger.d("sns login start");

		mCallback = Sina.self().auth(new EventListener()
		{
			@Override
			public void onEvent(EventId eventId, EventArgs args)
			{
				StatusEventArgs sargs = (StatusEventArgs) args;
				if (sargs.isSuccess())
				{
					logger.d("sns login complete");
					// Posted to the application handler, so toGetUserInfo runs on that handler's
					// thread and not inside the auth callback.
					Const.Application.getHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							toGetUserInfo();
						}
					});
				}
				else
				{
					// A user cancel and every other failure both report Unknown, to WeiboLogin and
					// to Login listeners alike.
					if (sargs.getErrCode() == OperErrorCode.UserCancel)
					{
						notifyWeiboLoginEvent(OperErrorCode.Unknown);
						complete(OperErrorCode.Unknown);
					}
					else
					{
						notifyWeiboLoginEvent(OperErrorCode.Unknown);
						complete(OperErrorCode.Unknown);
					}
				}
			}
		});

	}

	private void toAuthWithUi()
	{
		final Activity activity = Const.Application.getCurrentActivity();
		// With no current activity the relogin dialog is skipped and only an error is logged.
		if (activity == null)
		{
			logger.e("null activity, cannot tip user to relogin");
		}
		else
		{
			new AlertDialog.Builder(activity).setTitle("微博登录信息过期").setMessage("呃，微博告诉我们你的登录信息已经过期，所以辛苦你重新登录一下再回来~").setPositiveButton("确认",
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showLoginActivity();
						}
					}).create().show();
		}
	}

	private void showLoginActivity()
	{
		logger.d("show login activity");
		Intent intent = new Intent(Const.Application.getCurrentActivity(), LoginActivity.class);
		// Tells LoginActivity that this is not a first login.
		intent.putExtra("isFirstLogin", false);
		Const.Application.getCurrentActivity().startActivity(intent);
	}

	private void toGetUserInfo()
	{
		logger.d("get user info start");
		Sina.self().getUserInfo(new EventListener()
		{
			@Override
			public void onEvent(EventId eventId, EventArgs args)
			{
				logger.d("get user info complete");
				UserEventArgs uargs = (UserEventArgs) args;
				if (uargs.isSuccess())
				{
					// A failed call and an invalid user both end with Unknown; only a valid user
					// goes on to the server.
					if (uargs.getUser().isValid())
					{
						notifyWeiboLoginEvent(OperErrorCode.Success);
						Sina.self().setUser(uargs.getUser());
						toServer(uargs.getUser());
					}
					else
					{
						complete(OperErrorCode.Unknown);
					}
				}
				else
				{
					complete(OperErrorCode.Unknown);
				}
			}
		});
	}

	private void toServer(User user)
	{
		logger.d("server login start");

		final LoginProcess process = new LoginProcess();
		// The Sina uid is set on the user before it is sent along with the access token.
		user.setWeibo(Sina.self().getUid());
		process.setUser(user);
		process.setAccessToken(Sina.self().getAccessToken());

		process.run(new ResponseListener()
		{
			@Override
			public void onResponse(String id)
			{
				logger.d("server login complete");

				if (process.getStatus() == 0)
				{
					loginSuccess(process);
				}
				else if (process.getStatus() == -6)
				{
					// The relogin dialog only waits for the user; complete below still runs at
					// once with the converted -6 code, so waiting operations get a failure now.
					logger.d("accesstoken invalid");
					toAuthWithUi();
				}
				// Runs for every status, including 0 after loginSuccess has stored the user.
				complete(Util.convertFromProcessStatus(process.getStatus()));
			}
		});
	}

	private void loginSuccess(final LoginProcess process)
	{
		User user = process.getUser();
		// A null user skips the user updates, but the message, push registration and top-friend
		// steps still run.
		if (user != null)
		{
			user.setWeibo(Sina.self().getUid());
			Const.Application.setMyself(user);
			Sina.self().setUser(user);
		}

		ControllerFactory.self().getNotification().handleLoginMsg(process.getMsg());

		// Push registration happens again after each successful server login.
		MiPushClient.registerPush(Const.Application, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

		Persistor.self().getRelation().setTopFriend(process.getFriend());

		logger.d("server login complete. " + user);
	}

	private void complete(OperErrorCode errCode)
	{
		// status is set before notifying, so listeners that call getStatus or isSuccess see the
		// new value.
		status = errCode;
		notifyStatusEvent(EventId.Login, errCode);
		EventCenter.self().fireEvent(EventId.Login, new StatusEventArgs(errCode));
		leave();
	}

	private void notifyWeiboLoginEvent(OperErrorCode err)
	{
		notifyStatusEvent(EventId.WeiboLogin, err);
	}
}
