/*
 * Shows a list of categories and lets the user drill down until a category with no children is
 * picked. With no "category" extra the list holds the parser's top-level categories; otherwise it
 * holds that category's children. Each tap adds the item's key to the "categoryList" extra and its
 * label to the "value" extra. A tapped parent opens another instance of this activity for a
 * result. A tapped leaf returns both extras, and each waiting level passes them back up.
 */
package com.galletra.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.Category;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.util.CategoryParser;
import com.galletra.util.StringUtils;

import java.util.ArrayList;

public class CategoryActivity extends DefaultActionBarActivity {

	private ListView mListView;
	private CategoryAdapter mAdapter = null;
	private Category category = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a deeper level returns RESULT_OK, its data is forwarded unchanged and this level
		// finishes too, so the whole chain closes. A cancelled child leaves this level open for
		// another choice.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListView.setDividerHeight(0);
		category = getIntent().getParcelableExtra("category");
		mAdapter  = new CategoryAdapter(getActivity(),category==null?CategoryParser.instance().getCategorieList():category.getChildCategories(), new ViewHolderCreator() {
			
			@Override
			public ViewHolder createViewHolder() {
				return new CategoryViewHolder();
			}
		});
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Category c = mAdapter.list.get(position);
				Intent intent = new Intent(); 
				// Holds the keys chosen at earlier levels and is absent at the top level.
				ArrayList<Integer> categoryList = getIntent().getIntegerArrayListExtra("categoryList");
				if(categoryList==null) categoryList = new ArrayList<Integer>();
				// copy so the path stored in this activity's own intent is not changed
				else categoryList = new ArrayList<Integer>(categoryList);
				categoryList.add(Integer.valueOf(c.getKey()));
				intent.putExtra("categoryList", categoryList);
				// An empty child list marks a leaf, which ends the selection here.
				if(c.getChildCategories().size()==0){
					String last = getIntent().getStringExtra("value");
					if(!StringUtils.isEmpty(last)){
						// Labels build up joined by "-": a previous "A" plus a tapped "B" gives
						// "A-B".
						intent.putExtra("value", last+"-"+c.getValue());
					}else{
						intent.putExtra("value", c.getValue());
					}
					setResult(RESULT_OK, intent);
					finish();
				}else{
					intent.setClass(getActivity(), CategoryActivity.class);
					intent.putExtra("category", c);
					String last = getIntent().getStringExtra("value");
					if(!StringUtils.isEmpty(last)){
						intent.putExtra("value", last+"-"+c.getValue());
					}else{
						intent.putExtra("value", c.getValue());
					}
					// The request code is not checked in onActivityResult; only resultCode
					// decides.
					startActivityForResult(intent,0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}	
			}
		});
	}

	@Override
	protected String getActionTitle() {
		return "分类";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		mListView = new ListView(getActivity());
		return mListView;
	}
	
	class CategoryViewHolder extends ViewHolder {
		public TextView text;
	}
	
	class CategoryAdapter extends ListBaseAdapter<Category>{

		public CategoryAdapter(Context context, ArrayList<Category> list,ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected void holderRestore(View view, ViewHolder holder, int position) {
			CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
			// The text view is found again on every call and then given the category's label.
			viewHolder.text = (TextView) view.findViewById(R.id.text);
			viewHolder.text.setText(list.get(position).getValue());
		}

		@Override
		protected int getItemResID() {
			return R.layout.lvitem_category;
		}
		
	}
	
}
