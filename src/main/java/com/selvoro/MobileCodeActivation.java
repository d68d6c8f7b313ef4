/*
 * Gates entry behind an activation code, either an agency code checked by the server or an SMS
 * code compared with the one held in preferences, chosen by the mobile_sms_code intent extra.
 * onCreate binds the views, starts a one-time settings download on first install and, if a code
 * was verified before, forwards at once to the payment, deal selection or product list screen. A
 * verified code sets code_varification_flag and opens LoginScreen with showPreviousActivity false.
 * The AgencyAuthentication task leaves its body in responseString for check_code_success to parse
 * on the UI thread, while GeneralTask reports the settings result through on_GeneralSuccess.
 */
package com.selvoro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Asynctask.GeneralTask;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.SettingPreference.AppSettingData;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.Utility.Util;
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
 * Extends the push library's instrumented activity and receives GeneralTask results as its
 * ResponseListener_General.
 */
public class MobileCodeActivation extends InstrumentedActivity implements View.OnClickListener,
		GeneralTask.ResponseListener_General {
	TextView requestCodeLBL;
	EditText activationCode;
	Button activeCodeBTN;
	SettingPreference preference;
	TextView instruction_LBL;
	/**
	 * True unless the intent carried mobile_sms_code true; chooses the server-side agency check
	 * over the local SMS comparison.
	 */
	boolean agency_code = true;
	/**
	 * Body of the last agency request, emptied at the start of each one and read by
	 * check_code_success.
	 */
	String responseString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_activation_code);
		BugSenseHandler.initAndStartSession(MobileCodeActivation.this, ConstantValue.Bugsense_key);
		preference = new SettingPreference(getApplicationContext());

		// Views are bound first; check_the_code_allready_store may then leave the screen at once,
		// after the settings task has already been started.
		findViewByID();
		setting_data();
		check_the_code_allready_store();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onStart() {
		super.onStart();

		CustomGoogleAnaytics cgoogle = new CustomGoogleAnaytics();
		cgoogle.startAnalytics(MobileCodeActivation.this, "ActivationViewController");

	}

	@Override
	public void onStop() {
		super.onStop();

		CustomGoogleAnaytics cgoogle = new CustomGoogleAnaytics();
		cgoogle.stopAnalytics(MobileCodeActivation.this, MobileCodeActivation.this);

	}

	private void setting_data() {
		// A missing key reads as true, so a fresh install runs this block; only on_GeneralSuccess
		// clears the flag, so a failed settings fetch is repeated on the next launch.
		if (preference.getBooleanValue(ConstantValue.settings_data, ConstantValue.firts_time_app_installed, true)) {

			// Clears the stored deal location, city, category and last message id before the
			// settings are fetched.
			preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.DEAL_TAB_CURRENT_LOCATION, false);
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION, "");
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION, "");
			preference.setStringValue(ConstantValue.product_data, ConstantValue.selected_product_category_code, "");
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.city_code_DEAL_TAB, "");
			preference.setStringValue(ConstantValue.product_data, ConstantValue.selected_product_category_code, "");
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.message_last_id, "");
			// The result comes back through on_GeneralSuccess, because this activity is the
			// listener.
			GeneralTask gt = new GeneralTask(MobileCodeActivation.this, AuthenticationURL.settings_data, true);
			gt.execute();
		}

	}

	private void check_the_code_allready_store() {

		// Only a code verified earlier lets the user skip this screen.
		if (preference.getBooleanValue(ConstantValue.registration_data, ConstantValue.code_varification_flag, false)) {

			// A payment method of "0" or none at all goes to payment setup; otherwise the saved
			// deal-location flag chooses between picking a city and the product list. For example,
			// a stored "2" with the flag true opens Product_List.
			if (preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "").toString()
					.equalsIgnoreCase("0")
					|| preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "").toString()
							.equalsIgnoreCase("")) {
				Intent i = new Intent(MobileCodeActivation.this, Payment_Service.class);
				startActivity(i);
				finish();
			} else {
				if (!preference.getBooleanValue(ConstantValue.registration_data, "DEAL_TAB_CURRENT_LOCATION", false)) {
					Intent i = new Intent(MobileCodeActivation.this, SelectDealOnCountryCity.class);
					startActivity(i);

					finish();
				} else {
					Intent i = new Intent(MobileCodeActivation.this, Product_List.class);
					// Clears the task, so Product_List becomes the root and back does not return
					// here.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();
				}
			}
		}

	}

	private void findViewByID() {
		requestCodeLBL = (TextView) findViewById(R.id.requestCodeLBL);
		instruction_LBL = (TextView) findViewById(R.id.instruction_LBL);
		activationCode = (EditText) findViewById(R.id.activationCode);
		activeCodeBTN = (Button) findViewById(R.id.activeCodeBTN);
		requestCodeLBL.setOnClickListener(this);
		activeCodeBTN.setOnClickListener(this);

		// The extra defaults to false, so a launch without it uses agency-code mode.
		if (getIntent().getBooleanExtra("mobile_sms_code", false)) {
			agency_code = false;
			instruction_LBL.setVisibility(TextView.VISIBLE);
			instruction_LBL.setText(getResources().getString(R.string.Lbl_sms_code));
			activationCode.setHint(getResources().getString(R.string.ActivationCode));
		} else {
			agency_code = true;
			instruction_LBL.setVisibility(TextView.VISIBLE);
			activationCode.setHint(getResources().getString(R.string.code));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.requestCodeLBL:
			// Asking for a new code replaces this screen with MobileRequestCode.
			Intent i = new Intent(MobileCodeActivation.this, MobileRequestCode.class);
			startActivity(i);
			finish();
			break;
		case R.id.activeCodeBTN:
			new Util().hideKeyBoard(activationCode, getApplicationContext());
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

			if (cd.isConnectingToInternet()) {
				// A blank code is rejected in both modes before any request or comparison.
				if (activationCode.getText().toString().trim().isEmpty()) {
					AttentionAlerDialog attention = new AttentionAlerDialog(MobileCodeActivation.this, getResources().getString(R.string.attension),
							getResources().getString(R.string.Lbl_sms_code));
					attention.ShowAttenstionDialog();

				} else {
					if (agency_code)
						new AgencyAuthentication().execute();
					else if (activationCode.getText().toString().trim().isEmpty()) {
						AttentionAlerDialog attention = new AttentionAlerDialog(MobileCodeActivation.this, getResources().getString(
								R.string.attension), getResources().getString(R.string.Lbl_sms_code));
						attention.ShowAttenstionDialog();

					} else if (activationCode.getText().toString().trim()
							.equalsIgnoreCase(preference.getStringValue(ConstantValue.registration_data, ConstantValue.varification_code, ""))) {

						// In SMS mode the trimmed input must equal the stored varification_code,
						// ignoring case; a match marks the code verified as non-agency and opens
						// LoginScreen.
						preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.code_varification_flag, true);

						preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.agency_flag, false);
						Intent loginScreen = new Intent(MobileCodeActivation.this, LoginScreen.class);
						loginScreen.putExtra(ConstantValue.showPreviousActivity, false);
						startActivity(loginScreen);
						finish();
					} else {
						AttentionAlerDialog attention = new AttentionAlerDialog(MobileCodeActivation.this, getResources().getString(R.string.attension),
								getResources().getString(R.string.alter_txt_activation_code_not_exist));
						attention.ShowAttenstionDialog();

					}
				}

			} else {
				AttentionAlerDialog attention = new AttentionAlerDialog(MobileCodeActivation.this, getResources().getString(R.string.attension),
						getResources().getString(R.string.checkConnection));
				attention.ShowAttenstionDialog();

			}
			break;
		}

	}

	class AgencyAuthentication extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = new ProgressDialog(MobileCodeActivation.this, ProgressDialog.THEME_HOLO_LIGHT);
		String error_msg = "No Error.";

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses only while still showing, then parses the result; the dialog cannot be
			// cancelled, so the user waits until this point.
			if (pd.isShowing()) {
				pd.dismiss();
			}

			check_code_success();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pd.setMessage(getResources().getString(R.string.Loading));
			pd.setCancelable(false);
			pd.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

                HttpLoader httpLoader = new HttpLoader();
				// Emptied before the request, so a failure leaves a body that check_code_success
				// cannot parse and reports as wrong_msg, instead of reusing an earlier response.
				responseString = "";

                HttpLoader.installSecurityProvider(getApplicationContext());

				// Create a new HttpClient and Post Header
                HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(AuthenticationURL.check_agency_activation_code);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

				// Only the trimmed code is posted.
				nameValuePair.add(new BasicNameValuePair("agency_activation_code", activationCode.getText().toString().trim()));
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse myResponse = myClient.execute(myConnection);

				responseString = EntityUtils.toString(myResponse.getEntity(), "UTF-8");
				Log.e("mobile Request", "Reuest");
			} catch (Exception e) {

				error_msg = e.getMessage();
				e.printStackTrace();

			}

			return null;
		}

	}

	/**
	 * Expects a JSON body with flag and, on success, data.agency_id. A flag other than true in any
	 * case goes to the failure branch; a missing key throws into the catch.
	 */
	private void check_code_success() {

		try {

			JSONObject jsonObj = new JSONObject(responseString);
			if (Boolean.parseBoolean(jsonObj.getString("flag"))) {

				JSONObject agency_detail = new JSONObject(responseString.toString()).getJSONObject("data");

				// Saves the entered code under phone_number and marks the code verified as an
				// agency code, together with its agency_id.
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.phone_number, activationCode.getText().toString().trim());

				preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.code_varification_flag, true);

				preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.agency_flag, true);

				preference.setStringValue(ConstantValue.registration_data, ConstantValue.agency_id, agency_detail.getString("agency_id").trim()
						.toString());

				Intent loginScreen = new Intent(MobileCodeActivation.this, LoginScreen.class);
				loginScreen.putExtra(ConstantValue.showPreviousActivity, false);
				startActivity(loginScreen);
				finish();
			} else {
				// Unlike LoginScreen, there is no fallback text here: a missing ch_msg or msg
				// throws and the catch shows wrong_msg.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {

					AttentionAlerDialog attention = new AttentionAlerDialog(MobileCodeActivation.this, getResources().getString(R.string.attension),
							jsonObj.getString("ch_msg").toString());
					attention.ShowAttenstionDialog();
				} else {
					AttentionAlerDialog attention = new AttentionAlerDialog(MobileCodeActivation.this, getResources().getString(R.string.attension),
							jsonObj.getString("msg").toString());
					attention.ShowAttenstionDialog();
				}

			}

		} catch (Exception e) {
			Log.e("Activation Code Activity :Responce", "" + e.getMessage());
			new AttentionAlerDialog(MobileCodeActivation.this, getResources().getString(R.string.attension), getResources().getString(
					R.string.wrong_msg)).ShowAttenstionDialog();

		}

	}

	@Override
	public void on_GeneralSuccess(JSONObject response) {
		try {
			Log.i("Change Application Setting Data ", response.toString());
			AppSettingData appsetting = new AppSettingData(getApplicationContext());
			appsetting.ChangeSettingData(response);

			preference.setBooleanValue(ConstantValue.settings_data, ConstantValue.firts_time_app_installed, false);
		} catch (Exception e) {
			Log.e("Mobile Activation code on_GeneralSuccess Setting data", e.getMessage());
		}
	}
}
