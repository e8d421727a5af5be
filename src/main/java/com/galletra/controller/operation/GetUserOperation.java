/*
 * Loads a user's profile, looked up by numeric id or by name, and publishes it as a UserEventArgs.
 * getUser exposes the same user afterwards. The request runs only when the base process check
 * passes, yet process reports true either way.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.UserEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.User;
import com.galletra.protocol.GetUserInfoProcess;
import com.galletra.protocol.ResponseListener;

public class GetUserOperation extends DefaultProtocolOperation
{

	private User user = null;
	private long userID;
	private String userName = "";

	public User getUser()
	{
		return user;
	}

	public void setUserID(long value)
	{
		userID = value;
	}

	public void setUserName(String value)
	{
		userName = value;
	}

	@Override
	public boolean process()
	{

		if (super.process())
		{
			final GetUserInfoProcess process = new GetUserInfoProcess();
			// An id of 0 means unset. For example, userID 0 with name "abc" looks the user up by
			// name, while any non-zero id wins and the name is ignored.
			if (userID != 0)
			{
				process.setUserID(userID);
			}
			else
			{
				process.setUserName(userName);
			}

			process.run(new ResponseListener() {

				@Override
				public void onResponse(String response)
				{
					setStatus(process.getStatus());
					if (isSuccess())
					{
						// Replaced only on success, so getUser keeps returning null until a lookup
						// succeeds.
						user = process.getUser();
					}
					notifyComplete();
				}
			});
		}
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode)
	{
		super.complete(errCode);
		notifyEvent(EventId.None, new UserEventArgs(errCode, user));
	}
}
