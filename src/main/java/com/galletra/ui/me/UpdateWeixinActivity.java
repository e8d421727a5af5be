/*
 * Lets the user edit their weixin value: the field is seeded from the "weixin" intent extra, and
 * the save button rejects empty input or else sends a ("weixin", value) pair to the user
 * controller. On success it hands the saved value back to the caller under the same "weixin" key
 * with RESULT_OK and closes. On failure it shows a toast and stays open.
 */
package com.galletra.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

public class UpdateWeixinActivity extends DefaultActionBarActivity {

    private EditText weiEdit = null;
    private View sureButton = null;

    @Override
    protected void findViews() {
        super.findViews();
        // The caller passes the current value in the "weixin" extra, and the cursor is placed
        // after its last character so typing appends to it.
        String weixin = getIntent().getStringExtra("weixin");
        weiEdit = (EditText) findViewById(R.id.wei_input_edit);
        weiEdit.setText(weixin);
        weiEdit.setSelection(weixin.length());
        sureButton = findViewById(R.id.save_button);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is rejected here with a toast, and update() repeats the check on its
                // own.
                if (StringUtils.isEmpty(weiEdit.getText().toString())) {
                    Toast.makeText(UpdateWeixinActivity.this, "微信号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    update();
                }
            }
        });
    }

    @Override
    protected String getActionTitle() {
        return "微信号";
    }

    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        return inflater.inflate(R.layout.actvy_my_update_weixin, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weiEdit.setText(getIntent().getStringExtra("weixin"));
        weiEdit.setSelection(getIntent().getStringExtra("weixin").length());
    }

    private void update() {
        // Captured as final so that the callback returns exactly the text that was sent, even if
        // the field is edited while the request is pending.
        final String value = weiEdit.getText().toString();
        if (StringUtils.isEmpty(value)) {
            Toast.makeText(UpdateWeixinActivity.this, "微信号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            ControllerFactory.self().getUser().updateUserInfo(new Pair<String, String>("weixin", value),
                    createUIEventListener(new EventListener() {
                        @Override
                        public void onEvent(EventId id, EventArgs args) {
                            // Ends the loading indicator started after the request is issued,
                            // before branching on the outcome.
                            stopLoading();
                            StatusEventArgs eventArgs = (StatusEventArgs) args;
                            if (eventArgs.isSuccess()) {
                                Intent intent = new Intent();
                                // Uses the same "weixin" key the caller used to pass the value in,
                                // and UserEditActivity reads it back in onActivityResult.
                                intent.putExtra("weixin", value);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtil.show("修改失败");
                            }
                        }
                    }));
            // Started only after the request is issued, and stopped by the listener above.
            startLoading("正在更新");
        }
    }
}
