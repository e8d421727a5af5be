/*
 * Holds one wallet ledger entry: its kind, amount, balance and time, plus the order and payout
 * details it refers to. Order and FetchCash start as empty objects, so readers need not check them
 * for null. setWeipay copies only the payer into the order.
 */
package com.galletra.model;

/**
 * One ledger entry of the user's wallet.
 */
public class Account {
	/**
	 * Order matters: the server's numeric ledger type is used as an index into values(), so None
	 * must stay first and 1 through 5 map to Product through WeiPay.
	 */
	public enum Type {
		None, Product, Bonus, FetchCash, FetchCashFail, WeiPay
	}

	private Type type = Type.None;
	private double money;
	private double current;
	private String time = "";
	private Order order = new Order();
	private FetchCash fetchCash = new FetchCash();

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public void setCurrent(double current) {
		this.current = current;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public FetchCash getFetchCash() {
		return fetchCash;
	}

	public void setFetchCash(FetchCash fetchCash) {
		this.fetchCash = fetchCash;
	}

	// The cash-record screen reads a WeiPay entry's payer from the order.
	public void setWeipay(WeiPay weipay) {
		// Writes into the order object held right now, so a later setOrder replaces it and drops
		// this buyer; call setWeipay after setOrder.
		order.setBuyer(weipay.getBuyer());
	}
}
