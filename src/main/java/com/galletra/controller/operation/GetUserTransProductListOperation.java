/*
 * Fetches a product list through GetUserTransProductListProcess for the id given to setId and
 * publishes it as a ProductListEventArgs. The id is copied into the request when process runs. The
 * callback stores the list and the status, and complete sends both.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.ProductListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Product;
import com.galletra.protocol.GetUserTransProductListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetUserTransProductListOperation extends DefaultProtocolOperation
{

	private long id;
	private ArrayList<Product> mProducts = null;

	public void setId(long value)
	{
		id = value;
	}

	@Override
	public boolean process()
	{
		final GetUserTransProductListProcess process = new GetUserTransProductListProcess();
		process.setId(id);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
				// The list is kept whatever the response; the status decides the event's error
				// code.
				mProducts = process.getProducts();
				// The status is set after the list is stored, so both are ready before
				// notifyComplete reports the result.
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
		notifyEvent(EventId.None, new ProductListEventArgs(errCode,mProducts));
	}

}
