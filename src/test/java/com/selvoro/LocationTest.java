/*
 * Checks the country-and-city picker in each of its modes against the server's place data: first
 * setup through SelectDealOnCountryCity, the deals tab, the favourites tab, recent cities and the
 * current-location row. `open()` starts CountryandCity with a boolean extra whose key selects the
 * mode, and `tap()` waits for a named row to appear and clicks it. Results are read back from the
 * registration_data preferences through `stored()`, where the picker writes display names,
 * second-language names and numeric codes. `favourite()` and `post()` talk to the server directly
 * over HTTP so a favourite exists before the favourites mode is used. BerlinGeocoder is installed
 * only for `currentLocation`, through @Config.
 */
package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoro.Constant.ConstantValue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 5: picking the country and city (first time, for deals, for favourites), recent cities, current location. */
public class LocationTest extends AppTest {

	/** The device's geocoder service: every position lies in Berlin. */
	@Implements(Geocoder.class)
	public static class BerlinGeocoder {
		/**
		 * Replaces Geocoder's lookup while this shadow is active: the coordinates and the limit
		 * are ignored, and exactly one address with locality "Berlin" comes back.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.ENGLISH);
			address.setLocality("Berlin");
			return List.of(address);
		}
	}

	private static String stored(String key) {
		// Returns null when the key was never written, which lets a test tell "never stored" apart
		// from an empty string.
		return prefs(ConstantValue.registration_data).getString(key, null);
	}

	/** Opens the picker as the deals tab ("Deal_COUNTRY_CITY") or the favourites tab ("Favorite_COUNRY_CITY") does. */
	private static CountryandCity open(String mode) {
		// The mode key comes straight from the caller and its value is always true; an unknown key
		// starts the picker with no mode set.
		return Robolectric.buildActivity(CountryandCity.class, new Intent().putExtra(mode, true)).setup().get();
	}

	/** Waits for the list to show a row with this name and taps it. */
	private static void tap(Activity screen, int listId, String name) {
		ListView list = screen.findViewById(listId);
		// A one-element array lets the lambda record the row it found, since a plain local would
		// have to be effectively final.
		int[] at = { -1 };
		// The assignment inside the condition keeps the index of the matching row; the wait also
		// covers the list being hidden or still loading.
		until(() -> list.getVisibility() == View.VISIBLE && (at[0] = find(list, name)) >= 0);
		// The position doubles as the row id in the click.
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
		// 400 ms of looper time lets the picker's delayed reactions run, such as showing cities or
		// storing the place and finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Every adapter row is included, section-letter headers as well as cities, which is why
		// the expected text mixes "B" and "Berlin".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	private static int find(ListView list, String name) {
		// A missing adapter counts as no match, so this can be polled before the list is filled.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(name + "\n"))
				return i;
		return -1;
	}

	/** The demo user logs in and marks a deal as a favourite, as the deals list does; the app keeps the user id. */
	private void favourite(String productId) throws Exception {
		// Logs in through the server directly to get a session and token, not through LoginScreen.
		JSONObject user = post("login", "email=demo@retailgroup.example&password=demo1234").getJSONObject("data");
		// The user id is fixed at 101 here rather than read from the login reply.
		post("addFavoriteProductURL", "user_id=101&session_id=" + user.getString("session_id") + "&token="
				+ user.getString("token") + "&product_id=" + productId);
		// Only the user id is stored, which is what the favourites picker reads to know who is
		// logged in.
		prefs(ConstantValue.registration_data).edit().putString(ConstantValue.current_login_user_id, "101").commit();
	}

	private JSONObject post(String name, String form) throws Exception {
		// Every request goes to the local server's English path; `name` is the endpoint's last
		// path segment.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/en/" + name).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// The whole reply is parsed as one JSON object; a non-JSON reply throws and fails the
		// test.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void firstPlace() {
		SelectDealOnCountryCity select = Robolectric.buildActivity(SelectDealOnCountryCity.class).setup().get();
		select.findViewById(R.id.CountineBTN).performClick();
		// Continuing with no place chosen shows the empty-selection error.
		until(() -> dialogTexts().contains(string(R.string.err_select_empty_deal)));

		select.findViewById(R.id.country_with_city).performClick();
		// The setup screen opens the picker for a result; its intent is used to build the picker
		// exactly as launched.
		Intent started = shadowOf(select).getNextStartedActivityForResult().intent;
		CountryandCity screen = Robolectric.buildActivity(CountryandCity.class, started).setup().get();
		tap(screen, R.id.County_List, "Germany");
		ListView cities = screen.findViewById(R.id.City_List_View);
		until(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
		// Cities come grouped under their first letter, in alphabetical order.
		assertEquals("B\nBerlin\nF\nFrankfurt\nH\nHamburg\nM\nMunich\n", rows(cities));
		EditText search = screen.findViewById(R.id.search_city);
		search.setText("zz");
		// A search with no match shows the not-found panel.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.cityNotFoundLayout).getVisibility());
		search.setText("mu");
		tap(screen, R.id.City_List_View, "Munich");

		assertTrue(screen.isFinishing());
		// A first-time choice stores the English label, the second-language label and city code
		// "2".
		assertEquals("Munich, Germany", stored(ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES));
		assertEquals("慕尼黑, 德国", stored(ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION));
		assertEquals("2", stored(ConstantValue.city_code_DEAL_TAB));
		// Handing a cancelled result back to the setup screen is enough for it to move on to
		// Product_List.
		shadowOf(select).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertEquals(Product_List.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skip() {
		SelectDealOnCountryCity select = Robolectric.buildActivity(SelectDealOnCountryCity.class).setup().get();
		// A city code is stored first so the test can see skip clearing it.
		prefs(ConstantValue.registration_data).edit().putString(ConstantValue.city_code_DEAL_TAB, "2").commit();
		select.findViewById(R.id.sign_up_skip_link).performClick();
		// Skip leaves an empty city code and the default label, not a missing value.
		assertEquals("", stored(ConstantValue.city_code_DEAL_TAB));
		assertEquals(string(R.string.Country_City), stored(ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION));
		assertEquals(Product_List.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void placeForDealsAndFavourites() throws Exception {
		// The flag is reset first, so the assertion below proves this choice set it.
		ConstantValue.isDealTabChange = false;
		CountryandCity deals = open("Deal_COUNTRY_CITY");
		tap(deals, R.id.County_List, "China");
		tap(deals, R.id.City_List_View, "Shanghai");
		assertEquals("Shanghai, China", stored(ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION));
		assertEquals("上海, 中国", stored(ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION));
		assertEquals("5", stored(ConstantValue.city_code_DEAL_TAB));
		assertTrue(ConstantValue.isDealTabChange);

		// The favourites mode runs after a favourite exists for user 101 and that id is stored.
		favourite("1");
		ConstantValue.isFavoriteTabChange = false;
		CountryandCity favourites = open("Favorite_COUNRY_CITY");
		tap(favourites, R.id.County_List, "Germany");
		tap(favourites, R.id.City_List_View, "Berlin");
		assertEquals("Berlin, Germany", stored(ConstantValue.Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION));
		assertEquals("柏林, 德国", stored(ConstantValue.Ch_Country_name_puls_city_name_FAVORITE_TAB_CURRENT_LOCATION));
		// For favourites the country code is stored ("1" for Germany here), while the deals mode
		// stores a city code.
		assertEquals("1", stored(ConstantValue.country_code_FAVORITE_TAB));
		assertTrue(ConstantValue.isFavoriteTabChange);
	}

	@Test
	public void recentCities() {
		for (String city : new String[] { "Berlin", "Munich", "Frankfurt", "Hamburg" }) {
			CountryandCity screen = open("Deal_COUNTRY_CITY");
			// Only the first pass picks Germany; later passes expect the picker to show the same
			// country's cities again.
			if (city.equals("Berlin"))
				tap(screen, R.id.County_List, "Germany");
			tap(screen, R.id.City_List_View, city);
		}
		CountryandCity screen = open("Deal_COUNTRY_CITY");
		until(() -> screen.findViewById(R.id.recentCity3).getVisibility() == View.VISIBLE);
		// Recent cities are listed newest first and only three are kept, so Berlin, the first
		// pick, has dropped out.
		assertTrue(texts(screen.findViewById(R.id.location_display_layout)).startsWith("Hamburg\nFrankfurt\nMunich\n"));
		// The second recent slot is Frankfurt; tapping it selects the city at once, with city code
		// "3".
		screen.findViewById(R.id.recentCity2).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("Frankfurt, Germany", stored(ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION));
		assertEquals("法兰克福, 德国", stored(ConstantValue.Ch_Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION));
		assertEquals("3", stored(ConstantValue.city_code_DEAL_TAB));
		CountryandCity other = open("Deal_COUNTRY_CITY");
		until(() -> other.findViewById(R.id.recentCity3).getVisibility() == View.VISIBLE);
		// Switching to another country empties the recent-city row, since none of the recent
		// cities are in China.
		other.findViewById(R.id.Country_BTN).performClick();
		tap(other, R.id.County_List, "China");
		until(() -> find(other.findViewById(R.id.City_List_View), "Shanghai") >= 0);
		assertEquals("", texts(other.findViewById(R.id.location_display_layout)));
	}

	@Test
	public void firstTimeRecentCity() throws Exception {
		favourite("1");
		CountryandCity favourites = open("Favorite_COUNRY_CITY");
		tap(favourites, R.id.County_List, "Germany");
		tap(favourites, R.id.City_List_View, "Berlin");
		// The first-time mode also lists the city chosen in the favourites mode as a recent city.
		CountryandCity screen = open("FIRST_TIME_SELECT_COUNTRY_CITY");
		tap(screen, R.id.County_List, "Germany");
		until(() -> screen.findViewById(R.id.recentCity1).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.recentCity1).performClick();
		// This path stores the labels without a space after the comma, unlike the "City, Country"
		// form elsewhere.
		assertEquals("Berlin,Germany", stored(ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION));
		assertEquals("柏林,德国", stored(ConstantValue.CH_FIRST_TIME_SELECT_COUNTRY_CITY_NAMES));
	}

	@Test
	@Config(shadows = BerlinGeocoder.class)
	public void currentLocation() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.40);
		// The fix is simulated on the application's LocationManager before the picker opens, so
		// the picker can read it when it starts.
		shadowOf(lm).simulateLocation(here);
		CountryandCity screen = open("Deal_COUNTRY_CITY");
		tap(screen, R.id.County_List, "Germany");
		TextView current = screen.findViewById(R.id.current_location_txt);
		// The label comes from BerlinGeocoder, since the real lookup is replaced for this test.
		assertEquals("Berlin", current.getText().toString());
		screen.findViewById(R.id.location_layout).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("Berlin", stored(ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION));
		// The latitude is stored as text, in the form the picker writes it.
		assertEquals("52.52", stored(ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION));
		assertTrue(prefs(ConstantValue.registration_data).getBoolean(ConstantValue.DEAL_TAB_CURRENT_LOCATION, false));
	}

	@Test
	public void locationOff() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers off, choosing the current location cannot succeed and the picker
		// asks the user to turn on location services.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		CountryandCity screen = open("Deal_COUNTRY_CITY");
		tap(screen, R.id.County_List, "Germany");
		screen.findViewById(R.id.location_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}
}
