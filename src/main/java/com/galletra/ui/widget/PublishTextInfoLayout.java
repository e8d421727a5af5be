/*
 * Inflates an information panel and sizes it to fill and centre in a RelativeLayout parent. Both
 * of its buttons route to the single cancel callback given at construction. Callers add getView()
 * to their own layout and show or hide it with setVisibility.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galletra.R;

public class PublishTextInfoLayout {
	private View infoLayout = null;
	private Context mContext = null;
	private OnCancelListener cancelListener = null;
	
	public PublishTextInfoLayout(Context context, OnCancelListener cancelListener) {
		mContext = context;
		this.cancelListener = cancelListener;
		init();
	}
	
	public void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The panel is inflated with no parent, so its layout params are set by hand below.
		infoLayout = inflater.inflate(R.layout.publish_text_info, null);
		View button = infoLayout.findViewById(R.id.button);
		View cancelButton = infoLayout.findViewById(R.id.cancel_button);
        // RelativeLayout params are used so the panel can be added straight into a RelativeLayout
        // and fill it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        infoLayout.setLayoutParams(params);
        // Both buttons share one outcome: each calls the same cancel listener, which must be
        // non-null by the time either is clicked.
        button.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				cancelListener.onCancel();
			}
		});
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelListener.onCancel();
			}
		});
        // swallow clicks so they don't reach views underneath
        infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				;
			}
		});
	}
	
	public View getView() {
		return infoLayout;
	}
	
	public void setVisibility(int visibility) {
		infoLayout.setVisibility(visibility);
	}
	
	public static interface OnCancelListener {
		public void onCancel();
	}
}
