/*
 * Collects an email, password and country of residence, checks them on the device, and posts them
 * with device and stored preference values to a registration endpoint. On creation it builds a
 * country-picker dialog and, when online, fetches the country list in a background task that fills
 * the shared list behind the picker's adapter. Picking a row stores the country id in
 * country_code_selected, which both the local check and the registration request read. The
 * registration task leaves the raw response, message and success flag in fields that
 * Check_User_Login_Success reads on the main thread. It then saves the session values and opens
 * the payment screen, or shows the message. A broadcast receiver is registered in onResume and
 * removed in onPause, so those two calls must stay paired.
 */
package com.selvoro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.Utility.Util;
import com.selvoro.Utility.Validation;
import com.selvoro.adapter.SignUpCountryListAdapter;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignUp extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button sign_up, CountryOfResidence;
	TextView AlredyAccountLBL;
	ListView lv;
	Dialog dialog;
	EditText email_text_field_sign_up, password_text_field_sign_up;
	private BroadcastReceiver mReceiver;
	SettingPreference preference;
	/**
	 * Message shown when registration fails; the registration task fills it from the server reply
	 * or a fallback text.
	 */
	String user_msg = "";
	/**
	 * Country id sent as "country"; while it is empty, sign-up stops at the country check. It
	 * starts from the launching intent's "country_code" extra when present, and the picker
	 * replaces it.
	 */
	String country_code_selected = "";
	/**
	 * Raw body of the last registration reply, parsed a second time by Check_User_Login_Success.
	 */
	String responseString;
	/**
	 * Written in the background from the reply's "flag" value and read after the task ends to
	 * choose success or failure.
	 */
	boolean login_success_flag = false;
	ConnectionDetector connection;
	SignUpCountryListAdapter signUpListadapter;
	ArrayList<HashMap<String, String>> countryListHasMap;
	String selected_country_code;
	/**
	 * Always 1 here; sent as the push_notification_flag form value.
	 */
	int push_notification_flag = 1;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_layout);
		BugSenseHandler.initAndStartSession(this,ConstantValue.Bugsense_key);
		preference = new SettingPreference(getApplicationContext());
		connection = new ConnectionDetector(getApplicationContext());
		dialog = new Dialog(this);
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.select_only_country_layout);
		// The list is part of the dialog's layout, so it is looked up on the dialog rather than on
		// the activity.
		lv = (ListView) dialog.findViewById(R.id.SelectCountryList);
		lv.setOnItemClickListener(this);
		dialog.setCancelable(true);
		findviewByID();
	}

	Intent country_data, country;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, which creates a new receiver each time, so
		// every registered receiver is removed once.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(this, this);
	}

	private void findviewByID() {
		// Shared with the adapter and filled by GetCountryList; it must exist before the task
		// starts because the task's onPreExecute clears it.
		countryListHasMap = new ArrayList<HashMap<String, String>>();
		countryListHasMap.clear();
		country = new Intent(SignUp.this, CountryandCity.class);
		country_data = getIntent();
		// Null when the screen is opened without this extra; country_code_selected then stays
		// empty until a row is picked.
		selected_country_code = country_data.getStringExtra("country_code");
		if (selected_country_code != null)
			country_code_selected = selected_country_code;
		sign_up = (Button) findViewById(R.id.sign_up);
		sign_up.setOnClickListener(this);
		AlredyAccountLBL = (TextView) findViewById(R.id.AlredyAccountLBL);
		AlredyAccountLBL.setOnClickListener(this);
		CountryOfResidence = (Button) findViewById(R.id.CountryOfResidence);
		CountryOfResidence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against opening the dialog twice. Setting the adapter to null and back
				// rebinds the list so rows are rebuilt; if the country task has not finished, the
				// adapter is still null and the list is empty.
				if (dialog.isShowing() == false) {
					lv.setAdapter(null);
					lv.setAdapter(signUpListadapter);
					dialog.show();
				}
			}
		});

		CountryOfResidence.setText(getIntent().getStringExtra("Country_name"));
		CountryOfResidence.setText(country_data.getStringExtra("country_name"));
		password_text_field_sign_up = (EditText) findViewById(R.id.password_text_field_sign_up);
		password_text_field_sign_up.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		email_text_field_sign_up = (EditText) findViewById(R.id.email_text_field_sign_up);
		// Without a connection no country list is fetched, so the picker stays empty and only an
		// intent-supplied code can pass the country check.
		if (connection.isConnectingToInternet()) {
			context = getApplicationContext();
			new GetCountryList().execute();
		} else {
			new AttentionAlerDialog(SignUp.this, getResources().getString(R.string.attension),
					getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
			sign_up.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
		// Each broadcast received while the screen is in front opens a NotificationDialog built
		// from that intent.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new NotificationDialog(SignUp.this, intent).showDialog();
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(this, "RegisterViewController");
	}

	@Override
	public void onClick(View v) {
		// The checks run in order (country, email, password), and the first failure shows one
		// alert and stops. For example, an empty country with a bad email shows only the country
		// message.
		switch (v.getId()) {
		case R.id.sign_up:
			new Util().hideKeyBoard(email_text_field_sign_up, getApplicationContext());
			new Util().hideKeyBoard(password_text_field_sign_up, getApplicationContext());
			String email = email_text_field_sign_up.getText().toString();
			if (this.country_code_selected.toString().isEmpty()) {
				new AttentionAlerDialog(SignUp.this, getResources().getString(R.string.attension),
						getResources().getString(R.string.err_msg_invalid_select_country)).ShowAttenstionDialog();
			} else if (new Validation().IsValidEmail(email) == false) {
				new AttentionAlerDialog(SignUp.this, getResources().getString(R.string.attension),
						getResources().getString(R.string.err_msg_invalid_email)).ShowAttenstionDialog();
			} else if (this.password_text_field_sign_up.getText().toString().isEmpty()) {
				new AttentionAlerDialog(SignUp.this, getResources().getString(R.string.attension),
						getResources().getString(R.string.err_msg_invalid_password)).ShowAttenstionDialog();
			} else {
				// Email and password are stored and country_city_flag is reset to false before the
				// request is sent.
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.email_id,
						this.email_text_field_sign_up.getText().toString());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.password,
						this.password_text_field_sign_up.getText().toString());
				preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.country_city_flag, false);
				new SendRegisterUser().execute();
			}
			break;
		case R.id.AlredyAccountLBL:
			// Opens the login screen with showPreviousActivity set to false, then finishes so this
			// screen leaves the back stack.
			Intent login = new Intent(SignUp.this, LoginScreen.class);
			login.putExtra(ConstantValue.showPreviousActivity, false);
			startActivity(login);
			finish();
			break;
		default:
			break;
		}
	}

	class SendRegisterUser extends AsyncTask<Void, Void, Void> {
		/**
		 * Created when the task object is built, which happens on the main thread in onClick.
		 */
		ProgressDialog pd = new ProgressDialog(SignUp.this, ProgressDialog.THEME_HOLO_LIGHT);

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
			// onPostExecute runs after doInBackground, so the flag, message and response it wrote
			// are visible here.
			Check_User_Login_Success(login_success_flag);

		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("SendRegisterUser", "SendRegisterUser");
			try {

				HttpLoader httpLoader = new HttpLoader();
				HttpClient httpclient = httpLoader.getNewHttpClient();
				HttpPost httppost = new HttpPost(AuthenticationURL.register);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("email", email_text_field_sign_up.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("device_timezone", new GlobleMethod(
						getApplicationContext()).TimeZone()));

				nameValuePairs.add(new BasicNameValuePair("password", password_text_field_sign_up.getText().toString()));
				// The telephony device id is sent as token_id.
				TelephonyManager tManager = (TelephonyManager) SignUp.this.getSystemService(Context.TELEPHONY_SERVICE);
				nameValuePairs.add(new BasicNameValuePair("token_id", tManager.getDeviceId()));
				// Empty string when no registration id has been stored.
				nameValuePairs.add(new BasicNameValuePair("register_id", preference.getStringValue(
						ConstantValue.registration_data, ConstantValue.gcm_registration_id, "")));
				nameValuePairs.add(new BasicNameValuePair("country", country_code_selected));
				nameValuePairs.add(new BasicNameValuePair("push_notification_flag", String
						.valueOf(push_notification_flag)));
				// When agency_flag is set, the stored agency_id is sent. Otherwise agency_id is
				// the literal "1" and the stored phone number is added, trimmed.
				if (preference.getBooleanValue(ConstantValue.registration_data, ConstantValue.agency_flag, false)) {
					nameValuePairs.add(new BasicNameValuePair("agency_id", preference.getStringValue(
							ConstantValue.registration_data, ConstantValue.agency_id, "")));
				} else {
					nameValuePairs.add(new BasicNameValuePair("agency_id", "1"));
					nameValuePairs.add(new BasicNameValuePair("phone_number", preference.getStringValue(ConstantValue.registration_data,
							ConstantValue.phone_number, "").toString().trim()));
				}
				nameValuePairs.add(new BasicNameValuePair("device_type", "1"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				responseString = EntityUtils.toString(entity);
				JSONObject jsonObj = new JSONObject(responseString);
				// With app language "zh" the message comes from "ch_msg", otherwise from "msg"; a
				// missing key gives a fixed English fallback.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					if (jsonObj.has("ch_msg")) {
						user_msg = jsonObj.getString("ch_msg");
					} else {
						user_msg = "Something Wrong Please try later";
					}
				} else {
					if (jsonObj.has("msg")) {
						user_msg = jsonObj.getString("msg");
					} else {
						user_msg = "Something Wrong Please try later";
					}
				}

				// Boolean.parseBoolean yields true only for "true" in any case, so "1" or "yes"
				// count as failure. A missing "flag" key throws and lands in the catch.
				login_success_flag = Boolean.parseBoolean(jsonObj.getString("flag"));

			} catch (Exception e) {
				e.printStackTrace();
				user_msg = getResources().getString(R.string.wrong_msg);
			}
			return null;
		}
	}

	private void Check_User_Login_Success(boolean login_success_flag) {
		if (login_success_flag) {
			try {

				// The "data" object must hold "user_id"; otherwise an exception is thrown, the
				// catch only prints it, and no dialog appears.
				JSONObject jsonObject = new JSONObject(responseString);
				JSONObject user_detail = jsonObject.getJSONObject("data");
				String current_login_user_id = user_detail.getString("user_id");

				preference.setStringValue(ConstantValue.registration_data, ConstantValue.login_email, email_text_field_sign_up
						.getText().toString());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id,
						current_login_user_id);
				// session_id and token are optional and are stored trimmed only when present.
				if (user_detail.has(ConstantValue.session_id)) {
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.session_id, user_detail
							.getString(ConstantValue.session_id).toString().trim());
				}
				if (user_detail.has(ConstantValue.token)) {
					preference.setStringValue(ConstantValue.registration_data, ConstantValue.token, user_detail
							.getString(ConstantValue.token).toString().trim());
				}
				// Setting switch on/off
				if (user_detail.getString("push_notification_flag").equalsIgnoreCase("1")) {
					preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.notification_flag, true);
				} else {
					preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.notification_flag, false);
				}

				AttentionAlerDialog attension = new AttentionAlerDialog(SignUp.this, getResources().getString(
						R.string.alert_txt_Success), getResources().getString(R.string.alert_txt_Enjoy_Kauf));
				// The dialog from AttentionAlerDialog is reused with its OK area rewired, so that
				// dismissing it opens Payment_Service and finishes this screen. This local dialog
				// shadows the picker field.
				final Dialog dialog = attension.getDialog();
				LinearLayout OkLayout = (LinearLayout) dialog.findViewById(R.id.OkLayout);
				OkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent paymentService = new Intent(getApplicationContext(), Payment_Service.class);
						startActivity(paymentService);
						finish();
					}
				});
				dialog.show();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			// Shows the server message or a fallback text set by the registration task.
			new AttentionAlerDialog(SignUp.this, getResources().getString(R.string.attension), user_msg)
					.ShowAttenstionDialog();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Marks the tapped row's icon and reads the country id at the same position, which
			// relies on the adapter rows following countryListHasMap's order.
			ImageView ic = (ImageView) view.findViewById(R.id.selectCodeIcon);
			ic.setVisibility(View.VISIBLE);
			country_code_selected = countryListHasMap.get(position).get("country_id");
			CountryOfResidence.setText("");
			// The label depends on the app language: for "zh" it shows ch_country_name, otherwise
			// country_name.
			if (KaufApp.getLang().equalsIgnoreCase("zh")) {
				CountryOfResidence.setText(countryListHasMap.get(position).get("ch_country_name"));
			} else {
				CountryOfResidence.setText(countryListHasMap.get(position).get("country_name"));
			}
			// Closes the picker once a country is chosen.
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class GetCountryList extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pDialog;

		@Override
		protected Void doInBackground(Void... params) {
			try {

				HttpLoader httpLoader = new HttpLoader();
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(AuthenticationURL.all_country_list);
				// Sends language "2" when the app language is "zh" and "1" otherwise.
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				if ("zh".equalsIgnoreCase(KaufApp.getLang())) {
					nameValuePair.add(new BasicNameValuePair("language", "2"));
				} else {
					nameValuePair.add(new BasicNameValuePair("language", "1"));
				}
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = myClient.execute(myConnection);

				String str = EntityUtils.toString(response.getEntity(), "UTF-8");
				JSONObject jsonObj = new JSONObject(str);

				// Every entry must hold all four keys. A missing key makes getString throw, which
				// ends the loop and keeps the rows added so far, since the catch does nothing.
				JSONArray country = jsonObj.getJSONArray("data");
				for (int i = 0; i < country.length(); i++) {
					JSONObject c = country.getJSONObject(i);
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("country_name", c.getString("country_name"));
					hm.put("ch_country_name", c.getString("ch_country_name"));
					hm.put("country_code", c.getString("country_code"));
					hm.put("country_id", c.getString("country_id"));
					countryListHasMap.add(hm);
				}

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing before loading keeps a repeated run from duplicating entries; the progress
			// dialog cannot be cancelled while loading.
			countryListHasMap.clear();
			pDialog = new ProgressDialog(SignUp.this, ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage(getResources().getString(R.string.Loading));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// A new adapter wraps the shared list. An empty list, which is the result of any fetch
			// failure, also triggers the wrong_msg alert.
			signUpListadapter = new SignUpCountryListAdapter(getApplicationContext(), countryListHasMap);
			lv.setAdapter(null);
			lv.setAdapter(signUpListadapter);
			if (countryListHasMap.isEmpty())
				new AttentionAlerDialog(SignUp.this, getResources().getString(R.string.attension),
						getResources().getString(R.string.wrong_msg)).ShowAttenstionDialog();

		}
	}
}
