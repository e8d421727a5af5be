/*
 * Updates user info given as a Pair of strings and reports the result as a StringEventArgs
 * carrying the pair's second element. setParam must run before process, which hands the pair to
 * UpdateUserInfoProcess. The same pair is read again in complete.
 */
package com.galletra.controller.operation;

import android.util.Pair;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.ResponseListener;
import com.galletra.protocol.UpdateUserInfoProcess;

public class UpdateUserInfoOperation extends DefaultProtocolOperation
{

	private Pair<String, String> param = null;

	public void setParam(Pair<String, String> value)
	{
		this.param = value;
	}
	
	@Override
	public boolean process()
	{
		final UpdateUserInfoProcess process = new UpdateUserInfoProcess();
		process.setParam(param);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
				setStatus(process.getStatus());
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode)
	{
		super.complete(errCode);
		// Echoes back the submitted second value, not anything read from the response.
		notifyEvent(EventId.None, new StringEventArgs(errCode, param.second));
	}
	
}
