/*
 * Shows the picture named by the "imagePath" extra in a square area as wide as the screen, and
 * lets the user place up to five text tags on it. A tap on the image drops a new tag view at the
 * tap point and slides open a search panel. Typing asks the product controller for tag
 * suggestions, and picking the typed text or a suggestion names the newest tag, which can then be
 * dragged or deleted. tabViews keeps the tag views in creation order, and several handlers assume
 * its last entry is the tag being named. OK sends the tags to VoiceAddActivity, and an OK result
 * from there is passed back to this screen's caller.
 */
package com.galletra.ui.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.TagsEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Tag;
import com.galletra.ui.base.BaseActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.util.GetTagView;
import com.galletra.util.StringUtils;
import com.galletra.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabAddActivity extends BaseActivity {
	
	private ImageView mImageView=null;
	private Bitmap mBitmap=null;
	private View mOKButton=null;
	private View cancelButton=null;
	private RelativeLayout mImageLayout=null;
	private View backButton=null;
	private View topLayout=null;
	private View searchLayout=null;
	private EditText searchEdit=null;
	
	/**
	 * Tag views placed on the image, in the order they were created; while the search panel is
	 * open, the last entry is the tag still waiting for its text.
	 */
	private List<View> tabViews=new ArrayList<View>();
	
	private ListView tabListView=null;
	private RelativeLayout tabListLayout=null;
	private TabAdapter mAdapter=null;
	private TextView tabListHeaderText=null;
	
	private ViewGroup tagLayout=null;
	
    private Rect imageRect=null;
    private int xMovement;
    private int yMovement;
    /**
     * Raw screen coordinates of the previous touch point in a tag drag, updated on every move so
     * each move applies only the step since the last event.
     */
    private int lastXDown, lastYDown;
    /**
     * Time of the last ACTION_DOWN on a tag, used on ACTION_UP to tell a short tap from a drag.
     */
    private long tagDownTime;
    private int firstXDown,firstYDown;
    /**
     * Computed once in initViews and passed on to the next screen with the tags.
     */
    private boolean shouldHideTop;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabadd_activity);
		findViews();
		initViews();
		setListeners();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == Activity.RESULT_OK) {
    		setResult(Activity.RESULT_OK);
    		finish();
    	}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	// back closes the search panel first
        	boolean searchHidden=searchLayout.getVisibility()==View.INVISIBLE;
        	if(!searchHidden){
        		searchHandler();
        		return true;
        	}else{
        		return super.onKeyDown(keyCode, event);
        	}
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
	
	/**
	 * Must run before initViews and setListeners, which both use these fields.
	 */
	protected void findViews() {
		this.mImageView=(ImageView)this.findViewById(R.id.tabadd_activity_imageview);
		this.mOKButton=this.findViewById(R.id.tabadd_activity_bottom_oklayout);
		this.cancelButton=this.findViewById(R.id.tabadd_activity_bottom_canceltext);
		this.backButton=this.findViewById(R.id.tabadd_activity_bottom_backlayout);
		this.mImageLayout=(RelativeLayout)this.findViewById(R.id.tabadd_activity_imagelayout);
		this.topLayout=this.findViewById(R.id.tabadd_activity_top_layout);
		this.searchLayout=this.findViewById(R.id.tabadd_activity_search_layout);
		this.searchEdit=(EditText)this.findViewById(R.id.tabadd_activity_search_edit);
		this.tabListLayout=(RelativeLayout)this.findViewById(R.id.tabadd_activity_list_layout);
		this.tagLayout=(ViewGroup)this.findViewById(R.id.tabadd_activity_taglayout);
	}
	
	protected void initViews(){
		int screenWidth=Utils.getScreenWidth(this);
		// The image area is a square as wide as the screen, which is why tag x and y positions are
		// both stored as fractions of the screen width.
		this.mImageLayout.getLayoutParams().width=screenWidth;
		this.mImageLayout.getLayoutParams().height=screenWidth;
		String imgPath=this.getIntent().getStringExtra("imagePath");
		this.mBitmap=BitmapFactory.decodeFile(imgPath);
		mImageView.setImageBitmap(mBitmap);
		
		// Reads topLayout's layout params, so it needs findViews to have run first.
		this.shouldHideTop=shouldHideTop();
		if(this.shouldHideTop){
			this.topLayout.setVisibility(View.GONE);
		}
		
		tabListView=new ListView(this);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		tabListView.setLayoutParams(params);
		tabListView.setBackgroundColor(0xFFFFFFFF);
		tabListLayout.addView(tabListView);
		
		// Starts empty; the suggestion callback in the text watcher fills it.
		mAdapter=new TabAdapter(this,new ArrayList<String>(),new ViewHolderCreator(){
			@Override
			public ViewHolder createViewHolder() {
				return new TabHolder();
			}
		});
		
		LayoutInflater layoutInflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header row uses the same layout as the suggestion rows and shows the offer to add
		// the typed text as a new tag; it takes list position 0, so suggestions start at position
		// 1 in onItemClick.
		View listHeaderView=layoutInflater.inflate(R.layout.tab_text_item,null);
		tabListHeaderText=(TextView)listHeaderView.findViewById(R.id.tab_text);
		tabListView.addHeaderView(listHeaderView);
		tabListView.setHeaderDividersEnabled(false);
		tabListView.setAdapter(mAdapter);
	}
	
	protected void setListeners(){
		// Collects the Tag object stored on each view, in tabViews order, and forwards it with the
		// image path and shouldHideTop.
		this.mOKButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.putExtra("imagePath",TabAddActivity.this.getIntent().getStringExtra("imagePath"));
				intent.putExtra("shouldHideTop",shouldHideTop);
				ArrayList<Tag> tags=new ArrayList<Tag>();
				for(int i=0;i<tabViews.size();i++){
					tags.add((Tag)tabViews.get(i).getTag());
				}
				intent.putParcelableArrayListExtra("tags", tags);
				intent.setClass(TabAddActivity.this, VoiceAddActivity.class);
				startActivityForResult(intent,0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		this.cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The negative button confirms: it reports RESULT_OK, the same result
				// onActivityResult passes back when the later step finishes; the positive button
				// has no listener and only closes the dialog.
				new AlertDialog.Builder(TabAddActivity.this).setTitle("你确定么")
				.setMessage("确认要取消并回到主界面么？")
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				})
				.setPositiveButton("取消", null).show();
			}
		});
		
		this.backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Finishes without setting a result, so the caller gets the default
				// RESULT_CANCELED.
				TabAddActivity.this.finish();
			}
		});
		
		this.mImageView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getActionMasked()){
				case MotionEvent.ACTION_DOWN:
					// At five tags the dialog is shown and no tag is added or search toggled.
					if(tabViews.size()==5){
						new AlertDialog.Builder(TabAddActivity.this)
						.setTitle("标签太多啦")
						.setMessage("最多只能添加5个标签")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
						break;
					}
					// Opens the panel if it was closed; if it was open, closes it and removes the
					// pending tag.
					searchHandler();
					// Visibility only changes inside the animation callbacks, which run after this
					// check, so it still sees the state from before the toggle: a tap while the
					// panel was closed adds a tag, a tap while it was open only closes it.
					if(TabAddActivity.this.searchLayout.getVisibility()==View.INVISIBLE){
						double x=event.getX();
						double y=event.getY();
						double layoutWidth=Utils.getScreenWidth(TabAddActivity.this);
						
						Tag tag=new Tag();
						// Both fractions divide by the screen width because the image is square; a
						// tap at (270, 540) on a 1080-pixel screen gives 0.25 and 0.5.
						tag.setxMargin(x/layoutWidth);
						tag.setyMargin(y/layoutWidth);
						View tab=GetTagView.getTabView(TabAddActivity.this,tag);
						TabAddActivity.this.mImageLayout.addView(tab);
						TabAddActivity.this.tabViews.add(tab);
					}
				break;
				}
				return false;
			}
		});
		
		this.findViewById(R.id.tabadd_activity_search_canceltext).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				searchHandler();
			}
		});
		
		this.searchEdit.addTextChangedListener(new TextWatcher(){ 
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;

            @Override 
            public void onTextChanged(CharSequence s, int start, int before, int count){
            	// Empty text hides the suggestion list; otherwise the header is updated to show
            	// the current text.
            	if(StringUtils.isEmpty(searchEdit.getText().toString())){
            		tabListLayout.setVisibility(View.INVISIBLE);
            	}else{
            		tabListLayout.setVisibility(View.VISIBLE);
            		tabListHeaderText.setText("添加新标签："+searchEdit.getText().toString());
            	}
            	// A request goes out on every change; a reply is used only if its source text
            	// still equals the field's text, so late answers for earlier keystrokes don't
            	// replace newer ones.
            	ControllerFactory.self().getProduct().getTagSuggestion(s.toString(),createUIEventListener(new EventListener(){
    				@Override
    				public void onEvent(EventId id, EventArgs args) {
    					TagsEventArgs result=(TagsEventArgs)args;
    					if(result.isSuccess()){
    						if(result.getSrc().compareTo(s.toString())==0){
    							mAdapter.setList(result.getValue());
    							mAdapter.notifyDataSetChanged();
    						}
    					}
    				}
    			}));
            	temp=s;
            } 
            @Override 
            public void beforeTextChanged(CharSequence s, int start,int count, int after){ 
            } 
            @Override 
            public void afterTextChanged(Editable s){
                selectionStart = searchEdit.getSelectionStart(); 
                selectionEnd = searchEdit.getSelectionEnd();
                // Past 30 characters, deletes from one before the selection start to the selection
                // end, which for a single character typed with no selection removes that
                // character.
                if(temp.length()>30){
                	s.delete(selectionStart - 1, selectionEnd);
                	int tempSelection = selectionEnd;
                	searchEdit.setText(s); 
                	searchEdit.setSelection(tempSelection);
                }
           }
        });
		
		this.tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Closes the panel with showHideSearch rather than searchHandler, so the pending
				// tag is kept instead of removed.
				showHideSearch(false);
				// The tag being named is the last one, placed by the tap that opened the panel.
				int index=tabViews.size()-1;
				String tagText="";
				if(position==0){
					tagText=searchEdit.getText().toString();
				}else{
					tagText=mAdapter.list.get(position-1);
				}
				TextView tabText=(TextView)tabViews.get(index).findViewById(R.id.tab_text);
				tabText.setText(tagText);
				int[] tabPosition=new int[2];
				int layoutWidth=Utils.getScreenWidth(TabAddActivity.this);
				int[] imagePosition=new int[2];
				
				mImageLayout.getLocationInWindow(imagePosition);
				tabViews.get(index).getLocationInWindow(tabPosition);
				// Estimated tag width is text size times character count plus 18 dp; with 42 px
				// text, four characters and 54 px for 18 dp that is 222 px.
				int tabWidth=(int)(((TextView)tabViews.get(index).findViewById(R.id.tab_text)).getTextSize()*tagText.length()+Utils.dip2px(TabAddActivity.this,18));
				// A tag that would run past the right edge is rebuilt with direction 2, which the
				// drag handler anchors to the parent's right side; only its vertical position is
				// carried over, taken from the window positions of tag and image.
				if(tabPosition[0]+tabWidth>layoutWidth){
					Tag tag=new Tag();
					tag.setContent(tagText);
					tag.setDirection(2);
					int yMargin=(int)(tabPosition[1]-imagePosition[1]);
					tag.setyMargin((double)yMargin / layoutWidth);
					
					View tab=GetTagView.getTabView(TabAddActivity.this,tag);
					mImageLayout.removeView(tabViews.get(index));
					mImageLayout.addView(tab);
					setOnTouchListener(tab,tag);
					tabViews.remove(index);
					// Re-adding at the end keeps the renamed tag as the last entry.
					tabViews.add(tab);
					((TextView)tab.findViewById(R.id.tab_text)).setText(tagText);
				}else{
					((Tag)tabViews.get(index).getTag()).setContent(tagText);
					((Tag)tabViews.get(index).getTag()).setDirection(1);
					// Direction 1 keeps the tag anchored by its left margin.
					setOnTouchListener(tabViews.get(index),(Tag)tabViews.get(index).getTag());
				}
			}
		});
	}
	
	/**
	 * Hides the top bar when the height left beside the square image and both bars is under eight
	 * lines of message text; with height 1920, width 1080 and 150 px bars, 540 px is left, so 48
	 * px text (384 px) keeps the bar.
	 */
	private boolean shouldHideTop(){
		int layoutWidth=Utils.getScreenWidth(this);
		int screenHeight=Utils.getScreenHeight(this);
		int topHeight=this.topLayout.getLayoutParams().height;
		int bottomHeight=this.findViewById(R.id.tabadd_activity_bottom_layout).getLayoutParams().height;
		int fontSize=(int)((TextView)this.findViewById(R.id.tabadd_activity_message_text)).getTextSize();
		return (screenHeight-layoutWidth-topHeight-bottomHeight)<(fontSize*8);
	}
	
	/**
	 * Toggles the panel; closing relies on the last tag view being the one placed when it opened,
	 * and removes it, while the cancel text is enabled only while the panel is open.
	 */
	private void searchHandler(){
		boolean isShow=this.searchLayout.getVisibility()==View.INVISIBLE;
		showHideSearch(isShow);
		if(!isShow){
			this.findViewById(R.id.tabadd_activity_search_canceltext).setEnabled(false);
			mImageLayout.removeView(tabViews.get(tabViews.size()-1));
			tabViews.remove(tabViews.size()-1);
		}else{
			this.findViewById(R.id.tabadd_activity_search_canceltext).setEnabled(true);
		}
	}
	
	private void showHideSearch(boolean isShow){
		int yDistance=searchLayout.getHeight();
		// Slides between one panel height above its place and its place: showing with a height of
		// 120 runs -120 to 0, hiding runs 0 to -120; setFillAfter keeps the end position.
		TranslateAnimation animation=new TranslateAnimation(0,0,isShow?-yDistance:0,(!isShow)?-yDistance:0);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(!isShow){
					TabAddActivity.this.searchLayout.setVisibility(View.INVISIBLE);
					TabAddActivity.this.searchEdit.clearFocus();
				}else{
					TabAddActivity.this.searchEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(TabAddActivity.this.searchEdit, 0);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				// Showing makes the panel and overlay layer visible as the slide starts; focus and
				// keyboard follow at the end.
				if(isShow){
					TabAddActivity.this.searchLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.tabadd_activity_layer).setVisibility(View.VISIBLE);
				}else{
					// Hiding clears the text, hides the overlay and list, moves focus to the
					// content root and closes the keyboard as the slide starts; the panel turns
					// INVISIBLE only at the end.
					findViewById(R.id.tabadd_activity_layer).setVisibility(View.INVISIBLE);
					tabListLayout.setVisibility(View.INVISIBLE);
					searchEdit.setText("");
					ViewGroup view=(ViewGroup)TabAddActivity.this.findViewById(android.R.id.content);
					view.getChildAt(0).requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				}
			}
		});
		animation.setDuration(300);
		animation.setFillAfter(true);
		searchLayout.startAnimation(animation);
		// Runs for both directions, so the list stays hidden until text is typed again.
		tabListLayout.setVisibility(View.INVISIBLE);
	}
	
	private boolean isInRect(int x,int y){ 
         int[] position=new int[2];
         mImageLayout.getLocationInWindow(position);        
         int imageWidth=Utils.getScreenWidth(this);
         imageRect=new Rect(position[0],position[1],(int)(position[0]+imageWidth),(int)(position[1]+imageWidth)); 
         return imageRect.contains(x, y); 
	}
	
	// dragging moves the tag inside the image, a short tap offers to delete it
	private void setOnTouchListener(View v,final Tag tag){
		v.setOnTouchListener(new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
        	final double layoutWidth=Utils.getScreenWidth(TabAddActivity.this);
            
        	int action = event.getActionMasked();
        	
        	int[] location=new int[2];
        	mImageLayout.getLocationOnScreen(location);
        	int initX=location[0];
        	int initY=location[1];
        	
        	switch(action){
        	case MotionEvent.ACTION_DOWN:
        		TabAddActivity.this.lastXDown=(int)event.getRawX();
                TabAddActivity.this.lastYDown=(int)event.getRawY();
                tagDownTime=System.currentTimeMillis();
                break;
        	case MotionEvent.ACTION_MOVE:
        		// Offsets are from the previous event, not from the first touch, because lastXDown
        		// and lastYDown are moved forward after each step.
        		int dx=(int)event.getRawX()-TabAddActivity.this.lastXDown;
        		int dy=(int)event.getRawY()-TabAddActivity.this.lastYDown;
        		int l=v.getLeft()+dx;
        		int t=v.getTop()+dy;
        		int r=v.getRight()+dx;
        		int b=v.getBottom()+dy;
        		Log.d("","view  left="+l+", top="+t+", right="+r+",bottom="+b);
        		// Clamps the moved tag inside the square image while keeping its size; with a 1080
        		// width and a 200 px tag whose right edge would reach 1130, right becomes 1080 and
        		// left 880.
        		if(l<0){
        			l=0;
        			r=l+v.getWidth();
        		}      		
        		if(r>layoutWidth){
        			r=(int)layoutWidth;
        			l=r-v.getWidth();
        		}
        		if(t<0){
        			t=0;
        			b=t+v.getHeight();
        		}
        		if(b>layoutWidth){
        			b=(int)layoutWidth;
        			t=b-v.getHeight();
        		}
        		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        		// Direction 1 tags are placed by left margin and store left/width; other tags are
        		// aligned right and store the right gap as a fraction, so a right edge at 880 on
        		// 1080 gives 200 px and about 0.185.
        		if(tag.getDirection()==1){
        			layoutParams.setMargins(l,t,0,0);
        			tag.setxMargin(l/layoutWidth);
        		}else{
        			layoutParams.setMargins(0,t,(int)(layoutWidth-r),0);
        			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        			tag.setxMargin((layoutWidth-r)/layoutWidth);
        		}
        		
        		v.setLayoutParams(layoutParams);
        		tag.setyMargin(t/layoutWidth);
				v.setTag(tag);
                yMovement += event.getRawY() - lastYDown; 
				xMovement+= event.getRawX() - lastXDown;
				lastYDown = (int)event.getRawY(); 
				lastXDown = (int)event.getRawX();
                break;
        	case MotionEvent.ACTION_UP:
        		// A tap is judged only by time between down and up, under 120 ms; a very quick
        		// drag also counts.
        		if ((System.currentTimeMillis() - tagDownTime) < 120) { 
        			new AlertDialog.Builder(TabAddActivity.this).setTitle("确认删除当前标签么")
        			.setMessage("确认删除")
        			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Removing from tabViews as well as the layout keeps the deleted tag
							// out of the list sent on OK.
							tabViews.remove(v);
							mImageLayout.removeView(v);
							dialog.dismiss();
						}
        			})
        			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					dialog.dismiss();
        				}
        			}).show();       			
        		}
        		break;
        	}        	
            // Consumes every event so the tag keeps receiving the MOVE and UP of the gesture.
            return true;
        }
		});
	}

	
	/**
	 * One row of the suggestion list; holderRestore writes the suggestion into text.
	 */
	class TabHolder extends ViewHolder{
		public TextView text=null;
	}
	
	/**
	 * Shows suggestion strings using the same item layout as the list header.
	 */
	class TabAdapter extends ListBaseAdapter<String>{
		public TabAdapter(Context context, ArrayList<String> list,
				ViewHolderCreator holderCreator) {
			super(context, list, holderCreator);
		}
		@Override
		protected void holderRestore(final View convertView,ViewHolder holder, int position) {
			TabHolder thisholder = (TabHolder)holder;
			// Position here excludes the header, so it indexes list directly, while onItemClick
			// subtracts one.
			thisholder.text.setText(list.get(position));
		}
		@Override
		protected int getItemResID() {
			return R.layout.tab_text_item;
		}
	}
}
