/*
 * Drives a phone-binding flow in steps: toBindPhoneRequest stores the phone and sends a request
 * for a code, then toBindPhone sends the code for that stored phone and, on success, sets the
 * phone on the current user and goes to the contact step. Each server step runs through
 * runDefaultProtocolOperation and reports on EventId.BindPhone through notifyStatusEvent. The
 * mPhone field is shared between the request and confirm steps, so toBindPhoneRequest must run on
 * the same instance before toBindPhone. complete notifies local listeners, fires a global
 * BindPhone event that DefaultProtocolOperation waits on, and then leaves.
 */
package com.galletra.controller.operation;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.Util;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventCenter;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.BindPhoneProcess;
import com.galletra.protocol.BindPhoneRequestProcess;
import com.galletra.protocol.ReBindPhoneRequestProcess;
import com.galletra.protocol.UploadContactsProcess;
import com.galletra.util.Const;
import com.galletra.util.SharedPreferencesUtil;

public class BindPhoneOperation extends Operation
{
	/**
	 * Phone number kept from toBindPhoneRequest for toBindPhone; cancelBindPhone or a status of
	 * -300 resets it to empty.
	 */
	private String mPhone = "";

	/**
	 * Left empty: the flow starts from toBindPhoneRequest or toReBindPhoneReqest, not from
	 * process.
	 */
	@Override
	public void process()
	{
	}

	public void toBindPhoneRequest(String phone, String weixin)
	{
		mPhone = phone;
		final BindPhoneRequestProcess process = new BindPhoneRequestProcess();

		process.setPhone(mPhone);
		process.setWeixin(weixin);

		// Only the status is reported here and leave is not called, so the same instance stays
		// available for the later toBindPhone call.
		runDefaultProtocolOperation(process, new EventListener()
		{
			@Override
			public void onEvent(EventId eventId, EventArgs args)
			{
				notifyStatusEvent(EventId.BindPhone, Util.convertFromProcessStatus(process.getStatus()));
			}
		});
	}

	public void toReBindPhoneReqest()
	{
		final ReBindPhoneRequestProcess process = new ReBindPhoneRequestProcess();

		runDefaultProtocolOperation(process, new EventListener()
		{
			@Override
			public void onEvent(EventId eventId, EventArgs args)
			{
				notifyStatusEvent(EventId.BindPhone, Util.convertFromProcessStatus(process.getStatus()));
			}
		});
	}

	public void toBindPhone(String code)
	{
		final BindPhoneProcess process = new BindPhoneProcess();

		process.setPhone(mPhone);
		process.setVerifyCode(code);

		runDefaultProtocolOperation(process, new EventListener()
		{
			@Override
			public void onEvent(EventId eventId, EventArgs args)
			{
				// Status -300 clears the stored phone, so a retry needs a new toBindPhoneRequest;
				// other failures keep the phone for another code attempt.
				if (process.getStatus() == -300)
				{
					mPhone = "";
				}
				OperErrorCode err = Util.convertFromProcessStatus(process.getStatus());
				if (err == OperErrorCode.Success)
				{
					// The phone is stored on the user before the contact step, because that step
					// may end the operation at once.
					Const.Application.getMyself().setPhone(mPhone);
					toBindContact();
				}
				else
				{
					notifyStatusEvent(EventId.BindPhone, err);
				}
			}
		});
	}

	public void cancelBindPhone()
	{
		mPhone = "";
	}

	public void cancelBindPhoneRequest()
	{
		// Ends the flow with CancelBindPhone; DefaultProtocolOperation turns any such non-success
		// code into Unknown and leaves.
		complete(OperErrorCode.CancelBindPhone);
	}

	private void toBindContact()
	{
		// The flag is set only after an earlier successful upload, so the dialog shows until an
		// upload has succeeded, with false as the default.
		if (SharedPreferencesUtil.getBoolean("uploadcontacts", "hascontacts", false))
		{
			complete(OperErrorCode.Success);
		}
		else
		{
			new AlertDialog.Builder(Const.Application.getCurrentActivity()).setTitle("提示")
					.setMessage("我们接下来将会发现你的二度朋友圈中的宝贝，所以会在充分保证隐私的情况下加密读取通讯录进行朋友圈匹配。所以，如果接下来弹出通讯录访问申请请务必同意，否则我们无法正常工作了喔~")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// complete runs before the upload starts, so the BindPhone result does
							// not wait for the contacts upload, whose outcome only sets the flag
							// or logs.
							complete(OperErrorCode.Success);
							uploadContact();
						}
					}).show();
		}
	}

	private void uploadContact()
	{
		final UploadContactsProcess process = new UploadContactsProcess();
		runDefaultProtocolOperation(process, new EventListener()
		{

			@Override
			public void onEvent(EventId eventId, EventArgs args)
			{
				// Only status 0 sets the flag, so after a failed upload the next binding shows the
				// dialog and uploads again.
				if (process.getStatus() == 0)
				{
					SharedPreferencesUtil.set("uploadcontacts", "hascontacts", true);
				}
				else
				{
					logger.d("upload contact fail");
				}
			}

		});
	}

	private void complete(OperErrorCode err)
	{
		// Reports to this operation's own listeners and also through EventCenter, where a waiting
		// DefaultProtocolOperation picks it up; leave comes last.
		notifyStatusEvent(EventId.BindPhone, err);
		EventCenter.self().fireEvent(EventId.BindPhone, new StatusEventArgs(err));
		leave();
	}
}
