/*
 * Signs a user in by posting email, password and device identifiers to the login endpoint, then
 * caches the returned profile in SettingPreference and routes onward. A tap on the login button is
 * validated on the UI thread, the userLogin task runs the request off it, and onPostExecute hands
 * the flag to Check_User_Login_Success, which parses the raw response kept in user_id_data again.
 * The fields login_success_flag and user_id_data are the only channel between the task and the
 * handler, so every request resets them first. The showPreviousActivity intent extra decides
 * whether a login or a skip just finishes back to the caller or opens a next screen.
 */
package com.selvoro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.Utility.Util;
import com.selvoro.Utility.Validation;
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

/**
 * Acts as its own click listener, so every tappable view is handled in onClick by its view id.
 */
public class LoginScreen extends Activity implements View.OnClickListener {
	TextView register_link, forgot_password_link, SkipLogin;

	Button login_BTN;
	String user_msg = "";
	/**
	 * Written by userLogin.doInBackground and read in onPostExecute; it stays false whenever the
	 * request, the parsing or the flag key fails.
	 */
	boolean login_success_flag = false;
	EditText email_login, password;
	EditText email_for_forgot_password;
	SettingPreference preference;
	/**
	 * Whole response body of the last login request, or null when the request threw before the
	 * body was read; Check_User_Login_Success parses it again on both outcomes.
	 */
	String user_id_data;
	String UserMessage = "";
	ConnectionDetector connection;
	Dialog forgot_password;
	/**
	 * Set from data.user_id on success and saved to preferences under the same name.
	 */
	String current_login_user_id;
	KaufApp language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		BugSenseHandler.initAndStartSession(LoginScreen.this, ConstantValue.Bugsense_key);
		connection = new ConnectionDetector(getApplicationContext());
		preference = new SettingPreference(getApplicationContext());
		// Keeps the keyboard closed when the screen opens; the explicit hide below does the same
		// for the email field's window.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		register_link = (TextView) findViewById(R.id.register_link);
		register_link.setOnClickListener(this);

		SkipLogin = (TextView) findViewById(R.id.SkipLogin);
		SkipLogin.setOnClickListener(this);

		email_login = (EditText) findViewById(R.id.email_text_field);
		password = (EditText) findViewById(R.id.password);
		password.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(email_login.getWindowToken(), 0);
		forgot_password_link = (TextView) findViewById(R.id.forgot_password_link);
		forgot_password_link.setOnClickListener(this);

		login_BTN = (Button) findViewById(R.id.login_button);
		login_BTN.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onStart() {
		super.onStart();

		CustomGoogleAnaytics cgoogle = new CustomGoogleAnaytics();
		// Reports this screen as LoginViewController while it is visible; onStop ends the same
		// analytics session.
		cgoogle.startAnalytics(LoginScreen.this, "LoginViewController");

	}

	@Override
	public void onStop() {
		super.onStop();

		CustomGoogleAnaytics cgoogle = new CustomGoogleAnaytics();
		cgoogle.stopAnalytics(LoginScreen.this, LoginScreen.this);

	}

	/**
	 * Checks connectivity again even though onClick already did, then builds a new task, because
	 * an AsyncTask instance can execute only once.
	 */
	private void user_login() {
		if (connection.isConnectingToInternet()) {
			new userLogin().execute();
		} else {
			AttentionAlerDialog attention = new AttentionAlerDialog(LoginScreen.this, getResources().getString(R.string.attension),
					getResources().getString(R.string.checkConnection));
			attention.ShowAttenstionDialog();

		}
	}

	class userLogin extends AsyncTask<Void, Void, Void> {
		/**
		 * Created with each task, so every login attempt has its own progress dialog, shown in
		 * onPreExecute and dismissed before the result is handled.
		 */
		ProgressDialog pd = new ProgressDialog(LoginScreen.this, ProgressDialog.THEME_HOLO_LIGHT);

		@Override
		protected void onPreExecute() {
			pd.setMessage(getResources().getString(R.string.Loading));
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Passes the field value; the handler's parameter of the same name shadows the field.
			Check_User_Login_Success(login_success_flag);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.e("userLogin", "userLogin");
			try {
				// Resets both shared results first, so an exception anywhere below leaves the flag
				// false and user_id_data null instead of an earlier attempt's values.
				login_success_flag = false;
				user_id_data = null;
                HttpLoader httpLoader = new HttpLoader();
				// Create a new HttpClient and Post Header
                HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(AuthenticationURL.login);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("email", email_login.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("password", password.getText().toString().trim()));

				TelephonyManager tManager = (TelephonyManager) LoginScreen.this.getSystemService(getApplicationContext().TELEPHONY_SERVICE);
				// Sends the telephony device id as token_id, next to the push registration id from
				// preferences, which is empty when none was stored.
				nameValuePair.add(new BasicNameValuePair("token_id", tManager.getDeviceId()));

				nameValuePair.add(new BasicNameValuePair("register_id", preference.getStringValue(ConstantValue.registration_data,
						ConstantValue.gcm_registration_id, "")));

				nameValuePair.add(new BasicNameValuePair("device_type", "1"));

				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse myResponse = myClient.execute(myConnection);
				String responseText = EntityUtils.toString(myResponse.getEntity(), "UTF-8");

				JSONObject jsonObj = new JSONObject(responseText);
				if (jsonObj.has("flag")) {
					// Boolean.parseBoolean accepts only the text true in any letter case, so a
					// flag of "1" or "yes" counts as a failed login.
					login_success_flag = Boolean.parseBoolean(jsonObj.getString("flag"));

				} else
					login_success_flag = false;

				// Kept even when flag is false, because the failure branch reads msg or ch_msg
				// from it.
				user_id_data = responseText;

			} catch (Exception e) {
				Log.e("Login backgroudn error ", "" + e.getMessage());
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Runs on the UI thread after the task. On success it needs data.user_id and
	 * data.payment_type: if either is missing, getString throws, the catch shows wrong_msg, and
	 * any preferences written before that point stay written.
	 */
	private void Check_User_Login_Success(boolean login_success_flag) {
		try {
			if (login_success_flag) {
				JSONObject user_detail = new JSONObject(user_id_data).getJSONObject("data");
				current_login_user_id = user_detail.getString("user_id");

				preference.setStringValue(ConstantValue.registration_data, ConstantValue.login_email, email_login.getText().toString());

				preference.setStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, current_login_user_id);

				// Optional profile fields are written only when present, so a key missing from
				// this response leaves the value saved by an earlier login unchanged.
				if (user_detail.has("phone_number"))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.phone_number, user_detail
							.getString("phone_number").toString().trim());

				if (user_detail.has("agency_id"))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.agency_id,
							user_detail.getString("agency_id").trim().toString());

				// The nested if/else is the whole body of this if, so the notification preference
				// changes only when the key exists: "1" in any case gives true, any other value
				// false.
				if (user_detail.has("push_notification_flag"))

					if (user_detail.getString("push_notification_flag").equalsIgnoreCase("1"))
						preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.notification_flag, true);
					else
						preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.notification_flag, false);

				if (user_detail.has("payment_account_info"))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_mobile_and_email,
							user_detail.getString("payment_account_info").toString().trim());

				if (user_detail.has("bank_name"))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.bank_name, user_detail
							.getString("bank_name").toString().trim());

				if (user_detail.has("bank_account_number"))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_AccountNumber, user_detail
							.getString("bank_account_number").toString().trim());

				if (user_detail.has("bank_swift_code"))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_SWIFT, user_detail
							.getString("bank_swift_code").toString().trim());

				if (user_detail.has("bank_beneficiary"))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_Benificiary, user_detail
							.getString("bank_beneficiary").toString().trim());

				if (user_detail.has("bank_city"))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_city,
							user_detail.getString("bank_city").toString().trim());

				if (user_detail.has("bank_country"))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_country, user_detail
							.getString("bank_country").toString().trim());

				if (user_detail.has(ConstantValue.session_id))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.session_id,
							user_detail.getString(ConstantValue.session_id).toString().trim());

				if (user_detail.has(ConstantValue.token))
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.token,
							user_detail.getString(ConstantValue.token).toString().trim());
				// A payment_type of "0" stores "0" as the selected payment method and leads to
				// payment setup; any other value is stored trimmed and leads to deal selection.
				if (user_detail.getString("payment_type").equalsIgnoreCase("0")) {

					preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "0");

					// When the caller set showPreviousActivity, both outcomes only finish and
					// return to that caller.
					if (getIntent().getBooleanExtra(ConstantValue.showPreviousActivity, false)) {
						finish();
					} else {

						Intent i = new Intent(LoginScreen.this, Payment_Service.class);
						// Forwards the credentials to Payment_Service exactly as typed in the
						// fields.
						i.putExtra("email", email_login.getText().toString());
						i.putExtra("password", password.getText().toString());
						startActivity(i);
					}

				} else {
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, user_detail
							.getString("payment_type").toString().trim());

					if (getIntent().getBooleanExtra(ConstantValue.showPreviousActivity, false)) {
						finish();
					} else {
						Intent i = new Intent(LoginScreen.this, SelectDealOnCountryCity.class);
						startActivity(i);
					}
				}
			} else {
				// On failure the raw response is parsed again; if user_id_data is null because the
				// request threw, parsing fails and the catch shows wrong_msg.
				JSONObject json = new JSONObject(user_id_data);
				// A Chinese UI shows the server's ch_msg and any other language shows msg; when
				// the chosen key is missing, the local wrong-credentials text is shown instead.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					if (json.has("ch_msg")) {
						
						AttentionAlerDialog attention = new AttentionAlerDialog(LoginScreen.this, getResources().getString(R.string.attension), json
								.getString("ch_msg"));
						attention.ShowAttenstionDialog();
					} else {
						AttentionAlerDialog attention = new AttentionAlerDialog(LoginScreen.this, getResources().getString(R.string.attension),
								getResources().getString(R.string.alert_txt_user_password_wrong));
						attention.ShowAttenstionDialog();						
					}
				} else {
					if (json.has("msg")) {
						AttentionAlerDialog attention = new AttentionAlerDialog(LoginScreen.this, getResources().getString(R.string.attension),
								json.getString("msg"));
						attention.ShowAttenstionDialog();
					}

					else {
						AttentionAlerDialog attention = new AttentionAlerDialog(LoginScreen.this, getResources().getString(R.string.attension),
                                getResources().getString(R.string.alert_txt_user_password_wrong));
						attention.ShowAttenstionDialog();						
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			new AttentionAlerDialog(LoginScreen.this, getResources().getString(R.string.attension),
					getResources().getString(R.string.wrong_msg)).ShowAttenstionDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login_button:
			// Closes the keyboard for both fields before any dialog or request appears.
			new Util().hideKeyBoard(email_login, getApplicationContext());
			new Util().hideKeyBoard(password, getApplicationContext());
			// Checks run in order: connectivity, then the email format of the trimmed text, then a
			// non-blank password; user_login starts the request only when all three pass.
			if (connection.isConnectingToInternet()) {
				if (!new Validation().IsValidEmail(email_login.getText().toString().trim())) {
					AttentionAlerDialog attention = new AttentionAlerDialog(LoginScreen.this, getResources().getString(R.string.attension),
							getResources().getString(R.string.login_email));
					attention.ShowAttenstionDialog();

				} else if (password.getText().toString().trim().isEmpty()) {
					AttentionAlerDialog attention = new AttentionAlerDialog(LoginScreen.this, getResources().getString(R.string.attension),
							getResources().getString(R.string.err_msg_invalid_password));
					attention.ShowAttenstionDialog();

				} else {
					user_login();

				}
			} else {
				AttentionAlerDialog attention = new AttentionAlerDialog(LoginScreen.this, getResources().getString(R.string.attension),
						getResources().getString(R.string.checkConnection));
				attention.ShowAttenstionDialog();				
			}

			break;
		case R.id.SkipLogin:
			// Skipping returns to the caller, or else opens Payment_Service with flag true; this
			// screen finishes in both cases.
			if (getIntent().getBooleanExtra(ConstantValue.showPreviousActivity, false)) {
				finish();
			} else {
				Intent Product = new Intent(LoginScreen.this, Payment_Service.class);
				Product.putExtra("flag", true);
				startActivity(Product);
				finish();
			}
			break;
		case R.id.forgot_password_link:
			Intent forgot_activity = new Intent(LoginScreen.this, Forgot_Password.class);
			startActivity(forgot_activity);
			break;

		case R.id.register_link:
			Intent signup = new Intent(LoginScreen.this, SignUp.class);
			startActivity(signup);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

}
