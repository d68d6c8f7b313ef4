/*
 * Lets the user pick English or Chinese for the app. The current value of KaufApp.getLang()
 * decides which of two check marks is visible. Tapping a row calls KaufApp.changeLang, refreshes
 * the visible labels and sets the shared ConstantValue.isChangeLanguage flag. A custom action bar
 * with a back arrow that finishes the activity replaces the default title. While the screen is
 * resumed, a receiver for ConstantValue.broadCastNotify shows each broadcast as a
 * NotificationDialog. Analytics start in onStart and stop in onStop.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.KaufApp;
import com.selvoro.R;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

public class ChangeLanguage extends Activity implements OnClickListener
{
	LinearLayout english_layout,chinese_layout;
	ImageView select_english_mark,select_chinese_mark;
	TextView actionBarLBL,English_LBL,Chinese_LBL;
	/**
	 * A new instance replaces this on every onResume, and onPause unregisters whichever instance
	 * is current.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_language);
		settingActionBar();
		findViewID();
	}
	@Override
	public void onStart() {
		super.onStart();
		CustomGoogleAnaytics ga=new CustomGoogleAnaytics();
		ga.startAnalytics(this, "ChangeLanguageViewController");
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
    }
	@Override
	protected void onPause() {
		super.onPause();
		// This must mirror the registerReceiver in onResume, because unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {
		super.onStop();
		 CustomGoogleAnaytics ga=new CustomGoogleAnaytics();
		 ga.stopAnalytics(this,this);
	}	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
        // A receiver is built on each resume, so notification dialogs only open while this
        // activity is in the foreground.
        mReceiver = new BroadcastReceiver() 
        {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
            	NotificationDialog nd=new NotificationDialog(ChangeLanguage.this, intent);
            	nd.showDialog();
            }
        };
        registerReceiver(mReceiver, intentFilter);
	}
	@SuppressLint("InflateParams") @SuppressWarnings("deprecation")
	private void settingActionBar()
	{
		LayoutInflater mInflater = LayoutInflater.from(this); 
		View mCustomView = mInflater.inflate(R.layout.product_action_bar, null);
		ActionBar actionBar =getActionBar();
		// Hiding home and title and enabling custom display makes the inflated product_action_bar
		// layout fill the whole bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		  
		ImageView back_icon=(ImageView)mCustomView.findViewById(R.id.product_back_icon);
		back_icon.setVisibility(ImageView.VISIBLE);
		back_icon.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		actionBarLBL=(TextView)mCustomView.findViewById(R.id.actionBarLabel);
		actionBarLBL.setText(R.string.ChangeLanguage);
		                                                              
		ImageView right_icon=(ImageView)mCustomView.findViewById(R.id.actionBarIcon);
		// INVISIBLE keeps the icon's space in the layout, so the label does not shift.
		right_icon.setVisibility(ImageView.INVISIBLE);
	}
	private void findViewID() 
	{
		english_layout=(LinearLayout)findViewById(R.id.english_layout);
		chinese_layout=(LinearLayout)findViewById(R.id.chinese_layout);
		
		English_LBL=(TextView)findViewById(R.id.English_LBL);
		Chinese_LBL=(TextView)findViewById(R.id.Chinese_LBL);
		// This reassigns actionBarLBL, which settingActionBar already set from the custom bar
		// view; onClick uses the value from this later lookup in the activity layout.
		actionBarLBL=(TextView)findViewById(R.id.actionBarLabel);
		
		select_chinese_mark=(ImageView)findViewById(R.id.select_chinese_mark);
		select_english_mark=(ImageView)findViewById(R.id.select_english_mark);
		
		
		// The language code is compared case-insensitively, so "ZH" also selects Chinese, and any
		// other code, including an unknown one, shows the English mark.
		if(KaufApp.getLang().equalsIgnoreCase("zh"))
		{
			select_chinese_mark.setVisibility(ImageView.VISIBLE);
			select_english_mark.setVisibility(ImageView.INVISIBLE);
		}
		else 
		{
			select_chinese_mark.setVisibility(ImageView.INVISIBLE);
			select_english_mark.setVisibility(ImageView.VISIBLE);
		}
		english_layout.setOnClickListener(this);
		chinese_layout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		
		case R.id.english_layout:
			KaufApp.changeLang("en");
			// The labels are read from resources again after changeLang, so they reflect the
			// configuration in effect after the switch without recreating the activity.
			English_LBL.setText(getResources().getString(R.string.English_txt));
			Chinese_LBL.setText(getResources().getString(R.string.Chinese_txt));
			actionBarLBL.setText(getResources().getString(R.string.ChangeLanguage));
			select_chinese_mark.setVisibility(ImageView.INVISIBLE);
			select_english_mark.setVisibility(ImageView.VISIBLE);
			// This is set on both branches, even when the tapped language was already selected,
			// and this activity never resets it.
			ConstantValue.isChangeLanguage=true;
			break;
		case R.id.chinese_layout:
			KaufApp.changeLang("zh");
			English_LBL.setText(getResources().getString(R.string.English_txt));
			Chinese_LBL.setText(getResources().getString(R.string.Chinese_txt));
			actionBarLBL.setText(getResources().getString(R.string.ChangeLanguage));
			select_chinese_mark.setVisibility(ImageView.VISIBLE);
			select_english_mark.setVisibility(ImageView.INVISIBLE);
			ConstantValue.isChangeLanguage=true;
			break;
		}
	}
}
