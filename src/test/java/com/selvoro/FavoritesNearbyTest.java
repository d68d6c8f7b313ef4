/*
 * Drives the main tabbed screen through favourite and nearby-deal scenarios, with Robolectric
 * standing in for the device and `server` answering the app's requests. `main()` may log in first,
 * then registers a lifecycle hook that gives every later screen GPS at a fixed point near Berlin,
 * builds Product_List and selects a tab by index (1 is the favourites tab, 2 the nearby map tab).
 * `tab()` then fetches that tab's activity by its tag. When a tab opens another screen,
 * `startedScreen()` stops the main screen and builds the started one, and `backTo()` feeds a
 * cancelled result back under the original request code and resumes the main screen, so the two
 * are used as a pair. The static `controller` ties all these helpers to the most recent `main()`
 * or direct build.
 */
package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.TabBar.FavoritesTab;
import com.selvoro.TabBar.NearTab;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Issue 7: the heart on each deal, the Favorites tab and the NearBy tab. */
public class FavoritesNearbyTest extends AppTest {
	/** Logs in through LoginScreen as a user would, coming from a screen that waits for it. */
	static void login() {
		// The showPreviousActivity extra makes LoginScreen behave as when another screen opened it
		// and waits for it to close, rather than as a fresh start.
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class,
				new Intent().putExtra(ConstantValue.showPreviousActivity, true)).setup().get();
		((EditText) login.findViewById(R.id.email_text_field)).setText("demo@retailgroup.example");
		((EditText) login.findViewById(R.id.password)).setText("demo1234");
		// The login request runs asynchronously, so completion is detected by the screen finishing
		// rather than by the click returning.
		login.findViewById(R.id.login_button).performClick();
		until(login::isFinishing);
	}

	/**
	 * Location on, at this position, for every screen that starts from now on (each has its own LocationManager);
	 * tab activities also get their parent back from Robolectric's shadow, which hides it.
	 */
	static void gpsAt(double lat, double lng) {
		// The callback is never unregistered, so it applies to every activity created later in the
		// same test, including screens opened after the main one.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle b) {
				// This runs before onCreate, so the tab activity already sees its parent when its
				// own setup code runs.
				shadowOf(a).setParent(ReflectionHelpers.getField(a, "mParent"));
				LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
				// Both providers are switched on, because a screen may check either one before
				// reading a location.
				shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
				shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
				Location l = new Location(LocationManager.GPS_PROVIDER);
				l.setLatitude(lat);
				l.setLongitude(lng);
				// Each activity gets its own LocationManager, so the fix has to be simulated on
				// each one rather than once on the application.
				shadowOf(lm).simulateLocation(l);
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	/**
	 * Holds the main screen's controller between helpers; `startedScreen()` and `backTo()` pause
	 * and restart whatever was stored here last.
	 */
	static ActivityController<Product_List> controller;

	/** A logged-in user near Berlin on the main screen, on the tab of this index. */
	static Product_List main(boolean loggedIn, int tab) {
		// Logging in first means the stored session exists before any tab loads, so tabs behave as
		// for a logged-in user.
		if (loggedIn)
			login();
		gpsAt(52.52, 13.405);
		controller = Robolectric.buildActivity(Product_List.class).setup();
		// Switching tabs through the static tabHost creates the chosen tab activity, which `tab()`
		// can then look up by tag.
		Product_List.tabHost.setCurrentTab(tab);
		return controller.get();
	}

	/**
	 * Returns null when no tab with this tag has been created yet, and the unchecked cast fails
	 * only when the caller assigns the result.
	 */
	static <T> T tab(Product_List main, String tag) {
		@SuppressWarnings("unchecked")
		T t = (T) main.getLocalActivityManager().getActivity(tag);
		return t;
	}

	/** Waits for the list to show rows, then the row at this index. */
	static View row(AbsListView list, int i) {
		// Children exist only once the adapter has data and a layout pass has run, so the index
		// must be below the child count, not the adapter count.
		until(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	/**
	 * The screen that covered the main screen returns its result, as Android hands it on to the tab (tag) or
	 * to the main screen itself (null) that asked for it, and the main screen resumes.
	 */
	static void backTo(String tag, int requestCode) {
		// The reflective call reaches the hidden dispatch that routes a result by the tag of the
		// embedded activity that requested it. The result is always RESULT_CANCELED with no data,
		// so the app code under test must react to the request code alone. The parameter types
		// must match the platform method exactly, or the lookup throws.
		ReflectionHelpers.callInstanceMethod(Activity.class, controller.get(), "dispatchActivityResult",
				ClassParameter.from(String.class, tag), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		// `startedScreen()` left the main screen stopped, so restart followed by resume brings it
		// back to the foreground as Android would.
		controller.restart().resume();
	}

	/** Adds a favourite on the server for the logged-in user, as another device of theirs would. */
	static void addFavourite(String productId) throws Exception {
		// The user id, session and token saved by `login()` are sent with the request, so
		// `login()` has to run before this; a missing value is sent as an empty string.
		SharedPreferences p = prefs(ConstantValue.registration_data);
		HttpURLConnection c = (HttpURLConnection) new URL(AuthenticationURL.addFavoriteProductURL).openConnection();
		c.setDoOutput(true);
		// The parameters are sent as an unencoded form body, which works only because none of
		// these values contain '&' or '='.
		c.getOutputStream().write(("user_id=" + p.getString(ConstantValue.current_login_user_id, "") + "&session_id="
				+ p.getString(ConstantValue.session_id, "") + "&token=" + p.getString(ConstantValue.token, "") + "&product_id="
				+ productId).getBytes(StandardCharsets.ISO_8859_1));
		// Reading the whole response blocks until the server has handled the request, so the
		// favourite exists before the test goes on; the body itself is ignored.
		c.getInputStream().readAllBytes();
	}

	/** The screen the main screen or one of its tabs started, which now covers the main screen. */
	static <T extends Activity> T startedScreen(Class<T> cls) {
		Intent intent = started();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Pausing and stopping the main screen before building the new one reproduces the order
		// Android uses when a screen is covered, which `backTo()` then reverses.
		controller.pause().stop();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Picks the brand of this name in Product_Brand_List once its list shows. */
	static void pickBrand(Product_Brand_List brands, String name) {
		ListView list = brands.findViewById(R.id.brand_listView);
		until(() -> list.getCount() > 0);
		int i = 0;
		// Each row is inflated fresh through the adapter, so the search also covers rows outside
		// the visible area.
		while (!texts(list.getAdapter().getView(i, null, list)).contains(name))
			i++;
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		// Choosing a brand is expected to close the picker at once, leaving its result for
		// `backTo()` to deliver.
		assertTrue(brands.isFinishing());
	}

	/** The next screen the app started. */
	static Intent started() {
		// Each call takes the oldest started intent off the application's queue, so the calls must
		// follow the order in which screens were launched.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void markAndUnmarkFavourite() {
		// Index 2 is the nearby tab, whose list lives in the activity tagged "map".
		Product_List main = main(true, 2);
		ListView list = ((NearTab) tab(main, "map")).findViewById(R.id.mapProductListView);
		row(list, 0).findViewById(R.id.favorites_mark).performClick();
		// Tapping the heart saves product 1 for user 101 on the server; the wait covers the
		// asynchronous request.
		until(() -> server.favorites("101").contains("1"));
		Product_List.tabHost.setCurrentTab(1);
		FavoritesTab fav = tab(main, "favorites");
		PullToRefreshListView favList = fav.findViewById(R.id.productListView);
		// The favourites tab reloads from the server, so the marked deal shows up there without a
		// restart.
		until(() -> texts(favList).contains("Nordlicht winter coats"));
		Product_List.tabHost.setCurrentTab(2);
		CheckBox heart = row(list, 0).findViewById(R.id.favorites_mark);
		// Returning to the nearby tab, the heart on the same row is expected to reflect the saved
		// favourite.
		assertTrue(heart.isChecked());
		heart.performClick();
		// A second tap removes the favourite, leaving the server list for user 101 empty.
		until(() -> server.favorites("101").isEmpty());
	}

	@Test
	public void heartLoggedOutAsksToLogIn() {
		// No login happens here, so tapping the heart asks the user to log in instead of saving
		// anything.
		Product_List main = main(false, 2);
		ListView list = ((NearTab) tab(main, "map")).findViewById(R.id.mapProductListView);
		CheckBox heart = row(list, 0).findViewById(R.id.favorites_mark);
		heart.performClick();
		// The check mark stays cleared, because nothing was saved while logged out.
		assertFalse(heart.isChecked());
		assertTrue(dialogTexts(), dialogTexts().contains(string(R.string.Login)));
		ShadowDialog.getLatestDialog().findViewById(R.id.loginBTN).performClick();
		next(main, LoginScreen.class);
	}

	@Test
	public void seeFavourites() throws Exception {
		// `addFavourite()` needs the session from a real login, so login runs before `main()` and
		// `main()` is told not to log in again.
		login();
		addFavourite("13");
		Product_List main = main(false, 1);
		FavoritesTab fav = tab(main, "favorites");
		PullToRefreshListView favList = fav.findViewById(R.id.productListView);
		// Tapping the favourite row opens the detail screen for product 13, which was added
		// through the server above.
		row(favList.getRefreshableView(), 0).performClick();
		Intent detail = started();
		assertEquals(Product_Detail_View.class.getName(), detail.getComponent().getClassName());
		assertEquals("13", detail.getStringExtra("product_id"));
		// The action-bar back icon on the favourites tab leads back to tab 0.
		main.getActionBar().getCustomView().findViewById(R.id.product_back_icon).performClick();
		assertEquals(0, Product_List.tabHost.getCurrentTab());
	}

	@Test
	public void favouritesLoggedOut() {
		// Opening the favourites tab while logged out shows a dialog at once; cancelling it sends
		// the user back to tab 0.
		Product_List main = main(false, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBTN).performClick();
		assertEquals(0, Product_List.tabHost.getCurrentTab());
		Product_List.tabHost.setCurrentTab(1);
		// The dialog's login button starts LoginScreen and also moves the main screen back to tab
		// 0 while the user logs in.
		ShadowDialog.getLatestDialog().findViewById(R.id.loginBTN).performClick();
		assertEquals(0, Product_List.tabHost.getCurrentTab());
		assertEquals(LoginScreen.class.getName(), started().getComponent().getClassName());
		controller.pause().stop();
		login();
		// Request code 2, routed to the main screen itself, is what brings it to the favourites
		// tab once the user is logged in.
		backTo(null, 2);
		assertEquals(1, Product_List.tabHost.getCurrentTab());
	}

	@Test
	public void noFavouritesGoesBackToDeals() {
		main(true, 1);
		// An empty favourites list shows this message and returns the user to tab 0.
		until(() -> dialogTexts().contains("You have no favourite deals here."));
		assertEquals(0, Product_List.tabHost.getCurrentTab());
	}

	@Test
	public void failedLoadsShowTheirAlerts() {
		login();
		// Stopping the server after login keeps the stored session while making every tab's load
		// fail.
		server.stop();
		main(false, 1);
		// Each tab shows its own string when its load fails: first favourites, then nearby after
		// switching to it.
		until(() -> shown(string(R.string.no_favorite_product)) > 0);
		Product_List.tabHost.setCurrentTab(2);
		until(() -> shown(string(R.string.near_by_no_product_found)) > 0);
	}

	/** From a favourites tab, the location row's picker: Germany, then Munich. */
	static CountryandCity pickMunich(Activity fav) {
		// The location row on the favourites tab starts the picker through the main screen, so
		// `startedScreen()` can build it.
		fav.findViewById(R.id.product_country_layout).performClick();
		CountryandCity place = startedScreen(CountryandCity.class);
		ListView countries = place.findViewById(R.id.County_List);
		until(() -> countries.getCount() > 0);
		// The first country row is taken; later assertions rely on it being Germany.
		countries.performItemClick(row(countries, 0), 0, 0);
		ListView cities = place.findViewById(R.id.City_List_View);
		until(() -> texts(cities).contains("Munich"));
		// The second city row is tapped, and the tests that call this expect it to select Munich.
		cities.performItemClick(row(cities, 1), 1, 0);
		// Idling for a second lets delayed tasks that store the choice and finish the picker run
		// before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return place;
	}

	@Test
	public void placeForFavourites() throws Exception {
		login();
		// Two favourites are added through the server, so the list can be seen shrinking to the
		// one in Munich and growing back after the filter is cleared.
		addFavourite("1");
		addFavourite("13");
		Product_List main = main(false, 1);
		FavoritesTab fav = tab(main, "favorites");
		PullToRefreshListView favList = fav.findViewById(R.id.productListView);
		until(() -> favList.getRefreshableView().getCount() == 2);
		assertTrue(pickMunich(fav).isFinishing());
		// Request code 1 sent to the favourites tab makes it reload with the chosen place.
		backTo("favorites", 1);
		until(() -> texts(favList).contains("Kaiser Uhren diver watch") && !texts(favList).contains("Nordlicht"));
		assertTrue(texts(fav).contains("Munich, Germany"));
		// The clear icon drops the place filter: the full list comes back and the row shows the
		// default label again.
		fav.findViewById(R.id.clearIcon).performClick();
		until(() -> texts(favList).contains("Nordlicht"));
		assertTrue(texts(fav).contains(string(R.string.Country_City)));
	}

	@Test
	public void nearbyDeals() {
		Product_List main = main(true, 2);
		NearTab near = tab(main, "map");
		ListView list = near.findViewById(R.id.mapProductListView);
		until(() -> list.getCount() > 0);
		String shown = texts(list);
		// Rows are expected in order of distance from the GPS fix, with each row's title, offer
		// and distance in kilometres.
		assertTrue(shown, shown.startsWith("Nordlicht winter coats\n20% off\n0.6Km\nAlpenrose eau de parfum"));
		main.getActionBar().getCustomView().findViewById(R.id.actionBarLabel).performClick();
		until(() -> dialogTexts().contains("Watches & Jewellery"));
		// Picking item 3 in the category dialog reloads the list with only that category's deals.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.SelectCountryList)).performItemClick(3);
		until(() -> texts(list).startsWith("Kaiser Uhren chronograph\n10% cash back\n"));
		shown = texts(list);
		assertTrue(shown, shown.contains("Goldkrone gold earrings") && !shown.contains("Nordlicht") && !shown.contains("Alpenrose"));
		near.findViewById(R.id.select_brand_layout).performClick();
		Product_Brand_List brands = startedScreen(Product_Brand_List.class);
		// The brand picker is told, through this extra, that the nearby tab opened it.
		assertTrue(brands.getIntent().getBooleanExtra("map_product_brand_flag", false));
		pickBrand(brands, "Kaiser Uhren");
		// Request code 4 sent to the "map" tab applies the chosen brand as a second filter on top
		// of the category.
		backTo("map", 4);
		until(() -> texts(list).startsWith("Kaiser Uhren chronograph") && !texts(list).contains("Goldkrone"));
		assertTrue(texts(near).contains("Kaiser Uhren"));
	}

	@Test
	public void nearbyWithLocationOffOpensSettings() {
		// `gpsAt()` is never called here, so no location provider is turned on and the nearby tab
		// asks for location services.
		controller = Robolectric.buildActivity(Product_List.class).setup();
		Product_List.tabHost.setCurrentTab(2);
		assertTrue(dialogTexts(), dialogTexts().contains("Please enable Location Services and GPS"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's queued work, which starts the system location settings screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
	}
}
