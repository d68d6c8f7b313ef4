package com.selvoro.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.KaufApp;
import com.selvoro.MoreOptions.Chat;
import com.selvoro.Product_List;
import com.selvoro.R;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JPush broadcasts. Custom messages and received notifications are both parsed as JSON by
 * processCustomMessage. The other actions are only logged.
 */
public class JPUshReceiver extends BroadcastReceiver
{

	private static final String TAG = "JPush";
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	public static NotificationManager notificationManager;
	NotificationCompat.Builder builder;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// Kept for login and sign-up, which send it as register_id.
			context.getSharedPreferences(ConstantValue.registration_data, Context.MODE_PRIVATE).edit().putString(ConstantValue.gcm_registration_id, regId).commit();
			Log.d(TAG, "[MyReceiver] \u00e6\u017d\u00a5\u00e6\u201d\u00b6Registration Id : " + regId);
		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			Log.d(TAG, "[MyReceiver] \u00e6\u017d\u00a5\u00e6\u201d\u00b6\u00e5\u02c6\u00b0\u00e6\u017d\u00a8\u00e9\u20ac\ufffd\u00e4\u00b8\u2039\u00e6\ufffd\u00a5\u00e7\u0161\u201e\u00e8\u2021\u00aa\u00e5\u00ae\u0161\u00e4\u00b9\u2030\u00e6\u00b6\u02c6\u00e6\ufffd\u00af: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, intent);
			
		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
		{
			Log.d(TAG, "[MyReceiver] \u00e6\u017d\u00a5\u00e6\u201d\u00b6\u00e5\u02c6\u00b0\u00e6\u017d\u00a8\u00e9\u20ac\ufffd\u00e4\u00b8\u2039\u00e6\ufffd\u00a5\u00e7\u0161\u201e\u00e9\u20ac\u0161\u00e7\u0178\u00a5");

			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] \u00e6\u017d\u00a5\u00e6\u201d\u00b6\u00e5\u02c6\u00b0\u00e6\u017d\u00a8\u00e9\u20ac\ufffd\u00e4\u00b8\u2039\u00e6\ufffd\u00a5\u00e7\u0161\u201e\u00e9\u20ac\u0161\u00e7\u0178\u00a5\u00e7\u0161\u201eID: " + notifactionId);
			// This goes through the same JSON path as custom messages, so the MESSAGE extra of a
			// notification must hold the same payload shape.
			processCustomMessage(context, intent);

		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			Log.d(TAG, "[MyReceiver] \u00e7\u201d\u00a8\u00e6\u02c6\u00b7\u00e7\u201a\u00b9\u00e5\u2021\u00bb\u00e6\u2030\u201c\u00e5\u00bc\u20ac\u00e4\u00ba\u2020\u00e9\u20ac\u0161\u00e7\u0178\u00a5");


		}
		else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
		{
			Log.d(TAG, "[MyReceiver] \u00e7\u201d\u00a8\u00e6\u02c6\u00b7\u00e6\u201d\u00b6\u00e5\u02c6\u00b0\u00e5\u02c6\u00b0RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		}
		else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
		{
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		}
		else
		{
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Builds one log line per extra. The notification id and the connection flag use typed getters
	 * because Bundle.getString returns null for values that are not Strings.
	 */
	private static String printBundle(Bundle bundle)
	{
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet())
		{
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else if (key.equals(JPushInterface.EXTRA_EXTRA))
			{
				// An empty extra adds nothing to the output.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty())
				{
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				// Each top-level key of the extra JSON gets its own line under the outer key. A
				// parse error drops only this entry and the loop goes on.
				try
				{
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext())
					{
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				}
				catch (JSONException e)
				{
					Log.e(TAG, "Get message extra JSON error!");
				}

			}
			else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Expects the message extra to be a JSON object with "message", and "push_title" for every
	 * case except background chat. A "type" key marks a chat message, and its value is only
	 * logged. When a step throws, the stack trace is printed and the later steps are skipped.
	 */
	private void processCustomMessage(Context context, Intent intent)
	{
		try
		{
				JSONObject payload = new JSONObject(intent.getStringExtra("cn.jpush.android.MESSAGE"));
				// In the foreground the app is told through a broadcast instead of a system
				// notification.
				if (KaufApp.isRunningInForeground(context.getApplicationContext()))
				{
					Intent i = new Intent(ConstantValue.broadCastNotify);
					if(payload.has("type"))
					{
						i.putExtra("isChatMessage", true);
						i.putExtra("push_title", payload.getString("push_title"));
						i.putExtra("Message", payload.getString("message"));
						
						// The stored chat count rises here and in the background branch, whether
						// or not a notification is shown.
						SharedPreferences setting = context.getSharedPreferences(ConstantValue.notification, context.MODE_PRIVATE);
						int countMessage = setting.getInt(ConstantValue.ChatMessageCount, 0);
						countMessage++;
						SharedPreferences.Editor editor = setting.edit();
						editor.putInt(ConstantValue.ChatMessageCount, countMessage);
						editor.commit();
					}
					else
					{
						i.putExtra("isChatMessage", false);
						i.putExtra("push_title", payload.getString("push_title"));
						i.putExtra("Message", payload.getString("message"));
					}
					
					context.getApplicationContext().sendBroadcast(i);
				}
				else
				{
					if(payload.has("type"))
					{
						Log.i("messageType ", ""+ payload.getString("type"));
						SharedPreferences setting = context.getSharedPreferences(ConstantValue.notification, context.MODE_PRIVATE);
						int countMessage = setting.getInt(ConstantValue.ChatMessageCount, 0);
						countMessage++;
						SharedPreferences.Editor editor = setting.edit();
						editor.putInt(ConstantValue.ChatMessageCount, countMessage);
						editor.commit();
						sendNotificationOnChat(context, payload.getString("message"));
					}
					else
					{
						// Non-chat messages need both "message" and "push_title".
						sendNotification(context, payload.getString("message"), payload.getString("push_title"));
						Log.i(TAG, "Received: " + intent.toString());
					}
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void sendNotification(Context context, String msg, String title)
	{
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent myintent = new Intent(context, Product_List.class);
		myintent.putExtra("message", msg);
		myintent.putExtra("title", title);
		myintent.setAction("android.intent.action.MAIN");
		// random id so each notification stays separate
		Random rand = new Random();
		// nextInt(8999) + 1000 gives ids from 1000 to 9998, so these never use the chat id
		// NOTIFICATION_ID (1).
		int m = rand.nextInt(9999 - 1000) + 1000;
		// Extras are not part of PendingIntent identity, so the notification id is also the
		// request code: each notification keeps its own message and title.
		PendingIntent contentIntent = PendingIntent.getActivity(context, m,myintent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(title)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setContentText(msg);
		
		mBuilder.setContentIntent(contentIntent);
		
		mBuilder.setDefaults(19);
		// The LED blinks 3000 ms on and 3000 ms off.
		mBuilder.setLights(0xFFFF0000, 3000, 3000);
		mBuilder.setAutoCancel(true);
		mNotificationManager.notify(m, mBuilder.build());
	}
	
	
	/**
	 * Chat messages reuse one id, so each replaces the previous chat notification, and setNumber
	 * shows the stored unread chat count. Nothing is posted when the chat flag
	 * is off; a missing flag counts as on.
	 */
	private void sendNotificationOnChat(Context context, String chatMessage)
	{
		SharedPreferences setting=context.getSharedPreferences(ConstantValue.notification, context.MODE_PRIVATE);
		boolean flagChat = setting.getBoolean(ConstantValue.Notification_chat_flag, true);
		
		if(flagChat)
		{
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent myintent = new Intent(context, Chat.class);
			myintent.putExtra("isNotifityMessage", true);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,myintent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle("Kauf")
			.setStyle(new NotificationCompat.BigTextStyle().bigText(chatMessage))
			.setNumber(setting.getInt(ConstantValue.ChatMessageCount, 0))
			.setContentText(chatMessage);
			
			mBuilder.setContentIntent(contentIntent);
			
			mBuilder.setDefaults(19);
			mBuilder.setLights(0xFFFF0000, 3000, 3000);
			mBuilder.setAutoCancel(true);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	
	}
}
