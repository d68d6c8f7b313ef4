/*
 * Shows a tablet grid of deal products filtered by category, brand and either a stored current
 * location or a chosen country and city, all read from SettingPreference. getProdudct resets
 * paging to the first page and starts a ProductTask, and on_ProductSuccess, the task's callback,
 * fills the list the adapter shows and stores the next offset and whether more pages exist.
 * Pulling past the grid's end loads the next page through setProductRefreshListner, while the
 * swipe layout at the top reloads the first page. The brand and location pickers are started with
 * request codes 5 and 3, and the clear icons wipe the stored filter and reload. The
 * isGetProductCall and more_products_flag fields are shared by these paths to tell a first page
 * from a next one.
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
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import java.util.List;

import org.json.JSONObject;

public class DealTab_Tablet extends Activity implements View.OnClickListener, ProductTask.ResponseListener_Product {
	TextView country_city_name, brand_select_name;
	ImageView brand_open_icon, brand_clear_icon, clearIcon;
	PullToRefreshGridView productGridView;
	ProductAdapter adapter;
	ArrayList<HashMap<String, String>> productHashMapList;
	/**
	 * Filter values copied from preferences by getProdudct and reused unchanged by next-page
	 * loads, so every later page is asked for with the same filter as the first page.
	 */
	String product_category_id = "", country_id, city_id, brand_id, product_lati, product_longi;
	/**
	 * Start position passed to ProductTask.execute; getProdudct resets it to 0, and
	 * on_ProductSuccess replaces it with the offset the parsed response reports, which the next
	 * pull then sends.
	 */
	int offset = 0;
	/**
	 * more_products_flag is set only from a successful response and cleared when a next-page
	 * request starts. isGetProductCall marks the pending request as a first page, so its result
	 * replaces the old rows instead of keeping them.
	 */
	boolean more_products_flag = false, onreCreateFalg = true, isGetProductCall = false;
	ConnectionDetector connection;
	List<String> product_images;
	RelativeLayout select_brand_layout, product_country_layout;
	ImageView cityCountryIcon;
	SettingPreference preference;
	ConnectionDetector con;

	/* swipe refresh layout */
	private PullRefreshLayout mSwipeRefreshLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_tab_layout);
		BugSenseHandler.initAndStartSession(DealTab_Tablet.this, ConstantValue.Bugsense_key);
		connection = new ConnectionDetector(getApplicationContext());
		preference = new SettingPreference(getApplicationContext());
		con = new ConnectionDetector(getApplicationContext());
		// settingControls must run before setProductRefreshListner and getProdudct, because both
		// use productGridView and the icon views it looks up.
		settingControls();
		setProductRefreshListner();
		if (connection.isConnectingToInternet()) {
			// The first load passes is_refresh true.
			getProdudct(true);
		} else {
			new AttentionAlerDialog(DealTab_Tablet.this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
		}
		/* swipe refresh layout: reloads the first page */
		mSwipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setRefreshStyle(3);
		mSwipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down reload passes is_refresh false, but getProdudct forwards that value
				// only in its current-location branch; the country and city branch always passes
				// true.
				getProdudct(false);
			}
		});
		productGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The top of the grid's first row is negative once that row is partly scrolled
				// off, so 0 is used when there are no rows yet.
				int topRowVerticalPosition = (view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
				// The swipe reload is enabled only while the first item is shown with its row
				// fully in view. For example, firstVisibleItem 0 with a top of -12 disables it, so
				// a downward drag scrolls the grid instead of reloading.
				mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(DealTab_Tablet.this, "ProductAllViewController");
	}

	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(this, DealTab_Tablet.this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait gets 2 columns and landscape 3, each with a grow animation whose direction
		// depends on the new orientation; onResume applies the same column counts.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			productGridView.SetNumColm(2);
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_topleft_to_bottomright);
			productGridView.setAnimation(anim);
		} else {
			productGridView.SetNumColm(3);
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottomright_to_topleft);
			productGridView.setAnimation(anim);
		}
	}

	/**
	 * Starts a first-page load: offset goes back to 0 and isGetProductCall is set, so
	 * on_ProductSuccess drops the rows of the previous filter. Category and brand come from the
	 * product_data preferences, and the location filter from registration_data.
	 */
	private void getProdudct(boolean is_refresh) {
		new CustomGoogleAnaytics().startAnalytics(DealTab_Tablet.this, "Product"
				+ preference.getStringValue(ConstantValue.product_data, ConstantValue.selected_category_name, "") + "ViewController");
		offset = 0;
		isGetProductCall = true;
		product_category_id = preference.getStringValue(ConstantValue.product_data, ConstantValue.selected_product_category_code, "");
		brand_id = preference.getStringValue(ConstantValue.product_data, ConstantValue.deals_brand_id, "");
		// An empty brand id shows the open icon; any stored brand shows the clear icon instead.
		if (brand_id.equalsIgnoreCase("")) {
			brand_open_icon.setVisibility(View.VISIBLE);
			brand_clear_icon.setVisibility(View.GONE);
		} else {
			brand_open_icon.setVisibility(View.GONE);
			brand_clear_icon.setVisibility(View.VISIBLE);
		}
		// Location mode defaults to true when it was never stored. In that mode the coordinates
		// are sent and country and city go as empty strings; otherwise the codes are sent and the
		// coordinates go empty.
		if (preference.getBooleanValue(ConstantValue.registration_data, ConstantValue.DEAL_TAB_CURRENT_LOCATION, true)) {
			product_lati =
					preference.getStringValue(ConstantValue.registration_data, ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION, "");
			product_longi =
					preference.getStringValue(ConstantValue.registration_data, ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION, "");
			country_id = "";
			city_id = "";
			// The clear icon is shown only when a longitude is stored; otherwise the picker icon
			// is shown.
			if (product_longi.equalsIgnoreCase("")) {
				clearIcon.setVisibility(View.GONE);
				cityCountryIcon.setVisibility(View.VISIBLE);
			} else {
				clearIcon.setVisibility(View.VISIBLE);
				cityCountryIcon.setVisibility(View.GONE);
			}
			ProductTask prodcut =
					new ProductTask(DealTab_Tablet.this, product_category_id, country_id, city_id, brand_id, product_lati, product_longi, is_refresh);
			prodcut.execute(offset);
		} else {
			country_id = preference.getStringValue(ConstantValue.registration_data, ConstantValue.country_code_DEAL_TAB, "");
			city_id = preference.getStringValue(ConstantValue.registration_data, ConstantValue.city_code_DEAL_TAB, "");
			product_lati = "";
			product_longi = "";
			if (city_id.equalsIgnoreCase("")) {
				clearIcon.setVisibility(View.GONE);
				cityCountryIcon.setVisibility(View.VISIBLE);
			} else {
				clearIcon.setVisibility(View.VISIBLE);
				cityCountryIcon.setVisibility(View.GONE);
			}
			// In country and city mode, being offline shows the connection dialog and stops the
			// swipe spinner, so no request starts and the old rows stay.
			if (connection.isConnectingToInternet()) {
				ProductTask prodcut =
						new ProductTask(DealTab_Tablet.this, product_category_id, country_id, city_id, brand_id, product_lati, product_longi, true);
				prodcut.execute(offset);
			} else {
				new AttentionAlerDialog(DealTab_Tablet.this, getResources().getString(R.string.attension), getResources().getString(
						R.string.checkConnection)).ShowAttenstionDialog();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
		// Both change flags are reset after either branch, so onResume (changeBrandFlag) and the
		// result for request 3 (isDealTabChange) reload again only after another screen sets them.
		ConstantValue.isDealTabChange = false;
		preference.setBooleanValue(ConstantValue.product_data, ConstantValue.changeBrandFlag, false);
	}

	private void setProductRefreshListner() {
		// Next-page loader for pulls past the grid's end, the only pull direction set in
		// settingControls.
		productGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// With no further pages known, the pull only ends its indicator.
				if (more_products_flag) {
					if (connection.isConnectingToInternet()) {
						ProductTask prodcut =
								new ProductTask(DealTab_Tablet.this, product_category_id, country_id, city_id, brand_id, product_lati, product_longi, false);
						prodcut.execute(offset);
						// Clearing the flag makes a second pull before the answer arrives only end
						// its indicator, and isGetProductCall false makes on_ProductSuccess keep
						// the rows already shown.
						more_products_flag = false;
						isGetProductCall = false;
					} else {
						new AttentionAlerDialog(DealTab_Tablet.this, getResources().getString(R.string.attension), getResources().getString(
								R.string.checkConnection)).ShowAttenstionDialog();
						// onRefreshComplete is posted, so it runs after this refresh callback has
						// returned.
						productGridView.post(new Runnable() {
							@Override
							public void run() {
								productGridView.onRefreshComplete();
							}
						});
					}
				} else {
					productGridView.post(new Runnable() {
						@Override
						public void run() {
							productGridView.onRefreshComplete();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		int display_mode = getResources().getConfiguration().orientation;
		if (display_mode == Configuration.ORIENTATION_PORTRAIT) {
			productGridView.SetNumColm(2);
		} else {
			productGridView.SetNumColm(3);
		}
		// A brand change recorded in the stored flag triggers a first-page reload when this screen
		// comes back.
		if (preference.getBooleanValue(ConstantValue.product_data, ConstantValue.changeBrandFlag, false)) {
			if (connection.isConnectingToInternet()) {
				getProdudct(true);
			} else {
				new AttentionAlerDialog(DealTab_Tablet.this, getResources().getString(R.string.attension), getResources().getString(
						R.string.checkConnection)).ShowAttenstionDialog();
			}
		}
		// Labels are set again on every resume, which picks up a language change and names chosen
		// on other screens.
		check_change_language();
	}

	/**
	 * Each label shows the stored name, or the default select text when none is stored; the "zh"
	 * language reads the Chinese keys and defaults.
	 */
	private void check_change_language() {
		if (KaufApp.getLang().equalsIgnoreCase("zh")) {
			brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.ch_deals_brand_name, getResources()
					.getString(R.string.Ch_SelectBrand)));
		} else {
			brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.deals_brand_name, getResources()
					.getString(R.string.SelectBrand)));
		}
		if (KaufApp.getLang().equalsIgnoreCase("zh")) {
			country_city_name.setText(preference.getStringValue(ConstantValue.registration_data,
					ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION, getResources().getString(R.string.Ch_Country_City)));
		} else {
			country_city_name.setText(preference.getStringValue(ConstantValue.registration_data,
					ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION, getResources().getString(R.string.Country_City)));
		}
	}

	private void settingControls() {
		try {
			// This list object is handed to ProductAdapter, which draws the grid from it.
			productHashMapList = new ArrayList<HashMap<String, String>>();
			productHashMapList.clear();
			productGridView = (PullToRefreshGridView) findViewById(R.id.productGridView);
			// Only pulling past the bottom fires the grid's refresh listener, which is used for
			// paging; the top reload belongs to the swipe layout.
			productGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			adapter = new ProductAdapter(DealTab_Tablet.this, productHashMapList, true, true);
			productGridView.setAdapter(adapter);
			country_city_name = (TextView) findViewById(R.id.country_city_name);
			brand_select_name = (TextView) findViewById(R.id.brand_select_name);
			brand_open_icon = (ImageView) findViewById(R.id.brand_open_icon);
			brand_clear_icon = (ImageView) findViewById(R.id.brand_clear_icon);
			select_brand_layout = (RelativeLayout) findViewById(R.id.select_brand_layout);
			product_country_layout = (RelativeLayout) findViewById(R.id.product_country_layout);
			brand_open_icon.setOnClickListener(this);
			brand_clear_icon.setOnClickListener(this);
			product_country_layout.setOnClickListener(this);
			select_brand_layout.setOnClickListener(this);
			clearIcon = (ImageView) findViewById(R.id.clearIcon);
			clearIcon.setOnClickListener(this);
			cityCountryIcon = (ImageView) findViewById(R.id.cityCountryIcon);
			cityCountryIcon.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5 comes from the brand list. If a brand name is stored, the label and icons are
		// updated here, and onResume then reloads when the brand flag is set.
		if (requestCode == 5) {
			if (!preference.getStringValue(ConstantValue.product_data, ConstantValue.deals_brand_name, "").isEmpty()) {
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.ch_deals_brand_name, getResources()
							.getString(R.string.Ch_SelectBrand)));
				} else {
					brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.deals_brand_name, getResources()
							.getString(R.string.SelectBrand)));
				}
				brand_clear_icon.setVisibility(View.VISIBLE);
				brand_open_icon.setVisibility(View.GONE);
			}
			onResume();
		}
		// Request 3 comes from the country and city picker; a reload happens only when
		// isDealTabChange was set.
		if (requestCode == 3) {
			if (ConstantValue.isDealTabChange) {
				getProdudct(true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		try {
			Intent i;
			switch (v.getId()) {
			// The country layout and its icon both open the country and city picker.
			case R.id.product_country_layout:
			case R.id.cityCountryIcon:
				i = new Intent(DealTab_Tablet.this, CountryandCity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("Deal_COUNTRY_CITY", true);
				startActivityForResult(i, 3);
				break;
			// Clearing the location blanks the stored coordinates and codes, restores the default
			// labels and turns location mode off, so the following getProdudct takes the country
			// and city branch with empty codes.
			case R.id.clearIcon:
				clearIcon.setVisibility(View.GONE);
				cityCountryIcon.setVisibility(View.VISIBLE);
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, "");
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION, "");
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION, "");
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.country_code_DEAL_TAB, "");
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.city_code_DEAL_TAB, "");
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
						getResources().getString(R.string.Country_City));
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION,
						getResources().getString(R.string.Ch_Country_City));
				preference.setBooleanValue(ConstantValue.registration_data, ConstantValue.DEAL_TAB_CURRENT_LOCATION, false);
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					country_city_name.setText(getResources().getString(R.string.Ch_Country_City));
				} else {
					country_city_name.setText(getResources().getString(R.string.Country_City));
				}
				getProdudct(true);
				break;
			case R.id.select_brand_layout:
				i = new Intent(DealTab_Tablet.this, Product_Brand_List.class);
				i.putExtra("deals_product_brand_flag", true);
				startActivityForResult(i, 5);
				break;
			// Opens the same brand list as the layout, but with FLAG_ACTIVITY_CLEAR_TOP added.
			case R.id.brand_open_icon:
				i = new Intent(DealTab_Tablet.this, Product_Brand_List.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("deals_product_brand_flag", true);
				startActivityForResult(i, 5);
				break;
			// Clearing the brand blanks its id, resets both stored names to the default select
			// text and shows the open icon before reloading the first page.
			case R.id.brand_clear_icon:
				preference.setStringValue(ConstantValue.product_data, ConstantValue.deals_brand_id, "");
				preference.setStringValue(ConstantValue.product_data, ConstantValue.deals_brand_name, getResources().getString(R.string.SelectBrand));
				preference.setStringValue(ConstantValue.product_data, ConstantValue.ch_deals_brand_name, getResources()
						.getString(R.string.Ch_SelectBrand));
				preference.setBooleanValue(ConstantValue.product_data, ConstantValue.deals_brand_icon_show, false);
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					brand_select_name.setText(getResources().getString(R.string.Ch_SelectBrand));
				} else {
					brand_select_name.setText(getResources().getString(R.string.SelectBrand));
				}
				brand_open_icon.setVisibility(View.VISIBLE);
				brand_clear_icon.setVisibility(View.GONE);
				getProdudct(true);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void on_ProductSuccess(JSONObject response) {

		Log.i("Deal Product json :", "" + response);

		try {
			if (mSwipeRefreshLayout != null) {
				// The swipe spinner stops whether or not products were found.
				mSwipeRefreshLayout.setRefreshing(false);
			}
			// The parser is given the response together with the current list, and its result
			// decides between the found and not-found paths.
			ProductHaspMapList HasMap = new ProductHaspMapList(DealTab_Tablet.this, response, productHashMapList);
			if (HasMap.isProductFound()) {
				if (isGetProductCall) {
					productHashMapList.clear();
				}
				// The list, next offset and more-pages flag all come from the parser; the grid is
				// redrawn and its pull indicator ended.
				productHashMapList = HasMap.getProductHashMap();
				offset = HasMap.getOffSet();
				more_products_flag = HasMap.more_product();
				adapter.notifyDataSetChanged();
				productGridView.onRefreshComplete();
				ConstantValue.isDealTabChange = false;
			} else {
				// Message order: in Chinese a server "ch_msg" wins over the local not-found text;
				// in other languages a server "msg" wins over the local not-found text.
				if (KaufApp.getLang().equalsIgnoreCase("zh") && response != null && response.has("ch_msg"))
					new AttentionAlerDialog(DealTab_Tablet.this, getResources().getString(R.string.attension), response.getString("ch_msg"))
							.ShowAttenstionDialog();
				else if (KaufApp.getLang().equalsIgnoreCase("zh"))
					new AttentionAlerDialog(DealTab_Tablet.this, getResources().getString(R.string.attension), getResources().getString(R.string.No_Product_found))
							.ShowAttenstionDialog();
				else if (response != null && response.has("msg"))
					new AttentionAlerDialog(DealTab_Tablet.this, getResources().getString(R.string.attension), response.getString("msg"))
							.ShowAttenstionDialog();
				else
					new AttentionAlerDialog(DealTab_Tablet.this, getResources().getString(R.string.attension), getResources().getString(R.string.No_Product_found))
							.ShowAttenstionDialog();

				// A first-page load for a new filter found nothing, so the old rows go; a next page
				// keeps them. The grid still has to end its pull indicator.
				if (isGetProductCall) {
					productHashMapList.clear();
				}
				adapter.notifyDataSetChanged();
				productGridView.onRefreshComplete();
			}
		} catch (Exception e) {
			// Errors while parsing or showing the result, such as a JSON read failing, are only
			// logged, and the rows stay as they were.
			Log.e("NearyBy Product Error", "" + e.getMessage());
		}
	}
}
