/*
 * Builds one plain-text send aimed at a fixed WeChat screen, and checks that the screen resolves
 * before starting it.
 */
package com.selvoro.Share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.R;

/**
 * Shares a deal to WeChat: 1 to a friend, 2 to Moments. Hands an ACTION_SEND to the installed
 * WeChat app, or shows an alert when it is not installed.
 */
public class Wechat {
	Context context;
	String name, description, picture;

	public Wechat(Context context, String name, String description, String picture) {
		this.context = context;
		this.name = name;
		this.description = description;
		this.picture = picture;
	}

	public void share_weChat(int scene) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The name, description, picture address, share message and the app's link string each go
		// on their own line; no image file is attached, and the picture travels as text.
		intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + description + "\n" + picture + "\n"
				+ context.getResources().getString(R.string.Share_Message) + "\n" + context.getResources().getString(R.string.url_kaufgroup));
		// Scene 2 targets the Moments screen; any other value, not only 1, targets the friend
		// screen.
		intent.setComponent(new ComponentName("com.tencent.mm", scene == 2 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
				: "com.tencent.mm.ui.tools.ShareImgUI"));
		// A null result means the target screen is not there, so an alert takes the place of a
		// startActivity that would throw.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			new AttentionAlerDialog(context, context.getResources().getString(R.string.attension),
					context.getResources().getString(R.string.intalllWeChatApp)).ShowAttenstionDialog();
		} else {
			context.startActivity(intent);
		}
	}
}
