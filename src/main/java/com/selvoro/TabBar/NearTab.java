/*
 * Lists products near the device's current GPS position for a stored category and an optional
 * brand. onCreate resets the stored brand, binds the views, reads the category and brand, then
 * calls settingGPS. If both location providers are on, settingGPS calls getProducts, which runs
 * MapProductTask; that task reports to on_ProductSuccess. Otherwise a dialog opens location
 * settings, and the return with request 2 fetches. The brand picker (request 4), the clear icon,
 * pull-to-refresh and a category change seen in onResume all lead back to getProducts.
 */
package com.selvoro.TabBar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.maps.model.LatLng;
import com.selvoro.Asynctask.MapProductTask;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.CountryandCity;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.KaufApp;
import com.selvoro.Location.GPSTracker;
import com.selvoro.ProductHasMap.ProductHaspMapList;
import com.selvoro.Product_Brand_List;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.SwipeRefresh.PullRefreshLayout;
import com.selvoro.adapter.ProductAdapter;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity is its own MapProductTask callback and its own click listener for the brand row and
 * its icons.
 */
public class NearTab extends Activity implements MapProductTask.ResponseListener_MapProduct,
		View.OnClickListener {

	ListView mapProductListView;
	/**
	 * settingControls gives this list to productAdapter once.
	 */
	ArrayList<HashMap<String, String>> productHashMapList;
	ProductAdapter productAdapter;

	// fetching location
	GPSTracker gps;
	ConnectionDetector connection;
	SettingPreference preference;
	/**
	 * country_id and city_id are never assigned in this class, so they reach MapProductTask as
	 * null.
	 */
	String product_category_id, product_lati, product_longi,
			country_id, city_id, brand_id;
	RelativeLayout select_brand_layout;
	ImageView brand_clear_icon, brand_open_icon;
	TextView brand_select_name;
	static LatLng KaufPoint = null;
	boolean flag = true;
	private PullRefreshLayout mSwipeRefreshLayout = null;
	RelativeLayout footerNearBy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_map_layout);
		gps = new GPSTracker(this);
		BugSenseHandler.initAndStartSession(this, ConstantValue.Bugsense_key);
		connection = new ConnectionDetector(getApplicationContext());
		preference = new SettingPreference(getApplicationContext());
		// Order matters. first_time_call clears the brand before gettingprefrence reads it, so
		// brand_id starts as "". settingControls must bind the views before settingGPS, because
		// getProducts writes to brand_select_name.
		first_time_call();
		settingControls();
		gettingprefrence();
		settingGPS();
		mSwipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout
				.setRefreshStyle(3);

		mSwipeRefreshLayout
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull passes isRefresh false, while settingGPS and the return from
						// settings pass true.
						getProducts(false);
					}
				});
		// Only allow pull-to-refresh when the list is scrolled to the top
		mapProductListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// If the first row is scrolled up by 20 pixels, getTop() is -20 and the refresh
				// layout is disabled. With no child views, the top is taken as 0, so refresh stays
				// enabled.
				int topRowVerticalPosition = (mapProductListView == null || mapProductListView
						.getChildCount() == 0) ? 0 : mapProductListView
						.getChildAt(0).getTop();
				mSwipeRefreshLayout.setEnabled((firstVisibleItem == 0)
						&& (topRowVerticalPosition >= 0));
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(NearTab.this,
				"NearbyMapAllViewController");

	}

	// Call once when first time tab bar is opening
	private void first_time_call() {

		try {
			// Every create wipes the brand choice, so a brand filter does not survive the activity
			// being recreated.
			preference.setStringValue(ConstantValue.product_data,
					ConstantValue.map_brand_id, "");
			preference.setStringValue(ConstantValue.product_data,
					ConstantValue.map_brand_name,
					(getResources().getString(R.string.SelectBrand)));
			preference.setStringValue(ConstantValue.product_data,
					ConstantValue.ch_map_brand_name,
					(getResources().getString(R.string.Ch_SelectBrand)));
			preference.setBooleanValue(ConstantValue.product_data,
					ConstantValue.map_brand_icon_show, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(this, NearTab.this);
	}

	// To find the ui component using the id
	private void settingControls() {

		try {

			productHashMapList = new ArrayList<HashMap<String, String>>();
			mapProductListView = (ListView) findViewById(R.id.mapProductListView);
			productAdapter = new ProductAdapter(NearTab.this,
					productHashMapList, true, false);
			mapProductListView.setAdapter(productAdapter);
			select_brand_layout = (RelativeLayout) findViewById(R.id.select_brand_layout);
			select_brand_layout.setOnClickListener(this);
			brand_select_name = (TextView) findViewById(R.id.brand_select_name);
			brand_clear_icon = (ImageView) findViewById(R.id.brand_clear_icon);
			brand_open_icon = (ImageView) findViewById(R.id.brand_open_icon);
			brand_open_icon.setOnClickListener(this);
			brand_clear_icon.setOnClickListener(this);
			footerNearBy = (RelativeLayout) findViewById(R.id.footerNearBy);
			// The footer stays hidden until a response has no products.
			footerNearBy.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void gettingprefrence() {

		try {
			// The category defaults to "1" when none is stored. onResume uses the same default, so
			// the two values compare equal when nothing is stored.
			product_category_id = preference
					.getStringValue(ConstantValue.product_data,
							ConstantValue.selected_product_category_code_nearBy,
							"1");
			brand_id = preference.getStringValue(ConstantValue.product_data,
					ConstantValue.map_brand_id, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void on_ProductSuccess(JSONObject response) {
		try {
			// The refresh spinner is stopped before parsing, whether or not products were found.
			if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
			productHashMapList.clear();
			ProductHaspMapList HasMap = new ProductHaspMapList(this, response,
					productHashMapList);

			if (HasMap.isProductFound()) {
				// /////////////////Binding the Product list according on the
				// ////////////////////////////
				footerNearBy.setVisibility(View.GONE);
				productHashMapList = HasMap.getProductHashMap();
				productAdapter.notifyDataSetChanged();
			} else {
				// /////////////////Show the message according on the server
				// response////////////////////
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					// A server message is preferred: "ch_msg" for zh, "msg" otherwise. If the
					// response is null or lacks the key, near_by_no_product_found is shown.
					if (response != null && response.has("ch_msg")) {
						new AttentionAlerDialog(NearTab.this,
								getResources().getString(R.string.attension),
								response.getString("ch_msg"))
								.ShowAttenstionDialog();
					} else {
						new AttentionAlerDialog(
								NearTab.this,
								getResources().getString(R.string.attension),
								getResources().getString(
										R.string.near_by_no_product_found))
								.ShowAttenstionDialog();
					}

				} else {
					if (response != null && response.has("msg")) {
						new AttentionAlerDialog(NearTab.this,
								getResources().getString(R.string.attension),
								response.getString("msg"))
								.ShowAttenstionDialog();
					} else {
						new AttentionAlerDialog(
								NearTab.this,
								getResources().getString(R.string.attension),
								getResources().getString(
										R.string.near_by_no_product_found))
								.ShowAttenstionDialog();
					}

				}
				// The footer is shown together with the emptied list.
				footerNearBy.setVisibility(View.VISIBLE);
				productHashMapList.clear();
				productAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen name includes the stored category name. With no name stored, it is
		// "NearbyMapViewController".
		new CustomGoogleAnaytics().startAnalytics(NearTab.this,
				"NearbyMap"
						+ preference.getStringValue(ConstantValue.product_data,
								ConstantValue.selected_cagetory_name_nearby, "")
						+ "ViewController");
		// A category picked from the title while this tab is shown differs from the one the list
		// was fetched for, so the list is fetched again for it.
		if (!preference.getStringValue(ConstantValue.product_data,
				ConstantValue.selected_product_category_code_nearBy, "1").equals(product_category_id))
			settingGPS();
	}

	// Fetch nearby products for the current GPS location
	private void getProducts(boolean isRefresh) {
		// getLocation runs before the coordinates are read. Concatenating with "" turns each
		// double into a string, so 12.5 becomes "12.5".
		gps.getLocation();
		product_lati = "" + gps.getLatitude();
		product_longi = "" + gps.getLongitude();
		if (connection.isConnectingToInternet()) {
			// The category and brand are re-read just before the request. This also updates
			// product_category_id, which onResume compares against.
			gettingprefrence();
			MapProductTask prodcut = new MapProductTask(NearTab.this,
					product_category_id, country_id, city_id, brand_id,
					product_lati, product_longi, isRefresh);
			prodcut.execute();
		}

		else {
			new AttentionAlerDialog(NearTab.this,
					getResources().getString(R.string.attension),
					getResources().getString(R.string.checkConnection))
					.ShowAttenstionDialog();
		}

		// The brand label is refreshed even when offline.
		if (KaufApp.getLang().equalsIgnoreCase("zh")) {
			brand_select_name.setText(preference
					.getStringValue(ConstantValue.product_data,
							ConstantValue.ch_map_brand_name,
							(getResources().getString(R.string.Ch_SelectBrand))));
		} else {
			brand_select_name.setText(preference
					.getStringValue(ConstantValue.product_data,
							ConstantValue.map_brand_name,
							(getResources().getString(R.string.SelectBrand))));
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.country_city_name:
			Intent i = new Intent(NearTab.this, CountryandCity.class);
			i.putExtra("Product_Location", true);
			startActivity(i);
			break;
		case R.id.select_brand_layout:
			Intent brand = new Intent(NearTab.this, Product_Brand_List.class);
			brand.putExtra("map_product_brand_flag", true);
			// The picker receives the coordinates from the last getProducts call. They stay null
			// if no fetch has run yet.
			brand.putExtra("Latitude", product_lati);
			brand.putExtra("Longitude", product_longi);
			startActivityForResult(brand, 4);
			break;

		case R.id.brand_open_icon:
			Intent brandOpen = new Intent(NearTab.this, Product_Brand_List.class);
			brandOpen.putExtra("map_product_brand_flag", true);
			brandOpen.putExtra("Latitude", product_lati);
			brandOpen.putExtra("Longitude", product_longi);
			startActivityForResult(brandOpen, 4);
			break;

		case R.id.brand_clear_icon:
			// Clearing the brand writes the same four values as first_time_call, then fetches
			// again through settingGPS.
			preference.setStringValue(ConstantValue.product_data,
					ConstantValue.map_brand_id, "");
			preference.setStringValue(ConstantValue.product_data,
					ConstantValue.map_brand_name,
					(getResources().getString(R.string.SelectBrand)));
			preference.setStringValue(ConstantValue.product_data,
					ConstantValue.ch_map_brand_name,
					(getResources().getString(R.string.Ch_SelectBrand)));
			preference.setBooleanValue(ConstantValue.product_data,
					ConstantValue.map_brand_icon_show, false);
			if (KaufApp.getLang().equalsIgnoreCase("zh")) {
				brand_select_name.setText(getResources().getString(
						R.string.Ch_SelectBrand));
			} else {
				brand_select_name.setText(getResources().getString(
						R.string.SelectBrand));
			}
			brand_clear_icon.setVisibility(View.INVISIBLE);
			brand_open_icon.setVisibility(View.VISIBLE);
			settingGPS();

			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 4 is the brand picker. The list is fetched again only when the picker stored a
		// brand, which sets the icon flag true. Otherwise only the icons are reset.
		if (requestCode == 4) {

			if (preference.getBooleanValue(ConstantValue.product_data,
					ConstantValue.map_brand_icon_show, false)) {

				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					brand_select_name.setText(preference
							.getStringValue(
									ConstantValue.product_data,
									ConstantValue.ch_map_brand_name,
									(getResources()
											.getString(R.string.Ch_SelectBrand))));
				} else {
					brand_select_name.setText(preference
							.getStringValue(
									ConstantValue.product_data,
									ConstantValue.map_brand_name,
									(getResources()
											.getString(R.string.SelectBrand))));
				}
				brand_clear_icon.setVisibility(View.VISIBLE);
				brand_open_icon.setVisibility(View.GONE);
				settingGPS();
			} else {
				brand_clear_icon.setVisibility(View.GONE);
				brand_open_icon.setVisibility(View.VISIBLE);
			}
		}
		// Request 2 is the return from location settings. It fetches with isRefresh true without
		// checking the result code or whether the providers are now on.
		if (requestCode == 2)
			getProducts(true);

	}

	// To find the gps is turn on or not
	private void settingGPS() {
		try {

			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Both the GPS and network providers must be enabled. If either is off, the dialog is
			// shown instead of fetching.
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				getProducts(true);
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						NearTab.this);
				alertDialog.setTitle("Location Services Not Active");
				alertDialog
						.setMessage("Please enable Location Services and GPS");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, 2);
							}
						});

				// Showing Alert Message
				AlertDialog alert = alertDialog.create();
				// The dialog has only an OK button and cannot be dismissed by touching outside it.
				alert.setCanceledOnTouchOutside(false);
				alert.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
