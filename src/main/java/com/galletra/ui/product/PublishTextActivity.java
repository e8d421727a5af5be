/*
 * Screen for composing and publishing a text status. The base activity supplies the frame, and
 * this class provides the title bar widgets, the content layout, and listeners for the send, @ and
 * jin buttons. On the first visit, tracked by a SharedPreferences flag, it hides the keyboard and
 * overlays a help layout; the overlay's cancel callback hides it again and opens the keyboard.
 * Publishing requires non-empty text and sends it through the product controller while a loading
 * indicator shows. On success the screen finishes with RESULT_OK, and backing out with typed text
 * asks for confirmation first.
 */
package com.galletra.ui.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galletra.ui.base.TextInputActivity;
import com.galletra.ui.widget.PublishTextInfoLayout;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * Publish text act
 */
public class PublishTextActivity extends TextInputActivity implements
		PublishTextInfoLayout.OnCancelListener , View.OnClickListener{
	private TextView atText = null;
	private EditText edit = null;
    /**
     * Help overlay; in this class it is assigned only on the first visit, so otherwise it stays
     * null.
     */
    protected PublishTextInfoLayout layout = null;
    
    private View jinText = null;
    protected TextView topTitleText = null;

    /**
     * Back always goes through quit, so typed text is not thrown away without a confirmation.
     */
    @Override
    public void onBackPressed() {
        quit();
    }

    @Override
    protected void findViews() {
        super.findViews();
        atText = (TextView)findViewById(R.id.at_text);
        edit = (EditText)findViewById(R.id.edit);
        jinText = findViewById(R.id.jin_text);
    }

    @Override
    protected void initViews() {
        super.initViews();

        atText.setText("@");
        
        // check first start the page, show the black background help page
        SharedPreferences preferences = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
        // get the data isFirstStart, if not found then return the default value (the second parameter)
        boolean isFirstStart = preferences.getBoolean("isFirstStartPublishText", true);

        // if it is the first run (true) , then
        if (isFirstStart) {
            // hide the soft input
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
            }, 100);

            // creat black background help page
            layout = new PublishTextInfoLayout(getActivity(), this);
            // The overlay is placed on the root view, and this activity is passed as its
            // OnCancelListener, which leads to onCancel.
            getRootView().addView(layout.getView());

            // change the value
            preferences.edit().putBoolean("isFirstStartPublishText", false).commit();
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // deal with publish
        topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                publish();
            }
        });
        
        jinText.setOnClickListener(this);
        atText.setOnClickListener(this);
    }

    @Override
    protected String getActionTitle() {
        return "发状态";
    }

	/**
	 * Builds the send button as a plain TextView coloured from a selector XML. If building the
	 * colour list throws, the text keeps its default colour, and the parser is closed either way.
	 */
	@Override
    protected View getRightWidget(LayoutInflater inflater) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        TextView textView = new TextView(this);
        textView.setText("发送");
        textView.setLayoutParams(layoutParams);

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
    
    /**
     * Cancel button, built the same way as the send button but with a different colour selector.
     */
    @Override
    protected View getLeftWidget(LayoutInflater inflater) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        TextView textView = new TextView(this);
        textView.setText("取消");
        textView.setLayoutParams(layoutParams);
        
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

    /**
     * The title shows getActionTitle, so a subclass overriding that method also changes the centre
     * text.
     */
    @Override
    protected View getCenterWidget(LayoutInflater inflater) {
        topTitleText = (TextView)inflater.inflate(R.layout.title_text, null);
        topTitleText.setText(getActionTitle());

        return topTitleText;
    }

    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        return inflater.inflate(R.layout.publish_text, null);
    }

    /**
     * Reached from the help overlay: hides it and forces the keyboard open for the edit field, so
     * it depends on layout having been created.
     */
    @Override
    public void onCancel() {
        layout.setVisibility(View.GONE);
        
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * Does nothing when check fails. Otherwise it sends the text and starts the loading indicator;
     * the listener stops it, then shows a toast on failure, or on success returns RESULT_OK and
     * closes with the slide-down animation.
     */
    private void publish() {
        if (check()) {
            ControllerFactory.self().getProduct()
                    .publish(edit.getText().toString(), createUIEventListener(new EventListener() {
                        @Override
                        public void onEvent(EventId id, EventArgs args) {
                            StatusEventArgs statusArgs = (StatusEventArgs) args;
                            stopLoading();
                            if (!statusArgs.isSuccess()) {
                                ToastUtil.show("发布失败");
                            } else {
                                setResult(RESULT_OK);
                                finish();
                                overridePendingTransition(R.anim.hold, R.anim.push_down_out);
                            }
                        }
                    }));
            startLoading("正在发布");
        }
    }
    
    /**
     * Rejects only text that StringUtils.isEmpty reports as empty, showing an alert; no other
     * limit is checked here.
     */
    private boolean check() {
        boolean isPassed = true;
        if (StringUtils.isEmpty(edit.getText().toString())) {
            new AlertDialog.Builder(this).setTitle("文字呢！？").setMessage("没有文字~怎么发布？")
                    .setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    }).show();
            isPassed = false;
        }
        return isPassed;
    }

	/**
	 * Handles the @ and jin buttons; the caret position is read from the edit field first so the @
	 * case can pass it to startAtActivity.
	 */
	@Override
	public void onClick(View view) {
		String content = "";
		int index = edit.getSelectionStart();
		
		
		switch (view.getId()) {
		case R.id.at_text:
			content += "@ ";
			startAtActivity(index);
			break;
		case R.id.jin_text:
			content += "##";
			break;

		default:
			break;
		}
		
		
	}
	
	/**
	 * With empty text it hides the keyboard and closes at once with RESULT_CANCELED. Otherwise a
	 * cancelable dialog asks first: its positive button closes the same way, and its negative
	 * button only dismisses so editing can go on.
	 */
	private void quit() {
        String content = edit.getText().toString();
    if (StringUtils.isEmpty(content)){
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    	setResult(RESULT_CANCELED);
        // Only the empty-text branch runs the default back handling before finish.
        super.onBackPressed();
    	finish();
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }else{
		new AlertDialog.Builder(getActivity()).setPositiveButton("真的退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				setResult(RESULT_CANCELED);
				finish();
		        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
			}
		}).setNegativeButton("继续编辑", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		}).setTitle( "确定退出吗").setMessage("退出后文字将不再保留") .setCancelable( true).show(); 
    }
	}
}
