/*
 * Retrieves share links through GetShareLinkListProcess, with no parameters, and publishes them in
 * a ShareLinkListEventArgs under EventId.None.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.ShareLinkListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.ShareLink;
import com.galletra.protocol.GetShareLinkListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetShareLinkListOperation extends DefaultProtocolOperation {

	private ArrayList<ShareLink> mLinks;

	public GetShareLinkListOperation() {
		mLinks = new ArrayList<ShareLink>();
	}

	@Override
	public boolean process() {
		final GetShareLinkListProcess process = new GetShareLinkListProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				// Replaced by the process's links on every response, success or not, before
				// setStatus records the status.
				mLinks = process.getShareLinks();
				setStatus(process.getStatus());
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		// The error code given to complete goes into the event alongside the links.
		notifyEvent(EventId.None, new ShareLinkListEventArgs(errCode, mLinks));
	}
}
