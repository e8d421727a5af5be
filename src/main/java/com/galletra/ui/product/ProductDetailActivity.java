/*
 * Shows one status with its product as a list header and its comments as the list rows. initViews
 * picks which detail request to send from the launching intent's extras (a status bundle, a
 * product id or a feed id). Each request's callback replaces the status field, redraws the header
 * and swaps the adapter's comment list. A broadcast receiver registered from onStart repeats the
 * same request when a comment-refresh action arrives, and onDestroy unregisters it. Tapping a
 * comment opens the reply screen with the current status, and the top-right button opens a share
 * popup whose delete action returns to MainActivity.
 */
package com.galletra.ui.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.CommentListEventArgs;
import com.galletra.controller.event.StatusDetailEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Comment;
import com.galletra.model.Status;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.MainActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.ui.sns.TransCommentActivity;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.TimeUtil;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;

public class ProductDetailActivity extends DefaultActionBarActivity {	
	private DetailView productDetailView;
	/**
	 * Set by a successful detail callback or by the refresh receiver; the share popup and the
	 * comment click both read it, so it stays null until one of those has run.
	 */
	private Status status = null;
	protected ListView listView;
	
	private ProductDetailAdapter mAdapter = null;
	
	/**
	 * Non-null exactly while the receiver is registered; register and onDestroy both use this to
	 * avoid registering twice or unregistering a receiver that was never registered.
	 */
	private CommentBroadcastReciver rec = null;
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered once, at the first start, so a comment-refresh broadcast reloads the detail
		// even while the comment screen covers it.
		register();
	}
	
	@Override
	protected void onDestroy() {
		// Skipped when register never ran, since Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		if(rec != null){
			getActivity().unregisterReceiver(rec);
			rec = null;
		}
		super.onDestroy();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void initViews() {
		super.initViews();

		// This local shadows the status field, which initViews leaves untouched; the bundle only
		// seeds the header view until the fetched status replaces it. Without a bundle, an empty
		// Status of type 1 serves as the placeholder.
		Status status = null;
		if(getIntent().getBundleExtra("status") != null){
			status = Status.fromBundle(getIntent().getBundleExtra("status"));
		}else{
			status = new Status();
			status.setType(1);
		}
		
		int type = getIntent().getIntExtra("type", 0);
		if(getIntent().getBundleExtra("status")!=null){
			productDetailView = new DetailView(this,status);
			
			// With type 1 and an original feed present, the original feed's id is fetched instead
			// of the status's own feed id.
			if(type == 1 && status.getFeed().getOriginalFeed()!=null){
				getStatus(status.getFeed().getOriginalFeed().getId());
			}else{
				getStatus(status.getFeed().getId());
			}
			
		}else if(getIntent().getLongExtra("id", 0)!=0){
			// The header starts from the placeholder status and getStatusFromProduct fills it in
			// by product id.
			productDetailView = new DetailView(this,status);
			getStatusFromProduct();
			
		}else if(getIntent().getLongExtra("feedId", 0)!=0){
			// Checked last, so a product id extra wins when both id and feedId are set.
			productDetailView = new DetailView(this,status);
			getStatus(getIntent().getLongExtra("feedId", 0));
		}
	
		productDetailView.enableButton(false);
		
		// The header is added before setAdapter because ListView before API 19 rejects
		// addHeaderView once an adapter is set; it also shifts every comment row down by one
		// position.
		listView.addHeaderView(productDetailView.getView());
		listView.setDividerHeight(0);
		// The adapter starts empty; each detail callback replaces its list wholesale instead of
		// appending to it.
		mAdapter = new ProductDetailAdapter(this, new ArrayList<Comment>(), new ViewHolderCreator() {	
			@Override
			public ViewHolder createViewHolder() {
				return new ProductDetailViewHolder();
			}
		});
		
		listView.setAdapter(mAdapter);
	}
	
	@Override
	public void setListeners() {
		super.setListeners();
		topRightView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A fresh popup is built on each tap and anchored at the bottom centre of the
				// first child of the window's content root.
				RelativeLayout view = (RelativeLayout) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);  
				ShareLayout share = new ShareLayout(getActivity(),status,new ShareLayout.OnDeleteClickListener() {
					
					@Override
					public void onDeleteClick(PopupWindow dialog, long id) {
						// FLAG_ACTIVITY_CLEAR_TOP drops every activity above MainActivity, and the
						// deleted id travels under the key id.
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("id", id);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}
				});
				share.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	@Override
	protected String getActionTitle() {
		return "详情";
	}

	@Override
	protected View getContentWidget(LayoutInflater layoutInflater) {
		// listView is assigned only here and initViews dereferences it, so this content widget
		// must exist before initViews runs.
		listView = new ListView(this);
		return listView;
	}
	
	@Override
	protected View getRightWidget(LayoutInflater layoutInflater) {
		// Sized to its drawable and centred vertically within a RelativeLayout parent.
		ImageView shareImage = new ImageView(this);
		shareImage.setBackgroundResource(R.drawable.selector_product_share);
		
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.CENTER_VERTICAL);
		shareImage.setLayoutParams(lParams);
		
		return shareImage;
	}
	
	/**
	 * Loads a status by feed id. On success the status field, the header view and the adapter list
	 * all switch to the fetched status; on failure only a toast appears and the previous content
	 * stays on screen.
	 */
	private void getStatus(long id){
		ControllerFactory.self().getStatus().detail(id,new EventListener() {
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusDetailEventArgs detailArgs = (StatusDetailEventArgs) args;
				if (detailArgs.isSuccess()) {
					status = detailArgs.getStatus();
					productDetailView.setStatus(status);
					productDetailView.invalidate();
					// Plain assignment, so the adapter now holds the status's own comment list
					// object rather than a copy.
					mAdapter.list = status.getCommentList();
					mAdapter.notifyDataSetChanged();
				}else{
					ToastUtil.show("获取商品详细信息失败");
				}
			}
		});
	}
	
	
	/**
	 * Works like getStatus but is keyed by the product id extra. On success it also scrolls to the
	 * comment named by the commentId extra, if there is one.
	 */
	private void getStatusFromProduct(){
		long id = getIntent().getLongExtra("id", 0);
		ControllerFactory.self().getStatus().detailFromProduct(id, new EventListener() {
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusDetailEventArgs detailArgs = (StatusDetailEventArgs) args;
				if (detailArgs.isSuccess()) {
					status = detailArgs.getStatus();
					productDetailView.setStatus(status);
					productDetailView.invalidate();
					mAdapter.list = status.getCommentList();
					mAdapter.notifyDataSetChanged();
					if(getIntent().getLongExtra("commentId", 0)!=0){
						long commentId = getIntent().getLongExtra("commentId", 0);
						// Linear search where the first comment with a matching id wins and
						// nothing scrolls when none matches; a match at index 3 selects row 4.
						for(int i = 0 ; i < mAdapter.list.size(); i++){
							if(commentId == mAdapter.list.get(i).getId()){
								// the list header occupies position 0
								listView.setSelection(i+1);
								break;
							}
						}
					}
				}else{
					ToastUtil.show("获取商品详细信息失败");
				}
			}
		});
	}
	
	private void getCommentList() {
		ControllerFactory.self().getComment().list(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				CommentListEventArgs detailArgs = (CommentListEventArgs) args;
				if (detailArgs.isSuccess()) {
					mAdapter.list = detailArgs.getComments();
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show("获取评论列表失败");
				}
			}
		}, status.getFeed().getId(), 0);
	}
	
	
	/**
	 * Listens for the app's comment-refresh action on the activity's context, and the receiver
	 * stays registered until onDestroy.
	 */
	private void register(){
		if(rec != null){
			return;
		}
		rec = new CommentBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galletra.ACTION.REFRESH_COMMENT");
	    getActivity().registerReceiver(rec, filter);
	}
	
	/**
	 * Declared as an inner class so it can read the activity's own launch intent and call its
	 * fetch methods.
	 */
	public class CommentBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Repeats the choice and order of requests from initViews but reuses the existing
			// header view. Unlike initViews, the bundle path assigns the status field at once,
			// before the fetch completes.
			if(getIntent().getBundleExtra("status")!=null){
				status = Status.fromBundle(getIntent().getBundleExtra("status"));
				if(getIntent().getIntExtra("type", 0)==1 && status.getFeed().getOriginalFeed()!=null){
					getStatus(status.getFeed().getOriginalFeed().getId());
				}else{
					getStatus(status.getFeed().getId());
				}
				
			}else if(getIntent().getLongExtra("id", 0)!=0){
				getStatusFromProduct();
				
			}else if(getIntent().getLongExtra("feedId", 0)!=0){
				getStatus(getIntent().getLongExtra("feedId", 0));
			}
			
		}

	}
	
	/**
	 * holderRestore fills these fields again on every bind.
	 */
	public class ProductDetailViewHolder extends ViewHolder{

		public UserHeadImageView userHeadImage;

		public TextView userName;

		public TextView contentText;
		
		public TextView timeText;
		
	}
	
	public class ProductDetailAdapter extends ListBaseAdapter<Comment> {
		
		public ProductDetailAdapter(Context context,
				ArrayList<Comment> list, ViewHolderCreator viewHolderCreator) {
			super(context, list, viewHolderCreator);
		}

		@Override
		protected int getItemResID() {
			return R.layout.lvitem_comment;
		}
		
		@Override
		protected void holderRestore(View view, ViewHolder holder, final int index) {
			final ProductDetailViewHolder viewHolder = (ProductDetailViewHolder) holder;
			viewHolder.userHeadImage = (UserHeadImageView) view.findViewById(R.id.user_head);
			viewHolder.userName = (TextView) view.findViewById(R.id.user_name);
			viewHolder.contentText = (TextView) view.findViewById(R.id.user_content);
			viewHolder.timeText = (TextView) view.findViewById(R.id.time_text);

			Comment comment = list.get(index);

			viewHolder.userHeadImage.setUser(comment.getUser());
			viewHolder.userName.setText(comment.getUser().getName());
			// An empty parent name shows the content as is; any other value, null included, shows
			// it as a reply prefixed with the parent's name.
			if("".equalsIgnoreCase(comment.getParentName())){
				viewHolder.contentText.setText(comment.getContent());
			}else{
				viewHolder.contentText.setText("回复 "+comment.getParentName()+": "+comment.getContent());
			}
			viewHolder.timeText.setText(TimeUtil.shortTimeSwicth(comment.getTime()));
			
			
			// The listener reads status and list when tapped rather than when bound, so it sends
			// whatever the activity and adapter hold at that moment, with the reply screen sliding
			// up over a held page.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), TransCommentActivity.class);
					intent.putExtra("status", status.toBundle());
					intent.putExtra("commentId", list.get(index).getId());
					intent.putExtra("type", TransCommentActivity.Type.toInt(TransCommentActivity.Type.ReComment)); 
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.hold);
				}
			});
		}
		
	}
}
