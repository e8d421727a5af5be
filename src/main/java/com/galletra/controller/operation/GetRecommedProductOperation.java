/*
 * Gets a Category list from GetRecommendProductProcess once the base process() allows it, keeps
 * the list only on a successful response, and publishes it in a CategoryListEventArgs.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.CategoryListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Category;
import com.galletra.protocol.GetRecommendProductProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetRecommedProductOperation extends DefaultProtocolOperation {

	/**
	 * Null unless a response succeeded.
	 */
	private ArrayList<Category> categoryList = null;
	
	@Override
	public boolean process() {
		// If the base class refuses, no request is made and false reaches the caller.
		if (!super.process()) {
			return false;
		}
		final GetRecommendProductProcess process = new GetRecommendProductProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				if (isSuccess()) {
					categoryList = process.getCategoryList();
				}
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		notifyEvent(EventId.None, new CategoryListEventArgs(errCode,categoryList));
	}
}
