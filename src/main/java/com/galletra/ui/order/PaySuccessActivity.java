/*
 * Shows the payment-succeeded screen for the counterparty passed in the launching intent, with
 * shortcuts to dial them, open the order detail, toggle following and open a chat. initViews reads
 * three extras (a user bundle, a phone string and an order id) and fills views that come from the
 * layout returned by getContentWidget, so that layout must already be inflated. Follow state lives
 * in the local user object, and each click on the follow button flips it after the request is
 * sent.
 */
package com.galletra.ui.order;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.User;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.message.ChatActivity;
import com.galletra.ui.widget.UserHeadImageView;

import org.xmlpull.v1.XmlPullParser;

public class PaySuccessActivity extends DefaultActionBarActivity {

    @Override
    protected void initViews() {
        super.initViews();

        final User user = User.fromBundle(getIntent().getBundleExtra("user"));
        // The number to dial comes from its own extra, not from the user object.
        final String phone = getIntent().getStringExtra("phone");
        final String orderId = getIntent().getStringExtra("order_id");
        ((TextView)findViewById(R.id.user_name)).setText(user.getName());
        ((TextView)findViewById(R.id.relation_text)).setText(Html.fromHtml(user.getRelation().toString()));
        ((UserHeadImageView)findViewById(R.id.user_head)).setUser(user);

        findViewById(R.id.phone_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });

        findViewById(R.id.detail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PaySuccessActivity.this, OrderDetailActivity.class);
                // Passes the order id read in initViews, with is_sell always false from this
                // screen.
                i.putExtra("id", orderId);
                i.putExtra("is_sell", false);
                startActivity(i);
            }
        });

        final TextView attentionButton = (TextView) findViewById(R.id.attention_button);
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch paints the state the button will have after this click: a followed
                // user gets the green follow style, and an unfollowed user gets the grey followed
                // style. The button's starting look comes from the layout, not from
                // user.isFollowed(); only clicks repaint it.
                if (user.isFollowed()) {
                    v.setBackgroundColor(Color.rgb(42, 181, 88));
                    attentionButton.setTextColor(Color.WHITE);
                    attentionButton.setText("关注");
                } else {
                    v.setBackgroundColor(Color.rgb(229, 229, 229));
                    attentionButton.setTextColor(Color.argb(128, 128, 128, 128));
                    attentionButton.setText("已关注");
                }
                // Asks for the opposite of the current flag before the flag is flipped on the next
                // line. The listener is null, so the outcome is not checked, and the local flag
                // changes whatever the request returns.
                ControllerFactory.self().getUser().follow(user.getId(), !user.isFollowed(), null);
                user.setFollowed(!user.isFollowed());
            }
        });

        findViewById(R.id.sms_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PaySuccessActivity.this, ChatActivity.class);
                // The chat screen receives the counterparty as a bundle under the key friend.
                i.putExtra("friend", user.toBundle());
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }

    @Override
    protected String getActionTitle() {
        return "付款成功";
    }

    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        return inflater.inflate(R.layout.actvy_order_pay_success, null);
    }

    @Override
    protected View getLeftWidget(LayoutInflater inflater) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = new TextView(this);
        textView.setText("关闭");
        textView.setLayoutParams(layoutParams);

        XmlPullParser xrp = getResources().getXml(R.drawable.selector_black_gainsboro_text);
        ColorStateList csl;
        try {
            csl = ColorStateList.createFromXml(getResources(), xrp);
            textView.setTextColor(csl);
        } catch (Exception e) {
        } finally {
            ((XmlResourceParser) xrp).close();
        }
        return textView;
    }
}
