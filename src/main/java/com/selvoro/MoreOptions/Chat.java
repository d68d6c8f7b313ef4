/*
 * Runs a chat screen between the logged-in user and the other side of a conversation. Text is sent
 * by sendMessage and images by sendImageOnChat as HTTP POSTs, and messages are fetched by
 * receiveMessage (full history) or receivePushMessage (messages after a given id). Both fetches
 * leave the raw reply in receiveMessageString for show_receive_message to parse into bubbles in
 * showChatLayout. While the screen is in front, a Timer runs RemindTask every ten seconds; it uses
 * the full fetch until a conversation id is stored in preferences and the incremental fetch after
 * that. message_id keeps drawn messages from being added twice, and duplicate_date keeps each date
 * header from showing more than once.
 */
package com.selvoro.MoreOptions;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.AuthenticationURL;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.GlobleMethod;
import com.selvoro.Product_List;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class Chat extends Activity implements OnClickListener {

	// Input box read by onClick; sendMessage puts its text back here when a send fails.
	EditText MessageBox;
	SettingPreference preference;
	Timer timer;
	ConnectionDetector connection;
	ScrollView scroll;
	// Ids of messages drawn by this activity instance, in arrival order. The last one is saved as
	// message_last_id and is the id receivePushMessage asks to fetch after.
	List<String> message_id;
	// Strings handed between the UI thread and the tasks. sendMessageString holds the text to
	// send. receiveMessageString holds the latest fetch reply and is reset to empty when each
	// fetch begins. file_path holds the picked image path for sendImageOnChat.
	String responseString = "", sendMessageString = "", receiveMessageString = "", file_path = "";
	LinearLayout showChatLayout;
	ImageView sendBTN, fileSendBTN;
	// Date labels already shown, either the today string or a dd/MM/yyyy value; a bubble whose
	// label is already here hides its date header.
	List<String> duplicate_date = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		connection = new ConnectionDetector(getApplicationContext());
		BugSenseHandler.initAndStartSession(Chat.this,
				ConstantValue.Bugsense_key);
		preference = new SettingPreference(getApplicationContext());

		settingControlsIds();
		settingActionBar();
		// Welcome bubble: an empty time makes ConvertDate fail to parse and return an empty
		// string, and that empty label is then recorded in duplicate_date.
		receiveMessageLayout(
				getResources().getString(R.string.FirstChatMessage), "0", true,
				"");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resets the stored unread chat count to zero each time the screen starts; commit writes
		// it before returning.
		SharedPreferences setting = getSharedPreferences(
				ConstantValue.notification, Context.MODE_PRIVATE);
		Editor editor = setting.edit();
		editor.putInt(ConstantValue.ChatMessageCount, 0);
		editor.commit();
		new CustomGoogleAnaytics().startAnalytics(Chat.this, "ChatViewController");
	}

	@Override
	protected void onStop() {
		if (new receivePushMessage() != null
				&& new receivePushMessage().getStatus() != Status.FINISHED) {
			new receivePushMessage().cancel(true);
		}
		if (new receiveMessage() != null
				&& new receiveMessage().getStatus() != Status.FINISHED) {
			new receiveMessage().cancel(true);
		}
		// A cancelled Timer cannot be scheduled again, so onResume builds a new one through
		// chat_load_on_timer.
		if (timer != null)
			timer.cancel();
		super.onStop();
		preference.setBooleanValue(ConstantValue.notification,
				ConstantValue.Notification_chat_flag, true);
		new CustomGoogleAnaytics().stopAnalytics(Chat.this, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Each call builds a fresh Timer and replaces the field, so the previous one must already be
	// cancelled (onPause does this). The first run has no delay, and later runs come every 10 *
	// 1000 ms, which is 10 seconds, at a fixed rate.
	private void chat_load_on_timer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new RemindTask(), 0, 10 * 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the screen is not in front. Only a new Timer from chat_load_on_timer
		// restarts it. Offline, onResume made none.
		if (timer != null)
			timer.cancel();
		preference.setBooleanValue(ConstantValue.notification,
				ConstantValue.Notification_chat_flag, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Online, the full history fetch and the timer's first tick both start at once.
		// show_receive_message runs on the UI thread one call at a time, so the second reply skips
		// ids the first one already added.
		if (connection.isConnectingToInternet()) {
			new receiveMessage().execute();
			chat_load_on_timer();
		} else {
			new AttentionAlerDialog(Chat.this, getResources().getString(
					R.string.attension), getResources().getString(
					R.string.checkConnection)).ShowAttenstionDialog();
		}
		preference.setBooleanValue(ConstantValue.notification,
				ConstantValue.Notification_chat_flag, true);
	}

	// Builds an outgoing bubble. isMedia "0" means the message is text; any other value means the
	// message holds an image URL loaded into sendImage. Any exception is printed and the bubble is
	// not added.
	@SuppressLint("InflateParams")
	private void sendMessageLayout(String sendMessageString, String isMedia,
			String creation_datetime) {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.send_message_chat_layout,
					null);
			TextView sendMessageText = (TextView) view
					.findViewById(R.id.sendMessageText);
			sendMessageText.setText(sendMessageString);

			ImageView sendImage = (ImageView) view.findViewById(R.id.sendImage);
			TextView chat_date = (TextView) view.findViewById(R.id.chat_date);
			chat_date.setText(ConvertDate(creation_datetime));
			LinearLayout date_layout = (LinearLayout) view
					.findViewById(R.id.date_layout);
			// The date header shows only for the first bubble with a given label. For example,
			// three messages from today show one "today" header, above the first of them.
			if (duplicate_date.contains(ConvertDate(creation_datetime)
					.toString())) {
				date_layout.setVisibility(View.GONE);
			} else {
				duplicate_date.add(ConvertDate(creation_datetime)
						.toString());
				date_layout.setVisibility(View.VISIBLE);
			}

			TextView chat_time = (TextView) view.findViewById(R.id.chat_time);
			chat_time.setText(ConvertTime(creation_datetime));
			if (isMedia.equalsIgnoreCase("0")) {
				sendMessageText.setVisibility(View.VISIBLE);
				sendImage.setVisibility(View.GONE);
			} else {
				sendMessageText.setVisibility(View.GONE);
				sendImage.setVisibility(View.VISIBLE);
				// An empty URL gets the not-found tile; otherwise the default tile shows while the
				// image loads.
				if (sendMessageString.isEmpty()) {
					UrlImageViewHelper.setUrlDrawable(sendImage,
							sendMessageString,
							R.drawable.bg_tile_image_no_found);
				} else {
					UrlImageViewHelper.setUrlDrawable(sendImage,
							sendMessageString, R.drawable.bg_tile_image_default);
				}

			}
			showChatLayout.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Parses a "yyyy-MM-dd HH:mm:ss" value and returns only hours and minutes, so a time part of
	// 14:05:09 gives "14:05". Null or unparseable input gives an empty string.
	@SuppressLint("SimpleDateFormat")
	private String ConvertTime(String creation_datetime) {
		String returnTime = "";
		try {
			SimpleDateFormat sourceFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date parsed = sourceFormat.parse(creation_datetime
					.toString());
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			returnTime = sdf.format(parsed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnTime;

	}

	// Returns the localized today string when the parsed day matches the device's current day.
	// Otherwise it returns the day as dd/MM/yyyy, or an empty string when parsing fails.
	private String ConvertDate(String creation_datetime) {
		String returnDate = "";
		try {
			SimpleDateFormat sourceFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Parsed in the device's default time zone, as ConvertTime does, so the date label and
			// the time agree.
			Date parsed = sourceFormat.parse(creation_datetime
					.toString());

			SimpleDateFormat ddMMyyyyFormat = new SimpleDateFormat("dd/MM/yyyy");
			// Both sides use the same pattern, so comparing the strings compares calendar days and
			// ignores the time.
			String date = DateFormat
					.format("dd/MM/yyyy", new Date()).toString();
			if (date.equalsIgnoreCase(ddMMyyyyFormat.format(parsed)
					.toString())) {
				returnDate = getResources().getString(R.string.txt_today);
			} else {
				returnDate = ddMMyyyyFormat.format(parsed);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnDate;

	}

	// Builds an incoming bubble the same way sendMessageLayout builds outgoing ones.
	// isChatFirstMessage marks the welcome bubble, which gets no time or date text. Exceptions are
	// swallowed without a log.
	private void receiveMessageLayout(String receiveMessageString,
			String isMedia, boolean isChatFirstMessage,
			String creation_datetime) {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.receive_message_chat_layout,
					null);
			// The incoming layout reuses the id sendMessageText for its text view.
			TextView sendMessageText = (TextView) view
					.findViewById(R.id.sendMessageText);

			TextView chat_date = (TextView) view.findViewById(R.id.chat_date);
			TextView chat_time = (TextView) view.findViewById(R.id.chat_time);

			LinearLayout date_layout = (LinearLayout) view
					.findViewById(R.id.date_layout);

			// The duplicate check below sets the date header's visibility again in either branch.
			if (isChatFirstMessage) {
				date_layout.setVisibility(View.GONE);
				chat_time.setVisibility(View.GONE);
			} else {
				chat_time.setText(ConvertTime(creation_datetime));
				chat_date.setText(ConvertDate(creation_datetime));
			}

			if (duplicate_date.contains(ConvertDate(creation_datetime)
					.toString())) {
				date_layout.setVisibility(View.GONE);
			} else {
				date_layout.setVisibility(View.VISIBLE);
				duplicate_date.add(ConvertDate(creation_datetime)
						.toString());
			}

			sendMessageText.setText(receiveMessageString);
			ImageView receiveImage = (ImageView) view
					.findViewById(R.id.receiveImage);
			if (isMedia.equalsIgnoreCase("0")) {
				sendMessageText.setVisibility(View.VISIBLE);
				receiveImage.setVisibility(View.GONE);
			} else {
				sendMessageText.setVisibility(View.GONE);
				receiveImage.setVisibility(View.VISIBLE);
				if (receiveMessageString.isEmpty()) {
					UrlImageViewHelper.setUrlDrawable(receiveImage,
							receiveMessageString,
							R.drawable.bg_tile_image_no_found);
				} else {
					UrlImageViewHelper.setUrlDrawable(receiveImage,
							receiveMessageString,
							R.drawable.bg_tile_image_default);
				}
			}
			showChatLayout.addView(view);
		} catch (Exception e) {

		}
	}

	// Needs setContentView to have run first, and must run before any bubble is built, because
	// both layout methods add to showChatLayout. It also empties both tracking lists.
	private void settingControlsIds() {
		message_id = new ArrayList<String>();
		duplicate_date.clear();
		sendBTN = (ImageView) findViewById(R.id.SendBTN);
		fileSendBTN = (ImageView) findViewById(R.id.fileSendBTN);
		sendBTN.setOnClickListener(this);
		fileSendBTN.setOnClickListener(this);

		MessageBox = (EditText) findViewById(R.id.MessageBox);
		showChatLayout = (LinearLayout) findViewById(R.id.showChatLayout);
		scroll = (ScrollView) findViewById(R.id.scroll);
	}

	// Replaces the action bar with a custom view holding a back icon and the chat title.
	private void settingActionBar() {
		LayoutInflater mInflater = LayoutInflater.from(Chat.this);

		View mCustomView = mInflater.inflate(R.layout.product_action_bar, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		ImageView product_back_icon = (ImageView) mCustomView
				.findViewById(R.id.product_back_icon);

		product_back_icon.setVisibility(View.VISIBLE);
		product_back_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened from a notification with the extra true, back restarts Product_List as a
				// new task and clears the old stack. With the extra present but false, nothing
				// happens. Without the extra, the activity finishes.
				if (getIntent().hasExtra("isNotifityMessage")) {
					if (getIntent().getBooleanExtra("isNotifityMessage", false)) {
						Intent i = new Intent(getApplicationContext(),
								Product_List.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
					}
				} else {
					finish();
				}
			}
		});
		TextView actionBarLabel = (TextView) mCustomView
				.findViewById(R.id.actionBarLabel);
		actionBarLabel.setText(R.string.Chat);
		ImageView actionBarIcon = (ImageView) mCustomView
				.findViewById(R.id.actionBarIcon);

		actionBarIcon.setVisibility(View.INVISIBLE);
	}

	// Request code for the gallery chooser, matched in onActivityResult.
	private static final int SELECT_PICTURE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick from the gallery chooser is handled. Polling stops while the
		// chooser covers the screen, and the onResume that follows this call restarts it.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				// Assumes a successful pick always carries a data Intent with a content URI.
				Uri selectedImageUri = data.getData();
				file_path = getPath(selectedImageUri);
				if (timer != null)
					timer.cancel();
				new sendImageOnChat().execute();
			}
		}
	}

	// Turns a content URI into a file path by reading the MediaStore DATA column of the first row.
	// It returns null when the query gives no cursor and an empty string when the lookup throws,
	// for example on an empty result. The cursor is closed in every case.
	public String getPath(Uri uri) {
		String s = "";
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(uri, projection, null, null,
					null);
			if (cursor == null)
				return null;
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			s = cursor.getString(column_index);
			Log.i("get file path :", s);
		} catch (Exception e) {
			Log.e("get file url path :", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return s;
	}

	// The file button opens an image chooser whose result comes back to onActivityResult. The send
	// button sends the trimmed text of the box.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fileSendBTN:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"),
					SELECT_PICTURE);
			break;
		case R.id.SendBTN:
			if (MessageBox.getText().toString().trim().isEmpty()) {
				MessageBox.setError("Message is empty");
			} else {
				// This must come before the task is constructed on the next lines, because
				// sendMessage copies sendMessageString into its own field when it is created.
				sendMessageString = MessageBox.getText().toString().trim();
				MessageBox.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(MessageBox.getWindowToken(), 0);
				new sendMessage().execute();
			}
			break;

		default:
			break;
		}
	}

	// Expects a JSON object whose "flag" parses as true and whose "data" array holds the messages.
	// For each message not yet drawn, a bubble is built: it goes on the sent side when sender_id
	// equals the stored login user id, and on the received side otherwise. An empty reply, such as
	// from a failed fetch, draws nothing. A JSON error stops the loop but keeps the bubbles
	// already added.
	private void show_receive_message(String receiveMessageString) {
		try {
			if (!receiveMessageString.isEmpty()) {
				JSONObject response = new JSONObject(receiveMessageString);

				if (Boolean.parseBoolean(response.getString("flag"))) {
					JSONArray message = response.getJSONArray("data");
					for (int i = 0; i < message.length(); i++) {
						JSONObject fetch_message = message.getJSONObject(i);
						boolean check = check_duplicate_messageid(fetch_message
								.getString("message_id").toString());
						if (!check) {
							
							
							if (preference.getStringValue(
									ConstantValue.registration_data,
									ConstantValue.current_login_user_id, "")
									.equalsIgnoreCase(
											fetch_message.getString(
													"sender_id").toString())) {

								sendMessageLayout(fetch_message.getString(
										"message").toString(), fetch_message
										.getString("is_media").toString(),
										fetch_message.getString(
												"creation_datetime")
												.toString());
							} else {
								receiveMessageLayout(fetch_message.getString(
										"message").toString(), fetch_message
										.getString("is_media").toString(),
										false, // for not first message coming
												// in chat
										fetch_message.getString(
												"creation_datetime")
												.toString());
							}
							// The first conversation_id seen is stored, and from then on
							// RemindTask switches to incremental fetches.
							if (preference
									.getStringValue(
											ConstantValue.registration_data,
											ConstantValue.conversation_id, "")
									.toString().isEmpty()) {
								preference.setStringValue(
										ConstantValue.registration_data,
										ConstantValue.conversation_id,
										fetch_message.getString(
												"conversation_id").toString());
							}
							message_id.add(fetch_message.getString("message_id")
									.toString().trim());
						}
					}
					// Stores the last id in the whole list, not just in this reply, so the saved
					// value does not go back when a reply brings nothing new.
					if (message_id.size() > 0) {
						preference.setStringValue(
								ConstantValue.registration_data,
								ConstantValue.message_last_id,
								message_id.get(message_id.size() - 1));
					}

					// Posting defers the scroll until the new bubbles are laid out, so FOCUS_DOWN
					// reaches the real bottom.
					scroll.post(new Runnable() {
						public void run() {
							scroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});

				}
			}

		} catch (Exception e) {
			Log.e("show_receive_message", e.getMessage());
		}
	}

	// Case-insensitive linear scan of message_id. It returns true on the first match and false for
	// an empty list.
	private boolean check_duplicate_messageid(String check_id) {
		boolean flag = false;
		for (int i = 0; i < message_id.size(); i++) {
			if (message_id.get(i).toString().equalsIgnoreCase(check_id)) {
				flag = true;
				break;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void onBackPressed() {

		// Uses the same branching as the action-bar back icon. super.onBackPressed runs after
		// every branch, so the default back handling also applies.
		if (getIntent().hasExtra("isNotifityMessage")) {
			if (getIntent().getBooleanExtra("isNotifityMessage", false)) {
				Intent i = new Intent(getApplicationContext(),
						Product_List.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		} else {
			finish();
		}

		super.onBackPressed();
	}

	// Sends the typed text as a form POST. The sent message is not drawn locally; it appears when
	// the follow-up fetch in onPostExecute returns it. If the request fails, the text goes back
	// into the box and the connection alert shows.
	class sendMessage extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = new ProgressDialog(Chat.this);
		/**
		 * Copy of the text taken when the task is created, because doInBackground clears the
		 * shared sendMessageString before the request.
		 */
		String text = sendMessageString;
		/**
		 * Set only after a response body is read, so any exception leaves it false. The status
		 * code is not checked, so any HTTP reply counts as sent.
		 */
		boolean sent;

		@Override
		protected void onPostExecute(Void result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			if (!sent) {
				MessageBox.setText(text);
				new AttentionAlerDialog(Chat.this, getResources().getString(
						R.string.attension), getResources().getString(
						R.string.checkConnection)).ShowAttenstionDialog();
			}
			// Fetches new messages whether or not the send worked; this is how the sent message
			// shows up.
			new receivePushMessage().execute();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpLoader httpLoader = new HttpLoader();
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(
						AuthenticationURL.send_message);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// Sender, admin email, conversation, session and token fields come from
				// preferences. Session and token fall back to a single space when nothing is
				// stored.
				nameValuePair.add(new BasicNameValuePair("sender_id",
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.current_login_user_id, "")));
				nameValuePair.add(new BasicNameValuePair(ConstantValue.admin_email,
						preference.getStringValue(
								ConstantValue.settings_data,
								ConstantValue.admin_email, "")));
				nameValuePair.add(new BasicNameValuePair("conversation_id",
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.conversation_id, "")));
				nameValuePair
				.add(new BasicNameValuePair(
						ConstantValue.session_id,
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.session_id, " ")));
				nameValuePair.add(new BasicNameValuePair(
						ConstantValue.token,
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.token, " ")));
				nameValuePair.add(new BasicNameValuePair("message",
						sendMessageString));
				nameValuePair.add(new BasicNameValuePair("device_timezone",
						new GlobleMethod(getApplicationContext()).TimeZone()));
				// Cleared once copied into the form, before the network call.
				sendMessageString = "";
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = myClient.execute(myConnection);
				String sendresponseString = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				sent = true;
				Log.e("Chat Send Message backgroud", sendresponseString);
			} catch (Exception e) {
				Log.e("Chat Send Message backgroud", "" + e.getMessage());
			}

			return null;
		}

	}

	// Fetches the whole history for the stored user and conversation. It is used on resume and by
	// RemindTask while no conversation id is stored.
	class receiveMessage extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = new ProgressDialog(Chat.this);

		@Override
		protected void onPostExecute(Void result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			show_receive_message(receiveMessageString);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog shows only when a message_last_id was saved in an earlier
			// session; a first visit with nothing stored fetches without it.
			if (!preference
					.getStringValue(ConstantValue.registration_data,
							ConstantValue.message_last_id, "").isEmpty()) {
				pd.setMessage(getResources().getString(R.string.Loading));
				pd.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reset first, so a failed request leaves an empty string, which
				// show_receive_message ignores.
				receiveMessageString = "";
				HttpLoader httpLoader = new HttpLoader();
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(
						AuthenticationURL.chat_history);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("user_id",
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.current_login_user_id, "")));
				nameValuePair.add(new BasicNameValuePair("conversation_id",
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.conversation_id, "")));
				nameValuePair
						.add(new BasicNameValuePair(
								ConstantValue.session_id,
								preference.getStringValue(
										ConstantValue.registration_data,
										ConstantValue.session_id, " ")));
				nameValuePair.add(new BasicNameValuePair(
						ConstantValue.token,
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.token, " ")));
				nameValuePair.add(new BasicNameValuePair("device_timezone",
						new GlobleMethod(getApplicationContext()).TimeZone()));
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = myClient.execute(myConnection);
				receiveMessageString = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				Log.i("Receive Message doInBackground", receiveMessageString);

			} catch (Exception e) {
				Log.e("Receive Message doInBackground", "" + e.getMessage());
			}

			return null;
		}

	}

	// Uploads the picked image as a multipart POST to the same send endpoint, with message text
	// "image" and a file part named "image". The dialog cannot be cancelled, and the reply is only
	// logged.
	class sendImageOnChat extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd = new ProgressDialog(Chat.this);

		@Override
		protected void onPreExecute() {
			pd.setMessage(getResources().getString(R.string.Loading));
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleanup happens only if the progress dialog is still showing. Polling is left to
			// onResume and onPause.
			if (pd.isShowing()) {
				pd.dismiss();
				new receivePushMessage().execute();
				file_path = "";
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("sendImageOnchat ", "doInBackground");
			try {
				HttpLoader httpLoader = new HttpLoader();
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost httpost = new HttpPost(AuthenticationURL.send_message);

				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart(
						"sender_id",
						new StringBody(preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.current_login_user_id, "")));
				entity.addPart(
						"conversation_id",
						new StringBody(preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.conversation_id, "")));
				entity.addPart(ConstantValue.admin_email, new StringBody(preference
						.getStringValue(ConstantValue.settings_data,
								ConstantValue.admin_email, "")));
				entity.addPart("message", new StringBody("image"));
				entity.addPart("device_timezone", new StringBody(
						new GlobleMethod(getApplicationContext()).TimeZone()));
				entity.addPart(ConstantValue.session_id, new StringBody(preference
						.getStringValue(ConstantValue.registration_data,
								ConstantValue.session_id, " ")));
				entity.addPart(ConstantValue.token, new StringBody(preference
						.getStringValue(ConstantValue.registration_data,
								ConstantValue.token, " ")));
				// file_path is the value getPath returned for the picked URI.
				File file = new File(file_path);
				FileBody cbFile = new FileBody(file, "image/*");

				entity.addPart("image", cbFile);

				httpost.setEntity(entity);

				HttpResponse response = myClient.execute(httpost);
				String onChatResponseString = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				Log.e("send Image Response :", onChatResponseString);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

	}

	// Fetches the messages of the stored conversation that come after a given message id, using
	// the new_chat_history endpoint.
	class receivePushMessage extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = new ProgressDialog(Chat.this);

		@Override
		protected void onPostExecute(Void result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			show_receive_message(receiveMessageString);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				receiveMessageString = "";
				HttpLoader httpLoader = new HttpLoader();
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(
						AuthenticationURL.new_chat_history);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("conversation_id",
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.conversation_id, "")));
				nameValuePair.add(new BasicNameValuePair("device_timezone",
						new GlobleMethod(getApplicationContext()).TimeZone()));
				nameValuePair
						.add(new BasicNameValuePair(
								ConstantValue.session_id,
								preference.getStringValue(
										ConstantValue.registration_data,
										ConstantValue.session_id, " ")));
				nameValuePair.add(new BasicNameValuePair(
						ConstantValue.token,
						preference.getStringValue(
								ConstantValue.registration_data,
								ConstantValue.token, " ")));

				// With zero or one ids recorded, "0" is sent; with five ids recorded, the fifth is
				// sent.
				if (message_id.size() > 1) {
					nameValuePair.add(new BasicNameValuePair("message_id",
							message_id.get(message_id.size() - 1)));
				} else {
					nameValuePair.add(new BasicNameValuePair("message_id", "0"));
				}

				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = myClient.execute(myConnection);

				receiveMessageString = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				Log.i("Receive push Message doInBackground",
						receiveMessageString);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	// Runs on the Timer's own thread, so it moves to the UI thread before creating and running an
	// AsyncTask, which must start from the main thread. Whether a conversation_id is stored
	// decides between the full and the incremental fetch.
	class RemindTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (preference
							.getStringValue(ConstantValue.registration_data,
									ConstantValue.conversation_id, "")
							.toString().isEmpty()) {
						new receiveMessage().execute();
					} else {
						new receivePushMessage().execute();
					}
				}
			});
		}
	}

}
