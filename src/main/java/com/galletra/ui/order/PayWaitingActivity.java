/*
 * Shows the waiting-for-seller-confirmation screen with a TraderInfoLayout card for the user
 * passed in the intent. findViews binds the container, then initViews builds the card, adds it and
 * fetches fresh user data. When the fetch succeeds, the card gets the new user and is redrawn. The
 * back key does not simply finish this screen; it brings MainActivity forward instead.
 */
package com.galletra.ui.order;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.UserEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.User;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.MainActivity;
import com.galletra.util.ToastUtil;

import org.xmlpull.v1.XmlPullParser;

public class PayWaitingActivity extends DefaultActionBarActivity {

    /**
     * Replaced by the fetched user when the info request succeeds. It stays null when the intent's
     * bundle yields no user, and that null also stops getUserInfo from sending a request.
     */
    private User user = null;
    private LinearLayout userContainer = null;

    private TraderInfoLayout traderInfoLayout = null;


    @Override
    protected void findViews() {
        super.findViews();

        userContainer = (LinearLayout) findViewById(R.id.user_container);
    }

    @Override
    protected void initViews() {
        super.initViews();

        user = User.fromBundle(getIntent().getBundleExtra("user"));
        if (user != null) {
            // With both flags false, the card's header shows the seller label and its action row
            // is hidden.
            traderInfoLayout = new TraderInfoLayout(getActivity(), user, false, false);
        } else {
            // An empty User lets the card be built, because TraderInfoLayout reads its user's
            // fields while it is being constructed. The field user stays null here.
            traderInfoLayout = new TraderInfoLayout(getActivity(), new User(), false, false);
        }

        // Relies on findViews having already set userContainer.
        userContainer.addView(traderInfoLayout.getView());

        getUserInfo();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    protected String getActionTitle() {
        return "等待卖家确认";
    }

    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        return inflater.inflate(R.layout.actvy_order_pay_waiting, null);
    }

    @Override
    protected View getLeftWidget(LayoutInflater inflater) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = new TextView(this);
        textView.setText("关闭");
        textView.setLayoutParams(layoutParams);

        XmlResourceParser xrp = getResources().getXml(R.drawable.selector_black_gainsboro_text);
        ColorStateList csl;
        try {
            csl = ColorStateList.createFromXml(getResources(), xrp);
            textView.setTextColor(csl);
        } catch (Exception e) {
        } finally {
            xrp.close();
        }
        return textView;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the
        // task, this one included, instead of stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.push_down_out, R.anim.hold);
    }


    private void getUserInfo() {
        // no user was passed in, so there is nothing to load
        if (user == null) {
            return;
        }
        ControllerFactory.self().getUser().getUserInfo(user.getId(), "", new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                UserEventArgs eventArgs = (UserEventArgs) args;
                // setUser only stores the user, so invalidate is called to repaint the card with
                // it. On failure the card keeps showing the user from the intent, and a toast
                // reports the error.
                if (eventArgs.isSuccess()) {
                    user = eventArgs.getUser();
                    traderInfoLayout.setUser(user);
                    traderInfoLayout.invalidate();
                } else {
                    ToastUtil.show("获取用户信息失败");
                }
            }
        });
    }


}
