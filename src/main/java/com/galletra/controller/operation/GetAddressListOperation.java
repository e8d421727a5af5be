/*
 * Loads the address list through GetAddressListProcess. The callback stores the list only on
 * success, and complete publishes it with the error code under EventId.None; getAddresseList
 * exposes the same list to callers.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.AddressListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Address;
import com.galletra.protocol.GetAddressListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetAddressListOperation extends DefaultProtocolOperation {

	/**
	 * Remains null unless a successful response arrived, so both the getter and the event may
	 * carry null.
	 */
	private ArrayList<Address> addresseList = null;

	public ArrayList<Address> getAddresseList() {
		return addresseList;
	}

	@Override
	public boolean process() {
		final GetAddressListProcess process = new GetAddressListProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				if (isSuccess()) {
					addresseList = process.getAddresseList();
				}
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		notifyEvent(EventId.None, new AddressListEventArgs(errCode,
				addresseList));
	}
}
