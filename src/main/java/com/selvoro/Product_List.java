/*
 * Runs the main tabbed product screen. It builds six tabs, keeps the action-bar title in step with
 * the category filter chosen for the current tab, and loads the category list from the server into
 * a picker dialog. onCreate first resets the saved category filters, then builds the action bar
 * and the tabs, starts the category request and builds the dialog that on_GeneralSuccess later
 * fills. Picking a category writes its name and id to preferences, under either the deals keys or
 * the nearby keys, depending on a flag that onTabChanged sets. Brand, More and login open other
 * activities, and onActivityResult sends the user back to a visible tab.
 */
package com.selvoro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Asynctask.GeneralTask;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.Login_dialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.MoreOptions.More_Options;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.TabBar.BrandTab;
import com.selvoro.TabBar.DealTab;
import com.selvoro.TabBar.FavoritesTab;
import com.selvoro.TabBar.MoreOptionTab;
import com.selvoro.TabBar.NearTab;
import com.selvoro.TabBar.Tablet.DealTab_Tablet;
import com.selvoro.TabBar.Tablet.FavoritesTab_Tablet;
import com.selvoro.TabBar.Tablet.NearTab_Tablet;
import com.selvoro.adapter.CategoryListAdapter;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity listens for its own tab changes, clicks, category-list taps and the category
 * request's result. The tab indices used throughout are fixed by the order in settingTabBars: 0
 * deals, 1 favorites, 2 map, 3 brand, 4 more, 5 a hidden refresh tab.
 */
@SuppressLint("InflateParams")
public class Product_List extends TabActivity implements TabHost.OnTabChangeListener,
		View.OnClickListener, AdapterView.OnItemClickListener, GeneralTask.ResponseListener_General {

	/**
	 * Static, so it holds the TabHost of the most recently created instance; settingTabBars
	 * assigns it and every tab switch in this class goes through it.
	 */
	public static TabHost tabHost;
	ImageView actionBarIcon, actionBarIcon_close, product_back_icon,categoryCancelIcon;
	TextView actionBarTitle;
	LinearLayout category_list_open_layout, lv_cancel;
	/**
	 * The category picker dialog built once in settingCategoryDailog, shown from onClick and
	 * dismissed from onItemClick or its cancel row.
	 */
	Dialog dialog;
	View mCustomView;
	/**
	 * Rows for the category picker, each with the keys category_name, ch_category_name and
	 * category_id. It stays null until the category request succeeds; onItemClick indexes it by
	 * list position.
	 */
	ArrayList<HashMap<String, String>> categoryHasMapList;
	ListView categoryListView;
	CategoryListAdapter categoryAdapter;
	TelephonyManager tm;
	/**
	 * True only while the map tab is selected. It decides whether a category pick writes the
	 * nearby preference keys or the plain deals keys.
	 */
	boolean category_filter_on_nearBy = false;
	SettingPreference preference;
	/**
	 * Spec of the More tab, kept as a field while the other specs stay local to settingTabBars.
	 */
	TabHost.TabSpec more;
	/**
	 * Created in onResume and unregistered in onPause, so notification dialogs appear only while
	 * this screen is in the foreground.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Request code for the login screen started from the favorites tab. It is kept apart from 1
	 * (brand list), 3 (country picker) and 10 (more options).
	 */
	final int LOGIN_FAVORITE_TAB = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		setContentView(R.layout.tab_host_layout);
		BugSenseHandler.initAndStartSession(Product_List.this, ConstantValue.Bugsense_key);
		preference = new SettingPreference(getApplicationContext());

		// firstTime_call must run before settingActionBar, because the title text is read from the
		// preferences it resets. Every fresh creation therefore starts with the "All" category on
		// both the deals and nearby filters.
		firstTime_call();
		settingActionBar();
		settingTabBars();
		// Starts the asynchronous category request. Its result lands in on_GeneralSuccess, which
		// needs categoryListView, and settingCategoryDailog creates that view a few lines later.
		settingControlsIDS();
		getkeyHash();
		settingCategoryDailog();
		check_Notification();

	}
	
	/**
	 * When the launching intent carries a "message" extra, it shows an attention dialog with that
	 * message and the "title" extra. Tapping the OK row only dismisses the dialog.
	 */
	private  void check_Notification() {
		if(getIntent().hasExtra("message")){
		final Dialog dailog = new AttentionAlerDialog(Product_List.this,getIntent().getStringExtra("title").toString(),getIntent().getStringExtra("message").toString()).getDialog();
		LinearLayout OkLayout = (LinearLayout) dailog.findViewById(R.id.OkLayout);
		OkLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 dailog.dismiss();
			}
		});
		dailog.show();
		}
	}
	@Override
	public void onStart() {
		// Analytics tracking for this screen is started here under the fixed name
		// "ProductAllViewController" and stopped in onStop.
		super.onStart();
		(new CustomGoogleAnaytics())
				.startAnalytics(this, "ProductAllViewController");
	}

	@Override
	public void onStop() {
		super.onStop();
		(new CustomGoogleAnaytics()).stopAnalytics(this, this);
	}
	
	/**
	 * Builds the category picker once, without a title bar and not cancelable by the back key or
	 * an outside tap. The only ways out are picking a row or tapping lv_cancel.
	 */
	public void settingCategoryDailog() {
		dialog = new Dialog(Product_List.this);
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.category_dialog);
		categoryListView = (ListView) dialog.findViewById(R.id.SelectCountryList);
		categoryListView.setOnItemClickListener(this);
		dialog.setCancelable(false);
		categoryCancelIcon = (ImageView) dialog.findViewById(R.id.selectCodeIcon);
		// The dialog's own tick icon starts hidden; the cancel handler shows it and onClick hides
		// it again when the dialog opens.
		categoryCancelIcon.setVisibility(View.GONE);
		lv_cancel = (LinearLayout) dialog.findViewById(R.id.lv_cancel);
		lv_cancel.setOnClickListener(new View.OnClickListener() {
			 @SuppressWarnings("deprecation")
		@Override
			public void onClick(View v) {
				// Cancelling puts back the closed-dropdown arrow that onClick swapped for the open
				// arrow when the dialog was shown.
				actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_header_dropdown, 0, 0, 0);
				categoryCancelIcon.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Failures from unregistering are caught and printed, so a receiver that is no longer
		// registered does not stop the pause.
		try {
			if(mReceiver !=null )
				unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
			// A new receiver is made and registered on every resume, pairing with the unregister
			// in onPause. Each broadcast with the notify action opens a NotificationDialog built
			// from the received intent.
			mReceiver=new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
				new NotificationDialog(Product_List.this, intent).showDialog();
				}
			};
			registerReceiver(mReceiver, intentFilter);
			
			// When another screen has set the language-change flag, the activity rebuilds itself
			// so resources load in the new language. The flag is cleared so the next resume does
			// not recreate the activity again.
			if (ConstantValue.isChangeLanguage) {
				if(mReceiver !=null )
					unregisterReceiver(mReceiver);
				recreate();
				ConstantValue.isChangeLanguage = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Logs the SHA hash of each signing certificate of the app package
	@SuppressLint("PackageManagerGetSignatures")
	public void getkeyHash() {
		try {
			// Reads the signing certificates of a fixed package name rather than this app's own
			// package. If that package is not installed, the NameNotFoundException is swallowed
			// and nothing is logged.
			PackageInfo info = getPackageManager().getPackageInfo("com.chinaluxrep.kauf", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" selects SHA-1 in the standard Java providers; Base64.DEFAULT output ends
				// with a newline.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				Log.i("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}

		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Clears both category codes to empty, meaning no category filter, and sets the English and
	 * Chinese display names of both filters to the "All" strings. These are the same values as the
	 * "All" row that on_GeneralSuccess puts first in the list.
	 */
	private void firstTime_call() {
		preference.setStringValue(ConstantValue.product_data,ConstantValue.selected_product_category_code, "");
		preference.setStringValue(ConstantValue.product_data,ConstantValue.selected_product_category_code_nearBy, "");
		preference.setStringValue(ConstantValue.product_data,ConstantValue.selected_category_name,getResources().getString(R.string.All));
		preference.setStringValue(ConstantValue.product_data,ConstantValue.ch_selected_category_name,getResources().getString(R.string.Ch_All));
		preference.setStringValue(ConstantValue.product_data,ConstantValue.selected_cagetory_name_nearby,getResources().getString(R.string.All));
		preference.setStringValue(ConstantValue.product_data,ConstantValue.ch_selected_cagetory_name_nearby,getResources().getString(R.string.Ch_All));
	}

	private void settingControlsIDS() {
		// GeneralTask calls back on_GeneralSuccess on this activity with the parsed JSON of the
		// category list URL.
		GeneralTask gt = new GeneralTask(Product_List.this,AuthenticationURL.CategoryListURL, true);
		gt.execute();
	}

	private void settingActionBar() {

		// The custom action-bar view is inflated even when getActionBar returns null, so the
		// lookups below still find their views in mCustomView.
		mCustomView = LayoutInflater.from(Product_List.this).inflate(R.layout.product_action_bar, null);
		android.app.ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(mCustomView);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		actionBarIcon = (ImageView) mCustomView.findViewById(R.id.actionBarIcon);
		actionBarIcon.setVisibility(View.INVISIBLE);
		actionBarIcon.setOnClickListener(this);

		actionBarIcon_close = (ImageView) mCustomView.findViewById(R.id.action_bar_close_list_icon);
		actionBarIcon_close.setOnClickListener(this);

		actionBarTitle = (TextView) mCustomView.findViewById(R.id.actionBarLabel);
		actionBarTitle.setOnClickListener(this);
		
		// The title shows the Chinese name when the app language is "zh" and the English name
		// otherwise, falling back to the matching "All" string when nothing is saved.
		if(KaufApp.getLang().equalsIgnoreCase("zh")){
			actionBarTitle.setText(preference.getStringValue(ConstantValue.product_data,ConstantValue.ch_selected_category_name,getResources().getString(R.string.Ch_All)));
		}else{
			actionBarTitle.setText(preference.getStringValue(ConstantValue.product_data,ConstantValue.selected_category_name,getResources().getString(R.string.All)));
		}
		
		actionBarIcon.setVisibility(View.INVISIBLE);
		actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_header_dropdown, 0, 0, 0);
		
		product_back_icon = (ImageView) mCustomView.findViewById(R.id.product_back_icon);
		product_back_icon.setVisibility(View.INVISIBLE);

	}

	/**
	 * Tab order matters: onTabChanged, tabhost_hide_and_show and onActivityResult all address tabs
	 * by index, so adding, removing or reordering a tab means updating those indices.
	 */
	private void settingTabBars() {
		tabHost = getTabHost();

		TabHost.TabSpec nearBy = tabHost.newTabSpec("nearBy");
		// The first tab's spec is "nearBy" but it shows the Deals label, while the "map" tab shows
		// the NearBy label; the ids, not the labels, are what onTabChanged matches.
		nearBy.setIndicator(getTabIndicator(tabHost.getContext(),R.string.Deals, R.drawable.btn_tab_bar_nearby, false));
		TabHost.TabSpec favorites = tabHost.newTabSpec("favorites");
		favorites.setIndicator(getTabIndicator(tabHost.getContext(),R.string.Favorites, R.drawable.btn_tab_bar_favorites, false));
		TabHost.TabSpec map = tabHost.newTabSpec("map");
		map.setIndicator(getTabIndicator(tabHost.getContext(), R.string.NearBy,R.drawable.btn_tab_bar_map, false));

		// The is_Tablet resource picks between the tablet and phone activities for the first three
		// tabs.
		boolean tabletSize = getResources().getBoolean(R.bool.is_Tablet);
		if (tabletSize) {
			nearBy.setContent(new Intent(Product_List.this, DealTab_Tablet.class));
			favorites.setContent(new Intent(Product_List.this, FavoritesTab_Tablet.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			map.setContent(new Intent(Product_List.this, NearTab_Tablet.class));
		} else {
	          nearBy.setContent(new Intent(Product_List.this,DealTab.class));
			favorites.setContent(new Intent(Product_List.this,FavoritesTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			map.setContent(new Intent(Product_List.this,NearTab.class));
			
		}

		tabHost.addTab(nearBy);
		tabHost.addTab(favorites);
		tabHost.addTab(map);
		
		
		
		// Both branches add the same Brand tab; on tablets its indicator is created GONE, which
		// matches tabhost_hide_and_show hiding index 3 on tablets.
		if (tabletSize) {
		  TabHost.TabSpec Brand = tabHost.newTabSpec("Brand");
		  Brand.setIndicator(getTabIndicator(tabHost.getContext(), R.string.Brands,R.drawable.btn_tab_bar_brands,true));
		  Brand.setContent(new Intent(Product_List.this,BrandTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		  tabHost.addTab(Brand);
		}else{
	      TabHost.TabSpec Brand = tabHost.newTabSpec("Brand");
		   Brand.setIndicator(getTabIndicator(tabHost.getContext(), R.string.Brands,R.drawable.btn_tab_bar_brands, false));
		   Brand.setContent(new Intent(Product_List.this, BrandTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		   tabHost.addTab(Brand);
		}
		
		 more = tabHost.newTabSpec("More");
		more.setIndicator(getTabIndicator(tabHost.getContext(), R.string.More,R.drawable.btn_tab_bar_more, false));
		more.setContent(new Intent(Product_List.this, MoreOptionTab.class));
		tabHost.addTab(more);
		
		// The Refresh tab at index 5 has a GONE indicator and is never meant to be shown. Code
		// switches to it and then back to a real tab, because TabHost ignores setCurrentTab for
		// the tab that is already current, so the real tab would not be re-selected and
		// onTabChanged would not run for it.
		TabHost.TabSpec Refresh = tabHost.newTabSpec("Refresh");
		Refresh.setIndicator(getTabIndicator(tabHost.getContext(), R.string.More,R.drawable.btn_tab_bar_more, true));
		Refresh.setContent(new Intent(Product_List.this, BrandTab.class));
		tabHost.addTab(Refresh);
		
		// The listener is attached only after all tabs are added, so the initial selection of tab
		// 0 never reaches onTabChanged. Its selected icon has to be set by hand here.
		ImageView tab0 = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.imageView);
		tab0.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_nearby_selected));

		tabHost.setOnTabChangedListener(this);

	}

	/**
	 * Inflates one tab indicator with the given label and icon. When tabVisibleFalg is true the
	 * indicator is GONE, so the tab takes no space in the tab bar yet can still be selected from
	 * code.
	 */
	private View getTabIndicator(Context context, int title, int icon, boolean tabVisibleFalg) {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.tabs_layout, null);
		ImageView iv = (ImageView) view.findViewById(R.id.imageView);
		iv.setImageResource(icon);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(title);
		if(tabVisibleFalg){
			view.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Each branch resets all five visible tab icons so that only the chosen tab shows its selected
	 * drawable, and sets category_filter_on_nearBy. Only the map branch sets it to true. A tabId
	 * that matches none of the five ids, such as "Refresh", changes nothing here.
	 */
	@Override
	public void onTabChanged(String tabId) {
		
	if (tabId.equalsIgnoreCase("Brand")){
		category_filter_on_nearBy = false;
		ImageView tab0 = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.imageView);
		tab0.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_nearby));
		ImageView tab1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.imageView);
		tab1.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_favorites));
		ImageView tab2 = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imageView);
		tab2.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_map));
		ImageView tab3 = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(R.id.imageView);
		tab3.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_brands_selected));
		ImageView tab4 = (ImageView) tabHost.getTabWidget().getChildAt(4).findViewById(R.id.imageView);
		tab4.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_more));
		// Brand opens the brand list for request code 1. onActivityResult then goes through the
		// hidden tab back to tab 0, so the Brand tab never stays selected.
		Intent i = new Intent(Product_List.this, Product_Brand_List.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, 1);
		// Removing the arrow and the clickability keeps the category picker from opening while a
		// non-deals view is shown.
		actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		actionBarTitle.setClickable(false);
		}
		

	
		
		if (tabId.equalsIgnoreCase("favorites")) {
			category_filter_on_nearBy = false;
			ConstantValue.isFavoriteTabChange = true;
			ImageView tab0 = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.imageView);
			tab0.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_nearby));
			ImageView tab1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.imageView);
			tab1.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_favorites_selected));
			ImageView tab2 = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imageView);
			tab2.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_map));
			ImageView tab3 = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(R.id.imageView);
			tab3.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_brands));
			ImageView tab4 = (ImageView) tabHost.getTabWidget().getChildAt(4).findViewById(R.id.imageView);
			tab4.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_more));
			actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			actionBarTitle.setClickable(false);
			actionBarTitle.setText(getResources().getString(R.string.Favorites));
			// Favorites hides the whole tab bar and shows the back icon. Check_login_dailog then
			// prompts for login if no user id is stored.
			tabhost_hide_and_show(true);
			Check_login_dailog();
		}

		if (tabId.equalsIgnoreCase("More")) {
			category_filter_on_nearBy = false;
		

			ImageView tab0 = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.imageView);
			tab0.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_nearby));
			ImageView tab1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.imageView);
			tab1.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_favorites));
			ImageView tab2 = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imageView);
			tab2.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_map));
			ImageView tab3 = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(R.id.imageView);
			tab3.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_brands));
			ImageView tab4 = (ImageView) tabHost.getTabWidget().getChildAt(4).findViewById(R.id.imageView);
			tab4.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_more_selected));
			
			// More opens the options screen for request code 10 and at once switches back to tab
			// 0, which runs the nearBy branch of this method in turn.
			Intent i = new Intent(Product_List.this, More_Options.class);
			startActivityForResult(i, 10);
			tab4.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_more_selected));
			tabHost.setCurrentTab(0);

		}
		if (tabId.equalsIgnoreCase("nearBy")) {

			// Returning to deals restores the dropdown arrow and makes the title clickable again,
			// undoing what the brand and favorites branches did.
			actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_header_dropdown, 0, 0, 0);
			actionBarTitle.setClickable(true);

			category_filter_on_nearBy = false;

			ImageView tab0 = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.imageView);
			tab0.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_nearby_selected));
			ImageView tab1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.imageView);
			tab1.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_favorites));
			ImageView tab2 = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imageView);
			tab2.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_map));
			ImageView tab3 = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(R.id.imageView);
			tab3.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_brands));
			ImageView tab4 = (ImageView) tabHost.getTabWidget().getChildAt(4).findViewById(R.id.imageView);
			tab4.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_more));
	
			if(KaufApp.getLang().equalsIgnoreCase("zh")){
			 actionBarTitle.setText(preference.getStringValue(ConstantValue.product_data,ConstantValue.ch_selected_category_name,getResources().getString(R.string.Ch_All)));
			}else{
			actionBarTitle.setText(preference.getStringValue(ConstantValue.product_data,ConstantValue.selected_category_name,getResources().getString(R.string.All)));
			}
			// Shows the tab bar again after favorites hid it, and hides the back icon that
			// favorites or map showed.
			tabhost_hide_and_show(false);
			product_back_icon.setVisibility(View.GONE);
		}
		if (tabId.equalsIgnoreCase("map")) {

			category_filter_on_nearBy = true;

			ImageView tab0 = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.imageView);
			tab0.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_nearby));
			ImageView tab1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.imageView);
			tab1.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_favorites));
			ImageView tab2 = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imageView);
			tab2.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_map_selected));
			ImageView tab3 = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(R.id.imageView);
			tab3.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_brands));
			ImageView tab4 = (ImageView) tabHost.getTabWidget().getChildAt(4).findViewById(R.id.imageView);
			tab4.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab_bar_more));
			

			// The map tab's title comes from the nearby filter keys that onItemClick writes while
			// category_filter_on_nearBy is true.
			if(KaufApp.getLang().equalsIgnoreCase("zh")){
				actionBarTitle.setText(preference.getStringValue(ConstantValue.product_data,ConstantValue.ch_selected_cagetory_name_nearby,getResources().getString(R.string.All)));
				}else{
				actionBarTitle.setText(preference.getStringValue(ConstantValue.product_data,ConstantValue.selected_cagetory_name_nearby,getResources().getString(R.string.Ch_All)));
			}
			product_back_icon.setVisibility(View.VISIBLE);
			product_back_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Before going back to tab 0, the back icon sets the static have_to_call_api
					// flag on FavoritesTab; the same handler is attached in tabhost_hide_and_show.
					FavoritesTab.have_to_call_api = true;
					tabHost.setCurrentTab(0);
				}
			});
		}
	}

	/**
	 * With true, it hides all six tab indicators, shows the back icon and wires it to return to
	 * tab 0. With false, it shows deals, favorites, map and more, shows brand only on phones, and
	 * keeps the hidden refresh tab at index 5 GONE. It assumes all six tabs exist.
	 */
	private void tabhost_hide_and_show(boolean flag) {
		if (flag) {
			tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
			tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
			tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
			tabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.GONE);
			tabHost.getTabWidget().getChildTabViewAt(4).setVisibility(View.GONE);
			tabHost.getTabWidget().getChildTabViewAt(5).setVisibility(View.GONE);

			product_back_icon.setVisibility(View.VISIBLE);
			product_back_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FavoritesTab.have_to_call_api = true;
					tabHost.setCurrentTab(0);
				}
			});

		} else {

			tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.VISIBLE);
			tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.VISIBLE);
			tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.VISIBLE);

			boolean tabletSize = getResources().getBoolean(R.bool.is_Tablet);
			if (tabletSize) {
				tabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.GONE);
			} else {
				tabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.VISIBLE);
			}

			tabHost.getTabWidget().getChildTabViewAt(4).setVisibility(View.VISIBLE);

		
			tabHost.getTabWidget().getChildTabViewAt(5).setVisibility(View.GONE);

		}
	}
	/**
	 * It treats an empty stored user id as logged out. The local dialog shadows the category
	 * dialog field. Cancelling returns to tab 0. Logging in also returns to tab 0 first and then
	 * opens the login screen, whose result re-selects favorites in onActivityResult.
	 */
	private void Check_login_dailog() {  
		String current_login_user_id =preference.getStringValue(ConstantValue.registration_data,ConstantValue.current_login_user_id, "");
		if(current_login_user_id.isEmpty()){
		  final Login_dialog login = new Login_dialog(Product_List.this);
		  final Dialog dialog =login.getLoginDialog();
		  LinearLayout cancelBTN =(LinearLayout) dialog.findViewById(R.id.cancelBTN);
		  cancelBTN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				tabHost.setCurrentTab(0);
			}
		});
		  LinearLayout loginBTN =(LinearLayout) dialog.findViewById(R.id.loginBTN);
		  loginBTN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				tabHost.setCurrentTab(0);
			   Intent login_intent = new Intent(Product_List.this,LoginScreen.class);
		       // The showPreviousActivity extra tells LoginScreen it was opened from another
		       // screen.
		       login_intent.putExtra(ConstantValue.showPreviousActivity,true);
		       startActivityForResult(login_intent,LOGIN_FAVORITE_TAB);
			}
		});
		  dialog.show();
		}
		
	}
	
	/**
	 * Each handled result goes through hidden tab 5 first, so the target tab counts as a new
	 * selection and its onTabChanged branch runs even if it was already current. Brand's result
	 * (1) lands on deals; login's result lands on favorites, where the login check runs again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			tabHost.setCurrentTab(5);
			tabHost.setCurrentTab(0);
		}else if(requestCode == LOGIN_FAVORITE_TAB){
			tabHost.setCurrentTab(5);
			tabHost.setCurrentTab(1);	
		}
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLabel:
			// Opening the picker swaps in the open-dropdown arrow and hides the dialog's tick
			// icon; lv_cancel and onItemClick put the closed arrow back.
			actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_header_dropdown_close, 0, 0, 0);
			categoryCancelIcon.setVisibility(View.GONE);
			dialog.show();
			break;
		case R.id.product_country_layout:
			// Opens the country and city picker with the Product_Location flag for request code 3.
			Intent i = new Intent(Product_List.this, CountryandCity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("Product_Location", true);
			startActivityForResult(i, 3);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (category_filter_on_nearBy) {
			preference.setStringValue(ConstantValue.product_data, ConstantValue.selected_cagetory_name_nearby, categoryHasMapList.get(position).get("category_name"));
			preference.setStringValue(ConstantValue.product_data, ConstantValue.ch_selected_cagetory_name_nearby, categoryHasMapList.get(position).get("ch_category_name"));
		
		} else {
			preference.setStringValue(ConstantValue.product_data, ConstantValue.selected_category_name, categoryHasMapList.get(position).get("category_name"));
			preference.setStringValue(ConstantValue.product_data, ConstantValue.ch_selected_category_name, categoryHasMapList.get(position).get("ch_category_name"));
		}
		if(KaufApp.getLang().equalsIgnoreCase("zh")){
			actionBarTitle.setText(categoryHasMapList.get(position).get("ch_category_name"));
		}else{
			actionBarTitle.setText(categoryHasMapList.get(position).get("category_name"));
		}
		
		actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_header_dropdown, 0, 0, 0);

		if (category_filter_on_nearBy) {
			preference.setStringValue(ConstantValue.product_data,ConstantValue.selected_product_category_code_nearBy,categoryHasMapList.get(position).get("category_id"));
		} else {
			preference.setStringValue(ConstantValue.product_data,ConstantValue.selected_product_category_code,categoryHasMapList.get(position).get("category_id"));
		}

		dialog.dismiss();

		// getCount is the full item count, but getChildAt only returns the rows currently laid
		// out. Indices past the visible rows give null, and the null check skips them.
		int cntChoice = categoryListView.getCount();

		for (int i = 0; i < cntChoice; i++) {
			// to set the tick visibility to gone in the listview
			ViewGroup row = (ViewGroup) categoryListView.getChildAt(i);
			if (row != null) {
				ImageView icontickmark = (ImageView) row.findViewById(R.id.selectCodeIcon);
				icontickmark.setVisibility(View.GONE);
			}
		}
		ImageView icontickmark = (ImageView) view.findViewById(R.id.selectCodeIcon);
		icontickmark.setVisibility(View.VISIBLE);
		// Setting changeBrandFlag tells the tab content that the category filter changed.
		preference.setBooleanValue(ConstantValue.product_data,ConstantValue.changeBrandFlag, true);

		// Going through hidden tab 5 forces the tab that owns the filter, map (2) or deals (0), to
		// be selected again so its onTabChanged branch runs with the new category.
		if (category_filter_on_nearBy) {
			tabHost.setCurrentTab(5);
			tabHost.setCurrentTab(2);
		} else {
			tabHost.setCurrentTab(5);
			tabHost.setCurrentTab(0);
		}
	}

	@Override
	public void on_GeneralSuccess(JSONObject response) {

		try {
			// Rebuilds the list on every success, always with the "All" row first and an empty id.
			// For example, a "data" array with two categories gives three rows, and the first
			// server category sits at position 1.
			categoryHasMapList = new ArrayList<HashMap<String, String>>();
			categoryHasMapList.clear();
			HashMap<String, String> all_category = new HashMap<String, String>();
			all_category.put("category_name", getResources().getString(R.string.All));
			all_category.put("ch_category_name", getResources().getString(R.string.Ch_All));
			all_category.put("category_id", "");
			categoryHasMapList.add(all_category);

			// If "data" or any of its three fields is missing, the exception is caught and logged,
			// and the adapter is left as it was, so the picker keeps its previous contents.
			JSONArray category = response.getJSONArray("data");

			for (int i = 0; i < category.length(); i++) {
				JSONObject category_fetch = category.getJSONObject(i);
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("category_name", category_fetch.getString("category_name"));
				hm.put("ch_category_name",category_fetch.getString("ch_category_name"));
				hm.put("category_id", category_fetch.getString("category_id"));
				categoryHasMapList.add(hm);
			}

			categoryAdapter = new CategoryListAdapter(getApplicationContext(),categoryHasMapList);
			categoryListView.setAdapter(categoryAdapter);
			Log.e("Category response :", response.toString());
		} catch (Exception e) {
			Log.e("category list", e.getMessage());
		}

	}

}
