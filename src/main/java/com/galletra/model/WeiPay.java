/*
 * Payment request holding an amount, a pay link and the paying user. Only the amount and the link
 * go into the Bundle, so a WeiPay rebuilt by fromBundle has a fresh empty buyer. A missing amount
 * reads as 0 and a missing link as "".
 */
package com.galletra.model;

import android.os.Bundle;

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

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putDouble("value", value);
		bundle.putString("link", link);
		return bundle;
	}

	public static WeiPay fromBundle(Bundle bundle) {
		WeiPay weiPay = new WeiPay();
		weiPay.value = bundle.getDouble("value");
		weiPay.link = bundle.getString("link", "");
		return weiPay;
	}
}
