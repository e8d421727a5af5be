/*
 * A compose screen for a text post: the action bar gets a cancel label on the left, a title in the
 * center and a send label on the right, and tapping send checks that the text is not empty before
 * handing it to the product controller's publish call behind a loading indicator. On success the
 * activity finishes with RESULT_OK; back press goes through quit, which leaves at once when the
 * field is empty and asks for confirmation otherwise. On the first launch recorded in shared
 * preferences, a tip overlay covers the screen and the keyboard is hidden until the tip is
 * dismissed through onCancel.
 */
package com.galletra.ui.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

import org.xmlpull.v1.XmlPullParser;

public class PublishTextActivity extends DefaultActionBarActivity implements PublishTextInfoLayout.OnCancelListener, View.OnClickListener {
    /**
     * Views looked up in findViews; initViews, setListeners, onCancel, publish and quit all
     * dereference them, so findViews has to run before any of those.
     */
    private TextView atText = null;
    private EditText edit = null;
    /**
     * Stays null except on the first launch, when initViews creates it; onCancel uses it and is
     * reached only from the tip's own buttons.
     */
    protected PublishTextInfoLayout layout = null;
    private View jinText = null;

    @Override
    public void onBackPressed() {
        // Back is routed to quit so that typed text gets a confirmation dialog instead of being
        // dropped by the default back handling.
        quit();
    }

    @Override
    protected void findViews() {
        super.findViews();
        this.atText = (TextView) findViewById(R.id.at_text);
        this.edit = (EditText) findViewById(R.id.edit);
        this.jinText = findViewById(R.id.jin_text);
    }

    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        return inflater.inflate(R.layout.actvy_publish_text, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        atText.setText("@");
        // A missing key reads as true, so the tip shows until the flag is written false below,
        // which limits it to one appearance per app data.
        SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        boolean isFirstStart = preferences.getBoolean("isFirstStartPublishText", true);
        if (isFirstStart) {
            // The hide runs 100 ms after initViews returns, on this thread's looper, so it acts
            // after the current setup work rather than during it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) PublishTextActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // 强制隐藏键盘
                }
            }, 100L);
            layout = new PublishTextInfoLayout(getActivity(), this);
            // The tip is added on top of the root view so it covers the editor until onCancel
            // hides it.
            getRootView().addView(layout.getView());
            // commit writes the flag synchronously, so the tip is already marked as seen before
            // this method returns.
            preferences.edit().putBoolean("isFirstStartPublishText", false).commit();
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Tapping the right action bar view is the only path shown into publish.
        topRightView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        // Both views are routed to this activity's onClick below.
        jinText.setOnClickListener(this);
        atText.setOnClickListener(this);
    }

    @Override
    protected String getActionTitle() {
        return "\u53d1\u72b6\u6001";
    }

    @Override
    protected View getRightWidget(LayoutInflater inflater) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = new TextView(this);
        textView.setText("\u53d1\u9001");
        textView.setLayoutParams(layoutParams);
        // The selector XML is parsed into a ColorStateList so the label color follows the view
        // state; the parser is closed in finally whether parsing succeeds or throws, and on
        // failure the label keeps its default color.
        XmlPullParser xrp = getResources().getXml(R.drawable.selector_publish_text);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            textView.setTextColor(csl);
        } catch (Exception e) {
        } finally {
            ((XmlResourceParser) xrp).close();
        }
        return textView;
    }

    @Override
    protected View getLeftWidget(LayoutInflater inflater) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = new TextView(this);
        textView.setText("\u53d6\u6d88");
        textView.setLayoutParams(layoutParams);
        // Same construction as the send label, with a different color selector.
        XmlPullParser xrp = getResources().getXml(R.drawable.selector_black_gainsboro_text);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            textView.setTextColor(csl);
        } catch (Exception e) {
        } finally {
            ((XmlResourceParser) xrp).close();
        }
        return textView;
    }

    protected TextView topTitleText = null;

    @Override
    protected View getCenterWidget(LayoutInflater inflater) {
        // Kept in a protected field so the title view can be reached after the action bar is
        // built; its text comes from getActionTitle.
        topTitleText = (TextView) inflater.inflate(R.layout.actionbar_title_text, null);
        topTitleText.setText(getActionTitle());
        return topTitleText;
    }

    @Override
    public void onCancel() {
        // The tip is hidden rather than removed, and the keyboard is forced up on the edit field,
        // reversing the hide done at first launch.
        layout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
    }

    private void publish() {
        if (check()) {
            // The raw field text is sent unchanged; the listener casts its args to
            // StatusEventArgs, so the result must arrive as that type.
            ControllerFactory.self().getProduct()
                    .publish(edit.getText().toString(), createUIEventListener(new EventListener() {
                        @Override
                        public void onEvent(EventId id, EventArgs args) {
                            StatusEventArgs statusArgs = (StatusEventArgs) args;
                            // Loading stops before the branch, so the indicator clears on both
                            // failure and success.
                            stopLoading();
                            if (statusArgs.isSuccess() == false) {
                                ToastUtil.show("\u53d1\u5e03\u5931\u8d25");
                            } else {
                                // RESULT_OK tells the caller a post was made; the hold and
                                // push-down animations replace the default exit transition.
                                setResult(RESULT_OK);
                                finish();
                                overridePendingTransition(R.anim.hold, R.anim.push_down_out);
                            }
                        }
                    }));
            // The indicator stays up until the listener above calls stopLoading.
            startLoading("\u6b63\u5728\u53d1\u5e03");
        }
    }

    private boolean check() {
        boolean valid = true;
        // An empty field shows a one-button alert and makes check return false, so publish sends
        // nothing.
        if (StringUtils.isEmpty(edit.getText().toString())) {
            valid = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("\u6587\u5b57\u5462\uff01\uff1f")//
                    .setMessage("\u6ca1\u6709\u6587\u5b57~\u600e\u4e48\u53d1\u5e03\uff1f")//
                    .setPositiveButton("\u597d\u5427", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
    }

    private void quit() {
        // With nothing typed there is nothing to lose, so the keyboard is hidden and the activity
        // exits with RESULT_CANCELED without asking.
        if (StringUtils.isEmpty(edit.getText().toString())) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // 强制隐藏键盘
            setResult(RESULT_CANCELED);
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.hold, R.anim.push_down_out);
            return;
        }
        // With text present, the positive button discards it and exits with RESULT_CANCELED, the
        // negative button only closes the dialog, and setCancelable(true) lets back or an outside
        // tap close it too while keeping the text.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("\u771f\u7684\u9000\u51fa", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // 强制隐藏键盘
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_down_out);
            }
        }).setNegativeButton("\u7ee7\u7eed\u7f16\u8f91", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setTitle("\u786e\u5b9a\u9000\u51fa\u5417").setMessage("\u9000\u51fa\u540e\u6587\u5b57\u5c06\u4e0d\u518d\u4fdd\u7559").setCancelable(true).show();
    }
}
