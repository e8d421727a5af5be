package com.galletra.protocol;

import com.galletra.model.Account;

public class Util {
	// Ledger "type": 1 Product, 2 Bonus, 3 FetchCash, 4 FetchCashFail, 5 WeiPay; others None.
	public static Account.Type convertToAccountType(int type) {
		Account.Type[] types = Account.Type.values();
		return type > 0 && type < types.length ? types[type] : Account.Type.None;
	}
}
