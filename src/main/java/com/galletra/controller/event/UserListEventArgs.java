/*
 * Pairs an operation status with a user list. The empty initial list is always replaced by the
 * constructor argument, so passing null leaves null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.User;

import java.util.ArrayList;

public class UserListEventArgs extends StatusEventArgs {

	private ArrayList<User> userList = new ArrayList<User>();

	public UserListEventArgs(OperErrorCode errCode, ArrayList<User> userList) {
		super(errCode);
		this.userList = userList;
	}

	public ArrayList<User> getUserList() {
		return userList;
	}

}
