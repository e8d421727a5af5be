/*
 * Fetches the share links for one Product via GetShareLinkByProductProcess and publishes them in a
 * ShareLinkListEventArgs. The product given to setProduct is handed to the process when process
 * starts, and getProduct returns that same reference.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.ShareLinkListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Product;
import com.galletra.model.ShareLink;
import com.galletra.protocol.GetShareLinkByProductProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetShareLinkListByProductOperation extends DefaultProtocolOperation {

	private Product mProduct;
	private ArrayList<ShareLink> mLinks;

	/**
	 * mLinks starts empty and mProduct null; without setProduct the process receives null.
	 */
	public GetShareLinkListByProductOperation() {
		mProduct = null;
		mLinks = new ArrayList<ShareLink>();
	}

	public void setProduct(Product value) {
		mProduct = value;
	}

	public Product getProduct() {
		return mProduct;
	}

	@Override
	public boolean process() {
		final GetShareLinkByProductProcess process = new GetShareLinkByProductProcess();
		process.setProduct(mProduct);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				// Links are taken from the process on every response, before and regardless of the
				// status.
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

		notifyEvent(EventId.None, new ShareLinkListEventArgs(errCode, mLinks));
	}
}
