/*
 * Exercises the support chat screen against the local server. login signs a user in on the login
 * screen and waits for the token to reach preferences; openChat then goes through ContactUs to the
 * Chat activity it starts. Tests check the rendered history, which side each bubble sits on,
 * sending text and a picture, a support reply arriving while the chat is open, back navigation and
 * an offline start. Every Chat built through chat() is recorded in opened, so the @After hook can
 * pause it and stop its polling. The default time zone is restored there too, because one test
 * changes it.
 */
package com.selvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.MoreOptions.Chat;
import com.selvoro.MoreOptions.ContactUs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends AppTest {
	/**
	 * Chats built straight with Robolectric.buildActivity are not listed here and are not paused
	 * by leaveChats.
	 */
	private final List<ActivityController<Chat>> opened = new ArrayList<>();
	/**
	 * Captured when the class loads, before any test changes the default zone, so leaveChats can
	 * put it back.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	/** Stops the chats' polls, as leaving the screen does. */
	@After
	public void leaveChats() {
		for (ActivityController<Chat> chat : opened)
			chat.pause();
		TimeZone.setDefault(ZONE);
	}

	private ActivityController<Chat> chat(Intent intent) {
		ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, intent).setup();
		opened.add(chat);
		return chat;
	}

	/** Logs in on the login screen, as the user does before the chat can be opened. */
	static void login(String email, String password) {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.email_text_field)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// A token longer than one character in registration_data marks the login as finished.
		until(() -> prefs(ConstantValue.registration_data).getString(ConstantValue.token, "").length() > 1);
	}

	/** Contact us, then its chat row: the chat as the logged-in user opens it. */
	private ActivityController<Chat> openChat() {
		ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
		contact.findViewById(R.id.ChatLayout).performClick();
		// The click only records the start; the test builds Chat from that intent as the system
		// would.
		Intent started = shadowOf(contact).getNextStartedActivity();
		assertEquals(Chat.class.getName(), started.getComponent().getClassName());
		return chat(started);
	}

	/** The bubble that shows this text: true when it is on the right (the user's own). */
	private static boolean ownBubble(Activity chat, String text) {
		ViewGroup list = chat.findViewById(R.id.showChatLayout);
		for (int i = 0; i < list.getChildCount(); i++) {
			View bubble = list.getChildAt(i);
			// Only the user's own bubble layout holds a sendImage view, so its presence tells the
			// two sides apart. The first bubble with matching text decides.
			if (((TextView) bubble.findViewById(R.id.sendMessageText)).getText().toString().equals(text))
				return bubble.findViewById(R.id.sendImage) != null;
		}
		throw new AssertionError("no bubble " + text);
	}

	@Test
	public void openChatShowsHistory() {
		// Shown dates and times depend on the default zone, so it is pinned here and restored in
		// leaveChats.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the date goes with the time shown
		login("mia@retailgroup.example", "mia12345");
		// Seeding an unread count of 3 lets the test show that opening the chat resets it to 0.
		prefs(ConstantValue.notification).edit().putInt(ConstantValue.ChatMessageCount, 3).commit();
		Chat chat = openChat().get();
		until(() -> texts(chat).contains("Thank you!"));
		assertEquals(string(R.string.FirstChatMessage) + "\n05/03/2025"
				+ "\nHello, is the Kowloon laptop deal still on?\n09:15\nYes, until the end of the month.\n09:40\n"
				+ "06/03/2025\nThank you!\n18:02\n", texts(chat.findViewById(R.id.showChatLayout)));
		assertTrue(ownBubble(chat, "Thank you!"));
		assertTrue(!ownBubble(chat, "Yes, until the end of the month."));
		assertEquals(0, prefs(ConstantValue.notification).getInt(ConstantValue.ChatMessageCount, -1));
		// This stored id is also the key later tests use to read the server's copy of the
		// messages.
		assertEquals("900", prefs(ConstantValue.registration_data).getString(ConstantValue.conversation_id, ""));
	}

	@Test
	public void sendMessage() {
		login("demo@retailgroup.example", "demo1234");
		Chat chat = openChat().get();
		EditText box = chat.findViewById(R.id.MessageBox);
		// Text of only spaces is refused like empty text, with the error shown on the field.
		box.setText("  ");
		chat.findViewById(R.id.SendBTN).performClick();
		assertEquals("Message is empty", box.getError().toString());

		box.setText("Where are my points?");
		chat.findViewById(R.id.SendBTN).performClick();
		until(() -> texts(chat).contains("Where are my points?"));
		assertTrue(ownBubble(chat, "Where are my points?"));
		String conversation = prefs(ConstantValue.registration_data).getString(ConstantValue.conversation_id, "");
		// The server files the message under the conversation id stored in preferences.
		assertEquals("Where are my points?", server.messages(conversation).get(0).get("message"));

		// Nothing listens on port 1, so the next request fails. The next test's startServer sets
		// the port again.
		System.setProperty("http.proxyPort", "1"); // the network fails: the text comes back
		box.setText("Are you there?");
		chat.findViewById(R.id.SendBTN).performClick();
		until(() -> dialogTexts().contains(string(R.string.checkConnection)));
		// After the failure the typed text is still in the box.
		assertEquals("Are you there?", box.getText().toString());
	}

	@Test
	public void supportReplyAppearsAtNextPoll() {
		login("mia@retailgroup.example", "mia12345");
		Chat chat = openChat().get();
		until(() -> texts(chat).contains("Thank you!"));
		// The reply is added on the server side only, so its appearance shows that the open chat
		// fetches new messages by itself.
		assertNotNull(server.supportReply("900", "We have sent your points."));
		until(() -> texts(chat).contains("We have sent your points."));
		assertTrue(!ownBubble(chat, "We have sent your points."));
	}

	/** The gallery: gives the picked image's file path, as MediaStore does. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set the file path before Robolectric creates the provider. Every
		 * query answers with this one path.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever the Uri, projection or selection, the cursor has a single DATA column and
			// one row. That is the shape an app reads to turn a content Uri into a file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void sendPicture() throws Exception {
		File picture = File.createTempFile("receipt", ".png");
		// Copying to a temporary file gives the app a real file path to read. The source path is
		// relative to the working directory.
		Files.copy(Path.of("stubs/server/img/c1.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		login("demo@retailgroup.example", "demo1234");
		ActivityController<Chat> controller = openChat();
		Chat chat = controller.get();
		chat.findViewById(R.id.fileSendBTN).performClick();
		// The chooser's intent is kept and later used as the request that the result answers.
		Intent chooser = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The activity is paused before the result arrives and resumed after, the order Android
		// uses to deliver a picked item.
		controller.pause();
		shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		controller.resume();
		until(() -> {
			ImageView image = chat.findViewById(R.id.sendImage);
			// The check needs width × 300 = height × 480, an 8:5 ratio. A 960×600 bitmap passes
			// (960 × 300 = 600 × 480 = 288000); a 600×600 one does not.
			return image != null && image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() * 300
							== ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() * 480;
		});
		String conversation = prefs(ConstantValue.registration_data).getString(ConstantValue.conversation_id, "");
		List<Map<String, String>> sent = server.messages(conversation);
		// is_media is "1" on the stored message, so the upload went out as media.
		assertEquals("1", sent.get(0).get("is_media"));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.sendImage).getVisibility());

		// A second picture, and the user leaves while it uploads.
		controller.pause();
		// The second pick opens an upload dialog. resume().pause() leaves the screen while that
		// dialog is up, and the test passes once the dialog closes without a crash.
		shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		Dialog upload = ShadowDialog.getLatestDialog();
		controller.resume().pause();
		until(() -> !upload.isShowing());
	}

	@Test
	public void backFinishesOrOpensDealsFromNotification() {
		login("mia@retailgroup.example", "mia12345");
		Chat chat = openChat().get();
		// Opened the normal way, back just finishes the chat.
		chat.onBackPressed();
		assertTrue(chat.isFinishing());

		// The isNotifityMessage extra marks a chat opened from a notification; back then starts
		// Product_List instead.
		Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("isNotifityMessage", true);
		Chat notified = chat(fromNotification).get();
		notified.onBackPressed();
		assertEquals(Product_List.class.getName(), shadowOf(notified).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineChatWarnsAndLeavesWithoutCrash() {
		login("mia@retailgroup.example", "mia12345");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the app sees no connection, so the warning dialog shows
		// during setup.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("isNotifityMessage", true);
		ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class, fromNotification).setup();
		assertTrue(dialogTexts().contains(string(R.string.checkConnection)));
		// Picking a file while offline, then receiving the result and stopping, must not throw.
		// Nothing is asserted after this point.
		controller.get().findViewById(R.id.fileSendBTN).performClick();
		controller.pause();
		shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/1")));
		controller.stop();
	}
}
