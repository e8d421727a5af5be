/*
 * Pairs an operation status with one User; UserController.getUserInfo fills it from the finished
 * process.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.User;

public class UserEventArgs extends StatusEventArgs{

	private User user = null;
	
	public UserEventArgs(OperErrorCode errCode, User user) {
		super(errCode);
		this.user = user;
	}
	
	public User getUser() {
		return this.user;
	}

}
