/*
 * Lets the signed-in user view and change how they receive payments. There are three method codes,
 * "1", "2" and "3": code "3" is bank transfer with six bank fields, and the other two take one
 * contact value in mobile_email. On create, check_payment_service reads the saved code from
 * SettingPreference and shows either a read-only summary (changepaymentlayout) or the edit form
 * (SavePaymentLayout). The method buttons set payment_method_select and bank_transfer_flag
 * together and swap which inputs are visible, and saveBTN validates those inputs and starts
 * sendPaymentInfo. That task posts a form to the save endpoint and keeps the reply in
 * responseString. check_response_sucess then parses it, writes the new values to preferences, and
 * finishes with RESULT_OK once the user confirms the success dialog.
 */
package com.selvoro.MoreOptions;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.AuthenticationURL;
import com.selvoro.ConnectionDetector;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.KaufApp;
import com.selvoro.R;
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
 * Acts as the click listener for every view it registers for clicks, so onClick dispatches on view
 * id instead of using separate listener objects.
 */
public class ChangePaymentService extends Activity implements View.OnClickListener {

	/**
	 * The six bank inputs are visible only while code "3" is selected; mobile_email is the single
	 * account input for codes "1" and "2".
	 */
	EditText mobile_email, city, CountryField, Bankname, SWIFT, Benificiary,AccountNumber;	
	/**
	 * Starts at "1", matching bank_transfer_flag false; each method button sets both, so the flag
	 * is true exactly when the code is "3". mobile_emailErrorMessage is the empty-field message
	 * for mobile_email and changes with the chosen method.
	 */
	String payment_method_select = "1", mobile_emailErrorMessage = "";
	TextView ChoosePamentLabel, payPalLabel, alipayLabel, PaymentmethodLBL, paypalEmailOrmobileLBL;
	Button saveBTN, ChangeBTN;
	LinearLayout changepaymentlayout , SavePaymentLayout,footerPaymentLayout;
	ImageView PaymentSelectIcon;
	RadioButton bank_transfer, paypal, alipay;	
	/**
	 * Holds the receiver registered in the latest onResume, so onPause unregisters that same
	 * instance.
	 */
	private BroadcastReceiver mReceiver;
	ConnectionDetector connection;
	SettingPreference preference;
	/**
	 * Written by sendPaymentInfo on its worker thread and read by check_response_sucess on the UI
	 * thread after onPostExecute; reset to empty in onPreExecute.
	 */
	String responseString;
	/**
	 * Selects the six-field validation in saveBTN and the bank form parameters in doInBackground.
	 */
	boolean bank_transfer_flag = false;
	 
	/**
	 * Custom action bar view inflated in settingActionBar; the three views below are looked up
	 * inside it, not in the content layout.
	 */
	View mCustomView;
	ImageView  actionBarIcon, actionBarBack;
	TextView actionBarTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_payment_service);
		connection = new ConnectionDetector(getApplicationContext());
		BugSenseHandler.initAndStartSession(ChangePaymentService.this, ConstantValue.Bugsense_key);
		// preference must exist before check_payment_service and onStart read the saved payment
		// code from it.
		preference = new SettingPreference(getApplicationContext());
		settingActionBar();
		// Binds views and listeners; it must run after setContentView and before
		// check_payment_service, which uses these views.
		findViewById();
		// Decides between the saved-method summary and the edit form based on the stored code.
		check_payment_service();
		// Keeps the keyboard closed when the screen opens, even though the form holds text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only a stored "0" picks the choose-screen name; any other value, including the empty
		// default when nothing was stored, reports the change-screen name.
		if(preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "").toString().equalsIgnoreCase("0")) {
			new CustomGoogleAnaytics().startAnalytics(ChangePaymentService.this, "ChoosePaymentServiceViewController");
		} else {
			new CustomGoogleAnaytics().startAnalytics(ChangePaymentService.this, "ChangePaymentServiceViewController");
		}	
	}

	protected void onResume() {
		super.onResume();

		// A fresh receiver is created and registered on every resume and removed on every pause,
		// so broadcasts with this action open a NotificationDialog only while this screen is in
		// the foreground.
		IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				new NotificationDialog(ChangePaymentService.this, intent).showDialog();
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}
	public void onStop() {
		super.onStop();
		// Pairs with the startAnalytics call made in onStart.
		new CustomGoogleAnaytics().stopAnalytics(ChangePaymentService.this, ChangePaymentService.this);
	}

	/**
	 * With true it only reveals mobile_email; with false it hides the six bank fields and leaves
	 * mobile_email as the layout set it. The shown code calls it once, with false, so the form
	 * opens without bank fields.
	 */
	private void hode_show_editText(boolean flag) {
		
		if(flag) {
			mobile_email.setVisibility(View.VISIBLE);
		} else {
		
			city.setVisibility(View.GONE);
			CountryField.setVisibility(View.GONE);
			Bankname.setVisibility(View.GONE);
			SWIFT.setVisibility(View.GONE);
			Benificiary.setVisibility(View.GONE);
			AccountNumber.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Named like Activity.findViewById but takes no arguments, so each findViewById(R.id...) call
	 * inside it still resolves to the framework lookup in the content view. Besides binding views
	 * it wires the click and touch listeners and picks the initial bank button image.
	 */
	private void findViewById() {
		footerPaymentLayout = (LinearLayout)findViewById(R.id.footerPaymentLayout);
	
		ChoosePamentLabel = (TextView) findViewById(R.id.ChoosePamentLabel);
		// This default message matches the default code "1", which accepts a mobile number or an
		// email.
		mobile_emailErrorMessage = getResources().getString(R.string.err_msg_Email_Mobile);
		payPalLabel = (TextView) findViewById(R.id.payPalLabel);
		payPalLabel.setOnClickListener(this);
		
		alipayLabel = (TextView) findViewById(R.id.alipayLabel);
		alipayLabel.setOnClickListener(this);
		
		changepaymentlayout = (LinearLayout) findViewById(R.id.changepaymentlayout);
		SavePaymentLayout = (LinearLayout) findViewById(R.id.SavePaymentLayout);
		
		PaymentSelectIcon = (ImageView) findViewById(R.id.PaymentSelectIcon);
		PaymentmethodLBL = (TextView) findViewById(R.id.PaymentmethodLBL);	
		paypalEmailOrmobileLBL = (TextView) findViewById(R.id.paypalEmailOrmobileLBL);
		
		ChangeBTN = (Button) findViewById(R.id.ChangeBTN);
		ChangeBTN.setOnClickListener(this);

		saveBTN = (Button) findViewById(R.id.saveBTN);
		saveBTN.setOnClickListener(this);
		
		city = (EditText) findViewById(R.id.city);
		// Every bank field gets this same touch handler with its own hint string: a release over
		// the right compound drawable shows a one-item QuickAction popup explaining the field.
		city.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the release when it lands on the icon; any other event
				// returns false, so the EditText handles it normally. Example: with getRight() 600
				// and a 48-pixel drawable, a release at raw x 560 (at least 552) opens the popup,
				// while one at 500 does not.
				boolean flag = true;

				// tap on the right-hand drawable shows a hint popup
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getRawX() >= (city.getRight() - city.getCompoundDrawables()[2].getBounds().width())) {
					city.requestFocus();
					// The ActionItem carries only the hint text, with action id 0 and no icon.
					ActionItem addnew = new ActionItem(0, getResources().getString(R.string.CityMessage), null);
					QuickAction quickAction = new QuickAction(getApplicationContext(), 1);

					quickAction.addActionItem(addnew);
					quickAction.show(v);
				} else {
					flag = false;
				}
				return flag;
			}
		});
		
		CountryField = (EditText) findViewById(R.id.CountryField);
		// Same pattern as city, showing the country hint.
		CountryField.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;

				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getRawX() >= (CountryField.getRight() - CountryField.getCompoundDrawables()[2].getBounds().width())) {
					CountryField.requestFocus();
					ActionItem addnew = new ActionItem(0, getResources().getString(R.string.CountryMessage), null);
					QuickAction quickAction = new QuickAction(getApplicationContext(), 1);

					quickAction.addActionItem(addnew);
					quickAction.show(v);
				} else {
					flag = false;
				}
				return flag;
			}
		});
		
		Bankname = (EditText) findViewById(R.id.Bankname);
		// Same pattern as city, showing the bank name hint.
		Bankname.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;

				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getRawX() >= (Bankname.getRight() - Bankname.getCompoundDrawables()[2].getBounds().width())) {
					Bankname.requestFocus();
					ActionItem addnew = new ActionItem(0, getResources().getString(R.string.BankNameMessage), null);
					QuickAction quickAction = new QuickAction(getApplicationContext(), 1);

					quickAction.addActionItem(addnew);
					quickAction.show(v);
				} else {
					flag = false;
				}
				return flag;
			}
		});
		
		SWIFT = (EditText) findViewById(R.id.SWIFT);
		// Same pattern as city, showing the SWIFT hint.
		SWIFT.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;

				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getRawX() >= (SWIFT.getRight() - SWIFT.getCompoundDrawables()[2].getBounds().width())) {
					SWIFT.requestFocus();
					ActionItem addnew = new ActionItem(0, getResources().getString(R.string.SWIFTMessage), null);
					QuickAction quickAction = new QuickAction(getApplicationContext(), 1);

					quickAction.addActionItem(addnew);
					quickAction.show(v);
				} else {
					flag = false;
				}
				return flag;
			}
		});
		
		Benificiary = (EditText) findViewById(R.id.Benificiary);
		// Same pattern as city, showing the beneficiary hint.
		Benificiary.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;

				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getRawX() >= (Benificiary.getRight() - Benificiary.getCompoundDrawables()[2].getBounds().width())) {
					Benificiary.requestFocus();
					ActionItem addnew = new ActionItem(0, getResources().getString(R.string.BeneficiaryMessage), null);
					QuickAction quickAction = new QuickAction(getApplicationContext(), 1);

					quickAction.addActionItem(addnew);
					quickAction.show(v);
				} else {
					flag = false;
				}
				return flag;
			}
		});
		
		AccountNumber = (EditText) findViewById(R.id.AccountNumber);
		// Same pattern as city, showing the account number hint.
		AccountNumber.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;

				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getRawX() >= (AccountNumber.getRight() - AccountNumber.getCompoundDrawables()[2].getBounds().width())) {
					AccountNumber.requestFocus();
					ActionItem addnew = new ActionItem(0, getResources().getString(R.string.AccountNumberMessage), null);
					QuickAction quickAction = new QuickAction(getApplicationContext(), 1);

					quickAction.addActionItem(addnew);
					quickAction.show(v);
				} else {
					flag = false;
				}
				
				return flag;
			}
		});
		
		mobile_email = (EditText) findViewById(R.id.mobile_email);
		// Bank fields start hidden and appear only after the bank_transfer button is tapped.
		hode_show_editText(false);
		
		alipay = (RadioButton) findViewById(R.id.alipay_method);
		paypal = (RadioButton) findViewById(R.id.paypal_method);
		bank_transfer = (RadioButton) findViewById(R.id.bank_transfer);

		// The bank button has a separate image for the zh language, chosen here and again in every
		// onClick branch that resets it.
		if(KaufApp.getLang().equalsIgnoreCase("zh")) {
			bank_transfer.setBackgroundResource(R.drawable.btn_more_payment_bank_ch);
		} else {
			bank_transfer.setBackgroundResource(R.drawable.btn_more_payment_bank);
		}	
		alipay.setOnClickListener(this);
		paypal.setOnClickListener(this);
		bank_transfer.setOnClickListener(this);
	}

	/**
	 * Reads the stored code again for each comparison. Codes "1", "2" and "3" then set the icon
	 * and label. Any other non-empty code still shows the summary with the stored contact text,
	 * but leaves the icon and label as the layout defines them.
	 */
	private void check_payment_service() {

		// '0' or empty means no payment method has been set yet
		if (!(preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "").toString().equalsIgnoreCase("0")) 
				&& !(preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "").toString().equalsIgnoreCase(""))) {
			ChoosePamentLabel.setText(getResources().getString(R.string.AlredyPaymentServicelable));
			changepaymentlayout.setVisibility(View.VISIBLE);
			SavePaymentLayout.setVisibility(View.GONE);
			footerPaymentLayout.setVisibility(View.GONE);
			// Filled for every saved method; for code "3" it is overwritten below with the bank
			// name.
			paypalEmailOrmobileLBL.setText(preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_mobile_and_email, "").toString().trim());		
			
			if (preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select,"").equalsIgnoreCase("1")) {
				PaymentSelectIcon.setImageResource(R.drawable.btn_more_payment_alipay_select);
				PaymentmethodLBL.setText(getResources().getString(R.string.alipay));
	
			} else if (preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "").equalsIgnoreCase("2")) {
				PaymentSelectIcon.setImageResource(R.drawable.btn_more_payment_paypal_select);
				PaymentmethodLBL.setText(getResources().getString(R.string.Paypal));
	
			} else if (preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, "").equalsIgnoreCase("3")) {
				if(KaufApp.getLang().equalsIgnoreCase("zh")) {
					PaymentSelectIcon.setImageResource(R.drawable.btn_more_payment_bank_ch_select);
				} else {
					PaymentSelectIcon.setImageResource(R.drawable.btn_more_payment_bank_select);
				}
					
				// Bank transfer has no method-name line. The account line shows the bank name
				// instead, and the five bank-detail rows with their labels become visible below.
				PaymentmethodLBL.setVisibility(View.GONE);
				paypalEmailOrmobileLBL.setText(preference.getStringValue(ConstantValue.registration_data, ConstantValue.bank_name, ""));
				
				// These views are looked up here rather than in findViewById because only the bank
				// summary uses them.
				TextView emailOrMobileNumberLBL = (TextView)findViewById(R.id.emailOrMobileNumberLBL);
				emailOrMobileNumberLBL.setVisibility(View.VISIBLE);
				
				TextView payment_city = (TextView)findViewById(R.id.payment_city);
				payment_city.setText(preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_city,""));
				payment_city.setVisibility(View.VISIBLE);
				
				TextView payment_cityLBL = (TextView)findViewById(R.id.payment_cityLBL);
				payment_cityLBL.setVisibility(View.VISIBLE);
				
				
				TextView payment_country = (TextView)findViewById(R.id.payment_country);
				payment_country.setText(preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_country,""));
				payment_country.setVisibility(View.VISIBLE);
				
				TextView payment_countryLBL = (TextView)findViewById(R.id.payment_countryLBL);
				payment_countryLBL.setVisibility(View.VISIBLE);
				
				TextView payment_SWIFT = (TextView)findViewById(R.id.payment_SWIFT);
				payment_SWIFT.setText(preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_SWIFT,""));
				payment_SWIFT.setVisibility(View.VISIBLE);
				
				TextView payment_SWIFTLBL = (TextView)findViewById(R.id.payment_SWIFTLBL);
				payment_SWIFTLBL.setVisibility(View.VISIBLE);
				
				
				TextView payment_Benificiary = (TextView)findViewById(R.id.payment_Benificiary);
				payment_Benificiary.setText(preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_Benificiary,""));
				payment_Benificiary.setVisibility(View.VISIBLE);
				
				TextView payment_BenificiaryLBL = (TextView)findViewById(R.id.payment_BenificiaryLBL);
				payment_BenificiaryLBL.setVisibility(View.VISIBLE);
				
				
				TextView payment_AccountNumber = (TextView)findViewById(R.id.payment_AccountNumber);
				payment_AccountNumber.setText(preference.getStringValue(ConstantValue.registration_data, ConstantValue.payment_AccountNumber,""));
				payment_AccountNumber.setVisibility(View.VISIBLE);
				
				TextView payment_AccountNumberLBL = (TextView)findViewById(R.id.payment_AccountNumberLBL);
				payment_AccountNumberLBL.setVisibility(View.VISIBLE);
				
			}
			
		} else {
			// Nothing saved yet, so the edit form and its footer are shown straight away with the
			// first-time instruction.
			changepaymentlayout.setVisibility(View.GONE);
			SavePaymentLayout.setVisibility(View.VISIBLE);
			ChoosePamentLabel.setText(getResources().getString(R.string.ChangePaymentServiceInstructionLBL));
			footerPaymentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("InflateParams")
	private void settingActionBar() {
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated without a parent because the action bar takes it through setCustomView.
		mCustomView = mInflater.inflate(R.layout.product_action_bar, null);
		
		ActionBar mActionBar = getActionBar();
		// The home icon and default title are turned off so only the custom view shows.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		actionBarIcon = (ImageView) mCustomView.findViewById(R.id.actionBarIcon);
		// INVISIBLE hides the icon but keeps its space in the bar.
		actionBarIcon.setVisibility(View.INVISIBLE);

		actionBarBack = (ImageView) mCustomView.findViewById(R.id.product_back_icon);
		actionBarBack.setVisibility(View.VISIBLE);
		// Handled in onClick as product_back_icon, returning RESULT_OK just as onBackPressed does.
		actionBarBack.setOnClickListener(this);
		
		actionBarTitle = (TextView) mCustomView.findViewById(R.id.actionBarLabel);	
		actionBarTitle.setText(getResources().getString(R.string.Paymentservice));
	}
	
	@SuppressWarnings("deprecation")
	public void onClick(View v) {

		// The three method cases each set payment_method_select, bank_transfer_flag, the button
		// images and which inputs are visible. saveBTN validates and starts the upload, the two
		// labels open a sign-up page in an external app, and the back icon closes with RESULT_OK.
		switch (v.getId()) {

		case R.id.ChangeBTN:
			// Switches from the saved summary to the edit form. The method state is not reset, so
			// the form opens with whatever code and inputs were last set, which is "1" with
			// mobile_email on a fresh screen.
			changepaymentlayout.setVisibility(View.GONE);
			SavePaymentLayout.setVisibility(View.VISIBLE);
			ChoosePamentLabel.setText(getResources().getString(R.string.ChoosePayenmt));
			footerPaymentLayout.setVisibility(View.VISIBLE);
				break;
			
		case R.id.alipay_method:
			// Selected image for this button and plain images for the other two; the bank image
			// again depends on the zh language.
			alipay.setBackgroundResource(R.drawable.btn_more_payment_alipay_select);
			paypal.setBackgroundResource(R.drawable.btn_more_payment_paypal);
			if(KaufApp.getLang().equalsIgnoreCase("zh")) {
				bank_transfer.setBackgroundResource(R.drawable.btn_more_payment_bank_ch);
			}else {
				bank_transfer.setBackgroundResource(R.drawable.btn_more_payment_bank);
			}
			
			// Switching away from bank transfer hides the bank fields but keeps their text;
			// clearTextField empties them only after a successful save.
			payment_method_select = "1";
			city.setVisibility(View.GONE);
			CountryField.setVisibility(View.GONE);
			Bankname.setVisibility(View.GONE);
			SWIFT.setVisibility(View.GONE);
			Benificiary.setVisibility(View.GONE);
			AccountNumber.setVisibility(View.GONE);
			mobile_email.setVisibility(View.VISIBLE);	
			bank_transfer_flag = false;
			mobile_email.setError(null);
			// Code "1" accepts a mobile number or email, so the empty-field message, hint and icon
			// say so; setError(null) drops any error still shown on the field.
			mobile_emailErrorMessage = getResources().getString(R.string.err_msg_Email_Mobile);
			mobile_email.setHint(getResources().getString(R.string.Mobile_Email));
			mobile_email.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_login_input_textfield_alipay_black), null);
			break;
			
		case R.id.paypal_method:

			alipay.setBackgroundResource(R.drawable.btn_login_payment_alipay);
			paypal.setBackgroundResource(R.drawable.btn_more_payment_paypal_select);
			if(KaufApp.getLang().equalsIgnoreCase("zh")) {
				bank_transfer.setBackgroundResource(R.drawable.btn_more_payment_bank_ch);
			}else {
				bank_transfer.setBackgroundResource(R.drawable.btn_more_payment_bank);
			}
			// Code "2" accepts only an email: the empty-field message, hint and icon switch to
			// email, and saveBTN checks the text with IsValidEmail alone.
			payment_method_select = "2";
			city.setVisibility(View.GONE);
			CountryField.setVisibility(View.GONE);
			Bankname.setVisibility(View.GONE);
			SWIFT.setVisibility(View.GONE);
			Benificiary.setVisibility(View.GONE);
			AccountNumber.setVisibility(View.GONE);
			mobile_email.setVisibility(View.VISIBLE);
			bank_transfer_flag = false;
			mobile_emailErrorMessage = getResources().getString(R.string.err_msg_Email);
			mobile_email.setError(null);
			mobile_email.setHint(getResources().getString(R.string.email_hint_STR));
			mobile_email.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_login_input_textfield_email_black), null);
			
			break;
		case R.id.bank_transfer:
		
			if(KaufApp.getLang().equalsIgnoreCase("zh")) {
				bank_transfer.setBackgroundResource(R.drawable.btn_more_payment_bank_ch_select);
			}else {
				bank_transfer.setBackgroundResource(R.drawable.btn_more_payment_bank_select);
			}
			
			paypal.setBackgroundResource(R.drawable.btn_more_payment_paypal);
			alipay.setBackgroundResource(R.drawable.btn_login_payment_alipay);
			// Code "3" hides mobile_email and shows the six bank inputs; with bank_transfer_flag
			// true, saveBTN checks those inputs and doInBackground sends them.
			payment_method_select = "3";
			mobile_email.setVisibility(View.GONE);
			
			city.setVisibility(View.VISIBLE);
			CountryField.setVisibility(View.VISIBLE);
			Bankname.setVisibility(View.VISIBLE);
			SWIFT.setVisibility(View.VISIBLE);
			Benificiary.setVisibility(View.VISIBLE);
			AccountNumber.setVisibility(View.VISIBLE);
			bank_transfer_flag = true;
			
			// mobile_email is hidden at this point, but its hint and icon are set back to the
			// mobile-or-email form.
			mobile_email.setHint(getResources().getString(R.string.Mobile_Email));
			mobile_email.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_login_input_textfield_alipay_black), null);
			break;	
			
		case R.id.saveBTN:
			
			// hideKeyBoard is called for every input, visible or not, before any dialog opens.
			new Util().hideKeyBoard(city, getApplicationContext());
			new Util().hideKeyBoard(CountryField, getApplicationContext());
			new Util().hideKeyBoard(Bankname, getApplicationContext());
			new Util().hideKeyBoard(SWIFT, getApplicationContext());
			new Util().hideKeyBoard(Benificiary, getApplicationContext());
			new Util().hideKeyBoard(AccountNumber, getApplicationContext());
			new Util().hideKeyBoard(mobile_email, getApplicationContext());
					
			// Bank path: fields are checked in the order city, country, bank name, beneficiary,
			// SWIFT, account number. The first one that is blank after trim shows the same
			// fill-in-all message and stops the chain, so each tap shows at most one dialog.
			if(bank_transfer_flag)
			{
				if (city.getText().toString().trim().isEmpty()) {
					new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();	

				} else if (CountryField.getText().toString().trim().isEmpty()) {
					new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();	

				} else if (Bankname.getText().toString().trim().isEmpty()) {
					new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();	

				} else if (Benificiary.getText().toString().trim().isEmpty()) {
					new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();	

				} else if (SWIFT.getText().toString().trim().isEmpty()) {
					new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();	

				} else if (AccountNumber.getText().toString().trim().isEmpty()) {
					new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_enter_all_detail)).ShowAttenstionDialog();	

				} else {
					// The upload starts only when ConnectionDetector reports a connection;
					// otherwise a connection message is shown and nothing is sent.
					if (connection.isConnectingToInternet()) {
						new sendPaymentInfo().execute();
	
					} else {
						new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
	
					}
				}

			} else {
				
				// Single-field path for codes "1" and "2": blank input shows
				// mobile_emailErrorMessage, the text chosen by the last method button tapped.
				if (mobile_email.getText().toString().trim().isEmpty()) {
					new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), mobile_emailErrorMessage).ShowAttenstionDialog();	
	
				} else if (payment_method_select.equalsIgnoreCase("2")) {
									
					// Code "2" path: the trimmed text must pass IsValidEmail before the upload
					// starts; otherwise err_msg_invalid_email is shown.
					if (mobile_email.getText().toString().trim().isEmpty()) {
						new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_Email)).ShowAttenstionDialog();
	
					} else if (new Validation().IsValidEmail(mobile_email.getText().toString().trim()) == true) {
						if (connection.isConnectingToInternet()) {
							new sendPaymentInfo().execute();

						} else {
							new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();

						}

					} else {
						new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_invalid_email)).ShowAttenstionDialog();
					}

				} else {
				
					// The remaining code, "1" here, accepts a valid phone number or a valid email;
					// the email check runs only when the phone check fails.
					if ((new Validation().IsValidPhoneNumber(mobile_email.getText().toString().trim())) == true || (new Validation().IsValidEmail(mobile_email.getText().toString().trim())) == true) {
						if (connection.isConnectingToInternet()) {
							new sendPaymentInfo().execute();
	
						} else {
							new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.checkConnection)).ShowAttenstionDialog();
	
						}
					
					} else {
						new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.err_msg_invalid_phone_numbe_or_email)).ShowAttenstionDialog();
					}
				}
			}
			
			break;
			
		case R.id.alipayLabel: 
			if (KaufApp.getLang().equalsIgnoreCase("zh")) {
				// The language picks which sign-up page opens; ACTION_VIEW hands the address to
				// whichever installed app handles it.
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.alipay.com/"));
				startActivity(i);
				
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://globalprod.alipay.com/order/emailVerify.htm"));
				startActivity(i);
			}
			break;
			
		case R.id.payPalLabel:

			if(KaufApp.getLang().equalsIgnoreCase("zh")) {
				// Same language choice as alipayLabel, for the other payment label's sign-up page.
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.paypal-biz.com/"));
				startActivity(i);
				
			}else {
			
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.paypal.com/signup/account"));
				startActivity(i);
			}
		
			break;
			
		case R.id.product_back_icon:
			
			// Returns RESULT_OK whether or not anything was saved.
			setResult(RESULT_OK);
			finish();
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Runs one save request. onPreExecute shows a blocking progress dialog, doInBackground posts
	 * the form and stores the reply in responseString, and onPostExecute hands off to
	 * check_response_sucess on the UI thread. It reads no parameters, so execute() is called with
	 * none.
	 */
	class sendPaymentInfo extends AsyncTask<String, Void, Void> {
		/**
		 * One progress dialog per task instance, with the activity as its context; each save tap
		 * creates a new task.
		 */
		final ProgressDialog pd = new ProgressDialog(ChangePaymentService.this, ProgressDialog.THEME_HOLO_LIGHT);

		/**
		 * check_response_sucess reads the bank fields to store them in preferences and clears
		 * them only once the server accepted them. mobile_email is not cleared, so its text stays
		 * for the next attempt.
		 */
		protected void onPostExecute(Void result) {
			pd.dismiss();
			check_response_sucess();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pd.setMessage(getResources().getString(R.string.Loading));
			// Not cancelable, so the user cannot close it and tap save again while the request
			// runs.
			pd.setCancelable(false);
			pd.show();
			// Cleared before each request so that a reply from an earlier save is never parsed as
			// this one's.
			responseString = "";
			super.onPreExecute();
		}

		protected Void doInBackground(String... params) {
			try {
				Log.e("sendPaymentInfo", "sendPaymentInfo");
				HttpLoader httpLoader = new HttpLoader();
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection = new HttpPost(AuthenticationURL.save_payment_info);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// The identity values come from registration_data. A missing user id defaults to
				// empty, while a missing session id or token defaults to a single space.
				nameValuePair.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "")));
				nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id, preference.getStringValue(ConstantValue.registration_data, ConstantValue.session_id, " ")));
				nameValuePair.add(new BasicNameValuePair(ConstantValue.token, preference.getStringValue(ConstantValue.registration_data, ConstantValue.token, " ")));				
				
				// The same eight payment keys are always sent, and the branch decides only which
				// of them get real values. Bank transfer sends an empty payment_account_info and
				// the six trimmed bank fields; the other methods send the trimmed mobile_email
				// text and six empty bank fields.
				if(bank_transfer_flag) {
					nameValuePair.add(new BasicNameValuePair("payment_type", payment_method_select));
					nameValuePair.add(new BasicNameValuePair("payment_account_info", ""));
				
					nameValuePair.add(new BasicNameValuePair("bank_name",Bankname.getText().toString().trim()));
					nameValuePair.add(new BasicNameValuePair("bank_account_number", AccountNumber.getText().toString().trim()));
					nameValuePair.add(new BasicNameValuePair("bank_swift_code", SWIFT.getText().toString().trim()));
					nameValuePair.add(new BasicNameValuePair("bank_beneficiary", Benificiary.getText().toString().trim()));
					nameValuePair.add(new BasicNameValuePair("bank_city",city.getText().toString().trim()));
					nameValuePair.add(new BasicNameValuePair("bank_country",CountryField.getText().toString().trim()));
					
				} else {
				
					nameValuePair.add(new BasicNameValuePair("payment_type", payment_method_select));
					nameValuePair.add(new BasicNameValuePair("payment_account_info", mobile_email.getText().toString().trim()));
			
					nameValuePair.add(new BasicNameValuePair("bank_name", ""));
					nameValuePair.add(new BasicNameValuePair("bank_account_number", ""));
					nameValuePair.add(new BasicNameValuePair("bank_swift_code", ""));
					nameValuePair.add(new BasicNameValuePair("bank_beneficiary", ""));
					nameValuePair.add(new BasicNameValuePair("bank_city", ""));
					nameValuePair.add(new BasicNameValuePair("bank_country", ""));
				}
				
				
				// The parameters go out as a URL-encoded form body.
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = myClient.execute(myConnection);

				// The reply body is decoded as UTF-8 and kept as text; parsing waits for the UI
				// thread.
				responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.e("PaymentService Asyntask", "ChangePayment");
				
			} catch (Exception e) {
				// The failure is only logged; onPostExecute still runs and check_response_sucess
				// reports it.
				Log.e("PaymentService Asyntask", "" + e.getMessage());
			}
			return null;
		}
	}
	
	/**
	 * Clears only the bank fields; called after a successful save.
	 */
	private void clearTextField() {
		city.setText("");
		CountryField.setText("");
		Bankname.setText("");
		SWIFT.setText("");
		Benificiary.setText("");
		AccountNumber.setText("");
	}
	
	/**
	 * Parses the reply saved by doInBackground. If the request threw, responseString is still "",
	 * the JSONObject constructor throws, and the catch leaves preferences and fields unchanged and
	 * shows wrong_msg. Boolean.parseBoolean is true only for "true" in any case, so any other
	 * "flag" value takes the failure branch.
	 */
	private void check_response_sucess() {
		// Stays empty unless the failure branch fills it from the reply.
		String msg = "";
		try {

			JSONObject jsonObj = new JSONObject(responseString);
			// getString throws if "flag" is missing, which also ends in the catch with wrong_msg.
			boolean success = Boolean.parseBoolean(jsonObj.getString("flag").toString());

			if (success) {			
				// All eight keys are written on every success, whichever method was chosen, and
				// check_payment_service reads the bank keys only for code "3". mobile_email is
				// stored untrimmed and the bank fields trimmed.
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_method_select, payment_method_select);
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_mobile_and_email, mobile_email.getText().toString());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.bank_name, Bankname.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_city, city.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_country, CountryField.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_SWIFT, SWIFT.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_Benificiary, Benificiary.getText().toString().trim());
				preference.setStringValue(ConstantValue.registration_data, ConstantValue.payment_AccountNumber, AccountNumber.getText().toString().trim());
				// Runs after the values are copied into preferences, because those copies read the
				// same fields.
				clearTextField();
				
				AttentionAlerDialog alert;
				// zh users get the ch_msg text and others get msg. A missing key throws after the
				// preferences were written, so the catch then shows wrong_msg even though the
				// values were saved.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					alert = new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.alert_txt_Success), jsonObj.getString("ch_msg").toString());

				} else {
					alert = new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.alert_txt_Success), jsonObj.getString("msg").toString());
				}
				// The dialog is fetched instead of shown through ShowAttenstionDialog so that its
				// OK area can also finish this screen with RESULT_OK.
				final Dialog dialog = alert.getDialog();
				LinearLayout OkLayout = (LinearLayout) dialog.findViewById(R.id.OkLayout);
				OkLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();	
						setResult(RESULT_OK);
						finish();
					}
				});
				dialog.show();

			} else {
				
				// Failure keeps the form and its text, so the user can correct the input and save
				// again; the message language follows the same zh rule.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {
					msg = jsonObj.getString("ch_msg").toString();					
				} else {
					msg = jsonObj.getString("msg").toString();
				}

				new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), msg).ShowAttenstionDialog();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Covers an empty or non-JSON body, a missing key and any other exception thrown while
			// handling the reply.
			new AttentionAlerDialog(ChangePaymentService.this, getResources().getString(R.string.attension), getResources().getString(R.string.wrong_msg)).ShowAttenstionDialog();
		}
	}

	@Override
	public void onBackPressed() {
		
		// Gives the caller RESULT_OK on back, just as the action bar back icon does.
		setResult(RESULT_OK);
		finish();
		
		super.onBackPressed();
	}
}
