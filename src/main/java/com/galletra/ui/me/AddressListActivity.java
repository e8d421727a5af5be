/*
 * Lists the user's saved addresses and lets them pick one or add one. initViews starts the
 * asynchronous fetch and installs an empty adapter, and a successful fetch replaces the adapter's
 * list. Tapping a row returns that address as bundle extra "address" with RESULT_OK. The top-right
 * button opens AddressAddActivity for a result and appends the address it returns. The row whose
 * id matches the id in the "address" SharedPreferences is drawn highlighted.
 */
package com.galletra.ui.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.AddressListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Address;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AddressListActivity extends DefaultActionBarActivity{
	private static final int REQUEST_FOR_ADDRESS = 1;
	private ListView rootView = null;
	private AddressAdapter mAdapter = null;
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Only request code 1 with RESULT_OK and non-null data adds a row. The bundle already
	        // carries the id the server assigned in AddressAddActivity.
	        if (requestCode == REQUEST_FOR_ADDRESS) {
	            if (resultCode == RESULT_OK) {
	            	if(data!=null)
	            	{
	            		Address address = Address.fromBundle(data.getBundleExtra("address"));
	    	            mAdapter.list.add(address);
	    	            mAdapter.notifyDataSetChanged();
	            	}
	            }
	        }
	    }

	@Override
	protected void initViews() {
		super.initViews();
		getAddressList();
		// The adapter starts with an empty list, which the fetch callback replaces on success.
		mAdapter = new AddressAdapter(getActivity(), new ArrayList<Address>(),null);
		rootView.setAdapter(mAdapter);
		// The list divider is removed because each row draws its own divider view.
		rootView.setDividerHeight(0);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		topRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), AddressAddActivity.class);
				startActivityForResult(intent, REQUEST_FOR_ADDRESS);
				overridePendingTransition(R.anim.push_up_in, R.anim.hold);
			}
		});
	}

	@Override
	protected String getActionTitle() {
		return "收货人信息";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		rootView = new ListView(getActivity());
		return rootView;
	}
	
	@Override
	protected View getRightWidget(LayoutInflater inflater) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView textView = new TextView(this);
		textView.setText("添加");
		textView.setLayoutParams(layoutParams);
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

	private void getAddressList(){
		startLoading("正在加载");
		// The callback reuses one stopLoading call for success and failure, so the spinner always
		// closes once a response arrives.
		ControllerFactory.self().getUser().listAddress(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				AddressListEventArgs addressListEventArgs = (AddressListEventArgs) args;
				if(addressListEventArgs.isSuccess())
				{
					ArrayList<Address> addressList = addressListEventArgs.getAddresseList();
					// A successful response with a null list leaves the current rows unchanged. A
					// failed response only shows a toast.
					if(addressList!=null)
					{
						mAdapter.list = addressList;
						mAdapter.notifyDataSetChanged();
					}
				}else
				{
					ToastUtil.show("获取失败");
				}
				stopLoading();
			}
		});
	}
	
	class AddressAdapter extends ListBaseAdapter<Address>{
		public AddressAdapter(Context c, ArrayList<Address> l, ViewHolderCreator holderCreator) {
			super(c, l, holderCreator);
		}

		@Override
		protected void holderRestore(View view, ViewHolder holder, int position) {
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row layout is inflated on every call and convertView is ignored, so rows are
			// never recycled.
			AddressInfoLayout addressInfoLayout = new AddressInfoLayout(getActivity(),list.get(position));
			addressInfoLayout.hideArrow();
			// The stored id marks the currently selected address
			SharedPreferences sharedPreferences = getSharedPreferences("address", MODE_PRIVATE);
			// SharedPreferences are read for every row, so a changed stored id shows up on the
			// next redraw.
			String idString = sharedPreferences.getString("id", "");
			if(idString.equals(list.get(position).getId()))
			{
				addressInfoLayout.showSelectedRect();
			}
			
			addressInfoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// position is captured as final so each row's listener returns its own
					// address.
					intent.putExtra("address", list.get(position).toBundle());		
					setResult(RESULT_OK, intent);
					onBackPressed();
				}
			});
			return addressInfoLayout.getView();
		}

		@Override
		protected int getItemResID() {
			return 0;
		}
	}
}
