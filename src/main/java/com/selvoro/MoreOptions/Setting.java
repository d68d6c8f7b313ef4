/*
 * Shows the settings screen: a push-notification toggle, rows that open the language and password
 * screens, and a custom action bar whose back icon closes the screen. onCreate builds the
 * preference store before it wires the controls, because the toggle's starting state is read from
 * that store. When a logged-in user flips the toggle, the flag is saved locally and posted to the
 * server through EditProfile, which shows the shared progress dialog while it runs. While the
 * screen is in the foreground, broadcasts for the notify action open a notification dialog.
 */
package com.selvoro.MoreOptions;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.AuthenticationURL;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.Login_dialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.LoginScreen;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint("InflateParams")
public class Setting extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	LinearLayout ChangePasswordLayout;
	LinearLayout ChangeLanguageLayout;
	ToggleButton notification;
	SettingPreference preference;
	/**
	 * Created once in settingControlsIDS and reused by every EditProfile run. onCheckedChanged
	 * sets its message before calling execute, so the text is already in place when onPreExecute
	 * shows the dialog.
	 */
	ProgressDialog pd;
	/**
	 * Registered in onResume and unregistered in onPause. onResume always runs before onPause, so
	 * this field is set whenever onPause reads it.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * actionBarLBL is assigned in settingActionBar and the other three in settingControlsIDS.
	 * onResume writes to all four, so both methods must have run in onCreate first.
	 */
	TextView actionBarLBL, ChangeLanguageLBL, NotificationLBL,
			ChangePasswordLBL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		BugSenseHandler.initAndStartSession(Setting.this,
				ConstantValue.Bugsense_key);
		// Must come before settingControlsIDS, which reads the saved notification flag from this
		// store.
		preference = new SettingPreference(getApplicationContext());
		settingActionBar();
		settingControlsIDS();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two calls must stay in step.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onStart() {
		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(this, "SetingViewController");
	}

	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The labels are re-read from resources on every resume, not only at creation. They
		// therefore pick up whatever string resources are current each time the screen comes back
		// to the foreground.
		ChangeLanguageLBL.setText(getResources().getString(
				R.string.ChangeLanguage));
		NotificationLBL.setText(getResources().getString(R.string.Notification));
		ChangePasswordLBL.setText(getResources().getString(
				R.string.ChangePassword));
		actionBarLBL.setText(getResources().getString(R.string.Settings));
		IntentFilter intentFilter = new IntentFilter(
				ConstantValue.broadCastNotify);
		// A new receiver is created on each resume. mReceiver always holds the latest one, which
		// is the one onPause unregisters.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new NotificationDialog(Setting.this, intent).showDialog();
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	private void settingControlsIDS() {
		pd = new ProgressDialog(Setting.this, ProgressDialog.THEME_HOLO_LIGHT);
		notification = (ToggleButton) findViewById(R.id.notificationToogleBTN);
		// Starts from the saved flag, or false when none is stored. The listener is attached only
		// after this line, so this first setChecked does not reach onCheckedChanged.
		notification.setChecked(preference.getBooleanValue(
				ConstantValue.registration_data,
				ConstantValue.notification_flag, false));
		notification.setOnCheckedChangeListener(this);

		ChangePasswordLayout = (LinearLayout) findViewById(R.id.ChangePassword);
		ChangePasswordLayout.setOnClickListener(this);
		ChangeLanguageLayout = (LinearLayout) findViewById(R.id.ChangeLanguage);
		ChangeLanguageLayout.setOnClickListener(this);

		ChangeLanguageLBL = (TextView) findViewById(R.id.ChangeLanguageLBL);
		NotificationLBL = (TextView) findViewById(R.id.NotificationLBL);
		ChangePasswordLBL = (TextView) findViewById(R.id.ChangePasswordLBL);
	}

	private void settingActionBar() {
		LayoutInflater li = LayoutInflater.from(this);
		// Inflated with no parent because the action bar takes it as a custom view. The
		// class-level SuppressLint covers the lint warning for this.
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
				Setting.this.finish();
			}
		});
		actionBarLBL = (TextView) mCustomView.findViewById(R.id.actionBarLabel);
		actionBarLBL.setText(R.string.Settings);
		ImageView actionBarIcon = (ImageView) mCustomView
				.findViewById(R.id.actionBarIcon);
		actionBarIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// An empty stored user id counts as logged out; empty is also the default when no id is
		// saved.
		if (preference.getStringValue(ConstantValue.registration_data,
				ConstantValue.current_login_user_id, "").isEmpty()) {
			// Not logged in: revert the toggle and ask the user to log in
			if (isChecked)
				buttonView.setChecked(false);
			else
				buttonView.setChecked(true);

			Login_dialog login_Dialog = new Login_dialog(Setting.this);
			final Dialog dialog = login_Dialog.getLoginDialog();

			LinearLayout cancelBTN = (LinearLayout) dialog
					.findViewById(R.id.cancelBTN);
			cancelBTN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			LinearLayout loginBTN = (LinearLayout) dialog
					.findViewById(R.id.loginBTN);
			loginBTN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Sets the showPreviousActivity extra to true for LoginScreen to read. This
					// screen is not finished, so it stays underneath on the back stack.
					Intent login_intent = new Intent(Setting.this.getApplicationContext(), LoginScreen.class);
					login_intent.putExtra(ConstantValue.showPreviousActivity, true);
					startActivity(login_intent);
				}
			});
			dialog.show();

		} else {

			// The flag is saved before the request, and the request's outcome never changes it.
			// EditProfile receives 1 for on and 0 for off, which it sends as the string "1" or
			// "0".
			if (isChecked) {
				preference.setBooleanValue(ConstantValue.registration_data,
						ConstantValue.notification_flag, true);
				pd.setMessage(getResources().getString(
						R.string.Notifications_enabled));
				new EditProfile().execute(1);
			} else {
				preference.setBooleanValue(ConstantValue.registration_data,
						ConstantValue.notification_flag, false);
				pd.setMessage(getResources().getString(
						R.string.Notifications_disabled));
				new EditProfile().execute(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ChangeLanguage:
			Intent changeLanguage = new Intent(getApplicationContext(),
					ChangeLanguage.class);
			startActivity(changeLanguage);
			break;
		case R.id.ChangePassword:
			// Same logged-out test as the toggle, but here the login dialog shows itself through
			// its own method, with no extra button wiring.
			if (preference.getStringValue(ConstantValue.registration_data,
					ConstantValue.current_login_user_id, "").isEmpty()) {

				new Login_dialog(Setting.this).showLoginDialog();

			} else {
				Intent change_password_intent = new Intent(Setting.this,
						ChangePassword.class);
				startActivity(change_password_intent);
			}
			break;
		}
	}

	/**
	 * Sends one form POST for each toggle change made while logged in. onCheckedChanged creates a
	 * new instance each time because an AsyncTask can be executed only once.
	 */
	class EditProfile extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				HttpLoader httpLoader = new HttpLoader();
				HttpClient httpclient = httpLoader.getNewHttpClient();
				HttpPost httppost = new HttpPost(AuthenticationURL.edit_user);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The user id defaults to an empty string, while the session id and token below
				// default to a single space when nothing is stored.
				nameValuePairs.add(new BasicNameValuePair("user_id",
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.current_login_user_id, "")
								.toString()));
				nameValuePairs
						.add(new BasicNameValuePair(
								ConstantValue.session_id,
								preference.getStringValue(
										ConstantValue.registration_data,
										ConstantValue.session_id, " ")));
				nameValuePairs.add(new BasicNameValuePair(ConstantValue.token,
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.token, " ")));
				nameValuePairs.add(new BasicNameValuePair(
						"push_notification_flag", String.valueOf(params[0])));

				// Any exception here, from encoding the form to reading the reply, lands in the
				// catch and is only logged. The response body is logged but not parsed, so nothing
				// on screen reflects the server's answer.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				Log.i("EditProfile :notification", responseString);
			} catch (Exception e) {
				Log.e("Edit profile push notification", "" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The isShowing check skips dismissing a dialog that is no longer on screen.
			if (pd.isShowing())
				pd.dismiss();
		}
	}
}
