/*
 * Shows a QR code for following on WeChat and saves that code to the device gallery when the user
 * taps either of two images. The saved picture is decoded from a bundled drawable, not taken from
 * the screen, so it is the same whatever the views display. The screen also has a custom action
 * bar with a back icon. While in the foreground, it turns notify broadcasts into a notification
 * dialog. Analytics starts in onResume and stops in onStop.
 */
package com.selvoro.MoreOptions;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.R;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

public class follow_us_On_weChat extends Activity {

	/**
	 * Set in onResume and unregistered in onPause, so it is never null when onPause runs.
	 */
	private BroadcastReceiver mReceiver;
	ImageView qrcodeIMG, store_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_us_wechat);
		settingActionBar();
		settingControlId();
	}

	public void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				new NotificationDialog(follow_us_On_weChat.this,intent).showDialog();
			}
		};
		registerReceiver(mReceiver, intentFilter);
		// Analytics starts here in onResume rather than in onStart, so it starts again on every
		// return to the foreground; onStart adds nothing beyond the superclass call.
		new CustomGoogleAnaytics().startAnalytics(this,"FollowUsOnWeChatViewController");
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with registerReceiver in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
	}
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(this, this);
	}
	private void settingControlId() {

		qrcodeIMG = (ImageView)findViewById(R.id.qrcodeIMG);
		store_image = (ImageView)findViewById(R.id.store_image);
		// Both images call the same save routine. Each tap adds a new copy to the gallery, because
		// nothing checks for an earlier save.
		store_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveQrCodeImageOnGallery();
			}
		});

		qrcodeIMG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveQrCodeImageOnGallery();
			}
		});
	}

	/**
	 * Both click targets save the same bundled drawable under a fixed title and description. The
	 * success alert shows only if the gallery kept the image; if it did not, an alert says so.
	 * Exceptions just print a stack trace with no message to the user.
	 */
	private void saveQrCodeImageOnGallery() {
		try {
			// The bitmap is decoded again on each save and is not kept in a field afterwards.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode);
			// insertImage returns the new image's URI as a string, or null when the insert fails;
			// that return value decides which alert appears.
			if (MediaStore.Images.Media.insertImage(getContentResolver(), bm, "FollowKaufOnWeChat", "open Album and follow") != null)
				new AttentionAlerDialog(follow_us_On_weChat.this, getResources().getString(R.string.alert_txt_Success), getResources().getString(R.string.alert_txt_alert_save_gallery)).ShowAttenstionDialog();
			else
				new AttentionAlerDialog(follow_us_On_weChat.this, getResources().getString(R.string.attension), getResources().getString(R.string.wrong_msg)).ShowAttenstionDialog();

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("InflateParams")
	private void settingActionBar() {
		LayoutInflater li = LayoutInflater.from(this);
		View mCustomView = li.inflate(R.layout.product_action_bar, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		ImageView product_back_icon = (ImageView) mCustomView.findViewById(R.id.product_back_icon);
		product_back_icon.setVisibility(View.VISIBLE);
		product_back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				follow_us_On_weChat.this.finish();
			}
		});
		TextView actionBarLabel = (TextView) mCustomView.findViewById(R.id.actionBarLabel);
		// The title is set from a string resource id, so it follows the current locale's strings.
		actionBarLabel.setText(R.string.FollowsOnWeChat);
		ImageView actionBarIcon = (ImageView) mCustomView.findViewById(R.id.actionBarIcon);
		actionBarIcon.setVisibility(View.INVISIBLE);
	}
}
