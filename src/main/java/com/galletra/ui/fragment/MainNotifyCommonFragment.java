/*
 * Concrete notification list for the At, Comment, Praise and Attend types, with the type taken
 * from the int "type" argument that newInstance stores. getDatas asks the notify controller for
 * the list of that type, and each callback goes through onHttpResult. That method replaces the
 * adapter's list, refreshes it, and shows or hides the empty placeholder. Row binding changes
 * visibility by type: the type label, product thumbnail and content text are each hidden for some
 * types. Tapping a row opens product detail or a user page, depending on the type.
 */
package com.galletra.ui.fragment;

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
import com.galletra.ui.user.UserActivity;
import com.galletra.util.TimeUtil;

import java.util.List;

public class MainNotifyCommonFragment extends MainNotifyChildFragment {

	/**
	 * getType turns the stored int back into a Type with Type.getType, so it must be a value that
	 * conversion recognises.
	 */
	public static MainNotifyCommonFragment newInstance(int type) {
		MainNotifyCommonFragment fragment = new MainNotifyCommonFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// At passes the feed id as "feedId", Comment and Praise pass the product id as "id"
		// (Comment also adds "commentId"), and Attend passes the user bundle; any other type
		// starts nothing.
		switch (getType()) {
			case At:// @我
				intent.setClass(getActivity(), ProductDetailActivity.class);
				intent.putExtra("feedId", mAdapter.list.get(position).getFeedId());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case Comment:// 评论
				intent.setClass(getActivity(), ProductDetailActivity.class);
				intent.putExtra("id", mAdapter.list.get(position).getProductId());
				intent.putExtra("commentId", mAdapter.list.get(position).getComment().getId());

				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case Praise:// 赞
				intent.setClass(getActivity(), ProductDetailActivity.class);
				intent.putExtra("id", mAdapter.list.get(position).getProductId());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case Attend:// 关注
				intent.setClass(getActivity(), UserActivity.class);
				intent.putExtra("user", mAdapter.list.get(position).getUser().toBundle());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
	}

	@Override
	protected Type getType() {
		// Read from the arguments on each call rather than from messageType, so it needs the
		// Bundle set by newInstance.
		return Type.getType(getArguments().getInt("type"));
	}

	@Override
	protected ViewHolder createHolder() {
		return new MessageHolder();
	}

	@Override
	protected void messageHolderRestore(View view, ViewHolder holder, int index, List<Notify> list, Type messageType) {
		// The cast holds because createHolder always returns a MessageHolder for this fragment.
		MessageHolder commonHolder = (MessageHolder) holder;

		// Views are looked up again on every bind instead of being cached in the holder.
		commonHolder.contentText = (TextView) view.findViewById(R.id.content_text);
		commonHolder.nameText = (TextView) view.findViewById(R.id.name_text);
		commonHolder.timeText = (TextView) view.findViewById(R.id.time_text);
		commonHolder.typeText = (TextView) view.findViewById(R.id.type_text);
		commonHolder.userImage = (ImageView) view.findViewById(R.id.user_image);
		commonHolder.vipImage = (ImageView) view.findViewById(R.id.vip_image);
		commonHolder.productImage = (ImageView) view.findViewById(R.id.product_image);
		// 消息内容
		commonHolder.contentText.setText(list.get(index).getContent());
		// 用户名称
		commonHolder.nameText.setText(list.get(index).getUser().getName());
		// 时间
		commonHolder.timeText.setText(TimeUtil.shortTimeSwicth(list.get(index).getTime()));
		// INVISIBLE rather than GONE keeps the badge's space, so rows line up with or without it.
		if (list.get(index).getUser().isVip()) {
			commonHolder.vipImage.setVisibility(View.VISIBLE);
		} else {
			commonHolder.vipImage.setVisibility(View.INVISIBLE);
		}

		// 消息类型(@我、评论、赞、关注)

		if (messageType == Type.At) {
			// At rows carry no type label; the other types show the name from Type.getTypeName.
			commonHolder.typeText.setVisibility(View.GONE);
		} else {
			commonHolder.typeText.setVisibility(View.VISIBLE);
			commonHolder.typeText.setText(Type.getTypeName(messageType));
		}
		// Follow notifications show no product block; the other types load the main photo into the
		// thumbnail.
		if (messageType == Type.Attend) {
			view.findViewById(R.id.product_layout).setVisibility(View.GONE);
		} else {
			// 商品简图
			view.findViewById(R.id.product_layout).setVisibility(View.VISIBLE);
			ControllerFactory.self().getResource().displayProductImage(commonHolder.productImage, list.get(index).getMainPhoto());
		}

		// 消息内容
		if (messageType == Type.Praise || messageType == Type.Attend) {
			// This overrides the content set above: Praise and Attend hide it, At shows the notify
			// content, and Comment shows the comment's own text.
			commonHolder.contentText.setVisibility(View.GONE);
		} else {
			commonHolder.contentText.setVisibility(View.VISIBLE);
			if (messageType == Type.At) {
				commonHolder.contentText.setText(list.get(index).getContent());
			} else {
				commonHolder.contentText.setText(list.get(index).getComment().getContent());
			}
		}
		// 用户头像
		ControllerFactory.self().getResource().displayUserImage(commonHolder.userImage, list.get(index).getUser().getHead());
	}

	@Override
	public void getDatas() {
		// Each type has its own controller call, but all of them funnel into onHttpResult; a type
		// outside these four sends no request.
		switch (getType()) {
			case At:
				// @我
				ControllerFactory.self().getNotify().listAt(new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						onHttpResult(id, args);
					}
				});
				break;
			case Comment:
				// 评论
				ControllerFactory.self().getNotify().listComment(new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						onHttpResult(id, args);
					}
				});
				break;
			case Praise:
				// 赞
				ControllerFactory.self().getNotify().listLike(new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						onHttpResult(id, args);
					}
				});
				break;
			case Attend:
				// 关注
				ControllerFactory.self().getNotify().listFollow(new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						onHttpResult(id, args);
					}
				});
				break;
		}

	}

	private void onHttpResult(EventId id, EventArgs args) {
		// The cast assumes the notify controller reports NotifyListEventArgs; a failed result
		// leaves the list and placeholder as they were.
		NotifyListEventArgs eventArgs = (NotifyListEventArgs) args;
		if (eventArgs.isSuccess()) {
			// The list reference is replaced, not appended to, so only the latest response is
			// shown.
			mAdapter.list = eventArgs.getNotifyList();
			mAdapter.notifyDataSetChanged();
			// An empty response puts the placeholder over the list; a non-empty one rebuilds the
			// root with just the list.
			if (mAdapter.list.isEmpty()) {
				showNoData();
			} else {
				hideNoData();
			}
		}
	}

	/**
	 * References to one row's views, filled on each bind by messageHolderRestore.
	 */
	public class MessageHolder extends ViewHolder {
		public TextView contentText;
		public TextView nameText;
		public TextView timeText;
		public TextView typeText;
		public ImageView userImage;
		public ImageView vipImage;
		public ImageView productImage;
		public View playButton;
	}
}
