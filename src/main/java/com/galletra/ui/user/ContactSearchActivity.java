/*
 * Filters a contact list passed in by the caller as the user types and returns a name through the
 * activity result. onCreate reads the "nameList" extra, then calls findViews, initViews and
 * setListeners in that order, since each uses views set by the one before. Each text change
 * rebuilds the adapter's list and shows a header row that repeats the query. Tapping the header
 * returns the typed text, tapping a result returns that user's name, and cancel returns
 * RESULT_CANCELED.
 */
package com.galletra.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.User;
import com.galletra.ui.base.BaseActivity;
import com.galletra.ui.list.UserItemAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.util.StringUtils;

import java.util.ArrayList;

public class ContactSearchActivity extends BaseActivity{
	private EditText searchEdit=null;
	private View cancelText=null;
	
	private ListView listView=null;
	
	/**
	 * Comes from the caller; searchList needs it non-null, so the "nameList" extra is required.
	 */
	private ArrayList<User> nameList=null; 
	
	private TextView headerText=null;
	private View headerView=null;
	
	private UserAdapter mAdapter=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_search_activity);
		nameList=getIntent().getParcelableArrayListExtra("nameList");
		findViews();
		initViews();
		setListeners();
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim,R.anim.no_anim);
	}
	protected void findViews() {
		searchEdit=(EditText)findViewById(R.id.search_edit);
		cancelText=findViewById(R.id.cancel_text);
		listView=(ListView)findViewById(R.id.listview);
	}
	protected void initViews() {
		listView.setDividerHeight(0);
		// getHeaderView also sets headerText, which the next line needs.
		headerView=getHeaderView();
		headerText.setText("@");
		// The header stays in the list but is hidden until there is a query.
		headerView.setVisibility(View.INVISIBLE);
		listView.addHeaderView(headerView);
		mAdapter=new UserAdapter(getActivity(),new ArrayList<User>());
		listView.setAdapter(mAdapter);
	}
	protected void setListeners() {
		searchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The query is stored in the adapter before the new list, so the redrawn rows
				// highlight the current text.
				if(!StringUtils.isEmpty(s.toString())){
					headerView.setVisibility(View.VISIBLE);
					headerText.setText("@"+s.toString());
					
					mAdapter.s=s.toString();
					mAdapter.list=searchList(s.toString());
					mAdapter.notifyDataSetChanged();
				}
				else{
					headerView.setVisibility(View.INVISIBLE);
					// An empty query clears the current list in place rather than replacing it.
					mAdapter.list.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				
				Intent data=new Intent();
				
				setResult(RESULT_CANCELED,data);
				onBackPressed();
				
				finish();
			}
		});
		headerView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				
				Intent data=new Intent();
				// Returns the raw typed text, which need not match any contact.
				data.putExtra("name",searchEdit.getText().toString());
				
				setResult(RESULT_OK,data);
				onBackPressed();
				
				finish();
			}
		});
	}
	protected View getHeaderView(){
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView=inflater.inflate(R.layout.contact_search_header,null);
		headerText=(TextView)headerView.findViewById(R.id.text);
		return headerView;
	}
	
	/**
	 * Keeps names that contain s as a case-sensitive substring and skips the "*" recent copies, so
	 * each contact appears once. For example, s "bc" keeps "abcd" but not "ABCD". Names must be
	 * non-empty.
	 */
	private ArrayList<User> searchList(String s){
		ArrayList<User> list=new ArrayList<User>();
		for(int i=0;i<nameList.size();i++){
			if(nameList.get(i).getName().substring(0,1).equals("*"))continue;
			if(nameList.get(i).getName().contains(s)){
				list.add(nameList.get(i));
			}
		}
		return list;
	}
	
	class UserAdapter extends UserItemAdapter{
		/**
		 * The current query, read by holderRestore to place the highlight.
		 */
		public String s="";
		public UserAdapter(Context context, ArrayList<User> list) {
			super(context, list);
		}
		@Override
		protected void hideView(UserViewHolder viewHolder) {
			viewHolder.attentionButton.setVisibility(View.INVISIBLE);
		}
		@Override
		protected void holderRestore(View convertView, ViewHolder holder, final int position) {
			super.holderRestore(convertView,holder,position);
			UserViewHolder tag=(UserViewHolder)holder;
			tag.userName=(TextView)convertView.findViewById(R.id.user_name);
			String name=list.get(position).getName();
			SpannableStringBuilder sp=new SpannableStringBuilder(name);
			// Every listed name contains s, so start is at least 0. For name "abcde" and s "cd",
			// start is 2 and end is 4, so characters 2 and 3 are colored.
			int start=name.indexOf(s);
			int end=start+s.length();
			sp.setSpan(new ForegroundColorSpan(Color.rgb(238, 80, 55)),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tag.userName.setText(sp);

			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					
					Intent data=new Intent();
					// Returns the user's full name, not just the highlighted part.
					data.putExtra("name",mAdapter.list.get(position).getName());
					
					setResult(RESULT_OK,data);
					onBackPressed();
					finish();
				}
			});
		}
	}
}
