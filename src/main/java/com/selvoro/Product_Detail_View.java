/*
 * Shows one product whose details all arrive as extras on the launching Intent, and lets the user
 * call, open the website, view a map, share the product, and report a purchase. The extras fill
 * the labels and the image slider at start-up, and the store code extra decides whether a code
 * must be matched before the purchase dialog opens. A purchase needs a logged-in user, a receipt
 * number, an amount, a receipt photo from CustomCameraActivity and a chosen payment method. The
 * photo passes from onActivityResult to the upload through selected_image_flag and file_path, and
 * sendPurchaseProductDetail posts everything as multipart data. kauf_collect_redeem_flag, derived
 * from the gift/cash extra, is sent with the upload and also picks the reward dialog shown on
 * success, while the Facebook UiLifecycleHelper receives every lifecycle call.
 */
package com.selvoro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.Dailog.Login_dialog;
import com.selvoro.Dailog.MapActivity;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.Dailog.PurchaseRewardDialog;
import com.selvoro.Dailog.SharingDialog;
import com.selvoro.Dailog.StoreCodeDialog;
import com.selvoro.MoreOptions.ChangePaymentService;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Share.Facebook;
import com.selvoro.Utility.HttpLoader;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Product_Detail_View extends Activity implements OnClickListener {
	View mCustomView;
	TextView actionBarTitle;
	/**
	 * Request code for the receipt camera screen, matched in onActivityResult to load the captured
	 * or picked image.
	 */
	private static final int SELECT_PICTURE = 100;
	/**
	 * Request code for the payment method screen; any OK result for it hides the payment
	 * instruction in the purchase dialog.
	 */
	private static final int PAYMENT_LINK = 200;
	TextView addressLBL, openHoursLBL, conditionNote, phoneLBL, webSiteLBL,
			ScanScaleReciptLBL,product_discount,additional_content,product_descriptionLBL,Scan_Receipt,forValidationLBL;;
	String file_path = "";
	JSONObject json = null;
	ImageView ReceiptCancelIcon, CaptureIcon,gift_cash_mark;
	List<String> product_images_url;
	AlertDialog dialog_card;
	EditText salesAmount, receiptNumber;
	ConnectionDetector connection;
	CheckBox redeemPoints;
	/**
	 * selected_image_flag is 1 only while a receipt image is loaded, else 0;
	 * kauf_collect_redeem_flag is 1 for gift products and 2 for cash products, set in
	 * settingCotrolID from gift_cash.
	 */
	int selected_image_flag = 0,kauf_collect_redeem_flag = 1,gift_cash=0;
	String phone_number, websiteUrl, product_lati, product_longi,product_description;	
	RelativeLayout payment_instructionlayout;
	SettingPreference prefernce;
	int media_id= 0;
	/**
	 * True when the product needs no store code or the user has entered the matching one; the Scan
	 * Receipt tap checks it before opening the purchase dialog.
	 */
	boolean store_code_flag = false;
	LinearLayout scanReceiptLayout,store_code_layout;
	private BroadcastReceiver mReceiver;
	 private UiLifecycleHelper uiHelper;
	/**
	 * Time of the last accepted map tap on the elapsedRealtime clock, used to drop repeated taps.
	 */
	long mLastClickTime = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_view);
		BugSenseHandler.initAndStartSession(this, ConstantValue.Bugsense_key);
		connection = new ConnectionDetector(getApplicationContext());
		prefernce = new SettingPreference(getApplicationContext());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		
		// The slider must exist before settingCotrolID, because settingCotrolID calls
		// show_product_detail, which adds slides to ProductSlider.
		product_Slider_Setup();	
		settingActionBar();		
		settingCotrolID();
		showHashKey(getApplicationContext());
		check_store_code();
		
		
		ImageView mapImageView=(ImageView)findViewById(R.id.mapImageView);
		UrlImageViewHelper.setUrlDrawable(mapImageView, getIntent().getStringExtra("map_image3"),R.drawable.bg_tile_image_default);
		
		mapImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a second tap within one second, so a double tap opens a single map
				// screen: a tap at 5000 ms followed by one at 5600 ms gives 600 < 1000, and the
				// second is dropped.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
			    
				// The map screen gets the coordinates parsed in show_product_detail, the address
				// text as displayed, and two map image extras forwarded unchanged.
				Intent map_dailog = new Intent(getApplicationContext(),MapActivity.class);
				map_dailog.putExtra("product_lati", product_lati);
				map_dailog.putExtra("product_longi", product_longi);
				map_dailog.putExtra("product_name", getIntent().getStringExtra("product_name"));
				map_dailog.putExtra("address",addressLBL.getText().toString());
				map_dailog.putExtra("map_image1", getIntent().getStringExtra("map_image1"));
				map_dailog.putExtra("map_image2", getIntent().getStringExtra("map_image2"));
				
				startActivity(map_dailog);
			}
		});
	}
	
	  @Override
	  public void onStart() {
	    super.onStart();
	    // The analytics screen name is a fixed prefix followed by the product name, so each
	    // product is reported as its own screen.
	    new CustomGoogleAnaytics().startAnalytics(this, "ProductDetailViewController + " + getIntent().getStringExtra("product_name"));
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    new CustomGoogleAnaytics().stopAnalytics(this,this);
	  }
	
	  private void check_store_code() {
		 
		store_code_layout = (LinearLayout) findViewById(R.id.store_code_layout); store_code_layout.setOnClickListener(this);
		 
		// A blank store code after trimming means no code is required, so purchases are allowed at
		// once and the code entry row is hidden.
		if (getIntent().getStringExtra("store_code").trim().isEmpty()) {// store code not exist
			 
			store_code_flag=true;store_code_layout.setVisibility(View.GONE);
			 
		}else {
			 
			store_code_layout.setVisibility(View.VISIBLE);	store_code_flag=false; 
		}
		
	}

	/**
	 * Computes a SHA digest of each signing certificate of the package and logs it Base64-encoded;
	 * if the package or the algorithm is not found, it logs nothing.
	 */
	public static void showHashKey(Context context) {
	try {
	        PackageInfo info = context.getPackageManager().getPackageInfo("com.selvoro", PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) 
	        {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	           }
	   } catch (NameNotFoundException e) {
	   } catch (NoSuchAlgorithmException e) {
	   }
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	    
	    // A fresh receiver is registered on every resume and unregistered in onPause, so
	    // notifications only show while this screen is in the foreground.
	    IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
	    
	  
	    mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context contxt, Intent intent) {
				  // Any broadcast with the notify action opens a NotificationDialog built from the
				  // received Intent.
				  new NotificationDialog(Product_Detail_View.this,intent).showDialog();
			}
		};
		
		registerReceiver(mReceiver, intentFilter);   
	     
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			}
	}
	@Override
	  public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	  }
	
	// -------setting product slider---------------

	private SliderLayout ProductSlider;
	
	
	
	
	private void product_Slider_Setup() {

		ProductSlider = (SliderLayout) findViewById(R.id.slider);
		ProductSlider
				.setPresetTransformer(SliderLayout.Transformer.Default);
		ProductSlider
				.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
		// Auto-cycling is off, so the product images change only when the user swipes.
		ProductSlider.stopAutoCycle();
	}
	
	
	
	
	
	
	
	

	

	private void settingCotrolID() {
		product_images_url = new ArrayList<String>();
		product_images_url.clear();
		
		gift_cash_mark = (ImageView) findViewById(R.id.gift_cash_mark);		
		addressLBL = (TextView) findViewById(R.id.addressLBL);
		product_discount= (TextView) findViewById(R.id.product_discount);product_discount.setText(getIntent().getStringExtra("product_discount_amount"));
		additional_content= (TextView) findViewById(R.id.additional_content);
		// An empty additional_content extra hides its label completely instead of leaving a blank
		// line.
		if (getIntent().getStringExtra("additional_content").isEmpty()) {
			additional_content.setVisibility(View.GONE);
		} else {
			additional_content.setText(getIntent().getStringExtra("additional_content"));	
		}
		
		openHoursLBL = (TextView) findViewById(R.id.openHoursLBL);
		conditionNote = (TextView) findViewById(R.id.conditionNote);
		phoneLBL = (TextView) findViewById(R.id.phoneLBL);
		webSiteLBL = (TextView) findViewById(R.id.webSiteLBL);
		Scan_Receipt = (TextView) findViewById(R.id.Scan_Receipt);
		forValidationLBL = (TextView) findViewById(R.id.forValidationLBL);
		scanReceiptLayout = (LinearLayout) findViewById(R.id.scanReceiptLayout);
		scanReceiptLayout.setOnClickListener(this);
		product_descriptionLBL = (TextView) findViewById(R.id.product_description);
		
		// A missing gift_cash_flag defaults to 2, which falls into the cash branch; only the value
		// 1 is treated as gift.
		gift_cash=  getIntent().getIntExtra("gift_cash_flag",2);
		// Gift products show the gift badge and the collect-points label and hide the validation
		// note, while cash products show the cash badge, the scan-receipt label and the validation
		// note.
		if (gift_cash==1) {// gift
			gift_cash_mark.setImageResource(R.drawable.bg_tile_bottom_amount_type_gift);			
			Scan_Receipt.setText(getResources().getString(R.string.Collect_Kauf_Points));			
			kauf_collect_redeem_flag=1;	
			forValidationLBL.setVisibility(View.GONE);
		}else {
			
			gift_cash_mark.setImageResource(R.drawable.bg_tile_bottom_amount_type_cash);
			Scan_Receipt.setText(getResources().getString(R.string.Scan_Receipt));
			forValidationLBL.setText(getResources().getString(R.string.for_validation));
			forValidationLBL.setVisibility(View.VISIBLE);
			kauf_collect_redeem_flag = 2;
		}
		
		show_product_detail();

	}

	// -------setting product detail---------------

	public void show_product_detail() {
		// All extras are read inside one try, so an exception here (a missing extra or malformed
		// image JSON) stops the rest of the setup, including the phone and website click
		// listeners.
		try {
			addressLBL.setText(Html.fromHtml(getIntent().getStringExtra("product_address").trim()));
			product_descriptionLBL.setText(Html.fromHtml(getIntent().getStringExtra("product_description").trim()));
			 // Keeps a copy of the description with its HTML removed, because the sharing dialog
			 // and the Facebook feed post use this plain text.
			 product_description=  new GlobleMethod(getApplicationContext()).stripHtml(getIntent().getStringExtra("product_description").trim());
			conditionNote.setText(Html.fromHtml(getIntent().getStringExtra("product_condition").trim()));
			openHoursLBL.setText(new GlobleMethod(getApplicationContext()).stripHtml(getIntent().getStringExtra("opening_hours").trim()));
			phoneLBL.setText(getIntent().getStringExtra("phone").trim());
			phone_number = getIntent().getStringExtra("phone").trim();
			websiteUrl = getIntent().getStringExtra("website").trim();
			product_lati = getIntent().getStringExtra("product_lati").trim();
			product_longi = getIntent().getStringExtra("product_longi").trim();
           
			// product_images is a JSON array of objects, each with a product_image_name field that
			// holds an image URL; each object becomes one fit-scaled slide.
			JSONArray product_image_name = new JSONArray(getIntent().getStringExtra("product_images"));			
			for (int i = 0; i < product_image_name.length(); i++) {
				JSONObject images =  (JSONObject) product_image_name.get(i);
				
				 TextSliderView textSliderView = new TextSliderView(this);
				 textSliderView.image(images.getString("product_image_name"));
			     textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
			     ProductSlider.addSlider(textSliderView);
			}
			
			
			phoneLBL.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials the number directly instead of opening the dialer with it
					// filled in.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + phone_number));
					startActivity(callIntent);
				}
			});

			// The browser Intent is built once, from the website value read at setup.
			final Intent browserIntent =  new Intent(Intent.ACTION_VIEW,Uri.parse(websiteUrl));
			webSiteLBL.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					
					if (websiteUrl.contains("http://")|| websiteUrl.contains("https://")) {						
						 
						startActivity(browserIntent);						
					}else {						 
						new AttentionAlerDialog(Product_Detail_View.this,getResources().getString(R.string.app_name),getResources().getString(R.string.url_not_valid)).ShowAttenstionDialog();
						
					}
					
				}
			});
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	private void settingActionBar() {

		// The custom bar replaces the default home icon and title; its back and share icons route
		// to this activity's onClick.
		mCustomView =  LayoutInflater.from(this).inflate(R.layout.product_detail_action_bar, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		ImageView actionBarIcon = (ImageView) mCustomView.findViewById(R.id.backIcon);
		actionBarIcon.setVisibility(View.VISIBLE);
		actionBarIcon.setOnClickListener(this);

		actionBarIcon = (ImageView) mCustomView.findViewById(R.id.Shareicon);
		actionBarIcon.setImageResource(R.drawable.btn_header_share);
		actionBarIcon.setOnClickListener(this);

		actionBarTitle = (TextView) mCustomView.findViewById(R.id.productTitle);
		actionBarTitle.setText(getIntent().getStringExtra("product_name"));
	}

	@Override
	public void onClick(View v) {
		// Handles the back and share icons, the store code row and the Scan Receipt row, which are
		// the only views wired to this listener.
		switch (v.getId()) {
		case R.id.backIcon:
			finish();
			break;
		case R.id.Shareicon:
			display_social_layout();
			break;
			
		case R.id.store_code_layout:
			enter_store_code();					
			break;	
			
		case R.id.scanReceiptLayout:
			
			// The purchase dialog opens only after the store code is satisfied; otherwise the
			// store-code-empty alert is shown.
			if (store_code_flag) {// get true when store code is approved
				show_purchase_dialog();
			}else {
				new AttentionAlerDialog(Product_Detail_View.this,getResources().getString(R.string.attension),getResources().getString(R.string.store_code_is_empty)).ShowAttenstionDialog();
			}
			
			break;

		default:
			break;
		}
	}	
	

	/**
	 * Compares the typed code with the store_code extra after trimming both and ignoring case, so
	 * " ab12 " matches "AB12".
	 */
	private void enter_store_code() {
		String StoreCode = getIntent().getStringExtra("store_code").trim();		
		final Dialog dialog = new StoreCodeDialog(this).getDialog();
		final EditText storeCodeField =(EditText)dialog.findViewById(R.id.storeCodeField);
		
		LinearLayout canelLayout =(LinearLayout)dialog.findViewById(R.id.cancelLayout);
		canelLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {	
			 dialog.dismiss();
				
			}
		});
		
		LinearLayout okLayout =(LinearLayout)dialog.findViewById(R.id.okLayout);
		okLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// Empty input closes the dialog with an alert; the user reopens it through the
				// store code row.
				if(storeCodeField.getText().toString().trim().isEmpty()){
					
					new AttentionAlerDialog(Product_Detail_View.this,getResources().getString(R.string.attension),getResources().getString(R.string.store_code_is_empty)).ShowAttenstionDialog();		
				dialog.dismiss();
					
				}else {


					// A match clears the gate for this activity instance and hides the row; a
					// mismatch only closes the dialog, so the user can retry any number of times.
					if (storeCodeField.getText().toString().trim().equalsIgnoreCase(StoreCode)) {// approved
						dialog.dismiss();
						store_code_flag= true;
						store_code_layout.setVisibility(View.GONE);
						
						new AttentionAlerDialog(Product_Detail_View.this,getResources().getString(R.string.attension),getResources().getString(R.string.approved_success_store_code)).ShowAttenstionDialog();
					}else {
						dialog.dismiss();
						new AttentionAlerDialog(Product_Detail_View.this,getResources().getString(R.string.attension),getResources().getString(R.string.invalid_store_code)).ShowAttenstionDialog();
						
					}		
				}
				
			}
		});
		 
		dialog.show();
		
	}

	@SuppressLint("InflateParams")
	private void show_purchase_dialog() {
	
		// An empty stored user id means no one is logged in, so the login prompt is shown instead
		// of the purchase form.
		if (prefernce.getStringValue(ConstantValue.registration_data,ConstantValue.current_login_user_id, "").isEmpty()) {
			// not login 
			show_login_dailog();			
		}else {
			// login
			
		new CustomGoogleAnaytics().startAnalytics(this, "EnterPurchaseDetailsViewController + " + getIntent().getStringExtra("product_name"));
			
		// A new dialog and new views are created on each call, and the fields are pointed at them,
		// so later handlers and the upload read whichever dialog was opened last.
		final View content = LayoutInflater.from( getApplicationContext()).inflate(R.layout.dialog_product_purchase_detail_layout, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The dialog can't be dismissed by tapping outside it or pressing back; Cancel or the end
		// of an upload closes it.
		alert.setCancelable(false);
		alert.setView(content);
		dialog_card = alert.create();
		dialog_card.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog_card.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_card.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

		ScanScaleReciptLBL = (TextView) content.findViewById(R.id.ScanScaleReciptLBL);
		receiptNumber = (EditText) content.findViewById(R.id.receiptNumber);
		salesAmount = (EditText) content.findViewById(R.id.salesAmount);
		redeemPoints = (CheckBox) content.findViewById(R.id.redeemPoints);
		payment_instructionlayout = (RelativeLayout) content.findViewById(R.id.payment_instructionlayout);
		
		redeemPoints.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {  				
					try {
						JSONObject user_data = new JSONObject(getIntent().getStringExtra("user_data"));
						// Redeeming needs at least 1000 available points, where available means
						// kauf_point minus pending_kauf_point: 1500 - 600 = 900 unchecks the box
						// and shows the red warning, while exactly 1000 is allowed. If the user
						// data can't be parsed, the exception is caught and the box stays checked.
						if((Integer.parseInt(user_data.getString("kauf_point")) - Integer.parseInt(user_data.getString("pending_kauf_point")))< 1000)
						{
							TextView redeem_points_instruction = ((TextView) content.findViewById(R.id.redeem_points_instruction));
							redeem_points_instruction.setText(getString(R.string.txt_not_enough_points));							
							redeem_points_instruction.setTextColor(Color.RED);
							buttonView.setChecked(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		
		Button cancelBTN = (Button) content.findViewById(R.id.CancelBTN);
		cancelBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling discards the chosen receipt so that the next dialog starts without an
				// image.
				dialog_card.dismiss();
				selected_image_flag = 0;
				file_path = "";

			}
		});

		Button SubmitBTN = (Button) content.findViewById(R.id.submitBTN);
		SubmitBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The first three checks mark every missing field at once; the else-if chain below
				// then stops at the first missing field and leaves the upload unsent.
				if (salesAmount.getText().toString().trim().isEmpty()) {
					salesAmount.setBackgroundResource(R.drawable.bg_dialog_input_textfield_error);
				} else {
					salesAmount.setBackgroundResource(R.drawable.bg_dialog_input_textfield);
				}
				Log.e("SubmitBTN", "file_path...."+ file_path);
				// A receipt counts only when the flag is set and a path is known; clearing the
				// image with ReceiptCancelIcon resets the flag, so submit is blocked even if
				// file_path still holds text.
				if (selected_image_flag == 0|| TextUtils.isEmpty(file_path)) { // no image
					CaptureIcon.setImageURI(null);
					CaptureIcon.setImageResource(R.drawable.btn_dialog_scan_sales_receipt_error);
					SetImageViewHeight(false);
					ScanScaleReciptLBL.setVisibility(View.VISIBLE);	
					ScanScaleReciptLBL.setTextColor(Color.RED);
				} else {	
					CaptureIcon.setImageURI(null);
					CaptureIcon.setImageResource(R.drawable.btn_dialog_scan_sales_receipt);
					SetImageViewHeight(false);
					ScanScaleReciptLBL.setVisibility(View.VISIBLE);		
					ScanScaleReciptLBL.setTextColor(Color.BLACK);
				}

				if (receiptNumber.getText().toString().trim().isEmpty()) {
					receiptNumber.setBackgroundResource(R.drawable.bg_dialog_input_textfield_error);
				} else {
					receiptNumber.setBackgroundResource(R.drawable.bg_dialog_input_textfield);
				}

				if (receiptNumber.getText().toString().trim().isEmpty()) {
					receiptNumber.setBackgroundResource(R.drawable.bg_dialog_input_textfield_error);
				} else if (salesAmount.getText().toString().trim().isEmpty()) {
					salesAmount.setBackgroundResource(R.drawable.bg_dialog_input_textfield_error);
				} else if (selected_image_flag == 0|| file_path.isEmpty() == true) {
					CaptureIcon.setImageURI(null);
					CaptureIcon.setImageResource(R.drawable.btn_dialog_scan_sales_receipt_error);
					SetImageViewHeight(false);
					ScanScaleReciptLBL.setVisibility(View.VISIBLE);	
					ScanScaleReciptLBL.setTextColor(Color.RED);
				} else {

					// A stored payment method of "0" or empty means none is chosen: the
					// instruction linking to the payment screen is shown and nothing is uploaded.
					if (prefernce.getStringValue(ConstantValue.registration_data,ConstantValue.payment_method_select, "").toString().equalsIgnoreCase("0")
							|| prefernce.getStringValue(ConstantValue.registration_data,ConstantValue.payment_method_select, "").toString().equalsIgnoreCase("")) {// payment card not found
						payment_instructionlayout.setVisibility(View.VISIBLE);
					} else {// payment method is selected
						payment_instructionlayout.setVisibility(View.GONE);
						
						// The upload starts only when the receipt number, the amount, the image
						// and a payment method are all present.
						new sendPurchaseProductDetail().execute();

					}

				}
			}
		});

		// Tapping the receipt placeholder opens the custom camera; the result comes back through
		// onActivityResult with SELECT_PICTURE.
		CaptureIcon = (ImageView) content.findViewById(R.id.CaptureIcon);
		CaptureIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				call_camera();
			}
		});

		// Clearing the receipt restores the placeholder at its natural size and shows the scan
		// label again.
		ReceiptCancelIcon = (ImageView) content.findViewById(R.id.ReceiptCancelIcon);
		ReceiptCancelIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CaptureIcon.setImageURI(null);
				CaptureIcon.setImageResource(R.drawable.btn_dialog_scan_sales_receipt);
				
				SetImageViewHeight(false);
				
				ScanScaleReciptLBL.setVisibility(View.VISIBLE);	
				ScanScaleReciptLBL.setTextColor(Color.BLACK);
				ReceiptCancelIcon.setVisibility(View.GONE);
				selected_image_flag = 0;

			}
		});

		final Intent payment = new Intent(this, ChangePaymentService.class);
		TextView hereLinkPaymentInfo = (TextView) content.findViewById(R.id.payment_instruction);
		hereLinkPaymentInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result of this screen hides payment_instructionlayout, so after choosing a
				// method the user can press submit again without reopening the dialog.
				startActivityForResult(payment, PAYMENT_LINK);
			}
		});

		dialog_card.show();
		}
	}
	/**
	 * true gives the captured receipt a fixed preview height from ProductImageHieght; false
	 * returns both dimensions to wrap-content for the small placeholder icon.
	 */
	private void SetImageViewHeight(boolean have_to_set_height){
		if (have_to_set_height) {
			CaptureIcon.getLayoutParams().width = LayoutParams.WRAP_CONTENT;			
			CaptureIcon.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.ProductImageHieght);
		}else {			
			CaptureIcon.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			CaptureIcon.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		}
	}
	private void show_login_dailog() {
	
		Login_dialog login_dialog = new Login_dialog(Product_Detail_View.this);		 
		 final Dialog dialog = login_dialog.getLoginDialog();
	
		LinearLayout cancelBTN = (LinearLayout) dialog.findViewById(R.id.cancelBTN);
		cancelBTN.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {			
				dialog.dismiss();					 
			}
		});
	
		LinearLayout loginBTN = (LinearLayout) dialog.findViewById(R.id.loginBTN);
		loginBTN.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {			 
				dialog.dismiss();
				Intent login_intent = new Intent(Product_Detail_View.this, LoginScreen.class);
				// The showPreviousActivity extra is passed to the login screen so that it can come
				// back here after login.
				login_intent.putExtra(ConstantValue.showPreviousActivity, true);
				startActivity(login_intent);			 
			}
		});
		dialog.show();	
	
	}

	private void call_camera(){	
		Intent camera = new Intent(this, CustomCameraActivity.class);
		startActivityForResult(camera, SELECT_PICTURE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			
			// Facebook results are handled in their own try, so a failure there does not prevent
			// the receipt result from being processed below.
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall,	Exception error, Bundle data) {
					Log.e("Activity",String.format("Error: %s", error.toString()));
				}

				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall,Bundle data) {
					
					// After a successful Facebook dialog, a feed post is published with the
					// product name, the share image URL and the plain-text description.
					String Product_Name =getIntent().getStringExtra("product_name");
					String Product_Picture =getIntent().getStringExtra("share_product_url");
					
				    new Facebook(Product_Detail_View.this,Product_Name,Product_Picture,product_description).publishFeedDialog(Session.getActiveSession());
					Log.i("Activity", "Success!");
				}
			});
		} catch (Exception e1) {
		}
		try {
			
		
			// Cancelled or failed results are ignored, which leaves the current receipt state
			// unchanged.
			if (resultCode == RESULT_OK) {
				if (requestCode == SELECT_PICTURE) {
					
					String result = data.getStringExtra("result");
					// The camera returns "no_select_file" when nothing was chosen, and this only
					// clears the flag, leaving the view as it is.
					if (result.equalsIgnoreCase("no_select_file")) {
						selected_image_flag = 0;
					} else {

						if (result.trim().isEmpty()) {
							ScanScaleReciptLBL.setVisibility(View.VISIBLE);	
							ReceiptCancelIcon.setVisibility(View.GONE);
							selected_image_flag = 0;
							file_path = "";
						} else { // image is picked

							ScanScaleReciptLBL.setVisibility(View.GONE);							
							// The flag is set before either branch loads the image, so a failure
							// while loading still leaves it at 1.
							selected_image_flag = 1;
							// With use_btn true the result is a file path on disk; otherwise it is
							// a content URI, which is resolved to a path for the upload and
							// decoded through the ContentResolver for the preview.
							if (data.getBooleanExtra("use_btn", false)) {
								Log.e("OnActivityResult", "file_path..."+ result);
								file_path = result; // get file path
								File imgFile = new File(file_path);
								CaptureIcon.setImageBitmap(new GlobleMethod(getApplicationContext()).decodeFile(imgFile));
								SetImageViewHeight(true);
								ReceiptCancelIcon.setVisibility(View.VISIBLE);
								
							} else {

								Log.e("OnActivityResult", "result..."+ result);
								try {
									file_path = new GlobleMethod(getApplicationContext()).getPath(Uri.parse(result));
									InputStream input = getContentResolver().openInputStream(Uri.parse(result));
									Bitmap bmp = BitmapFactory.decodeStream(input);
									input.close();
									CaptureIcon.setImageDrawable(null);
									CaptureIcon.setImageBitmap(bmp);
									// Makes the ImageView background fully transparent, so only
									// the decoded bitmap shows.
									CaptureIcon.setBackgroundColor(0x00FFFFFF);
									SetImageViewHeight(true);
									Log.e("OnActivityResult", "file_path..."+ file_path);
									ReceiptCancelIcon.setVisibility(View.VISIBLE);
								
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}
					}
				}
				if (requestCode == PAYMENT_LINK) {
					payment_instructionlayout.setVisibility(View.GONE);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void display_social_layout() {
		String product_id= getIntent().getStringExtra("product_id");
		String Product_Name =getIntent().getStringExtra("product_name");
		String Product_Picture =getIntent().getStringExtra("share_product_url");
		// The share dialog gets the product id, the stripped description, the name and the share
		// image URL.
		new SharingDialog(this,product_id,product_description,Product_Name,Product_Picture).showDialog();
	}
	/**
	 * Gift products (flag 1) open the reward dialog with true, and cash products with false.
	 */
	private void Display_alert_purchase_dialog() {
		
	if(kauf_collect_redeem_flag==1){
			new PurchaseRewardDialog(this,true).showRedeemDailog();
		
	}else 	new PurchaseRewardDialog(this,false)	.showRedeemDailog();

	}
	
	
	/**
	 * Shows a blocking progress dialog, posts the purchase off the UI thread, then shows either
	 * the reward dialog or an alert on the UI thread.
	 */
	class sendPurchaseProductDetail extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = null;
		String msg; 
		boolean flag_save= false;
		protected void onPreExecute() {
			pd = new ProgressDialog(Product_Detail_View.this);
			pd.setMessage(getResources().getString(R.string.Loading));
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}	
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			
			// Either way the purchase dialog is closed and the receipt state is reset, so a new
			// attempt always needs a new photo.
			if (flag_save) {// true
				
				if (dialog_card.isShowing()) {
					dialog_card.dismiss();
					dialog_card = null;	
				}
				
				 selected_image_flag = 0;
				 file_path = "";				 
				Display_alert_purchase_dialog();				
			}else {
				
				dialog_card.dismiss();
				dialog_card = null;
				selected_image_flag = 0;
				file_path = "";
				
				// A request that threw before a message was read leaves msg null and flag_save
				// false, so the user sees the default no-points message.
				if (msg == null || msg.isEmpty()) {
					msg =getResources().getString(R.string.err_msg_dontKaufPoints);					
				}
				new AttentionAlerDialog(Product_Detail_View.this,getResources().getString(R.string.attension),msg).ShowAttenstionDialog();	
			}
			
			
			
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			Log.e("sendPurchaseProductDetail", "sendPurchaseProductDetail");
			try {
				HttpClient myClient = new HttpLoader().getNewHttpClient();
				HttpPost httpost = new HttpPost(AuthenticationURL.purchase_product);
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// Fields sent: the logged-in user id, the product id from the extras, the trimmed
				// amount and receipt number, and the gift/cash flag.
				entity.addPart("user_id",new StringBody(prefernce.getStringValue(ConstantValue.registration_data,ConstantValue.current_login_user_id, "")));				
				entity.addPart("product_id", new StringBody(getIntent().getStringExtra("product_id")));
				entity.addPart("purchase_amount",new StringBody(salesAmount.getText().toString().trim()));				 
				entity.addPart("purchase_receipt_number",new StringBody(receiptNumber.getText().toString().trim()));	
				entity.addPart("kauf_collect_redeem_flag",new StringBody(String.valueOf(kauf_collect_redeem_flag)));
				
				// The session id and token fall back to a single space when they are not stored.
				entity.addPart(ConstantValue.session_id, new StringBody(prefernce.getStringValue(ConstantValue.registration_data,ConstantValue.session_id, " ")));
				entity.addPart(ConstantValue.token, new StringBody(prefernce.getStringValue(ConstantValue.registration_data,ConstantValue.token, " ")));
				
				
				TimeZone tz = TimeZone.getDefault();
				// Sends the device time zone ID, for example "Asia/Hong_Kong", rather than an
				// offset.
				entity.addPart("device_timezone",new StringBody(String.valueOf(tz.getID())));
				
				
				// send redeem points flag
				if (redeemPoints.isChecked()) {
				   // A checked box sends a fixed 1000 points, the same amount the checkbox
				   // listener requires to be available; unchecked sends "0".
				   entity.addPart("redeem_kauf_point",new StringBody("1000"));					
				}else {
					entity.addPart("redeem_kauf_point",new StringBody("0"));
				}
				
				
				// file_path comes from onActivityResult, and the file is always labelled
				// image/jpeg.
				File file = new File(file_path);
				FileBody cbFile = new FileBody(file, "image/jpeg");
				
				entity.addPart("purchase_receipt_image", cbFile);

				httpost.setEntity(entity);
				HttpResponse response = myClient.execute(httpost);

				String responseText = EntityUtils.toString(response.getEntity(), "UTF-8");			
				JSONObject jsonObj = new JSONObject(responseText);	
				
				// Chinese UI language reads the ch_msg field of the reply; every other language
				// reads msg.
				if (KaufApp.getLang().equalsIgnoreCase("zh")) {// chi
					msg = jsonObj.getString("ch_msg");
				}else {// eng
					msg = jsonObj.getString("msg");				 
				}
				
				// flag arrives as a string: "true" in any case gives success, and any other value
				// gives failure.
				flag_save = Boolean.parseBoolean(jsonObj.getString("flag"));
				Log.i("flag sendPurchaseProductDetail :", String.valueOf(flag_save));
				
				 
				Log.i("image", msg);
				Log.i("Product", "Product Detail");
			} catch (Exception e) {
				e.printStackTrace();  
			}
			return null;
		}
	}

	
   

	
	
}
