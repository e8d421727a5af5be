/*
 * A full-screen tip overlay inflated from a layout and handed to its host through getView. The
 * constructor runs init, so the view and its listeners exist as soon as construction ends. Both
 * buttons call the single OnCancelListener, leaving the host to decide how the tip goes away;
 * setVisibility forwards to the root view.
 */
package com.galletra.ui.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galletra.R;

public class PublishTextInfoLayout {
    private Context mContext = null;
    private View infoLayout = null;
    private OnCancelListener cancelListener = null;

    public PublishTextInfoLayout(Context context, OnCancelListener cancelListener) {
        mContext = context;
        this.cancelListener = cancelListener;
        init();
    }

    @SuppressWarnings("deprecation")
    public void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infoLayout = inflater.inflate(R.layout.dialog_publish_text_tip, null);
        View button = infoLayout.findViewById(R.id.button);
        View cancelButton = infoLayout.findViewById(R.id.cancel_button);
        // Fill-parent sizing makes the tip cover the whole container it is added to.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        infoLayout.setLayoutParams(layoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share the same callback; a null listener passed to the constructor
                // would make either tap throw.
                cancelListener.onCancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onCancel();
            }
        });
        // Registering a listener makes the overlay clickable, so taps on its background are
        // consumed instead of reaching the views underneath.
        infoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    public View getView() {
        return infoLayout;
    }

    public void setVisibility(int visibility) {
        infoLayout.setVisibility(visibility);
    }

    public interface OnCancelListener {
        public void onCancel();
    }
}
