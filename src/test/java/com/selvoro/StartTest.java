package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selvoro.Constant.ConstantValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Issue 2: the app's start, activation by agency code or by a code sent by SMS, and the returning user's route. */
public class StartTest extends AppTest {

	private static MobileCodeActivation start() {
		return Robolectric.buildActivity(MobileCodeActivation.class).setup().get();
	}

	private static void enter(Activity a, String code) {
		((EditText) a.findViewById(R.id.activationCode)).setText(code);
		a.findViewById(R.id.activeCodeBTN).performClick();
	}

	@Test
	public void firstStart() {
		MobileCodeActivation a = start();
		for (int id : new int[] { R.id.activationCode, R.id.activeCodeBTN, R.id.requestCodeLBL })
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		until(() -> !prefs(ConstantValue.settings_data).getBoolean(ConstantValue.firts_time_app_installed, true));
		assertEquals("support@retailgroup.example", prefs(ConstantValue.settings_data).getString("admin_email", ""));
		assertEquals("Kauf: your login details",
				prefs(ConstantValue.settings_data).getString(ConstantValue.forgot_passwod_email_subject, ""));
		assertFalse(a.isFinishing());
	}

	@Test
	public void agencyCode() {
		MobileCodeActivation a = start();
		enter(a, " RG-BERLIN-24 ");
		LoginScreen login = next(a, LoginScreen.class);
		assertFalse(login.getIntent().getBooleanExtra(ConstantValue.showPreviousActivity, true));
		assertTrue(prefs(ConstantValue.registration_data).getBoolean(ConstantValue.code_varification_flag, false));
		assertTrue(prefs(ConstantValue.registration_data).getBoolean(ConstantValue.agency_flag, false));
		assertEquals("2", prefs(ConstantValue.registration_data).getString(ConstantValue.agency_id, ""));
	}

	@Test
	public void agencyCodeUnknownOrEmpty() {
		MobileCodeActivation a = start();
		enter(a, "NO-SUCH-CODE");
		until(() -> dialogTexts().contains("This activation code is not valid."));
		enter(a, "  ");
		until(() -> dialogTexts().contains(string(R.string.Lbl_sms_code)));
		assertFalse(prefs(ConstantValue.registration_data).getBoolean(ConstantValue.code_varification_flag, false));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	/** Opens MobileRequestCode from the start, picks Germany's dial code from the server's list and enters the number. */
	private static MobileRequestCode request(String number) {
		MobileCodeActivation a = start();
		a.findViewById(R.id.requestCodeLBL).performClick();
		MobileRequestCode r = next(a, MobileRequestCode.class);
		until(() -> r.lv.getAdapter() != null && r.lv.getAdapter().getCount() == 5);
		r.findViewById(R.id.codeField).performClick();
		assertTrue(r.dialog.isShowing());
		int germany = 0;
		while (!r.countryListHasMap.get(germany).get("country_name").startsWith("Germany"))
			germany++;
		r.lv.performItemClick(r.lv.getAdapter().getView(germany, null, r.lv), germany, germany);
		assertEquals("+49", r.codeField.getText().toString());
		r.phoneNumber.setText(number);
		r.requestBTN.performClick();
		return r;
	}

	@Test
	public void codeBySms() {
		MobileRequestCode r = request("17012345678");
		until(() -> dialogTexts().contains(string(R.string.txt_sms)));
		String code = prefs(ConstantValue.registration_data).getString(ConstantValue.varification_code, "");
		assertEquals(4, code.length());
		assertEquals("+4917012345678", prefs(ConstantValue.registration_data).getString(ConstantValue.phone_number, ""));
		ShadowDialog.getLatestDialog().findViewById(R.id.OkLayout).performClick();
		MobileCodeActivation sms = next(r, MobileCodeActivation.class);
		assertTrue(sms.getIntent().getBooleanExtra("mobile_sms_code", false));
		enter(sms, code + "9");
		until(() -> dialogTexts().contains(string(R.string.alter_txt_activation_code_not_exist)));
		enter(sms, code);
		next(sms, LoginScreen.class);
		assertTrue(prefs(ConstantValue.registration_data).getBoolean(ConstantValue.code_varification_flag, false));
		assertFalse(prefs(ConstantValue.registration_data).getBoolean(ConstantValue.agency_flag, true));
	}

	@Test
	public void invalidPhoneNumber() {
		request("12ab");
		until(() -> dialogTexts().contains(string(R.string.err_msg_enter_phone_number)));
		assertEquals("", prefs(ConstantValue.registration_data).getString(ConstantValue.varification_code, ""));
	}

	@Test
	public void countryCodesWithoutServer() {
		MobileCodeActivation a = start();
		until(() -> !prefs(ConstantValue.settings_data).getBoolean(ConstantValue.firts_time_app_installed, true));
		server.stop();
		a.findViewById(R.id.requestCodeLBL).performClick();
		next(a, MobileRequestCode.class);
		until(() -> dialogTexts().contains(string(R.string.wrong_msg)));
	}

	/** Where the start leads once the code is verified. */
	private static String route(String paymentMethod, boolean currentLocation) {
		prefs(ConstantValue.registration_data).edit().putBoolean(ConstantValue.code_varification_flag, true)
				.putString(ConstantValue.payment_method_select, paymentMethod)
				.putBoolean(ConstantValue.DEAL_TAB_CURRENT_LOCATION, currentLocation).commit();
		prefs(ConstantValue.settings_data).edit().putBoolean(ConstantValue.firts_time_app_installed, false).commit();
		MobileCodeActivation a = start();
		assertTrue(a.isFinishing());
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getClassName();
	}

	@Test
	public void returningUser() {
		assertEquals(Payment_Service.class.getName(), route("", false));
		assertEquals(Payment_Service.class.getName(), route("0", true));
		assertEquals(SelectDealOnCountryCity.class.getName(), route("2", false));
		assertEquals(Product_List.class.getName(), route("3", true));
	}
}
