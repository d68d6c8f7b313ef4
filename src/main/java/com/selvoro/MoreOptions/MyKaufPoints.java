/*
 * Shows the user's point balance and a list of purchase rows fetched from the server. onCreate
 * builds the action bar, looks up views and creates the row container and month list. If a
 * connection is available it clears the container and starts MykaufPointsAsynTask with this
 * activity as its listener. on_Mykauf_Points then fills the balance and inflates one row per
 * entry, using check_month_year to hide repeated month headers; a false flag shows a dialog that
 * closes the screen. A notification receiver is live only between onResume and onPause.
 */
package com.selvoro.MoreOptions;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Asynctask.MykaufPointsAsynTask;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.KaufApp;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * MyKAufPoints Activity displays the kauf points collected by user.  
 */
@SuppressLint("InflateParams")
public class MyKaufPoints extends Activity implements MykaufPointsAsynTask.ResponseListener_MyKaufPoints, View.OnClickListener   {
	
	/**
	 * Filled from the "user_data" object of a successful response; only kauf_point is shown on
	 * screen.
	 */
	String  kauf_point, user_id,pending_kauf_point;
	/**
	 * Month-year header texts of rows already added, in list order; the next row compares its own
	 * header against this to decide whether to show it.
	 */
	List<String>    check_month_year;

	TextView  HowredeempointsLink,kauf_pointTV;
	ConnectionDetector connection ;
	SettingPreference prefrence;
	ScrollView scroll;
	ArrayList<HashMap<String, String>> mylist;
	/**
	 * A new receiver is created on every resume, and onPause unregisters that same instance.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Container that receives one inflated row per points entry; it is cleared before each fetch.
	 */
	LinearLayout showKafPointsLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	 // The layout must be set before findViewByeId and initlization look up views, or they
	  	 // would get null.
	  	 setContentView(R.layout.my_kauf_points);
         BugSenseHandler.initAndStartSession(this, ConstantValue.Bugsense_key);
         prefrence=new SettingPreference(getApplicationContext());
		/*
		 * Action bar set with menu button and title.
		 */
		settingActionBar();

		/*
		 * Find view by the Id.
		 */
		findViewByeId();

		/*
		 * Initialize the objects.
		 */
		initlization();

		/*
		 * Check internet connection.
		 * And hit my_kauf_point service to hit product list.
		 */
		check_internetConnection();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 

	}

	/*
	 * Override to start google analytics.
	 */
	@Override
	public void onStart() {
		
		super.onStart();
		new CustomGoogleAnaytics().startAnalytics(this,
				"MyKaufPointsViewController");
	}

	/*
	 * Called whenever activity onResume()
	 */
	@Override
	protected void onResume() {
    	super.onResume();
        IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
        mReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new NotificationDialog(MyKaufPoints.this, intent).showDialog();
            }
        };
         	// Registered on every resume and unregistered in onPause, so notification dialogs only
         	// appear while this screen is in use.
         	registerReceiver(mReceiver,intentFilter);
	}

	/*
	 * Override to stop google analytics.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// onPause always follows a matching onResume, so the receiver being removed here has been
		// registered.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {

		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(this, this);
	}
	
	
	/*
	 * Called for initlization.
	 */
	private void initlization() {
		// Must run before check_internetConnection, which clears showKafPointsLayout, and before
		// any response arrives and appends to check_month_year.
		mylist=new ArrayList <HashMap<String, String>>();
		scroll=(ScrollView)findViewById(R.id.kaufpointScroll);
		showKafPointsLayout=(LinearLayout)findViewById(R.id.showKafPointsLayout);
		check_month_year = new ArrayList<String>();
		
	}

	/*
	 * Called to check the internet connectivity.
	 */
	private void check_internetConnection() {
		connection = new ConnectionDetector(getApplicationContext());
		 
		if (connection.isConnectingToInternet()) {
			    // Removes any rows left from an earlier load so the task's rows are not appended
			    // twice.
			    showKafPointsLayout.removeAllViews();
				MykaufPointsAsynTask gt = new MykaufPointsAsynTask(this);
				gt.execute();

		} else {
			new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
		}
		
	}

	/*
	 * Find view by their ID's.
	 */
	private void findViewByeId() {
		HowredeempointsLink=(TextView)findViewById(R.id.HowredeempointsLink);
		HowredeempointsLink.setOnClickListener(this);
		kauf_pointTV=(TextView)findViewById(R.id.kauf_pointTV);
	}
	
	
	@SuppressLint("InflateParams")
	private void settingActionBar() {
		
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.product_action_bar, null);

		/* Gets ActionBar from activity */
		ActionBar actionBar = getActionBar();
		/* We will set custom view and options for the action bar */
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		/* Set _custom action bar layout */
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		/* Set _logo click listener */
		ImageView product_back_icon = (ImageView) mCustomView.findViewById(R.id.product_back_icon);
		product_back_icon.setVisibility(View.VISIBLE);
		product_back_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The back icon only closes this screen; the screen that opened it is shown again.
				finish();
			}
		});
		TextView actionBarLabel = (TextView) mCustomView.findViewById(R.id.actionBarLabel);
		actionBarLabel.setText(R.string.MyKaufPoint);
		ImageView icon = (ImageView) mCustomView.findViewById(R.id.actionBarIcon);
		icon.setVisibility(View.INVISIBLE);
		

	}

	
 
	
	
	/*
	 * (non-Javadoc)
	 * @see com.selvoro.Asynctask.MykaufPointsAsynTask.ResponseListener_MyKaufPoints#on_Mykauf_Points(org.json.JSONObject)
	 * this method gives the points detail.
	 */
	
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public void on_Mykauf_Points(JSONObject response) {
		try {
			// "flag" arrives as a string; parseBoolean gives true only for "true" in any case, and
			// anything else takes the failure branch. A missing key throws and ends in the catch
			// block.
			if (Boolean.parseBoolean(response.getString("flag")) == true) {
				JSONObject mainObject = response.getJSONObject("data");
				JSONObject user_data = mainObject.getJSONObject("user_data");
				kauf_point = user_data.getString("kauf_point");
				user_id = user_data.getString("user_id");
				pending_kauf_point = user_data.getString("pending_kauf_point");
				
				
				// Word order depends on language: for "zh" the label comes first, e.g. "label
				// 120", otherwise "120 label".
				if(KaufApp.getLang().equalsIgnoreCase("zh"))
				{
					kauf_pointTV.setText(getResources().getString(R.string.PointsAvailable)+ " " + kauf_point);
					 				
				}else
				{
					kauf_pointTV.setText(kauf_point + " "+
							getResources().getString(R.string.PointsAvailable));
				}
			
			
				JSONArray points = mainObject.getJSONArray("points");
				
				for (int i = 0; i < points.length(); i++) {
					JSONObject fetch_points = points.getJSONObject(i);
				
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.lv_my_kauf_points_list_layout, null);
			 	    LinearLayout hideSpaceHeader=(LinearLayout)view.findViewById(R.id.hideSpaceHeader);
			 	    // The spacer above the header is shown only on the first row (i == 0); the
			 	    // other rows keep the layout's default visibility.
			 	    if(i==0){
			 	    	hideSpaceHeader.setVisibility(view.VISIBLE);
			 	    }
					
					
					if(KaufApp.getLang().equalsIgnoreCase("zh")){
						
						 TextView product_nameTV	=(TextView)view.findViewById(R.id.prodcut_nameTV);
						 product_nameTV.setText(fetch_points.getString("ch_product_name").toString());
				    }else{
				    	 TextView product_nameTV =(TextView)view.findViewById(R.id.prodcut_nameTV);
						 product_nameTV.setText(fetch_points.getString("product_name").toString());	
				    }
				
					 
					   TextView purchase_amountTV =(TextView)view.findViewById(R.id.purchase_amountTV);
					   purchase_amountTV.setText(fetch_points.getString("currency_symbol").toString()+" "+fetch_points.getString("purchase_amount").toString());
					   
					
					   TextView collect_kauf_pointTV =(TextView)view.findViewById(R.id.collect_kauf_pointTV);
					   collect_kauf_pointTV.setText("+"+fetch_points.getString("collect_kauf_point").toString());
					   
					   TextView redeem_kauf_pointTV=(TextView)view.findViewById(R.id.redeem_kauf_pointTV);
					   redeem_kauf_pointTV.setText(fetch_points.getString("redeem_kauf_point").toString());
					   
					    TextView HeaderTV =(TextView)view.findViewById(R.id.HeaderTV);
							 
							// Server times are read as UTC in "yyyy-MM-dd HH:mm:ss". The output
							// formats below use the device's default zone, so a late-evening UTC
							// time on a month's last day can appear under the next month on a
							// device east of UTC.
							SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				            Date parsed = sourceFormat.parse(fetch_points.getString("purchase_datetime").toString());
				            SimpleDateFormat ddMMMMyyFormat;
				            if(KaufApp.getLang().equalsIgnoreCase("zh")){
				            	// This month-year text is both the row's header and the key used
				            	// for the header grouping check further down.
				            	ddMMMMyyFormat= new SimpleDateFormat("yyyy年MMM");
								
				            }else{
				            	 ddMMMMyyFormat= new SimpleDateFormat("MMMM yyyy");
				            	
				            }
				            
						    HeaderTV.setText(ddMMMMyyFormat.format(parsed));
						    
						    SimpleDateFormat ddMMMyyyyFormat;
				            if(KaufApp.getLang().equalsIgnoreCase("zh")){
				            	ddMMMyyyyFormat= new SimpleDateFormat("yyyy年MMMd日");
								
				            }else{
				            	ddMMMyyyyFormat= new SimpleDateFormat("dd MMM, yyyy");
				            	
				            }
							TextView purchase_dateTV =(TextView)view.findViewById(R.id.purchase_dateTV);
							
							purchase_dateTV.setText(ddMMMyyyyFormat.format(parsed));
							
							// The redeem date shows the same parsed purchase time as
							// purchase_dateTV.
							TextView redeemPoints_dateTV =(TextView)view.findViewById(R.id.redeemPoints_dateTV);
							redeemPoints_dateTV.setText(ddMMMyyyyFormat.format(parsed));
							
							LinearLayout redeemed_notification=(LinearLayout)view.findViewById(R.id.redeemed_notification);
							// Exact string match: only the text "1000" shows the notice. A value
							// such as "1,000" or " 1000" does not.
							if(fetch_points.getString("redeem_kauf_point").toString().equalsIgnoreCase("1000"))
							{
								redeemed_notification.setVisibility(View.VISIBLE);
							}
						
					 
						
						//check header of product column
						LinearLayout HeaderLayout =(LinearLayout)view.findViewById(R.id.HeaderLayout);
						// Each pass overwrites the visibility, so only the last entry in
						// check_month_year decides. For months March, March, April the headers
						// show, hide, show. For March, April, March the third header shows again
						// because the last entry is April. On the first row the list is empty, the
						// loop does nothing and the layout default stays.
						for(int j=0; j<check_month_year.size();j++)
						{
							if(check_month_year.get(j).toString().equalsIgnoreCase(ddMMMMyyFormat.format(parsed).toString()))
							{
								HeaderLayout.setVisibility(View.GONE);
							}else
							{
								HeaderLayout.setVisibility(View.VISIBLE);
							}
							
						}
						// The month is recorded only after the comparison, so a row is never
						// checked against its own header.
						check_month_year.add(ddMMMMyyFormat.format(parsed).toString());
					    showKafPointsLayout.addView(view);
				}
						
				
			} else {
				
				// Chooses the server message in the user's language ("ch_msg" for zh, "msg"
				// otherwise). If that key is absent it falls back to the local "not collected"
				// text.
				AttentionAlerDialog alert;
				if(KaufApp.getLang().equalsIgnoreCase("zh")){
					
					if (response.has("ch_msg")) {
						alert = new AttentionAlerDialog(this, getResources().getString(R.string.attension), response.getString("ch_msg"));
					} else {
						alert = new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.alert_my_kauf_points_not_collect));
					}
						
				}else{
					
					if (response.has("msg")) {
						alert = new AttentionAlerDialog(this, getResources().getString(R.string.attension), response.getString("msg"));
					} else {
						alert = new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.alert_my_kauf_points_not_collect));
					}
				}
				
				
				/*
				 * Shows attention dialog and handles click for ok button.
				 */
				final Dialog dialog = alert.getDialog();
				// OK both dismisses the dialog and finishes the activity, so a failed response
				// does not leave an empty points screen open.
				LinearLayout OkLayout = (LinearLayout) dialog.findViewById(R.id.OkLayout);
				OkLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();

			}
			
		} catch (Exception e) {
			// A null response (failed request), any missing key or unparsable date stops the loop.
			// Rows added before it stay on screen, and the user is told.
			Log.e("MyKaufPoints", "" + e.getMessage());
			new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.wrong_msg)).ShowAttenstionDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Only HowredeempointsLink registers this activity as its click listener, so any other id
		// falls through and nothing happens.
		switch (v.getId()) {
		case R.id.HowredeempointsLink:
			
			Intent how_to_redeem_points=new Intent(MyKaufPoints.this,HowToRedeemPoints.class);
			startActivity(how_to_redeem_points);
			break;
		}
	}
}
