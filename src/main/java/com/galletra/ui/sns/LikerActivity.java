/*
 * Shows, in a full-screen list, the users who liked the item whose "id" extra is in the intent.
 * initViews attaches an empty adapter and starts the request, and the listener later replaces the
 * adapter's list and refreshes it.
 */
package com.galletra.ui.sns;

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

		// Relies on listView having already been built by getContentWidget.
		listView.setDividerHeight(0);

		mAdaper = new PraisersAdaper(getActivity(), new ArrayList<User>());
		listView.setAdapter(mAdaper);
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
		// A missing extra gives 0, which is still sent to listLiker.
		long id = getIntent().getLongExtra("id", 0);
		ControllerFactory.self().getUser().listLiker(id, new EventListener() {
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				// Loading stops on every reply, but only a successful reply touches the list; a
				// failure leaves it empty.
				stopLoading();
				UserListEventArgs eventArgs = (UserListEventArgs)args;
				if(eventArgs.isSuccess()) {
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
		 * The empty body means nothing the base hideView would do is applied for this list.
		 */
		@Override
		protected void hideView(UserViewHolder holder) {
			
		}
		
	}
}
