/*
 * Base completion listener that catches protocol results needing login or phone binding before
 * callers see them. onComplete checks the operation's status, starts or reuses a LoginOperation or
 * BindPhoneOperation, and returns true to mark the result handled. Subclasses override fromLogin
 * and fromBindPhone to react when that step ends.
 */
package com.galletra.controller.operation;

import android.app.Activity;
import android.content.Intent;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventCenter;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.user.BindPhoneRequestActivity;
import com.galletra.util.Const;
import com.galletra.util.Logger;

public abstract class ProtocolCompleteListener extends Operation.CompleteListener
{
	private Logger logger = new Logger("operation");
	@Override
	public boolean onComplete(Operation oper)
	{
		boolean block = false;
		// A finished BindPhoneOperation reaches here because toBindPhone registered this listener
		// on it. The subclass hook decides whether to block.
		if(oper instanceof BindPhoneOperation)
		{
			block = fromBindPhone((BindPhoneOperation)oper);
		}
		else if (oper instanceof ProtocolOperation)
		{
			ProtocolOperation op = (ProtocolOperation) oper;
			// these statuses are handled here by sending the user to login or phone binding
			switch (op.getStatus())
			{
			// Statuses -100, -101 and -3 send the user to login, and -604 sends them to phone
			// binding. Any other status, success included, passes through unblocked.
			case -100:
			case -101:
				toLogin();
				block = true;
				break;
			case -604:
				toBindPhone();
				block = true;
				break;
			case -3:
				toLogin();
				block = true;
				break;
			default:
			}
		}

		return block;
	}
	
	/**
	 * Both hooks return false by default, which leaves the result unblocked.
	 */
	protected boolean fromLogin(boolean success)
	{
		return false;
	}
	
	protected boolean fromBindPhone(BindPhoneOperation op)
	{
		return false;
	}
	private EventListener listener = new EventListener() {

		@Override
		public void onEvent(EventId eventId, EventArgs args)
		{
			if(eventId == EventId.Login)
			{
				logger.d("recv login event");
				// Assumes the login event carries a StatusEventArgs; only OperErrorCode.Success
				// counts as a successful login.
				fromLogin(((StatusEventArgs)args).getErrCode() == OperErrorCode.Success);
			}
			
		}
	};
	public void addLoginEventListener()
	{
		EventCenter.self().addListener(EventId.Login, listener);
	}

	private void toLogin()
	{
		// Reuses a LoginOperation already held by the repository, and only a newly created one is
		// processed here, so repeated failures share one login.
		Operation op = OperationRepository.self().find(LoginOperation.class);
		if(op == null)
		{
			op = new LoginOperation();
			op.process();
		}
		op.addEventListener(listener);
		EventCenter.self().addListener(EventId.Login, listener);
	}
	protected void toBindPhone()
	{
		Operation op = OperationRepository.self().find(BindPhoneOperation.class);
		if(op == null)
		{
			op = new BindPhoneOperation();
			op.process();
		}
		// Registering this listener is what later routes the finished binding through onComplete
		// into fromBindPhone.
		op.addCompleteListener(this);
		Activity ac = Const.Application.getCurrentActivity();
		Intent intent = new Intent(Const.Application.getCurrentActivity(), BindPhoneRequestActivity.class);
		// Opens the binding screen on the current activity, using the request code the activity
		// will see in its result.
		ac.startActivityForResult(intent,Const.RequestCode.BindPhoneRequest);
	}
}
