/*
 * Collects how the logged-in user wants to be paid and posts it to the server. onCreate redirects
 * away first in two cases. With no stored user id it goes to LoginScreen or
 * SelectDealOnCountryCity. With a payment method other than "0" already stored it goes to
 * SelectDealOnCountryCity. Otherwise three buttons set payment_method_select to "1", "2" or "3"
 * and switch between the single mobile_email field and six bank fields, with bank_transfer_flag
 * recording which set is active. Save validates the visible fields, checks connectivity and runs
 * sendPaymentInfo, whose worker thread fills responseString for check_response_sucess to parse,
 * store and act on.
 */
package com.selvoro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.Utility.Util;
import com.selvoro.Utility.Validation;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One onClick serves the three method buttons, saveBTN and Later_Link, dispatching on the clicked
 * view's id.
 */
public class Payment_Service extends Activity implements View.OnClickListener{
	
	RadioButton alipay,paypal,bank_transfer;
	/**
	 * The six bank fields are visible only while bank_transfer is selected; otherwise mobile_email
	 * is visible and holds a phone number or email for alipay, or an email for paypal.
	 */
	EditText city,CountryField,Bankname,SWIFT,Benificiary,AccountNumber,mobile_email;
	TextView Later_Link;
	Button saveBTN;
	/**
	 * Consulted only at save time, after the form has passed validation.
	 */
	ConnectionDetector connection;
	/**
	 * Method code: "1" for alipay, "2" for paypal, "3" for bank_transfer. It starts as "1" in
	 * findViewByID, is sent as payment_type, and reaches preferences only after the server reports
	 * success.
	 */
	String payment_method_select;
	/**
	 * Every read and write in this class uses the ConstantValue.registration_data group.
	 */
	SettingPreference preference;
	/**
	 * Shown when mobile_email is blank on save; the alipay and paypal cases swap it so the message
	 * matches what the field expects.
	 */
	String mobile_emailErrorMessage="";
	/**
	 * Filled by sendPaymentInfo.doInBackground on a worker thread and read by
	 * check_response_sucess from onPostExecute, so it carries the raw server body between the two
	 * threads.
	 */
	String responseString="";
	/**
	 * True only after the bank_transfer button is tapped. It decides which fields the save handler
	 * validates and which form values doInBackground fills.
	 */
	boolean bank_transfer_flag=false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_service_layout);
        connection = new ConnectionDetector(getApplicationContext());
        BugSenseHandler.initAndStartSession(this,ConstantValue.Bugsense_key);
        preference=new SettingPreference(getApplicationContext());
        // Runs before the redirect checks, so the views and listeners are wired even when the
        // activity finishes straight away.
        findViewByID();
        
        
        // With no stored current user id the form is skipped. The mere presence of a "flag" extra,
        // whatever its value, sends the user to SelectDealOnCountryCity; without it the user goes
        // to LoginScreen.
        if(preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id,"").isEmpty()){
		if(getIntent().hasExtra("flag")){
		Intent signUpQuestion = new Intent(this, SelectDealOnCountryCity.class);
		startActivity(signUpQuestion);
		// Calling finish() inside onCreate sends the activity straight to onDestroy, skipping
		// onStart, onResume, onPause and onStop. No receiver is registered or unregistered on these
		// redirect paths.
		finish();
		}
		else
		{
    	Intent signUpQuestion = new Intent(this, LoginScreen.class);
		startActivity(signUpQuestion); 
		finish();
		}

      	}
        else
        {
        	// A stored method other than "0" or "" means a choice was saved earlier, so the form
        	// is skipped. Later_Link stores "", so choosing later still brings this screen back
        	// next time.
        	if(!preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "").equalsIgnoreCase("0") &&
          		!preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "").toString().equalsIgnoreCase("")){
          	
          	Intent signUpQuestion = new Intent(this, SelectDealOnCountryCity.class);
    		startActivity(signUpQuestion);
    		finish();
          	}

        }
        
	}

	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with stopAnalytics in onStop on the same activity.
	    new CustomGoogleAnaytics().startAnalytics(this, "ChoosePaymentServiceStartViewController");
	}
	
	
	/**
	 * Registered in onResume and unregistered in onPause. While registered, each broadcast with the
	 * ConstantValue.broadCastNotify action shows a NotificationDialog over this screen.
	 */
	private BroadcastReceiver mReceiver;
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ConstantValue.broadCastNotify);
		// A new receiver object is built on every resume, replacing the one unregistered in the
		// previous onPause.
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				new NotificationDialog(Payment_Service.this, intent).showDialog();
				
				
			}
		};		
		registerReceiver(mReceiver, filter);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so NotificationDialog pop-ups are only raised
        // while this screen is in the foreground.
        unregisterReceiver(mReceiver);
    }
    @Override
    public void onStop() {
        super.onStop();
        new CustomGoogleAnaytics().stopAnalytics(this,this);
    }
	
	/**
	 * With true it only makes mobile_email visible. With false it hides the six bank fields and
	 * leaves mobile_email as it is. Only the false form is called, from findViewByID, so the
	 * screen opens in the alipay layout.
	 */
	private void hode_show_editText (boolean flag){

		if (flag)
			mobile_email.setVisibility(View.VISIBLE);
		else {
			
			city.setVisibility(View.GONE);
	    	CountryField.setVisibility(View.GONE);
	    	Bankname.setVisibility(View.GONE);
	    	SWIFT.setVisibility(View.GONE);
	    	Benificiary.setVisibility(View.GONE);
	    	AccountNumber.setVisibility(View.GONE);
			}
	}
	
	/**
	 * Must run after setContentView, because findViewById searches that layout. Binds every view,
	 * attaches the click and icon-touch listeners, and sets the starting state: bank fields
	 * hidden, alipay highlighted, method "1".
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void findViewByID() {
		
		
		mobile_emailErrorMessage=getResources().getString(R.string.err_msg_Email_Mobile); 
		alipay=(RadioButton)findViewById(R.id.alipay_method);
		paypal=(RadioButton)findViewById(R.id.paypal_method);
		bank_transfer=(RadioButton)findViewById(R.id.bank_transfer);
		// The bank button has a separate pair of backgrounds for the "zh" language. The same check
		// is repeated in every onClick case that resets this button.
		if (KaufApp.getLang().equalsIgnoreCase("zh"))
			bank_transfer.setBackgroundResource(R.drawable.btn_login_payment_bank_ch);
		else
			bank_transfer.setBackgroundResource(R.drawable.btn_login_payment_bank);
		
		
		alipay.setOnClickListener(this);
		paypal.setOnClickListener(this);
		bank_transfer.setOnClickListener(this);

		saveBTN=(Button)findViewById(R.id.saveBTN);
		saveBTN.setOnClickListener(this);
		    	
		// Each field shows a hint popup when its right-hand drawable is tapped
		city=(EditText)findViewById(R.id.city);		
		city.setOnTouchListener(new View.OnTouchListener() {
	        @SuppressLint("ClickableViewAccessibility")
			@Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            // Index 2 of getCompoundDrawables is the right drawable, since the array is
	            // ordered left, top, right, bottom.
	            final int DRAWABLE_RIGHT = 2;
	            
	            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
	                // The field must carry a right-hand drawable, because that drawable's width
	                // defines the tap zone. Example: with a right edge of 600 and a 48-pixel icon,
	                // an ACTION_UP at raw x 552 or more opens the hint.
	                if(motionEvent.getRawX() >= (city.getRight() - city.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
	                    city.requestFocus();
	                    ActionItem nextItem 	= new ActionItem(0, getResources().getString(R.string.CityMessage), null);
	                    QuickAction quickAction = new QuickAction(getApplicationContext(),1);
	                    quickAction.addActionItem(nextItem);
	                    quickAction.show(view);
	                    // Returning true consumes the ACTION_UP, so a tap on the icon is not also
	                    // handled as an ordinary touch on the text.
	                    return true;
	                }
	            }
	            // All other touches return false, so the EditText still gets them for focus,
	            // cursor placement and typing.
	            return false;
	        }
	    });
		
		CountryField=(EditText)findViewById(R.id.CountryField);
		// Same icon-tap hint logic as city, using the country message.
		CountryField.setOnTouchListener(new View.OnTouchListener() {
	        @SuppressLint("ClickableViewAccessibility")
			@Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            final int DRAWABLE_RIGHT = 2;
	            
	            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
	                if(motionEvent.getRawX() >= (CountryField.getRight() - CountryField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
	                	CountryField.requestFocus();
	                    ActionItem nextItem 	= new ActionItem(0, getResources().getString(R.string.CountryMessage), null);
	                    QuickAction quickAction = new QuickAction(getApplicationContext(),1);
	                    quickAction.addActionItem(nextItem);
	                    quickAction.show(view);
	                    return true;
	                }
	            }
	            return false;
	        }
	    });
			
		Bankname=(EditText)findViewById(R.id.Bankname);
		// Same icon-tap hint logic, using the bank name message.
		Bankname.setOnTouchListener(new View.OnTouchListener() {
	        @SuppressLint("ClickableViewAccessibility")
			@Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            final int DRAWABLE_RIGHT = 2;
	            
	            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
	                if(motionEvent.getRawX() >= (Bankname.getRight() - Bankname.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
	                	Bankname.requestFocus();
	                    ActionItem nextItem 	= new ActionItem(0, getResources().getString(R.string.BankNameMessage), null);
	                    QuickAction quickAction = new QuickAction(getApplicationContext(),1);
	                    quickAction.addActionItem(nextItem);
	                    quickAction.show(view);
	                    return true;
	                }
	            }
	            return false;
	        }
	    });
		
		SWIFT=(EditText)findViewById(R.id.SWIFT);
		// Same icon-tap hint logic, using the SWIFT message.
		SWIFT.setOnTouchListener(new View.OnTouchListener() {
	        @SuppressLint("ClickableViewAccessibility")
			@Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            final int DRAWABLE_RIGHT = 2;
	            
	            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
	                if(motionEvent.getRawX() >= (SWIFT.getRight() - SWIFT.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
	                	SWIFT.requestFocus();
	                    ActionItem nextItem 	= new ActionItem(0, getResources().getString(R.string.SWIFTMessage), null);
	                    QuickAction quickAction = new QuickAction(getApplicationContext(),1);
	                    quickAction.addActionItem(nextItem);
	                    quickAction.show(view);
	                    return true;
	                }
	            }
	            return false;
	        }
	    });
		
		Benificiary=(EditText)findViewById(R.id.Benificiary);
		// Same icon-tap hint logic, but here the hint text is an inline literal rather than a
		// string resource, so it stays the same in every language.
		Benificiary.setOnTouchListener(new View.OnTouchListener() {
	        @SuppressLint("ClickableViewAccessibility")
			@Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            final int DRAWABLE_RIGHT = 2;
	            
	            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
	                if(motionEvent.getRawX() >= (Benificiary.getRight() - Benificiary.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
	                	Benificiary.requestFocus();
	                    ActionItem nextItem 	= new ActionItem(0, "e.g. Wang Fan", null);
	                    QuickAction quickAction = new QuickAction(getApplicationContext(),1);
	                    quickAction.addActionItem(nextItem);
	                    quickAction.show(view);
	                    return true;
	                }
	            }
	            return false;
	        }
	    });
		
		AccountNumber=(EditText)findViewById(R.id.AccountNumber);
		// Same icon-tap hint logic, using the account number message.
		AccountNumber.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            final int DRAWABLE_RIGHT = 2;
	            
	            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
	                if(motionEvent.getRawX() >= (AccountNumber.getRight() - AccountNumber.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
	                	AccountNumber.requestFocus();
	                    ActionItem nextItem 	= new ActionItem(0, getResources().getString(R.string.AccountNumberMessage), null);
	                    QuickAction quickAction = new QuickAction(getApplicationContext(),1);
	                    quickAction.addActionItem(nextItem);
	                    quickAction.show(view);
	                    return true;
	                }
	            }
	            return false;
	        }
	    });

		mobile_email=(EditText)findViewById(R.id.mobile_email);
		
	    // Asks the input method to hide any soft keyboard tied to mobile_email's window while the
	    // screen is being built.
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mobile_email.getWindowToken(),0);
	    
		Later_Link=(TextView)findViewById(R.id.Later_Link);
		Later_Link.setOnClickListener(this);
		
		// This call and the next three lines mirror the alipay case of onClick.
		// mobile_emailErrorMessage was already set to the alipay message at the top of this
		// method, and the hint and icon come from the layout.
		hode_show_editText(false);
		alipay.setSelected(true);
		alipay.setBackgroundResource(R.drawable.btn_more_payment_alipay_select);
		payment_method_select="1";
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// Each method case highlights its own button, resets the other two to their unselected
		// backgrounds and swaps the visible fields. The three cases must stay in step or a stale
		// highlight or field set remains.
		case R.id.alipay_method:
			alipay.setBackgroundResource(R.drawable.btn_more_payment_alipay_select);
			paypal.setBackgroundResource(R.drawable.btn_more_payment_paypal);
			
			if (KaufApp.getLang().equalsIgnoreCase("zh"))
				bank_transfer.setBackgroundResource(R.drawable.btn_login_payment_bank_ch);
			else
				bank_transfer.setBackgroundResource(R.drawable.btn_login_payment_bank);
			payment_method_select="1";
			city.setVisibility(View.GONE);
	    	CountryField.setVisibility(View.GONE);
	    	Bankname.setVisibility(View.GONE);
	    	SWIFT.setVisibility(View.GONE);
	    	Benificiary.setVisibility(View.GONE);
	    	AccountNumber.setVisibility(View.GONE);
	    	mobile_email.setVisibility(View.VISIBLE);
			bank_transfer_flag=false;
			// Alipay accepts either a phone number or an email, so the blank-field message and the
			// hint name both.
			mobile_emailErrorMessage=getResources().getString(R.string.err_msg_Email_Mobile);
			mobile_email.setHint(getResources().getString(R.string.Mobile_Email));
			mobile_email.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_login_input_textfield_alipay), null);
			break;
			
		case R.id.paypal_method:
			alipay.setBackgroundResource(R.drawable.btn_login_payment_alipay);
			paypal.setBackgroundResource(R.drawable.btn_more_payment_paypal_select);
			
			if (KaufApp.getLang().equalsIgnoreCase("zh"))
				bank_transfer.setBackgroundResource(R.drawable.btn_login_payment_bank_ch);
			else
				bank_transfer.setBackgroundResource(R.drawable.btn_login_payment_bank);
			
			payment_method_select="2";
			city.setVisibility(View.GONE);
	    	CountryField.setVisibility(View.GONE);
	    	Bankname.setVisibility(View.GONE);
	    	SWIFT.setVisibility(View.GONE);
	    	Benificiary.setVisibility(View.GONE);
	    	AccountNumber.setVisibility(View.GONE);
	    	mobile_email.setVisibility(View.VISIBLE);
			bank_transfer_flag=false;
			// Paypal takes only an email; the save handler enforces this with IsValidEmail.
			mobile_emailErrorMessage=getResources().getString(R.string.err_msg_Email);
			mobile_email.setHint(getResources().getString(R.string.email_hint_STR));
			mobile_email.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_login_input_textfield_email), null);
			break;
			
		case R.id.bank_transfer:
			// The keyboard is hidden for every field because mobile_email, which may hold focus,
			// is about to be hidden.
			new Util().hideKeyBoard(city, getApplicationContext());
			new Util().hideKeyBoard(CountryField, getApplicationContext());
			new Util().hideKeyBoard(Bankname, getApplicationContext());
			new Util().hideKeyBoard(SWIFT, getApplicationContext());
			new Util().hideKeyBoard(Benificiary, getApplicationContext());
			new Util().hideKeyBoard(AccountNumber, getApplicationContext());
			new Util().hideKeyBoard(mobile_email, getApplicationContext());
			
			if (KaufApp.getLang().equalsIgnoreCase("zh"))
				bank_transfer.setBackgroundResource(R.drawable.btn_login_payment_bank_ch_select);
			else
				bank_transfer.setBackgroundResource(R.drawable.btn_login_payment_bank_select);
			paypal.setBackgroundResource(R.drawable.btn_more_payment_paypal);
			alipay.setBackgroundResource(R.drawable.btn_login_payment_alipay);
			payment_method_select="3";
			mobile_email.setVisibility(View.GONE);
			
			city.setVisibility(View.VISIBLE);
	    	CountryField.setVisibility(View.VISIBLE);
	    	Bankname.setVisibility(View.VISIBLE);
	    	SWIFT.setVisibility(View.VISIBLE);
	    	Benificiary.setVisibility(View.VISIBLE);
	    	AccountNumber.setVisibility(View.VISIBLE);
			bank_transfer_flag=true;
			// The hidden mobile_email is reset to the alipay hint and icon.
			// mobile_emailErrorMessage keeps its last value, which the save handler does not read
			// while bank_transfer_flag is true.
			mobile_email.setHint(getResources().getString(R.string.Mobile_Email));
			mobile_email.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_login_input_textfield_alipay), null);
			break;	
			
		case R.id.saveBTN:
			// Hides the keyboard before any attention dialog or progress dialog appears.
			new Util().hideKeyBoard(city, getApplicationContext());
			new Util().hideKeyBoard(CountryField, getApplicationContext());
			new Util().hideKeyBoard(Bankname, getApplicationContext());
			new Util().hideKeyBoard(SWIFT, getApplicationContext());
			new Util().hideKeyBoard(Benificiary, getApplicationContext());
			new Util().hideKeyBoard(AccountNumber, getApplicationContext());
			new Util().hideKeyBoard(mobile_email, getApplicationContext());
			
			// For bank transfer all six fields must be non-blank after trimming. The first blank
			// one, checked in the order city, country, bank name, beneficiary, SWIFT, account
			// number, stops the check, and every case shows the same message.
			if(bank_transfer_flag)
			{
				
				if(city.getText().toString().trim().isEmpty()){
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();
					
				}else if(CountryField.getText().toString().trim().isEmpty()){
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();
				
				}else if(Bankname.getText().toString().trim().isEmpty()){
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();	
				
				}else if(Benificiary.getText().toString().trim().isEmpty()){
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();		
					
				}else if(SWIFT.getText().toString().trim().isEmpty()){
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();	
				
				}else if(AccountNumber.getText().toString().trim().isEmpty()){
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();	

				}else {
	            	// Connectivity is tested only once validation passes, so a bad form reports
	            	// its own error first.
	            	if(connection.isConnectingToInternet()){
					new sendPaymentInfo().execute();
					}else
					{
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
					}
				}
			}else{
				
				
				// For alipay or paypal a blank field shows the method-specific
				// mobile_emailErrorMessage.
				if(mobile_email.getText().toString().trim().isEmpty()){
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), mobile_emailErrorMessage).ShowAttenstionDialog();
					
				}
				else if(payment_method_select.equalsIgnoreCase("2")){
				// Paypal input must pass IsValidEmail before the request is sent.
				if(!new Validation().IsValidEmail(mobile_email.getText().toString().trim())){
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_invalid_email)).ShowAttenstionDialog();										
				
				}else
				{
            	if(connection.isConnectingToInternet()){
				new sendPaymentInfo().execute();
				}else
				{
				new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
				}
				}
				}
				else if(!new Validation().IsValidPhoneNumber(mobile_email.getText().toString().trim()) &&
						!new Validation().IsValidEmail(mobile_email.getText().toString().trim())){
					new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_invalid_phone_numbe_or_email)).ShowAttenstionDialog();				
				
				}else 
				{
            	if(connection.isConnectingToInternet()){
				new sendPaymentInfo().execute();
				}else
				{
				new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
				}
				}
			}
			break;
			
		  case R.id.Later_Link:
			  // Stores an empty method, so onCreate shows this screen again next time, then moves
			  // on without contacting the server.
			  preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "");
	          Intent signUpQuestion = new Intent(this, SelectDealOnCountryCity.class);
			  startActivity(signUpQuestion);
			  finish();
			  break;
			
		}
	}
	
	
	/**
	 * Takes no parameters and returns nothing. The task exchanges data with the activity only
	 * through its fields: it reads the form and preferences, and writes responseString.
	 * onPreExecute and onPostExecute run on the UI thread around the request.
	 */
	class sendPaymentInfo extends AsyncTask<String, Void, Void> {

		/**
		 * Created together with the task, which happens on the UI thread inside onClick.
		 */
		ProgressDialog pd = new ProgressDialog(Payment_Service.this,
				ProgressDialog.THEME_HOLO_LIGHT);

		public sendPaymentInfo() {

		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismissed before parsing, so the spinner is gone whichever dialog
			// check_response_sucess opens.
			pd.dismiss();
			
			// Copies the current field values into preferences and clears the bank fields only
			// once the server accepted them.
			check_response_sucess();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pd.setMessage(getResources().getString(R.string.Loading));
			// Not cancelable, so the form cannot be touched until onPostExecute dismisses the
			// dialog.
			pd.setCancelable(false);
			pd.show();
			// Reset here so that a failed request leaves responseString empty.
			// check_response_sucess then cannot parse it, and its catch shows wrong_msg.
			responseString = "";
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.e("sendPaymentInfo","sendPaymentInfo");
			try {
				HttpLoader httpLoader = new HttpLoader();
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(AuthenticationURL.save_payment_info);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// Credentials come from stored preferences. The user id defaults to an empty
				// string, while session_id and token default to a single space.
				nameValuePair.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id,"")));
				nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id, 
						               preference.getStringValue(ConstantValue.registration_data, ConstantValue.session_id, " ")));
				nameValuePair.add(new BasicNameValuePair(ConstantValue.token, 
						               preference.getStringValue(ConstantValue.registration_data, ConstantValue.token, " ")));
	
				
				if(bank_transfer_flag){
				nameValuePair.add(new BasicNameValuePair("payment_type", payment_method_select));
				nameValuePair.add(new BasicNameValuePair("payment_account_info", ""));
				nameValuePair.add(new BasicNameValuePair("bank_name", Bankname.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("bank_account_number", AccountNumber.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("bank_swift_code", SWIFT.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("bank_beneficiary", Benificiary.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("bank_city", city.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("bank_country", CountryField.getText().toString().trim()));
				
				}else
				{
				nameValuePair.add(new BasicNameValuePair("payment_type", payment_method_select));
				nameValuePair.add(new BasicNameValuePair("payment_account_info", mobile_email.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("bank_name", ""));
				nameValuePair.add(new BasicNameValuePair("bank_account_number", ""));
				nameValuePair.add(new BasicNameValuePair("bank_swift_code", ""));
				nameValuePair.add(new BasicNameValuePair("bank_beneficiary", ""));
				nameValuePair.add(new BasicNameValuePair("bank_city", ""));
				nameValuePair.add(new BasicNameValuePair("bank_country", ""));
				}
				
				// UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
				// request body.
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = myClient.execute(myConnection);
				
				// The whole body is read as UTF-8 text; it is parsed later on the UI thread, not
				// here.
				responseString=EntityUtils.toString(response.getEntity(), "UTF-8");
			    
				Log.e("PaymentService Asyntask", "payment_Service");

			} catch (Exception e) {
				// Any failure, network or otherwise, is only logged, and onPostExecute still runs
				// afterwards.
				Log.e("PaymentService Asyntask", "" + e.getMessage());
			}
			return null;
		}

	}
	
	/**
	 * Empties the six bank fields but not mobile_email. It is called only after their values have
	 * been written to preferences.
	 */
	private void clearTextField(){
		city.setText("");
	    CountryField.setText("");
    	Bankname.setText("");
    	SWIFT.setText("");
    	Benificiary.setText("");
    	AccountNumber.setText("");
		
	}

	/**
	 * Runs on the UI thread from onPostExecute. Success means Boolean.parseBoolean of "flag" is
	 * true, so "TRUE" counts as success while "1" or "yes" counts as failure. The shown message
	 * comes from "ch_msg" when the language is "zh" and from "msg" otherwise.
	 */
	private void check_response_sucess() {
		
		try {	
			
			// An empty or non-JSON body, or a missing "flag", "msg" or "ch_msg" key, throws here
			// or below and shows wrong_msg, leaving the user on this screen.
			JSONObject jsonObj = new JSONObject(responseString);
			
			if(Boolean.parseBoolean(jsonObj.getString("flag").toString()))
			{			
				// All eight values are stored whatever the method, so hidden fields are saved with
				// whatever text they hold; mobile_email is stored as typed, the rest trimmed. Once
				// the method is stored, onCreate skips this screen on later launches.
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, payment_method_select);
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_mobile_and_email, mobile_email.getText().toString());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.bank_name, Bankname.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_city, city.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_country, CountryField.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_SWIFT, SWIFT.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_Benificiary, Benificiary.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_AccountNumber, AccountNumber.getText().toString().trim());
				// Must follow the writes above, which read these fields; clearing first would
				// store empty strings.
				clearTextField();
				
				AttentionAlerDialog alert;
				
				if (KaufApp.getLang().equalsIgnoreCase("zh"))
					alert =new AttentionAlerDialog(this, getResources().getString(R.string.alert_txt_Success), jsonObj.getString("ch_msg").toString());
				else
			      alert =new AttentionAlerDialog(this, getResources().getString(R.string.alert_txt_Success), jsonObj.getString("msg").toString());
			      
			      // getDialog is used instead of ShowAttenstionDialog so a click listener can be
			      // attached to OkLayout before dialog.show(). That listener dismisses the dialog,
			      // opens SelectDealOnCountryCity and finishes this screen.
			      final Dialog dialog = alert.getDialog();
				  LinearLayout OkLayout  = (LinearLayout)dialog.findViewById(R.id.OkLayout);
				  OkLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent signUp = new Intent(getApplicationContext(), SelectDealOnCountryCity.class);
					    startActivity(signUp);
					    finish();
					}
				});
				 dialog.show();
				
			}else
			{
			   // On failure the fields are not cleared and nothing is stored, so the user can
			   // correct the form and save again.
			   if(KaufApp.getLang().equalsIgnoreCase("zh"))
			     new AttentionAlerDialog(this, getResources().getString(R.string.attension), jsonObj.getString("ch_msg").toString()).ShowAttenstionDialog();
			   else
			     new AttentionAlerDialog(this, getResources().getString(R.string.attension), jsonObj.getString("msg").toString()).ShowAttenstionDialog();
				
			 }
		   
		}catch (Exception e) {
			new AttentionAlerDialog(this, getResources().getString(R.string.attension), getResources().getString(R.string.wrong_msg)).ShowAttenstionDialog();
		}
		
	}
	

}
