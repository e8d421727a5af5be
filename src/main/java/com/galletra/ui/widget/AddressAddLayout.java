/*
 * Builds the form for entering a shipping address. The constructor loads the province tree from
 * AddressParser, inflates R.layout.address_add, then looks up views and sets listeners, in that
 * order, because setListeners uses the views that findViews stored. Province, city and district
 * are picked from three chained dialogs. Each pick is kept as a Pair of list index and name, and
 * the index selects the list shown by the next dialog. check() reports whether every pick and text
 * field is filled, and getAddress() copies them into one Address object that is reused on each
 * call.
 */
package com.galletra.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

/**
 * 添加收获地址布局类
 *
 */
public class AddressAddLayout {
	private ArrayList<AddressParser.Province> provinceList = new ArrayList<AddressParser.Province>();
	
	private Context mContext = null;
	
	private View rootView = null;
	
	//保存用户信息
	private Address address = new Address();
	private TextView provinceText = null;
	private TextView cityText = null;
	private TextView areaText = null;
	
	/**
	 * Each pick holds its position in the list it was chosen from plus its label; province.first
	 * indexes provinceList and city.first indexes that province's cityList.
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
	
	/**
	 * @param context
	 * @param onSaveClickListener
	 */
	public AddressAddLayout(Context context, View.OnClickListener onSaveClickListener) {
		mContext = context;
		this.onSaveClickListener = onSaveClickListener;
		
		// If parsing throws, the exception is only printed and provinceList keeps the empty list
		// it was initialised with, so the province dialog opens with no items.
		getProvinceList();

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.address_add, null);
		
		findViews();
		initViews();
		setListeners();
	}
	
	protected void findViews() {
		provinceText = (TextView)rootView.findViewById(R.id.province_text);
		cityText = (TextView)rootView.findViewById(R.id.city_text);
		areaText = (TextView)rootView.findViewById(R.id.district_text);
		addressEdit = (EditText)rootView.findViewById(R.id.road_edit);
		postcodeEdit = (EditText)rootView.findViewById(R.id.postcode_edit);
		nameEdit = (EditText)rootView.findViewById(R.id.name_edit);
		phoneEdit = (EditText)rootView.findViewById(R.id.phone_edit);
		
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
	
	/**
	 * 从AddressParser解析出省市区信息的列表
	 */
	private void getProvinceList() {
		try {
			provinceList = AddressParser.instance().getProvinceList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener createListOnClickListener(final String title, final TextView textView) {
		return new View.OnClickListener() {

			public void onClick(final View view) {
				
				// A city dialog opens only after a province is chosen, and a district dialog only
				// after a city, since their lists are reached through province.first and
				// city.first.
				if (!(view == cityText && province == null) && !(view == areaText && city == null)) {
					CharSequence[] items = null;
					switch (view.getId()) {
					case R.id.province_text:
						items = new CharSequence[provinceList.size()];
						for (int i = 0; i < provinceList.size(); i++) {
							items[i] = provinceList.get(i).province;
						}
						break;
					case R.id.city_text:
						ArrayList<AddressParser.City> cityList = provinceList.get(province.first).cityList;
						items = new CharSequence[cityList.size()];
						for (int i = 0; i < cityList.size(); i++) {
							items[i] = cityList.get(i).city;
						}
						break;
					case R.id.district_text:
						ArrayList<String> districtList = provinceList.get(province.first).cityList.get(city.first).districtList;
						items = new CharSequence[districtList.size()];
						for (int i = 0; i < districtList.size(); i++) {
							items[i] = districtList.get(i);
						}
						break;
					default:
						items = new CharSequence[0];
					}
					// Copied into a final local so the item listener below can read the chosen
					// label by index.
					final CharSequence[] sequences = items;
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(title)
					.setItems(items, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							textView.setText(sequences[which]);
							
							// Choosing a province resets city and area to null, and choosing a
							// city resets area, so a saved index never points into another
							// province's or city's list.
							if (view == provinceText) {
								province = new Pair<Integer, String>(which, (String)sequences[which]);
								city = null;
								area = null;
								provinceText.setTextColor(Color.BLACK);
							}
							else if (view == cityText) {
								city = new Pair<Integer, String>(which, (String)sequences[which]);
								area = null;
								cityText.setTextColor(Color.BLACK);
							}
							else if (view == areaText) {
								area = new Pair<Integer, String>(which, (String)sequences[which]);
								areaText.setTextColor(Color.BLACK);
							}
							dialog.dismiss();
						}
					})
					.show();
				}
				
			}
		};
	}
	
	public View getView() {
		return rootView;
	}

	/**
	 * 获取用户输入的地址信息
	 * @return
	 */
	public Address getAddress() {
		// Reads province, city and area directly, so all three must be chosen, which check()
		// confirms; the same Address instance is updated and returned each time.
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
	 * 检验用户输入是否合法
	 * @return
	 */
	public boolean check() {
		// True only when all three picks exist and all four text fields are non-empty according to
		// StringUtils.isEmpty; the text is not trimmed here.
		return province != null && city != null && area != null
				&& !StringUtils.isEmpty(addressEdit.getText().toString())
				&& !StringUtils.isEmpty(postcodeEdit.getText().toString())
				&& !StringUtils.isEmpty(nameEdit.getText().toString())
				&& !StringUtils.isEmpty(phoneEdit.getText().toString());
	}

	/**
	 * GONE removes the button from the layout so it takes no space; its click listener stays
	 * attached.
	 */
	public void hideSaveButton() {
		saveButton.setVisibility(View.GONE);
	}
}
