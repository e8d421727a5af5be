/*
 * Places an order as a chain of protocol calls, each started from the previous call's listener. If
 * the delivery address has no id it is uploaded first, then the order is created; for transfer
 * method 1 payment is requested next. Pay method 0 finishes right after that request, while other
 * pay methods hand a credential to a payment activity and wait for payResult, which starts a
 * server confirmation with retries. The orderId and publisherPhone fields are filled by the create
 * step and copied into the events that finish the order steps.
 */
package com.galletra.controller.operation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Order;
import com.galletra.protocol.UploadAddressProcess;
import com.galletra.protocol.order.CreateOrderProcess;
import com.galletra.protocol.order.PayOrderProcess;
import com.galletra.protocol.order.PaySuccessOrderProcess;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderCreateOperation extends Operation {
	/**
	 * Must be set before process, which dereferences it and its address without a null check.
	 */
	private Order order=null;
	/**
	 * Stays empty until order creation succeeds.
	 */
	private String publisherPhone = "";
	private Context context;
	/**
	 * Null until order creation succeeds.
	 */
	private String orderId;
	/**
	 * Passed unchanged to the pay request.
	 */
	private double balance;
	private String phone;
	
	public OrderCreateOperation(Context context) {
		this.context = context;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setOrder(Order order) {
		this.order = order;
	}
	
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public String getOrderId() {
		return orderId;
	}
	
	@Override
	public void process() {
		toAddress();
	}
	
	/**
	 * An empty address id means the address is not yet on the server, so it is uploaded and the
	 * returned id stored on it; either way the address becomes the user's default before the order
	 * is created.
	 */
	private void toAddress() {
		if (StringUtils.isEmpty(order.getAddress().getId())) {
			
			final UploadAddressProcess process = new UploadAddressProcess();
			process.setAddress(order.getAddress());
			runDefaultProtocolOperation(process, new EventListener() {
				@Override
				public void onEvent(EventId id, EventArgs args) {
					// The upload status is forwarded first, so the listener sees CreateAddress on
					// both success and failure.
					notifyEvent(EventId.CreateAddress, args);
					if(StatusEventArgs.isSuccess(args))
					{
						// The returned id is turned into a String by concatenating it with an
						// empty string.
						order.getAddress().setId(process.getAddressID()+"");
						ControllerFactory.self().getUser().setDefaultAddress(order.getAddress());
						toCreate();
					}
					else
					{
						leave();
					}
				}
			});
		}
		else
		{
			ControllerFactory.self().getUser().setDefaultAddress(order.getAddress());
			toCreate();
		}
	}
	
	
	private void toCreate() {
		final CreateOrderProcess process = new CreateOrderProcess();
		process.setOrder(order);
		runDefaultProtocolOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				boolean success = StatusEventArgs.isSuccess(args);
				if (success) {
					orderId = process.getOrderId();
					publisherPhone = process.getPhone();
				}
				// Sent on failure too, in which case the id key is null and the phone key is
				// empty.
				notifyEvent(EventId.CreateOrder, createFinalEvent(StatusEventArgs.getCode(args)));
				// Only a successful create with transfer method 1 continues to payment; every
				// other case ends the operation here.
				if (order.getTransMethod() == 1 && success) {
					// The order now carries the server id into the pay and confirm processes,
					// which both receive this order object.
					order.setId(process.getOrderId()+"");
					toPay();
				}
				else
				{
					leave();
				}
			}
		});
	}
	
	private void toPay() {
		
		final PayOrderProcess process = new PayOrderProcess();
		process.setOrder(order);
		process.setBalance(balance);
		runDefaultProtocolOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				notifyEvent(EventId.PayOrder,args);
				if(StatusEventArgs.isSuccess(args))
				{
					// With pay method 0 the pay request alone completes the order: PayedOrder and
					// ConfirmOrder are both sent and no server confirmation is run.
					if(order.getPayMethod()==0)
					{
						notifyStatusEvent(EventId.PayedOrder, OperErrorCode.Success); 
						notifyEvent(EventId.ConfirmOrder, createFinalEvent(OperErrorCode.Success));
						leave();
					}else
					{
						// The operation is not left here; it stays registered until payResult
						// reports the outcome.
						toPingPlusPlus(process.getParam());
					}
				}
				else
				{
					leave();
				}
			}
		});
		
	}
	
	/**
	 * Starts MyPayActivity with the credential as the extra "credential", so context must be able
	 * to start an activity.
	 */
	private void toPingPlusPlus(String credential)
	{
		Intent intent=new Intent();
		intent.putExtra("credential", credential);
		intent.setClass(context, MyPayActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * On success PayedOrder is sent before the confirmation starts; on failure the status is
	 * Unknown and the operation ends.
	 */
	protected void payResult(boolean result)
	{
		if (result) {
			notifyStatusEvent(EventId.PayedOrder, OperErrorCode.Success);
			toCallback();
		} else {
			notifyStatusEvent(EventId.PayedOrder, OperErrorCode.Unknown);
			leave();
		}
	}
	
	/**
	 * The SDK pay call runs on its own thread, and its result is posted back through the
	 * application handler before any events are sent.
	 */
	private void toAlipay(final Map<String, String> param) {
		try {
			String info = param.get("alipay_string");
			logger.d("alipay info " + info);
			final String orderInfo = info;
			
			Thread payThread = new Thread() {
				public void run() {
					AliPay alipay = new AliPay(Const.Application.getCurrentActivity(), Const.Application.getHandler());
					final String result = alipay.pay(orderInfo);
					logger.d("alipay result " + result);

					Const.Application.getHandler().post(new Runnable() {
						@Override
						public void run() {
							Result ret = new Result(result);
							ret.parseResult();
							// Only result code 9000 counts as success; any other code shows the
							// mapped status text in a toast and reports Unknown.
							if ("9000".equals(ret.getResultCode())) {
								notifyStatusEvent(EventId.PayedOrder, OperErrorCode.Success);
								toCallback();
							} else {
								ToastUtil.show(ret.getResultStatus());
	 							notifyStatusEvent(EventId.PayedOrder, OperErrorCode.Unknown);
							}
						}
					});
					
					leave();
				}
			};

			payThread.start();			
		} catch (Exception e) {
			e.printStackTrace();
			notifyStatusEvent(EventId.PayedOrder, OperErrorCode.Unknown);
		}
	}

	private void toCallback() {
		RunCallback run = new RunCallback();
		run.execute();
	}	
	
	/**
	 * Wraps the code with the id and phone keys, using whatever the create step stored.
	 */
	private EventArgs createFinalEvent(OperErrorCode errCode) {
		KeyValueEventArgs args = new KeyValueEventArgs(errCode);
		args.set("id", orderId);
		args.set("phone", publisherPhone);
		return args;
	}
	
	// confirms the payment with the server, retrying up to three times a second apart
	public class RunCallback {
		/**
		 * Counts failed confirmations on this instance: after the first and second failures count
		 * is 1 and 2 and a retry is scheduled; after the third it is 3, which exceeds 2, so
		 * ConfirmOrder reports Unknown after three requests.
		 */
		private int count = 0;
		public void execute() {
			final PaySuccessOrderProcess process = new PaySuccessOrderProcess();
			process.setOrder(order);
			runDefaultProtocolOperation(process, new EventListener() {
				@Override
				public void onEvent(EventId id, EventArgs args) {
					// Success is read from the process itself, not from the event args.
					if (process.isSuccess()) {
						notifyEvent(EventId.ConfirmOrder, createFinalEvent(OperErrorCode.Success));
						Log.i("成功","支付成功");
						leave();
					} else {
						if (++count > 2) {
							notifyEvent(EventId.ConfirmOrder, createFinalEvent(OperErrorCode.Unknown));
							leave();
						} else {
							// The retry reuses this instance, so count carries over between
							// attempts.
							Const.Application.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									execute();
								}
							}, 1000);
						}
					}
				}
			});			
		}		
	}
	
	/**
	 * Parses an Alipay result string by stripping braces and cutting out the text between the tags
	 * "resultStatus=", ";memo", "memo=", ";result" and "result=".
	 */
	private static class Result {
		/**
		 * Codes missing from this table get a generic error text in parseResult.
		 */
		private static final Map<String, String> sResultStatus = new HashMap<String, String>();
		String resultCode="";
		String resultStatus = null;
		String memo = null;
		String result = null;
		boolean isSignOk = false;
		private String mResult;
 
		static {
			sResultStatus.put("9000", "操作成功");
			sResultStatus.put("4000", "系统异常");
			sResultStatus.put("4001", "数据格式不正确");
			sResultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
			sResultStatus.put("4004", "该用户已解除绑定");
			sResultStatus.put("4005", "绑定失败或没有绑定");
			sResultStatus.put("4006", "订单支付失败");
			sResultStatus.put("4010", "重新绑定账户");
			sResultStatus.put("6000", "支付服务正在进行升级操作");
			sResultStatus.put("6001", "用户中途取消支付操作");
			sResultStatus.put("7001", "网页支付失败");
		}

 
		public Result(String result) {
			this.mResult = result;
		}

		public String getResultCode() {
			return resultCode;
		}
		
		public String getResultStatus() {
			return resultStatus;
		}
 
		public String getResult() {
			return getContent(mResult.replace("{", "").replace("}", ""), "memo=", ";result");
		}
 
		public void parseResult() {
			try {
				String srcResult = mResult.replace("{", "").replace("}", "");
				
				String srcStatus = getContent(srcResult, "resultStatus=", ";memo");
				resultCode = srcStatus;
				if (sResultStatus.containsKey(srcStatus)) {
					resultStatus = sResultStatus.get(srcStatus);
				} else {
					resultStatus = "其他错误";
				}
				// The code is appended in parentheses, so code 6001 gives its mapped text followed
				// by "(6001)".
				resultStatus += "(" + srcStatus + ")";
 
				memo = getContent(srcResult, "memo=", ";result");
				result = getContent(srcResult, "result=", null);
				isSignOk = checkSign(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
 
		private boolean checkSign(String src) {
			return true;
		}
 
		/**
		 * Each piece is split on its first "=", and everything after that "=" is kept as the
		 * value, so "a=1;b=x=y" split on ";" yields a as "1" and b as "x=y".
		 */
		public JSONObject string2JSON(String src, String split) {
			JSONObject json = new JSONObject();
 
			try {
				String[] arr = src.split(split);
				for (int i = 0; i < arr.length; i++) {
					String[] arrKey = arr[i].split("=");
					json.put(arrKey[0], arr[i].substring(arrKey[0].length() + 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 
			return json;
		}
 
		/**
		 * If startTag is absent, indexOf returns -1, so start lands at the tag length minus one.
		 * If endTag is absent, end is -1 and substring throws; the exception is caught and the
		 * whole src is returned. endTag is searched from the beginning of src, not from start.
		 */
		private String getContent(String src, String startTag, String endTag) {
			String content = src;
			int start = src.indexOf(startTag);
			start += startTag.length();
 
			try {
				if (endTag != null) {
					int end = src.indexOf(endTag);
					content = src.substring(start, end);
				} else {
					content = src.substring(start);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 
			return content;
		}
	}	
}
