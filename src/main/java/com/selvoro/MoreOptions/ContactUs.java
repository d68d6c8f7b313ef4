/*
 * Shows a contact screen with two rows. One opens the Chat activity for a logged-in user who has a
 * connection. The other places a phone call to a number stored in the settings_data preferences.
 * In onCreate a GeneralTask requests AuthenticationURL.settings_data, and through the
 * ResponseListener_General callback on_GeneralSuccess the JSON reply goes to
 * AppSettingData.ChangeSettingData. The phone number is read from preferences at tap time, not
 * from that reply. Like the sibling screens, it uses a custom action bar, shows notifications
 * between onResume and onPause, and reports analytics between onStart and onStop.
 */
package com.selvoro.MoreOptions;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Asynctask.GeneralTask;
import com.selvoro.Asynctask.GeneralTask.ResponseListener_General;
import com.selvoro.AuthenticationURL;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.Login_dialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.R;
import com.selvoro.SettingPreference.AppSettingData;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import org.json.JSONObject;

public class ContactUs extends Activity implements OnClickListener, ResponseListener_General
{
	ConnectionDetector connection;
	SettingPreference preference;
	
	LinearLayout ChatLayout,ChinaLayout;
	/**
	 * A new instance replaces this on every onResume, and onPause unregisters the current one.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus_layout);
		connection=new ConnectionDetector(getApplicationContext());
		BugSenseHandler.initAndStartSession(this, ConstantValue.Bugsense_key);
		preference=new SettingPreference(getApplicationContext());
		
		settingActionBar();
		settingControlsID();
		
		// This runs last in onCreate, after the views are wired, so the rows can be tapped before
		// the request finishes.
		UpdateSettingData();
		
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
         super.onConfigurationChanged(newConfig);
        
    }
	@Override
	public void onStart()
	{
		super.onStart();
		CustomGoogleAnaytics ga=new CustomGoogleAnaytics();
		ga.startAnalytics(this, "ContactusViewController");
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		 IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
		 mReceiver = new BroadcastReceiver() 
	     {
	         @Override
	         public void onReceive(Context context, Intent intent) 
	         {
	        	 	NotificationDialog nd=new NotificationDialog(ContactUs.this, intent);
	        	 	nd.showDialog();
	         }
	     };
	     registerReceiver(mReceiver, intentFilter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// This must mirror the registration in onResume, because unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop()
	{
		super.onStop();
		CustomGoogleAnaytics ga=new CustomGoogleAnaytics();
		ga.stopAnalytics(this,this);
	}
	private void UpdateSettingData()
    {
		GeneralTask gt=new GeneralTask(this, AuthenticationURL.settings_data, true);
        // The request runs asynchronously, and only its success is handled in this class, through
        // on_GeneralSuccess.
        gt.execute();
    }
	private void settingControlsID() 
	{
		ChatLayout=(LinearLayout)findViewById(R.id.ChatLayout);
		ChatLayout.setOnClickListener(this);
		ChinaLayout=(LinearLayout)findViewById(R.id.ChinaLayout);
		ChinaLayout.setOnClickListener(this);
	}
	@SuppressLint("InflateParams") @SuppressWarnings("deprecation")
	private void settingActionBar()
	{
		LayoutInflater mInflater = LayoutInflater.from(this); 
		View mCustomView = mInflater.inflate(R.layout.product_action_bar, null);
		ActionBar actionBar =getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		  
		ImageView back_icon=(ImageView)mCustomView.findViewById(R.id.product_back_icon);
		back_icon.setVisibility(ImageView.VISIBLE);
		back_icon.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		TextView langLBL=(TextView)mCustomView.findViewById(R.id.actionBarLabel);
		langLBL.setText(R.string.ContactUS);
		                                                              
		ImageView right_icon=(ImageView)mCustomView.findViewById(R.id.actionBarIcon);
		right_icon.setVisibility(ImageView.INVISIBLE);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.ChatLayout:
			// A user counts as logged in when current_login_user_id in registration_data is
			// non-empty; otherwise the login dialog appears and connectivity is not checked.
			if(preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "").isEmpty())
			{
				new Login_dialog(ContactUs.this).showLoginDialog();
			}
			else
			{
				// Connectivity is checked only for chat; the call branch below starts the call
				// without this check.
				if(connection.isConnectingToInternet())
				{
					Intent i=new Intent(ContactUs.this,Chat.class);
					startActivity(i);
				}
				else
				{
					AttentionAlerDialog attension=new AttentionAlerDialog(ContactUs.this,getResources().getString(R.string.attension),getResources().getString(R.string.checkConnection));
					attension.ShowAttenstionDialog();
				}
			}		
			break;
		case R.id.ChinaLayout:
			// ACTION_CALL places the call directly instead of opening the dialer with the number
			// filled in.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
		    // The number is read from preferences on each tap and falls back to the fixed default
		    // when no value is stored.
		    callIntent.setData(Uri.parse("tel:"+preference.getStringValue(ConstantValue.settings_data, ConstantValue.contact_us_phone_number, "00-00-00-00").toString()));
			startActivity(callIntent);
			break;
		}
	}
	@Override
	public void on_GeneralSuccess(JSONObject response)
	{
		// The whole response is passed on unparsed, and this activity keeps nothing from it
		// itself.
		new AppSettingData(getApplicationContext()).ChangeSettingData(response);
	}
}
