/*
 * Exercises how JPush custom messages reach the user. push broadcasts ACTION_MESSAGE_RECEIVED to
 * the app's own package; while a screen is in front, the message is shown as a dialog. When
 * inBackground has marked the process as background, the message is posted as a notification whose
 * content intent, replayed into Product_List through main, shows the message there. main seeds
 * registration_data before opening Product_List, and notifications reads what the shadow
 * NotificationManager holds. Chat-type messages also raise the stored ChatMessageCount.
 */
package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.MoreOptions.ChangeLanguage;
import com.selvoro.MoreOptions.ChangePassword;
import com.selvoro.MoreOptions.ChangePaymentService;
import com.selvoro.MoreOptions.ContactUs;
import com.selvoro.MoreOptions.HowKaufPointsWork;
import com.selvoro.MoreOptions.HowToRedeemPoints;
import com.selvoro.MoreOptions.More_Options;
import com.selvoro.MoreOptions.MyKaufPoints;
import com.selvoro.MoreOptions.Privacy_Policy;
import com.selvoro.MoreOptions.Setting;
import com.selvoro.MoreOptions.Terms_and_Condition;
import com.selvoro.MoreOptions.follow_us_On_weChat;
import com.selvoro.MoreOptions.Chat;
import com.selvoro.Notification.JPUshReceiver;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTest {

	/** A custom message, as the push service hands it to the app. */
	private static void push(String json) {
		Application app = RuntimeEnvironment.getApplication();
		// The category and the explicit package both limit the broadcast to receivers inside this
		// app.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, json));
	}

	/** The main screen of a returning user with a payment account and a place. */
	private static Product_List main(Intent intent) {
		// Every key Product_List checks on start is seeded here. commit() writes them
		// synchronously, so they are in place before the activity reads them.
		prefs(ConstantValue.registration_data).edit().putBoolean(ConstantValue.code_varification_flag, true)
				.putString(ConstantValue.payment_method_select, "1").putBoolean(ConstantValue.DEAL_TAB_CURRENT_LOCATION, false)
				.putString(ConstantValue.FIRST_TIME_SELECT_COUNTRY_CITY_NAMES, "Berlin, Germany")
				.putString(ConstantValue.Country_name_puls_city_name_DEAL_TAB_CURRENT_LOCATION, "Berlin, Germany")
				.putString(ConstantValue.country_code_DEAL_TAB, "1").putString(ConstantValue.city_code_DEAL_TAB, "1").commit();
		return Robolectric.buildActivity(Product_List.class, intent).setup().get();
	}

	private static void inBackground() {
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		// Marking the only running process IMPORTANCE_BACKGROUND makes the app treat itself as not
		// in front, so messages become notifications instead of dialogs.
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(List.of(app));
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void registrationIdIsSentAtLogin() {
		// The registration id arrives asynchronously, so the test waits for it before logging in;
		// login must then send exactly that id as register_id.
		until(() -> !prefs(ConstantValue.registration_data).getString(ConstantValue.gcm_registration_id, "").isEmpty());
		String id = prefs(ConstantValue.registration_data).getString(ConstantValue.gcm_registration_id, "");
		ChatTest.login("demo@retailgroup.example", "demo1234");
		assertEquals(id, server.user("demo@retailgroup.example").get("register_id"));
	}

	@Test
	public void messageWhileOpenShowsDialog() {
		Product_List main = main(new Intent());
		push("{\"message\":\"Double points this weekend\",\"push_title\":\"Kauf news\"}");
		// A plain message shows its title and body in a dialog, each followed by a line break.
		until(() -> dialogTexts().contains("Kauf news\nDouble points this weekend\n"));

		push("{\"message\":\"Your points are on the way\",\"push_title\":\"Kauf\",\"type\":\"chat\"}");
		// A chat-type message shows a new-message dialog instead and raises ChatMessageCount from
		// 0 to 1. Tapping that dialog's cancelBTN starts Chat.
		until(() -> dialogTexts().contains(string(R.string.txt_newMessage)));
		assertEquals(1, prefs(ConstantValue.notification).getInt(ConstantValue.ChatMessageCount, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBTN).performClick();
		assertEquals(Chat.class.getName(), shadowOf((android.app.Activity) main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageInBackgroundPostsNotifications() {
		inBackground();
		push("{\"message\":\"Double points this weekend\",\"push_title\":\"Kauf news\"}");
		until(() -> notifications().size() == 1);
		// The notification's content intent is replayed into Product_List, which must show the
		// same dialog as the foreground case.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		main(open);
		assertTrue(dialogTexts().contains("Kauf news\nDouble points this weekend\n"));

		// With a stored count of 2, the next chat message yields a notification numbered 3 under
		// JPUshReceiver.NOTIFICATION_ID; it opens Chat with isNotifityMessage set.
		prefs(ConstantValue.notification).edit().putInt(ConstantValue.ChatMessageCount, 2).commit();
		push("{\"message\":\"Your points are on the way\",\"push_title\":\"Kauf\",\"type\":\"chat\"}");
		until(() -> notifications().size() == 2);
		Notification chat = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(JPUshReceiver.NOTIFICATION_ID);
		assertEquals(3, chat.number);
		Intent opens = shadowOf(chat.contentIntent).getSavedIntent();
		assertEquals(Chat.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("isNotifityMessage", false));
	}

	@Test
	public void olderNotificationOpensItsOwnMessage() {
		inBackground();
		push("{\"message\":\"Double points this weekend\",\"push_title\":\"Kauf news\"}");
		push("{\"message\":\"New deals in Berlin\",\"push_title\":\"Kauf deals\"}");
		until(() -> notifications().size() == 2);
		// Each message gets its own notification, and the first must keep its own content intent;
		// if it shared or lost it, the older notification would open the newer message.
		Notification older = notifications().stream()
				.filter(n -> "Kauf news".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
		main(shadowOf(older.contentIntent).getSavedIntent());
		assertTrue(dialogTexts().contains("Kauf news\nDouble points this weekend\n"));
	}

	/** Each screen that shows pushes keeps one receiver across a pause and resume: one dialog a message. */
	@Test
	public void oneDialogAfterPauseAndResume() {
		for (Class<? extends Activity> screen : List.of(SelectDealOnCountryCity.class, SignUp.class, CountryandCity.class,
				Product_Brand_List.class, Payment_Service.class, ChangePaymentService.class, MyKaufPoints.class,
				ChangePassword.class, Setting.class, ChangeLanguage.class, ContactUs.class, HowToRedeemPoints.class,
				HowKaufPointsWork.class, More_Options.class, Privacy_Policy.class, Terms_and_Condition.class,
				follow_us_On_weChat.class)) {
			// Every screen goes through a pause and resume before the push. The shown count must
			// then grow by exactly one, so a duplicate receiver would appear as a second dialog.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup().pause().resume();
			long before = shown("Double points this weekend");
			push("{\"message\":\"Double points this weekend\",\"push_title\":\"Kauf news\"}");
			// Comparing counts taken before and after, instead of looking for the text, ignores
			// dialogs left by earlier screens in the loop.
			until(() -> shown("Double points this weekend") > before);
			assertEquals(screen.getName(), before + 1, shown("Double points this weekend"));
			// Each screen is destroyed before the next is built, so only one screen is live for
			// each push.
			c.pause().stop().destroy();
		}
	}
}
