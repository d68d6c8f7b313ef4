/*
 * Shows a searchable list of brands fetched from a server, stores the picked brand in preferences
 * and closes. onCreate reads two intent flags and builds the action bar. When online, it starts
 * BrandAscyTask, which posts location or city and category parameters, parses the JSON reply into
 * BrandHasMap and array_sort, and then either fills the list or shows an alert with responseMsg.
 * Typing rebuilds array_sort as a prefix-filtered copy of BrandHasMap. A tap reads its row from
 * array_sort, writes the brand's name, Chinese name and id under map or deals keys, and finishes.
 */
package com.selvoro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.adapter.BrandAdapter;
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

public class Product_Brand_List extends Activity implements AdapterView.OnItemClickListener,
		TextWatcher {

	ListView brand_listView;
	/**
	 * BrandHasMap holds every brand from the last reply. array_sort holds the rows currently shown
	 * and is the list onItemClick indexes by position. After a load both hold the same map objects
	 * in the same order; filtering rebuilds only array_sort.
	 */
	ArrayList<HashMap<String, String>> BrandHasMap, array_sort;
	EditText search_brand;

	SettingPreference preference;
	View mCustomView;

	RelativeLayout brandNotFoundLayout;

	/**
	 * Both are set from intent extras in onCreate. map_product_brand_flag chooses the nearby
	 * request, the map preference keys and the nearby analytics screen name.
	 * deals_product_brand_flag is read only in onStart, where its branch and the default branch
	 * report the same screen name.
	 */
	boolean map_product_brand_flag = false;
	boolean deals_product_brand_flag = false;
	
	ImageView clearBrands;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_list_layout);
		BugSenseHandler.initAndStartSession(Product_Brand_List.this, ConstantValue.Bugsense_key);

		connection = new ConnectionDetector(getApplicationContext());
		preference = new SettingPreference(getApplicationContext());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		brand_listView = (ListView) findViewById(R.id.brand_listView);
		brand_listView.setOnItemClickListener(this);

		brandNotFoundLayout = (RelativeLayout) findViewById(R.id.brandNotFoundLayout);
		brandNotFoundLayout.setVisibility(View.GONE);

		search_brand = (EditText) findViewById(R.id.search_brand);
		search_brand.addTextChangedListener(this);

		BrandHasMap = new ArrayList<HashMap<String, String>>();
		array_sort = new ArrayList<HashMap<String, String>>();

		// The flags must be known before the background task reads them
		map_product_brand_flag = getIntent().getBooleanExtra(
				"map_product_brand_flag", false);

		deals_product_brand_flag = getIntent().getBooleanExtra(
				"deals_product_brand_flag", false);

		settingActionBar();

		// Without a connection no task runs, so the list stays empty and only the alert is shown.
		if (connection.isConnectingToInternet()) {
			new BrandAscyTask().execute();
		} else {

			new AttentionAlerDialog(Product_Brand_List.this, getResources()
					.getString(R.string.attension), getResources().getString(
					R.string.checkConnection)).ShowAttenstionDialog();

		}
	}

	ConnectionDetector connection;

	@Override
	protected void onResume() {		
		super.onResume();
		
		IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
		// A new receiver is created on each resume and unregistered in onPause. Broadcasts sent
		// under ConstantValue.broadCastNotify therefore open a NotificationDialog only while this
		// screen is in the foreground.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NotificationDialog dialog = new NotificationDialog(Product_Brand_List.this, intent);
				dialog.showDialog();				
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		if (map_product_brand_flag) {
			new CustomGoogleAnaytics().startAnalytics(Product_Brand_List.this,
					"BrandsNearbyViewController");
		} else if (deals_product_brand_flag) {
			new CustomGoogleAnaytics().startAnalytics(
					Product_Brand_List.this,
					"BrandsViewController");
		} else {
			new CustomGoogleAnaytics().startAnalytics(
					Product_Brand_List.this,
					"BrandsViewController");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(Product_Brand_List.this, Product_Brand_List.this);
	}
	
	private BroadcastReceiver mReceiver;
	
	@SuppressLint("InflateParams")
	private void settingActionBar() {
		// The inflated view replaces the title and home icon. Its back icon only finishes the
		// activity, the same as leaving without a choice.
		mCustomView = LayoutInflater.from(Product_Brand_List.this).inflate(
				R.layout.product_action_bar, null);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		ImageView actionBarIcon = (ImageView) mCustomView
				.findViewById(R.id.actionBarIcon);
		actionBarIcon.setVisibility(View.INVISIBLE);

		TextView actionBarTitle = (TextView) mCustomView
				.findViewById(R.id.actionBarLabel);
		actionBarTitle.setText(getResources().getString(R.string.Brands));

		ImageView product_back_icon = (ImageView) mCustomView
				.findViewById(R.id.product_back_icon);
		product_back_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		// clearBrands comes from the activity layout, not from the action bar view. Setting empty
		// text fires onTextChanged with length 0; an empty prefix matches every brand, so the full
		// list comes back.
		clearBrands = (ImageView) findViewById(R.id.clearBrands);
		clearBrands.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_brand.setText("");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tick is visible only briefly, because finish() ends the screen at the end of this
		// method.
		ImageView tick_mark = (ImageView) view.findViewById(R.id.tick_mark);
		tick_mark.setVisibility(View.VISIBLE);

		// position indexes array_sort. That list matches the adapter set by onTextChanged. Before
		// any typing, it holds the same rows in the same order as the BrandHasMap adapter set in
		// onPostExecute.
		String select_brand = array_sort.get(position).get("brand_name");
		Log.i("select brand :", select_brand + "  " + position);

		// Map mode writes the map_* keys and sets map_brand_icon_show. Every other mode writes the
		// deals_* keys and also sets changeBrandFlag.
		if (map_product_brand_flag) {
			preference.setStringValue(
					ConstantValue.product_data,
					ConstantValue.map_brand_name,
					array_sort.get(position).get("brand_name").toString());

			preference.setStringValue(
					ConstantValue.product_data,
					ConstantValue.ch_map_brand_name,
					array_sort.get(position).get("ch_brand_name").toString());

			preference.setStringValue(
					ConstantValue.product_data,
					ConstantValue.map_brand_id,
					array_sort.get(position).get("brand_id").toString());

			preference.setBooleanValue(ConstantValue.product_data,
					ConstantValue.map_brand_icon_show, true);
		} else {
			preference.setStringValue(
					ConstantValue.product_data,
					ConstantValue.deals_brand_name,
					array_sort.get(position).get("brand_name").toString());

			preference.setStringValue(
					ConstantValue.product_data,
					ConstantValue.ch_deals_brand_name,
					array_sort.get(position).get("ch_brand_name").toString());

			preference.setStringValue(
					ConstantValue.product_data,
					ConstantValue.deals_brand_id,
					array_sort.get(position).get("brand_id").toString());

			preference.setBooleanValue(ConstantValue.product_data,
					ConstantValue.deals_brand_icon_show, true);
			
			preference.setBooleanValue(ConstantValue.product_data,
					ConstantValue.changeBrandFlag, true);

		}

		finish();
	}

	/**
	 * BrandAscyTask writes this on its worker thread and onPostExecute reads it. It is reset to
	 * empty at the start of each request.
	 */
	String responseMsg = "";

	/**
	 * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground builds and
	 * sends one POST and fills both lists. onPostExecute dismisses the dialog and shows either the
	 * list or an alert.
	 */
	private class BrandAscyTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog pDialog;

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("BrandAscyTask", "BrandAscyTask");
			try {
				responseMsg = "";

				HttpLoader loader = new HttpLoader();
				HttpClient myClient = loader.getNewHttpClient();
				HttpPost myConnection;

				// There are three request shapes. Map mode sends the intent latitude and longitude
				// with the nearby category to the nearby URL. Deals mode with the current-location
				// flag sends stored coordinates with the deals category to the same URL. Otherwise
				// city_id and category go to the common URL. Every request adds language 2 when
				// the app language is zh and 1 otherwise.
				if (map_product_brand_flag) {

					myConnection = new HttpPost(
							AuthenticationURL.brand_list_of_near_by);

					String category_id = preference
							.getStringValue(
									ConstantValue.product_data,
									ConstantValue.selected_product_category_code_nearBy,
									"");

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("current_lati",
							getIntent().getStringExtra("Latitude")));
					nameValuePairs.add(new BasicNameValuePair("current_longi",
							getIntent().getStringExtra("Longitude")));
					nameValuePairs.add(new BasicNameValuePair("category_id",
							category_id));

					if (KaufApp.getLang().equalsIgnoreCase("zh")) {
						nameValuePairs.add(new BasicNameValuePair("language",
								"2"));
					} else {
						nameValuePairs.add(new BasicNameValuePair("language",
								"1"));
					}

					myConnection.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));

				} else {
					
					// The flag defaults to true. With no stored key, this branch runs and posts
					// whatever coordinates are stored, which are empty strings when none have been
					// saved.
					if (preference.getBooleanValue(ConstantValue.registration_data,
							ConstantValue.DEAL_TAB_CURRENT_LOCATION, true)) {
						String product_lati = preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION,
								"");
						String product_longi = preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION,
								"");

						String category_id = preference.getStringValue(
								ConstantValue.product_data,
								ConstantValue.selected_product_category_code, "");

						Log.i("lati :", product_lati);
						Log.i("longi", product_longi);

						myConnection = new HttpPost(
								AuthenticationURL.brand_list_of_near_by);
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair(
								"category_id", category_id));
						nameValuePairs.add(new BasicNameValuePair(
								"current_longi", product_longi));
						nameValuePairs.add(new BasicNameValuePair(
								"current_lati", product_lati));

						if (KaufApp.getLang().equalsIgnoreCase("zh")) {
							nameValuePairs.add(new BasicNameValuePair(
									"language", "2"));
						} else {
							nameValuePairs.add(new BasicNameValuePair(
									"language", "1"));
						}

						myConnection.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));

					} else {

						myConnection = new HttpPost(
								AuthenticationURL.brand_list_common);

						String city_id = preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.city_code_DEAL_TAB,
								"");

						String category_id = preference.getStringValue(
								ConstantValue.product_data,
								ConstantValue.selected_product_category_code, "");

						Log.i("city id :", city_id);

						Log.i("category id", category_id);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair(
								"category_id", category_id));
						nameValuePairs.add(new BasicNameValuePair("city_id",
								city_id));

						if (KaufApp.getLang().equalsIgnoreCase("zh")) {
							nameValuePairs.add(new BasicNameValuePair(
									"language", "2"));
						} else {
							nameValuePairs.add(new BasicNameValuePair(
									"language", "1"));
						}

						myConnection.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
					}
				}

				// The whole reply body is decoded as UTF-8 and must parse as a JSON object;
				// anything else throws into the catch below.
				HttpResponse response = myClient.execute(myConnection);
				String str = EntityUtils.toString(response.getEntity(), "UTF-8");
				JSONObject jsonObj = new JSONObject(str);

				// The message is read before the data array. A reply without "data" still leaves
				// the server's text in responseMsg. A reply without the message key falls back to
				// the no-brand string.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					if (jsonObj.has("ch_msg"))
						responseMsg = jsonObj.getString("ch_msg");
					else
						responseMsg = getResources().getString(
								R.string.no_brand_found);
				} else {
					if (jsonObj.has("msg"))
						responseMsg = jsonObj.getString("msg");
					else
						responseMsg = getResources().getString(
								R.string.no_brand_found);
				}

				JSONArray brand_tag = jsonObj.getJSONArray("data");

				// The lists are cleared only after "data" is found. A reply without that array
				// leaves them unchanged, which is empty on the first load. A brand missing any of
				// the three keys throws and keeps only the rows parsed before it. Each map object
				// is shared by both lists.
				BrandHasMap.clear();
				array_sort.clear();

				for (int i = 0; i < brand_tag.length(); i++) {
					JSONObject brand = brand_tag.getJSONObject(i);

					HashMap<String, String> map = new HashMap<String, String>();

					map.put("brand_name", brand.getString("brand_name"));
					map.put("ch_brand_name", brand.getString("ch_brand_name"));
					map.put("brand_id", brand.getString("brand_id"));

					array_sort.add(map);
					BrandHasMap.add(map);
				}

			} catch (Exception e) {
				// On failure the list stays empty and onPostExecute shows responseMsg, or the
				// failure text when the reply gave no message.
				Log.e("BrandAscyTask", "" + e.getMessage());
				if (responseMsg.isEmpty())
					responseMsg = getResources().getString(R.string.wrong_msg);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Product_Brand_List.this);
			pDialog.setMessage(getResources().getString(R.string.Loading));
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if (pDialog.isShowing())
				pDialog.dismiss();

			// No rows, whether from an empty array, a parse error or a failed request, means an
			// alert instead of a list.
			if (BrandHasMap.size() > 0) {
				brand_listView.setAdapter(new BrandAdapter(getApplicationContext(),
								BrandHasMap));
			} else {
				new AttentionAlerDialog(
						Product_Brand_List.this,
						getResources().getString(R.string.attension),
						responseMsg).ShowAttenstionDialog();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// In zh the typed text is compared, ignoring case, with the same-length prefix of each
		// Chinese name; otherwise with the English name. Example: "ad" keeps "Adidas", because its
		// first two characters "Ad" equal "ad". A name shorter than the text, such as "A", fails
		// the length check and is never cut with subSequence.
		int textlength = search_brand.getText().length();
		array_sort.clear();

		if (KaufApp.getLang().equalsIgnoreCase("zh")) {

			for (int i = 0; i < BrandHasMap.size(); i++) {
				if (textlength <= BrandHasMap.get(i).get("ch_brand_name")
						.length()) {
					if (search_brand
							.getText()
							.toString()
							.equalsIgnoreCase(
									(String) BrandHasMap.get(i).get(
											"ch_brand_name").subSequence(0,
											textlength))) {
						// Each match is copied into a new map with the same three keys. After a
						// filter, array_sort holds copies rather than the maps in BrandHasMap.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("brand_name",
								BrandHasMap.get(i).get("brand_name"));
						map.put("brand_id", BrandHasMap.get(i).get("brand_id"));
						map.put("ch_brand_name",
								BrandHasMap.get(i).get("ch_brand_name"));
						array_sort.add(map);
					}
				}
			}
			// The not-found layout appears whenever nothing matches. That includes the case where
			// no brands were loaded, since BrandHasMap is then empty.
			if (array_sort.size() > 0) {
				brandNotFoundLayout.setVisibility(View.GONE);
			} else {
				brandNotFoundLayout.setVisibility(View.VISIBLE);
			}

		} else {
			for (int i = 0; i < BrandHasMap.size(); i++) {
				if (textlength <= BrandHasMap.get(i).get("brand_name").length()) {
					if (search_brand
							.getText()
							.toString()
							.equalsIgnoreCase(
									(String) BrandHasMap.get(i).get("brand_name")
											.subSequence(0, textlength))) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("brand_name",
								BrandHasMap.get(i).get("brand_name"));
						map.put("brand_id", BrandHasMap.get(i).get("brand_id"));
						map.put("ch_brand_name",
								BrandHasMap.get(i).get("ch_brand_name"));
						array_sort.add(map);
					}

				}
			}

			if (array_sort.size() > 0) {
				brandNotFoundLayout.setVisibility(View.GONE);
			} else {
				brandNotFoundLayout.setVisibility(View.VISIBLE);
			}

		}

		// A new adapter is set on every text change, so the positions onItemClick receives line up
		// with array_sort after any typing.
		brand_listView.setAdapter(new BrandAdapter(getApplicationContext(),
				array_sort));

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
