/*
 * Tests the deal detail screen. openDeal seeds a Berlin position, opens the deals tab, finds the
 * named row and starts Product_Detail_View from its click. The helpers chain the purchase flow:
 * openPurchase taps the scan-receipt area and returns the newest AlertDialog, and fill types the
 * receipt number and amount. photo then runs CustomCameraActivity for a result and hands that
 * result back to the detail screen. Tests cover the shown fields and slider, the call, website and
 * map links, store-code unlocking, sending a receipt, redeeming points, a user without payment
 * method or points, and the camera path.
 */
package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.MapActivity;
import com.selvoro.MoreOptions.ChangePaymentService;
import com.selvoro.TabBar.DealTab;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: a deal's detail, its call, website and map, the store code and the purchase with a receipt. */
public class DealDetailTest extends AppTest {

	/** Logs in on a login screen opened from a screen it returns to. */
	static void login(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.email_text_field)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// A login screen opened with showPreviousActivity returns to its caller on success, so
		// finishing is the sign that the login worked.
		login.findViewById(R.id.login_button).performClick();
		until(login::isFinishing);
	}

	static void login(String email, String password) {
		// The showPreviousActivity extra makes the login screen return instead of moving on, which
		// login(Activity, ...) relies on.
		login(Robolectric.buildActivity(LoginScreen.class, new Intent().putExtra(ConstantValue.showPreviousActivity, true))
				.setup().get(), email, password);
	}

	/** Opens the named deal from the deals tab, as a returning user who picked Berlin by location. */
	static Product_Detail_View openDeal(String name) {
		// DEAL_TAB_CURRENT_LOCATION true with latitude 52.52 and longitude 13.405 makes the deals
		// tab load deals around that position.
		prefs(ConstantValue.registration_data).edit().putBoolean(ConstantValue.DEAL_TAB_CURRENT_LOCATION, true)
				.putString(ConstantValue.product_lati_DEAL_TAB_CURRENT_LOCATION, "52.52")
				.putString(ConstantValue.product_longi_DEAL_TAB_CURRENT_LOCATION, "13.405").commit();
		// An installed app is signed; the detail screen logs its key hash.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.selvoro").signatures =
				new Signature[] { new Signature("0102") };
		Activity deals = Robolectric.buildActivity(DealTab.class).setup().get();
		ListView list = ((PullToRefreshListView) deals.findViewById(R.id.productListView)).getRefreshableView();
		// The list fills asynchronously, so the adapter stays empty until the first reply is
		// handled.
		until(() -> list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows come from the adapter with no recycled view, so deals scrolled out of sight are
			// searched too.
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(name)) {
				row.findViewById(R.id.product_image_name).performClick();
				return next(deals, Product_Detail_View.class);
			}
		}
		throw new AssertionError("no deal " + name);
	}

	static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Taps the receipt icon, does the action on the camera screen, and hands its result back. */
	static void photo(Product_Detail_View detail, AlertDialog purchase, Consumer<CustomCameraActivity> action) {
		purchase.findViewById(R.id.CaptureIcon).performClick();
		// The receipt icon starts the camera for a result. The recorded request's intent is what
		// the result is later matched against.
		ShadowActivity.IntentForResult call = shadowOf(detail).getNextStartedActivityForResult();
		CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, call.intent).setup().get();
		action.accept(camera);
		// The action must end the camera screen, or there is no result to hand back.
		assertTrue(camera.isFinishing());
		// The camera's own result code and data are passed on, so a camera left without a picture
		// reaches the dialog that way too.
		shadowOf(detail).receiveResult(call.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
	}

	/** Picks the receipt from the gallery (a file Uri). */
	static final Consumer<CustomCameraActivity> GALLERY = camera -> {
		camera.findViewById(R.id.galleryBTN).performClick();
		Intent pick = started(camera);
		// The camera's gallery button starts an ACTION_PICK. Answering it with a file Uri gives
		// the chosen image.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/server/img/c1.png").getAbsoluteFile())));
	};

	static AlertDialog openPurchase(Product_Detail_View detail) {
		detail.findViewById(R.id.scanReceiptLayout).performClick();
		// The newest AlertDialog is taken as the purchase dialog, so this must run right after the
		// tap.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void fill(AlertDialog purchase, String receipt, String amount) {
		((EditText) purchase.findViewById(R.id.receiptNumber)).setText(receipt);
		((EditText) purchase.findViewById(R.id.salesAmount)).setText(amount);
	}

	static int imageRes(ImageView view) {
		// Compares drawables by the resource id Robolectric records when they are loaded.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void seeADeal() {
		Product_Detail_View detail = openDeal("Nordlicht winter coats");
		String shown = texts(detail);
		for (String s : new String[] { "Nordlicht winter coats", "20% off", "Warm wool coats for the Berlin winter.",
				"Valid on full-price coats.", "Alexanderplatz 9, 10178 Berlin", "Mon-Sat 10:00-20:00", "+49 30 5550101",
				string(R.string.Scan_Receipt), string(R.string.for_validation) })
			assertTrue(s, shown.contains(s));
		assertEquals(R.drawable.bg_tile_bottom_amount_type_cash, imageRes(detail.findViewById(R.id.gift_cash_mark)));
		SliderLayout slider = detail.findViewById(R.id.slider);
		assertTrue(slider.getCurrentSlider().getUrl().endsWith("/c1.png"));
		// Moving without animation changes the current slide at once, from the first image to the
		// second.
		slider.moveNextPosition(false);
		assertTrue(slider.getCurrentSlider().getUrl().endsWith("/g1.png"));
	}

	@Test
	public void callWebsiteAndMap() {
		Product_Detail_View detail = openDeal("Nordlicht winter coats");
		detail.findViewById(R.id.phoneLBL).performClick();
		Intent call = started(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes into the tel: Uri as shown, spaces included.
		assertEquals("tel:+49 30 5550101", call.getDataString());
		detail.findViewById(R.id.webSiteLBL).performClick();
		assertEquals("http://www.nordlicht.example", started(detail).getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the map ignores taps within a second of start-up
		detail.findViewById(R.id.mapImageView).performClick();
		MapActivity map = next(detail, MapActivity.class);
		SubsamplingScaleImageView image = map.findViewById(R.id.imageView);
		// The map image loads in the background, so the test waits until the view holds it.
		until(image::hasImage);
		// The phone's screen is not over 700 px wide: map_image1 shows.
		assertTrue(UrlImageViewHelper.getCachedBitmap(map.getIntent().getStringExtra("map_image1")) != null);
		assertEquals(null, UrlImageViewHelper.getCachedBitmap(map.getIntent().getStringExtra("map_image2")));
		map.findViewById(R.id.close).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void websiteWithoutHttpIsRefused() {
		Product_Detail_View detail = openDeal("Silverline tablet");
		detail.findViewById(R.id.webSiteLBL).performClick();
		assertTrue(dialogTexts().contains(string(R.string.url_not_valid)));
		// A website without http is refused with a dialog, and no activity is started.
		assertEquals(null, started(detail));
	}

	@Test
	public void unlockWithStoreCode() {
		Product_Detail_View detail = openDeal("Nordlicht winter coats");
		detail.findViewById(R.id.scanReceiptLayout).performClick();
		// With no store code entered yet, tapping to scan a receipt asks for the code first.
		assertTrue(dialogTexts().contains(string(R.string.store_code_is_empty)));
		String[][] tries = { { "", string(R.string.store_code_is_empty) }, { "K1002", string(R.string.invalid_store_code) },
				{ "k1001", string(R.string.approved_success_store_code) } };
		for (String[] t : tries) {
			detail.findViewById(R.id.store_code_layout).performClick();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.storeCodeField)).setText(t[0]);
			ShadowDialog.getLatestDialog().findViewById(R.id.okLayout).performClick();
			assertTrue(dialogTexts().contains(t[1]));
		}
		// Once a code is approved, the store-code row is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.store_code_layout).getVisibility());
	}

	@Test
	public void sendReceipt() {
		Product_Detail_View detail = openDeal("Alpenrose skin care set");
		assertTrue(texts(detail).contains(string(R.string.Collect_Kauf_Points)));
		detail.findViewById(R.id.scanReceiptLayout).performClick();
		// Scanning while logged out offers a login button, which opens LoginScreen from the detail
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.loginBTN).performClick();
		login(next(detail, LoginScreen.class), "demo@retailgroup.example", "demo1234");

		AlertDialog purchase = openPurchase(detail);
		// Submitting with nothing filled in marks the receipt icon and the receipt-number field
		// with error drawables.
		purchase.findViewById(R.id.submitBTN).performClick();
		assertEquals(R.drawable.btn_dialog_scan_sales_receipt_error, imageRes(purchase.findViewById(R.id.CaptureIcon)));
		assertEquals(R.drawable.bg_dialog_input_textfield_error,
				shadowOf(purchase.findViewById(R.id.receiptNumber).getBackground()).getCreatedFromResId());
		fill(purchase, "R-77", "42.50");
		photo(detail, purchase, GALLERY);
		// After a photo is attached, the cancel icon shows so it can be removed.
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.ReceiptCancelIcon).getVisibility());
		purchase.findViewById(R.id.submitBTN).performClick();
		until(() -> dialogTexts().contains(string(R.string.purchase_reward_body_gift)));
		List<Map<String, String>> bought = server.purchases("101");
		Map<String, String> last = bought.get(bought.size() - 1);
		// The last purchase stored under 101 must hold product 2, receipt R-77, amount 42.50,
		// collect flag 1 and 0 redeemed points, joined by spaces in that order.
		assertEquals("2 R-77 42.50 1 0", String.join(" ", last.get("product_id"), last.get("purchase_receipt_number"),
				last.get("purchase_amount"), last.get("kauf_collect_redeem_flag"), last.get("redeem_kauf_point")));
	}

	@Test
	public void redeemNeedsPointsAndServerRefusalShows() {
		login("demo@retailgroup.example", "demo1234"); // 1224 points, none pending
		Product_Detail_View detail = openDeal("Alpenrose skin care set");
		for (int i = 0; i < 2; i++) {
			AlertDialog purchase = openPurchase(detail);
			// Receipt numbers R-80 and R-81 tell the two purchases apart in the server's records.
			fill(purchase, "R-8" + i, "10");
			((CheckBox) purchase.findViewById(R.id.redeemPoints)).setChecked(true);
			assertTrue(((CheckBox) purchase.findViewById(R.id.redeemPoints)).isChecked());
			photo(detail, purchase, GALLERY);
			purchase.findViewById(R.id.submitBTN).performClick();
			// Each pass waits for its dialog to close, so the next openPurchase picks up a new
			// dialog.
			until(() -> !purchase.isShowing());
		}
		// The second redeem leaves too few points: the server refuses it and its message shows.
		until(() -> dialogTexts().contains("You need 1000 available points to redeem."));
		List<Map<String, String>> bought = server.purchases("101");
		// From 1224 points the first redeem of 1000 leaves 224, below the 1000 needed. So the
		// second is refused, and the last recorded entry is still R-80.
		assertEquals("1000", bought.get(bought.size() - 1).get("redeem_kauf_point"));
		assertEquals("R-80", bought.get(bought.size() - 1).get("purchase_receipt_number"));
	}

	@Test
	public void withoutPaymentMethodOrPointsThePurchaseWaits() {
		login("mia@retailgroup.example", "mia12345"); // no payment account, no points
		Product_Detail_View detail = openDeal("Alpenrose skin care set");
		AlertDialog purchase = openPurchase(detail);
		CheckBox redeem = purchase.findViewById(R.id.redeemPoints);
		redeem.setChecked(true);
		// Without points the box does not stay checked, and a not-enough-points text shows
		// instead.
		assertFalse(redeem.isChecked());
		assertTrue(texts(purchase.getWindow().getDecorView()).contains(string(R.string.txt_not_enough_points)));
		fill(purchase, "R-9", "10");
		photo(detail, purchase, GALLERY);
		purchase.findViewById(R.id.submitBTN).performClick();
		// Without a payment account, submit shows payment instructions; the server records nothing
		// under 102.
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.payment_instructionlayout).getVisibility());
		purchase.findViewById(R.id.payment_instruction).performClick();
		// The instruction link starts ChangePaymentService for a result.
		assertEquals(ChangePaymentService.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(server.purchases("102").isEmpty());
	}

	@Test
	public void cameraPhotoIsUsedAndBackLeavesNone() {
		login("demo@retailgroup.example", "demo1234");
		Product_Detail_View detail = openDeal("Alpenrose skin care set");
		AlertDialog purchase = openPurchase(detail);
		photo(detail, purchase, camera -> {
			camera.findViewById(R.id.captureBTN).performClick();
			// After a capture the use button appears, and tapping it returns the photo.
			assertEquals(View.VISIBLE, camera.findViewById(R.id.useBTN).getVisibility());
			camera.findViewById(R.id.useBTN).performClick();
		});
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.ReceiptCancelIcon).getVisibility());
		// The photo is removed, and the camera is then left with back. The receipt has no image,
		// so the next submit marks the icon as an error again.
		purchase.findViewById(R.id.ReceiptCancelIcon).performClick();
		photo(detail, purchase, CustomCameraActivity::onBackPressed);
		fill(purchase, "R-10", "10");
		purchase.findViewById(R.id.submitBTN).performClick();
		assertEquals(R.drawable.btn_dialog_scan_sales_receipt_error, imageRes(purchase.findViewById(R.id.CaptureIcon)));
	}
}
