/*
 * Builds the About screen on the shared action-bar base: it inflates the about layout as the
 * content and titles the bar through getActionTitle. setListeners wires one text view to open a
 * fixed web address and another to compose an email through a chooser, then fills the version
 * label. Creating the options menu launches TestActivity instead of showing a menu.
 */
package com.galletra.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.util.Const;
import com.galletra.util.Utils;

public class AboutActivity extends DefaultActionBarActivity {
	@Override
	protected void setListeners() {
		// The base listeners, such as the back button, are wired before this screen's own.
		super.setListeners();

		findViewById(R.id.about_web_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AboutActivity.this.preview();
					}
				});

		findViewById(R.id.about_mail_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mail();
			}
		});

		// The label reads "v" plus the version name from Utils.getVersionName; if the package
		// lookup throws, the exception is only printed and the label keeps its layout text.
		try {
			((TextView) findViewById(R.id.about_version_text)).setText("v"
					+ Utils.getVersionName(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String getActionTitle() {
		return "关于";
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_about, null);
	}

	private void preview() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://www.app.example");
		intent.setData(content_url);
		startActivity(intent);
		// The same no_anim resource is passed for both the enter and exit transition.
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
	}

	private void mail()
	{
		 // ACTION_SEND with a text/plain type and a preset EXTRA_EMAIL recipient; wrapping it in
		 // createChooser shows the app picker on each send.
		 Intent email   = new Intent(android.content.Intent.ACTION_SEND);    
         email.setType("text/plain");    
         //设置邮件默认地址    
         String  emailReciver[] = { "hi@app.example"}; 
         email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);    
       
         //调用系统的邮件系统    
         startActivity(Intent.createChooser(email, "发送邮件")); 
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // 调testactivity
		startActivity(new Intent(Const.Application.getCurrentActivity(),
				TestActivity.class));
		return true;
	}
}
