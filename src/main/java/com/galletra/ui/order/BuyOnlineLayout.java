/*
 * Builds the online-payment panel for a purchase: the constructor inflates the layout, wires the
 * payment-mode rows and starts an asynchronous fetch of the account balance. Every input change,
 * whether a mode click, setPay or the balance arriving, goes through reCacl, which redraws all
 * price texts from three shared fields: mPay, xianBalance and payMode. The balance is applied
 * first, and only the remainder goes through the chosen third-party mode, scaled by that mode's
 * fee ratio. Callers embed getView, hook the buy button with setBuyListener, and read getPayMethod
 * and getBalance when buying.
 */
package com.galletra.ui.order;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.KeyValueEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

class BuyOnlineLayout {
	
	/**
	 * Codes stored in payMode; reCacl maps each one to a fee ratio and selectedPayRadioButton maps
	 * each one to its radio image.
	 */
	public static final int WEI_PAY = 2;
	public static final int ALI_PAY = 1;
	public static final int BAIDU_PAY = 3;
	
	private BaseActivity mContext = null;
	
	private View rootLayout = null;
	
	private TextView xianBalanceText = null;
	
	/**
	 * Stays 0 until getMyCash succeeds; reCacl and the balance row's click handler both treat
	 * exactly 0 as having no balance.
	 */
	private double xianBalance = 0d;
	/**
	 * Order amount from setPay; until that call every price line is computed from 0.
	 */
	private double mPay = 0d;
	
	/**
	 * Starts as ALI_PAY, so the first reCacl uses that mode's ratio before any row is clicked.
	 */
	private int payMode = ALI_PAY;
	
	private TextView xianPayText = null;
	
	private View weiPayLayout = null;
	private View baiduPayLayout = null;
	private View aliPayLayout = null;
	private View xianPayLayout = null;
	
	private TextView needToPayText = null;
	private TextView minusText = null;
	private TextView ratioText = null;
	
	private ImageView weiPayRadioButton = null;
	private ImageView aliPayRadioButton = null;
	private ImageView baiduPayRadioButton = null;
	private ImageView xianPayRadioButton = null;
	
	private ImageView xianPayImage = null;
	
	/**
	 * The panel is fully built here, and the balance request is already running when the
	 * constructor returns.
	 */
	public BuyOnlineLayout(BaseActivity context) {
		mContext = context;
		init();
	}
	
	
	private void init() {
		
		// Inflated with no parent, so the caller must add getView() to its own container.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);	
		rootLayout = inflater.inflate(R.layout.layout_buy_online_panel, null);
		
		xianBalanceText = (TextView)rootLayout.findViewById(R.id.xian_balance_text);
		xianPayText = (TextView)rootLayout.findViewById(R.id.xianpay_text);
		
		xianPayLayout = rootLayout.findViewById(R.id.xianpay_layout);
		weiPayLayout = rootLayout.findViewById(R.id.weipay_layout);
		baiduPayLayout = rootLayout.findViewById(R.id.baidupay_layout);
		aliPayLayout = rootLayout.findViewById(R.id.alipay_layout);
		
		weiPayRadioButton = (ImageView)rootLayout.findViewById(R.id.weipay_radiobutton);
		aliPayRadioButton = (ImageView)rootLayout.findViewById(R.id.alipay_radiobutton);
		baiduPayRadioButton = (ImageView)rootLayout.findViewById(R.id.baidupay_radiobutton);
		xianPayRadioButton = (ImageView)rootLayout.findViewById(R.id.xianpay_radiobutton);
		
		needToPayText = (TextView)rootLayout.findViewById(R.id.needtopay_text);
		minusText = (TextView)rootLayout.findViewById(R.id.needtopay_minus_text);
		ratioText = (TextView)rootLayout.findViewById(R.id.needtopay_ratio_text);
		
		xianPayImage = (ImageView)rootLayout.findViewById(R.id.xianpay_image);
		
		// radioClickListener is set by a field initializer, which runs before the constructor
		// body, so it is already assigned when init() uses it here.
		weiPayLayout.setOnClickListener(radioClickListener);
		baiduPayLayout.setOnClickListener(radioClickListener);
		aliPayLayout.setOnClickListener(radioClickListener);
		
		// The balance row is not a selectable mode. Clicking it only explains why it is
		// unavailable when the balance is 0, and does nothing otherwise, because reCacl applies
		// any nonzero balance on its own.
		xianPayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(xianBalance == 0d) {
					new AlertDialog.Builder(mContext)
					.setTitle("余额支付不可用")
					.setMessage("您目前没有余额，无法使用。卖出宝贝之后才会有余额哦～")
					.setPositiveButton("我知道了", null)
					.create().show();
				}
			}
		});
		
		// Draws the first state with balance 0 and the default mode and greys out the balance row;
		// getMyCash redraws once the real balance arrives.
		reCacl();
		
		disableXianLayout();
		
		getMyCash();
	}
	
	/**
	 * Clears all three third-party radio images, then marks the clicked row and records its mode.
	 * The balance radio is left to enableXianLayout and disableXianLayout.
	 */
	private View.OnClickListener radioClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			weiPayRadioButton.setImageResource(R.drawable.product_buy_unselected);
			aliPayRadioButton.setImageResource(R.drawable.product_buy_unselected);
			baiduPayRadioButton.setImageResource(R.drawable.product_buy_unselected);
			switch(view.getId()) {
			case R.id.weipay_layout:
				{
					payMode = WEI_PAY;
					weiPayRadioButton.setImageResource(R.drawable.product_buy_selected);
				}
				break;
			case R.id.baidupay_layout:
				{
					payMode = BAIDU_PAY;
					baiduPayRadioButton.setImageResource(R.drawable.product_buy_selected);
				}
				break;
			case R.id.alipay_layout:
				{
					payMode = ALI_PAY;
					aliPayRadioButton.setImageResource(R.drawable.product_buy_selected);
				}
				break;
			}
			
			// Recalculates because the fee ratio, and so every price line, depends on the new
			// mode.
			reCacl();
		}
	};
	
	/**
	 * Looks the button up on each call, so a later call replaces the earlier listener.
	 */
	public void setBuyListener(View.OnClickListener listener) {
		TextView btnBuy = (TextView)rootLayout.findViewById(R.id.buy_button);
		btnBuy.setOnClickListener(listener);
	}
	
	public void setPay(double pay) {
		mPay = pay;
		reCacl();
	}
	
	public double getBalance() {
		return xianBalance;
	}
	
	/**
	 * Returns 0 when the balance alone covers the amount and 1 when a third-party payment is also
	 * needed; for example, balance 40 with pay 100 gives 1.
	 */
	public int getPayMethod() {
		return xianBalance >= mPay ? 0 : 1;
	}
	
	public View getView() {
		return rootLayout;
	}
	
	
	private void getMyCash() {
		// On success the 'current' value is cast to Double and the panel is redrawn with it; on
		// failure the balance stays 0 and a toast is shown.
		ControllerFactory.self().getAccount().getTotal(new EventListener() {
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				KeyValueEventArgs keyValueArgs = (KeyValueEventArgs)args;
				if(keyValueArgs.isSuccess()) {
					xianBalance = (Double)keyValueArgs.get("current");
					reCacl();
				} else 
					ToastUtil.show("获取有闲余额失败");
			}
		});
	}
	
	private void reCacl() {

		// Fee multiplier of the chosen third-party mode; any other payMode keeps 1.0, which means
		// no fee.
		double ratio = 1.0d;
		switch(payMode) {
		case ALI_PAY:
			ratio = 1.025;
			break;
		case WEI_PAY:
			ratio = 1.006;
			break;
		case BAIDU_PAY:
			ratio = 1.0055;
			break;
		}
		
		// These views are looked up on each call rather than kept in fields.
		TextView totalText = (TextView)rootLayout.findViewById(R.id.total_price_text);
		TextView discountText = (TextView)rootLayout.findViewById(R.id.discount_price_text);
		TextView finalText = (TextView)rootLayout.findViewById(R.id.final_price_text);
		
		View thirdPayLayout = rootLayout.findViewById(R.id.layout_third_pay);
		
		xianPayText.setText(String.format("有闲余额（%s）", StringUtils.formatPrice(xianBalance, true)));
		
		// With no balance the whole amount goes through the third-party mode. For mPay 100 with
		// ALI_PAY, the payable and total lines show 102.5, the discount line shows -2.5 and the
		// final line shows 100.
		if(xianBalance == 0d) {
			disableXianLayout();
			
			xianBalanceText.setText("￥0");
			
			thirdPayLayout.setVisibility(View.VISIBLE);
			
			selectedPayRadioButton().setImageResource(R.drawable.product_buy_selected);
			
			minusText.setText(String.format(" = %s *", mPay));
			
			needToPayText.setText(StringUtils.formatPrice(mPay * ratio, false));
			
			ratioText.setText(ratio + "");
			
			totalText.setText(StringUtils.formatPrice(mPay * ratio, false));
			discountText.setText("-" + StringUtils.formatPrice(mPay * (ratio - 1.0d), false));
			finalText.setText(StringUtils.formatPrice(mPay, false));	
		} else {
			enableXianLayout();
			// When the balance covers everything, the third-party section is hidden and no fee
			// applies. The balance line shows the amount taken, not the whole balance.
			if(xianBalance >= mPay) {
				xianBalanceText.setText(StringUtils.formatPrice(mPay, true));
				
				thirdPayLayout.setVisibility(View.GONE);
				
				totalText.setText(StringUtils.formatPrice(mPay, false));
				discountText.setText("-" + StringUtils.formatPrice(0d, false));
				finalText.setText(StringUtils.formatPrice(mPay, false));	
			} else {
				xianBalanceText.setText(StringUtils.formatPrice(xianBalance, true));
				
				thirdPayLayout.setVisibility(View.VISIBLE);
				
				selectedPayRadioButton().setImageResource(R.drawable.product_buy_selected);
				
				needToPayText.setText(StringUtils.formatPrice((mPay - xianBalance) * ratio, false));
				
				minusText.setText(String.format(" = (%s - %s) * ", mPay, xianBalance));
				
				ratioText.setText(ratio + "");
				
				totalText.setText(StringUtils.formatPrice((mPay - xianBalance) * ratio + xianBalance, false));
				discountText.setText("-" + StringUtils.formatPrice((mPay - xianBalance) * (ratio - 1.0d), false));
				finalText.setText(StringUtils.formatPrice(mPay, false));	
			}
		}
	}
	
	/**
	 * Greys out the balance row and clears its radio image; payMode is not changed.
	 */
	private void disableXianLayout() {
		
		xianPayImage.setImageResource(R.drawable.product_buy_xianpay_disable);
		
		xianPayRadioButton.setImageResource(R.drawable.product_buy_unselected);
		
		xianPayText.setTextColor(Color.GRAY);
		((TextView)xianPayLayout.findViewById(R.id.txt_xian_charge)).setTextColor(Color.GRAY);
	}
	
	/**
	 * Marks the balance radio as selected because reCacl applies any nonzero balance
	 * automatically.
	 */
	private void enableXianLayout() {
		
		xianPayImage.setImageResource(R.drawable.product_buy_xianpay);
		
		xianPayRadioButton.setImageResource(R.drawable.product_buy_selected);
		
		xianPayText.setTextColor(Color.BLACK);
		((TextView)xianPayLayout.findViewById(R.id.txt_xian_charge)).setTextColor(Color.parseColor("#ee5037"));
	}
	
	/**
	 * Any payMode other than WEI_PAY or BAIDU_PAY falls back to the ALI_PAY radio image.
	 */
	private ImageView selectedPayRadioButton() {
		switch(payMode) {
		case WEI_PAY:
			return weiPayRadioButton;
		case BAIDU_PAY:
			return baiduPayRadioButton;
		default:
			return aliPayRadioButton;
		}
	}
}
