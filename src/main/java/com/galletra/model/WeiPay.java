package com.galletra.model;

/**
 * A payment request: amount, the link others pay through, and the paying user.
 */
public class WeiPay {
	private double value;
	private String link = "";
	private User buyer = new User();

	public void setValue(double value) {
		this.value = value;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public User getBuyer() {
		return buyer;
	}
}
