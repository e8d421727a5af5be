package com.galletra.model;

/**
 * Payout details of a withdrawal ledger entry: target account and holder name.
 */
public class FetchCash {
	private String target = "";
	private String name = "";

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
