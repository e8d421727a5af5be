/*
 * Builds and drives the bar of forward, comment and praise controls shown under a feed status. The
 * constructor inflates the bar and calls invalidate, which fills in the counts and praise icon
 * from the status's Feed and rebinds the praise handler. Forward and comment taps open
 * TransCommentActivity for a result. A praise tap updates the Feed and the view at once, then
 * sends the like or unlike to the status controller.
 */
package com.galletra.ui.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Feed;
import com.galletra.model.Status;
import com.galletra.ui.product.ShareLayout;
import com.galletra.ui.sns.TransCommentActivity.Type;

public class FeedOperateView implements OnClickListener
{
	private Context mContext;
	private View operateLayout = null;
	private Status mStatus = null;
	private OnClickListener onPraiseClickListener = null;
	private TextView transAmountText = null;
	private TextView praiseAmountText = null;
	private TextView commentAmountText = null;
	private View transButton = null;
	private View commentButton = null;
	private View praiseButton = null;
	private ImageView praiseImage = null;
	/**
	 * The value 2 hides the border view inside the bar, and any other value shows it.
	 */
	private int type;
	
	/**
	 * The delete listener argument is accepted but never stored.
	 */
	public FeedOperateView(Context context, Status status, ShareLayout.OnDeleteClickListener listener, OnClickListener onPraiseClickListener, int type)
	{
		mContext = context;
		mStatus = status;
		this.onPraiseClickListener = onPraiseClickListener;
		this.type = type;
		init();
	}

	public void setOnPraiseClickListener(OnClickListener onPraiseClickListener)
	{
		this.onPraiseClickListener = onPraiseClickListener;
	}
	
	private void init()
	{
		operateLayout = ( ( LayoutInflater ) mContext
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) )
				.inflate( R.layout.layout_feed_operate, null );
		transAmountText = ( TextView ) operateLayout.findViewById( R.id.trans_text );
		praiseAmountText = ( TextView ) operateLayout.findViewById( R.id.praise_text );
		commentAmountText = ( TextView ) operateLayout.findViewById( R.id.comment_text );
		transButton = operateLayout.findViewById( R.id.trans_layout );
		commentButton = operateLayout.findViewById( R.id.comment_layout );
		praiseButton = operateLayout.findViewById( R.id.praise_layout );
		praiseImage = ( ImageView ) operateLayout.findViewById( R.id.praise_image );

		// invalidate needs the views found above, so it must run after them. It also sets the
		// praise handler, so only forward and comment are routed to this class's onClick.
		invalidate();
		transButton.setOnClickListener( this );
		commentButton.setOnClickListener( this );
	}
	
	public View getView()
	{
		return operateLayout;
	}
	
	public void setStatus(Status status) {
		// Only the reference is swapped. The counts, icon and praise handler keep using the old
		// Feed until invalidate is called.
		this.mStatus = status;
	}

	@Override
	public void onClick( View v )
	{
		// Trans is the fallback, so a tap from any other view id opens the forward mode.
		Type type = Type.Trans;
		switch ( v.getId() )
		{
		case R.id.trans_layout:
			type = Type.Trans;
			break;
		case R.id.comment_layout:
			type = Type.Comment;
			break;
		default:
			break;
		}
		Intent intent = new Intent( mContext, TransCommentActivity.class );
		intent.putExtra( "status", mStatus.toBundle() );
		intent.putExtra( "type", Type.toInt( type ) );
		// When the context is not an Activity, the tap builds an intent but starts nothing.
		if ( mContext instanceof Activity )
		{
			( ( Activity ) mContext ).startActivityForResult( intent, REQUEST_FOR_COMMENT );
			( ( Activity ) mContext ).overridePendingTransition( R.anim.push_up_in, R.anim.hold );
		}
	}
	
	public final static int REQUEST_FOR_COMMENT = 1;
	public void invalidate()
	{
		final Feed feed = mStatus.getFeed();
		int trans = feed.getCountTrans();
		transAmountText.setText( "" + trans );
		int comment = feed.getCountComment();
		commentAmountText.setText( "" + comment );
		int praise = feed.getCountLike();
		praiseAmountText.setText( "" + praise );

		boolean isPraise = feed.isLiked();
		if ( isPraise )
		{
			praiseImage.setBackgroundResource( R.drawable.status_praise_down );
		}
		else
		{
			praiseImage.setBackgroundResource( R.drawable.status_praise );
		}
		
		if (type == 2) {
			operateLayout.findViewById(R.id.border).setVisibility(View.GONE);
		}
		else {
			operateLayout.findViewById(R.id.border).setVisibility(View.VISIBLE);
		}

		// A new praise handler replaces the old one on each invalidate. It captures the Feed
		// current at that moment.
		praiseButton.setOnClickListener( new OnClickListener()
		{        
			@Override
			public void onClick( final View v )
			{
				// The external listener runs before the local toggle, so it sees the Feed's state
				// from before the tap.
				if ( onPraiseClickListener != null )
				{
					onPraiseClickListener.onClick( v );
				}

				// The icon and count are found under the tapped view, so praise_image and
				// praise_text must sit inside praise_layout.
				ImageView image = ( ImageView ) v.findViewById( R.id.praise_image );
				TextView text = ( TextView ) v.findViewById( R.id.praise_text );
				boolean isLiked = feed.isLiked();
				int likedTimes = feed.getCountLike();

				// The like toggles locally before the server call. A liked feed with 5 likes shows
				// and stores 4, sends like(id, false), and then becomes unliked.
				if ( isLiked )
				{
					image.setBackgroundResource( R.drawable.status_praise );
					text.setText( "" + ( --likedTimes ) );
					feed.setCountLike( likedTimes );
					ControllerFactory.self().getStatus().like( feed.getId(), false );
				}
				else
				{
					image.setBackgroundResource( R.drawable.status_praise_down );
					text.setText( "" + ( ++likedTimes ) );
					feed.setCountLike( likedTimes );
					ControllerFactory.self().getStatus().like( feed.getId(), true );
				}
				feed.setLiked( !isLiked );
			}
		} );
	}
}
