/*
 * Builds the settings screen: it wires rows for phone binding, addresses, social platforms, about,
 * update check, feedback, cache clearing and logout, each starting another screen or running one
 * action. The base class drives the setup through the overridden hooks, findViews, initViews and
 * setListeners, with the layout supplied by getContentWidget. The phone row starts its screen for
 * a result, and onActivityResult writes the returned number back into phoneText. Logout first
 * tells the user controller, then returns to the welcome screen in logout mode.
 */
package com.galletra.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.ResourceController;
import com.galletra.ui.AboutActivity;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.WelcomeActivity;
import com.galletra.ui.me.AddressListActivity;
import com.galletra.ui.me.BindPhoneRequestActivity;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.ToastUtil;
import com.galletra.util.Utils;

import java.io.File;

public class SettingActivity extends DefaultActionBarActivity
{
	/**
	 * Request code for the phone screen, the only result onActivityResult acts on.
	 */
	public final static int PHONE_RESULT = 1;
	public final static int WEI_RESULT = 2;
	private final static int REQUEST_FOR_ADDRESS = 3;
	
	private View phoneLayout = null;
	private TextView phoneText = null;
	private View snsLayout = null;
	private View addressLayout = null;
	private View clearLayout = null;
	private View checkLayout = null;
	private View adviceLayout = null;
	private View aboutLayout = null;
	private View logoutButton = null;
	

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{

		super.onActivityResult( requestCode, resultCode, data );
		// Only successful results are handled; a cancelled phone edit leaves the shown number
		// unchanged.
		if ( resultCode == Activity.RESULT_OK )
		{
			switch ( requestCode )
			{
			case PHONE_RESULT:
				
				if ( resultCode == Activity.RESULT_OK && data != null )
				{
					// A null data intent is skipped, so the label keeps its old text rather than
					// being cleared.
					phoneText.setText( data.getStringExtra( "phone" ) );
				}
				break;
			// Results for REQUEST_FOR_ADDRESS also land here and are ignored.
			default:
				break;
			}
			

		}
		

	}
	

	@Override
	protected void findViews()
	{
		
		super.findViews();
		// Most rows are looked up under contentLayout, but snsLayout comes from contentView and
		// phoneText and logoutButton from the whole window, so each id must exist in the view it
		// is searched in.
		phoneLayout = contentLayout.findViewById( R.id.phone_layout );
		addressLayout = contentLayout.findViewById( R.id.address_layout );
		clearLayout = contentLayout.findViewById( R.id.clear_layout );
		adviceLayout = contentLayout.findViewById( R.id.advice_layout );
		checkLayout = contentLayout.findViewById( R.id.check_layout );
		aboutLayout = contentLayout.findViewById( R.id.about_layout );
		snsLayout = contentView.findViewById( R.id.sns_layout );
		

		phoneText = ( TextView ) findViewById( R.id.phone_text );
		logoutButton = findViewById( R.id.logout_button );
	}
	

	@Override
	protected void initViews()
	{
		
		super.initViews();

		// An empty or missing phone leaves the layout's default text in place.
		if ( !StringUtils.isEmpty( Const.Application.getMyself().getPhone() ) )
		{
			phoneText.setText( Const.Application.getMyself().getPhone() );
		}
		
	}
	

	@Override
	protected void setListeners()
	{

		super.setListeners();

		phoneLayout.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{

				Intent intent = new Intent( SettingActivity.this, BindPhoneRequestActivity.class );
				// The current number goes along so the bind screen can show it. The edited value
				// comes back through onActivityResult under PHONE_RESULT.
				intent.putExtra( "phone", Const.Application.getMyself().getPhone() );
				startActivityForResult( intent, SettingActivity.PHONE_RESULT );
				overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
			}
		} );

		addressLayout.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{

				Intent intent = new Intent( SettingActivity.this, AddressListActivity.class );
				startActivityForResult( intent, REQUEST_FOR_ADDRESS );
				overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
			}
		} );

		snsLayout.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				
				Intent intent = new Intent(SettingActivity.this, SnsActivity.class);
				startActivity(intent);
				overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
			}
		});

		aboutLayout.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				
				Intent intent = new Intent( SettingActivity.this, AboutActivity.class );
				startActivity( intent );
				overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
			}
		});
		

		checkLayout.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{

				// The automatic popup is turned off and the listener is set before update is
				// called, so the check's answer comes to this listener. A dialog is then shown
				// only for status 0.
				UmengUpdateAgent.setUpdateAutoPopup( false );
				UmengUpdateAgent.setUpdateListener( new UmengUpdateListener()
				{

					@Override
					public void onUpdateReturned( int updateStatus, UpdateResponse updateInfo )
					{

						// Status 1 shows an up-to-date toast, 2 and 3 share a network-problem
						// toast, and any other value shows a generic failure toast.
						switch ( updateStatus )
						{

						case 0:
							UmengUpdateAgent.showUpdateDialog( SettingActivity.this, updateInfo );
							break;
						case 1:
							Toast.makeText( SettingActivity.this, "你的版本已是最新", Toast.LENGTH_SHORT ).show();
							break;
						case 2:
						case 3:
							Toast.makeText( SettingActivity.this, "您的网络不给力啊", Toast.LENGTH_SHORT ).show();
							break;
						default:
							ToastUtil.show( "更新失败" );
							break;
						}
					};
				} );
				UmengUpdateAgent.update( SettingActivity.this );
				// The checking notice is shown as soon as the check starts. The listener's toast
				// or dialog follows when the answer arrives.
				ToastUtil.show( "正在检测新版本" );
			}
		} );

		adviceLayout.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				
				FeedbackAgent agent = new FeedbackAgent( SettingActivity.this );
				agent.startFeedbackActivity();
			}
		} );

		logoutButton.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{

				// The controller's logout runs before navigation, so the welcome screen opens
				// after the user state has been dropped.
				ControllerFactory.self().getUser().logout();
				logout();
			}
		} );

		clearLayout.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				
				String cacheFile = ResourceController.getCachePath();
				// The cache and tmp directories are deleted one after the other. The success toast
				// follows in any case, because no result from deleteFile is checked.
				Utils.deleteFile( new File( cacheFile ) );
				String tmpFile = ResourceController.getTmpPath();
				Utils.deleteFile( new File( tmpFile ) );
				ToastUtil.show( "清除成功！" );
			}
		} );

	}
	

	@Override
	protected String getActionTitle()
	{

		return "设置";
	}
	

	@Override
	protected View getContentWidget( LayoutInflater inflater )
	{

		return inflater.inflate( R.layout.actvy_setting, null );
	}
	

	private void logout()
	{

		// FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing WelcomeActivity in the
		// task, this one included. The "mode" extra tells that screen it was reached by logging
		// out.
		Intent intent = new Intent( this, WelcomeActivity.class );
		intent.putExtra( "mode", WelcomeActivity.LOGOUT );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity( intent );
		overridePendingTransition( R.anim.no_anim, R.anim.no_anim );
	}
	

}
