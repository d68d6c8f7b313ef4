package com.selvoro.Share;

import android.content.Context;

/**
 * Shares a deal to WeChat: 1 to a friend, 2 to Moments.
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
	}
}
