/*
 * On first launch, asks the user where to look for deals, then opens Product_List as a new task
 * that clears the back stack. If a location name is already stored in preferences, onCreate
 * forwards to Product_List at once. The location button opens CountryandCity for a result;
 * onActivityResult reads the stored name back, shows it and moves on when it is not empty.
 * Continue moves on only when the button text is set. Skip resets the stored deal location to
 * defaults first.
 */
package com.selvoro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

public class SelectDealOnCountryCity extends Activity implements View.OnClickListener {

	TextView skip;
	Button country_with_city, CountineBTN;

	SettingPreference preference;
	boolean change_country_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_deals_on_country_city);
		BugSenseHandler.initAndStartSession(SelectDealOnCountryCity.this, ConstantValue.Bugsense_key);


		preference = new SettingPreference(getApplicationContext());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		settingControlsIDandLIstener();

		// A non-empty stored name means a location was chosen before. The flags make Product_List
		// start a fresh task in place of this screen.
		if (!preference.getStringValue(
				ConstantValue.registration_data,
				ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, "")
				.isEmpty()) {
			Intent i = new Intent(SelectDealOnCountryCity.this,
					Product_List.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NotificationDialog dialog = new NotificationDialog(SelectDealOnCountryCity.this, intent);
				dialog.showDialog();
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(SelectDealOnCountryCity.this, "WhereDealsViewController");
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// mReceiver is null until the first onResume. The try keeps a failed unregister from
			// stopping onPause.
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		new CustomGoogleAnaytics().stopAnalytics(SelectDealOnCountryCity.this,
				SelectDealOnCountryCity.this);
	}
	
	private BroadcastReceiver mReceiver;	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void settingControlsIDandLIstener() {
		skip = (TextView) findViewById(R.id.sign_up_skip_link);
		skip.setOnClickListener(this);

		CountineBTN = (Button) findViewById(R.id.CountineBTN);
		CountineBTN.setOnClickListener(this);

		country_with_city = (Button) findViewById(R.id.country_with_city);
		country_with_city.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.country_with_city: {
			Intent i = new Intent(SelectDealOnCountryCity.this,CountryandCity.class);
			// The extra marks the first-time flow for CountryandCity. onActivityResult reads the
			// chosen name from preferences, not from the returned intent.
			i.putExtra("FIRST_TIME_SELECT_COUNTRY_CITY", true);
			startActivityForResult(i, 1);
			break;
		}

		case R.id.CountineBTN: {
			// The button text is what onActivityResult last set. While it is empty, no location is
			// known, so an alert is shown instead of moving on.
			if (!country_with_city.getText().toString().isEmpty()) {
				Intent product_intent = new Intent(
						SelectDealOnCountryCity.this, Product_List.class);
				product_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(product_intent);
				finish();
			} else {
				new AttentionAlerDialog(
						SelectDealOnCountryCity.this,
						getResources().getString(R.string.attension),
						getResources().getString(R.string.err_select_empty_deal))
						.ShowAttenstionDialog();

			}
			break;
		}

		case R.id.sign_up_skip_link: {

			// Skip clears the stored name, coordinates, and country and city codes, sets the
			// display names to the generic Country_City strings and turns
			// DEAL_TAB_CURRENT_LOCATION off. Product_Brand_List in deals mode then calls the
			// common brand URL with an empty city_id. Because the name is now empty, the next
			// launch shows this screen again.
			preference.setStringValue(ConstantValue.registration_data,
					ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, "");
			preference.setStringValue(ConstantValue.registration_data,
					ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION, "");
			preference.setStringValue(ConstantValue.registration_data,
					ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION, "");

			preference.setStringValue(ConstantValue.registration_data,
					ConstantValue.country_code_DEAL_TAB, "");
			preference.setStringValue(ConstantValue.registration_data,
					ConstantValue.city_code_DEAL_TAB, "");

			preference
					.setStringValue(
							ConstantValue.registration_data,
							ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
							getResources().getString(R.string.Country_City));

			preference
					.setStringValue(
							ConstantValue.registration_data,
							ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
							getResources().getString(R.string.Ch_Country_City));

			preference.setBooleanValue(ConstantValue.registration_data,
					ConstantValue.DEAL_TAB_CURRENT_LOCATION, false);

			Intent product_intent = new Intent(SelectDealOnCountryCity.this,
					Product_List.class);
			product_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(product_intent);
			// Zero for both animations makes the switch to Product_List instant.
			overridePendingTransition(0, 0);
			finish();
			break;
		}
		}
	}

	String country_city_name;

	String country_city_code;
	
	/**
	 * Neither requestCode nor resultCode is checked. A return from CountryandCity leads on to
	 * Product_List only when a location name was stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			// The Chinese name key is read when the app language is zh, the default key otherwise.
			// The button shows the name even when it is empty, and an empty name leaves the user
			// on this screen.
			if (KaufApp.getLang().equalsIgnoreCase("zh"))
				country_city_name = preference.getStringValue(ConstantValue.registration_data, ConstantValue.CH_FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, "");
			else
				country_city_name = preference.getStringValue(ConstantValue.registration_data, ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, "");

			country_with_city.setText(country_city_name);
			if (country_city_name.isEmpty())
				return;
			Intent product_intent = new Intent(SelectDealOnCountryCity.this, Product_List.class);
			product_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(product_intent);
			finish();
	}
}
