/*
 * Shows a paged list of deal products, filtered by category, brand and either a stored
 * current-location latitude/longitude or a chosen country and city, with every filter read from
 * SettingPreference. getProdudct reads the filters, restarts at offset 0 and starts a ProductTask,
 * and on_ProductSuccess receives the JSON reply, updates the list, the next offset and the
 * more-pages flag. Pulling at the bottom of the list requests the next page with the saved
 * filters, and a swipe at the top reloads the first page. The brand and country/city pickers
 * return through onActivityResult, and their clear icons wipe the matching preference keys and
 * reload.
 */
package com.selvoro.TabBar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvoro.Asynctask.ProductTask;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.CountryandCity;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.KaufApp;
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

public class DealTab extends Activity implements ProductTask.ResponseListener_Product, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Filter values sent with each ProductTask; a next-page request reuses them as the last
	 * getProdudct call left them, without reading preferences again.
	 */
	String product_category_id = "", country_id, city_id, brand_id, product_lati, product_longi;
	SettingPreference preference;
	ConnectionDetector con;
	PullToRefreshListView productListView;
	ArrayList<HashMap<String, String>> productHashMapList;
	/**
	 * Start position handed to ProductTask.execute: 0 for a first page, then whatever value the
	 * last successful reply supplied.
	 */
	int offset = 0;
	ProductAdapter adapter; // For list view Product adapter
	/**
	 * more_products_flag comes from the reply and allows the next-page pull; isGetProductCall
	 * marks the pending request as a first page, so on_ProductSuccess drops the old rows instead
	 * of keeping them.
	 */
	boolean more_products_flag = false, isGetProductCall = false;
	RelativeLayout product_country_layout, select_brand_layout;
	ImageView clearIcon, cityCountryIcon, brand_clear_icon, brand_open_icon;
	TextView country_city_name, brand_select_name;
	ConnectionDetector connection;
	private PullRefreshLayout mSwipeRefreshLayout = null;
	int color[] = { R.color.color1, R.color.color2, R.color.color3, R.color.color4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_near_by_layout);
		/** Bugsense */
		BugSenseHandler.initAndStartSession(this, ConstantValue.Bugsense_key);

		connection = new ConnectionDetector(getApplicationContext());
		preference = new SettingPreference(getApplicationContext());
		con = new ConnectionDetector(getApplicationContext());

		// Views must be looked up first, because getProdudct and gettingPrefrence change
		// clearIcon, cityCountryIcon and the brand views, and the refresh listener is attached to
		// productListView.
		settingControlsId(); // Getting Controls Id
		setProductRefreshListner(); // Call this for Pagination Product
		// Offline, nothing is fetched and only the dialog is shown; onResume still runs afterwards
		// and sets the brand and location labels.
		if (connection.isConnectingToInternet()) {
			getProdudct(true);
			check_change_language();
		} else {
			new AttentionAlerDialog(DealTab.this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection))
					.ShowAttenstionDialog();
		}
		mSwipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setRefreshStyle(3);
		// A top swipe goes through getProdudct, so it reads the filters from preferences again and
		// starts from offset 0 like a new search.
		mSwipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				getProdudct(false);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics screen name used while the activity is visible; onResume starts it again with
		// a name that includes the category.
		new CustomGoogleAnaytics().startAnalytics(DealTab.this, "ProductAllViewController");
	}

	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(DealTab.this, DealTab.this);
	}

	/**
	 * Loads the first page for the current filters: gettingPrefrence refreshes category and brand,
	 * the location mode picks either lat/long or country/city (the other pair is blanked), the
	 * clear icon is toggled, and a ProductTask starts at offset 0 with isGetProductCall set.
	 */
	private void getProdudct(boolean isRefresh) {
		/** Filed all data in getting preference and sent to backend for getting product */
		gettingPrefrence();
		offset = 0;
		isGetProductCall = true;

		// When no value is stored, the default true selects the current-location branch.
		if (preference.getBooleanValue(ConstantValue.registration_data, ConstantValue.DEAL_TAB_CURRENT_LOCATION, true)) {
			/** TRUE line is for getting Current location data if Current location is select in DEAL Tab */
			product_lati = preference.getStringValue(ConstantValue.registration_data, ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION, "");
			product_longi = preference.getStringValue(ConstantValue.registration_data, ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION, "");
			country_id = "";
			city_id = "";
			// The clear icon appears only when a location is stored; with an empty longitude the
			// picker icon shows instead, and the request goes out with no location filter.
			if (product_longi.equalsIgnoreCase("")) {
				clearIcon.setVisibility(View.GONE);
				cityCountryIcon.setVisibility(View.VISIBLE);
			} else {
				clearIcon.setVisibility(View.VISIBLE);
				cityCountryIcon.setVisibility(View.GONE);
			}
			ProductTask prodcut = new ProductTask(DealTab.this, product_category_id, country_id, city_id, brand_id, product_lati, product_longi, isRefresh);
			prodcut.execute(offset);
		} else {
			/** FALSE line is for getting the selected Country and City data in DEAL Tab */
			country_id = preference.getStringValue(ConstantValue.registration_data, ConstantValue.country_code_DEAL_TAB, "");
			city_id = preference.getStringValue(ConstantValue.registration_data, ConstantValue.city_code_DEAL_TAB, "");
			product_lati = "";
			product_longi = "";
			// Same toggle for country/city mode, keyed on city: a country with an empty city still
			// shows the picker icon.
			if (city_id.equalsIgnoreCase("")) {
				clearIcon.setVisibility(View.GONE);
				cityCountryIcon.setVisibility(View.VISIBLE);
			} else {
				clearIcon.setVisibility(View.VISIBLE);
				cityCountryIcon.setVisibility(View.GONE);
			}
			ProductTask prodcut = new ProductTask(DealTab.this, product_category_id, country_id, city_id, brand_id, product_lati, product_longi, isRefresh);
			prodcut.execute(offset);
		}
		// Both flags are reset after either branch. Clearing changeBrandFlag stops onResume from
		// fetching again.
		ConstantValue.isDealTabChange = false;
		preference.setBooleanValue(ConstantValue.product_data, ConstantValue.changeBrandFlag, false);
	}

	private void settingControlsId() {
		/** Initialize all xml Controls Id here */
		productHashMapList = new ArrayList<HashMap<String, String>>();
		productHashMapList.clear();
		country_city_name = (TextView) findViewById(R.id.country_city_name);
		productListView = (PullToRefreshListView) findViewById(R.id.productListView);
		// Pull-from-end means this library's refresh gesture serves only the next page at the
		// bottom; the top reload is left to mSwipeRefreshLayout.
		productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new ProductAdapter(this, productHashMapList, true, false);
		productListView.setAdapter(adapter);
		select_brand_layout = (RelativeLayout) findViewById(R.id.select_brand_layout);
		select_brand_layout.setOnClickListener(this);
		brand_select_name = (TextView) findViewById(R.id.brand_select_name);
		brand_clear_icon = (ImageView) findViewById(R.id.brand_clear_icon);
		brand_clear_icon.setOnClickListener(this);
		brand_open_icon = (ImageView) findViewById(R.id.brand_open_icon);
		product_country_layout = (RelativeLayout) findViewById(R.id.product_country_layout);
		product_country_layout.setOnClickListener(this);
		clearIcon = (ImageView) findViewById(R.id.clearIcon);
		clearIcon.setOnClickListener(this);
		cityCountryIcon = (ImageView) findViewById(R.id.cityCountryIcon);
		cityCountryIcon.setOnClickListener(this);

		productListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-down refresh is allowed only when the list sits at its very top: first row
				// visible and not scrolled above the list edge. With no rows the offset counts as 0,
				// so an empty list can still be refreshed.
				int topRowVerticalPosition = (view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
				// Example: firstVisibleItem 0 but first row top at -12 px means the list is partly
				// scrolled, so the swipe stays disabled and the list scrolls normally.
				mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		});
	}

	/**
	 * Next-page loading: when the last reply said more products exist, a ProductTask is started
	 * with the saved offset and filters; otherwise the bottom spinner is simply closed.
	 */
	private void setProductRefreshListner() {
		/** On Refresh Listener on product Tab */
		productListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (more_products_flag) {
					if (connection.isConnectingToInternet()) {
						// False tells on_ProductSuccess to append to the current rows rather than
						// clear them.
						isGetProductCall = false;
						ProductTask prodcut = new ProductTask(DealTab.this, product_category_id, country_id, city_id, brand_id, product_lati, product_longi, false);
						prodcut.execute(offset);
						// Cleared as soon as the request starts, so another bottom pull before the
						// reply arrives only closes the spinner instead of asking for the same
						// offset again.
						more_products_flag = false;

					} else {
						new AttentionAlerDialog(DealTab.this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection))
								.ShowAttenstionDialog();
						// Posted to the view's message queue so the spinner is closed after this
						// onRefresh callback returns.
						productListView.post(new Runnable() {
							@Override
							public void run() {
								productListView.onRefreshComplete();
							}
						});
					}
				} else {
					productListView.post(new Runnable() {
						@Override
						public void run() {
							productListView.onRefreshComplete();
						}
					});
				}
			}
		});
	}

	/**
	 * Loads category and brand filters and sets up the brand row; it runs at the start of every
	 * first-page fetch.
	 */
	private void gettingPrefrence() {
		/** Getting all prefrence value from preference */
		product_category_id = preference.getStringValue(ConstantValue.product_data, ConstantValue.selected_product_category_code, "");
		brand_id = preference.getStringValue(ConstantValue.product_data, ConstantValue.deals_brand_id, "");
		// When no brand name is stored, the label falls back to the "select brand" text.
		brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.deals_brand_name, getResources().getString(
				R.string.SelectBrand)));
		// The brand row is shown only when deals_brand_icon_show is true; in that case the clear
		// icon replaces the open icon.
		if (preference.getBooleanValue(ConstantValue.product_data, ConstantValue.deals_brand_icon_show, false)) {
			/** Set Brand name icon and Clear icon visibility */
			select_brand_layout.setVisibility(View.VISIBLE);
			brand_clear_icon.setVisibility(View.VISIBLE);
			brand_open_icon.setVisibility(View.GONE);
		} else {
			select_brand_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void on_ProductSuccess(JSONObject response) {
		/** Product response is handled here */
		mSwipeRefreshLayout.setRefreshing(false);
		try {
			ProductHaspMapList HasMap = new ProductHaspMapList(DealTab.this, response, productHashMapList);
			if (HasMap.isProductFound()) {
				// A next-page reply keeps the existing rows, because isGetProductCall was set
				// false when that page was requested.
				if (isGetProductCall) {
					productHashMapList.clear();
				}
				productHashMapList = HasMap.getProductHashMap();
				Log.e("on_ProductSuccess", "productHashMapList........." + productHashMapList.toString());
				// Example: a first page asked with offset 0 may come back with a new offset, and
				// the next bottom pull sends that value to ProductTask.execute.
				offset = HasMap.getOffSet();
				more_products_flag = HasMap.more_product();
				adapter.notifyDataSetChanged();
				productListView.onRefreshComplete();
				ConstantValue.isDealTabChange = false;
			} else {
				// For Chinese the server's ch_msg text is shown, otherwise msg; if the key is
				// missing or the reply is null, a local "no product" text is used.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					if (response != null && response.has("ch_msg")) {
						new AttentionAlerDialog(DealTab.this, getResources().getString(R.string.attension), response.getString("ch_msg"))
								.ShowAttenstionDialog();
					} else {
						new AttentionAlerDialog(DealTab.this, getResources().getString(R.string.attension), getResources().getString(R.string.No_Product_found))
								.ShowAttenstionDialog();
					}
				} else {
					if (response != null && response.has("msg")) {
						new AttentionAlerDialog(DealTab.this, getResources().getString(R.string.attension), response.getString("msg"))
								.ShowAttenstionDialog();
					} else {
						new AttentionAlerDialog(DealTab.this, getResources().getString(R.string.attension), getResources().getString(R.string.No_Product_found))
								.ShowAttenstionDialog();
					}
				}
				// A first-page load for a new filter found nothing, so the old rows go.
				if (isGetProductCall) {
					productHashMapList.clear();
				}
				adapter.notifyDataSetChanged();
				productListView.onRefreshComplete();
			}
		} catch (Exception e) {
			Log.e("NearyBy Product Error", "" + e.getMessage());
		}
	}

	/**
	 * Picks the Chinese or English stored names for the brand and location labels, each falling
	 * back to a default text in the same language.
	 */
	private void check_change_language() {
		/** Product tab Brand Name and Country Name and City Name traditional Chinese and English language Show */
		if (KaufApp.getLang().equalsIgnoreCase("zh")) {
			brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.ch_deals_brand_name, getResources().getString(
					R.string.Ch_SelectBrand)));
		} else {
			brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.deals_brand_name, getResources().getString(
					R.string.SelectBrand)));
		}
		if (KaufApp.getLang().equalsIgnoreCase("zh")) {
			country_city_name.setText(preference.getStringValue(ConstantValue.registration_data,
					ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION, getResources().getString(R.string.Ch_Country_City)));
		} else {
			country_city_name.setText(preference.getStringValue(ConstantValue.registration_data, ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
					getResources().getString(R.string.Country_City)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: a stored category name "Shoes" gives the screen name
		// "ProductShoesViewController"; an empty name gives "ProductViewController".
		new CustomGoogleAnaytics().startAnalytics(DealTab.this,
				"Product" + preference.getStringValue(ConstantValue.product_data, ConstantValue.selected_category_name, "") + "ViewController");
		// changeBrandFlag is set outside this class; getProdudct clears it, so each change causes
		// exactly one fetch.
		if (preference.getBooleanValue(ConstantValue.product_data, ConstantValue.changeBrandFlag, false)) {
			if (connection.isConnectingToInternet()) {
				getProdudct(true);
			} else {
				new AttentionAlerDialog(DealTab.this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection))
						.ShowAttenstionDialog();
			}
		}
		// Labels are set again on every resume, so a language change made while the activity was
		// hidden is shown.
		check_change_language();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** Activity Result Performing */
		if (requestCode == 5) {
			/** Brand */
			if (KaufApp.getLang().equalsIgnoreCase("zh")) {
				brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.ch_deals_brand_name, getResources().getString(
						R.string.Ch_SelectBrand)));
			} else {
				brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.deals_brand_name, getResources().getString(
						R.string.SelectBrand)));
			}
			brand_clear_icon.setVisibility(View.VISIBLE);
			brand_open_icon.setVisibility(View.GONE);
			onResume();
		}
		// Request 3 is the country/city picker; a reload happens only if the picker set
		// isDealTabChange, and getProdudct clears it again.
		if (requestCode == 3) {
			/** Country_id, City_id */
			if (ConstantValue.isDealTabChange) {
				getProdudct(true);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The row and its icon open the same picker with the same extra and request code 3.
		case R.id.product_country_layout:
			/** Country and City Id Press and get result from another Controller. */
			Intent i = new Intent(DealTab.this, CountryandCity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("Deal_COUNTRY_CITY", true);
			startActivityForResult(i, 3);
			break;

		case R.id.cityCountryIcon:
			/** Country and City Id Press and get result from another Controller. */
			Intent countryCityIntent = new Intent(DealTab.this, CountryandCity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			countryCityIntent.putExtra("Deal_COUNTRY_CITY", true);
			startActivityForResult(countryCityIntent, 3);
			break;

		// Wipes both the current-location and the country/city keys and sets the mode to
		// country/city. The following getProdudct therefore takes the country/city branch with an
		// empty city, shows the picker icon and asks for products with no location filter.
		case R.id.clearIcon:
			/** Clear all Data and reset data in the preference Selected Country and city */
			clearIcon.setVisibility(View.GONE);
			cityCountryIcon.setVisibility(View.VISIBLE);
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, "");
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION, "");
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION, "");
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.country_code_DEAL_TAB, "");
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.city_code_DEAL_TAB, "");
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION, getResources()
					.getString(R.string.Country_City));
			preference.setStringValue(ConstantValue.registration_data, ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION, getResources()
					.getString(R.string.Ch_Country_City));
			preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.DEAL_TAB_CURRENT_LOCATION, false);
			if (KaufApp.getLang().equalsIgnoreCase("zh")) {
				country_city_name.setText(getResources().getString(R.string.Ch_Country_City));
			} else {
				country_city_name.setText(getResources().getString(R.string.Country_City));
			}
			getProdudct(true);
			break;

		// Opens the brand list with the deals extra; onActivityResult handles the result under
		// request code 5.
		case R.id.select_brand_layout:
			/** GO on the Brand List Controller */
			Intent intent = new Intent(DealTab.this, Product_Brand_List.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("deals_product_brand_flag", true);
			startActivityForResult(intent, 5);
			break;

		case R.id.brand_open_icon:
			/** GO on the Brand List Controller */
			Intent brandIntent = new Intent(DealTab.this, Product_Brand_List.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			brandIntent.putExtra("deals_product_brand_flag", true);
			startActivityForResult(brandIntent, 5);
			break;

		// Resets the brand id and both language names, and hides the brand row on later fetches
		// through deals_brand_icon_show, then reloads with no brand filter.
		case R.id.brand_clear_icon:
			/** Remove all related Data from prefrence according to Brand Name and Brand Id */
			preference.setStringValue(ConstantValue.product_data, ConstantValue.deals_brand_id, "");
			preference.setStringValue(ConstantValue.product_data, ConstantValue.deals_brand_id, "");
			preference.setStringValue(ConstantValue.product_data, ConstantValue.deals_brand_name, getResources().getString(R.string.SelectBrand));
			preference.setStringValue(ConstantValue.product_data, ConstantValue.ch_deals_brand_name, getResources().getString(R.string.Ch_SelectBrand));
			preference.setBooleanValue(ConstantValue.product_data, ConstantValue.deals_brand_icon_show, false);
			if (KaufApp.getLang().equalsIgnoreCase("zh")) {
				brand_select_name.setText(getResources().getString(R.string.Ch_SelectBrand));
			} else {
				brand_select_name.setText(getResources().getString(R.string.SelectBrand));
			}
			// INVISIBLE, unlike GONE, keeps the icon's space in the layout while the open icon is
			// shown.
			brand_clear_icon.setVisibility(View.INVISIBLE);
			brand_open_icon.setVisibility(View.VISIBLE);
			getProdudct(true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
