/*
 * Shows a fixed contact list sorted by the pinyin form of each name, with a letter bar on the
 * right and a floating letter overlay, and returns the chosen name to the activity that started
 * it. getContentWidget creates the list and letter bar, initViews then adds the overlay window and
 * the adapter, and setListeners wires the row and cancel clicks, so that order is required. Row 0
 * is a search entry that opens ContactSearchActivity, and its result is passed on through
 * onActivityResult. Every result carries the "index" extra copied from this activity's launching
 * intent.
 */
package com.galletra.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.User;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.list.UserItemAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.widget.LetterSideBar;
import com.galletra.util.StringUtils;
import com.galletra.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;

public class ContactListActivity extends DefaultActionBarActivity {
	
	private ListView listView=null;
	private ContactAdapter mAdapter=null;
	private LetterSideBar letterSideBar=null;
	/**
	 * Letter overlay, handed to the letter bar in initViews; it is added to the window manager
	 * there and removed in onDestroy.
	 */
	private TextView mDialogText=null;
	private WindowManager mWindowManager=null;
	
	/**
	 * Gets each name without the "*" prefix, in creation order; this list is not sorted.
	 */
	private ArrayList<String> nameList=new ArrayList<String>();

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Only a successful search result with data is passed on; a cancel from search leaves this
		// screen open.
		if(data!=null){
			if(resultCode==RESULT_OK){
				// The search screen never sets "index", so it is copied from this activity's own
				// launching intent, defaulting to 0.
				data.putExtra("index",getIntent().getIntExtra("index",0));
				
				setResult(RESULT_OK,data);
				onBackPressed();
				finish();
			}
		}
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Called after super so the hold / push_down_out pair replaces the default exit animation.
		overridePendingTransition(R.anim.hold,R.anim.push_down_out);
	}
	@Override
	protected void onDestroy(){
		// Both stay null if initViews never ran; the overlay was added straight to the window
		// manager, so it must be removed by hand.
		if(mWindowManager!=null&&mDialogText!=null){
			mWindowManager.removeView(mDialogText);
		}
		super.onDestroy();
	}
	@Override
	public void initViews() {
		super.initViews();
		
		// The overlay starts invisible; the letter bar receives it further down.
		mDialogText=new TextView(getActivity());
		mDialogText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dip2px(getActivity(), 22));
		mDialogText.setTextColor(Color.WHITE);
		mDialogText.setGravity(Gravity.CENTER);
		mDialogText.setVisibility(View.INVISIBLE);
		mDialogText.setBackgroundResource(R.drawable.letter_toast);

		// 80dp square overlay; FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let touches and key input
		// reach the list beneath, and TRANSLUCENT keeps the background's transparency.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(Utils.dip2px(getActivity(),80),Utils.dip2px(getActivity(),80), 
				WindowManager.LayoutParams.TYPE_APPLICATION, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mDialogText, lp);

		// listView and letterSideBar are created in getContentWidget, so that must have run before
		// this line.
		mAdapter=new ContactAdapter(getActivity(),createUsers());
		listView.setAdapter(mAdapter);

		listView.setDividerHeight(0);
		letterSideBar.setListView(listView);
		letterSideBar.setTextView(mDialogText);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent data=new Intent();
				data.putExtra("index",getIntent().getIntExtra("index",0));
				// The list has no header views, so position indexes the adapter list directly; row
				// 0 has its own click listener, which takes the click, so this does not fire for
				// the search row.
				String name=mAdapter.list.get(position).getName();
				// Strips one leading "*" that marks a recent copy, so "*ab" returns "ab"; the name
				// must be non-empty or substring throws.
				if(name.substring(0,1).equals("*")){
					name=name.substring(1);
				}
				data.putExtra("name",name);
				
				setResult(RESULT_OK,data);
				onBackPressed();
				finish();
			}
		});
		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent data=new Intent();
				data.putExtra("index",getIntent().getIntExtra("index",0));
				
				// A cancel still carries "index", but no name.
				setResult(RESULT_CANCELED,data);
				onBackPressed();
			}
		});
	}
	
	@Override
	protected String getActionTitle() {
		return "联系人";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		// The list fills the layout; the 25dp letter bar is added later, so RelativeLayout draws
		// it on top of the list's right edge.
		RelativeLayout rootView=new RelativeLayout(getActivity());
		listView=new ListView(getActivity());
		rootView.addView(listView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		letterSideBar=new LetterSideBar(getActivity());
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(Utils.dip2px(getActivity(),25),ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rootView.addView(letterSideBar,layoutParams);
		return rootView;
	}
    @Override
    protected View getLeftWidget(LayoutInflater inflater) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = new TextView(this);
        textView.setText("取消");
        textView.setLayoutParams(layoutParams);
        // The color state list is read from an XML resource; if parsing fails the exception is
        // swallowed and the text keeps its default color, and the finally block closes the parser
        // either way.
        XmlPullParser xrp = getResources().getXml(R.drawable.selector_black_gainsboro_text);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            textView.setTextColor(csl);
        } catch (Exception e) {
        } finally {
            ((XmlResourceParser) xrp).close();
        }

        return textView;
    }

	/**
	 * Builds the fixed contacts: "*"-prefixed copies for the recent section, one blank-named user,
	 * then the full list. Each call appends to nameList, so a second call would add its names
	 * again.
	 */
	private ArrayList<User> createUsers(){
			ArrayList<User> list=new ArrayList<User>();
			
			// Names starting with "*" are shown under the recent contacts section
			User user14 = new User();
			user14.setName("*Demo-Anna");
			user14.setHead("http://avatars.example/1.jpg");
			list.add(user14);
			
			User user15 = new User();
			user15.setName("*测试用户甲");
			user15.setHead("http://avatars.example/2.jpg");
			list.add(user15);
			
			User user16 = new User();
			user16.setName("*Demo-Bella");
			user16.setHead("http://avatars.example/3.jpg");
			list.add(user16);
			
			User user17 = new User();
			user17.setName("*测试用户乙");
			user17.setHead("http://avatars.example/4.jpg");
			list.add(user17);
			
			User user18 = new User();
			user18.setName("*测试用户丙");
			user18.setHead("http://avatars.example/5.jpg");
			list.add(user18);
		
			User user19=new User();
			// A single space rather than an empty name, so substring(0,1) in the click and header
			// code still works on it.
			user19.setName(" ");
			list.add(user19);
			
			User user1 = new User();
			user1.setName("测试用户丁");
			nameList.add("测试用户丁");
			user1.setHead("http://avatars.example/6.jpg");
			list.add(user1);
			
			User user2 = new User();
			user2.setName("测试用户戊");
			nameList.add("测试用户戊");
			user2.setHead("http://avatars.example/7.jpg");
			list.add(user2);
			
			User user3 = new User();
			user3.setName("Demo-Carol");
			nameList.add("Demo-Carol");
			user3.setHead("http://avatars.example/8.jpg");
			list.add(user3);
			
			User user4 = new User();
			user4.setName("测试用户己");
			nameList.add("测试用户己");
			user4.setHead("http://avatars.example/9.jpg");
			list.add(user4);
			
			User user5 = new User();
			user5.setName("Demo-David");
			nameList.add("Demo-David");
			user5.setHead("http://avatars.example/10.jpg");
			list.add(user5);
			
			User user6 = new User();
			user6.setName("测试用户庚");
			nameList.add("测试用户庚");
			user6.setHead("http://avatars.example/11.jpg");
			list.add(user6);
			
			User user7 = new User();
			user7.setName("Demo-Anna");
			nameList.add("Demo-Anna");
			user7.setHead("http://avatars.example/1.jpg");
			list.add(user7);
			
			User user8 = new User();
			user8.setName("测试用户甲");
			nameList.add("测试用户甲");
			user8.setHead("http://avatars.example/2.jpg");
			list.add(user8);
			
			User user9 = new User();
			user9.setName("Demo-Bella");
			nameList.add("Demo-Bella");
			user9.setHead("http://avatars.example/3.jpg");
			list.add(user9);
			
			User user10 = new User();
			user10.setName("测试用户乙");
			nameList.add("测试用户乙");
			user10.setHead("http://avatars.example/4.jpg");
			list.add(user10);
			
			User user11 = new User();
			user11.setName("测试用户丙");
			nameList.add("测试用户丙");
			user11.setHead("http://avatars.example/5.jpg");
			list.add(user11);
			
			User user12 = new User();
			user12.setName("Demo-Ethan");
			nameList.add("Demo-Ethan");
			user12.setHead("http://avatars.example/12.jpg");
			list.add(user12);
			
			User user13 = new User();
			user13.setName("测试用户辛");
			nameList.add("测试用户辛");
			user13.setHead("http://avatars.example/13.jpg");
			list.add(user13);
			
			return list;
	}
	
	/**
	 * Sorts the given list in place before any row is drawn; row order, section headers and
	 * section lookups all depend on this order. Row 0 is always the search row, so whichever user
	 * sorts first is never shown as a contact.
	 */
	class ContactAdapter extends UserItemAdapter implements SectionIndexer{
		public ContactAdapter(Context context,ArrayList<User> list){
			super(context,list);
			Collections.sort(list,new Comparator<User>(){
				@Override
				public int compare(User lhs, User rhs) {
					String str1=StringUtils.getPingYin(lhs.getName());
					String str2=StringUtils.getPingYin(rhs.getName());
					return str1.compareTo(str2);
				}
			});
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Position 0 ignores the user at that index and inflates the search layout; every
			// other row inflates a new view and does not reuse convertView.
			if(position==0){
				LayoutInflater inflater =(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.main_find_search_layout,null);
				holderRestore(convertView);
			}
			else{
				ViewHolder holder=viewHolderCreator.createViewHolder();
				convertView=mInflater.inflate(getItemResID(),null);
				holderRestore(convertView,holder,position);
			}
			return convertView;
		}
		
		/**
		 * Overload that takes only a view, used for the search row.
		 */
		protected void holderRestore(View convertView) {
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					
					Intent intent = new Intent(getActivity(), ContactSearchActivity.class);  
					// Passes the sorted list with the "*" entries included; the search screen
					// skips those. Request code 0 is not checked when the result comes back.
					intent.putParcelableArrayListExtra("nameList", mAdapter.list);
					startActivityForResult(intent,0);
					
					overridePendingTransition(R.anim.no_anim,R.anim.no_anim);
				}
			});
		}
		@Override
		protected void hideView(UserViewHolder viewHolder) {
		}
		@Override
		protected void holderRestore(View convertView, ViewHolder holder,
				int position) {
			UserViewHolder tag=new UserViewHolder();
			tag.userName=(TextView)convertView.findViewById(R.id.user_name);
			tag.relationText=(TextView)convertView.findViewById(R.id.relation_text);
			tag.anchorText = (TextView)convertView.findViewById(R.id.anchor_text);
			tag.userImage=(ImageView)convertView.findViewById(R.id.user_image);
			tag.vipImage=(ImageView)convertView.findViewById(R.id.vip_image);
			tag.attentionButton=(TextView)convertView.findViewById(R.id.attention_button);
			
			// The section key is the first character of the converted name. A header shows only
			// where the key differs from the previous row: keys "*","*","C" give headers at the
			// first "*" and at "C". Position 1 always gets one because row 0 is the search row.
			String catalog=StringUtils.converterToFirstSpell(list.get(position).getName()).substring(0,1);
			if(position==1){
				tag.anchorText.setVisibility(View.VISIBLE);
				// A "*" key shows the recent-contacts label instead of the character.
				if(catalog.equals("*"))tag.anchorText.setText("最近联系人");
				else tag.anchorText.setText(catalog);
			}
			else{
				String lastCatalog=StringUtils.converterToFirstSpell(list.get(position-1).getName()).substring(0,1);
				if(catalog.equals(lastCatalog)){
					tag.anchorText.setVisibility(View.GONE);
				}
				else{
					tag.anchorText.setVisibility(View.VISIBLE);
					if(catalog.equals("*"))tag.anchorText.setText("最近联系人");
					else tag.anchorText.setText(catalog);
				}
			}
			
			tag.attentionButton.setVisibility(View.INVISIBLE);
			// Every "*" is removed for display, not only the leading one.
			tag.userName.setText(list.get(position).getName().replace("*", ""));
			
			ControllerFactory.self().getResource().displayUserImage(tag.userImage,list.get(position).getHead());
		}

		@Override
		public int getPositionForSection(int section) {
	    	// Linear scan that returns the first row whose first name character, converted and
	    	// upper-cased, equals section as a char code. For example, section 'C' (67) matches
	    	// the first key "C". It returns -1 when no row matches, and every name must be
	    	// non-empty.
	    	for(int i=0;i<list.size();i++){
	    		String l=StringUtils.converterToFirstSpell(list.get(i).getName().substring(0,1));
	            char firstChar=l.toUpperCase().charAt(0);
	            if(firstChar==section){
	            	return i;
	            }
	    	}
	    	return -1;
		}
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
		
		@Override
		public Object[] getSections() {
			return null;
		}
		@Override
		protected int getItemResID() {
			return R.layout.user_item;
		}
	}
}
