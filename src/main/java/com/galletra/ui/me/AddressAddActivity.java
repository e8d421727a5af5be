/*
 * Collects a new recipient address and returns it to the caller. The form comes from
 * AddressAddLayout, and both the top-right "保存" area and the layout's own save button send clicks
 * to this activity's onClick. onClick has the layout validate every field, then uploadAddress
 * builds the Address and sends it through the user controller. On success the returned id is set
 * on the address, which is passed back as a bundle extra "address" with RESULT_OK before the
 * screen closes.
 */
package com.galletra.ui.me;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Address;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.ToastUtil;

import org.xmlpull.v1.XmlPullParser;

public class AddressAddActivity extends DefaultActionBarActivity implements View.OnClickListener{
	
	AddressAddLayout layout = null;
	Address address = null;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Every back exit gets the slide-out animation, including the one after a successful save.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		topRightLayout.setOnClickListener(this);
	}
	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		layout = new AddressAddLayout(getActivity(), this);
		return layout.getView();
	}
	
	@Override
	protected View getRightWidget(LayoutInflater inflater) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView textView = new TextView(this);
		textView.setText("保存");
		textView.setLayoutParams(layoutParams);
		// The selector is parsed as a colour state list, so the text colour follows the view's
		// state. A parse failure is swallowed and the default colour stays. The parser is closed
		// in finally either way, and the cast holds because Resources.getXml returns an
		// XmlResourceParser.
		XmlPullParser xrp = getResources().getXml(R.drawable.selector_publish_text);
		try {
			ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
			textView.setTextColor(csl);

		} catch (Exception e) {
		} finally {
			((XmlResourceParser) xrp).close();
		}
		return textView;
	}

	@Override
	protected String getActionTitle() {
		return "添加收货人信息";
	}
	
	private void uploadAddress(){
		startLoading("正在加载");
		// The address is kept in a field so the callback can write the server id onto this same
		// object.
		address = layout.getAddress();
		ControllerFactory.self().getUser().uploadAddress(address, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				// The cast assumes uploads report back with StringEventArgs, whose value on
				// success is the new address id.
				StringEventArgs stringArgs = (StringEventArgs) args;
				if(stringArgs.isSuccess())
				{					
					address.setId(stringArgs.getValue());
					Intent intent = new Intent();
					intent.putExtra("address", address.toBundle());		
					setResult(RESULT_OK, intent);
					onBackPressed();
				}else
				{
					ToastUtil.show("添加失败");
				}
			}
		}));
	}
	@Override
	public void onClick(View v) {
		// check() must pass before uploadAddress, because getAddress dereferences the province,
		// city and district pairs, which stay null until they are picked.
		if(!this.layout.check())
		{
			ToastUtil.show("请填写完整的收货人信息");
		}else
		{
			uploadAddress();
		}
	}
}
