package com.selvoro;

import static com.selvoro.FavoritesNearbyTest.addFavourite;
import static com.selvoro.FavoritesNearbyTest.backTo;
import static com.selvoro.FavoritesNearbyTest.login;
import static com.selvoro.FavoritesNearbyTest.main;
import static com.selvoro.FavoritesNearbyTest.pickBrand;
import static com.selvoro.FavoritesNearbyTest.pickMunich;
import static com.selvoro.FavoritesNearbyTest.row;
import static com.selvoro.FavoritesNearbyTest.started;
import static com.selvoro.FavoritesNearbyTest.startedScreen;
import static com.selvoro.FavoritesNearbyTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selvoro.TabBar.Tablet.DealTab_Tablet;
import com.selvoro.TabBar.Tablet.FavoritesTab_Tablet;
import com.selvoro.TabBar.Tablet.NearTab_Tablet;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Issue 13: the tablet tabs (sw600dp), their grids and adapters. */
@Config(qualifiers = "sw600dp-w600dp-h960dp-mdpi")
public class TabletTest extends AppTest {

	static GridView grid(View tab) {
		return ((PullToRefreshGridView) tab.findViewById(R.id.productGridView)).getRefreshableView();
	}

	/** The grid's rows as the adapter draws them, one text block each. */
	static String cells(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++)
			sb.append(texts(grid.getAdapter().getView(i, null, grid))).append('|');
		return sb.toString();
	}

	@Test
	public void dealsOnTablet() {
		Product_List main = main(true, 0);
		assertEquals(View.GONE, Product_List.tabHost.getTabWidget().getChildTabViewAt(3).getVisibility());
		GridView grid = grid(((DealTab_Tablet) tab(main, "nearBy")).getWindow().getDecorView());
		until(() -> grid.getCount() == 10);
		assertEquals(2, grid.getNumColumns());
		row(grid, 0);
		grid.scrollListBy(30); // the first row partly off screen: a pull down scrolls, it does not reload
		assertFalse(main.getLocalActivityManager().getActivity("nearBy").findViewById(R.id.swipeRefreshLayout).isEnabled());
		grid.setSelection(9);
		until(() -> grid.getCount() == 20);
		((TextView) main.getActionBar().getCustomView().findViewById(R.id.actionBarLabel)).performClick();
		ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.SelectCountryList);
		until(() -> categories.getCount() > 1);
		categories.performItemClick(row(categories, 3), 3, 0);
		until(() -> cells(grid).startsWith("Goldkrone gold earrings"));
		main.getLocalActivityManager().getActivity("nearBy").findViewById(R.id.select_brand_layout).performClick();
		pickBrand(startedScreen(Product_Brand_List.class), "Kaiser Uhren");
		backTo("nearBy", 5);
		until(() -> cells(grid).startsWith("Kaiser Uhren chronograph") && !cells(grid).contains("Goldkrone"));
		grid.setSelection(0);
		row(grid, 0).findViewById(R.id.product_image_name).performClick();
		Intent detail = started();
		assertEquals(Product_Detail_View.class.getName(), detail.getComponent().getClassName());
		assertEquals("6", detail.getStringExtra("product_id"));
	}

	@Test
	public void favouritesOnTablet() throws Exception {
		login();
		addFavourite("1");
		addFavourite("13");
		Product_List main = main(false, 1);
		FavoritesTab_Tablet fav = tab(main, "favorites");
		GridView grid = grid(fav.getWindow().getDecorView());
		until(() -> grid.getCount() == 2);
		pickMunich(fav);
		backTo("favorites", 1);
		until(() -> grid.getCount() == 1 && cells(grid).contains("Kaiser Uhren diver watch"));
		fav.findViewById(R.id.clearIcon).performClick();
		until(() -> grid.getCount() == 2);
		row(grid, 1).performClick();
		assertEquals("13", started().getStringExtra("product_id"));
	}

	@Test
	public void noFavouritesOnTabletGoesBackToDeals() {
		main(true, 1);
		until(() -> dialogTexts().contains("You have no favourite deals here."));
		assertEquals(0, Product_List.tabHost.getCurrentTab());
	}

	@Test
	public void nearbyOnTablet() {
		Product_List main = main(true, 2);
		NearTab_Tablet near = tab(main, "map");
		GridView grid = grid(near.getWindow().getDecorView());
		until(() -> grid.getCount() > 0);
		assertTrue(cells(grid), cells(grid).startsWith("Nordlicht winter coats\n20% off\n0.6 Km\n|Alpenrose eau de parfum"));
		CheckBox heart = row(grid, 0).findViewById(R.id.favorites_mark);
		heart.performClick();
		until(() -> server.favorites("101").contains("1"));
		near.findViewById(R.id.select_brand_layout).performClick();
		Product_Brand_List brands = startedScreen(Product_Brand_List.class);
		assertTrue(brands.getIntent().getBooleanExtra("map_product_brand_flag", false));
		pickBrand(brands, "Silverline");
		backTo("map", 4);
		until(() -> cells(grid).contains("Silverline") && !cells(grid).contains("Nordlicht"));
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
	public void nearbyHeartOnTabletLoggedOut() {
		Product_List main = main(false, 2);
		GridView grid = grid(((NearTab_Tablet) tab(main, "map")).getWindow().getDecorView());
		CheckBox heart = row(grid, 0).findViewById(R.id.favorites_mark);
		assertEquals(3, grid.getNumColumns());
		heart.performClick();
		assertFalse(heart.isChecked());
		assertTrue(dialogTexts(), dialogTexts().contains(string(R.string.Login)));
	}
}
