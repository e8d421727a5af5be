/*
 * Lists the users returned by listLiker for the id that arrives as intent extra "id" (0 if
 * absent). initViews installs a PraisersAdaper over an empty list and requests the likers
 * immediately. On success the callback replaces the adapter's list and refreshes the view. On
 * failure it only stops the loading indicator, and the list stays as it was.
 */
package com.galletra.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.UserListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.User;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.list.UserItemAdapter;

import java.util.ArrayList;

public class LikerActivity extends DefaultActionBarActivity {

	private ListView listView = null;

	private PraisersAdaper mAdaper = null;

	@Override
	protected void initViews() {
		super.initViews();

		listView.setDividerHeight(0);

		mAdaper = new PraisersAdaper(getActivity(), new ArrayList<User>());
		listView.setAdapter(mAdaper);

		// Called from initViews once listView (from getContentWidget) and the adapter exist,
		// because the callback writes into mAdaper.
		getLikers();
	}

	@Override
	protected String getActionTitle() {
		return "赞过的用户";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		listView = new ListView(getActivity());
		return listView;
	}

	private void getLikers() {

		startLoading("正在加载");

		// 获取ID
		long id = getIntent().getLongExtra("id", 0);

		ControllerFactory.self().getUser()
				.listLiker(id, new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {

						stopLoading();

						UserListEventArgs eventArgs = (UserListEventArgs) args;

						if (eventArgs.isSuccess())
						{
							mAdaper.list = eventArgs.getUserList();
							mAdaper.notifyDataSetChanged();
						}
					}
				});
	}

	class PraisersAdaper extends UserItemAdapter {
		public PraisersAdaper(Context context, ArrayList<User> list) {
			super(context, list);
		}

		/**
		 * Empty override, so this adapter's hideView hook does nothing to each row.
		 */
		@Override
		protected void hideView(UserViewHolder viewHolder) {
		}
	}
}
