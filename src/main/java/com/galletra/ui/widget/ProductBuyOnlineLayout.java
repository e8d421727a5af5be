/*
 * Builds a payment panel for one product: the user picks one of three pay modes and can toggle
 * whether the account balance is applied, and the panel shows the amount due as a formula. init
 * looks up the views, initViews draws the balance option as disabled and computes a first amount,
 * and getMyCash then requests the balance asynchronously. Its callback enables the balance option
 * when the balance is nonzero and recomputes the amount. Each change to payMode, xianBalance or
 * isUseXianBalance is followed by setCalText, which reads those fields and the product price to
 * refresh the texts.
 */
package com.galletra.ui.widget;

import android.content.Context;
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
import com.galletra.model.Product;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.ToastUtil;

public class ProductBuyOnlineLayout {

	/**
	 * Pay-mode codes stored in payMode; setCalText maps each code to its own multiplier.
	 */
	public static final int WEI_PAY = 1;
	public static final int BAIDU_PAY = 2;
	public static final int ALI_PAY = 3;

	private Context mContext;
	private View rootLayout = null;
	private TextView xianBalanceText = null;
	private double xianBalance = 0;
	private double needToPay = 0;
	/**
	 * WEI_PAY by default, so the first computed amount uses its multiplier.
	 */
	private int payMode = WEI_PAY;
	/**
	 * False until the balance arrives. getMyCash turns it on for any nonzero balance, and
	 * onXianLayoutClick toggles it.
	 */
	private boolean isUseXianBalance = false;
	private TextView priceText = null;
	private Product mProduct = null;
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
	private View.OnClickListener radioClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clear all three pay-mode radios, then mark only the tapped one. The balance radio is
			// separate and left alone, so the balance can be combined with any mode.
			weiPayRadioButton.setImageResource(R.drawable.product_buy_unselected);
			aliPayRadioButton.setImageResource(R.drawable.product_buy_unselected);
			baiduPayRadioButton.setImageResource(R.drawable.product_buy_unselected);

			switch (v.getId()) {
			case R.id.weipay_layout:
				payMode = WEI_PAY;
				weiPayRadioButton.setImageResource(R.drawable.product_buy_selected);
				break;
			case R.id.alipay_layout:
				payMode = ALI_PAY;
				aliPayRadioButton.setImageResource(R.drawable.product_buy_selected);
				break;
			case R.id.baidupay_layout:
				payMode = BAIDU_PAY;
				baiduPayRadioButton.setImageResource(R.drawable.product_buy_selected);
				break;
			}

			// Recompute, since the multiplier depends on the new payMode.
			setCalText();
		}
	};
	private OnGetXianBalanceListener onGetXianBalanceListener = null;

	public ProductBuyOnlineLayout(Context context, Product product) {
		this.mContext = context;
		this.mProduct = product;

		init();
	}

	private void init() {
		rootLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.product_buy_online_panel, null);
		xianBalanceText = (TextView) rootLayout.findViewById(R.id.xian_balance_text);
		priceText = (TextView) rootLayout.findViewById(R.id.product_price_text);
		xianPayLayout = rootLayout.findViewById(R.id.xianpay_layout);
		weiPayLayout = rootLayout.findViewById(R.id.weipay_layout);
		baiduPayLayout = rootLayout.findViewById(R.id.baidupay_layout);
		aliPayLayout = rootLayout.findViewById(R.id.alipay_layout);
		weiPayRadioButton = (ImageView) rootLayout.findViewById(R.id.weipay_radiobutton);
		aliPayRadioButton = (ImageView) rootLayout.findViewById(R.id.alipay_radiobutton);
		baiduPayRadioButton = (ImageView) rootLayout.findViewById(R.id.baidupay_radiobutton);
		xianPayRadioButton = (ImageView) rootLayout.findViewById(R.id.xianpay_radiobutton);
		needToPayText = (TextView) rootLayout.findViewById(R.id.needtopay_text);
		minusText = (TextView) rootLayout.findViewById(R.id.needtopay_minus_text);
		ratioText = (TextView) rootLayout.findViewById(R.id.needtopay_ratio_text);
		xianPayImage = (ImageView) rootLayout.findViewById(R.id.xianpay_image);

		initViews();
		setListeners();
		// Called last so that, even if the callback runs at once, its enableXianLayout is not
		// overwritten by the disableXianLayout in initViews.
		getMyCash();
	}

	private void initViews() {
		disableXianLayout();
		priceText.setText("有闲余额" + "  （￥" + mProduct.getPrice() + "）");
		setCalText();
	}

	private void setListeners() {
		weiPayLayout.setOnClickListener(radioClickListener);
		baiduPayLayout.setOnClickListener(radioClickListener);
		aliPayLayout.setOnClickListener(radioClickListener);
		xianPayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onXianLayoutClick();

			}
		});
	}

	public View getView() {
		return rootLayout;
	}

	private void getMyCash() {
		ControllerFactory.self().getAccount().getTotal(new EventListener() {

			@Override
			public void onEvent(EventId id, EventArgs args) {
				// Stops the host BaseActivity's loading state on success and failure alike.
				if (mContext instanceof BaseActivity) {
					((BaseActivity) mContext).stopLoading();
				}

				KeyValueEventArgs keyValueArgs = (KeyValueEventArgs) args;
				if (keyValueArgs.isSuccess()) {
					xianBalance = (Double) keyValueArgs.get("current");
					xianBalanceText.setText("" + xianBalance + "");
					// A zero balance leaves the option disabled and not applied, and any other
					// amount applies it by default.
					isUseXianBalance = (xianBalance != 0);
					if (isUseXianBalance) {
						enableXianLayout();
					}
					setCalText();
				} else {
					ToastUtil.show("获取有闲余额失败");
				}

				// The listener is notified whether or not the request succeeded.
				if (onGetXianBalanceListener != null) {
					onGetXianBalanceListener.onGetXianBalance();
				}
			}
		});
	}

	private void setCalText() {
		// The ratio stays 1.0 for any payMode other than the three constants.
		double ratio = 1.0D;
		switch (payMode) {
		case WEI_PAY:
			ratio = 1.006;
			break;
		case ALI_PAY:
			ratio = 1.025;
			break;
		case BAIDU_PAY:
			ratio = 1.0055;
			break;
		}

		// Balance is subtracted only when it is nonzero and isUseXianBalance is true. Example:
		// price 100, balance 30, WeChat gives (100 − 30) × 1.006 = 70.42.
		if (xianBalance != 0 && isUseXianBalance) {
			// A balance above the price shows 0 and hides the formula parts. A balance equal to
			// the price takes the else branch and shows 0.00.
			if (xianBalance > mProduct.getPrice()) {
				minusText.setVisibility(View.GONE);
				ratioText.setVisibility(View.GONE);
				needToPayText.setText("0");
			} else {
				needToPay = (mProduct.getPrice() - xianBalance) * ratio;
				needToPayText.setText("" + String.format("%.2f", needToPay));
				minusText.setText(" = (" + String.format("%.2f", mProduct.getPrice()) + "-" + xianBalance + ")*");
				ratioText.setText("" + ratio);
			}
		} else {
			// Without the balance the formula is price * ratio; for example, price 100 with
			// ALI_PAY gives 102.50.
			minusText.setText(" = " + mProduct.getPrice() + "*");
			needToPay = mProduct.getPrice() * ratio;
			needToPayText.setText(String.format("%.2f", needToPay));
			ratioText.setText("" + ratio);
		}
	}

	private void onXianLayoutClick() {
		// With no balance, a click only redraws the disabled image and the flag stays false.
		if (xianBalance == 0) {
			disableXianLayout();
		} else {
			if (isUseXianBalance) {
				xianPayRadioButton.setImageResource(R.drawable.product_buy_unselected);
			} else {
				xianPayRadioButton.setImageResource(R.drawable.product_buy_selected);
			}
			// The radio image is drawn from the old flag value, then the flag is flipped and the
			// amount recomputed.
			isUseXianBalance = !isUseXianBalance;
			setCalText();
		}
	}

	private void disableXianLayout() {
		xianPayImage.setImageResource(R.drawable.product_buy_xianpay_disable);
	}

	private void enableXianLayout() {
		xianPayImage.setImageResource(R.drawable.product_buy_xianpay);
		// Enabling also marks the balance radio as selected, matching isUseXianBalance, which the
		// callback sets to true just before.
		xianPayRadioButton.setImageResource(R.drawable.product_buy_selected);
	}

	public void setOnGetXianBalanceListener(
			OnGetXianBalanceListener onGetXianBalanceListener) {
		this.onGetXianBalanceListener = onGetXianBalanceListener;
	}

	/**
	 * Callback fired when the balance request made during construction completes, whether it
	 * succeeded or failed.
	 */
	public interface OnGetXianBalanceListener{
		public void onGetXianBalance();
	}
}
