/*
 * Shows the logged-in user's favorite products in a pull-to-refresh grid, filtered either by
 * stored coordinates or by a stored country and city. getProducts reads the filter from
 * SettingPreference and starts a FavoriteProduct task, whose JSON reply comes back to
 * on_Favorite_Product to fill the grid or report that nothing was found. onResume fetches again
 * only when ConstantValue.isFavoriteTabChange and have_to_call_api are both set. The location
 * controls either open the CountryandCity picker or wipe the stored filter and reload through
 * onResume.
 */
package com.selvoro.TabBar.Tablet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import com.selvoro.adapter_Tablet.FavoriteProductAdapterTablet;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FavoritesTab_Tablet extends Activity implements FavoriteProduct.ResponseListener_Favorite_Product, View.OnClickListener
{
	/**
	 * Shared by every instance. getProducts clears it before fetching; the place picker's result
	 * and the clear icon set it true, so the onResume after them fetches again.
	 */
	public static boolean have_to_call_api=true;
	ConnectionDetector connection;
	SettingPreference preference;
	PullToRefreshGridView productGridView;
	TextView country_city_name;
	RelativeLayout product_country_layout;
	/**
	 * The filter last sent to FavoriteProduct; an empty string means that part of the filter is
	 * unset.
	 */
	String product_lati = "", product_longi = "", country_id = "",city_id = "";
	ArrayList<HashMap<String, String>> productHashMapList;
	FavoriteProductAdapterTablet adapter;
	ImageView clearIcon,cityCountryIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_tab_layout);
		// Starts a BugSense error-reporting session for this activity with the key from
		// ConstantValue.
		BugSenseHandler.initAndStartSession(FavoritesTab_Tablet.this, ConstantValue.Bugsense_key);
		connection=new ConnectionDetector(getApplicationContext());
		preference=new SettingPreference(getApplicationContext());
		findView();

		// The first load runs without the connectivity check that onResume makes. It also clears
		// have_to_call_api, so the onResume that always follows onCreate does not fetch a second
		// time, even when isFavoriteTabChange is set.
		getProducts();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen as "FavoritesViewController" while it is visible; onStop ends the
		// same tracking.
		new CustomGoogleAnaytics().startAnalytics(FavoritesTab_Tablet.this, "FavoritesViewController");
	}
	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(FavoritesTab_Tablet.this, FavoritesTab_Tablet.this);
	}
	private void findView() {
		// The list starts empty and is shared with the adapter, so the grid has an adapter before
		// any data arrives.
		productHashMapList=new ArrayList<HashMap<String,String>>();
		productGridView=(PullToRefreshGridView)findViewById(R.id.productGridView);
		// Pull-to-refresh is only enabled at the end (bottom) of the grid.
		productGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new FavoriteProductAdapterTablet(FavoritesTab_Tablet.this, productHashMapList);
		productGridView.setAdapter(adapter);
		country_city_name=(TextView)findViewById(R.id.country_city_name);
		product_country_layout=(RelativeLayout)findViewById(R.id.product_country_layout);
		product_country_layout.setOnClickListener(this);
		clearIcon=(ImageView)findViewById(R.id.clearIcon);
		clearIcon.setOnClickListener(this);
		cityCountryIcon=(ImageView)findViewById(R.id.cityCountryIcon);
		cityCountryIcon.setOnClickListener(this);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		/** Return the current display mode , Portrate, Landscape etc */
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			// Portrait gets 2 columns and a top-left grow animation; every other orientation gets
			// 3 columns and the reverse animation. This runs only if the activity handles
			// configuration changes itself; otherwise the activity is rebuilt through onCreate and
			// getProducts.
			productGridView.SetNumColm(2);
			Animation anim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_topleft_to_bottomright);
			productGridView.setAnimation(anim);
		}else{
			productGridView.SetNumColm(3); 
			Animation anim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottomright_to_topleft);
			productGridView.setAnimation(anim);
		}
	}
	public void getProducts() {
		have_to_call_api=false;
		// Nothing is fetched unless a user id is stored. In that case have_to_call_api is already
		// false, so a later onResume will not retry on its own.
		if(!preference.getStringValue(ConstantValue.registration_data,ConstantValue.current_login_user_id, "").isEmpty()) {
			/** Return the current display mode , Portrate, Landscape etc */
			int display_mode=getResources().getConfiguration().orientation; 
			// Same column rule as onConfigurationChanged: 2 for portrait, 3 for anything else.
			if(display_mode==Configuration.ORIENTATION_PORTRAIT){
				productGridView.SetNumColm(2);
			}else{
				productGridView.SetNumColm(3); 
			}
			//---------------------------For latitude and Longitude------------------------------
			if(preference.getBooleanValue(ConstantValue.registration_data,ConstantValue.FAVORITE_TAB_CURRENT_LOCATION_FLAG, true)) {

				// In coordinates mode the flag's default is true, so with no stored flag this
				// branch runs. Country and city are blanked so the task gets only lat/long.
				product_lati=preference.getStringValue(ConstantValue.registration_data,ConstantValue.product_lati_FAVORITE_TAB_LOCATION, "");
				product_longi=preference.getStringValue(ConstantValue.registration_data,ConstantValue.product_longi_FAVORITE_TAB_LOCATION, "");
				country_id="";
				city_id="";

				// The clear icon shows only when a longitude is stored; otherwise the picker icon
				// shows.
				if(product_longi.equalsIgnoreCase("")){
					clearIcon.setVisibility(View.GONE);
					cityCountryIcon.setVisibility(View.VISIBLE);
				}else{
					clearIcon.setVisibility(View.VISIBLE);
					cityCountryIcon.setVisibility(View.GONE);
				}

				// The activity is passed as the listener, so the result arrives in
				// on_Favorite_Product.
				FavoriteProduct favorite_product=new FavoriteProduct(FavoritesTab_Tablet.this,product_lati,product_longi,country_id,city_id);
				favorite_product.execute();

			} else {
				// In country/city mode the coordinates are blanked so the task gets only the
				// codes.
				country_id = preference.getStringValue(ConstantValue.registration_data,ConstantValue.country_code_FAVORITE_TAB, "");
				city_id = preference.getStringValue(ConstantValue.registration_data,ConstantValue.city_code_FAVORITE_TAB, "");

				// Icon choice depends on the city alone: a stored country with an empty city still
				// shows the picker icon.
				if (city_id.equalsIgnoreCase("")) {
					clearIcon.setVisibility(View.GONE);
					cityCountryIcon.setVisibility(View.VISIBLE);
				} else {
					clearIcon.setVisibility(View.VISIBLE);
					cityCountryIcon.setVisibility(View.GONE);
				}

				product_lati = "";
				product_longi = "";

				FavoriteProduct favorite_product=new FavoriteProduct(FavoritesTab_Tablet.this,product_lati,product_longi,country_id,city_id);
				favorite_product.execute();
			}
		}
	}
	@Override
	protected void onResume() 
	{

		super.onResume();

		// on_Favorite_Product clears this flag on both its found and not-found paths, so returning
		// to the tab reloads only after something sets it again, such as the clear icon.
		if (ConstantValue.isFavoriteTabChange) {
			if(connection.isConnectingToInternet()) {
				if(!preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "").isEmpty())
				{
					if(have_to_call_api){
						getProducts();			
					}
				}
			}else {
				// When offline, a dialog is shown and nothing is fetched; the label below is still
				// refreshed.
				new AttentionAlerDialog(FavoritesTab_Tablet.this, getResources().getString(R.string.attension),getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
			}
			// The label comes from a language-specific preference key and falls back to the
			// placeholder string when none is stored.
			if (KaufApp.getLang().equalsIgnoreCase("zh")) {
				country_city_name.setText(preference.getStringValue(ConstantValue.registration_data,ConstantValue.Ch_Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,getResources().getString(R.string.Ch_Country_City)));
		} else {
			country_city_name.setText(preference.getStringValue(ConstantValue.registration_data,ConstantValue.Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,getResources().getString(R.string.Country_City)));
		
		}
		}

	}
	@Override
	public void on_Favorite_Product(JSONObject response) 
	{
		try 
		{
			// The list is emptied before parsing because ProductHaspMapList is handed this same
			// list to fill.
			productHashMapList.clear();
			ProductHaspMapList HasMap=new  ProductHaspMapList(FavoritesTab_Tablet.this, response, productHashMapList);
			if(HasMap.isProductFound()) {
				// The parsed list replaces the field, and a new local adapter is set on the grid.
				// The field adapter keeps the list it was built with in findView.
				productHashMapList=HasMap.getProductHashMap();
				FavoriteProductAdapterTablet adapter = new FavoriteProductAdapterTablet(FavoritesTab_Tablet.this, productHashMapList);
				productGridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ConstantValue.isFavoriteTabChange=false;
			}
			else 
			{
				// Chinese ("zh") uses the reply's "ch_msg" and other languages use "msg"; when the
				// key is absent or the reply is null, the no_favorite_product string is shown.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					if (response != null && response.has("ch_msg")) {
						new AttentionAlerDialog(FavoritesTab_Tablet.this, getResources().getString(R.string.attension), response.getString("ch_msg")).ShowAttenstionDialog();		
					} else {
						new AttentionAlerDialog(FavoritesTab_Tablet.this, getResources().getString(R.string.attension), getResources().getString(R.string.no_favorite_product)).ShowAttenstionDialog();
					}
				} else {
					if (response != null && response.has("msg")) {
						new AttentionAlerDialog(FavoritesTab_Tablet.this, getResources().getString(R.string.attension),response.getString("msg")).ShowAttenstionDialog();	
					} else {
						new AttentionAlerDialog(FavoritesTab_Tablet.this, getResources().getString(R.string.attension),getResources().getString(R.string.no_favorite_product)).ShowAttenstionDialog();
					}
				}
				// When there are no favorites, the grid is emptied and detached, the refresh
				// indicator is stopped and the user is moved to the first tab.
				ConstantValue.isFavoriteTabChange=false;
				productHashMapList.clear();
				adapter.notifyDataSetChanged();
				productGridView.setAdapter(null);
				productGridView.onRefreshComplete();
				// Needs a parent activity that holds the tab host. If getParent() returns null,
				// the resulting exception is caught below and only logged.
				TabHost tabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
				tabHost.setCurrentTab(0);
			}	 
		} 
		catch (Exception e) 
		{
			// Any failure while parsing or showing the result is only logged; the grid keeps
			// whatever it had.
			Log.e("category list", "" + e.getMessage());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the place picker: the onResume that follows fetches for the new place.
		have_to_call_api=true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.product_country_layout:
			// Both location controls open the same picker with request code 1. onActivityResult
			// re-arms have_to_call_api, so the onResume after it reloads.
			Intent i = new Intent(FavoritesTab_Tablet.this,
					CountryandCity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("Favorite_COUNRY_CITY", true);
			startActivityForResult(i, 1);
			break;
		case R.id.cityCountryIcon:
			Intent intent_country_city = new Intent(
					FavoritesTab_Tablet.this, CountryandCity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_country_city.putExtra("Favorite_COUNRY_CITY", true);
			startActivityForResult(intent_country_city, 1);
			break;
		case R.id.clearIcon:
			// Clearing resets the icons and the label, then wipes every stored filter value in
			// both languages.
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

			preference.setStringValue(
					ConstantValue.registration_data,
					ConstantValue.Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,getResources().getString(R.string.Country_City));

			preference.setStringValue(
					ConstantValue.registration_data,
					ConstantValue.Ch_Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION,getResources().getString(R.string.Ch_Country_City));

			preference.setStringValue(
					ConstantValue.registration_data,
					ConstantValue.country_code_FAVORITE_TAB, "");
			preference.setStringValue(
					ConstantValue.registration_data,
					ConstantValue.city_code_FAVORITE_TAB, "");

			// Setting the flag to false sends the next getProducts into the country/city branch
			// with empty codes, so all four filter values reach FavoriteProduct empty.
			preference.setBooleanValue(ConstantValue.registration_data,ConstantValue.FAVORITE_TAB_CURRENT_LOCATION_FLAG, false);

			ConstantValue.isFavoriteTabChange = true;
			have_to_call_api=true;
			// Called directly to reuse the refresh logic. The fetch still needs connectivity and a
			// logged-in user.
			onResume();
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back does not close the activity: it selects the first tab when Product_List.tabHost is
		// set and otherwise does nothing.
		if(Product_List.tabHost!=null)
			Product_List.tabHost.setCurrentTab(0);
	}
}
