/*
 * Shows the how-to-redeem-points page by fetching the app's settings from the server and rendering
 * language-specific HTML from them in a WebView. onCreate builds a custom action bar, and that
 * same setup finds the WebView and, when the device is online, starts a GeneralTask with this
 * activity as its response listener. When offline, only an alert is shown and the page stays
 * empty. The success callback stores the fetched settings and then loads the Chinese or the
 * default content. While resumed, the screen shows notification broadcasts as dialogs, and
 * analytics start and stop calls bracket the period it is visible.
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
import com.selvoro.SettingPreference.AppSettingData;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import org.json.JSONObject;

public class HowToRedeemPoints extends Activity implements GeneralTask.ResponseListener_General  {
    
	private BroadcastReceiver mReceiver;
 
	ConnectionDetector connection;
	
	WebView howToRedeemPointWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_redeem_points); 
		BugSenseHandler.initAndStartSession(HowToRedeemPoints.this,
				ConstantValue.Bugsense_key);
		// Must be created before settingActionBar, which uses it to decide whether to fetch.
		connection = new ConnectionDetector(getApplicationContext());
		settingActionBar();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
 
    }
    @Override
	public void onStart() {
		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(
				HowToRedeemPoints.this, "HotToReedemPointsViewController");

	}
	@Override
	protected void onResume() {
		super.onResume();
		// define action listened by broadcast reciver
		IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
		// define broadcast reciever
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new NotificationDialog(HowToRedeemPoints.this, intent).showDialog();

			}
		};
		// register receiver
		registerReceiver(mReceiver, intentFilter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(HowToRedeemPoints.this, this);
	}
	@SuppressLint("InflateParams")
	private void settingActionBar() {
		View mCustomView;
		LayoutInflater mInflater = LayoutInflater.from(HowToRedeemPoints.this);
		// Inflated with no parent because the action bar takes it through setCustomView below; the
		// lint warning for that is suppressed on the method.
		mCustomView = mInflater.inflate(R.layout.product_action_bar, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		ImageView product_back_icon = (ImageView) mCustomView
				.findViewById(R.id.product_back_icon);
		product_back_icon.setVisibility(ImageView.VISIBLE);
		product_back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HowToRedeemPoints.this.finish();
			}
		});
		
		TextView actionBarLBL = (TextView) mCustomView.findViewById(R.id.actionBarLabel);
		actionBarLBL.setText(getResources().getString(R.string.how_to_redeem_points));
		
		ImageView actionBarIcon = (ImageView) mCustomView
				.findViewById(R.id.actionBarIcon);
		// INVISIBLE hides the icon but keeps its space in the bar.
		actionBarIcon.setVisibility(ImageView.INVISIBLE);
		
		// Looked up in the activity's content rather than in the action bar view, so it relies on
		// setContentView having run in onCreate before this method.
		howToRedeemPointWebView = (WebView)findViewById(R.id.howToRedeemPointWebView);
		
		if (connection.isConnectingToInternet()) {

			// The activity is passed as the task's context, and because it implements
			// ResponseListener_General it receives the reply in on_GeneralSuccess.
			GeneralTask gt = new GeneralTask(HowToRedeemPoints.this,AuthenticationURL.settings_data, true);
			gt.execute();
		} else {
			new AttentionAlerDialog(HowToRedeemPoints.this,
					getResources().getString(R.string.attension),
					getResources().getString(R.string.checkConnection))
					.ShowAttenstionDialog();
		}
		
	}
	@Override
	public void on_GeneralSuccess(JSONObject json) {
		try {
				
			// Settings are stored first, so they are kept even if the content lookup below throws.
			new AppSettingData(getApplicationContext()).ChangeSettingData(json);

			// The reply is parsed again from its text into a new object before the settings_data
			// lookup; getJSONObject throws if that key is missing or is not an object, and that
			// ends in the alert below.
			JSONObject jobject = new JSONObject(json.toString());
			JSONObject settings_data_jsonObject = jobject
					.getJSONObject("settings_data");

			
			if(KaufApp.getLang().equalsIgnoreCase("zh")){
				// getString throws on a missing key, which also reaches the alert, while an empty
				// string leaves the WebView as it was and shows no message.
				if (!settings_data_jsonObject.getString("ch_reedem_point_content").toString().isEmpty()) {
					// The charset is declared so that non-ASCII text, such as Chinese, renders
					// correctly. Loaded as it is, not as a data URL, so '#' and '%' stay text.
					howToRedeemPointWebView.getSettings().setDefaultTextEncodingName("utf-8");
					howToRedeemPointWebView.loadDataWithBaseURL(null, settings_data_jsonObject.getString("ch_reedem_point_content").toString(), "text/html", "utf-8", null);
				}

				
			}else{
				// The same rule applies to every language other than Chinese, but reads
				// reedem_point_content instead.
				if (!settings_data_jsonObject.getString("reedem_point_content").toString().isEmpty()) {
					howToRedeemPointWebView.getSettings().setDefaultTextEncodingName("utf-8");
					howToRedeemPointWebView.loadDataWithBaseURL(null, settings_data_jsonObject.getString("reedem_point_content").toString(), "text/html", "utf-8", null);
				}

			}

		} catch (Exception e) {
			// Any parsing error is logged, and the page stays blank behind an alert.
			e.printStackTrace();
			new AttentionAlerDialog(HowToRedeemPoints.this, getResources().getString(R.string.attension), getResources().getString(R.string.wrong_msg)).ShowAttenstionDialog();
		}
	}
}
