/*
 * Shows the user's share-link records in a list. onCreate builds an adapter that starts empty,
 * runs the base setup, binds the adapter to the list view in the content layout and calls
 * showTransRecList. That method asks the share controller for the links and shows a loading
 * indicator. The callback stops loading, refreshes the adapter and toggles the empty notice, or
 * shows a toast on failure. Each row shows the publisher, the product, the view count, the date
 * part of the time, and either a bonus line or a status area.
 */
package com.galletra.ui.cash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.ShareLinkListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.ShareLink;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.base.ListBaseAdapter;
import com.galletra.ui.list.ViewHolder;
import com.galletra.ui.list.ViewHolderCreator;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;

public class TransRecActivity extends DefaultActionBarActivity {

	/**
	 * Created before super.onCreate, so it exists before the base setup runs.
	 */
	private TransRecAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mAdapter = new TransRecAdapter(this, new ArrayList<ShareLink>(), new ViewHolderCreator() {

			@Override
			public ViewHolder createViewHolder() {
				return new TransRecViewHolder();
			}
		});
		super.onCreate(savedInstanceState);

		// contentLayout is read only after super.onCreate has run.
		ListView listView = (ListView) contentLayout.findViewById(R.id.trans_rec_listview);
		listView.setAdapter(mAdapter);

		showTransRecList();
	}

	@Override
	protected String getActionTitle() {
		return "转发记录";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.trans_rec, null);
	}

	private void showTransRecList() {
		ControllerFactory.self().getShare().list(createUIEventListener(new EventListener() {

			@Override
			public void onEvent(EventId id, EventArgs args) {

				// Loading stops first, so the indicator ends on failure as well.
				stopLoading();

				ShareLinkListEventArgs taskArgs = (ShareLinkListEventArgs) args;
				if (taskArgs.isSuccess()) {
					// The notice is shown only for an empty successful result and is hidden in
					// every other case.
					if (taskArgs.getShareLinks().isEmpty()) {
						findViewById(R.id.trans_rec_noticelayout).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.trans_rec_noticelayout).setVisibility(View.INVISIBLE);
					}

					// notifyDataSetChanged is needed after setList so the list view rebinds its
					// rows.
					mAdapter.setList(taskArgs.getShareLinks());
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show("获取转发纪录失败");
					findViewById(R.id.trans_rec_noticelayout).setVisibility(View.INVISIBLE);
				}
			}
		}));

		// The indicator starts after the request is sent and is ended by stopLoading in the
		// callback.
		startLoading("正在查询");
	}

	public class TransRecAdapter extends ListBaseAdapter<ShareLink> {

		public TransRecAdapter(Context context, ArrayList<ShareLink> list,
				ViewHolderCreator creator) {
			super(context, list, creator);
		}

		@Override
		protected int getItemResID() {
			return R.layout.transmision_recorder_item;
		}

		/**
		 * Views are found again on each call, then filled from the ShareLink at position.
		 */
		@Override
		protected void holderRestore(View retView, ViewHolder holder, int position) {
			TransRecViewHolder recHolder = (TransRecViewHolder) holder;

			recHolder.head = (ImageView) retView.findViewById(R.id.order_item_user_image);
			recHolder.mainPhoto = (ImageView) retView.findViewById(R.id.order_item_goods_image);
			recHolder.name = (TextView) retView.findViewById(R.id.order_item_username_text);
			recHolder.content = (TextView) retView.findViewById(R.id.order_item_goodsdesc_text);
			recHolder.state = (TextView) retView.findViewById(R.id.order_item_status_text1);
			recHolder.count = (TextView) retView.findViewById(R.id.order_item_status_text2);
			recHolder.time = (TextView) retView.findViewById(R.id.order_item_status_text3);
			recHolder.stateLayout = retView.findViewById(R.id.order_item_status_layout11);
			recHolder.cashText = (TextView) retView.findViewById(R.id.order_item_status_cashText);

			ShareLink link = list.get(position);

			// An empty publisher name, as judged by StringUtils.isEmpty, leaves the name text as
			// an empty string.
			String nameString = "";
			if (!StringUtils.isEmpty(link.getPublisher().getName())) {
				nameString = link.getPublisher().getName();
			}
			recHolder.name.setText(nameString);

			recHolder.content.setText(link.getProduct().getContent());

			// A bonus of 0 shows the status area and hides the bonus text; any other value does
			// the reverse, for example 5 gives the bonus text with 5 in it.
			if (link.getBonus() == 0) {
				recHolder.cashText.setVisibility(View.INVISIBLE);
				recHolder.stateLayout.setVisibility(View.VISIBLE);
				String stateString = "";
				link.getProduct().getState();

				// stateString stays empty, so the status text is blank.
				recHolder.state.setText(stateString);
			} else {
				recHolder.stateLayout.setVisibility(View.INVISIBLE);
				recHolder.cashText.setVisibility(View.VISIBLE);
				recHolder.cashText.setText("得到奖金" + link.getBonus() + "元！");
			}

			// For example, a view count of 12 shows the label followed by 12.
			recHolder.count.setText("浏览量：" + String.valueOf(link.getViewCount()));

			String timeString = link.getTime();
			// Only the text before the first space is shown; a time with no space is shown whole.
			String[] timeStrings = timeString.split(" ");
			recHolder.time.setText(timeStrings[0]);

			// The avatar and product images are loaded through the resource controller, not set
			// directly.
			ControllerFactory.self().getResource()
					.displayUserImage(recHolder.head, link.getPublisher().getHead());
			ControllerFactory
					.self()
					.getResource()
					.displayProductImage(recHolder.mainPhoto, link.getProduct().getMainPhoto());
		}

	}

	/**
	 * Caches the views of a share-link row; holderRestore fills them.
	 */
	class TransRecViewHolder extends ViewHolder {
		public ImageView head;
		public ImageView mainPhoto;
		public TextView name;
		public TextView content;
		public TextView state;
		public TextView count;
		public TextView time;
		public View stateLayout;
		public TextView cashText;
	}

}
