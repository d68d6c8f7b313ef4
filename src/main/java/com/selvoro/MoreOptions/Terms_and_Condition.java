/*
 * Shows the terms and conditions in a WebView, fetching them from the settings data endpoint when
 * a connection is available. settingActionBar both sets up the custom action bar and starts the
 * fetch, so it must run after onCreate has created the ConnectionDetector. GeneralTask reports
 * back through on_GeneralSuccess, the ResponseListener_General callback. That callback picks the
 * content field by app language and loads it as HTML. While the screen is resumed, a registered
 * receiver turns notify broadcasts into a notification dialog.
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
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import org.json.JSONObject;

public class Terms_and_Condition extends Activity implements GeneralTask.ResponseListener_General {

	WebView termsWebView;
	private BroadcastReceiver mReceiver;
	/**
	 * Created in onCreate before settingActionBar, which uses it for the connectivity check.
	 */
	ConnectionDetector connection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_condition_layout);
		BugSenseHandler.initAndStartSession( Terms_and_Condition.this, ConstantValue.Bugsense_key);
		connection = new ConnectionDetector(getApplicationContext());
		settingActionBar();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onStart() {
		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(this, "TermsViewController");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
	}
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				new NotificationDialog(Terms_and_Condition.this,intent).showDialog();
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	@SuppressLint("InflateParams")
	private void settingActionBar() {
		LayoutInflater li = LayoutInflater.from(this);
		View mCustomView = li.inflate(R.layout.product_action_bar, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		ImageView product_back_icon = (ImageView) mCustomView
				.findViewById(R.id.product_back_icon);
		product_back_icon.setVisibility(View.VISIBLE);
		product_back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Terms_and_Condition.this.finish();
			}
		});
		TextView actionBarLabel = (TextView) mCustomView
				.findViewById(R.id.actionBarLabel);
		actionBarLabel.setText(getResources().getString(R.string.terms_and_condition));
		ImageView actionBarIcon = (ImageView) mCustomView
				.findViewById(R.id.actionBarIcon);
		actionBarIcon.setVisibility(View.INVISIBLE);

		// Looked up before the task starts, so the field is already assigned whenever the response
		// callback writes to it.
		termsWebView = (WebView)findViewById(R.id.termsWebView);
		// When offline, no request is made and the page stays blank behind the alert. Nothing
		// retries the fetch while the screen stays open.
		if(connection.isConnectingToInternet()) {
			GeneralTask gt = new GeneralTask(Terms_and_Condition.this, AuthenticationURL.settings_data, true);
			gt.execute();
		}
		else {
			new AttentionAlerDialog(Terms_and_Condition.this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
		}
	}

	/**
	 * Chooses the Chinese or the default terms field by language. An empty field leaves the
	 * WebView as it was, and any JSON error (such as a missing key) leaves the page blank and shows
	 * an alert.
	 */
	@Override
	public void on_GeneralSuccess(JSONObject response) {
		try {
			// Parses the response again from its string form. The terms sit inside the nested
			// settings_data object; getJSONObject throws when that object is absent, which sends
			// control to the catch.
			JSONObject data = new JSONObject(response.toString());
			JSONObject setting = data.getJSONObject("settings_data");

			// Chinese locale shows the Chinese terms content
			if(KaufApp.getLang().equalsIgnoreCase("zh"))
			{
				if(  !setting.getString("ch_term_condition_content").toString().isEmpty()) {
					// The charset is set both as the default encoding and in the call, so non-ASCII
					// text is read as UTF-8. The HTML is loaded as it is, not as a data URL, so '#'
					// and '%' stay text.
					termsWebView.getSettings().setDefaultTextEncodingName("utf-8");
					termsWebView.loadDataWithBaseURL(null, setting.getString("ch_term_condition_content").toString(), "text/html", "utf-8", null);
				}
			}
			else
			{
				if(  !setting.getString("term_condition_content").toString().isEmpty()) {
					termsWebView.getSettings().setDefaultTextEncodingName("utf-8");
					termsWebView.loadDataWithBaseURL(null, setting.getString("term_condition_content").toString(), "text/html", "utf-8", null);
				}
			}
		}
		catch (Exception e) {
			new AttentionAlerDialog(Terms_and_Condition.this, getResources().getString(R.string.attension), getResources().getString(R.string.wrong_msg)).ShowAttenstionDialog();
		}
	}
}
