/*
 * The app posts nothing itself: OK hands the edited text and the picture address to a browser, and
 * Cancel only closes the dialog.
 */
package com.selvoro.Share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import com.selvoro.R;
import com.selvoro.Utility.Util;

/**
 * Shares a deal's text and picture to Twitter: the alert lets the user edit the tweet, then
 * Twitter's web intent opens with it.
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
		// Final so that the OK listener can read whatever the user typed.
		final EditText tweet = new EditText(context);
		tweet.setText(text);
		new AlertDialog.Builder(context).setView(tweet)
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uri.encode escapes spaces, ampersands and hashes, so the text and the
						// picture address each stay inside their own query parameter.
						Util.OpebBrowserIntent(context, "https://twitter.com/intent/tweet?text=" + Uri.encode(tweet.getText().toString())
								+ "&url=" + Uri.encode(picture));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
