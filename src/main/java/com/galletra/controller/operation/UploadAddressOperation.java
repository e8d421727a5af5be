/*
 * Uploads one address through an UploadAddressProcess and reports the id the server assigns.
 * process() hands the address to the request and returns true at once. The listener copies the
 * request's status, keeps its address id only on success, then signals completion. complete()
 * publishes that id under the key "id".
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Address;
import com.galletra.protocol.ResponseListener;
import com.galletra.protocol.UploadAddressProcess;

public class UploadAddressOperation extends DefaultProtocolOperation {

	private Address address = null;
	private long addressID = 0;
	public long getAddressID() {
		return addressID;
	}
	public void setAddress(Address address){
		this.address = address;
	}
	@Override
	public boolean process() {
		final UploadAddressProcess process = new UploadAddressProcess();
		process.setAddress(address);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				if (isSuccess()) {
					addressID = process.getAddressID();
				}
				notifyComplete();
			}
		});
		return true;
	}
	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);
		KeyValueEventArgs args = new KeyValueEventArgs(errCode);
		// Sends 0 when no upload on this instance has succeeded.
		args.set("id", addressID);
		notifyEvent(EventId.None, args);
	}
}
