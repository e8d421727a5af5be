/*
 * Buy screen for a product taken from a Status passed as a bundle extra. It shows the product, its
 * stock, a quantity counter, switchable face-to-face and online payment panels, a delivery address
 * and a memo field. The face panel's button starts the purchase: uploadAddress first makes sure
 * the address has a server id, uploading it if needed, then uploadOrder creates the order and
 * opens a result screen. The chosen address is cached in the "address" SharedPreferences file,
 * where an empty id or "0" means nothing is saved. initViews and setListeners use the views stored
 * by findViews, so findViews must run first.
 */
package com.galletra.ui.product;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Address;
import com.galletra.model.Order;
import com.galletra.model.Status;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.order.PayFailActivity;
import com.galletra.ui.order.PaySuccessActivity;
import com.galletra.ui.order.PayWaitingActivity;
import com.galletra.ui.me.AddressListActivity;
import com.galletra.ui.me.AddressAddLayout;
import com.galletra.ui.me.AddressInfoLayout;
import com.galletra.ui.widget.ProductBuyFaceLayout;
import com.galletra.ui.widget.ProductBuyOnlineLayout;
import com.galletra.ui.widget.ProductInfoLayout;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

public class ProductBuyActivity extends DefaultActionBarActivity implements View.OnClickListener {

    /**
     * Request code for the address list; onActivityResult handles only this code.
     */
    private static final int REQUEST_FOR_ADDRESS = 1;
    //主要的container支付方式切换
    private LinearLayout payPanelContainer = null;
    /**
     * Both payment layouts are built once in initViews and swapped in and out of
     * payPanelContainer.
     */
    private ProductBuyFaceLayout faceLayout = null;
    private ProductBuyOnlineLayout onlineLayout = null;
    //支付门切换
    private TextView faceButton = null;
    private TextView onlineButton = null;
    //分享的产品显示
    private RelativeLayout productContainer = null;
    private ProductInfoLayout productInfoLayout = null;
    
    private TextView stockText = null;
    private View plusButton = null;
    private View minusButton = null;

    private TextView buyAmountText = null;

    /**
     * Source of the product, stock, price and publisher for the whole screen.
     */
    private Status status = null;
    
    /**
     * Kept in a field so the uploadOrder callback can read the transport method of the order it
     * sent.
     */
    private Order order = null;

    private View tradeModePanel = null;

    private LinearLayout addressContainer = null;
    /**
     * A null address, or one whose id is empty or "0", has not been saved on the server yet.
     */
    private Address address = null;
    /**
     * initViews creates exactly one of these two layouts, depending on whether a cached address
     * exists. onActivityResult can create the info layout later.
     */
    private AddressAddLayout addressAddLayout = null;
    private AddressInfoLayout addressInfoLayout = null;

    private EditText memoEdit = null;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the address list changes the address.
        if (requestCode == REQUEST_FOR_ADDRESS && resultCode == RESULT_OK) {
            if (data != null) {
                address = Address.fromBundle(data.getBundleExtra("address"));
                // Persists the picked address, so the next visit shows it without the entry form.
                toSharePreferences();
                // The first pick replaces the entry form with an info card; later picks update
                // that card in place.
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
    }

    @Override
    protected void findViews() {
        super.findViews();
        payPanelContainer = (LinearLayout)findViewById(R.id.paypanel_container);
        faceButton = (TextView)findViewById(R.id.face_button);
        onlineButton = (TextView)findViewById(R.id.online_button);
        productContainer = (RelativeLayout)findViewById(R.id.product_container);
        stockText = (TextView)findViewById(R.id.stock_text);
        plusButton = findViewById(R.id.plus_button);
        minusButton = findViewById(R.id.minus_button);
        buyAmountText = (TextView)findViewById(R.id.amount_text2);
        tradeModePanel = findViewById(R.id.trade_mode_panel);
        addressContainer = (LinearLayout)findViewById(R.id.address_container);
        memoEdit = (EditText)findViewById(R.id.leave_message_edit);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Every later use of status assumes the "status" bundle extra is present.
        status = Status.fromBundle(getIntent().getBundleExtra("status"));
        if (status.getType() == 2) {
            status.getFeed().getOriginalFeed();
        } else {
            status.getFeed();
        }
        stockText.setText("库存：" + status.getProduct().getStock());
        // For a status of type 2, the publisher and content come from the original feed rather
        // than the status' own feed. toPaySuccess, toPayWaiting and uploadOrder pick the publisher
        // the same way.
        productInfoLayout = new ProductInfoLayout(getActivity(), status.getProduct(),
                (status.getType() == 2 ? status.getFeed().getOriginalFeed() : status.getFeed()).getPublisher(),
                (status.getType() == 2 ? status.getFeed().getOriginalFeed() : status.getFeed()).getContent());
        
        productContainer.addView(productInfoLayout.getView());
        
        faceLayout = new ProductBuyFaceLayout(getActivity(), new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Without a saved address, the entry form must pass check before anything is
                // uploaded. A cached address skips the check.
                if (address == null || address.getId().equals("0")) {
                    if (!addressAddLayout.check()) {
                        ToastUtil.show("首次购买请填写完整的收货人信息");
                        return;
                    }
                    uploadAddress();
                } else
                    uploadAddress();
            }
        }, status.getProduct().getPrice());
        
        onlineLayout = new ProductBuyOnlineLayout(getActivity(), status.getProduct());
        
        payPanelContainer.addView(faceLayout.getView());
        
        // The cached address decides whether an entry form or an info card is shown.
        address = fromSharePreferences();
        if (address == null) {
            addressAddLayout = new AddressAddLayout(getActivity(), null);
            addressAddLayout.hideSaveButton();
            addressContainer.addView(addressAddLayout.getView());
        } else {
            addressInfoLayout = new AddressInfoLayout(getActivity(), address);
            addressInfoLayout.hideDivider();
            addressContainer.addView(addressInfoLayout.getView());
        }
        
        // Hide the soft keyboard shortly after the views are laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(memoEdit.getWindowToken(), 0);
            }
        }, 200 );
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        faceButton.setOnClickListener(this);
        onlineButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        addressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // Tapping opens the address list only when an address exists. While the entry form
                // is shown, the tap does nothing.
                if(address != null) {
                    final Intent intent = new Intent(getActivity(), AddressListActivity.class);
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
    protected View getContentWidget(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.product_buy, null);
    }

    @Override
    public void onClick(final View view) {
        // The displayed text is the only store of the quantity, so it must always hold a plain
        // integer.
        int amount = Integer.valueOf(buyAmountText.getText().toString());
        switch (view.getId()) {
        case R.id.minus_button:
            // Minus stops at 0 and plus stops at the stock. For example, with stock 3 the count
            // goes 2 to 3, and another plus leaves it at 3.
            if (amount != 0) {
                buyAmountText.setText(amount - 1 + "");
            }
            break;
        case R.id.plus_button:
            if (amount != status.getProduct().getStock()) {                
                buyAmountText.setText(amount + 1 + "");
            }
            break;
        case R.id.online_button:
            // The selected tab gets white text on its "down" background. The other tab gets black
            // text at alpha 80 out of 255.
            faceButton.setTextColor(Color.argb(80, 0, 0, 0));
            onlineButton.setTextColor(0xFFFFFFFF);
            faceButton.setBackgroundResource(R.drawable.product_buy_face);
            onlineButton.setBackgroundResource(R.drawable.product_buy_online_down);
            // The prebuilt layout objects are reused on each switch, so whatever each panel holds
            // is kept between switches.
            payPanelContainer.removeAllViews();
            payPanelContainer.addView(onlineLayout.getView());
            break;
        case R.id.face_button:
            onlineButton.setBackgroundResource(R.drawable.product_buy_online);
            faceButton.setBackgroundResource(R.drawable.product_buy_face_down);
            onlineButton.setTextColor(Color.argb(80, 0, 0, 0));
            faceButton.setTextColor(0xFFFFFFFF);
            payPanelContainer.removeAllViews();
            payPanelContainer.addView(faceLayout.getView());
            break;
        default:
            break;
        }
    }

    /**
     * Returns null when the stored id is missing (the default is "") or equals "0". Otherwise it
     * rebuilds the address, using "" for any missing field.
     */
    public Address fromSharePreferences() {
        Address address = new Address();
        SharedPreferences sharedPreferences = getSharedPreferences("address", Context.MODE_PRIVATE); 
        String id = sharedPreferences.getString("id", "");
        if (id.equals("0") || "".equals(id)) {
            address = null;
        } else {
            address.setId(id);
            address.setProvince(sharedPreferences.getString("province", ""));
            address.setCity(sharedPreferences.getString("city", ""));
            address.setDistrict(sharedPreferences.getString("district", ""));
            address.setAddress(sharedPreferences.getString("address", ""));
            address.setName(sharedPreferences.getString("name", ""));
            address.setPhone(sharedPreferences.getString("phone", ""));
            address.setPostCode(sharedPreferences.getString("postcode", ""));            
        }
        return address;
    }

    /**
     * Writes the current address field, which must not be null. It uses the same keys that
     * fromSharePreferences reads, and each key is committed in its own synchronous write.
     */
    public void toSharePreferences() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("id", address.getId()).commit();
        sharedPreferences.edit().putString("province", address.getProvince()).commit();
        sharedPreferences.edit().putString("city", address.getCity()).commit();
        sharedPreferences.edit().putString("district", address.getDistrict()).commit();
        sharedPreferences.edit().putString("address", address.getAddress()).commit();
        sharedPreferences.edit().putString("name", address.getName()).commit();
        sharedPreferences.edit().putString("phone", address.getPhone()).commit();
        sharedPreferences.edit().putString("postcode", address.getPostCode()).commit();
    }

    private void uploadAddress() {
        // The loading indicator is stopped either by the uploadOrder callback or by a failed
        // address upload.
        startLoading("正在加载");
        // When the address has no server id yet, the form's contents are used, but only if the
        // entry form exists.
        if(address == null || StringUtils.isEmpty(address.getId()) || "0".equals(address.getId()))
            if(addressAddLayout != null)
                address = addressAddLayout.getAddress();
        // An address that already has a real id goes straight to order creation. Otherwise it is
        // uploaded first.
        if (!StringUtils.isEmpty(address.getId()) && !"0".equals(address.getId())) {
            uploadOrder();
        } else {
            final ControllerFactory controllerFactory = ControllerFactory.self();
            controllerFactory.getUser().uploadAddress(address, createUIEventListener(new EventListener() {
                @Override
                public void onEvent(final EventId id, final EventArgs args) {
                    KeyValueEventArgs keyValueEventArgs = (KeyValueEventArgs) args;
                    if (keyValueEventArgs.isSuccess()) {
                    	// The server returns the new id as a Long, which is stored as text. For
                    	// example, 42 becomes "42", which is cached, so the next visit shows an
                    	// info card.
                    	long addrId = (Long) keyValueEventArgs.get("id");
                        address.setId(String.valueOf(addrId));
                        toSharePreferences();
                        uploadOrder();
                    } else {
                        stopLoading();
                        ToastUtil.show("上传收货地址信息失败");
                    }
                }
            }));
        }
    }

    /**
     * Payment method 0 and transport method 2 are fixed here. The count is parsed from the
     * quantity text, so "3" gives 3.
     */
    private Order createOrder() {
        order = new Order();
        order.setAddress(address);
        order.setPayMethod(0);
        order.setTransMethod(2);
        order.setProduct(status.getProduct());
        order.setMemo(memoEdit.getText().toString());
        int count = Integer.valueOf(buyAmountText.getText().toString());
        order.setCount(count);
        return order;
    }

    /**
     * Sends the publisher bundle, the new order id and the buyer's phone from the address.
     */
    private void toPaySuccess(long orderid) {
        Intent intent = new Intent(ProductBuyActivity.this, PaySuccessActivity.class);
        intent.putExtra("user", (status.getType() == 2 ? status.getFeed().getOriginalFeed() : status.getFeed()).getPublisher().toBundle());
        intent.putExtra("orderID", orderid);
        intent.putExtra("phone", address.getPhone());
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }
    
    private void toPayWaiting() {
        Intent intent = new Intent(ProductBuyActivity.this, PayWaitingActivity.class);
        // The publisher's phone has already been set from the order response by uploadOrder.
        intent.putExtra("user", (status.getType() == 2 ? status.getFeed().getOriginalFeed() : status.getFeed()).getPublisher().toBundle());
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }
    
    private void toPayFail() {
        Intent intent = new Intent(ProductBuyActivity.this, PayFailActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    private void uploadOrder() {
        ControllerFactory.self().getOrder().create(this, createOrder(), 0.0, new EventListener() {
            @Override
            public void onEvent(final EventId id, final EventArgs args) {
                // Loading is cleared before the result is checked, so it is cleared on success and
                // on failure.
                stopLoading();
                KeyValueEventArgs keyValueEventArgs = (KeyValueEventArgs) args;
                if (keyValueEventArgs.isSuccess()) {
                    long orderid = (Long) keyValueEventArgs.get("id");
                    String phone = (String) keyValueEventArgs.get("phone");
                    // Transport method 1 opens the success screen. Method 2 copies the phone
                    // returned by the server onto the publisher and opens the waiting screen.
                    // createOrder sets 2, so the second branch is the one taken.
                    if (order.getTransMethod() == 1) {
                        toPaySuccess(orderid);
                    } else if(order.getTransMethod() == 2) {
                        (status.getType() == 2 ? status.getFeed().getOriginalFeed() : status.getFeed()).getPublisher().setPhone(phone);
                        toPayWaiting();
                    }
                } else {
                    ToastUtil.show("交易失败");
                }
            }
        });
    }
}
