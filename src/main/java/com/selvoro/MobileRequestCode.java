/*
 * Lets the user pick a country dial code from a list loaded from the server, enter a phone number
 * and request an activation code, then moves on to MobileCodeActivation. onCreate builds the views
 * and the country picker dialog, then starts CountryCode, whose background POST fills
 * responseString and whose onPostExecute parses it into countryListHasMap and the list adapter.
 * The request button validates both inputs and starts RequestCode, which posts the dial code plus
 * number and hands the reply to check_code_success on the UI thread. Both tasks share
 * responseString, so each clears it before its request and parses it only in its own post-execute
 * step.
 */
package com.selvoro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.Utility.Util;
import com.selvoro.adapter.SignUpCountryListAdapter;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MobileRequestCode extends Activity implements OnClickListener,
		OnItemClickListener {
	Button requestBTN;
	EditText phoneNumber;
	/**
	 * Raw body of the latest server reply, written in doInBackground and parsed on the UI thread;
	 * it stays empty when a request throws, which makes the later JSON parse fail.
	 */
	String responseString = "";

	Dialog dialog;

	TextView codeField;

	SettingPreference prefrence;

	/**
	 * One map per country with keys country_name, ch_country_name and country_code; picker row
	 * positions index straight into it, so its order must match the adapter's.
	 */
	ArrayList<HashMap<String, String>> countryListHasMap;
	ListView lv;
	SignUpCountryListAdapter countryListadapter;
	TextView AlredyActivationCodeLBL;

	ImageView codeFiledImgView;

	AlertDialog dialog_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_request_code_layout);
		BugSenseHandler.initAndStartSession(MobileRequestCode.this,
				ConstantValue.Bugsense_key);
		prefrence = new SettingPreference(getApplicationContext());
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run before CountryCode starts, because that task's onPostExecute adds to
		// countryListHasMap and sets the adapter on lv, both created here.
		findViewByID();
		// fetch the country codes from the server
		new CountryCode().execute();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};

	@Override
	public void onStart() {
		super.onStart();
		new CustomGoogleAnaytics()
				.startAnalytics(this, "RequestActivationViewController");
	}

	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(this, this);
	}

	/*
	 * find the views from the xml and set up the country code dialog
	 */
	private void findViewByID() {
		try {
			countryListHasMap = new ArrayList<HashMap<String, String>>();
			countryListHasMap.clear();// cleaning the list
			dialog = new Dialog(MobileRequestCode.this);// custom dialog
			dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.select_only_country_layout);
			final TextView selectCountryLabel = (TextView) dialog
					.findViewById(R.id.selectCountryLabel);
			selectCountryLabel.setText(getResources().getString(
					R.string.SelectCountryCode));// country label
			lv = (ListView) dialog.findViewById(R.id.SelectCountryList);// country code list
			lv.setOnItemClickListener(MobileRequestCode.this);
			// The picker can only close through a row tap, since onItemClick is the only place
			// that dismisses it.
			dialog.setCancelable(false);
			codeField = (TextView) findViewById(R.id.codeField);// country code view
			codeField.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!dialog.isShowing()) {
						// Reattaching the adapter resets the list before showing; until
						// CountryCode finishes, countryListadapter is still null and the dialog
						// opens empty.
						lv.setAdapter(null);
						lv.setAdapter(countryListadapter);
						dialog.show();
					}

				}
			});
			phoneNumber = (EditText) findViewById(R.id.activationCode);
			requestBTN = (Button) findViewById(R.id.activeCodeBTN);
			AlredyActivationCodeLBL = (TextView) findViewById(R.id.AlredyActivationCodeLBL);
			AlredyActivationCodeLBL.setOnClickListener(this);
			requestBTN.setOnClickListener(this);
			codeFiledImgView = (ImageView) findViewById(R.id.codeFiledImgView);
			// The icon beside the code field opens the same picker as the field itself.
			codeFiledImgView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!dialog.isShowing()) {
						lv.setAdapter(null);
						lv.setAdapter(countryListadapter);
						dialog.show();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activeCodeBTN:
			new Util().hideKeyBoard(phoneNumber, getApplicationContext());// hide the keyboard

			// check the mobile number vaildation
			if (validCellPhone(phoneNumber.getText().toString())) {

				// The dial code arrives with a plus sign, so stripping it and testing for empty
				// rejects a field that is blank or holds only "+"; for example "+49" becomes "49"
				// and passes.
				if (codeField.getText().toString().trim().replace("+", "")
						.isEmpty()) {
					new AttentionAlerDialog(MobileRequestCode.this, getResources()
							.getString(R.string.attension), getResources()
							.getString(R.string.err_msg_invalid_country_code))
							.ShowAttenstionDialog();
				} else {
					new RequestCode().execute();
				}

			} else {
				// Reached when the number fails the phone pattern, including an empty field.
				new AttentionAlerDialog(MobileRequestCode.this, getResources()
						.getString(R.string.attension), getResources()
						.getString(R.string.err_msg_enter_phone_number))
						.ShowAttenstionDialog();
			}
			break;

		case R.id.AlredyActivationCodeLBL:
			Intent i = new Intent(MobileRequestCode.this,
					MobileCodeActivation.class);
			// The false extra separates this path from the one after a successful request, which
			// passes true; finish removes this screen from the back stack.
			i.putExtra("mobile_sms_code", false);
			startActivity(i);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the platform's loose phone pattern, which accepts digits with separators such as
	 * spaces, dashes and parentheses; an empty string does not match.
	 */
	public boolean validCellPhone(String number) {
		return android.util.Patterns.PHONE.matcher(number).matches();
	}

	/**
	 * Parses the reply to RequestCode; flag is read as a string and parsed, so only the text
	 * "true", in any letter case, counts as success.
	 */
	private void check_code_success() {
		try {
			JSONObject jsonObj = new JSONObject(responseString);
			if (Boolean.parseBoolean(jsonObj.getString("flag"))) {
				// Stores the server's verification code, the full number (dial code then digits,
				// e.g. "+49" and "1512345" give "+491512345") and a false agency flag under
				// registration_data.
				prefrence.setStringValue(ConstantValue.registration_data,
						ConstantValue.varification_code, jsonObj
								.getString(ConstantValue.varification_code)
								.toString().trim());
				prefrence.setStringValue(ConstantValue.registration_data,
						ConstantValue.phone_number, codeField.getText()
								+ phoneNumber.getText().toString().trim());
				prefrence.setBooleanValue(ConstantValue.registration_data,
						ConstantValue.agency_flag, false);

				// The intent is built now but started only when the user taps OK, so the SMS
				// notice is seen before leaving.
				final Intent i = new Intent(MobileRequestCode.this,
						MobileCodeActivation.class);
				// creating custom dialog here
				final Dialog dialogSms = new Dialog(MobileRequestCode.this);
				dialogSms.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogSms.setContentView(R.layout.dialog_receive_sms);
				dialogSms.setCancelable(false);
				dialogSms.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialogSms.getWindow().setWindowAnimations(
						R.style.dialog_animation_fade);

				TextView alertlbl = (TextView) dialogSms
						.findViewById(R.id.alertlbl);
				alertlbl.setText("\n"
						+ getResources().getString(R.string.txt_sms) + "\n");

				LinearLayout OkLayout = (LinearLayout) dialogSms
						.findViewById(R.id.OkLayout);// OK button layout of the custom dialog

				OkLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogSms.dismiss();
						// True marks arrival after a successful request, unlike the false passed
						// by the label tap and the back key.
						i.putExtra("mobile_sms_code", true);
						startActivity(i);
						finish();
					}
				});
				dialogSms.show();// showing the custom dialog

			} else {
				// The failure text is chosen by app language: ch_msg for zh, msg otherwise; a
				// missing key throws and falls to the generic message below.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					new AttentionAlerDialog(MobileRequestCode.this,
							getResources().getString(R.string.attension),
							jsonObj.getString("ch_msg"))
							.ShowAttenstionDialog();
				} else {
					new AttentionAlerDialog(MobileRequestCode.this,
							getResources().getString(R.string.attension),
							jsonObj.getString("msg"))
							.ShowAttenstionDialog();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Also reached when the request itself failed and left responseString empty, since
			// parsing an empty string throws.
			new AttentionAlerDialog(MobileRequestCode.this, getResources()
					.getString(R.string.attension), getResources().getString(
					R.string.wrong_msg)).ShowAttenstionDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always leads to MobileCodeActivation with false rather than to the previous screen,
		// and finish closes this screen first.
		final Intent i = new Intent(MobileRequestCode.this,
				MobileCodeActivation.class);
		i.putExtra("mobile_sms_code", false);
		startActivity(i);
		finish();
		super.onBackPressed();

	}

	/**
	 * Posts the phone number off the UI thread; each tap creates a new task and progress dialog,
	 * as an AsyncTask instance runs only once.
	 */
	class RequestCode extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd = new ProgressDialog(MobileRequestCode.this,
				ProgressDialog.THEME_HOLO_LIGHT);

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
			// Runs even when the request threw, relying on check_code_success's catch to show the
			// error.
			check_code_success();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("RequestCode", "RequestCode");
			try {
				HttpLoader httpLoader = new HttpLoader();
				// Cleared first so a failed request leaves an empty string rather than the earlier
				// country list reply.
				responseString = "";
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(
						AuthenticationURL.mobile_varification);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// Same concatenation that check_code_success stores as the phone number, read from
				// the views on the background thread.
				nameValuePair.add(new BasicNameValuePair("phone_number",
						codeField.getText().toString().trim()
								+ phoneNumber.getText().toString().trim()));// add parameter
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = myClient.execute(myConnection);
				responseString = EntityUtils
						.toString(response.getEntity(), "UTF-8");// fetching the returned String
				Log.e("mobile Request", "Reuest");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Shows the tick icon on the tapped row view just before the picker closes.
		ImageView iv = (ImageView) view.findViewById(R.id.selectCodeIcon);
		iv.setVisibility(View.VISIBLE);

		codeField.setText("");
		// Position indexes countryListHasMap directly, which matches because the adapter was built
		// from that same list.
		codeField.setText(countryListHasMap.get(position).get("country_code"));
		dialog.dismiss();

	}

	/**
	 * Loads the dial code list once from onCreate; rows are appended to countryListHasMap, so a
	 * second run would duplicate them.
	 */
	class CountryCode extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = new ProgressDialog(MobileRequestCode.this,
				ProgressDialog.THEME_HOLO_LIGHT);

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
			try {
				// An empty responseString, as left by a failed request, throws here and shows the
				// generic error instead of an empty list.
				JSONObject jsonobj = new JSONObject(responseString);
				JSONArray country = jsonobj.getJSONArray("data");// country list from the data tag
				for (int i = 0; i < country.length(); i++) {
					JSONObject country_code = country.getJSONObject(i);
					// Entries with a blank country_code are skipped, so list positions count only
					// the kept entries.
					if (!country_code.getString("country_code").toString()
							.trim().isEmpty()) {
						HashMap<String, String> hm = new HashMap<String, String>();
						// Display names carry the code in parentheses, e.g. name "X" with code
						// "+1" becomes "X(+1)"; both name variants are stored in each map.
						hm.put("country_name", country_code
								.getString("country_name")
								+ "("
								+ country_code.getString("country_code") + ")");
						hm.put("ch_country_name", country_code
								.getString("ch_country_name")
								+ "("
								+ country_code.getString("country_code") + ")");
						hm.put("country_code", country_code
								.getString("country_code"));
						countryListHasMap.add(hm);
					}

				}
				countryListadapter = new SignUpCountryListAdapter(
						getApplicationContext(), countryListHasMap);
				// Replaces any earlier adapter so the list shows the freshly filled data even if
				// the picker was opened while loading.
				lv.setAdapter(null);
				lv.setAdapter(countryListadapter);
			} catch (Exception e) {
				e.printStackTrace();
				new AttentionAlerDialog(MobileRequestCode.this, getResources()
						.getString(R.string.attension), getResources().getString(
						R.string.wrong_msg)).ShowAttenstionDialog();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				HttpLoader httpLoader = new HttpLoader();
				responseString = "";
				// Installed before the first HTTP client of this screen is created, since this
				// task always runs before RequestCode.
				HttpLoader.installSecurityProvider(getApplicationContext());
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(
						AuthenticationURL.all_country_list);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						1);
				// The language value follows KaufApp.getLang(), the same check check_code_success
				// uses to pick its message key.
				if ("zh".equalsIgnoreCase(KaufApp.getLang())) {
					nameValuePair.add(new BasicNameValuePair("language", "2"));// country names in Chinese
				} else {
					nameValuePair.add(new BasicNameValuePair("language", "1"));
				}
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = myClient.execute(myConnection);
				responseString = EntityUtils
						.toString(response.getEntity(), "UTF-8");
				Log.e("MobileReques", "CountryCode");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
