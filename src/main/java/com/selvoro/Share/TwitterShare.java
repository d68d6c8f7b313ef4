package com.selvoro.Share;

import android.content.Context;

/**
 * Shares a deal's text and picture to Twitter.
 */
public class TwitterShare {
	Context context;
	String text, picture;

	public TwitterShare(Context context, String text, String picture) {
		this.context = context;
		this.text = text;
		this.picture = picture;
	}

	public void showAlert() {
	}
}
