/*
 * Shows a purchase screen for one product taken from the Status bundle in the launching intent,
 * where the user sets a quantity, a delivery address and a trade mode and then submits an order.
 * initViews builds the product, address and pay panels. onClick changes the quantity and swaps
 * between the online and face-to-face panels, storing the choice as an Integer tag on
 * tradeModeLayout (1 online, 2 face). A buy click on either panel runs uploadOrder, which builds
 * the Order from the current view state and sends controller events to handleOnlineTrade or
 * handleFaceTrade; these open a success, waiting or failure screen.
 */
package com.galletra.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Address;
import com.galletra.model.Order;
import com.galletra.model.Status;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.me.AddressAddLayout;
import com.galletra.ui.me.AddressInfoLayout;
import com.galletra.ui.me.AddressListActivity;
import com.galletra.ui.product.ProductInfoWithTitleLayout;
import com.galletra.util.ToastUtil;
import com.galletra.model.Product;

public class BuyActivity extends DefaultActionBarActivity implements
OnClickListener {
	
	/**
	 * Request code for AddressListActivity; onActivityResult acts only on results with this code,
	 * RESULT_OK and non-null data.
	 */
	private static final int REQUEST_FOR_ADDRESS = 0x01;

	private LinearLayout payPanelContainer = null;
	private BuyFaceLayout faceLayout = null;
	private BuyOnlineLayout onlineLayout = null;
	private TextView faceButton = null;
	private TextView onlineButton = null;
	private RelativeLayout productContainer = null;
	private ProductInfoWithTitleLayout productInfoLayout = null;
	private TextView stockText = null;
	private TextView buyAmountText = null;
	private TextView tradeModeText = null;
	private View tradeModeLayout = null;
	private Status status = null;
	private LinearLayout addressContainer = null;
	/**
	 * Address sent with the order; it is null when the user has no default address, and
	 * createOrder then reads it from addressAddLayout.
	 */
	private Address address = null;
	private AddressAddLayout addressAddLayout = null;
	private AddressInfoLayout addressInfoLayout = null;
	private EditText memoEdit = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FOR_ADDRESS &&
				resultCode == Activity.RESULT_OK && data != null) {
			address = Address.fromBundle(data.getBundleExtra("address"));
			// If the screen started with the add-address form, the first picked address replaces
			// that form with an info layout; later picks only update the existing layout.
			if (addressInfoLayout == null) {
				addressInfoLayout = new AddressInfoLayout(getActivity(), address);
				addressInfoLayout.hideDivider();
				addressContainer.removeAllViews();
				addressContainer.addView(addressInfoLayout.getView());
			} else {
				addressInfoLayout.setAddress(address);
				addressInfoLayout.invalidate();
			}
		}
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		payPanelContainer = (LinearLayout) findViewById(R.id.paypanel_container);
		faceButton = (TextView) findViewById(R.id.face_button);
		onlineButton = (TextView) findViewById(R.id.online_button);
		productContainer = (RelativeLayout) findViewById(R.id.product_container);
		stockText = (TextView) findViewById(R.id.stock_text);
		buyAmountText = (TextView) findViewById(R.id.amount_text2);
		addressContainer = (LinearLayout) findViewById(R.id.address_container);
		memoEdit = (EditText) findViewById(R.id.leave_message_edit);
		tradeModeText = (TextView) findViewById(R.id.trade_mode_text);
		tradeModeLayout = findViewById(R.id.trade_mode_layout);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		super.initViews();
		// The status bundle must be present, because the rest of initViews reads the product and
		// feed from it.
		status = Status.fromBundle(getIntent().getBundleExtra("status"));
		stockText.setText("库存：" + status.getProduct().getStock());
		productInfoLayout = new ProductInfoWithTitleLayout(getActivity(),
				status.getProduct(),status.getFeed().getPublisher(),//分享者
				status.getFeed().getContent()
				);
		productContainer.addView(productInfoLayout.getView());
		address = ControllerFactory.self().getUser().getDefaultAddress();//默认address
		// With no default address, an add form is shown with its save button hidden; the buy click
		// validates this form and createOrder reads the address from it.
		if (address == null) {
			addressAddLayout = new AddressAddLayout(getActivity(), null);
			addressAddLayout.hideSaveButton();
			addressContainer.addView(addressAddLayout.getView());
		} else {
			addressInfoLayout = new AddressInfoLayout(getActivity(), address);
			addressInfoLayout.hideDivider();
			addressContainer.addView(addressInfoLayout.getView());
		}
		
		/**
		 * 延后执行隐藏输入法
		 */
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		    	InputMethodManager imm = (InputMethodManager)BuyActivity.this.getSystemService(INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(memoEdit.getWindowToken(), 0);
		    } 
		 }, 200);
		
		findViewById(R.id.plus_button).setOnClickListener(this);
		findViewById(R.id.minus_button).setOnClickListener(this);
		
		OnClickListener buyListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//检查收货人地址
				if (address == null || address.getId() == null || "0".equals(address.getId())) {
					// An address with no id, or with id "0", counts as not yet saved, so the order
					// goes ahead only if the add form passes its check.
					if (addressAddLayout.check()) {
						uploadOrder();
					} else {
						ToastUtil.show("首次购买请填写完整的收货人信息");
					}
					return;
				}
				uploadOrder();
			}
		};
		faceLayout = new BuyFaceLayout(getActivity());
		faceLayout.setBuyListener(buyListener);
		faceButton.setOnClickListener(this);
		onlineLayout = new BuyOnlineLayout(getActivity());
		onlineLayout.setBuyListener(buyListener);
		onlineButton.setOnClickListener(this);
		// This must come after both pay layouts are created, since refreshPayLayout sets the price
		// on each of them.
		refreshPayLayout();
		// The product's trade mode picks the first panel and the tag that createOrder sends as
		// transMethod. Online gives tag 1 and the online panel, and Face gives tag 2 and the face
		// panel; in both cases the mode switch is hidden. Both gives tag 1 and the online panel
		// and leaves the switch visible. Any other value adds no panel and sets no tag.
		switch (status.getProduct().getTradeMode()) {
		case Product.Online: // 仅在线交易
			tradeModeText.setText("本单只支持在线交易");
			tradeModeLayout.setVisibility(View.GONE);
			tradeModeLayout.setTag(1);
			payPanelContainer.addView(onlineLayout.getView());
			break;
		case Product.Face: // 仅当面交易
			tradeModeText.setText("本单只支持当面交易");
			tradeModeLayout.setVisibility(View.GONE);
			tradeModeLayout.setTag(2);
			payPanelContainer.addView(faceLayout.getView());
			break;
		case Product.Both: // 线上线下都支持，默认在线支付
			tradeModeText.setVisibility(View.GONE);
			tradeModeLayout.setTag(1);
			payPanelContainer.addView(onlineLayout.getView());
			break;
		default:
			break;
		}
		
		
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		addressContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//选择收货地址
				if (address != null) {
					Intent intent = new Intent(getActivity(), AddressListActivity.class);
					intent.putExtra("id", address.getId());
					startActivityForResult(intent, REQUEST_FOR_ADDRESS);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	@Override
	protected String getActionTitle() {
		return "购买宝贝";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_buy, null);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		// The quantity is kept only as the text of buyAmountText, so every step reads it back from
		// there.
		int amount = Integer.valueOf(buyAmountText.getText().toString());
		switch (view.getId()) {
		case R.id.minus_button:
			// Keeps the quantity between 1 and the stock: minus stops at 1 and plus stops when the
			// amount equals the stock. For example, with a stock of 3 and an amount of 3, plus
			// does nothing.
			if (amount != 1) {
				amount -= 1;
				buyAmountText.setText("" + amount);
				refreshPayLayout();
			}
			break;
		case R.id.plus_button:
			if (amount != status.getProduct().getStock()) {
				amount += 1;
				buyAmountText.setText("" + amount);
				refreshPayLayout();
			}
			break;
		case R.id.online_button:
			// Switching panels also rewrites the tag to 1 or 2, so the order carries the trade
			// mode chosen last.
			faceButton.setTextColor(Color.argb(80, 0, 0, 0));
			onlineButton.setTextColor(Color.WHITE);
			faceButton.setBackgroundResource(R.drawable.product_buy_face);
			onlineButton.setBackgroundResource(R.drawable.product_buy_online_down);
			payPanelContainer.removeAllViews();
			payPanelContainer.addView(onlineLayout.getView());
			tradeModeLayout.setTag(1);
			break;
		case R.id.face_button:
			onlineButton.setBackgroundResource(R.drawable.product_buy_online);
			faceButton.setBackgroundResource(R.drawable.product_buy_face_down);
			onlineButton.setTextColor(Color.argb(80, 0, 0, 0));
			faceButton.setTextColor(Color.WHITE);
			payPanelContainer.removeAllViews();
			payPanelContainer.addView(faceLayout.getView());
			tradeModeLayout.setTag(2);
			break;
		default:
			break;
		}
	}
	
	private void refreshPayLayout() {
		int amount = Integer.valueOf(buyAmountText.getText().toString());
		// Both panels get the same total, so switching panels needs no recalculation; for example,
		// 2 items at 9.5 show 19.0.
		onlineLayout.setPay(amount * status.getProduct().getPrice());
		faceLayout.setPay(amount * status.getProduct().getPrice());
	}
	
	private Order createOrder() {
		// The address comes from the add form only while that form is on screen; once an info
		// layout exists, the default or picked address is used.
		if (addressInfoLayout == null && addressAddLayout != null) {
			address = addressAddLayout.getAddress();
		}
		Order order = new Order();
		order.setAddress(address);
		// The pay method is read from the online panel whatever trade mode is chosen.
		order.setPayMethod(onlineLayout.getPayMethod());
		// The tag is the Integer 1 or 2 set in initViews or onClick.
		order.setTransMethod((Integer) tradeModeLayout.getTag());
		order.setProduct(status.getProduct());
		order.setMemo(memoEdit.getText().toString());
		order.setCount(Integer.valueOf(buyAmountText.getText().toString()));
		return order;
	}
	
	/**
	 * 跳转至在线支付成功界面
	 */
	private void toPaySuccess(String orderId) {
		Intent intent = new Intent(this, PaySuccessActivity.class);
		intent.putExtra("user", status.getFeed().getPublisher().toBundle());
		intent.putExtra("order_id", orderId);
		// The recipient phone from the order address is passed on together with the publisher
		// bundle and the order id.
		intent.putExtra("phone", address.getPhone());
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		finish();
	}
	
	/**
	 * 跳转至等待支付界面
	 */
	private void toPayWaiting() {
		Intent intent = new Intent(this, PayWaitingActivity.class);
		intent.putExtra("user", status.getFeed().getPublisher().toBundle());
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		finish();
	}
	
	/**
	 * 跳转至支付失败界面
	 */
	private void toPayFail() {
		Intent intent = new Intent(this, PayFailActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		finish();
	}
	
	/**
	 * 提交订单
	 */
	private void uploadOrder() {
		final Order order = createOrder();
		// Only an online trade (transMethod 1) sends the balance from the online panel; a face
		// trade sends 0.
		double balance = 0;
		if (order.getTransMethod() == 1) {
			balance = onlineLayout.getBalance();
		}
		// One listener receives every event for this order, and the trade mode fixed at creation
		// chooses the handler; the loading indicator starts after create returns.
		ControllerFactory.self().getOrder().create(this, order, balance, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				if (order.getTransMethod() == 2) {
					handleFaceTrade(id, args);
				} else {
					handleOnlineTrade(id, args);
				}
			}
		});
		startLoading("正在提交订单");
	}
	
	private void handleOnlineTrade(EventId id, EventArgs args) {
		// Each event's args are cast to StatusEventArgs, and ConfirmOrder's args are also cast to
		// KeyValueEventArgs.
		StatusEventArgs statusArgs = (StatusEventArgs) args;
		// A CreateAddress event only stops loading and reports a failure, and any other failed
		// event opens the failure screen. On success, PayOrder stops loading, PayedOrder shows the
		// confirming message, and ConfirmOrder opens the success screen.
		if (id == EventId.CreateAddress) {
			stopLoading();
			if (!statusArgs.isSuccess()) {
				ToastUtil.show("上传收货地址信息失败");
			}
		}else if (!statusArgs.isSuccess()) {
			toPayFail();
		} else {
			switch (id) {
			case PayOrder:
				stopLoading();
				break;
			case PayedOrder:
				startLoading("正在确认结果");
				break;
			case ConfirmOrder:
				stopLoading();
				KeyValueEventArgs keyValueEventArgs = (KeyValueEventArgs) args;
				String orderId = keyValueEventArgs.get("id").toString();
				String phone = keyValueEventArgs.get("phone").toString();
				// The publisher's phone is updated before toPaySuccess, which puts the publisher
				// bundle into the intent.
				status.getFeed().getPublisher().setPhone(phone);
				toPaySuccess(orderId);
				break;
			default:
				break;
			}
		}
	}
	
	private void handleFaceTrade(EventId id, EventArgs args) {
		stopLoading();
		// Every event ends the loading indicator. Only a successful order moves on to the waiting screen.
		if (id == EventId.CreateAddress) {
			if (!StatusEventArgs.isSuccess(args)) {
				ToastUtil.show("上传收货地址信息失败");
			}
		} else if (StatusEventArgs.isSuccess(args)) {
			toPayWaiting();
		} else {
			ToastUtil.show("交易失败");
		}
	}
}
