/*
 * Shows, on the tablet layout, a pull-to-refresh grid of products near the device's location,
 * filtered by a category and an optional brand that are kept in SettingPreference. On creation it
 * resets the stored brand, binds the views, reads the preferences and the GPS position, and checks
 * the location providers before the first fetch. Each fetch runs a MapProductTask, which reports
 * back through on_ProductSuccess. That method either fills the list shared with the grid adapter
 * or shows a notice dialog. Brand picking runs in another activity under request code 2's sibling,
 * code 4, and the location settings screen returns under code 2; onActivityResult may start a new
 * fetch after either.
 */
package com.selvoro.TabBar.Tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selvoro.Asynctask.MapProductTask;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.KaufApp;
import com.selvoro.Location.GPSTracker;
import com.selvoro.ProductHasMap.ProductHaspMapList;
import com.selvoro.Product_Brand_List;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.SwipeRefresh.PullRefreshLayout;
import com.selvoro.adapter_Tablet.ProductAdapterOnMap_Tablet;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

// nearby


public class NearTab_Tablet extends Activity implements MapProductTask.ResponseListener_MapProduct, View.OnClickListener {
    PullToRefreshGridView productGridView;
    SettingPreference preference;
    String product_category_id, country_id, city_id, product_lati, product_longi, brand_id;
    GPSTracker gps;
    ConnectionDetector connection;
    /**
     * Backing rows for productAdapter; on_ProductSuccess clears it before each parse and again
     * when nothing is found.
     */
    ArrayList<HashMap<String, String>> productHashMapList;
    ProductAdapterOnMap_Tablet productAdapter;
    ImageView brand_open_icon, brand_clear_icon;
    TextView brand_select_name;
    RelativeLayout select_brand_layout;
    LinearLayout footerNearBy;
    /**
     * Stays null until onCreate looks it up, which is why on_ProductSuccess checks it before
     * stopping the spinner.
     */
    private PullRefreshLayout mSwipeRefreshLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_by_tab_layout);
        BugSenseHandler.initAndStartSession(NearTab_Tablet.this, ConstantValue.Bugsense_key);
        connection = new ConnectionDetector(getApplicationContext());
        preference = new SettingPreference(getApplicationContext());
        gps = new GPSTracker(this);
        // The order matters. gps must exist before gettingprefrence reads the location.
        // first_time_call runs first, so brand_id is read back as empty. settingGPS comes last
        // because the fetch it may start needs connection, preference and the bound grid.
        first_time_call();
        settingControls();
        gettingprefrence();
        settingGPS();

        mSwipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setRefreshStyle(3);
        mSwipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture fetches with is_refresh false, while the provider-check and
                // activity-result paths pass true; the flag is handed on to MapProductTask as is.
                getProduct(false);

            }
        });
        productGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when the grid sits at its very top: the first
                // visible item is index 0 and that row's top is at or below 0. For example, if the
                // first row is scrolled up by 20 pixels, getTop returns -20 and the gesture
                // scrolls the grid instead. An empty grid counts as top 0, so it can still be
                // pulled.
                int topRowVerticalPosition = (productGridView == null || productGridView.getChildCount() == 0) ?
                        0 : productGridView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        new CustomGoogleAnaytics().startAnalytics(this, "NearbyMapAllViewController");

    }

    @Override
    public void onStop() {
        super.onStop();
        new CustomGoogleAnaytics().stopAnalytics(NearTab_Tablet.this, NearTab_Tablet.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait gives two columns and landscape three, each with its own grow animation;
        // onResume sets the same counts without animating.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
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
     * Writes the same four "no brand" values as the brand_clear_icon click, so every new creation
     * of this screen starts without a brand filter and with the placeholder label in both
     * languages.
     */
    private void first_time_call() {
        preference.setStringValue(ConstantValue.product_data, ConstantValue.map_brand_id, "");
        preference.setStringValue(ConstantValue.product_data, ConstantValue.map_brand_name, getResources().getString(R.string.SelectBrand));
        preference.setStringValue(ConstantValue.product_data, ConstantValue.ch_map_brand_name, getResources().getString(R.string.Ch_SelectBrand));
        preference.setBooleanValue(ConstantValue.product_data, ConstantValue.map_brand_icon_show, false);

    }

    private void settingControls() {
        try {
            productHashMapList = new ArrayList<HashMap<String, String>>();
            productGridView = (PullToRefreshGridView) findViewById(R.id.productGridView);
            productAdapter = new ProductAdapterOnMap_Tablet(this, productHashMapList);
            productGridView.setAdapter(productAdapter);

            select_brand_layout = (RelativeLayout) findViewById(R.id.select_brand_layout);
            select_brand_layout.setOnClickListener(this);
            brand_select_name = (TextView) findViewById(R.id.brand_select_name);
            brand_open_icon = (ImageView) findViewById(R.id.brand_open_icon);
            brand_clear_icon = (ImageView) findViewById(R.id.brand_clear_icon);
            brand_clear_icon.setOnClickListener(this);
            brand_open_icon.setOnClickListener(this);


            footerNearBy = (LinearLayout) findViewById(R.id.footerNearBy);
            footerNearBy.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Falls back to category "1" when none is stored. It also refreshes the position, turning each
     * double into text by concatenation, so 48.1 becomes "48.1".
     */
    private void gettingprefrence() {
        product_category_id = preference.getStringValue(ConstantValue.product_data,
                ConstantValue.selected_product_category_code_nearBy, "1");
        brand_id = preference.getStringValue(ConstantValue.product_data, ConstantValue.map_brand_id, "");
        gps.getLocation();
        product_lati = "" + gps.getLatitude();
        product_longi = "" + gps.getLongitude();


    }

    @Override
    public void on_ProductSuccess(JSONObject response) {
        try {

            // The spinner is stopped before parsing, so it still stops if parsing throws below.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            productHashMapList.clear();
            // ProductHaspMapList receives the cleared list along with the response. When it
            // reports products, the field takes the list it returns, the grid is told to redraw,
            // and the empty-result footer is hidden.
            final ProductHaspMapList HasMap = new ProductHaspMapList(this, response, productHashMapList);
            if (HasMap.isProductFound()) {

                productHashMapList = HasMap.getProductHashMap();
                productAdapter.notifyDataSetChanged();
                footerNearBy.setVisibility(View.GONE);

            } else {
                // Chinese mode shows the server's ch_msg, and other languages show msg. When the
                // response is null or lacks the key, both fall back to the local "no product
                // found" text.
                if (KaufApp.getLang().equalsIgnoreCase("zh")) {
                    if (response != null && response.has("ch_msg")) {
                        new AttentionAlerDialog(NearTab_Tablet.this, getResources().getString(R.string.attension),
                                response.getString("ch_msg")).ShowAttenstionDialog();
                    } else {
                        new AttentionAlerDialog(NearTab_Tablet.this, getResources().getString(R.string.attension),
                                getResources().getString(R.string.near_by_no_product_found)).ShowAttenstionDialog();
                    }

                } else {
                    if (response != null && response.has("msg")) {
                        new AttentionAlerDialog(NearTab_Tablet.this, getResources().getString(R.string.attension),
                                response.getString("msg")).ShowAttenstionDialog();
                    } else {
                        new AttentionAlerDialog(NearTab_Tablet.this, getResources().getString(R.string.attension),
                                getResources().getString(R.string.near_by_no_product_found)).ShowAttenstionDialog();
                    }


                }
                // Shows the empty-result footer and empties the rows, so nothing from an earlier
                // fetch stays on the grid.
                footerNearBy.setVisibility(View.VISIBLE);
                productHashMapList.clear();
                productAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            // Exceptions, including a JSONException from getString, are printed and swallowed; the
            // activity stays in whatever state it reached.
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is built from the stored category name, so "Shoes" gives
        // "NearbyMapShoesViewController" and a missing name gives "NearbyMapViewController".
        new CustomGoogleAnaytics().startAnalytics(this, "NearbyMap" + preference.getStringValue(ConstantValue.product_data,
                ConstantValue.selected_cagetory_name_nearby, "") + "ViewController");
        // A category picked from the title while this tab is shown differs from the one the grid
        // was fetched for, so the grid is fetched again for it.
        if (!preference.getStringValue(ConstantValue.product_data,
                ConstantValue.selected_product_category_code_nearBy, "1").equals(product_category_id))
            settingGPS();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            productGridView.SetNumColm(2);
        } else {
            productGridView.SetNumColm(3);
        }


        // Restores the brand label in the current language from preferences, defaulting to the
        // localized placeholder.
        if (KaufApp.getLang().equalsIgnoreCase("zh")) {
            brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.ch_map_brand_name, getResources().getString(R.string.Ch_SelectBrand)));
        } else {
            brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.map_brand_name, getResources().getString(R.string.SelectBrand)));
        }

    }

    private void settingGPS() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and the network provider must be on to fetch; if either is off, the dialog
        // is shown instead and no fetch starts here.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Location Services Not Active");
            builder.setMessage("Please enable Location Services and GPS");
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Show location settings when the user acknowledges
                            // the alert dialog
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 2 brings control back to onActivityResult, which
                            // fetches whether or not the user actually turned the providers on.
                            startActivityForResult(intent, 2);
                        }

                    });
            final Dialog alertDialog = builder.create();
            // Touching outside cannot dismiss the dialog, so leaving it goes through OK, which
            // opens the settings screen.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            getProduct(true);

        }

    }

    /**
     * Reads the position, then, when online, calls gettingprefrence, which reads the position
     * again and reloads the category and brand. The task is therefore built from the latest stored
     * choices. When offline, only the connection notice is shown and no task starts.
     */
    private void getProduct(boolean is_refresh) {
        gps.getLocation();
        product_lati = "" + gps.getLatitude();
        product_longi = "" + gps.getLongitude();

        if (connection.isConnectingToInternet()) {
            gettingprefrence();
            MapProductTask prodcut = new MapProductTask(this, product_category_id, country_id, city_id, brand_id, product_lati, product_longi, is_refresh);
            prodcut.execute();
        } else {
            new AttentionAlerDialog(NearTab_Tablet.this, getResources().getString(R.string.attension),
                    getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The row and the open icon do the same thing. Each opens Product_Brand_List in map
            // mode, passes the current coordinates as text, and uses request code 4 so
            // onActivityResult can pick up the choice.
            case R.id.select_brand_layout: {
                Intent i = new Intent(NearTab_Tablet.this, Product_Brand_List.class);
                i.putExtra("map_product_brand_flag", true);
                i.putExtra("Latitude", product_lati);
                i.putExtra("Longitude", product_longi);
                startActivityForResult(i, 4);

            }
            break;
            case R.id.brand_open_icon: {
                Intent i = new Intent(NearTab_Tablet.this, Product_Brand_List.class);
                i.putExtra("map_product_brand_flag", true);
                i.putExtra("Latitude", product_lati);
                i.putExtra("Longitude", product_longi);
                startActivityForResult(i, 4);

            }
            break;
            // Clearing resets the stored brand exactly as first_time_call does, restores the
            // placeholder label, and swaps the clear icon back to the open icon. It then goes
            // through settingGPS, so the unfiltered fetch still requires both providers to be on.
            case R.id.brand_clear_icon:
                preference.setStringValue(ConstantValue.product_data, ConstantValue.map_brand_id, "");
                preference.setStringValue(ConstantValue.product_data, ConstantValue.map_brand_name, getResources().getString(R.string.SelectBrand));
                preference.setStringValue(ConstantValue.product_data, ConstantValue.ch_map_brand_name, getResources().getString(R.string.Ch_SelectBrand));
                preference.setBooleanValue(ConstantValue.product_data, ConstantValue.map_brand_icon_show, false);
                if (KaufApp.getLang().equalsIgnoreCase("zh")) {
                    brand_select_name.setText(getResources().getString(R.string.Ch_SelectBrand));
                } else {
                    brand_select_name.setText(getResources().getString(R.string.SelectBrand));
                }
                brand_open_icon.setVisibility(View.VISIBLE);
                brand_clear_icon.setVisibility(View.GONE);
                settingGPS();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After brand picking, the stored map_brand_icon_show flag decides the outcome. When it is
        // true, the stored name is shown, the clear icon replaces the open icon, and a fetch runs
        // through settingGPS. When it is false, the open icon stays and nothing is fetched.
        if (requestCode == 4) {
            if (preference.getBooleanValue(ConstantValue.product_data, ConstantValue.map_brand_icon_show, false)) {
                if (KaufApp.getLang().equalsIgnoreCase("zh")) {
                    brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.ch_map_brand_name, getResources().getString(R.string.Ch_SelectBrand)));
                } else {
                    brand_select_name.setText(preference.getStringValue(ConstantValue.product_data, ConstantValue.map_brand_name, getResources().getString(R.string.SelectBrand)));
                }


                brand_clear_icon.setVisibility(View.VISIBLE);
                brand_open_icon.setVisibility(View.GONE);


                brand_clear_icon.setVisibility(View.VISIBLE);
                brand_open_icon.setVisibility(View.GONE);
                settingGPS();

            } else {
                brand_clear_icon.setVisibility(View.GONE);
                brand_open_icon.setVisibility(View.VISIBLE);
            }
        }
        // Returning from the location settings screen fetches directly, without checking the
        // providers again.
        if (requestCode == 2) {
            getProduct(true);

        }


    }

}
