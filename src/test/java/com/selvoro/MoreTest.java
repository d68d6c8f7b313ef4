/*
 * Walks through the More tab and the screens it opens, logged out and logged in, against the
 * server the tests share. `login()` signs in through LoginScreen and drains the screens it
 * started, and `main()` seeds preferences so the launcher goes straight through to Product_List,
 * from which `more()` selects the More tab. `opens()` only checks which screen a tap starts, while
 * `tap()` and `open()` build the screen so a test can work on it. Language, the language-change
 * flag and the default time zone are global, so `english()` restores them after every test.
 */
package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.MoreOptions.ChangeLanguage;
import com.selvoro.MoreOptions.ChangePassword;
import com.selvoro.MoreOptions.ChangePaymentService;
import com.selvoro.MoreOptions.Chat;
import com.selvoro.MoreOptions.ContactUs;
import com.selvoro.MoreOptions.HowKaufPointsWork;
import com.selvoro.MoreOptions.HowToRedeemPoints;
import com.selvoro.MoreOptions.More_Options;
import com.selvoro.MoreOptions.MyKaufPoints;
import com.selvoro.MoreOptions.Privacy_Policy;
import com.selvoro.MoreOptions.Setting;
import com.selvoro.MoreOptions.Terms_and_Condition;
import com.selvoro.MoreOptions.follow_us_On_weChat;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowWebView;

/** Issue 10: the More tab and the screens it opens. */
public class MoreTest extends AppTest {
	/**
	 * The demo account's login, used by most tests.
	 */
	static final String DEMO = "demo@retailgroup.example";
	/**
	 * The default zone is captured when the class loads, so `english()` can undo `myPoints()`
	 * changing it.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void english() {
		// Language and the change flag are static state that would otherwise carry over into the
		// next test.
		KaufApp.changeLang("en");
		ConstantValue.isChangeLanguage = false;
		TimeZone.setDefault(ZONE);
	}

	/** Logs in on LoginScreen as a user does. */
	private static void login(String email, String password) {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.email_text_field)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// The login reply is handled asynchronously; a stored user id shows it has been processed.
		until(() -> !reg().getString(ConstantValue.current_login_user_id, "").isEmpty());
		while (shadowOf(login).getNextStartedActivity() != null);
	}

	private static android.content.SharedPreferences reg() {
		return prefs(ConstantValue.registration_data);
	}

	/** A returning user with a place: the launcher routes on to Product_List. */
	private static ActivityController<Product_List> main() {
		// These values mark the app as already installed, verified and given a place, so the
		// launcher skips first-run steps.
		prefs(ConstantValue.settings_data).edit().putBoolean(ConstantValue.firts_time_app_installed, false).commit();
		reg().edit().putBoolean(ConstantValue.code_varification_flag, true).putString(ConstantValue.agency_id, "2")
				.putString(ConstantValue.payment_method_select, "2").putBoolean(ConstantValue.DEAL_TAB_CURRENT_LOCATION, false)
				.putString(ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, "Berlin, Germany")
				.putString(ConstantValue.country_code_DEAL_TAB, "1").putString(ConstantValue.city_code_DEAL_TAB, "1").commit();
		MobileCodeActivation start = Robolectric.buildActivity(MobileCodeActivation.class).setup().get();
		// The launcher screen hands over to SelectDealOnCountryCity, which in turn starts
		// Product_List.
		SelectDealOnCountryCity select = next(start, SelectDealOnCountryCity.class);
		Intent[] i = new Intent[1];
		// The started intent is kept in an array because the lambda can only assign through an
		// effectively final reference.
		until(() -> (i[0] = shadowOf(select).getNextStartedActivity()) != null);
		// Product_List is built from the intent the select screen started, as Android would launch
		// it.
		return Robolectric.buildActivity(Product_List.class, i[0]).setup();
	}

	/** Taps the More tab. */
	private static More_Options more(Product_List main) {
		// Tabs are chosen here by tag, unlike FavoritesNearbyTest, which uses indexes.
		main.getTabHost().setCurrentTabByTag("More");
		return next(main, More_Options.class);
	}

	private static More_Options more() {
		return more(main().get());
	}

	private static void opens(Activity from, int id, Class<?> cls) {
		from.findViewById(id).performClick();
		// Throws a NullPointerException rather than an assertion failure when the tap starts no
		// screen.
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static <T extends Activity> T tap(Activity from, int id, Class<T> opens) {
		from.findViewById(id).performClick();
		return next(from, opens);
	}

	private static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The HTML the page shows: loadData's text is a data URL, which ends at a '#'. */
	private static String page(Activity a, int id) {
		ShadowWebView w = shadowOf((WebView) a.findViewById(id));
		until(() -> w.getLastLoadData() != null || w.getLastLoadDataWithBaseURL() != null);
		// A page loaded with a base URL is used whole; only plain loadData text is cut at the
		// first '#'.
		return w.getLastLoadData() != null ? w.getLastLoadData().data.split("#")[0] : w.getLastLoadDataWithBaseURL().data;
	}

	private static void askedToLogIn() {
		assertTrue(dialogTexts().contains("Please log in to continue."));
		// Dismissing the dialog leaves the screen as it was, so the test can go on tapping.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBTN).performClick();
	}

	@Test
	public void hub() {
		// Three unread chat messages are stored first so the badge " 3 " shows next to Contact Us.
		prefs(ConstantValue.notification).edit().putInt(ConstantValue.ChatMessageCount, 3).commit();
		More_Options more = more();
		String t = texts(more);
		assertTrue(t, t.startsWith("Alipay / PayPal\nMy Kauf Points\nRedeem Points\nContact Us\n 3 \n"));
		assertTrue(t.contains("Login") && !t.contains("Logout"));
		more.findViewById(R.id.MyKAufPointsLayout).performClick();
		// Points and payment both need a logged-in user and show the login dialog instead of
		// opening.
		askedToLogIn();
		more.findViewById(R.id.AlipayPay_payPal).performClick();
		askedToLogIn();
		opens(more, R.id.RedeemPoints, HowToRedeemPoints.class);
		opens(more, R.id.ContactUS, ContactUs.class);
		opens(more, R.id.HowKaufWorksLayout, HowKaufPointsWork.class);
		opens(more, R.id.FollowsOnWeChat, follow_us_On_weChat.class);
		opens(more, R.id.TermsandCondition, Terms_and_Condition.class);
		opens(more, R.id.PrivacyLayout, Privacy_Policy.class);
		opens(more, R.id.Loginlayout, LoginScreen.class);
		opens(more, R.id.actionBarIcon, Setting.class);

		// After login, the same two rows open their screens and Login is replaced by Logout.
		login(DEMO, "demo1234");
		more = more();
		t = texts(more);
		assertTrue(t.contains("Logout") && !t.contains("Login"));
		opens(more, R.id.MyKAufPointsLayout, MyKaufPoints.class);
		opens(more, R.id.AlipayPay_payPal, ChangePaymentService.class);
	}

	@Test
	public void logout() {
		login(DEMO, "demo1234");
		// The values are saved before logout so the test can check what logout keeps and what it
		// clears.
		String gcm = reg().getString(ConstantValue.gcm_registration_id, "");
		String session = reg().getString(ConstantValue.session_id, ""), token = reg().getString(ConstantValue.token, "");
		LoginScreen login = tap(more(), R.id.LogoutLayout, LoginScreen.class);
		// LoginScreen is started as a fresh start, not as a screen that returns to a waiting one.
		assertFalse(login.getIntent().getBooleanExtra(ConstantValue.showPreviousActivity, true));
		assertEquals("", reg().getString(ConstantValue.current_login_user_id, ""));
		assertFalse(reg().contains(ConstantValue.session_id));
		// Logout clears only the session values; agency, phone number, push registration and
		// verification flags stay.
		assertEquals("2", reg().getString(ConstantValue.agency_id, ""));
		assertEquals("+4917012345678", reg().getString(ConstantValue.phone_number, ""));
		assertFalse(gcm.isEmpty());
		assertEquals(gcm, reg().getString(ConstantValue.gcm_registration_id, ""));
		assertTrue(reg().getBoolean(ConstantValue.code_varification_flag, false));
		assertTrue(reg().getBoolean(ConstantValue.agency_flag, false));

		// The server ended the session: the old one no longer works.
		reg().edit().putString(ConstantValue.current_login_user_id, "101").putString(ConstantValue.session_id, session)
				.putString(ConstantValue.token, token).commit();
		open(MyKaufPoints.class);
		until(() -> dialogTexts().contains("Your session has ended."));
	}

	@Test
	public void refusedLogoutKeepsTheUser() {
		login(DEMO, "demo1234");
		More_Options more = more();
		// An invalid session makes the server refuse the logout.
		reg().edit().putString(ConstantValue.session_id, "ended").commit();
		more.findViewById(R.id.LogoutLayout).performClick();
		until(() -> dialogTexts().contains(string(R.string.wrong_msg)));
		// After a refused logout, the user id and screen stay as they were and no LoginScreen is
		// started.
		assertEquals("101", reg().getString(ConstantValue.current_login_user_id, ""));
		assertEquals(null, shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void notifications() {
		Setting setting = open(Setting.class);
		ToggleButton toggle = setting.findViewById(R.id.notificationToogleBTN);
		// Logged out, the toggle goes back to unchecked and the login dialog shows.
		toggle.performClick();
		assertFalse(toggle.isChecked());
		askedToLogIn();

		login(DEMO, "demo1234");
		setting = open(Setting.class);
		toggle = setting.findViewById(R.id.notificationToogleBTN);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(reg().getBoolean(ConstantValue.notification_flag, true));
		// Turning notifications off is sent to the server, which then stores "0" for this user.
		until(() -> "0".equals(server.user(DEMO).get("push_notification_flag")));
		reg().edit().clear().commit();
		login(DEMO, "demo1234");
		// After the preferences are wiped, the next login reads the setting back from the server,
		// so it stays off.
		assertFalse(reg().getBoolean(ConstantValue.notification_flag, true));
	}

	@Test
	public void changeLanguage() {
		ActivityController<Product_List> main = main();
		Setting setting = tap(more(main.get()), R.id.actionBarIcon, Setting.class);
		ChangeLanguage lang = tap(setting, R.id.ChangeLanguage, ChangeLanguage.class);
		lang.findViewById(R.id.chinese_layout).performClick();
		// Choosing Chinese changes the app language at once and saves it in settings_data.
		assertEquals("zh", KaufApp.getLang());
		assertEquals("zh", prefs(ConstantValue.settings_data).getString("language", ""));
		assertTrue(texts(lang).contains("英文\n中文\n更改语言"));

		Product_List before = main.get();
		// Resuming after a language change makes Product_List rebuild itself, so a new instance
		// replaces the old one.
		main.pause().resume();
		until(() -> main.get() != before);
		assertEquals("优惠\n收藏\n附近\n品牌\n更多\n", texts(main.get().getTabHost().getTabWidget()));
		assertTrue(texts(more(main.get())).startsWith("支付宝 / PayPal\n我的Kauf积分\n"));
		// The flag that triggered the rebuild is cleared once the main screen has been rebuilt.
		assertFalse(ConstantValue.isChangeLanguage);
	}

	@Test
	public void changePassword() {
		login(DEMO, "demo1234");
		ChangePassword screen = open(ChangePassword.class);
		screen.findViewById(R.id.SubmitBTN).performClick();
		// Checks run in order: an empty current password is flagged first, and the wrong current
		// password is caught only by the server.
		assertEquals("Invalid Password", ((EditText) screen.findViewById(R.id.currentPassword)).getError().toString());
		type(screen, R.id.currentPassword, "wrong123");
		type(screen, R.id.newPassword, "new12345");
		screen.findViewById(R.id.SubmitBTN).performClick();
		assertEquals("Invalid Password", ((EditText) screen.findViewById(R.id.confirmNewPassword)).getError().toString());
		// A confirmation that differs from the new password shows an alert instead of a field
		// error.
		type(screen, R.id.confirmNewPassword, "new1234");
		screen.findViewById(R.id.SubmitBTN).performClick();
		assertTrue(dialogTexts().contains(string(R.string.alert_txt_password_not_match)));
		type(screen, R.id.confirmNewPassword, "new12345");
		screen.findViewById(R.id.SubmitBTN).performClick();
		until(() -> dialogTexts().contains("Your current password is not correct."));

		type(screen, R.id.currentPassword, "demo1234");
		screen.findViewById(R.id.SubmitBTN).performClick();
		until(() -> dialogTexts().contains("Your password has been changed."));
		ShadowDialog.getLatestDialog().findViewById(R.id.OkLayout).performClick();
		assertTrue(screen.isFinishing());
		reg().edit().clear().commit();
		// Logging in again with the new password shows the server saved it.
		login(DEMO, "new12345");
	}

	@Test
	public void myPoints() {
		// Dates are fixed to Berlin time so the listed days do not shift with the machine's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		login(DEMO, "demo1234");
		MyKaufPoints points = open(MyKaufPoints.class);
		until(() -> texts(points).contains("1224 points available"));
		// Entries are grouped under a month heading, each with its date, product, price and
		// points; a redemption shows with no price.
		assertEquals("September 2025\n12 Sep, 2025\nKaiser Uhren chronograph\n€ 640.00\n+640\n"
				+ "October 2025\n03 Oct, 2025\nAlpenrose skin care set\n€ 85.50\n+85\n"
				+ "21 Oct, 2025\nSilverline tablet\n€ 499.00\n+499\n"
				+ "November 2025\n08 Nov, 2025\nGoldkrone gold earrings\n€ 1000.00\n+1000\n08 Nov, 2025\nRedeemed\n1000\n",
				texts(points.findViewById(R.id.showKafPointsLayout)));
		KaufApp.changeLang("zh");
		MyKaufPoints zh = open(MyKaufPoints.class);
		// The same data is shown with Chinese labels and date format once the language changes.
		until(() -> texts(zh).contains("可用积分 1224\n"));
		assertTrue(texts(zh).contains("2025年9月\n2025年9月12日\n凯撒钟表计时腕表\n"));
		KaufApp.changeLang("en");

		reg().edit().clear().commit();
		login("mia@retailgroup.example", "mia12345");
		MyKaufPoints none = open(MyKaufPoints.class);
		// A user with no points gets this message, and its OK button closes the screen.
		until(() -> dialogTexts().contains("You have not collected any points yet."));
		ShadowDialog.getLatestDialog().findViewById(R.id.OkLayout).performClick();
		assertTrue(none.isFinishing());
		// After this system property changes, the same screen is expected to show the general
		// error instead of the points.
		System.setProperty("http.proxyPort", "1");
		open(MyKaufPoints.class);
		until(() -> dialogTexts().contains(string(R.string.wrong_msg)));
	}

	@Test
	public void contactUs() {
		ContactUs contact = open(ContactUs.class);
		// The phone number is stored in settings once the screen's server load completes, so the
		// tap is only made after that.
		until(() -> prefs(ConstantValue.settings_data).contains(ConstantValue.contact_us_phone_number));
		contact.findViewById(R.id.ChinaLayout).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call button starts a direct call to the number the server sent.
		assertEquals("tel:+49 30 5550100", call.getDataString());
		contact.findViewById(R.id.ChatLayout).performClick();
		askedToLogIn();

		login(DEMO, "demo1234");
		opens(contact, R.id.ChatLayout, Chat.class);
	}

	@Test
	public void howPointsWork() {
		HowKaufPointsWork how = open(HowKaufPointsWork.class);
		ViewPager pager = how.findViewById(R.id.view_pager);
		// The pager has five pages, and moving the indicator to the last one moves the pager along
		// with it.
		assertEquals(5, pager.getAdapter().getCount());
		((CirclePageIndicator) how.findViewById(R.id.CircleIndicator)).setCurrentItem(4);
		assertEquals(4, pager.getCurrentItem());
		how.findViewById(R.id.skipBTN).performClick();
		assertTrue(how.isFinishing());
	}

	@Test
	public void infoPages() {
		// Each page's HTML is checked for its heading in English and then, after switching
		// language, in Chinese.
		assertTrue(page(open(HowToRedeemPoints.class), R.id.howToRedeemPointWebView).contains("<h3>How to redeem Kauf points"));
		assertTrue(page(open(Terms_and_Condition.class), R.id.termsWebView).contains("<h3>Terms and conditions"));
		assertTrue(page(open(Privacy_Policy.class), R.id.privacyPolicyWebview).contains("<h3>Privacy policy"));
		KaufApp.changeLang("zh");
		assertTrue(page(open(HowToRedeemPoints.class), R.id.howToRedeemPointWebView).contains("<h3>如何兑换Kauf积分"));
		assertTrue(page(open(Terms_and_Condition.class), R.id.termsWebView).contains("<h3>条款和条件"));
		assertTrue(page(open(Privacy_Policy.class), R.id.privacyPolicyWebview).contains("<h3>隐私政策"));
	}

	@Test
	public void followOnWeChat() {
		follow_us_On_weChat wechat = open(follow_us_On_weChat.class);
		// The gallery takes the first image only.
		shadowOf(wechat.getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
		wechat.findViewById(R.id.qrcodeIMG).performClick();
		assertTrue(dialogTexts().contains(string(R.string.alert_txt_alert_save_gallery)));
		InsertStatement saved = shadowOf(wechat.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
		ContentValues v = saved.getContentValues();
		// The saved image is inserted into the shared gallery with this display name.
		assertEquals("FollowKaufOnWeChat", v.getAsString(MediaStore.Images.Media.DISPLAY_NAME));

		wechat.findViewById(R.id.qrcodeIMG).performClick();
		// The second tap cannot write its image, so the general error is shown instead of the
		// saved message.
		assertTrue(dialogTexts().contains(string(R.string.wrong_msg)));
	}
}
