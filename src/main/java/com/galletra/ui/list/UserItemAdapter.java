/*
 * Binds a list of User models to user rows. Each row shows the name, head image, styled relation
 * text and a follow toggle, and clicking the row opens UserActivity with the user's bundle.
 * Subclasses decide which parts of the row to hide through hideView, which runs before the row is
 * filled in. Follow state is kept in the User objects of the shared list, so the toggle and its
 * label stay in step across rebinds.
 */
package com.galletra.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.User;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.sns.UserActivity;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.StringUtils;

import java.util.ArrayList;

public abstract class UserItemAdapter extends ListBaseAdapter<User> {

	public UserItemAdapter(Context context, ArrayList<User> list) {
		super(context, list, new ViewHolderCreator() {

			@Override
			public ViewHolder createViewHolder() {
				return new UserViewHolder();
			}
		});
	}

	@Override
	protected int getItemResID() {
		return R.layout.lvitem_user;
	}

	@Override
	protected void holderRestore(View convertView, ViewHolder holder,final int index) {
		
		final UserViewHolder viewHolder = new UserViewHolder();
		viewHolder.userName = (TextView)convertView.findViewById(R.id.user_name);
		viewHolder.relationText = (TextView)convertView.findViewById(R.id.relation_text);
		viewHolder.anchorText = (TextView)convertView.findViewById(R.id.anchor_text);
		viewHolder.attentionButton = (TextView)convertView.findViewById(R.id.attention_button);
		viewHolder.userHeadImage = (UserHeadImageView) convertView.findViewById(R.id.user_head);
		
		hideView(viewHolder);
		// anchorText is hidden after hideView, whatever the subclass does.
		viewHolder.anchorText.setVisibility(View.GONE);
		
		viewHolder.userName.setText(list.get(index).getName().replace("*", ""));
		viewHolder.userHeadImage.setUser(list.get(index));
		StringUtils.setStyledText(context, viewHolder.relationText, list.get(index).getRelation().toString());
		
		if(list.get(index).isFollowed()) {
			follow(viewHolder.attentionButton);
		}else {
			unFollow(viewHolder.attentionButton);
		}
		
		viewHolder.attentionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request goes out with the inverted state and no callback, and the button and
				// model flip at once without waiting for a reply. For example, a followed user
				// sends false and becomes unfollowed locally.
				ControllerFactory.self().getUser().follow(list.get(index).getId(), !list.get(index).isFollowed(), null);
				if(list.get(index).isFollowed()) {
					unFollow(viewHolder.attentionButton);
					list.get(index).setFollowed(false);
				}else {
					follow(viewHolder.attentionButton);
					list.get(index).setFollowed(true);
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UserActivity.class);
				intent.putExtra("user", list.get(index).toBundle());
				context.startActivity(intent);
				// The slide transition needs an Activity, so any other context opens the screen
				// with the default animation.
				if(context instanceof Activity) {
					Activity activity = (Activity)context;
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	private void follow(TextView followed) {
		followed.setBackgroundResource(R.color.gainsboro);
		// Half-transparent grey text on a grey background marks an already-followed user.
		followed.setTextColor(Color.argb(128, 128, 128, 128));
		followed.setText("已关注");
	}
	
	private void unFollow(TextView followed) {
		followed.setBackgroundResource(R.color.app_green);
		followed.setTextColor(Color.WHITE);
		followed.setText("关注");
	}

	
	public static class UserViewHolder extends ViewHolder {
		public TextView userName;
		public TextView relationText;
		public TextView anchorText;
		public TextView attentionButton;
		public UserHeadImageView userHeadImage = null;
		public ImageView userImage, vipImage;
	}
	
	/**
	 * Called for every row binding before any text is set, letting subclasses hide parts of the
	 * row.
	 */
	protected abstract void hideView(UserViewHolder holder);
}
