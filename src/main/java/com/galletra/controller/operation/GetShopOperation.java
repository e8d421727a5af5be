/*
 * Loads a shop from the server and publishes it as a ShopEventArgs. The response callback stores
 * the status and the shop the process returns, then signals completion. complete pairs that shop
 * with the error code.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.ShopEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Shop;
import com.galletra.protocol.GetShopProcess;
import com.galletra.protocol.ResponseListener;

public class GetShopOperation extends DefaultProtocolOperation
{

	private Shop mShop = null;

	@Override
	public boolean process()
	{
		final GetShopProcess process = new GetShopProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
				setStatus(process.getStatus());
				// Kept even when the status is a failure, so listeners must check the error code
				// before using the shop.
				mShop = process.getShop();
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode)
	{
		super.complete(errCode);
		notifyEvent(EventId.None, new ShopEventArgs(errCode, mShop));
	}

}
