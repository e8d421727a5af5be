/*
 * Shows a full-screen list of countries and returns the tapped one to the caller. getContentWidget
 * builds the ListView and fills its adapter from getList, which parses a JSON array held in a raw
 * resource into ContryItem objects. setListeners relies on contryListView and mAdapter already
 * being set, so it must run after getContentWidget. A tap puts the item's name and code into a
 * result Intent, sets RESULT_OK and closes the screen. The adapter shows a letter header above a
 * row only when that row's first letter differs from the row before it.
 */
package com.galletra.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.object.ContryItem;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryListActivity extends DefaultActionBarActivity {

	protected ListView contryListView = null;

	private ContryListAdapter mAdapter = null;

	@Override
	protected void setListeners() {
		super.setListeners();
		contryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes the same list the adapter renders, so the extras match the
				// tapped row.
				intent.putExtra("name", mAdapter.list.get(position).name);
				intent.putExtra("code", mAdapter.list.get(position).code);

				setResult(RESULT_OK, intent);

				// Closing through onBackPressed delivers the result set just above to the activity
				// that started this one.
				onBackPressed();
			}
		});
	}

	@Override
	protected String getActionTitle() {
		return "选择国家和地区";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		contryListView = new ListView(this);
		contryListView.setDividerHeight(0);
		contryListView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.addView(contryListView);

		ArrayList<ContryItem> list = getList();
		mAdapter = new ContryListAdapter(this, list,
				new ViewHolderCreator() {
					@Override
					public ViewHolder createViewHolder() {
						return new ContryViewHolder();
					}
				});
		contryListView.setAdapter(mAdapter);

		return linearLayout;
	}

	/**
	 * Reads the whole resource as text, parses it as a JSON array and builds one ContryItem per
	 * object. On an encoding, IO or JSON error it prints the trace and returns the items gathered
	 * so far. That list is empty if parsing failed at the start.
	 */
	private ArrayList<ContryItem> getList() {
		ArrayList<ContryItem> list = new ArrayList<ContryItem>();
		InputStream is = null;

		try {
			is = getResources().openRawResource(
					R.raw.zh_zero_code);
			InputStreamReader reader = new InputStreamReader(is, "utf-8");
			BufferedReader textReader = new BufferedReader(reader);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = textReader.readLine()) != null) {
				// readLine drops line breaks; joining the lines is harmless because whitespace
				// between JSON tokens carries no meaning.
				sb.append(line);
			}

			JSONArray jsonArray = new JSONArray(sb.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				ContryItem item = new ContryItem(jsonItem);
				list.add(item);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream on the error paths too; the reader wrappers
			// are not closed separately.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * Binds each country row's views from the shared list through holderRestore; the row layout
	 * comes from getItemResID.
	 */
	class ContryListAdapter extends ListBaseAdapter<ContryItem> {

		public ContryListAdapter(Context context,
				ArrayList<ContryItem> list, ViewHolderCreator creator) {
			super(context, list, creator);
		}

		@Override
		protected void holderRestore(View convertView, ViewHolder viewHolder,
				int position) {
			ContryViewHolder holder = (ContryViewHolder) viewHolder;
			holder.letterText = (TextView) convertView
					.findViewById(R.id.country_item_letter_text);
			holder.contryText = (TextView) convertView
					.findViewById(R.id.country_item_country_text);
			holder.codeText = (TextView) convertView
					.findViewById(R.id.country_item_code_text);

			// The first row always shows a header, and its text is the literal A rather than that
			// item's firstLetter.
			if (position == 0) {
				holder.letterText.setText("A");
				holder.letterText.setVisibility(View.VISIBLE);
			} else {
				// Example: rows with letters A, A, B show a header on row 0, hide it on row 1 and
				// show "B" on row 2.
				if (list.get(position).firstLetter
						.equals(list.get(position - 1).firstLetter)) {
					holder.letterText.setVisibility(View.GONE);
				} else {
					holder.letterText.setText(list.get(position).firstLetter);
					holder.letterText.setVisibility(View.VISIBLE);
				}
			}

			holder.contryText.setText(list.get(position).name);
			// A code of 44 is shown as "+44".
			holder.codeText.setText("+" + list.get(position).code);
		}

		@Override
		protected int getItemResID() {
			return R.layout.country_item;
		}

	}

	/**
	 * Holds the three text views that holderRestore looks up and fills for a row.
	 */
	class ContryViewHolder extends ViewHolder {

		public TextView letterText = null;
		public TextView contryText = null;
		public TextView codeText = null;

	}

}
