/*
 * Pairs an operation status with an address list; UserController.listAddress fills it from the
 * finished process, and the list may be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Address;

import java.util.ArrayList;

public class AddressListEventArgs extends StatusEventArgs {

	private ArrayList<Address> addresseList = null;

	public AddressListEventArgs(OperErrorCode errCode,
			ArrayList<Address> addresseList) {
		super(errCode);
		this.addresseList = addresseList;
	}

	public ArrayList<Address> getAddresseList() {
		return this.addresseList;
	}

}
