package com.selvoro.MoreOptions;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.AuthenticationURL;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.Login_dialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.LoginScreen;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class More_Options extends Activity implements OnClickListener {
	LinearLayout MyKAufPointsLayout, AlipayPay_payPal, HowKaufWorksLayout,
			RedeemPoints, ContactUS, LogoutLayout, FollowsOnWeChat, PrivacyLayout,
			TermsandCondition;
	LinearLayout Loginlayout;
	TextView alipay_paypalLBL, MyKaufPointLBL, RedeemPointsLBl, ContactUSLBL,
			HowKaufWorksLBl,FollowsOnWeChatLBL, terms_and_conditionLBL, privacy_policyLBL,
			LogoutLBl, LoginLBL, actionBarLBL;
	ConnectionDetector connection;
	TextView chatMessageCount;
	SettingPreference preference;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call in findViewByid.
		setContentView(R.layout.tab_more_option_layout);
		BugSenseHandler.initAndStartSession(this, ConstantValue.Bugsense_key);
		preference = new SettingPreference(getApplicationContext());

		connection = new ConnectionDetector(getApplicationContext());
		// Setting action bar
		settingActionBar();
		// findview by id
		findViewByid();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onStart() {
		super.onStart();
		// showing More screen in google analytics
		CustomGoogleAnaytics analytics = new CustomGoogleAnaytics();
		// Reports this screen to analytics under the name "MoreViewController".
		analytics.startAnalytics(this,
				"MoreViewController");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the receiver registered in onResume, so notification broadcasts stop opening
		// dialogs over this screen once it leaves the foreground.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {
		super.onStop();
		CustomGoogleAnaytics analytics = new CustomGoogleAnaytics();
		analytics.stopAnalytics(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting all the Option Text message In More Option screen
		alipay_paypalLBL.setText(getResources().getString(R.string.alipay_paypal));
		MyKaufPointLBL.setText(getResources().getString(R.string.MyKaufPoint));
		RedeemPointsLBl.setText(getResources().getString(R.string.RedeemPoints));
		ContactUSLBL.setText(getResources().getString(R.string.ContactUS));
		HowKaufWorksLBl.setText(getResources().getString(R.string.HowKaufWorks));
		FollowsOnWeChatLBL.setText(getResources().getString(R.string.FollowsOnWeChat));
		terms_and_conditionLBL.setText(getResources().getString(R.string.terms_and_condition));
		privacy_policyLBL.setText(getResources().getString(R.string.privacy_policy));
		LogoutLBl.setText(getResources().getString(R.string.Logout));
		LoginLBL.setText(getResources().getString(R.string.Login));
		actionBarLBL.setText(getResources().getString(R.string.More));

		// An empty current user id means nobody is logged in. Exactly one of the Login and Logout
		// rows is shown.
		String checkloginUserStatus = preference.getStringValue(
				ConstantValue.registration_data,
				ConstantValue.current_login_user_id, "");
		if (checkloginUserStatus.isEmpty()) {
			Loginlayout.setVisibility(View.VISIBLE);
			LogoutLayout.setVisibility(View.GONE);
		} else {
			LogoutLayout.setVisibility(View.VISIBLE);
			Loginlayout.setVisibility(View.GONE);
		}

		 //handling notification in this screen
        IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
        // A new receiver is created and registered on every resume and is removed again in onPause.
        // Each broadcast shows the notification dialog and then refreshes the unread badge.
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
            	new NotificationDialog(More_Options.this, intent).showDialog();
            	//showing message count value
            	showMessageCount();
            	
            }
        };
        registerReceiver(mReceiver, intentFilter);
        // Refreshes the badge at once, because the count may have changed while this screen was
        // stopped.
        showMessageCount();
	}
	
	
	/**
	 * Reads the unread chat count from the notification preferences. A count of 0 or a missing
	 * value hides the badge. Any other count is shown padded with spaces, for example 3 becomes "
	 * 3 ".
	 */
	public void showMessageCount()
    {
    	//getting already stored count from preference and setting in TextView
    	SharedPreferences setting = getSharedPreferences(ConstantValue.notification, Context.MODE_PRIVATE);
    	if(setting.getInt(ConstantValue.ChatMessageCount, 0) == 0)
    	{
    		chatMessageCount.setVisibility(View.GONE);
    	}
    	else
    	{
    		chatMessageCount.setVisibility(View.VISIBLE);
    		chatMessageCount.setText(" " + setting.getInt(ConstantValue.ChatMessageCount, 0) + " ");
    	}
    	
    	
    }

	/**
	 * Binds every option row to this activity's onClick and looks up the labels that onResume
	 * fills in. Rows not found in the layout would fail here with a null pointer.
	 */
	private void findViewByid() {
		MyKAufPointsLayout = (LinearLayout) findViewById(R.id.MyKAufPointsLayout);
		MyKAufPointsLayout.setOnClickListener(this);

		AlipayPay_payPal = (LinearLayout) findViewById(R.id.AlipayPay_payPal);
		AlipayPay_payPal.setOnClickListener(this);

		HowKaufWorksLayout = (LinearLayout) findViewById(R.id.HowKaufWorksLayout);
		HowKaufWorksLayout.setOnClickListener(this);

		LogoutLayout = (LinearLayout) findViewById(R.id.LogoutLayout);
		LogoutLayout.setOnClickListener(this);

		Loginlayout = (LinearLayout) findViewById(R.id.Loginlayout);
		Loginlayout.setOnClickListener(this);

		TermsandCondition = (LinearLayout) findViewById(R.id.TermsandCondition);
		TermsandCondition.setOnClickListener(this);

		RedeemPoints = (LinearLayout) findViewById(R.id.RedeemPoints);
		RedeemPoints.setOnClickListener(this);

		ContactUS = (LinearLayout) findViewById(R.id.ContactUS);
		ContactUS.setOnClickListener(this);

		PrivacyLayout = (LinearLayout) findViewById(R.id.PrivacyLayout);
		PrivacyLayout.setOnClickListener(this);
		
		FollowsOnWeChat = (LinearLayout) findViewById(R.id.FollowsOnWeChat);
		FollowsOnWeChat.setOnClickListener(this);

		// Text label
		alipay_paypalLBL = (TextView) findViewById(R.id.alipay_paypalLBL);
		MyKaufPointLBL = (TextView) findViewById(R.id.MyKaufPointLBL);
		RedeemPointsLBl = (TextView) findViewById(R.id.RedeemPointsLBl);
		ContactUSLBL = (TextView) findViewById(R.id.ContactUSLBL);
		HowKaufWorksLBl = (TextView) findViewById(R.id.HowKaufWorksLBl);
		FollowsOnWeChatLBL = (TextView) findViewById(R.id.FollowsOnWeChatLBL);
		terms_and_conditionLBL = (TextView) findViewById(R.id.terms_and_conditionLBL);
		privacy_policyLBL = (TextView) findViewById(R.id.privacy_policyLBL);
		LogoutLBl = (TextView) findViewById(R.id.LogoutLBl);
		LoginLBL = (TextView) findViewById(R.id.LoginLBL);
		chatMessageCount = (TextView) findViewById(R.id.chatMessageCount);
		

	}

	@Override
	public void onBackPressed() {
		// Finishes this screen explicitly before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	/**
	 * Replaces the action bar content with a custom view. The home icon and title are hidden so
	 * that only the back icon, the label and the settings icon show.
	 */
	@SuppressLint("InflateParams")
	private void settingActionBar() {
		final Intent setting_intent = new Intent(this, Setting.class);
		// setting own custom view in actionbar
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.product_action_bar, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		// Setting back button in actionbar
		ImageView product_back_icon = (ImageView) mCustomView
				.findViewById(R.id.product_back_icon);
		product_back_icon.setVisibility(View.VISIBLE);
		product_back_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// setting label in actionbar
		actionBarLBL = (TextView) mCustomView.findViewById(R.id.actionBarLabel);
		actionBarLBL.setText(R.string.More);

		// Setting actionbar icon onto right side of actionbar
		ImageView setting_icon = (ImageView) mCustomView
				.findViewById(R.id.actionBarIcon);
		setting_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_header_settings));
		setting_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(setting_intent);

			}
		});
	}

	/**
	 * Logs the user out locally. Device registration data is kept, while the session, the deal-tab
	 * location, the city code and the category selection are reset. It then opens the login
	 * screen.
	 */
	private void clearPreference() {
		// Storing previous values
		String phone_number = preference.getStringValue(
				ConstantValue.registration_data, ConstantValue.phone_number, "");
		String agency_id = preference.getStringValue(
				ConstantValue.registration_data, ConstantValue.agency_id, "");
		// The verification and agency flags default to true when they are missing, and are written
		// back with that value.
		boolean code_varification_flag = preference.getBooleanValue(
				ConstantValue.registration_data,
				ConstantValue.code_varification_flag, true);
		boolean agency_flag = preference.getBooleanValue(
				ConstantValue.registration_data, ConstantValue.agency_flag,
				true);
		String gcm_registration_id = preference.getStringValue(
				ConstantValue.registration_data,
				ConstantValue.gcm_registration_id, "");
		
		// Everything that must survive logout is read above, before this clear wipes it. Moving
		// these reads below the clear would lose the phone number, agency id, flags and GCM
		// registration id.
		preference.clearAllPreference();
		// restoring the stored values into preference
		preference.setStringValue(ConstantValue.registration_data,
				ConstantValue.phone_number, phone_number);
		preference.setStringValue(ConstantValue.registration_data,
				ConstantValue.agency_id, agency_id);
		preference.setBooleanValue(ConstantValue.registration_data,
				ConstantValue.code_varification_flag, code_varification_flag);
		preference.setBooleanValue(ConstantValue.registration_data,
				ConstantValue.agency_flag, agency_flag);
		// removing current location from preference
		preference.setBooleanValue(ConstantValue.registration_data,
				ConstantValue.DEAL_TAB_CURRENT_LOCATION, false);
		preference.setStringValue(ConstantValue.registration_data,
				ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION, "");
		preference.setStringValue(ConstantValue.registration_data,
				ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION, "");
		// removing product category from preference
		preference.setStringValue(ConstantValue.product_data,
				ConstantValue.selected_product_category_code, "");
		// removing saved city code from preference
		preference.setStringValue(ConstantValue.registration_data,
				ConstantValue.city_code_DEAL_TAB, "");
		// removing product category from preference
		preference.setStringValue(ConstantValue.product_data,
				ConstantValue.selected_product_category_code, "");
		// restoring the stored gcm registration id
		preference.setStringValue(ConstantValue.registration_data,
				ConstantValue.gcm_registration_id, gcm_registration_id);
		Intent loginScreen = new Intent(getApplicationContext(),
				LoginScreen.class);
		// The login screen is opened without the option to return to the previous activity.
		loginScreen.putExtra(ConstantValue.showPreviousActivity, false);
		startActivity(loginScreen);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Payment settings need a logged-in user. Without one, the login dialog is shown instead.
		case R.id.AlipayPay_payPal:
			String checkloginUserStatus_ = preference.getStringValue(
					ConstantValue.registration_data,
					ConstantValue.current_login_user_id, "");
			if (checkloginUserStatus_.isEmpty()) {
				Login_dialog loginDialog = new Login_dialog(this);
				loginDialog.showLoginDialog();
			} else {
				Intent i = new Intent(this, ChangePaymentService.class);
				startActivity(i);
			}
			break;
		// Points need a logged-in user. Without one, the login dialog is shown instead.
		case R.id.MyKAufPointsLayout:
			String checkloginUserStatus = preference.getStringValue(
					ConstantValue.registration_data,
					ConstantValue.current_login_user_id, "");
			if (checkloginUserStatus.isEmpty()) {
				Login_dialog login_dialog = new Login_dialog(this);
				login_dialog.showLoginDialog();
			} else {
				Intent Mykaufpoints = new Intent(this, MyKaufPoints.class);
				startActivity(Mykaufpoints);
			}
			break;
		case R.id.RedeemPoints:
			Intent i = new Intent(this, HowToRedeemPoints.class);
			startActivity(i);
			break;
		case R.id.ContactUS:
			Intent k = new Intent(this, ContactUs.class);
			startActivity(k);
			break;
		case R.id.HowKaufWorksLayout:
			Intent g = new Intent(this, HowKaufPointsWork.class);
			startActivity(g);
			break;
			
		case R.id.FollowsOnWeChat:
			Intent followUS = new Intent(this, follow_us_On_weChat.class);
			startActivity(followUS);
			break;
		case R.id.TermsandCondition:
			Intent m = new Intent(this, Terms_and_Condition.class);
			startActivity(m);
			
			break;
		case R.id.PrivacyLayout:
			Intent h = new Intent(this, Privacy_Policy.class);
			startActivity(h);
			break;
		case R.id.LogoutLayout:
			// Logout is only attempted with a connection. Otherwise the user is warned, and the
			// local data stays as it is.
			if (connection.isConnectingToInternet()) {
				// logging out on the server, preferences are cleared on success
				new logoutTask().execute();
			} else {
				AttentionAlerDialog dialog = new AttentionAlerDialog(this,
						getResources().getString(R.string.attension),
						getResources().getString(R.string.checkConnection));
				dialog.ShowAttenstionDialog();
			}
			break;
		case R.id.Loginlayout:
			Intent Login = new Intent(this, LoginScreen.class);
			Login.putExtra(ConstantValue.showPreviousActivity, false);
			startActivity(Login);
			break;
		default:
			break;
		}

	}

	// logout async task

	class logoutTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = null;
		boolean flag = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(More_Options.this);
			pd.setMessage(getResources().getString(R.string.Loading));
			// The dialog cannot be dismissed by the user, so the screen stays blocked until
			// onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				HttpLoader httpLoader = new HttpLoader();
				// creating new https client object
				HttpClient myClient = httpLoader.getNewHttpClient();
				// creating new http post connection
				HttpPost myConnection = new HttpPost(AuthenticationURL.logout);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// Adding value into name value pair
				nameValuePair.add(new BasicNameValuePair("user_id",
						preference.getStringValue(ConstantValue.registration_data,
								ConstantValue.current_login_user_id, "")));
				nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id,
						preference.getStringValue(ConstantValue.registration_data,
								ConstantValue.session_id, " ")));
				nameValuePair.add(new BasicNameValuePair(ConstantValue.token,
						preference.getStringValue(ConstantValue.registration_data,
								ConstantValue.token, " ")));
				// initializing http post
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = myClient.execute(myConnection);
				// getting json response from webservice and parsing it
				String responseBody = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				JSONObject json = new JSONObject(responseBody);
				// Only a "flag" value of "true", in any letter case, counts as success. A missing
				// key or a non-JSON body throws, and flag stays false.
				flag = Boolean.parseBoolean(json.getString("flag"));

			} catch (Exception e) {
				e.printStackTrace();
				

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (flag) {
				clearPreference();
			} else {
				
				// creating dialog for showing alert message
				AttentionAlerDialog alerDialog = new AttentionAlerDialog(
						More_Options.this, getResources().getString(
								R.string.attension), getResources().getString(
								R.string.wrong_msg));
				alerDialog.ShowAttenstionDialog();
			}
		}
	}
}
