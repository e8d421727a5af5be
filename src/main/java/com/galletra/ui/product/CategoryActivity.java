package com.galletra.ui.product;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galletra.util.CategoryParser;

import java.util.ArrayList;

/**
 * Child-category picker of FindActivity: lists the children of the category "key" and returns
 * "category" = [key, page], where page is the child's position plus one (page 0 is "all").
 */
public class CategoryActivity extends com.galletra.ui.publish.CategoryActivity {
	private ListView mListView;

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		mListView = (ListView) super.getContentWidget(inflater);
		return mListView;
	}

	@Override
	protected void initViews() {
		getIntent().putExtra("category", CategoryParser.instance().getFirstCategory(getIntent().getStringExtra("key")));
		super.initViews();
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Integer> category = new ArrayList<Integer>();
				category.add(Integer.valueOf(getIntent().getStringExtra("key")));
				category.add(position + 1);
				setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("category", category));
				finish();
			}
		});
	}
}
