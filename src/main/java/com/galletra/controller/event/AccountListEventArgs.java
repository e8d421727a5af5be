/*
 * Pairs an operation status with a list of accounts for a listener; the list reference is stored
 * as given and may be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Account;

import java.util.ArrayList;

public class AccountListEventArgs extends StatusEventArgs {

	private ArrayList<Account> accounts = null;

	public AccountListEventArgs(OperErrorCode errCode,
			ArrayList<Account> accounts) {
		super(errCode);
		this.accounts = accounts;
	}

	public ArrayList<Account> getAccounts() {
		return accounts;
	}
}
