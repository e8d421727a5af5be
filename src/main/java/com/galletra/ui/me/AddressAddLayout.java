/*
 * Builds the address-entry form and turns it into an Address. The constructor loads the province
 * tree from AddressParser, inflates actvy_address_add, finds the views and wires cascading pick
 * dialogs for province, city and district. Each choice is stored as an (index, name) pair, and the
 * index is used to find the next level's list. Picking a higher level clears the lower ones.
 * check() validates every field, and getAddress copies the form into one Address instance that is
 * reused on each call.
 */
package com.galletra.ui.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.Address;
import com.galletra.util.AddressParser;
import com.galletra.util.StringUtils;

import java.util.ArrayList;

public class AddressAddLayout {

	/**
	 * If AddressParser throws, this stays empty and the province dialog opens with no items.
	 */
	private ArrayList<AddressParser.Province> provinceList = new ArrayList<AddressParser.Province>();

	private Context mContext = null;
	private View rootView = null;
	private Address address = new Address();
	public AddressAddLayout(Context context, View.OnClickListener onClickListener)
	{
		mContext = context;
		this.onSaveClickListener = onClickListener;
		// The province data is loaded before any view exists, so the listeners wired below always
		// find a list, even if it is empty.
		getProvinceList();
		rootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.actvy_address_add, null);
		findViews();
		initViews();
		setListeners();
	}
	
	private TextView provinceText = null;
	private TextView cityText = null;
	private TextView areaText = null;
	/**
	 * first is the index within the parent level's list, and second is the display name; null
	 * means nothing has been picked yet.
	 */
	private Pair<Integer, String> province = null;
	private Pair<Integer, String> city = null;
	private Pair<Integer, String> area = null;
	private EditText addressEdit = null;
	private EditText postcodeEdit = null;
	private EditText nameEdit = null;
	private EditText phoneEdit = null;
	private View.OnClickListener onSaveClickListener = null;
	private View saveButton = null;
	
	protected void findViews() {
		provinceText = (TextView) rootView.findViewById(R.id.province_text);
		cityText = (TextView) rootView.findViewById(R.id.city_text);
		areaText = (TextView) rootView.findViewById(R.id.district_text);
		addressEdit = (EditText) rootView.findViewById(R.id.road_edit);
		postcodeEdit = (EditText) rootView.findViewById(R.id.postcode_edit);
		nameEdit = (EditText) rootView.findViewById(R.id.name_edit);
		phoneEdit = (EditText) rootView.findViewById(R.id.phone_edit);
		saveButton = rootView.findViewById(R.id.save_button);
	}

	protected void initViews() {

	}

	protected void setListeners() {
		provinceText.setOnClickListener(createListOnClickListener("省份", provinceText));
		cityText.setOnClickListener(createListOnClickListener("城市", cityText));
		areaText.setOnClickListener(createListOnClickListener("区域", areaText));
		saveButton.setOnClickListener(onSaveClickListener);
	}
	
	private void getProvinceList(){
		try {
			provinceList = AddressParser.instance().getProvinceList();
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}
	
	/**
	 * One factory serves all three fields. title becomes the dialog title, textView shows the
	 * picked name, and the clicked view's id decides which level's items are listed.
	 */
	private View.OnClickListener createListOnClickListener(final String title, final TextView textView) {
		return new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// City needs a chosen province, district needs a chosen city
				if((view==cityText && province==null) || (view==areaText && city==null))
				{
					return;
				}
				
				CharSequence[] items;
				switch (view.getId()) {
				case R.id.province_text:
					items = new CharSequence[provinceList.size()];
					for(int i=0; i<provinceList.size(); i++)
					{
						items[i] = provinceList.get(i).province;
					}
					break;
				case R.id.city_text:
					// province.first indexes provinceList directly. For example, picking the third
					// province stores first=2, so the cities come from
					// provinceList.get(2).cityList.
					ArrayList<AddressParser.City> c = provinceList.get(province.first).cityList;
					items = new CharSequence[c.size()];
					for(int i=0; i<c.size(); i++)
					{
						items[i] = c.get(i).city;
					}
					break;
				case R.id.district_text:
					// The district list is found through two stored indexes, province.first and
					// then city.first, so both must still refer to the current lists.
					ArrayList<String> d = provinceList.get(province.first).cityList.get(city.first).districtList;
					items = new CharSequence[d.size()];
					for(int i=0; i<d.size(); i++)
					{
						items[i] = d.get(i);
					}
					break;
				default:
					items = new CharSequence[0];
				}
				// The items are copied into a final local so the dialog's inner listener can read
				// the picked entry.
				final CharSequence[] sequences = items;
				new AlertDialog.Builder(mContext).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText(sequences[which]);
						// The branch is chosen by view identity, so the reset logic runs only for
						// the field that was tapped.
						if (view == provinceText) {
							province = new Pair<Integer, String>(which, (String) sequences[which]);
							city = null;
							area = null;
							// A lower level's index would be meaningless under a new parent, so it
							// is nulled and its text reset to the placeholder in opaque dark grey
							// (0xff333333). Picked fields turn opaque black.
							cityText.setText("城市");
							cityText.setTextColor(0xff333333);
							areaText.setText("区县");
							areaText.setTextColor(0xff333333);
							provinceText.setTextColor(0xff000000);
						} else if (view == cityText) {
							city = new Pair<Integer, String>(which, (String) sequences[which]);
							area = null;
							areaText.setText("区县");
							areaText.setTextColor(0xff333333);
							cityText.setTextColor(0xff000000);
						} else if (view == areaText) {
							area = new Pair<Integer, String>(which, (String) sequences[which]);
							areaText.setTextColor(0xff000000);
						}
						dialog.dismiss();
					}

				}).show();
			}

		};
	};
	
	public View getView() {
		return rootView;
	}
	
	/**
	 * Precondition: check() returned true; otherwise a null pair throws here. The same Address
	 * object is returned each time, so later calls change earlier results.
	 */
	public Address getAddress(){
		address.setProvince(province.second);
		address.setCity(city.second);
		address.setDistrict(area.second);
		address.setAddress(addressEdit.getText().toString());
		address.setName(nameEdit.getText().toString());
		address.setPhone(phoneEdit.getText().toString());
		address.setPostCode(postcodeEdit.getText().toString());
		return address;
	}
	/**
	 * The form is complete only when all three levels are picked and the road, postcode, name and
	 * phone fields are all non-empty as judged by StringUtils.isEmpty.
	 */
	public boolean check(){
		return province!=null && city!=null &&  area!=null &&
				!StringUtils.isEmpty(addressEdit.getText().toString()) && 
				!StringUtils.isEmpty(postcodeEdit.getText().toString()) &&
				!StringUtils.isEmpty(nameEdit.getText().toString()) &&
				!StringUtils.isEmpty(phoneEdit.getText().toString());
	}
	
	public void hideSaveButton(){
		saveButton.setVisibility(View.GONE);
	}
}
