/*
 * Shows the payment-failed screen inside the action-bar frame from DefaultActionBarActivity, which
 * calls back into this class for the title, the content layout and a left-hand close label. The
 * repay button only finishes the activity, which returns to the screen that launched it. Leaving
 * with the back key plays its own exit transition instead of the default one.
 */
package com.galletra.ui.order;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.model.User;
import com.galletra.ui.DefaultActionBarActivity;

import org.xmlpull.v1.XmlPullParser;

public class PayFailActivity extends DefaultActionBarActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs right after super.onBackPressed() has finished the activity, so this transition
        // pair replaces the default exit animation.
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }

    @Override
    protected String getActionTitle() {
        return "付款失败";
    }

    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        return inflater.inflate(R.layout.actvy_order_pay_fail, null);
    }

    @Override
    protected View getLeftWidget(LayoutInflater inflater) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = new TextView(this);
        textView.setText("关闭");
        textView.setLayoutParams(layoutParams);

        // The label color is a color state list built from a selector resource, so it follows the
        // view's pressed and other states. If parsing throws, the label keeps its default text
        // color, and the parser is closed in either case.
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

    @Override
    protected void setListeners() {
        super.setListeners();
        findViewById(R.id.repay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.msg_to_youxian_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = new User();
                user.setId(1L);
            }
        });
    }
}
