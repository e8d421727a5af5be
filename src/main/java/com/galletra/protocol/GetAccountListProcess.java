/*
 * Fetches the account ledger and turns each element of the reply's "list" array into an Account
 * with its money, current value, time and type. getRequestUrl supplies the address, onResult
 * parses the reply, and getAccounts returns what the last successful parse built. Each entry's
 * type, converted by Util.convertToAccountType, decides which detail is built from its "target"
 * object: an Order, a FetchCash or a WeiPay.
 */
package com.galletra.protocol;

import com.galletra.model.Account;
import com.galletra.model.FetchCash;
import com.galletra.model.Order;
import com.galletra.model.WeiPay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountListProcess extends BaseProcess{
	
	private final static String URL = "http://api.shopserver.example/index.php/account/get";

	@Override
	protected String getRequestUrl() {
		return URL;
	}
	
	/**
	 * Null until a reply with a usable list has been parsed, so getAccounts returns null before
	 * that.
	 */
	private ArrayList<Account> mAccounts = null;
	
	public ArrayList<Account> getAccounts(){
		return mAccounts;
	}
	
	@Override
	protected void onResult(JSONObject result) throws JSONException {
		
		// Without a "list" array the status becomes -1 and mAccounts keeps its earlier value.
		if(!result.has("list")){
			this.setStatus(-1);
			return;
		}
		
		JSONArray array = result.optJSONArray("list");
		if(array == null){
			this.setStatus(-1);
			return;
		}

		// Built locally and assigned only at the end, so a JSONException from getJSONObject part
		// way through leaves mAccounts at its earlier value.
		ArrayList<Account> accountList = new ArrayList<Account>();
		
		for(int i = 0; i < array.length() ; i++){
			// getJSONObject throws JSONException when an element is not an object, which aborts
			// the whole parse.
			JSONObject oAccount = array.getJSONObject(i);
			
			Account account = new Account();
			
			account.setMoney(oAccount.optDouble("money"));
			account.setCurrent(oAccount.optDouble("current"));
			account.setTime(oAccount.optString("time"));
			
			account.setType(Util.convertToAccountType(oAccount.optInt("type")));
			
		
			JSONObject oTarget = oAccount.optJSONObject("target");
			// Types not named here fall to default and get no detail object, only the common
			// fields.
			switch (account.getType()) {
			case Product:
			case Bonus:
				Order order = new Order();
				JSONObject oProductInfo = oTarget.optJSONObject("product_info");
				if(oProductInfo != null){
					order.getProduct().setContent(oProductInfo.optString("content"));
				}
				
				//对商品 对方为卖家
				JSONObject oSeller = oTarget.optJSONObject("seller");
				if(oSeller != null){
					order.getBuyer().setName(oSeller.optString("name"));
				}
				
				// 对红包 对方为卖/买家
				JSONObject oBuyer = oTarget.optJSONObject("buyer");
				// When both seller and buyer are present, the buyer name is set last and replaces
				// the seller name.
				if(oBuyer != null){
					order.getBuyer().setName(oBuyer.optString("name"));
				}
				
				account.setOrder(order);
				break;
			case FetchCash:
			case FetchCashFail:
				FetchCash fetchCash = new FetchCash();
				fetchCash.setTarget(oTarget.optString("target"));
				fetchCash.setName(oTarget.optString("name"));
				account.setFetchCash(fetchCash);
				break;
			case WeiPay:
				WeiPay weipay = new WeiPay();
				JSONObject oBuyer2 = oTarget.optJSONObject("buyer");
				if(oBuyer2 != null){
					weipay.getBuyer().setName(oBuyer2.optString("name"));
				}
				account.setWeipay(weipay);
				break;
			default:
				break;
			}
					
			accountList.add(account);
		}
		
		// The new list is published only after every entry parsed.
		mAccounts = accountList;
	}

}
