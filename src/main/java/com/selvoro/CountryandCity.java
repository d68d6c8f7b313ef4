/*
 * Lets the user pick a country and then a city, or the current GPS locality, and saves the choice
 * under shared preference keys and in a recent-city table for whichever screen opened it. The
 * intent extras Deal_COUNTRY_CITY, Favorite_COUNRY_CITY and FIRST_TIME_SELECT_COUNTRY_CITY are
 * tested in that order everywhere, so the first one set decides the mode. The mode chooses which
 * keys are written, which request fields are sent and which analytics screen is logged. Startup
 * goes through GettingCountry_List, which fetches countries with GetCountryList or, when a country
 * is already saved for the mode, jumps to getCityList. getCityList runs GettingCityListOFCountry,
 * whose body lands in responseCityString and is parsed by fill_city_list into CityHasMap and
 * array_sort. Typing in the search box rebuilds array_sort by prefix. City, recent-city and
 * GPS-location taps store the choice for the mode and close the screen.
 */
package com.selvoro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.Location.GPSTracker;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.adapter.CityAdapter;
import com.selvoro.adapter.CountryListAdapter;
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

/**
 * Acts as its own click, list-item and text-watcher listener. onClick serves the two header
 * segment buttons, onItemClick tells the country list from the city list by the parent view id,
 * and onTextChanged filters the cities.
 */
public class CountryandCity extends Activity implements OnClickListener,
		OnItemClickListener, TextWatcher {

	CountryListAdapter adapter;
	CityAdapter city_adapter;
	Button  Country_BTN, City_BTN;
	SettingPreference preference;
	ConnectionDetector connection;
	GPSTracker gps;
	ListView Country_List, city_list_view;
	ImageView back_BTN;
	/**
	 * Country rows from the server, each map holding country_name, country_id and ch_country_name;
	 * GetCountryList puts a new list here before each load.
	 */
	ArrayList<HashMap<String, String>> CountryHasMap;
	/**
	 * Full city list for the selected country, with keys city_name, ch_city_name and city_id;
	 * emptied before each city request and refilled only when the response flag is true.
	 */
	ArrayList<HashMap<String, String>> CityHasMap;
	/**
	 * Rows the city list currently shows. onItemClick reads the tapped city from here by position,
	 * so it has to stay in the same order as the adapter's data. fill_city_list loads the full
	 * list into it, and onTextChanged replaces it with the matches.
	 */
	ArrayList<HashMap<String, String>> array_sort;
	String labels_array[];
	/**
	 * Assigned only in search_and_location(true), so it stays null until the city view has been
	 * shown once; fill_city_list and onTextChanged both rely on that call having happened.
	 */
	EditText search_city;
	Intent intent;
	/**
	 * Of these layout fields only cityNotFoundLayout is ever assigned, in getCityList; the other
	 * layouts are looked up into local variables where they are needed.
	 */
	LinearLayout search_layout, location_layout, location_display_layout,
			location_layoutMyCites,cityNotFoundLayout;

	/**
	 * Raw body of the last city request. It is reset at the start of each request and parsed by
	 * fill_city_list on the UI thread.
	 */
	String responseCityString = "";
	/**
	 * Empty while no country is chosen, and then the City button shows an alert instead of loading
	 * cities. It is set from saved preferences in GettingCountry_List or by a country tap.
	 */
	String selected_country_id = "";
	/**
	 * Id of the tapped city, taken from array_sort and saved as the city code of the deal or
	 * favorite tab.
	 */
	String current_city_code = "";
	/**
	 * English and Chinese names of the chosen country, appended after the city name in the saved
	 * display strings.
	 */
	String Country_name = "", Ch_Country_name = "";
	/**
	 * Set by GetCountryList from the response flag. When it is false, onPostExecute shows
	 * CountryListEmptyMsg, and tapping OK closes the screen.
	 */
	boolean countryListFlag = false;
	String CountryListEmptyMsg = "";
	DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_city_layout);
		BugSenseHandler.initAndStartSession(CountryandCity.this,
				ConstantValue.Bugsense_key);

		preference = new SettingPreference(getApplicationContext());
		dbHelper = new DBHelper(getApplicationContext());

		connection = new ConnectionDetector(getApplicationContext());
		// search_and_location reads this tracker's isGPSEnabled field, locality and coordinates
		// when it builds the location row.
		gps = new GPSTracker(CountryandCity.this);
		city_list_view = (ListView) findViewById(R.id.City_List_View);
		Country_List = (ListView) findViewById(R.id.County_List);
		CountryHasMap = new ArrayList<HashMap<String, String>>();
		CityHasMap = new ArrayList<HashMap<String, String>>();
		array_sort = new ArrayList<HashMap<String, String>>();

		// Must run before GettingCountry_List, because that method and getCityList restyle
		// Country_BTN and City_BTN, which exist only once the action bar view is inflated.
		settingActionBar();
		// Without a connection nothing is fetched, and after the alert the screen stays on an
		// empty country list.
		if (connection.isConnectingToInternet()) {
			GettingCountry_List();
		} else {
			new AttentionAlerDialog(CountryandCity.this, getResources()
					.getString(R.string.attension), getResources().getString(
					R.string.checkConnection)).ShowAttenstionDialog();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The three extras are tested in the same order as in the rest of the class, so the deal
		// mode wins if several are set; with none set, no screen is logged.
		if (getIntent().getBooleanExtra("Deal_COUNTRY_CITY", false)) {
			new CustomGoogleAnaytics().startAnalytics(CountryandCity.this,
			"ListCityCountryViewController");
		} else if(getIntent().getBooleanExtra("Favorite_COUNRY_CITY", false)){
			new CustomGoogleAnaytics().startAnalytics(CountryandCity.this,
					"ListCityCountryFavoritesViewController");
		}else if(getIntent().getBooleanExtra("FIRST_TIME_SELECT_COUNTRY_CITY", false)){
			new CustomGoogleAnaytics().startAnalytics(CountryandCity.this,
					"ListCityCountryWhereDealsViewController");
		}
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume. A new receiver is created on every resume and
		// released here, so mReceiver is the registered one whenever this runs.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(CountryandCity.this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ************** BroadCast Reciver**************
		IntentFilter intentFilter = new IntentFilter(
				ConstantValue.broadCastNotify);
		// While the screen is in the foreground, any broadcast with the
		// ConstantValue.broadCastNotify action is shown as a NotificationDialog on top of it.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent_bradcast) {
				new NotificationDialog(CountryandCity.this, intent_bradcast)
						.showDialog();
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Null before the first onResume; replaced on every resume.
	 */
	private BroadcastReceiver mReceiver;

	/** setting GPS Location here.......... */
	private void settingGPS() {
		final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The prompt appears unless both the GPS and the network providers are enabled, so turning
		// off either one leads the user to the system location settings.
		if (!(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					CountryandCity.this);
			builder.setTitle("Location Services Not Active");
			builder.setMessage("Please enable Location Services and GPS");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// Show location settings when the user acknowledges
							// the alert dialog
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Request code 1 is the one onActivityResult matches to recreate the
							// activity after the user comes back from settings.
							startActivityForResult(intent, 1);
						}
					});
			Dialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
		// Runs whether or not the prompt was shown; the returned locality is not used here.
		gps.getLocality(getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Recreating re-runs onCreate, so the GPS tracker and the location row listener are built
		// again against the new provider state; resultCode is not checked.
		switch (requestCode) {
		case 1:
			recreate();
			break;

		default:
			break;
		}
	}

	/* using this function we show or hide location and add location icon.. */
	private void search_and_location(boolean check) {
		// true shows the search box and location rows for the city view and wires the location
		// row. false hides them, the My Cities row included, for the country view.
		if (check) {
			LinearLayout search_layout = (LinearLayout) this
					.findViewById(R.id.serach_lauyout);
			search_layout.setVisibility(View.VISIBLE);
			LinearLayout location_layout = (LinearLayout) this
					.findViewById(R.id.location_layout);
			location_layout.setVisibility(View.VISIBLE);
			LinearLayout location_display_layout = (LinearLayout) this
					.findViewById(R.id.location_display_layout);
			location_display_layout.setVisibility(View.VISIBLE);
			// Storing the EditText here is what makes search_city usable later by fill_city_list
			// and onTextChanged.
			search_city = (EditText) this.findViewById(R.id.search_city);
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes any soft keyboard left open by an earlier search when the city view appears.
			imm.hideSoftInputFromWindow(search_city.getWindowToken(), 0);
			TextView current_location = (TextView) this
					.findViewById(R.id.current_location_txt);
			// With GPS on, the row shows the current locality and a tap saves it as the chosen
			// place. With GPS off, a tap goes to settingGPS instead.
			if (gps.isGPSEnabled) {
				current_location
						.setText(gps.getLocality(getApplicationContext()));
				final ImageView select_current_location_icon = (ImageView) findViewById(R.id.select_current_location_icon);
				location_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deal mode saves the locality as the display name of both the first-time
						// and deal-tab selections, under the English and Chinese keys alike, plus
						// latitude and longitude as strings. It then marks the deal tab as using
						// the current location.
						if(getIntent().getBooleanExtra("Deal_COUNTRY_CITY", false)){
							select_current_location_icon.setVisibility(View.VISIBLE);
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES,
									gps.getLocality(getApplicationContext()));
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
									gps.getLocality(getApplicationContext()));
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.CH_FIRST_TIME_SELECT_COUNTRY_CITY_NAMES,
									gps.getLocality(getApplicationContext()));
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
									gps.getLocality(getApplicationContext()));
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION,
									String.valueOf(gps.getLatitude()));
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION,
									String.valueOf(gps.getLongitude()));
							preference.setBooleanValue(
									ConstantValue.registration_data,
									ConstantValue.DEAL_TAB_CURRENT_LOCATION, true);
							// Every deal-mode save path in this class raises this static flag: GPS
							// location, recent city and list tap. First-time saves do not.
							ConstantValue.isDealTabChange=true;
							finish();
						}else if(getIntent().getBooleanExtra("Favorite_COUNRY_CITY", false)){
							select_current_location_icon.setVisibility(View.VISIBLE);
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,
									gps.getLocality(getApplicationContext()));
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.Ch_Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,
									gps.getLocality(getApplicationContext()));
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.product_lati_FAVORITE_TAB_LOCATION,
									String.valueOf(gps.getLatitude()));
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.product_longi_FAVORITE_TAB_LOCATION,
									String.valueOf(gps.getLongitude()));
							preference.setBooleanValue(ConstantValue.registration_data,
									ConstantValue.FAVORITE_TAB_CURRENT_LOCATION_FLAG,true);
							ConstantValue.isFavoriteTabChange=true;
							finish();
						}else if(getIntent().getBooleanExtra("FIRST_TIME_SELECT_COUNTRY_CITY", false)){
							select_current_location_icon.setVisibility(View.VISIBLE);
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES,
									gps.getLocality(getApplicationContext()));
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
									gps.getLocality(getApplicationContext()));
							
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.CH_FIRST_TIME_SELECT_COUNTRY_CITY_NAMES,
									gps.getLocality(getApplicationContext()));
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
									gps.getLocality(getApplicationContext()));
							
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION,
									String.valueOf(gps.getLatitude()));
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION,
									String.valueOf(gps.getLongitude()));
							preference.setBooleanValue(
									ConstantValue.registration_data,
									ConstantValue.DEAL_TAB_CURRENT_LOCATION, true);
							
							
							
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,
									gps.getLocality(getApplicationContext()));
							
							
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.product_lati_FAVORITE_TAB_LOCATION,
									String.valueOf(gps.getLatitude()));
							preference.setStringValue(
									ConstantValue.registration_data,
									ConstantValue.product_longi_FAVORITE_TAB_LOCATION,
									String.valueOf(gps.getLongitude()));
							preference.setBooleanValue(ConstantValue.registration_data,
									ConstantValue.FAVORITE_TAB_CURRENT_LOCATION_FLAG,true);
							
							
							finish();
						}
					}
				});
			} else {
				location_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						settingGPS();
					}
				});
			}
		} else {
			// Country view: every search and location row is hidden.
			LinearLayout search_layout = (LinearLayout) this
					.findViewById(R.id.serach_lauyout);
			search_layout.setVisibility(View.GONE);
			LinearLayout location_layout = (LinearLayout) this
					.findViewById(R.id.location_layout);
			location_layout.setVisibility(View.GONE);
			LinearLayout location_display_layout = (LinearLayout) this
					.findViewById(R.id.location_display_layout);
			location_display_layout.setVisibility(View.GONE);
			LinearLayout location_layoutMyCites = (LinearLayout) this
					.findViewById(R.id.location_layoutMyCites);
			location_layoutMyCites.setVisibility(View.GONE);
		}
	}
	/**
	 * passing country id in url and getting All cities lists here
	 */
	private void getCityList() {
		// Switches the header segment to the city side and reveals the search and location rows
		// before the request starts.
		City_BTN.setBackgroundResource(R.drawable.btn_header_segment_right_select);
		Country_BTN.setBackgroundResource(R.drawable.btn_header_segment_left);
		Country_BTN.setTextColor(Color.WHITE);
		City_BTN.setTextColor(Color.BLACK);
		LinearLayout search_layout = (LinearLayout) this
				.findViewById(R.id.serach_lauyout);
		search_layout.setVisibility(View.VISIBLE);
		LinearLayout location_layout = (LinearLayout) this
				.findViewById(R.id.location_layout);
		location_layout.setVisibility(View.VISIBLE);
		LinearLayout location_display_layout = (LinearLayout) this
				.findViewById(R.id.location_display_layout);
		location_display_layout.setVisibility(View.VISIBLE);
		LinearLayout location_layoutMyCites = (LinearLayout) this
				.findViewById(R.id.location_layoutMyCites);
		location_layoutMyCites.setVisibility(View.GONE);
		
		// Assigned here because onTextChanged toggles this view. It stays hidden until a search
		// finds nothing.
		cityNotFoundLayout = (LinearLayout)findViewById(R.id.cityNotFoundLayout);
		
		cityNotFoundLayout.setVisibility(View.GONE);
		// Has to run before the request so that search_city is set by the time fill_city_list
		// attaches the text watcher.
		search_and_location(true);
		if (connection.isConnectingToInternet()) {
			// The result arrives in GettingCityListOFCountry.onPostExecute, which calls
			// fill_city_list.
			new GettingCityListOFCountry().execute();
		} else {
			new AttentionAlerDialog(CountryandCity.this, getResources()
					.getString(R.string.attension), getResources().getString(
					R.string.checkConnection)).ShowAttenstionDialog();
		}
	}
	
	/**
	 * select recent city no 1, 2, 3, save it and close the screen
	 */
	@SuppressWarnings("deprecation")
	public void select_recent_cities(Cursor cursor) {
		// The cursor must already sit on the chosen row; each recent-city listener moves it there
		// first. Any exception is caught before cursor.close and finish, so the screen then stays
		// open.
		try {
			/* checking where current Activity is call or not */
			if (getIntent().getBooleanExtra("Deal_COUNTRY_CITY", false)) {
				
				// The display name is city_name, a comma and a space, then country_name from the
				// row. The same text goes to both the first-time key and the deal-tab key.
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES,cursor.getString(cursor.getColumnIndex("city_name")) +", "+cursor.getString(cursor.getColumnIndex("country_name")));
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,cursor.getString(cursor.getColumnIndex("city_name")) +", "+cursor.getString(cursor.getColumnIndex("country_name")));
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,cursor.getString(cursor.getColumnIndex("ch_city_name")) +", "+cursor.getString(cursor.getColumnIndex("ch_country_name")));
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.country_code_DEAL_TAB,cursor.getString(cursor.getColumnIndex("country_code")));
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.city_code_DEAL_TAB,cursor.getString(cursor.getColumnIndex("city_code")));
				// false marks the deal tab as using a chosen city rather than the GPS location
				// that search_and_location stores.
				preference.setBooleanValue(ConstantValue.registration_data,
						ConstantValue.DEAL_TAB_CURRENT_LOCATION, false);
				
				
				ConstantValue.isDealTabChange = true;
				
				
				
				
				
			} else if(getIntent().getBooleanExtra("Favorite_COUNRY_CITY", false)){
				
				// Favorite mode touches only the favorite-tab keys and the favorite change flag.
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,cursor.getString(cursor.getColumnIndex("city_name")) +", "+cursor.getString(cursor.getColumnIndex("country_name")));
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.Ch_Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,cursor.getString(cursor.getColumnIndex("ch_city_name")) +","+cursor.getString(cursor.getColumnIndex("ch_country_name")));
				
				
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.country_code_FAVORITE_TAB,cursor.getString(cursor.getColumnIndex("country_code")));
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.city_code_FAVORITE_TAB,cursor.getString(cursor.getColumnIndex("city_code")));
				preference.setBooleanValue(ConstantValue.registration_data,
						ConstantValue.FAVORITE_TAB_CURRENT_LOCATION_FLAG, false);
				ConstantValue.isFavoriteTabChange = true;
			}else if(getIntent().getBooleanExtra("FIRST_TIME_SELECT_COUNTRY_CITY", false)){
				
				// First-time mode fills the first-time and deal-tab keys from the row but raises
				// no change flag.
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES,cursor.getString(cursor.getColumnIndex("city_name")) +","+cursor.getString(cursor.getColumnIndex("country_name")));
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,cursor.getString(cursor.getColumnIndex("city_name")) +","+cursor.getString(cursor.getColumnIndex("country_name")));
				
				
				/*deal tab work*/
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.CH_FIRST_TIME_SELECT_COUNTRY_CITY_NAMES,cursor.getString(cursor.getColumnIndex("ch_city_name")) +","+cursor.getString(cursor.getColumnIndex("ch_country_name")));
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,cursor.getString(cursor.getColumnIndex("ch_city_name")) +", "+cursor.getString(cursor.getColumnIndex("ch_country_name")));
				
				
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.country_code_DEAL_TAB,cursor.getString(cursor.getColumnIndex("country_code")));
				preference.setStringValue(ConstantValue.registration_data,ConstantValue.city_code_DEAL_TAB,cursor.getString(cursor.getColumnIndex("city_code")));
				preference.setBooleanValue(ConstantValue.registration_data,
						ConstantValue.DEAL_TAB_CURRENT_LOCATION, false);
				
			}
			// This closes the cursor shared by all three recent-city listeners, and the screen
			// finishes right after.
			cursor.close();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * if country id are Empty so we show Country List if contry id exist so we
	 * show city list here
	 */
	private void fill_city_list() {
		// The city view, its click handler and the text watcher are set up before parsing, so they
		// are in place even when the body cannot be parsed.
		try {
			Country_List.setVisibility(View.GONE);
			city_list_view.setVisibility(View.VISIBLE);
			city_list_view.setTextFilterEnabled(true);
			city_list_view.setOnItemClickListener(CountryandCity.this);
			city_list_view.setAdapter(new CityAdapter(getApplicationContext(),
					CityHasMap));
			search_city.addTextChangedListener(this);
			// Recent cities come from the local database for selected_country_id and do not depend
			// on the response.
			settingRecentCity();
			// An empty responseCityString, left by a failed request, makes the JSONObject
			// constructor throw; the catch then leaves the city list empty.
			JSONObject jsonObj = new JSONObject(responseCityString);
			boolean flag = Boolean
					.parseBoolean(jsonObj.getString("flag").toString().trim());
			// Boolean.parseBoolean ignores case, so "true" in any case counts as success. Any
			// other value sends the user back to the country view.
			if (flag) {
				JSONArray contacts = jsonObj.getJSONArray("data");
				CityHasMap.clear();
				array_sort.clear();
				// The same map object goes into both lists, so before any search array_sort
				// matches CityHasMap row for row and list positions line up.
				for (int i = 0; i < contacts.length(); i++) {
					JSONObject c = contacts.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("city_name", c.getString("city_name").toString());
					map.put("ch_city_name", c.getString("ch_city_name").toString());
					map.put("city_id", c.getString("city_id").toString());
					
					CityHasMap.add(map);
					array_sort.add(map);
				}
			} else {
				// Falls back to the country view, styled the same way the Country button does it,
				// and reloads the countries.
				city_list_view.setVisibility(View.GONE);
				Country_List.setVisibility(View.VISIBLE);
				search_and_location(false);
				Country_BTN.setTextColor(Color.BLACK);
				City_BTN.setTextColor(Color.WHITE);
				Country_BTN
						.setBackgroundResource(R.drawable.btn_header_segment_left_select);
				City_BTN.setBackgroundResource(R.drawable.btn_header_segment_right);
				Country_List.setOnItemClickListener(CountryandCity.this);
				/*
				 * If country id are passing so we have to go first Country List and
				 * the show selected country black
				 */
				new GetCountryList().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows up to three recently chosen cities for the selected country, read from the local
	 * database, as tappable shortcuts above the list.
	 */
	private void settingRecentCity() {
		/*******getting recent selected city.............***********/
		try {
			Cursor cursor;
			// Deal mode reads rows stored with type 1 and every other mode reads type 2. These are
			// the numbers onItemClick passes to insert_counry_city for deal and favorite picks.
			if (getIntent().getBooleanExtra("Deal_COUNTRY_CITY", false)) {
				cursor=dbHelper.getCountryWithCity(selected_country_id, 1);
			}else{
				cursor=dbHelper.getCountryWithCity(selected_country_id,2);
			}
			
			TextView recentCity1=(TextView)findViewById(R.id.recentCity1);
			TextView recentCity2=(TextView)findViewById(R.id.recentCity2);
			TextView recentCity3=(TextView)findViewById(R.id.recentCity3);
			// Only cursor positions 0 to 2 are shown, so at most three recent cities appear, and
			// rows the cursor lacks hide their TextView. The same cursor stays open and
			// is shared by the three listeners. Each listener moves it back to its own row before
			// select_recent_cities reads it.
			recentCity1.setVisibility(View.GONE);
			recentCity2.setVisibility(View.GONE);
			recentCity3.setVisibility(View.GONE);
			if(cursor.moveToPosition(0)){
				// A Chinese UI language shows ch_city_name and any other shows city_name. The same
				// check repeats for the second and third rows.
				if("zh".equalsIgnoreCase(KaufApp.getLang())){
					recentCity1.setText(cursor.getString(cursor.getColumnIndex("ch_city_name")));
				}else{
					recentCity1.setText(cursor.getString(cursor.getColumnIndex("city_name")));
				}
				recentCity1.setVisibility(View.VISIBLE);
				final Cursor cursor1=cursor;
				recentCity1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cursor1.moveToPosition(0);
						select_recent_cities(cursor1);
					}
				});
			}
			
			if(cursor.moveToPosition(1)){
				if("zh".equalsIgnoreCase(KaufApp.getLang())){
					recentCity2.setText(cursor.getString(cursor.getColumnIndex("ch_city_name")));
				}else{
					recentCity2.setText(cursor.getString(cursor.getColumnIndex("city_name")));
				}
				recentCity2.setVisibility(View.VISIBLE);
				final Cursor cursor1=cursor;
				recentCity2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cursor1.moveToPosition(1);
						select_recent_cities(cursor1);
					}
				});
			}
			
			if(cursor.moveToPosition(2)){
				if("zh".equalsIgnoreCase(KaufApp.getLang())){
					recentCity3.setText(cursor.getString(cursor.getColumnIndex("ch_city_name")));
				}else{
					recentCity3.setText(cursor.getString(cursor.getColumnIndex("city_name")));
				}
				recentCity3.setVisibility(View.VISIBLE);
				final Cursor cursor1=cursor;
				recentCity3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cursor1.moveToPosition(2);
						select_recent_cities(cursor1);
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Handle backPress Action here
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * select Country Tab
	 */
	private void GettingCountry_List() {
		// Always starts on the country view. The branches below may switch straight to the city
		// view when a country is already saved.
		city_list_view.setVisibility(View.GONE);
		Country_List.setVisibility(View.VISIBLE);
		search_and_location(false);
		Country_BTN.setTextColor(Color.BLACK);
		City_BTN.setTextColor(Color.WHITE);
		Country_BTN.setBackgroundResource(R.drawable.btn_header_segment_left_select);
		City_BTN.setBackgroundResource(R.drawable.btn_header_segment_right);

		Country_List.setOnItemClickListener(CountryandCity.this);
		// In deal mode, while the brand flag in product_data is on, the country list is always
		// fetched and any chosen country is cleared. Otherwise a saved deal-tab country skips
		// straight to its cities.
		if (getIntent().getBooleanExtra("Deal_COUNTRY_CITY", false)) {
			if (preference.getBooleanValue(ConstantValue.product_data,
					ConstantValue.deals_brand_icon_show, false)) {
				new GetCountryList().execute();
				// Cleared after execute but before onPostExecute, which runs later on the UI
				// thread, so the new adapter gets an empty selection.
				selected_country_id = "";
			} else {
				if (preference
						.getStringValue(ConstantValue.registration_data,
								ConstantValue.country_code_DEAL_TAB, "")
						.toString().isEmpty()) {
					new GetCountryList().execute();
				} else {
					selected_country_id = preference.getStringValue(
							ConstantValue.registration_data,
							ConstantValue.country_code_DEAL_TAB, "");
					Country_name = preference.getStringValue(
							ConstantValue.registration_data,
							ConstantValue.Country_name_DEAL_TAB, "");
					Ch_Country_name = preference.getStringValue(
							ConstantValue.registration_data,
							ConstantValue.Ch_Country_name_DEAL_TAB, "");
					getCityList();
				}
			}
		}else if (getIntent().getBooleanExtra("Favorite_COUNRY_CITY", false)) {
			
			// Favorite mode follows the same rule with the favorite-tab keys.
			if(preference.getStringValue(ConstantValue.registration_data, ConstantValue.country_code_FAVORITE_TAB, "").toString().isEmpty()){
				new GetCountryList().execute();
			}else{
				selected_country_id=preference.getStringValue(ConstantValue.registration_data, ConstantValue.country_code_FAVORITE_TAB, "").toString();
				Country_name=preference.getStringValue(ConstantValue.registration_data, ConstantValue.Country_name_FAVORITE_TAB, "").toString();
				Ch_Country_name=preference.getStringValue(ConstantValue.registration_data, ConstantValue.Ch_Country_name_FAVORITE_TAB, "").toString();
				getCityList();
			}
			
		}else if (getIntent().getBooleanExtra("FIRST_TIME_SELECT_COUNTRY_CITY", false)) {
			// First-time mode always starts from the country list. If none of the three extras is
			// set, nothing is loaded.
			new GetCountryList().execute();
		}
	}

	@SuppressLint({ "InflateParams", "CutPasteId" })
	private void settingActionBar() {
		// Inflated without a parent because it becomes the action bar's custom view.
		View mCustomView = LayoutInflater.from(CountryandCity.this).inflate(
				R.layout.action_bar_city_country, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		Country_BTN = (Button) mCustomView.findViewById(R.id.Country_BTN);
		City_BTN = (Button) mCustomView.findViewById(R.id.City_BTN);
		back_BTN = (ImageView) mCustomView.findViewById(R.id.back_BTN);
		City_BTN.setTextColor(Color.WHITE);
		Country_BTN.setOnClickListener(this);
		City_BTN.setOnClickListener(this);
		back_BTN.setOnClickListener(this);
		ImageView back = (ImageView) mCustomView.findViewById(R.id.back_BTN);
		// This replaces the listener set on back_BTN just above, since it is the same view, so a
		// back tap only calls finish.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reloads the country list from the server every time the Country segment is tapped.
		case R.id.Country_BTN:

			city_list_view.setVisibility(View.GONE);
			Country_List.setVisibility(View.VISIBLE);
			search_and_location(false);
			Country_BTN.setTextColor(Color.BLACK);
			City_BTN.setTextColor(Color.WHITE);
			Country_BTN
					.setBackgroundResource(R.drawable.btn_header_segment_left_select);
			City_BTN.setBackgroundResource(R.drawable.btn_header_segment_right);
			Country_List.setOnItemClickListener(CountryandCity.this);

			new GetCountryList().execute();
			break;
		// The City segment loads cities only once a country id is known.
		case R.id.City_BTN:

			// Show city List And hide Country List here

			if (selected_country_id.isEmpty()) {
				AttentionAlerDialog attension = new AttentionAlerDialog(
						CountryandCity.this,
						getResources().getString(R.string.attension),
						getResources().getString(R.string.selectCountryLabel));
				attension.ShowAttenstionDialog();
			} else {

				getCityList();

			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			switch (parent.getId()) {
			case R.id.County_List:
				// only the visible rows exist as child views
				int cntChoice = Country_List.getChildCount();
				// Clears the tick from every visible row before the tapped row gets its tick.
				for (int i = 0; i < cntChoice; i++) {
					((ImageView) ((ViewGroup) Country_List.getChildAt(i))
							.findViewById(R.id.select_country_icon))
							.setVisibility(View.GONE);

				}

				// These store the tapped country. It is read into the fields only below, and
				// getCityList then fetches cities for the new id.
				preference.setStringValue(ConstantValue.registration_data,
						ConstantValue.country_code, CountryHasMap.get(position).get("country_id"));
				preference.setStringValue(ConstantValue.registration_data,
						ConstantValue.Country_name, CountryHasMap.get(position).get("country_name"));
				preference.setStringValue(ConstantValue.registration_data,
						ConstantValue.Ch_Country_name, CountryHasMap.get(position).get("ch_country_name"));

				ImageView select_icon = (ImageView) view
						.findViewById(R.id.select_country_icon);
				select_icon.setVisibility(View.VISIBLE);
				selected_country_id = CountryHasMap.get(position).get(
						"country_id");
				Country_name = CountryHasMap.get(position).get("country_name");
				// saving here Chinese name
				Ch_Country_name=CountryHasMap.get(position).get("ch_country_name");
				Log.i("select country id", selected_country_id);
				// The fade plays on the tapped row while getCityList starts the city request.
				final Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
				view.startAnimation(hyperspaceJumpAnimation);
				getCityList();
				break;
			// City positions index array_sort, which holds whatever the list currently shows,
			// filtered or not.
			case R.id.City_List_View:
				ImageView tick_mark = (ImageView) view
						.findViewById(R.id.tick_mark);
				tick_mark.setVisibility(View.VISIBLE);

				// Every '0' character is later stripped from both names with replace, so a name
				// such as "A0b" is stored as "Ab".
				final String value = array_sort.get(position).get("city_name");
				final String Ch_value = array_sort.get(position).get("ch_city_name");
				current_city_code = array_sort.get(position).get("city_id");
				Handler handler = new Handler(); 
				// The writes and finish run 400 ms later on the UI thread. value and Ch_value are
				// captured now, so the saved names belong to the tapped row even if array_sort
				// changes in between.
				handler.postDelayed(new Runnable() { 
					public void run() { 
						try {
							if (getIntent().getBooleanExtra("Deal_COUNTRY_CITY",
									false)) {
								// Deal mode saves "city, country" under the deal-tab and
								// first-time keys in both languages, along with the country and
								// city codes and names. It turns off the deal current-location
								// flag, raises isDealTabChange and records the pick as type 1 in
								// the recent-city table.
								preference.setStringValue(
										ConstantValue.registration_data,
										ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
										value.replace("0", "")+", "
												+ Country_name);
								
								preference.setStringValue(
										ConstantValue.registration_data,
										ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
										Ch_value.replace("0", "")
												+ ", " + Ch_Country_name);
								
								
								
								preference.setStringValue(
										ConstantValue.registration_data,
										ConstantValue.country_code_DEAL_TAB,
										selected_country_id);
								preference
										.setStringValue(
												ConstantValue.registration_data,
												ConstantValue.city_code_DEAL_TAB,
												current_city_code);
								preference
								.setStringValue(
										ConstantValue.registration_data,
										ConstantValue.Country_name_DEAL_TAB,
										Country_name);
								preference
								.setStringValue(
										ConstantValue.registration_data,
										ConstantValue.Ch_Country_name_DEAL_TAB,
										Ch_Country_name);

								preference.setBooleanValue(
										ConstantValue.registration_data,
										ConstantValue.DEAL_TAB_CURRENT_LOCATION, false);
								
								
								preference.setStringValue(ConstantValue.registration_data,
										ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, value.replace("0","")+", "+Country_name);
								
								preference.setStringValue(ConstantValue.registration_data,
										ConstantValue.CH_FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, Ch_value.replace("0","")+", "+Ch_Country_name);
								
								
								ConstantValue.isDealTabChange = true;
								
								// insert records in Database here...........
								dbHelper.insert_counry_city(1,
										selected_country_id,
										current_city_code,
										Country_name,
										value.replace("0", ""),
										Ch_Country_name, Ch_value.replace("0", ""));
								Log.i("insert country detail :",selected_country_id+" "+current_city_code+" "+Country_name+" "+value+" "+Ch_Country_name+" "+Ch_value);
								
							} else if(getIntent().getBooleanExtra("Favorite_COUNRY_CITY",
									false)){
								// Favorite mode writes the matching favorite-tab keys, records the
								// pick as type 2 and raises isFavoriteTabChange.
								preference.setStringValue(
										ConstantValue.registration_data,
										ConstantValue.Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,
										value.replace("0", "")+", "
												+ Country_name);
								
								preference.setStringValue(
										ConstantValue.registration_data,
										ConstantValue.Ch_Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,
										Ch_value.replace("0", "")
												+ ", " + Ch_Country_name);
								preference.setStringValue(
										ConstantValue.registration_data,
										ConstantValue.country_code_FAVORITE_TAB,
										selected_country_id);
								preference
										.setStringValue(
												ConstantValue.registration_data,
												ConstantValue.city_code_FAVORITE_TAB,
												current_city_code);
								preference.setStringValue(ConstantValue.registration_data,
										ConstantValue.Country_name_FAVORITE_TAB, Country_name);
								preference.setStringValue(ConstantValue.registration_data,
										ConstantValue.Ch_Country_name_FAVORITE_TAB, Ch_Country_name);
								preference.setBooleanValue(ConstantValue.registration_data,
										ConstantValue.FAVORITE_TAB_CURRENT_LOCATION_FLAG, false);
								// insert records in Database here...........
								dbHelper.insert_counry_city(2,
										selected_country_id,
										current_city_code,
										Country_name,
										value.replace("0", ""),
										Ch_Country_name, Ch_value.replace("0", ""));
								ConstantValue.isFavoriteTabChange = true;
								Log.i("insert country detail :",selected_country_id+" "+current_city_code+" "+Country_name+" "+value+" "+Ch_Country_name+" "+Ch_value);	
							}else if(getIntent().getBooleanExtra("FIRST_TIME_SELECT_COUNTRY_CITY",
									false)){
								
										// First-time mode writes the first-time and deal-tab keys
										// as deal mode does, but adds no database row and raises
										// no change flag.
										preference.setStringValue(ConstantValue.registration_data,
												ConstantValue.CH_FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, Ch_value.replace("0","")+", "+Ch_Country_name);
										preference.setStringValue(ConstantValue.registration_data,
												ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, value.replace("0","")+", "+Country_name);
					
										preference.setStringValue(
												ConstantValue.registration_data,
												ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
												value.replace("0", "")+", "
														+ Country_name);
										
										preference.setStringValue(
												ConstantValue.registration_data,
												ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
												Ch_value.replace("0", "")
														+ ", " + Ch_Country_name);
										
										
										
										preference.setStringValue(
												ConstantValue.registration_data,
												ConstantValue.country_code_DEAL_TAB,
												selected_country_id);
										preference
												.setStringValue(
														ConstantValue.registration_data,
														ConstantValue.city_code_DEAL_TAB,
														current_city_code);
										preference
										.setStringValue(
												ConstantValue.registration_data,
												ConstantValue.Country_name_DEAL_TAB,
												Country_name);
										preference
										.setStringValue(
												ConstantValue.registration_data,
												ConstantValue.Ch_Country_name_DEAL_TAB,
												Ch_Country_name);

										preference.setBooleanValue(
												ConstantValue.registration_data,
												ConstantValue.DEAL_TAB_CURRENT_LOCATION, false);
							}
							// Finishes in every mode, even when no extra matched and nothing was
							// saved.
							finish();
							
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					} 
				}, 400);
				
				
				
				
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Text Change Listener for search City
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rebuilds array_sort from scratch on each change with a case-insensitive prefix match: on
		// ch_city_name for a Chinese UI, on city_name otherwise. For Berlin, Bern and Bonn, typing
		// "be" keeps Berlin and Bern. Empty text keeps every city, since the empty prefix matches
		// all.
		int textlength = search_city.getText().length();
		array_sort.clear();
		if ("zh".equalsIgnoreCase(KaufApp.getLang())) {
			for (int i = 0; i < CityHasMap.size(); i++) {
				// Names shorter than the typed text are skipped, which also keeps subSequence
				// within bounds.
				if (textlength <= CityHasMap.get(i).get("ch_city_name").length()) {
					if (search_city.getText().toString()
							.equalsIgnoreCase(
									(String) CityHasMap.get(i)
											.get("ch_city_name")
											.subSequence(0, textlength))) {
						// A fresh map copy is added, so filtered rows no longer share objects with
						// CityHasMap.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("city_name",CityHasMap.get(i).get("city_name"));
						map.put("ch_city_name",
								CityHasMap.get(i).get("ch_city_name"));
						map.put("city_id", CityHasMap.get(i).get("city_id"));
						array_sort.add(map);
					}
				}
			}
			// The not-found row shows only when the prefix matched nothing.
			if(array_sort.size()>0){
				cityNotFoundLayout.setVisibility(View.GONE);
			}else{
				cityNotFoundLayout.setVisibility(View.VISIBLE);
			}
		}else{
			for (int i = 0; i < CityHasMap.size(); i++) {
				if (textlength <= CityHasMap.get(i).get("city_name").length()) {
					if (search_city.getText().toString()
							.equalsIgnoreCase(
									(String) CityHasMap.get(i).get("city_name")
											.subSequence(0, textlength))) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("city_name", CityHasMap.get(i).get("city_name"));
						map.put("ch_city_name",
								CityHasMap.get(i).get("ch_city_name"));
						map.put("city_id", CityHasMap.get(i).get("city_id"));
						array_sort.add(map);
					}
				}
			}
			if(array_sort.size()>0){
				cityNotFoundLayout.setVisibility(View.GONE);
			}else{
				cityNotFoundLayout.setVisibility(View.VISIBLE);
			}
		}
		// A new adapter is set each time so the list shows exactly array_sort, which keeps
		// positions in step with onItemClick.
		city_list_view.setAdapter(new CityAdapter(getApplicationContext(),
				array_sort));
	}

	/**
	 * Get all Country List from Server here
	 */
	private class GetCountryList extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pDialog;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. All three request forms post to country_list_on_filter with
			// brand_id, category_id, user_id and language, and differ only in which values are
			// filled.
			try {
				HttpLoader httpLoader = new HttpLoader();
				final HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection;
				// Deal mode sends the brand and category stored in product_data, with no user id.
				if (getIntent().getBooleanExtra("Deal_COUNTRY_CITY", false)) {
					myConnection=new HttpPost(AuthenticationURL.country_list_on_filter);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("brand_id",preference.getStringValue(ConstantValue.product_data,ConstantValue.deals_brand_id, "").toString()));
					nameValuePairs.add(new BasicNameValuePair("category_id",preference.getStringValue(ConstantValue.product_data, ConstantValue.selected_product_category_code, "")));
					nameValuePairs.add(new BasicNameValuePair("user_id", ""));
					// language is "2" for a Chinese UI and "1" otherwise, here and in the city
					// request.
					if (KaufApp.getLang().equalsIgnoreCase("zh")) {
						nameValuePairs.add(new BasicNameValuePair("language", "2"));
					} else {
						nameValuePairs.add(new BasicNameValuePair("language", "1"));
					}
					myConnection.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}else if(getIntent().getBooleanExtra("FIRST_TIME_SELECT_COUNTRY_CITY", false)){ 
					// First-time mode sends every filter empty.
					myConnection=new HttpPost(AuthenticationURL.country_list_on_filter);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("brand_id", ""));
					nameValuePairs.add(new BasicNameValuePair("category_id", ""));
					nameValuePairs.add(new BasicNameValuePair("user_id", ""));
					if (KaufApp.getLang().equalsIgnoreCase("zh")) {
						nameValuePairs.add(new BasicNameValuePair("language", "2"));
					} else {
						nameValuePairs.add(new BasicNameValuePair("language", "1"));
					}
					myConnection.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}else {
					// this process work on favorite tab.........
					myConnection=new HttpPost(AuthenticationURL.country_list_on_filter);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("brand_id", ""));
					nameValuePairs.add(new BasicNameValuePair("category_id", ""));
					nameValuePairs.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data,ConstantValue.current_login_user_id, "")));
					if (KaufApp.getLang().equalsIgnoreCase("zh")) {
						nameValuePairs.add(new BasicNameValuePair("language", "2"));
					} else {
						nameValuePairs.add(new BasicNameValuePair("language", "1"));
					}
					myConnection.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}
				
				HttpResponse response = myClient.execute(myConnection);
				String str = EntityUtils.toString(response.getEntity(), "UTF-8");
				JSONObject jsonObj = new JSONObject(str);
				// The message shown when no list is available is taken in the UI language.
				if ("zh".equalsIgnoreCase(KaufApp.getLang())) {
					// ch_msg
					CountryListEmptyMsg = jsonObj.getString("ch_msg");
				}else{
					// msg
					CountryListEmptyMsg = jsonObj.getString("msg");
				}
				
				// Parsing stops at the first missing field, and anything set up to that point is
				// kept.
				countryListFlag = Boolean.parseBoolean(jsonObj.getString("flag"));
				JSONArray country = jsonObj.getJSONArray("data");
				for (int i = 0; i < country.length(); i++) {
					JSONObject c = country.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("country_name", c.getString("country_name"));
					map.put("country_id", c.getString("country_id"));
					map.put("ch_country_name", c.getString("ch_country_name"));
					// Rows go into the list created in onPreExecute; onPostExecute reads it only
					// after this method returns.
					CountryHasMap.add(map);
				}
				
			} catch (Exception e) {
				// Failures are only printed; onPostExecute still runs with whatever was parsed.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new list is made on the UI thread before the background fill, so each load
			// replaces the countries and the adapter on screen keeps its own list untouched.
			CountryHasMap = new ArrayList<HashMap<String, String>>();
			pDialog = new ProgressDialog(CountryandCity.this);
			pDialog.setMessage(getResources().getString(R.string.Loading));
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			// A false flag, including one never set because the first request failed, shows the
			// server message. OK dismisses the dialog and closes the whole screen.
			if(!countryListFlag){
				AttentionAlerDialog attension = new AttentionAlerDialog(CountryandCity.this,
						getResources().getString(R.string.alert_txt_Success),CountryListEmptyMsg);
				final android.app.Dialog dialog = attension.getDialog();
				LinearLayout OkLayout = (LinearLayout) dialog.findViewById(R.id.OkLayout);
				OkLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
				
			}
			// The adapter is rebuilt on every load and receives the current selected_country_id
			// along with the rows.
			adapter = new CountryListAdapter(CountryandCity.this, CountryHasMap,
					selected_country_id);
			
			Country_List.setAdapter(adapter);
		}

	}

	/**
	 * Getting City List of Selected Country here
	 */

	private class GettingCityListOFCountry extends
			AsyncTask<Void, Void, Void> {
		private ProgressDialog pDialog;

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("GettingCityListOFCountry","GettingCityListOFCountry");
			try {
				// Cleared first so that a failed request leaves an empty body rather than the
				// previous country's cities.
				responseCityString = "";
				HttpLoader httpLoader = new HttpLoader();
				final HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection;
				List<NameValuePair> nameValuePairs;
				// Deal mode sends the country, an empty user, and the brand and category from
				// product_data; both sides of the brand-flag check build the same fields.
				if (getIntent().getBooleanExtra("Deal_COUNTRY_CITY", false)) {
					
					
					if (preference.getBooleanValue(ConstantValue.product_data,
							ConstantValue.deals_brand_icon_show, false)) {
						
						myConnection=new HttpPost(AuthenticationURL.city_list_on_filter);
						nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("country_id", selected_country_id));
						nameValuePairs.add(new BasicNameValuePair("user_id", ""));
						nameValuePairs.add(new BasicNameValuePair("brand_id",preference.getStringValue(ConstantValue.product_data,ConstantValue.deals_brand_id, "").toString()));
						nameValuePairs.add(new BasicNameValuePair("category_id",preference.getStringValue(ConstantValue.product_data,ConstantValue.selected_product_category_code, "")));
					}else{
						
						myConnection=new HttpPost(AuthenticationURL.city_list_on_filter);
						nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("country_id", selected_country_id));
						nameValuePairs.add(new BasicNameValuePair("user_id", ""));
						nameValuePairs.add(new BasicNameValuePair("brand_id",preference.getStringValue(ConstantValue.product_data,ConstantValue.deals_brand_id, "").toString()));
						nameValuePairs.add(new BasicNameValuePair("category_id",preference.getStringValue(ConstantValue.product_data,ConstantValue.selected_product_category_code, "")));
				
					}

				} else {
					if (getIntent()
							.getBooleanExtra("Favorite_COUNRY_CITY", false)) {
						
						// Favorite mode sends only the country and the logged-in user id.
						myConnection=new HttpPost(AuthenticationURL.city_list_on_filter);
						nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("country_id", selected_country_id));
						nameValuePairs.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data,ConstantValue.current_login_user_id, "")));
					
					}else{
						
						// Any other mode sends the country with the brand and category, and no
						// user id.
						myConnection=new HttpPost(AuthenticationURL.city_list_on_filter);
						nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("country_id", selected_country_id));
						nameValuePairs.add(new BasicNameValuePair("user_id", ""));
						nameValuePairs.add(new BasicNameValuePair("brand_id",preference.getStringValue(ConstantValue.product_data,ConstantValue.deals_brand_id, "").toString()));
						nameValuePairs.add(new BasicNameValuePair("category_id",preference.getStringValue(ConstantValue.product_data,ConstantValue.selected_product_category_code, "")));
					}
					
				}

				// language is appended last in every mode.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					nameValuePairs.add(new BasicNameValuePair("language", "2"));
					
				} else {
					nameValuePairs.add(new BasicNameValuePair("language", "1"));
				}
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = myClient.execute(myConnection);
				responseCityString=EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Emptied on the UI thread before the request; fill_city_list refills it only when the
			// response flag is true.
			CityHasMap.clear();
			pDialog = new ProgressDialog(CountryandCity.this);
			pDialog.setMessage(getResources().getString(R.string.Loading));
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Runs whatever the outcome; a failed request reaches it with an empty body.
			fill_city_list();
		}

	}

}
