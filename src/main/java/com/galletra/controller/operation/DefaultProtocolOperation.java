/*
 * Runs one protocol request and, when needed, goes through login or phone binding first and then
 * retries the request. process checks for a token first, and runProtocol sends the request and
 * acts on the response status: -100 or -101 start login, -604 starts phone binding, and any other
 * status is converted, reported and ends the operation. During either detour the shared mListener
 * waits on EventCenter for the Login or BindPhone event, removes itself and hands the result to
 * from, which reruns the request on Success.
 */
package com.galletra.controller.operation;

import android.content.Intent;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.Util;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventCenter;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.BaseProcess;
import com.galletra.protocol.ResponseListener;
import com.galletra.ui.me.BindPhoneRequestActivity;
import com.galletra.util.Const;

public class DefaultProtocolOperation extends Operation
{
	/**
	 * Registered only while a detour is pending; it removes itself on the first matching event, so
	 * one result reruns the request once.
	 */
	private EventListener mListener = new EventListener()
	{
		@Override
		public void onEvent(EventId eventId, EventArgs args)
		{
			if (eventId == EventId.Login || eventId == EventId.BindPhone)
			{
				EventCenter.self().removeListener(this);
				from(args);
			}
		}
	};

	private BaseProcess mProtocol = null;

	public DefaultProtocolOperation(BaseProcess protocol)
	{
		mProtocol = protocol;
	}

	@Override
	public void process()
	{
		// With no token the request is not sent; it waits for a login result instead.
		if (BaseProcess.isEmptyToken() && !getClass().equals(LoginOperation.class))
		{
			logger.d("waiting for login success " + mProtocol.getClass().getName());
			toLogin();
		}
		else
		{
			runProtocol();
		}
	}

	private void toLogin()
	{
		// Reuses a login already in the repository instead of starting a second one; in both cases
		// the listener waits for the Login event.
		if (!OperationRepository.self().has(LoginOperation.class))
		{
			LoginOperation op = new LoginOperation();
			op.process();
		}
		EventCenter.self().addListener(EventId.Login, mListener);
	}

	private void toBindPhone()
	{
		if (!OperationRepository.self().has(BindPhoneOperation.class))
		{
			@SuppressWarnings("unused")
			BindPhoneOperation op = new BindPhoneOperation();
			// The binding screen is started only when no BindPhoneOperation exists; the listener
			// is added either way.
			Const.Application.getCurrentActivity().startActivityForResult(new Intent(Const.Application.getCurrentActivity(), BindPhoneRequestActivity.class), Const.RequestCode.BindPhoneRequest);
		}
		EventCenter.self().addListener(EventId.BindPhone, mListener);
	}

	private void from(EventArgs args)
	{
		// NetDisable is passed through; every other failure, such as CancelBindPhone, is reported
		// as Unknown, and then the operation leaves.
		OperErrorCode code = ((StatusEventArgs) args).getErrCode();
		if (code == OperErrorCode.Success)
		{
			runProtocol();
		}
		else
		{
			if (code == OperErrorCode.NetDisable)
			{
				notifyStatusEvent(OperErrorCode.NetDisable);
			}
			else
			{
				notifyStatusEvent(OperErrorCode.Unknown);
			}
			leave();
		}
	}

	private void runProtocol()
	{
		mProtocol.run(new ResponseListener()
		{
			@Override
			public void onResponse(String id)
			{
				// These statuses do not end the operation: after the detour, from runs the request
				// again.
				if (mProtocol.getStatus() == -100 || mProtocol.getStatus() == -101)
				{
					toLogin();
				}
				else if (mProtocol.getStatus() == -604)
				{
					toBindPhone();
				}
				else
				{
					notifyStatusEvent(Util.convertFromProcessStatus(mProtocol.getStatus()));
					leave();
				}
			}
		});
	}
}
