/*
 * Drives the payment-account flow end to end under Robolectric. Each test logs in through
 * LoginScreen with login, which fills the credentials, clicks login and passes the screen to next
 * to get the activity the test expects. save clicks saveBTN and waits until a dialog shows the
 * expected text, so validation errors and server replies are both checked through the dialogs they
 * raise. Results are read back from the registration_data preferences through stored and from the
 * server's user record. Closing the success dialog then leads on to SelectDealOnCountryCity, or
 * back from the More screen.
 */
package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.MoreOptions.ChangePaymentService;
import com.selvoro.MoreOptions.More_Options;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4: choosing the payment account after login, and changing it from More. */
public class PaymentTest extends AppTest {

	/** Logs in on LoginScreen as a user does and returns the screen it opens. */
	private static <T extends Activity> T login(String email, String password, Class<T> opens) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.email_text_field)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// Which activity comes back depends on the account: the mia account lands on
		// Payment_Service and the demo account on SelectDealOnCountryCity, as the tests' calls
		// show.
		return next(login, opens);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void save(Activity a, String shows) {
		a.findViewById(R.id.saveBTN).performClick();
		// Waiting on the dialog text, rather than checking once, lets the save request finish
		// before the test goes on; the same helper checks error and success messages alike.
		until(() -> dialogTexts().contains(shows));
	}

	/**
	 * Fills every bank transfer field with the values the first test uses, so later asserts can
	 * check that the bank name survives a failed save.
	 */
	private static void bank(Activity a) {
		a.findViewById(R.id.bank_transfer).performClick();
		type(a, R.id.city, "Hong Kong");
		type(a, R.id.CountryField, "China");
		type(a, R.id.Bankname, "Harbour Bank");
		type(a, R.id.SWIFT, "HRBKHKHH");
		type(a, R.id.Benificiary, "Mia Wong");
		type(a, R.id.AccountNumber, "123-456-789");
	}

	private static String bankName(Activity a) {
		return ((EditText) a.findViewById(R.id.Bankname)).getText().toString();
	}

	private static String stored(String key) {
		// Gives null when the key was never written, which lets asserts tell an unset value apart
		// from an empty string.
		return prefs(ConstantValue.registration_data).getString(key, null);
	}

	@Test
	public void choosePaymentAccount() {
		Payment_Service screen = login("mia@retailgroup.example", "mia12345", Payment_Service.class);
		// Saving with mobile_email empty raises the email-or-mobile error first; text that is
		// neither a phone number nor an email then raises the invalid one.
		save(screen, string(R.string.err_msg_Email_Mobile));
		type(screen, R.id.mobile_email, "not an account");
		save(screen, string(R.string.err_msg_invalid_phone_numbe_or_email));

		screen.findViewById(R.id.bank_transfer).performClick();
		type(screen, R.id.city, "Hong Kong");
		type(screen, R.id.CountryField, "China");
		type(screen, R.id.Bankname, "Harbour Bank");
		// While SWIFT, beneficiary and account number are still empty, bank transfer refuses to
		// save and asks for all details; these three are filled before the successful save.
		save(screen, string(R.string.err_msg_enter_all_detail));
		type(screen, R.id.SWIFT, "HRBKHKHH");
		type(screen, R.id.Benificiary, "Mia Wong");
		type(screen, R.id.AccountNumber, "123-456-789");
		save(screen, "Your payment details have been saved.");

		// After the bank save the stored payment selection must be "3" and the bank name is kept
		// locally, while the account number is checked on the server's record.
		assertEquals("3", stored(ConstantValue.payment_method_select));
		assertEquals("Harbour Bank", stored(ConstantValue.bank_name));
		assertEquals("123-456-789", server.user("mia@retailgroup.example").get("bank_account_number"));
		// Clicking OkLayout on the success dialog is what sends the user on to
		// SelectDealOnCountryCity.
		ShadowDialog.getLatestDialog().findViewById(R.id.OkLayout).performClick();
		next(screen, SelectDealOnCountryCity.class);

		More_Options more = Robolectric.buildActivity(More_Options.class).setup().get();
		more.findViewById(R.id.AlipayPay_payPal).performClick();
		String summary = texts(next(more, ChangePaymentService.class));
		// The More screen summary lists the saved bank fields as label and value lines in exactly
		// this order, so a dropped or reordered field fails the check.
		assertTrue(summary, summary.contains("Harbour Bank\nCity\nHong Kong\nCountry\nChina\nSWIFT code\nHRBKHKHH"));
	}

	@Test
	public void serverFailureShowsItsMessage() {
		Payment_Service screen = login("mia@retailgroup.example", "mia12345", Payment_Service.class);
		// Overwriting session_id with "ended" makes the server reject the next save, so the dialog
		// shows the server's own message.
		prefs(ConstantValue.registration_data).edit().putString(ConstantValue.session_id, "ended").commit();
		type(screen, R.id.mobile_email, "+85291234567");
		save(screen, "Your session has ended. Please log in again.");
		// A rejected save must leave the stored selection at "0" rather than the chosen method.
		assertEquals("0", stored(ConstantValue.payment_method_select));
		ShadowDialog.getLatestDialog().findViewById(R.id.OkLayout).performClick();
		bank(screen);
		save(screen, "Your session has ended.");
		// The bank form keeps what was typed after the failure, so the user need not enter it
		// again.
		assertEquals("Harbour Bank", bankName(screen));
	}

	@Test
	public void failedChangeIsToldAndKeepsTheBankDetails() {
		// The demo account already has a payment account, so login goes straight to
		// SelectDealOnCountryCity and the change screen opens on a summary.
		login("demo@retailgroup.example", "demo1234", SelectDealOnCountryCity.class);
		More_Options more = Robolectric.buildActivity(More_Options.class).setup().get();
		more.findViewById(R.id.AlipayPay_payPal).performClick();
		ChangePaymentService screen = next(more, ChangePaymentService.class);
		// ChangeBTN switches the summary to the editable form before bank() fills it.
		screen.findViewById(R.id.ChangeBTN).performClick();
		bank(screen);
		// Once the http.proxyPort system property is set, the save is expected to fail, and the
		// app shows its generic wrong_msg instead of a server message.
		System.setProperty("http.proxyPort", "1");
		save(screen, string(R.string.wrong_msg));
		assertEquals("Harbour Bank", bankName(screen));
	}

	@Test
	public void laterAndLoggedOutRouting() {
		Payment_Service screen = login("mia@retailgroup.example", "mia12345", Payment_Service.class);
		// Choosing Later skips payment setup, and the stored selection stays an empty string.
		screen.findViewById(R.id.Later_Link).performClick();
		next(screen, SelectDealOnCountryCity.class);
		assertEquals("", stored(ConstantValue.payment_method_select));

		// Clearing current_login_user_id leaves no logged-in user. With the flag extra,
		// Payment_Service still moves on to deal selection; without it, the screen returns to
		// LoginScreen.
		prefs(ConstantValue.registration_data).edit().putString(ConstantValue.current_login_user_id, "").commit();
		Payment_Service skipped = Robolectric.buildActivity(Payment_Service.class,
				new Intent().putExtra("flag", true)).setup().get();
		next(skipped, SelectDealOnCountryCity.class);
		Payment_Service loggedOut = Robolectric.buildActivity(Payment_Service.class).setup().get();
		next(loggedOut, LoginScreen.class);
	}

	@Test
	public void seeAndChangePaymentAccount() {
		login("demo@retailgroup.example", "demo1234", SelectDealOnCountryCity.class);
		More_Options more = Robolectric.buildActivity(More_Options.class).setup().get();
		more.findViewById(R.id.AlipayPay_payPal).performClick();
		ChangePaymentService screen = next(more, ChangePaymentService.class);
		// The summary shows the PayPal label, with the account's email on the next line.
		assertTrue(texts(screen).contains(string(R.string.Paypal) + "\ndemo@retailgroup.example"));

		screen.findViewById(R.id.alipayLabel).performClick();
		// Tapping alipayLabel starts an ACTION_VIEW intent; only its action is checked, not its
		// target.
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
		screen.findViewById(R.id.ChangeBTN).performClick();
		screen.findViewById(R.id.paypal_method).performClick();
		type(screen, R.id.mobile_email, "+4917012345678");
		// With PayPal chosen, a phone number is refused as an invalid email, though
		// Payment_Service accepts one in the session test.
		save(screen, string(R.string.err_msg_invalid_email));
		type(screen, R.id.mobile_email, "demo.pay@retailgroup.example");
		save(screen, "Your payment details have been saved.");
		ShadowDialog.getLatestDialog().findViewById(R.id.OkLayout).performClick();

		// Confirming the success dialog finishes the change screen and sets RESULT_OK.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("demo.pay@retailgroup.example", stored(ConstantValue.payment_mobile_and_email));
		assertEquals("demo.pay@retailgroup.example", server.user("demo@retailgroup.example").get("payment_account_info"));
	}

	@Test
	public void fieldHint() {
		Payment_Service screen = login("mia@retailgroup.example", "mia12345", Payment_Service.class);
		screen.findViewById(R.id.bank_transfer).performClick();
		// The touch position depends on the laid-out width of SWIFT, so the test waits until
		// layout gives the field a right edge above zero.
		until(() -> screen.findViewById(R.id.SWIFT).getRight() > 0);
		TextView swift = screen.findViewById(R.id.SWIFT);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP one pixel inside the right edge opens a popup with the SWIFT help text; the
		// y of 10 only has to fall inside the view.
		swift.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, swift.getRight() - 1, 10, 0));
		assertEquals(string(R.string.SWIFTMessage),
				texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).trim());
	}
}
