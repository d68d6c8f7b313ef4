/*
 * Tests the main deals screen Product_List and its DealTab. open seeds preferences for a returning
 * user with a payment method and a place, then starts the MobileCodeActivation launcher. When no
 * position is stored it follows the launcher through SelectDealOnCountryCity. It builds
 * Product_List from the start the application records and keeps the controller in host for later
 * pause and resume. The tab's activity is reached through the real LocalActivityManager that
 * AppTest's shadows enable. Tests cover the title and tab labels, paging and pull-to-refresh,
 * server messages, filtering by category, brand and place, the extras sent to the detail screen,
 * Chinese text and a failed load.
 */
package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.TabBar.DealTab;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class DealsTest extends AppTest {
	/**
	 * Set by open, so tests can pause and resume the main screen the way leaving it and coming
	 * back does.
	 */
	ActivityController<Product_List> host;

	/** A returning user with a payment account and a place (a position, or a country and city): the launcher routes on to Product_List. */
	private Product_List open(boolean position, String label) {
		// Country and city ids 1 and 1 go with the Berlin label, and they are stored only when
		// position is false.
		return open(position, label, "1", "1");
	}

	private Product_List open(boolean position, String label, String countryId, String cityId) {
		prefs(ConstantValue.settings_data).edit().putBoolean(ConstantValue.firts_time_app_installed, false).commit();
		// With position true the lat/long are stored and the country and city codes left blank.
		// With false it is the reverse, so exactly one kind of place is set.
		prefs(ConstantValue.registration_data).edit().putBoolean(ConstantValue.code_varification_flag, true)
				.putString(ConstantValue.payment_method_select, "1").putBoolean(ConstantValue.DEAL_TAB_CURRENT_LOCATION, position)
				.putString(ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION, position ? "52.5200" : "")
				.putString(ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION, position ? "13.4050" : "")
				.putString(ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, label)
				.putString(ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION, label)
				.putString(ConstantValue.country_code_DEAL_TAB, position ? "" : countryId).putString(ConstantValue.Country_name_DEAL_TAB, "Germany")
				.putString(ConstantValue.city_code_DEAL_TAB, position ? "" : cityId).commit();
		MobileCodeActivation start = Robolectric.buildActivity(MobileCodeActivation.class).setup().get();
		if (!position) // without a position the launcher goes through SelectDealOnCountryCity, which has a place stored
			next(start, SelectDealOnCountryCity.class);
		Intent[] started = new Intent[1];
		// Read from the application's shadow, which records starts from any context, since the
		// last start may come from the launcher or from SelectDealOnCountryCity.
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Product_List.class.getName(), started[0].getComponent().getClassName());
		host = Robolectric.buildActivity(Product_List.class, started[0]).setup();
		return host.get();
	}

	private static DealTab deals(Product_List main) {
		// nearBy is the id under which the host's LocalActivityManager keeps the DealTab.
		return (DealTab) main.getLocalActivityManager().getActivity("nearBy");
	}

	private static ListView list(DealTab tab) {
		return ((PullToRefreshListView) tab.findViewById(R.id.productListView)).getRefreshableView();
	}

	private static TextView title(Product_List main) {
		// The title sits in the action bar's custom view, and tapping it opens the category list.
		return (TextView) main.getActionBar().getCustomView().findViewById(R.id.actionBarLabel);
	}

	/** The names of the deals in the list's adapter, one a line. */
	private static String names(DealTab tab) {
		StringBuilder sb = new StringBuilder();
		// Each row is built by the adapter with no recycled view, so deals off screen are named
		// too.
		for (int i = 0; i < list(tab).getAdapter().getCount(); i++)
			sb.append(((TextView) list(tab).getAdapter().getView(i, null, list(tab)).findViewById(R.id.product_name)).getText()).append('\n');
		return sb.toString();
	}

	@Test
	public void openMainScreen() {
		Product_List main = open(false, "Berlin, Germany");
		assertEquals("All", title(main).getText().toString());
		// Tab index 3, used later to open brands, is the fourth label here: Brands.
		assertEquals("Deals\nFavorites\nNearby\nBrands\nMore\n", texts(main.getTabHost().getTabWidget()));
		title(main).performClick();
		until(() -> dialogTexts().contains("Fashion"));
		assertTrue(dialogTexts().contains("All\nFashion\nBeauty\n"));
	}

	@Test
	public void browseDeals() {
		DealTab tab = deals(open(true, "Berlin, Germany"));
		// The first page holds 10 deals.
		until(() -> list(tab).getCount() == 10);
		View row = list(tab).getAdapter().getView(0, null, list(tab));
		assertEquals("Nordlicht winter coats\n20% off\n0.6Km\n", texts(row));
		ImageView mark = (ImageView) row.findViewById(R.id.gift_cash_mark);
		assertEquals(R.drawable.bg_tile_bottom_amount_type_cash, shadowOf(mark.getDrawable()).getCreatedFromResId());
		list(tab).scrollListBy(30); // the first row partly off screen: a pull down scrolls, it does not reload
		assertFalse(tab.findViewById(R.id.swipeRefreshLayout).isEnabled());
		list(tab).setSelection(9); // pulled at the end: the next page follows
		// The next page adds 2 more: 10 + 2 = 12.
		until(() -> list(tab).getCount() == 12);
		list(tab).setSelection(0);
		// The pull must start with the list at its top; otherwise it only scrolls.
		until(() -> list(tab).getFirstVisiblePosition() == 0);
		swipeDown(tab.findViewById(R.id.swipeRefreshLayout));
		// A refresh reloads from the first page, so the count drops back to 10.
		until(() -> list(tab).getCount() == 10);
	}

	private static void swipeDown(View view) {
		long t = SystemClock.uptimeMillis();
		// The gesture presses at y 10, moves in 18 steps of 50 px to y 900, each move timed y ms
		// after the press, then lifts at 1000 ms. x stays at 100 throughout.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 900; y += 50)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	@Test
	public void noDealsShowsTheServersMessage() {
		// With country 5 and city 11 the server returns no deals and a message, which the app
		// shows as given.
		open(false, "Vienna, Austria", "5", "11");
		until(() -> dialogTexts().contains("No deals were found for this choice."));
	}

	@Test
	public void filterByCategory() {
		Product_List main = open(true, "Berlin, Germany");
		DealTab tab = deals(main);
		until(() -> list(tab).getCount() == 10);
		title(main).performClick();
		until(() -> dialogTexts().contains("Beauty"));
		ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.SelectCountryList);
		// In the list All, Fashion, Beauty, position 2 is Beauty, and its code 2 is stored.
		shadowOf(categories).performItemClick(2);
		assertEquals("2", prefs(ConstantValue.product_data).getString(ConstantValue.selected_product_category_code, null));
		assertEquals("Beauty", title(main).getText().toString());
		until(() -> names(tab).equals("Alpenrose eau de parfum\nAlpenrose skin care set\n"));
		host.pause().resume(); // back on the screen: the list is not fetched again
		assertFalse(dialogTexts().contains(string(R.string.Loading)));
	}

	@Test
	public void newCategoryWithoutDealsEmptiesTheList() {
		Product_List main = open(false, "Hamburg, Germany", "1", "4");
		DealTab tab = deals(main);
		// City 4 gives 2 deals, and choosing Beauty there yields none, so the list empties and the
		// server's message shows.
		until(() -> list(tab).getCount() == 2);
		title(main).performClick();
		until(() -> dialogTexts().contains("Beauty"));
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.SelectCountryList)).performItemClick(2);
		until(() -> dialogTexts().contains("No deals were found for this choice."));
		assertEquals(0, list(tab).getCount());
	}

	@Test
	public void filterByBrand() {
		Product_List main = open(true, "Berlin, Germany");
		DealTab tab = deals(main);
		until(() -> list(tab).getCount() == 10);
		// Tab 3 is Brands, which starts Product_Brand_List instead of showing a tab.
		main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		Product_Brand_List brands = next(main, Product_Brand_List.class);
		ListView rows = (ListView) brands.findViewById(R.id.brand_listView);
		until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 8);
		EditText search = (EditText) brands.findViewById(R.id.search_brand);
		search.setText("x");
		// A search with no match shows the not-found layout at once.
		assertEquals(View.VISIBLE, brands.findViewById(R.id.brandNotFoundLayout).getVisibility());
		search.setText("al");
		// The filter applies asynchronously, so the test waits for the single matching row.
		until(() -> rows.getChildCount() == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(brands.isFinishing());
		assertEquals("2", prefs(ConstantValue.product_data).getString(ConstantValue.deals_brand_id, null));
		// The brand screen ends with a cancel result, yet the deals reload from the brand id 2 it
		// stored.
		shadowOf((Activity) main).receiveResult(brands.getIntent(), Activity.RESULT_CANCELED, null);
		until(() -> names(tab).equals("Alpenrose eau de parfum\nAlpenrose skin care set\n"));
		assertEquals("Alpenrose", ((TextView) tab.findViewById(R.id.brand_select_name)).getText().toString());
		tab.findViewById(R.id.select_brand_layout).performClick();
		// Opened from the tab, the brand screen gets deals_product_brand_flag true.
		assertTrue(next(tab, Product_Brand_List.class).getIntent().getBooleanExtra("deals_product_brand_flag", false));
		// Clearing the brand stores an empty id, and the full first page of 10 comes back.
		tab.findViewById(R.id.brand_clear_icon).performClick();
		assertEquals("", prefs(ConstantValue.product_data).getString(ConstantValue.deals_brand_id, null));
		until(() -> list(tab).getCount() == 10);
	}

	@Test
	public void changeOrClearThePlace() {
		DealTab tab = deals(open(false, "Berlin, Germany"));
		until(() -> list(tab).getCount() == 10);
		tab.findViewById(R.id.product_country_layout).performClick();
		CountryandCity places = next(tab, CountryandCity.class);
		// The extra tells CountryandCity it was opened for the deals tab.
		assertTrue(places.getIntent().getBooleanExtra("Deal_COUNTRY_CITY", false));
		// Pausing the host matches the main screen going to the background while the place list is
		// open.
		host.pause();
		ListView cities = (ListView) places.findViewById(R.id.City_List_View);
		until(() -> texts(cities).contains("Hamburg"));
		cities.performItemClick(cities.getChildAt(2), 2, 0);
		// The place screen finishes after a short delay, so 400 ms of posted main-thread tasks run
		// first.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(places.isFinishing());
		shadowOf((Activity) tab).receiveResult(places.getIntent(), Activity.RESULT_CANCELED, null);
		host.resume();
		until(() -> names(tab).equals("Blue Harbour sailing jackets\nNordlicht scarves\n"));
		TextView label = (TextView) tab.findViewById(R.id.country_city_name);
		assertEquals("Hamburg, Germany", label.getText().toString());
		tab.findViewById(R.id.clearIcon).performClick();
		// Clearing puts back the placeholder label and reloads the full list.
		assertEquals("Country / City", label.getText().toString());
		until(() -> list(tab).getCount() == 10);
	}

	@Test
	public void openDeal() {
		DealTab tab = deals(open(true, "Berlin, Germany"));
		// Laid-out children are awaited too, because the click goes to a real row on screen rather
		// than one built from the adapter.
		until(() -> list(tab).getChildCount() > 0 && list(tab).getCount() == 10);
		list(tab).getChildAt(0).findViewById(R.id.product_image_name).performClick();
		// Read from the application's shadow, which records starts from any context.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Product_Detail_View.class.getName(), sent.getComponent().getClassName());
		assertEquals("1", sent.getStringExtra("product_id"));
		assertEquals("20% off", sent.getStringExtra("product_discount_amount"));
		// gift_cash_flag 2 goes with the cash-mark drawable shown on this row.
		assertEquals(2, sent.getIntExtra("gift_cash_flag", 0));
		assertEquals("K1001", sent.getStringExtra("store_code"));
		assertEquals("Nordlicht winter coats", sent.getStringExtra("product_name"));
	}

	@Test
	public void chineseNamesInTitleCategoriesAndDeals() {
		// The language change would stay in effect for later tests, so it is reset in finally.
		KaufApp.changeLang("zh");
		try {
			Product_List main = open(true, "柏林, 德国");
			DealTab tab = deals(main);
			assertEquals("全部", title(main).getText().toString());
			until(() -> list(tab).getCount() == 10);
			assertTrue(names(tab).startsWith("北光冬季大衣\n"));
			title(main).performClick();
			until(() -> dialogTexts().contains("时尚\n美妆\n"));
		} finally {
			KaufApp.changeLang("en");
		}
	}

	@Test
	public void failedLoadShowsTheNoDealsAlert() {
		// Stopping the server first makes every request fail, and the app answers with its
		// no-products alert.
		server.stop();
		open(true, "Berlin, Germany");
		until(() -> dialogTexts().contains(string(R.string.No_Product_found)));
	}
}
