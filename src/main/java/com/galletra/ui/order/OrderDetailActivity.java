/*
 * Shows one order, fetched by its id, and offers the actions that fit the viewer's role and the
 * order's state. onCreate reads the "is_sell" extra and starts the detail request. The callback
 * writes into the trader and product layouts built in initViews, so those views must exist before
 * the response arrives. A successful response stores the order, works out the role if no extra was
 * given, fills the text views and then calls setButton, which wires at most two buttons. Each
 * action sends a request through the order controller and, on success, sets RESULT_OK and
 * finishes.
 */
package com.galletra.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.OrderDetailEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Address;
import com.galletra.model.Order;
import com.galletra.model.Product;
import com.galletra.model.User;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.WebViewActivity;
import com.galletra.ui.product.ProductInfoWithTitleLayout;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;

public class OrderDetailActivity extends DefaultActionBarActivity {

	/**
	 * 订单信息
	 */
	private Order mOrder = null;

	/**
	 * 是否是卖家
	 */
	private boolean mIsSell = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false when the extra is absent; getOrderDetail later detects that case with
		// hasExtra and derives the role from the seller id instead.
		mIsSell = getIntent().getBooleanExtra("is_sell", false);
		getOrderDetail();
		// Both action buttons stay hidden until the order has loaded and setButton decides which
		// to show, so no click can reach mOrder while it is still null.
		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);
	}

	/**
	 * Shows the buyer's phone number, whichever side is viewing.
	 */
	private TextView phoneText  		= null;
	
	/**
	 * 交易方式
	 */
	private TextView tradeModeText = null;

	/**
	 * 下单时间
	 */
	private TextView orderTimeText = null;

	/**
	 * 下单数量
	 */
	private TextView amountText = null;

	/**
	 * 收货地址栏目1
	 */
	private TextView addressText1 = null;

	/**
	 * 收货地址栏目2
	 */
	private TextView addressText2 = null;
	
	/**
	 * 邮编和姓名
	 */
	private TextView addressText3 = null;
	
	/**
	 * 商品详情
	 */
	private TextView detailText = null;
	
	/**
	 * Hosts the trader panel, which shows the other party of the trade.
	 */
	private LinearLayout userContainer = null;
	
	private TraderInfoLayout traderInfoLayout = null;
	
	private LinearLayout productContainer = null;
	
	/**
	 * Shows the ordered product; its user is set to the buyer once the order loads.
	 */
	private ProductInfoWithTitleLayout productInfoLayout = null;
	
	@Override
	protected void findViews() {
		super.findViews();
		orderTimeText = (TextView) findViewById(R.id.order_detail_ordertime_text2);
		amountText = (TextView) findViewById(R.id.order_detail_orderamount_text2);
		addressText2 = (TextView) findViewById(R.id.order_detail_address_text3);
		addressText1 = (TextView) findViewById(R.id.order_detail_address_text2);
		addressText3 = (TextView) findViewById(R.id.order_detail_address_text4);
		detailText = (TextView) findViewById(R.id.order_detail_goods_text2);
		tradeModeText = (TextView) findViewById(R.id.trade_mode_text);
		userContainer = (LinearLayout) findViewById(R.id.user_container);
		productContainer = (LinearLayout) findViewById(R.id.product_container);
		phoneText  		= (TextView) findViewById(R.id.phone_text);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Both panels start from empty models so the containers have content at once; the detail
		// callback later sets the real user and product and calls invalidate.
		traderInfoLayout = new TraderInfoLayout(getActivity(), new User(), true, true);
		userContainer.addView(traderInfoLayout.getView());
		productInfoLayout = new ProductInfoWithTitleLayout(getActivity(), new Product(), new User(),"");
		productContainer.addView(productInfoLayout.getView());
	}
	
	@Override
	protected String getActionTitle() {
		return "订单详情";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_order_detail, null);
	}

	/**
	 * Hides both buttons first, then shows buttons by role, transfer method and state. A seller
	 * gets ship (online and paid), confirm face trade (face-to-face and paid) or tracking (online
	 * and in transfer). A buyer with an online order gets confirm receipt plus tracking (in
	 * transfer) or cancel (not paid). Any other combination, including every face-to-face order
	 * seen by a buyer, leaves both hidden. mOrder must be non-null, so this runs only after a
	 * successful load.
	 */
	private void setButton(){
		
		TextView leftButton = (TextView) findViewById(R.id.left_button);
		TextView rightButton = (TextView) findViewById(R.id.right_button);
		leftButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		
		if(mIsSell){
			if(mOrder.getTransMethod() == Order.TRANS_ONLINE && mOrder.getState() == Order.STATE_PAYED){
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setText("去发货");
				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the order as a Bundle and finishes this screen, so the paid-state
						// details are not shown again after shipping.
						Intent intent = new Intent(OrderDetailActivity.this, OrderDeliveryActivity.class);
						intent.putExtra("order", mOrder.toBundle() );
						startActivity(intent);
						finish();
					}
				});
			}
			else if(mOrder.getTransMethod() == Order.TRANS_FACE && mOrder.getState() == Order.STATE_PAYED){
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setText("已见面交易");
				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						faceTradeComplete();
					}
				});
			}
			else if(mOrder.getTransMethod() == Order.TRANS_ONLINE && mOrder.getState() == Order.STATE_TRANSFER){
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setText("查看物流信息");
				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewTransfer();
					}
				});
			}
		}
		else{	//	买家
			if(mOrder.getTransMethod() == Order.TRANS_ONLINE){
				if(mOrder.getState() == Order.STATE_TRANSFER){	//	已发货
					leftButton.setVisibility(View.VISIBLE);
					leftButton.setText("确认收货");
					leftButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onlineTradeComplete();
						}
					});
					
					rightButton.setVisibility(View.VISIBLE);
					rightButton.setText("查看物流信息");
					rightButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							viewTransfer();
						}
					});
				}
				else if(mOrder.getState() == Order.STATE_NOTPAY){	//	未提交情况下，可取消
					leftButton.setVisibility(View.VISIBLE);
					leftButton.setText("取消订单");
					leftButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onlineTradeCancel();
						}
					});
					rightButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 查看物流信息
	 */
	private void viewTransfer(){
		// Company id 1 gets a dialog with the stored company name and waybill number. Any other id
		// opens a tracking page in WebViewActivity. Ids 2 to 5 each map to a courier code.
		int companyId = mOrder.getWayBillCompanyId();
		if(companyId != 1){
			String companyCode = "";
			switch (companyId) {
			case 2:
				companyCode = "shunfeng";	//	顺丰
				break;
			case 3:
				companyCode = "ems";		//	EMS
				break;
			case 4:
				companyCode = "yuantong";	//	圆通
				break;
			case 5:
				companyCode = "shentong";	//	申通
				break;
			}
			
			String title = "运单号:"+ mOrder.getWayBillNumber();
			// An id outside 2 to 5 leaves the code empty, so id 9 with waybill 123 yields type=
			// with no value and postid=123.
			String link = String.format("http://m.kuaidi100.com/index_all.html?type=%s&postid=%s&callbackurl=", 
					companyCode , mOrder.getWayBillNumber());
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("link", link);
			intent.putExtra("title", title);
			startActivity(intent);
		}
		else{
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("物流信息")
			.setMessage("物流公司："+mOrder.getWayBillCompanyName()+" 运单号："+mOrder.getWayBillNumber())
			.create();
			dialog.show();
		}
	}
	
	/**
	 * 取消订单
	 */
	private void onlineTradeCancel(){
		// On success it shows a toast, sets RESULT_OK and finishes. On failure it shows only a
		// toast, and the screen stays open.
		ControllerFactory.self().getOrder().cancel(mOrder, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId eventId, EventArgs eventArgs) {
				if (StatusEventArgs.isSuccess(eventArgs)) {
					stopLoading();
					ToastUtil.show("取消成功");
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					ToastUtil.show("取消失败");
				}
			}
		}));
	}
	
	/**
	 * 完成订单
	 */
	private void faceTradeComplete(){
		// Does nothing until the order has loaded.
		if (mOrder != null) {
			new AlertDialog.Builder(this)
					.setTitle("确定已经交易了？")
					.setMessage("确认已经见面交易后，订单将移至已发货")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The loading indicator starts before the request and stops in the
							// callback on either outcome. The dialog is dismissed as soon as the
							// request is sent, not when it completes.
							startLoading("正在设置");
							ControllerFactory
									.self()
									.getOrder()
									.completeFaceTrade(
											mOrder,
											createUIEventListener(new EventListener() {

												@Override
												public void onEvent(EventId eventId, EventArgs eventArgs) {
													stopLoading();
													// The cast relies on this request reporting a
													// StatusEventArgs.
													StatusEventArgs statusEventArgs = (StatusEventArgs) eventArgs;
													if (statusEventArgs.isSuccess()) {
														ToastUtil.show("设置成功");
														setResult(Activity.RESULT_OK);
														finish();
													} else {
														ToastUtil.show("设置失败");
													}

												}
											}));
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
	
	/**
	 * 确认收货
	 */
	private void onlineTradeComplete(){
		// Warns that confirming receipt releases the payment to the seller. Only the positive
		// button sends the request; the negative button has a null listener, so it just closes the
		// dialog.
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确认收货后，货款将直接转账到卖家账户。请收到货后再确认收货，否则您可能钱货两空！")
				.setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ControllerFactory.self().getOrder()
								.completeOnlineTrade(mOrder, createUIEventListener(new EventListener() {
									@Override
									public void onEvent(EventId eventId, EventArgs eventArgs) {
										stopLoading();
										if (StatusEventArgs.isSuccess(eventArgs)) {
											setResult(Activity.RESULT_OK);
											finish();
										} else {
											ToastUtil.show("确认失败");
										}
									}
								}));
						// Loading starts after the request is issued; the callback's stopLoading
						// ends it on either outcome.
						startLoading("");
						
					}
				}).setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * 获取订单详情
	 */
	private void getOrderDetail(){
		// The id extra must be a numeric string, since Long.valueOf throws otherwise.
		String id = getIntent().getStringExtra("id");
		ControllerFactory.self().getOrder().detail(Long.valueOf(id), new EventListener(){

			@Override
			public void onEvent(EventId eventId, EventArgs eventArgs) {
				OrderDetailEventArgs _eventArgs = (OrderDetailEventArgs) eventArgs;
				if (_eventArgs.isSuccess()) {
					mOrder = _eventArgs.getOrder();
					// The role is derived only when the intent had no is_sell extra: the viewer
					// counts as seller when the signed-in user's id equals the order's seller id.
					boolean hasIsSell = getIntent().hasExtra("is_sell");
					if( ! hasIsSell){
						mIsSell = Const.Application.getMyself().getId() == mOrder.getSeller().getId(); 
					}
					
					// The product panel shows the buyer as its user, whichever side is viewing.
					productInfoLayout.setProduct(mOrder.getProduct());
					productInfoLayout.setContent(mOrder.getProduct().getContent());
					productInfoLayout.setUser(mOrder.getBuyer());
					productInfoLayout.invalidate();
					
					//	判断是要显示买家还是卖家
					User user = new User();
					// A seller sees the buyer in the trader panel and a buyer sees the seller;
					// setBuyer tells the layout which of the two it holds.
					if (mIsSell) {
						user = mOrder.getBuyer();
						traderInfoLayout.setBuyer(true);
					} else {
						user = mOrder.getSeller();
						traderInfoLayout.setBuyer(false);
					}
					
					traderInfoLayout.setUser(user);
					traderInfoLayout.invalidate();
					
					orderTimeText.setText(TimeUtil.formatTime(mOrder.getTime()));
					tradeModeText.setText(mOrder.getTransMethod() == Order.TRANS_FACE ? "当面交易" : "在线交易");
					amountText.setText(mOrder.getCount() + "");
					
					phoneText.setText(mOrder.getBuyer().getPhone());
					
					Address address = mOrder.getAddress();
					// Each address line joins two values with no separator, such as city followed
					// by district, or name followed by postcode.
					addressText1.setText(address.getCity() + address.getDistrict());
					addressText2.setText(address.getAddress());
					addressText3.setText(address.getName() + address.getPostCode());
					// An empty memo shows the placeholder 无.
					if(StringUtils.isEmpty(mOrder.getMemo())){
						detailText.setText("无");
					}
					else{
						detailText.setText(mOrder.getMemo());
					}
					
					// Buttons are set last, once mOrder holds the loaded order and the role is
					// final.
					setButton();
				} else {
					// On failure the fields keep their placeholder content and both buttons stay
					// hidden.
					ToastUtil.show("获取订单详情失败");
				}
			}
			
		});	
	}
	
}
