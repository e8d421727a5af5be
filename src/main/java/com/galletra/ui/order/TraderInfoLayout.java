/*
 * Builds and manages a reusable card for one trading counterparty: head image, name, relation, a
 * buyer-or-seller header, and follow, chat and dial actions. It is not a View itself. The
 * constructor inflates a layout, binds its children, paints them from the user and attaches click
 * handlers, and getView hands the inflated root to the host to add to a container. Callers that
 * change the user with setUser or the role with setBuyer must call invalidate afterwards, since
 * only invalidate writes those values to the views.
 */
package com.galletra.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.User;
import com.galletra.ui.message.ChatActivity;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;

public class TraderInfoLayout {
    private Context mContext = null;
    private View rootView = null;

    private User user = null;
    private boolean isBuyer ;
    /**
     * When false, the action row is hidden at inflation. invalidate can hide it too, but nothing
     * here makes it visible again.
     */
    private boolean showLayout;

    private UserHeadImageView userHeadImage = null;
    private TextView userName = null;
    private TextView relationText = null;
    private TextView buyerText = null;
    private TextView attentionButton = null;
    private View smsButton = null;
    private View phoneButton = null;
    private View actionLayout = null;

    public TraderInfoLayout(Context context, User user, boolean isBuyer, boolean showLayout) {
        mContext = context;
        this.user = user;
        this.isBuyer = isBuyer;
        this.showLayout = showLayout;

        // findViews must run first, because invalidate and setListeners use the views it binds.
        // invalidate also needs a non-null user.
        findViews();
        invalidate();
        setListeners();
    }

    public void setUser(User user) {
        this.user = user;
    }

    private void findViews() {
        // Inflated with no parent, so the root has no layout params until the host adds it to a
        // container.
        rootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_order_trader_info, null);

        userHeadImage = (UserHeadImageView) findViewById(R.id.user_head);
        userName = (TextView) findViewById(R.id.user_name);
        relationText = (TextView) findViewById(R.id.relation_text);
        buyerText = (TextView) findViewById(R.id.buyer_text);
        attentionButton = (TextView) findViewById(R.id.attention_button);
        smsButton = findViewById(R.id.sms_layout);
        phoneButton = findViewById(R.id.phone_layout);
        actionLayout = findViewById(R.id.action_layout);
        if(!showLayout) {
            actionLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paints the state after this click, then requests the opposite of the current
                // flag and flips the flag locally. With a null listener the request's outcome is
                // not checked.
                if (user.isFollowed()) {
                    v.setBackgroundColor(Color.rgb(42, 181, 88));
                    attentionButton.setTextColor(Color.WHITE);
                    attentionButton.setText("关注");
                } else {
                    v.setBackgroundColor(Color.rgb(229, 229, 229));
                    attentionButton.setTextColor(Color.argb(128, 128, 128, 128));
                    attentionButton.setText("已关注");
                }
                ControllerFactory.self().getUser().follow(user.getId(), !user.isFollowed(), null);
                user.setFollowed(!user.isFollowed());
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getPhone()));
                // NEW_TASK is set because mContext need not be an Activity, and starting an
                // activity from a non-Activity context requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, ChatActivity.class);
                i.putExtra("friend", user.toBundle());
                mContext.startActivity(i);
                // overridePendingTransition exists only on Activity, so the transition is applied
                // only when the context is one.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    public View getView() {
        return rootView;
    }

    private View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    public void invalidate() {
        userHeadImage.setUser(user);
        userName.setText(user.getName());
        // When the card shows the signed-in user, the action row is hidden and the relation text
        // is replaced by a fixed self label.
        if(user.getId()==Const.Application.getMyself().getId()){
            actionLayout.setVisibility(View.GONE);
            relationText.setText("自己");
        } else {
            relationText.setText(user.getRelation().toSpan(mContext));
        }


        buyerText.setText(isBuyer ? "买家信息" : "卖家信息");

        // Unlike the click handler, this sets the style that matches the current flag: grey with
        // the followed label, or green with the follow label.
        if (user.isFollowed()) {
            attentionButton.setBackgroundColor(Color.rgb(229, 229, 229));
            attentionButton.setTextColor(Color.argb(128, 128, 128, 128));
            attentionButton.setText("已关注");
        } else {
            attentionButton.setBackgroundColor(Color.rgb(42, 181, 88));
            attentionButton.setTextColor(Color.WHITE);
            attentionButton.setText("关注");
        }
    }

    public boolean isBuyer() {
        return isBuyer;
    }

    public void setBuyer(boolean isBuyer) {
        this.isBuyer = isBuyer;
    }
}
