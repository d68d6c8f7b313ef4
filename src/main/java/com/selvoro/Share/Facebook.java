/*
 * Shares a product to Facebook. The constructor keeps the product's name, picture and description.
 * FbLogin opens or reuses an active session, allowing the login UI. Once the session reports
 * opened, it calls publishFeedDialog, which shows a feed dialog filled with those fields and
 * reports the outcome in a toast.
 */
package com.selvoro.Share;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Product_Detail_View;
import com.selvoro.R;

public class Facebook {
	Product_Detail_View context;
	String Product_Name, Product_Picture, product_description;

	public Facebook(Product_Detail_View ctx, String Product_Name,
			String Product_Picture, String product_description) {
		this.context = ctx;
		this.Product_Name = Product_Name;
		this.Product_Picture = Product_Picture;
		this.product_description = product_description;

		BugSenseHandler.initAndStartSession(ctx, ConstantValue.Bugsense_key);
	}

	/**
	 * Fb Login
	 */
	public void FbLogin() {
		// The callback runs on session state changes, and only an opened session leads to the
		// dialog. Any other state, including a failed login, is only logged, and the exception
		// argument is not examined.
		Session.openActiveSession(context, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {

				if (session.isOpened()) {
					Log.e("", "inside session open method");
					publishFeedDialog(session);
					Log.e("", "after request");
				} else {
					Log.e("", "session isnt active");
				}
			}
		});
	}

	/**
	 * FB Publish feed
	 * 
	 * @param s
	 */
	public void publishFeedDialog(Session s) {
		Log.e("POS", "inside publish");

		Bundle params = new Bundle();

		params.putString("name", Product_Name);
		params.putString("picture", Product_Picture);
		params.putString("description", product_description);
		// The link is always the app's configured URL resource, not a product-specific address.
		params.putString("link", context.getResources().getString(R.string.url_kaufgroup));
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context, s,
				params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {

						// If there is no error and a post_id, the post succeeded. No error without
						// a post_id, or a cancellation exception, shows the cancel message; any
						// other error shows the error message.
						if (error == null) {

							final String postId = values.getString("post_id");
							if (postId != null) {

								Toast.makeText(context, context.getResources().getString(R.string.fb_success),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, context.getResources().getString(R.string.fb_cancel),
										Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {

							Toast.makeText(context, context.getResources().getString(R.string.fb_cancel),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.fb_error),
									Toast.LENGTH_SHORT).show();

						}
					}
				}).build();
		feedDialog.show();
	}
}
