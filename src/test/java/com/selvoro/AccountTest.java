/*
 * Each test starts from LoginScreen through Robolectric, acts on its fields and buttons, and
 * checks results in three places. These are the users the server object holds, the
 * registration_data preferences, and the alert texts or the next activity started. The helpers
 * poll with until for work that finishes in the background and fetch the started activity with
 * next. The order of assertions therefore follows the order of screens.
 */
package com.selvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.selvoro.Constant.ConstantValue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3: sign up, log in, skip login and forgot password, from LoginScreen as activation opens it. */
public class AccountTest extends AppTest {

	/**
	 * The showPreviousActivity extra decides whether a finished login or skip returns to the
	 * opener, finishing with nothing started, instead of moving on.
	 */
	private static LoginScreen login(boolean showPrevious) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class).putExtra(ConstantValue.showPreviousActivity, showPrevious);
		return Robolectric.buildActivity(LoginScreen.class, i).setup().get();
	}

	private static void logIn(LoginScreen l, String email, String password) {
		l.email_login.setText(email);
		l.password.setText(password);
		l.login_BTN.performClick();
	}

	/**
	 * registration_data holds the logged-in user, session, token and payment choices that these
	 * tests check.
	 */
	private static SharedPreferences reg() {
		return prefs(ConstantValue.registration_data);
	}

	/** Opens SignUp from LoginScreen and waits for the server's countries in its country dialog. */
	private static SignUp signUp() {
		LoginScreen l = login(false);
		l.register_link.performClick();
		SignUp s = next(l, SignUp.class);
		// Waits until the country dialog's list holds the five countries the server lists, so that
		// a country can be picked.
		until(() -> s.lv.getAdapter() != null && s.lv.getAdapter().getCount() == 5);
		return s;
	}

	private static void pickCountry(SignUp s, String name) {
		s.CountryOfResidence.performClick();
		assertTrue(s.dialog.isShowing());
		int i = 0;
		// Searches by name because the server sets the list order; a name that is not in the list
		// ends in an exception.
		while (!s.countryListHasMap.get(i).get("country_name").equals(name))
			i++;
		// Clicks the row through the list, so SignUp's own item listener fills the country field.
		s.lv.performItemClick(s.lv.getAdapter().getView(i, null, s.lv), i, i);
		assertEquals(name, s.CountryOfResidence.getText().toString());
	}

	private static void submit(SignUp s, String email, String password) {
		s.email_text_field_sign_up.setText(email);
		s.password_text_field_sign_up.setText(password);
		s.sign_up.performClick();
	}

	@Test
	public void signUp_createsUserAndOpensPaymentService() {
		// Sets the agency flag and id as activation would, so the assertions can show the id
		// reaching the server with the new user.
		reg().edit().putBoolean(ConstantValue.agency_flag, true).putString(ConstantValue.agency_id, "3").commit();
		SignUp s = signUp();
		pickCountry(s, "Switzerland");
		submit(s, "lea@example.org", "zurich7");
		// The welcome alert shows only after the server has answered, so the user record and the
		// stored session can be checked from here.
		until(() -> dialogTexts().contains(string(R.string.alert_txt_Enjoy_Kauf)));
		Map<String, String> user = server.user("lea@example.org");
		assertEquals("zurich7", user.get("password"));
		assertEquals("4", user.get("country"));
		assertEquals("3", user.get("agency_id"));
		assertEquals("lea@example.org", reg().getString(ConstantValue.login_email, ""));
		assertEquals(user.get("user_id"), reg().getString(ConstantValue.current_login_user_id, ""));
		assertFalse(reg().getString(ConstantValue.session_id, "").isEmpty());
		assertFalse(reg().getString(ConstantValue.token, "").isEmpty());
		assertTrue(reg().getBoolean(ConstantValue.notification_flag, false));
		// Pressing OK in that alert is what opens Payment_Service.
		ShadowDialog.getLatestDialog().findViewById(R.id.OkLayout).performClick();
		assertFalse(next(s, Payment_Service.class).isFinishing());
	}

	@Test
	public void signUp_alerts() {
		SignUp s = signUp();
		// Each submit fixes one fault, which shows the order of the checks: country, email,
		// password, then the server's reply for an address already registered.
		submit(s, "lea@example.org", "zurich7");
		until(() -> dialogTexts().contains(string(R.string.err_msg_invalid_select_country)));
		pickCountry(s, "Germany");
		submit(s, "lea@example", "zurich7");
		until(() -> dialogTexts().contains(string(R.string.err_msg_invalid_email)));
		submit(s, "lea@example.org", "");
		until(() -> dialogTexts().contains(string(R.string.err_msg_invalid_password)));
		submit(s, "demo@retailgroup.example", "other1");
		until(() -> dialogTexts().contains("This email is already registered."));
		// None of the rejected submits created a user.
		assertNull(server.user("lea@example.org"));
	}

	@Test
	public void signUp_withoutServer() {
		SignUp s = signUp();
		pickCountry(s, "Germany");
		// Stopped after the countries loaded, so only the submit fails; a fresh SignUp then fails
		// to load its countries and shows the same alert.
		server.stop();
		submit(s, "lea@example.org", "zurich7");
		until(() -> dialogTexts().contains(string(R.string.wrong_msg)));
		ShadowDialog.getLatestDialog().dismiss();
		LoginScreen l = login(false);
		l.register_link.performClick();
		next(l, SignUp.class);
		until(() -> dialogTexts().contains(string(R.string.wrong_msg)));
	}

	@Test
	public void logIn_storesUserAndOpensDeals() {
		LoginScreen l = login(false);
		// Spaces around both values show that login trims them before sending.
		logIn(l, " demo@retailgroup.example ", "demo1234 ");
		next(l, SelectDealOnCountryCity.class);
		assertEquals("101", reg().getString(ConstantValue.current_login_user_id, ""));
		assertEquals("+4917012345678", reg().getString(ConstantValue.phone_number, ""));
		assertEquals("2", reg().getString(ConstantValue.agency_id, ""));
		assertEquals("2", reg().getString(ConstantValue.payment_method_select, ""));
		assertEquals("demo@retailgroup.example", reg().getString(ConstantValue.payment_mobile_and_email, ""));
		assertTrue(reg().getBoolean(ConstantValue.notification_flag, false));
		assertFalse(reg().getString(ConstantValue.session_id, "").isEmpty());
		assertFalse(reg().getString(ConstantValue.token, "").isEmpty());
	}

	@Test
	public void logIn_withoutPaymentMethodOrBackToOpener() {
		LoginScreen l = login(false);
		// A user without a payment method goes to Payment_Service instead of the deals, with
		// payment_method_select stored as "0".
		logIn(l, "mia@retailgroup.example", "mia12345");
		Payment_Service p = next(l, Payment_Service.class);
		assertFalse(p.isFinishing());
		assertEquals("0", reg().getString(ConstantValue.payment_method_select, ""));
		// With showPreviousActivity set, a login returns to the opener: the screen finishes and
		// starts nothing, yet still stores the user's payment method.
		LoginScreen back = login(true);
		logIn(back, "demo@retailgroup.example", "demo1234");
		until(back::isFinishing);
		assertNull(shadowOf(back).getNextStartedActivity());
		assertEquals("2", reg().getString(ConstantValue.payment_method_select, ""));
	}

	@Test
	public void logIn_alerts() {
		LoginScreen l = login(false);
		logIn(l, "demo@retailgroup.example", "wrong");
		until(() -> dialogTexts().contains("The email or password is not correct."));
		logIn(l, "demo@", "demo1234");
		until(() -> dialogTexts().contains(string(R.string.login_email)));
		logIn(l, "demo@retailgroup.example", "  ");
		until(() -> dialogTexts().contains(string(R.string.err_msg_invalid_password)));
		assertEquals("", reg().getString(ConstantValue.current_login_user_id, ""));
	}

	@Test
	public void logIn_againWithoutServer() {
		LoginScreen l = login(false);
		logIn(l, "demo@retailgroup.example", "demo1234");
		next(l, SelectDealOnCountryCity.class);
		// The earlier login leaves nothing that lets a second one pass offline, so the second
		// login alerts and starts no screen.
		server.stop();
		logIn(l, "demo@retailgroup.example", "demo1234");
		until(() -> dialogTexts().contains(string(R.string.wrong_msg)));
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void skipLogin() {
		LoginScreen l = login(false);
		l.SkipLogin.performClick();
		Payment_Service p = next(l, Payment_Service.class);
		// Skipping opens Payment_Service with its flag extra set, and the deals screen follows
		// from there.
		assertTrue(p.getIntent().getBooleanExtra("flag", false));
		next(p, SelectDealOnCountryCity.class);
		LoginScreen back = login(true);
		back.SkipLogin.performClick();
		assertTrue(back.isFinishing());
		assertNull(shadowOf(back).getNextStartedActivity());
	}

	/** Opens Forgot_Password from LoginScreen after the first start fetched the settings and SignUp kept the details. */
	private Forgot_Password forgot(String email) {
		// The first start fills settings_data with the mail texts and the admin address that
		// Forgot_Password reads; until waits for the first-start flag to drop.
		Robolectric.buildActivity(MobileCodeActivation.class).setup();
		until(() -> !prefs(ConstantValue.settings_data).getBoolean(ConstantValue.firts_time_app_installed, true));
		// Keeps the email and password the way SignUp keeps them.
		reg().edit().putString(ConstantValue.email_id, "lea@example.org").putString(ConstantValue.password, "zurich7").commit();
		LoginScreen l = login(false);
		l.forgot_password_link.performClick();
		Forgot_Password f = next(l, Forgot_Password.class);
		((EditText) f.findViewById(R.id.email_for_forgot_password)).setText(email);
		f.findViewById(R.id.send_forgot_password).performClick();
		return f;
	}

	@Test
	public void forgotPassword_mailsTheKeptDetails() {
		// A leading space and a different letter case still match the kept address; the mail goes
		// to the trimmed address with the case as typed.
		Forgot_Password f = forgot(" Lea@example.org");
		Intent chooser = shadowOf(f).getNextStartedActivity();
		// The chooser carries the mail intent as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "Lea@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Kauf: your login details", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Here are the login details of your Kauf account.\n\nEmail: Lea@example.org\nPassword: zurich7\n\n"
				+ "Questions? Write to support@retailgroup.example", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(f.isFinishing());
	}

	@Test
	public void forgotPassword_alerts() {
		Forgot_Password f = forgot("lea@");
		until(() -> dialogTexts().contains(string(R.string.err_msg_invalid_email)));
		((EditText) f.findViewById(R.id.email_for_forgot_password)).setText("max@example.org");
		// A well-formed address that is not the kept one gets its own alert; neither alert starts
		// a mail or closes the screen.
		f.findViewById(R.id.send_forgot_password).performClick();
		until(() -> dialogTexts().contains(string(R.string.forgot_password_unknown_email)));
		assertNull(shadowOf(f).getNextStartedActivity());
		assertFalse(f.isFinishing());
	}
}
