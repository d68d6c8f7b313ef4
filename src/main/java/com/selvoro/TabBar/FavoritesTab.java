/*
 * Shows the logged-in user's favorite products in a pull-to-refresh list that sits inside a tab
 * host. The list is filtered either by stored coordinates or by stored country and city codes.
 * onCreate and onResume call getProducts only when a user id is stored. getProducts reads the
 * location preferences, sets which icon shows and runs FavoriteProduct, which reports back through
 * on_Favorite_Product. That callback either rebinds the list or, when nothing comes back, shows a
 * message, empties the list and switches the parent tab host to its first tab. The static
 * have_to_call_api flag keeps onResume from fetching again until something re-arms it.
 */
package com.selvoro.TabBar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvoro.Asynctask.FavoriteProduct;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.CountryandCity;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.KaufApp;
import com.selvoro.ProductHasMap.ProductHaspMapList;
import com.selvoro.Product_List;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.adapter.FavoriteProductAdapter;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity is its own FavoriteProduct callback, and its own click listener for the location
 * row and both icons.
 */
public class FavoritesTab extends Activity implements
		FavoriteProduct.ResponseListener_Favorite_Product, View.OnClickListener {

	// UI references.
	TextView country_city_name;
	RelativeLayout product_country_layout;
	ImageView clearIcon, cityCountryIcon;

	/**
	 * findView binds this list to the adapter. When products come back, on_Favorite_Product points
	 * this field at the list that ProductHaspMapList returns.
	 */
	ArrayList<HashMap<String, String>> productHashMapList;
	PullToRefreshListView productListView;
	FavoriteProductAdapter adapter;
	SettingPreference preference;
	ConnectionDetector connection;

	/**
	 * These are request parameters. Each branch of getProducts fills one pair, either
	 * latitude/longitude or country/city, and sets the other pair to empty strings.
	 */
	String product_lati = "", product_longi = "", country_id = "",
			city_id = "";
	/**
	 * Static, so it is shared by every instance. getProducts sets it false. An empty result, back
	 * press, onDestroy, the place picker's result and the clear icon set it true, and onResume
	 * fetches only while it is true.
	 */
	public static boolean have_to_call_api = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_favorite_layout);
		BugSenseHandler.initAndStartSession(this, ConstantValue.Bugsense_key);
		connection = new ConnectionDetector(getApplicationContext());
		preference = new SettingPreference(getApplicationContext());
		findView();
		// A non-empty stored user id counts as logged in. The empty-string default means a missing
		// key is treated like a logged-out user, so no fetch happens.
		if (!preference.getStringValue(ConstantValue.registration_data,
				ConstantValue.current_login_user_id, "").equalsIgnoreCase("")) {
			getProducts();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(FavoritesTab.this,
				"FavoritesViewController");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(this, FavoritesTab.this);
	}

	// get the activity elements
	private void findView() {
		productHashMapList = new ArrayList<HashMap<String, String>>();
		productListView = (PullToRefreshListView) findViewById(R.id.productListView);
		// PULL_FROM_END lets the list be pulled only from its bottom end.
		productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new FavoriteProductAdapter(this, productHashMapList);
		productListView.setAdapter(adapter);
		country_city_name = (TextView) findViewById(R.id.country_city_name);
		product_country_layout = (RelativeLayout) findViewById(R.id.product_country_layout);
		product_country_layout.setOnClickListener(this);
		clearIcon = (ImageView) findViewById(R.id.clearIcon);
		clearIcon.setOnClickListener(this);
		cityCountryIcon = (ImageView) findViewById(R.id.cityCountryIcon);
		cityCountryIcon.setOnClickListener(this);
	}

	// Call the Api for favorite tab product listing
	private void getProducts() {
		// Cleared only when a request goes out, so after an offline attempt the next onResume
		// tries again.
		if (connection.isConnectingToInternet()) {
			have_to_call_api = false;
			// The flag defaults to true when it was never stored, so the coordinate branch runs
			// until the clear icon writes false.
			if (preference.getBooleanValue(ConstantValue.registration_data,
					ConstantValue.FAVORITE_TAB_CURRENT_LOCATION_FLAG, true)) {
				product_lati = preference.getStringValue(
						ConstantValue.registration_data,
						ConstantValue.product_lati_FAVORITE_TAB_LOCATION, "");
				product_longi = preference.getStringValue(
						ConstantValue.registration_data,
						ConstantValue.product_longi_FAVORITE_TAB_LOCATION, "");
				country_id = "";
				city_id = "";
				// An empty longitude means no place is chosen, so the picker icon shows. Any
				// stored value shows the clear icon instead. For example, "" gives the picker
				// icon.
				if (product_longi.equalsIgnoreCase("")) {
					clearIcon.setVisibility(View.GONE);
					cityCountryIcon.setVisibility(View.VISIBLE);
				} else {
					clearIcon.setVisibility(View.VISIBLE);
					cityCountryIcon.setVisibility(View.GONE);
				}
				FavoriteProduct favorite_product = new FavoriteProduct(this,
						product_lati, product_longi, country_id, city_id);
				favorite_product.execute();
			} else {
				country_id = preference.getStringValue(
						ConstantValue.registration_data,
						ConstantValue.country_code_FAVORITE_TAB, "");
				city_id = preference.getStringValue(
						ConstantValue.registration_data,
						ConstantValue.city_code_FAVORITE_TAB, "");
				product_lati = "";
				product_longi = "";
				// This mirrors the coordinate branch, with the city code deciding which icon
				// shows.
				if (city_id.equalsIgnoreCase("")) {
					clearIcon.setVisibility(View.GONE);
					cityCountryIcon.setVisibility(View.VISIBLE);
				} else {
					clearIcon.setVisibility(View.VISIBLE);
					cityCountryIcon.setVisibility(View.GONE);
				}

				FavoriteProduct favorite_product = new FavoriteProduct(this,
						product_lati, product_longi, country_id, city_id);
				favorite_product.execute();
			}
		} else {
			// When offline, the flag is left untouched, so the next onResume retries while it is
			// still true.
			new AttentionAlerDialog(FavoritesTab.this,
					getResources().getString(R.string.attension),
					getResources().getString(R.string.checkConnection))
					.ShowAttenstionDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!preference.getStringValue(ConstantValue.registration_data,
				ConstantValue.current_login_user_id, "").equalsIgnoreCase("")) {
			if (have_to_call_api) {
				getProducts();
			}
		}
		// The label is reloaded on every resume from a language-specific key. The matching
		// resource string is the default when nothing is stored.
		if (KaufApp.getLang().equalsIgnoreCase("zh")) {
			country_city_name
					.setText(preference
							.getStringValue(
									ConstantValue.registration_data,
									ConstantValue.Ch_Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,
									getResources().getString(
											R.string.Ch_Country_City)));
		} else {
			country_city_name
					.setText(preference.getStringValue(
							ConstantValue.registration_data,
							ConstantValue.Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,
							getResources().getString(R.string.Country_City)));

		}
	}

	@Override
	public void on_Favorite_Product(JSONObject response) {
		try {
			// The list is cleared before ProductHaspMapList is given it, so results from an
			// earlier response are not kept.
			productHashMapList.clear();
			ProductHaspMapList HasMap = new ProductHaspMapList(this, response,
					productHashMapList);

			if (HasMap.isProductFound()) {
				// ////////// Binding the hasmap list to adapter
				// ////////////////////////
				productHashMapList = HasMap.getProductHashMap();
				FavoriteProductAdapter adapter = new FavoriteProductAdapter(
						this, productHashMapList);
				productListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// The shared tab-change flag is set false after products are bound, and set true
				// on an empty result or on clear.
				ConstantValue.isFavoriteTabChange = false;
			} else {
				// //////////////Show Message according on the server
				// //////////////////////////
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					if (response != null && response.has("ch_msg")) {
						new AttentionAlerDialog(FavoritesTab.this,
								getResources().getString(R.string.attension),
								response.getString("ch_msg"))
								.ShowAttenstionDialog();
					} else {
						new AttentionAlerDialog(
								FavoritesTab.this,
								getResources().getString(R.string.attension),
								getResources().getString(
										R.string.no_favorite_product))
								.ShowAttenstionDialog();
					}

				} else {
					if (response != null && response.has("msg")) {
						new AttentionAlerDialog(FavoritesTab.this,
								getResources().getString(R.string.attension),
								response.getString("msg"))
								.ShowAttenstionDialog();
					} else {
						new AttentionAlerDialog(
								FavoritesTab.this,
								getResources().getString(R.string.attension),
								getResources().getString(
										R.string.no_favorite_product))
								.ShowAttenstionDialog();
					}
				}
				// ///////// move the tab on initial tab ////////////////////////
				ConstantValue.isFavoriteTabChange = true;
				productHashMapList.clear();
				adapter.notifyDataSetChanged();
				productListView.onRefreshComplete();
				productListView.setAdapter(null);
				// Re-armed so the next resume fetches again. The next statement switches the tab
				// host of the embedding activity to index 0.
				have_to_call_api = true;
				((TabHost) getParent().findViewById(android.R.id.tabhost))
						.setCurrentTab(0);
			}
		} catch (Exception e) {
			// Any exception, such as a failed JSON read, is only printed, and the list stays in
			// whatever state it reached.
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither requestCode nor resultCode is checked, so cancelling the picker also triggers a
		// fetch on the next resume.
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the place picker: the onResume that follows fetches for the new place.
		have_to_call_api = true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.product_country_layout:
			// The layout and the icon open the same picker with request code 1. onActivityResult
			// re-arms have_to_call_api, so the onResume after it reloads.
			Intent i = new Intent(FavoritesTab.this, CountryandCity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("Favorite_COUNRY_CITY", true);
			startActivityForResult(i, 1);
			break;

		case R.id.cityCountryIcon:
			Intent j = new Intent(FavoritesTab.this, CountryandCity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			j.putExtra("Favorite_COUNRY_CITY", true);
			startActivityForResult(j, 1);
			break;
		case R.id.clearIcon:
			// The clear icon resets the icons, the label, the stored coordinates, the codes and
			// both names to their defaults.
			clearIcon.setVisibility(View.GONE);
			cityCountryIcon.setVisibility(View.VISIBLE);
			if (KaufApp.getLang().equalsIgnoreCase("zh")) {
				country_city_name.setText(getResources().getString(R.string.Ch_Country_City));
			} else {
				country_city_name.setText(getResources().getString(R.string.Country_City));
			}
			preference.setStringValue(ConstantValue.registration_data,
					ConstantValue.product_lati_FAVORITE_TAB_LOCATION, "");
			preference.setStringValue(ConstantValue.registration_data,
					ConstantValue.product_longi_FAVORITE_TAB_LOCATION, "");
			preference
					.setStringValue(
							ConstantValue.registration_data,
							ConstantValue.Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,
							getResources().getString(R.string.Country_City));
			preference
					.setStringValue(
							ConstantValue.registration_data,
							ConstantValue.Ch_Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,
							getResources().getString(R.string.Ch_Country_City));
			preference.setStringValue(ConstantValue.registration_data,
					ConstantValue.country_code_FAVORITE_TAB, "");
			preference.setStringValue(ConstantValue.registration_data,
					ConstantValue.city_code_FAVORITE_TAB, "");
			// Writing false sends the next getProducts down the country/city branch. Because both
			// codes are now empty, that request carries four empty strings and shows the picker
			// icon.
			preference.setBooleanValue(ConstantValue.registration_data,
					ConstantValue.FAVORITE_TAB_CURRENT_LOCATION_FLAG, false);

			ConstantValue.isFavoriteTabChange = true;
			have_to_call_api = true;
			// Called directly to redraw the label from the reset preferences and fetch again.
			onResume();
			break;

		default:
			break;
		}
	}

	// Move to explore tab on back pressed
	@Override
	public void onBackPressed() {
		// super is not called, so back does not finish the activity. It only re-arms the fetch and
		// switches the shared tab host to its first tab when one is set.
		have_to_call_api = true;
		if (Product_List.tabHost!=null) {
			 Product_List.tabHost.setCurrentTab(0);	
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Resets the static flag so a false value does not carry into a later instance's onResume.
		have_to_call_api = true;
		super.onDestroy();
	}
}
