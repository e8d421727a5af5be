/*
 * Lists one of four notification kinds (At, Comment, Praise, Attend), chosen by the "type" int
 * that newInstance stores in the arguments. getDatas calls the matching notify-controller list
 * method, and every callback goes to onHttpResult, which replaces the adapter's list and shows or
 * hides the empty image. Rows bind through MessageHolder, which hides the type label, product
 * block or text depending on the kind. Tapping a row opens the product detail page or the user
 * page.
 */
package com.galletra.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.NotifyListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Notify;
import com.galletra.model.Notify.Type;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.sns.UserActivity;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.TimeUtil;

import java.util.List;

public class MainNotifyCommonFragment extends MainNotifyChildFragment {

	/**
	 * The type is kept in the fragment's arguments, which the framework restores when it recreates
	 * the fragment.
	 */
	public static MainNotifyCommonFragment newInstance(int type) {
		MainNotifyCommonFragment fragment = new MainNotifyCommonFragment();
		final Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected Type getType() {
		// Converts the stored int on every call. Arguments must already be set, as newInstance
		// does, or getArguments returns null here.
		return Notify.Type.getType(getArguments().getInt("type"));
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		final Intent intent = new Intent();
		// Position indexes the adapter list directly. At opens the detail by feed id under
		// "feedId". Comment and Praise open it by product id under "id", falling back to the feed
		// id (a text post has no product), and Comment also passes the comment's id. Attend opens
		// the user page.
		switch (getType()) {
		case At:
			intent.setClass(this.getActivity(), ProductDetailActivity.class);
			intent.putExtra("feedId", this.mAdapter.list.get(position).getFeedId());
			this.startActivity(intent);
			// The slide-in animation replaces the default activity transition. Each case applies
			// it right after startActivity.
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case Comment:
			intent.setClass(this.getActivity(), ProductDetailActivity.class);
			intent.putExtra("id",
					this.mAdapter.list.get(position).getProductId());
			intent.putExtra("feedId", this.mAdapter.list.get(position).getFeedId());
			// Comment rows need a non-null getComment, which row binding also assumes.
			intent.putExtra("commentId",
					this.mAdapter.list.get(position).getComment().getId());
			this.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case Praise:
			intent.setClass(this.getActivity(), ProductDetailActivity.class);
			intent.putExtra("id",
					this.mAdapter.list.get(position).getProductId());
			intent.putExtra("feedId", this.mAdapter.list.get(position).getFeedId());
			this.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case Attend:
			intent.setClass(this.getActivity(), UserActivity.class);
			// The user is passed as the Bundle from toBundle under "user".
			intent.putExtra("user",
					this.mAdapter.list.get(position).getUser().toBundle());
			this.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	public class MessageHolder extends ViewHolder {
		public UserHeadImageView userHeadImage;
		public TextView nameText;
		public TextView timeText;
		public TextView typeText;
		public TextView contentText;
		public ImageView productImage;
		public View playButton;
	}

	@Override
	protected ViewHolder createHolder() {
		return new MessageHolder();
	}

	@Override
	protected void messageHolderRestore(View view, ViewHolder viewHolder,
			int position, List<Notify> list, Type messageType) {
		// The cast holds because createHolder returns a MessageHolder. Views are looked up again
		// on every bind, because each call reassigns the fields.
		MessageHolder holder = (MessageHolder) viewHolder;
		holder.contentText = (TextView) view.findViewById(R.id.content_text);
		holder.nameText = (TextView) view.findViewById(R.id.name_text);
		holder.timeText = (TextView) view.findViewById(R.id.time_text);
		holder.typeText = (TextView) view.findViewById(R.id.type_text);
		holder.userHeadImage = (UserHeadImageView) view.findViewById(R.id.user_head);
		holder.productImage = (ImageView) view.findViewById(R.id.product_image);
		// This content is set first. Below, it is replaced by the comment's text for Comment rows
		// and hidden for Praise and Attend rows.
		holder.contentText.setText(list.get(position).getContent());
		holder.nameText.setText(list.get(position).getUser().getName());
		holder.timeText.setText(TimeUtil.shortTimeSwicth(list.get(position)
				.getTime()));
		holder.userHeadImage.setUser(list.get(position).getUser());
		// For example, an At row hides the label, while a Comment row shows
		// Type.getTypeName(Comment).
		if (messageType == Type.At) {
			holder.typeText.setVisibility(View.GONE);
		} else {
			holder.typeText.setVisibility(View.VISIBLE);
			holder.typeText.setText(Type.getTypeName(messageType));
		}
		// Attend rows hide the whole product block. Every other kind loads the item's main photo
		// through the resource controller.
		if (messageType == Type.Attend) {
			view.findViewById(R.id.product_layout).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.product_layout).setVisibility(View.VISIBLE);
			ControllerFactory
			.self()
			.getResource()
			.displayProductImage(
					holder.productImage,
					list.get(position)
							.getMainPhoto());
		}
		// Praise and Attend hide the text. At shows the notification's own content, and Comment
		// shows the text of the linked comment.
		if (messageType == Type.Praise
				|| messageType == Type.Attend) {
			holder.contentText.setVisibility(View.GONE);
		} else {
			holder.contentText.setVisibility(View.VISIBLE);
			if (messageType == Type.At) {
				holder.contentText.setText(list.get(position).getContent());
			} else {
				holder.contentText.setText(list.get(position)
						.getComment().getContent());
			}
		}
	}

	@Override
	public void getDatas() {
		// Each kind sends its own controller request, and all four callbacks go to onHttpResult.
		// Any other type sends no request.
		switch (getType()) {
		case At:
			ControllerFactory.self().getNotify()
					.listAt(new EventListener() {
						@Override
						public void onEvent(EventId id, EventArgs args) {
							onHttpResult(id, args);
						}
					});
			break;
		case Comment:
			ControllerFactory.self().getNotify()
					.listComment(new EventListener() {
						@Override
						public void onEvent(EventId id, EventArgs args) {
							onHttpResult(id, args);
						}
					});
			break;
		case Praise:
			ControllerFactory.self().getNotify()
					.listLike(new EventListener() {
						@Override
						public void onEvent(EventId id, EventArgs args) {
							onHttpResult(id, args);
						}
					});
			break;
		case Attend:
			ControllerFactory.self().getNotify()
					.listFollow(new EventListener() {
						@Override
						public void onEvent(EventId id, EventArgs args) {
							onHttpResult(id, args);
						}
					});
			break;
		default:
			break;
		}
	}

	private void onHttpResult(EventId id, EventArgs args) {
		// The cast expects the notify controller to deliver NotifyListEventArgs to these
		// listeners.
		final NotifyListEventArgs notifyListEventArgs = (NotifyListEventArgs) args;
		// On failure nothing changes: the previous rows and any empty image stay as they are.
		if (notifyListEventArgs.isSuccess()) {
			// The adapter takes the returned list reference itself and then redraws.
			mAdapter.list = notifyListEventArgs.getNotifyList();
			mAdapter.notifyDataSetChanged();
			// An empty result adds the centred empty-state image. A non-empty result rebuilds the
			// root with only the list.
			if (mAdapter.list.isEmpty()) {
				showNoData();
			} else {
				hideNoData();
			}
		}
	}

}
