package com.selvoro.MoreOptions;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Asynctask.GeneralTask;
import com.selvoro.AuthenticationURL;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.KaufApp;
import com.selvoro.R;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import org.json.JSONObject;

/*
 * Privacy_Policy Activity loads the privacy policy from the settings data and shows it in a web view.
 */
public class Privacy_Policy extends Activity implements GeneralTask.ResponseListener_General {

	WebView privacyPolicyWebview;
	ConnectionDetector connection;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy);
		 BugSenseHandler.initAndStartSession(this, ConstantValue.Bugsense_key);
		 // Created here because settingActionBar, called next, uses it to decide whether to fetch.
		 connection = new ConnectionDetector(getApplicationContext());

		/*
		 * Action bar set with menu button and title.
		 */

		settingActionBar();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 
	}

	/*
	 * Override to start google analytics.
	 */

	@Override
	public void onStart() {

		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(this, "PrivacyPolicyViewController");
	}
	
	/*
	 * Called whenever activity onResume()
	 */
	@Override
	protected void onResume() {
    	
    	/* Register a broadcast for notifications */
    	super.onResume();
        IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
        mReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new NotificationDialog(Privacy_Policy.this, intent).showDialog();
            }
        };
         	// Paired with unregisterReceiver in onPause, so notifications only show dialogs while
         	// this screen is in use.
         	registerReceiver(mReceiver,intentFilter);
	}
	
	

	/**
	 * Override to stop google analytics.
	 */

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {
            super.onStop();
            new CustomGoogleAnaytics().stopAnalytics(this, this);
	}

	@SuppressLint("InflateParams")
	private void settingActionBar() {
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.product_action_bar, null);
		/* Gets ActionBar from activity*/
		ActionBar actionBar = getActionBar();
		/*  We will set custom view and options for the action bar */
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		/* Set _custom action bar layout */
		actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

		/* Set _logo click listener */
		ImageView product_back_icon = (ImageView) mCustomView.findViewById(R.id.product_back_icon);
		product_back_icon.setVisibility(View.VISIBLE);
		product_back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Privacy_Policy.this.finish();
			}
		});
		TextView actionBarLBL = (TextView) mCustomView.findViewById(R.id.actionBarLabel);
		actionBarLBL.setText(getResources().getString(R.string.privacy_policy));
		ImageView icon = (ImageView) mCustomView.findViewById(R.id.actionBarIcon);
		icon.setVisibility(View.INVISIBLE);
		
		// The web view is looked up before the request starts, so it is set when on_GeneralSuccess
		// fills it.
		privacyPolicyWebview=(WebView)findViewById(R.id.privacyPolicyWebview);
		// Without a connection only a dialog appears and the web view stays blank.
		if (connection.isConnectingToInternet()) {
			GeneralTask  gt = new GeneralTask(this,AuthenticationURL.settings_data,true);
			gt.execute();

		} else {
			new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
		}
		

	}

	
	@Override
	public void on_GeneralSuccess(JSONObject response) {

		try {
			// Any JSON error below is caught; the page stays blank and an alert says so.
			JSONObject jsonObject = new JSONObject(response.toString());
			JSONObject setting=jsonObject.getJSONObject("settings_data");
		 
				// Chinese users get "ch_privacy_policy", all others "privacy_policy". There is no
				// fallback from one to the other.
				if(KaufApp.getLang().equalsIgnoreCase("zh")){
					
					
					// An empty policy string leaves the web view as it was.
					if (!setting.getString("ch_privacy_policy").toString().isEmpty()) {
						privacyPolicyWebview.getSettings().setDefaultTextEncodingName("utf-8");
						// The charset is given as well as the default encoding, so non-ASCII text
						// displays correctly. The HTML is loaded as it is, not as a data URL, so
						// '#' and '%' stay text.
						privacyPolicyWebview.loadDataWithBaseURL(null, setting.getString("ch_privacy_policy").toString(), "text/html", "utf-8", null);
					
					}
					
				}else{
					
					if (!setting.getString("privacy_policy").toString().isEmpty()) {
						privacyPolicyWebview.getSettings().setDefaultTextEncodingName("utf-8");
						privacyPolicyWebview.loadDataWithBaseURL(null, setting.getString("privacy_policy").toString(), "text/html", "utf-8", null);
						
					 
					}
					
				}	
		
		}catch(Exception er)
		{
		    new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.wrong_msg)).ShowAttenstionDialog();
		}
		
	
	}
		  
	
}
