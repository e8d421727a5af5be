/*
 * Binds an activity's top bar (cancel button, right-hand button and title) and lets callers set
 * the title, listeners and button text. onCreate must run first, after the activity's content view
 * is set, because every other method uses the views it looks up.
 */
package com.galletra.ui.component;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galletra.R;

public class Header {
	private Button mBtnCancel = null;
	private Button mBtnRight = null;
	private TextView mTxtTitle = null;
	public void onCreate(final Activity activity) {
		mBtnCancel = (Button) activity.findViewById(R.id.btn_cancel);
		mBtnRight = (Button) activity.findViewById(R.id.btn_right);
		mTxtTitle = (TextView) activity.findViewById(R.id.txt_title);
		// Default cancel action closes the activity; setCancelButtonListener replaces it.
		mBtnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				activity.finish();
			}						
		});
	}
	
	public void setTitle(String title) {
		mTxtTitle.setText(title);
	}
	
	public void setCancelButtonListener(View.OnClickListener listener) {
		mBtnCancel.setOnClickListener(listener);
	}
	
	public void setRightButtonListener(View.OnClickListener listener) {
		// Setting a listener also makes the right button visible.
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(listener);
	}
	
	public void setRightButtonText(String value) {
		mBtnRight.setText(value);
	}	
}
