/*
 * Records that an order has been shipped. onCreate reads the order from the 'order' bundle extra
 * and wires three buttons: a dial list, a courier picker and the send button; the action-bar
 * confirm text calls the same delivery method. The courier picker stores a company id as the tag
 * of its text view, and delivery reads that tag back, checks the inputs and asks for confirmation.
 * It then sends the updated order, and on success the screen returns RESULT_OK and closes.
 */
package com.galletra.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Order;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.component.ListDialog;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDeliveryActivity extends DefaultActionBarActivity {

	@Override
	protected String getActionTitle() {
		return "发货";
	}

	@Override
	protected View getRightWidget(LayoutInflater inflater) {
		// A plain text view centred vertically in the action bar; clicking it does the same as the
		// delivery button.
		RelativeLayout.LayoutParams layoutParams = 
				new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);	
		TextView textView = new TextView(this);
		textView.setText("确认");
		textView.setLayoutParams(layoutParams);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				delivery();
			}
		});
		
		return textView;
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_order_delivery, null);
	}

	private Order mOrder = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// delivery changes mOrder just before sending it, so this object is what the request
		// carries.
		mOrder = Order.fromBundle(getIntent().getBundleExtra("order"));
		
		findViewById(R.id.phone_transfer_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showPhone();
				
			}
		});
		TextView txtCompany = (TextView)findViewById(R.id.select_transfer_button);
		txtCompany.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showCompany();
				
			}
		});
		findViewById(R.id.delivery_button).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				delivery();
				
			}
		});
	}
	
	/**
	 * Each dialog key picks the number to dial. ACTION_DIAL only opens the dialer with the number
	 * filled in and places no call. A key outside 0–3 would dial an empty number.
	 */
	private void showPhone() {
		List<Pair<Integer, String>> items = new ArrayList<Pair<Integer,String>>();
		items.add(Pair.create(0, "顺丰：400-811-1111"));
		items.add(Pair.create(1, "申通：400-889-5543"));
		items.add(Pair.create(2, "圆通：95554"));
		items.add(Pair.create(3, "EMS：11183"));
		
		new ListDialog(this)
			.setTitle("点击拨号")
			.setItemsByKeyText(items)
			.setListener(new ListDialog.OnSelectListener() {
				
				@Override
				public void onSelect(int key, String text) {
					String phone = "";
					switch(key) {
					case 0: 
						{
							phone = "400-811-1111";
						}
						break;
					case 1: 
						{
							phone = "400-889-5543";
						}
						break;
					case 2: 
						{
							phone = "95554";
						}
						break;
					case 3: 
						{
							phone = "11183";
						}
						break;
					}
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + phone));
					startActivity(intent);
				}
			})
			.show();
	}
	
	private void showCompany() {
		List<Pair<Integer, String>> items = new ArrayList<Pair<Integer,String>>();
		items.add(Pair.create(0, "顺丰"));
		items.add(Pair.create(1, "申通"));
		items.add(Pair.create(2, "圆通"));
		items.add(Pair.create(3, "EMS"));
		items.add(Pair.create(10, "其他"));
		
		new ListDialog(this)
			.setTitle("选择快递公司")
			.setItemsByKeyText(items)
			.setListener(new ListDialog.OnSelectListener() {
				
				@Override
				public void onSelect(int key, String text) {
					// Maps dialog keys to company ids as 0→2, 1→5, 2→4 and 3→3; key 10, or any key
					// not listed, keeps 1. For example, picking key 2 tags the picker with 4.
					int id = 1;
					switch(key) {
					case 0: 
						{
							id = 2;
						}
						break;
					case 1: 
						{
							id = 5;
						}
						break;
					case 2: 
						{
							id = 4;
						}
						break;
					case 3: 
						{
							id = 3;
						}
						break;
					}
					
					TextView txt = (TextView)findViewById(R.id.select_transfer_button);
					txt.setText(text);
					// The tag is an Integer. delivery compares its string form with "1" and parses
					// it back, and a missing tag means no company has been chosen yet.
					txt.setTag(id);
					
					// The name field is shown only for key 10 and is cleared on every pick, so a
					// name typed for an earlier choice is never sent with another company.
					findViewById(R.id.transfer_company_txt).setVisibility(key == 10 ? View.VISIBLE : View.GONE);
					((TextView)findViewById(R.id.transfer_company_txt)).setText("");
				}
			})
			.show();
	}

	private void delivery() {
		final TextView selectCompany = (TextView)findViewById(R.id.select_transfer_button);
		final EditText transferCompany = (EditText)findViewById(R.id.transfer_company_txt);
		final EditText transferNumber = (EditText)findViewById(R.id.transfer_number_txt);
		
		// The checks run in order and each failure overwrites text, so only the last failing check
		// is shown. With no company and an empty waybill number, the message asks for the number.
		String text = null;
		if(selectCompany.getTag() == null) {
			text = "请选择快递公司";
		}
		
		if(selectCompany.getTag() != null && selectCompany.getTag().toString().equals("1") && transferCompany.getText().toString().equals(""))
			text = "请填写快递公司名称";
		
		if(transferNumber.getText().toString().equals(""))
			text = "请填写正确的运单号";
		
		// The confirmation dialog appears only when every check passes, and the order is not
		// changed until its positive button is pressed.
		if(text != null)
			new AlertDialog.Builder(this).setTitle("提示").setMessage(text)
				.setPositiveButton("我知道了", null).show();
		else {
			new AlertDialog.Builder(this)
			.setTitle("确定已经发货了？")
			.setMessage("发货15天后，若买家未确认收货，货款将打入您的账户。请保证诚信，如执行虚假操作，被举报且经查证后，将会执行包括封号以内的惩罚。")
			.setPositiveButton("确认发货", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					// Reads the input fields at confirm time, so edits made while the dialog was
					// open are included.
					mOrder.setWayBillNumber(transferNumber.getText().toString());
					mOrder.setWayBillCompanyId(Integer.parseInt(selectCompany.getTag().toString()));
					
					// company id 1 stands for "other", whose name is typed in by hand
					if(mOrder.getWayBillCompanyId() == 1) {
						mOrder.setWayBillCompanyName(transferCompany.getText().toString());
					}
					
					ControllerFactory.self().getOrder().delivery(mOrder
							, createUIEventListener(new EventListener() {
						
						@Override
						public void onEvent(EventId id, EventArgs args) {
							stopLoading();
							// RESULT_OK is set only on success. On failure the screen stays open
							// with its inputs, so the user can try again.
							if(StatusEventArgs.isSuccess(args)) {
								setResult(RESULT_OK);
								finish();
							} else 
								ToastUtil.show("发货失败");
						}
					}));
					
					// The callback stops this indicator in both outcomes.
					startLoading("");
				}
			})
			.setNegativeButton("取消", null)
			.show();
		}
	}
}
