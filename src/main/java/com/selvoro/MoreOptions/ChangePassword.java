/*
 * Changes the logged-in user's password through a form with current, new and confirmation fields.
 * onCreate reads the login email from preferences and wires the views. A submit tap hides the
 * keyboard, checks connectivity, validates the fields and then runs ChangePassWordAsyncTask. The
 * task posts email, current and new password as a form to AuthenticationURL.change_password. It
 * parses the JSON reply into the shared fields change_password_flag and responseMsg, which
 * onPostExecute passes to check_password_change. A success dialog closes the screen when
 * confirmed, while a failure leaves the user on the form. Notification broadcasts are shown only
 * between onResume and onPause.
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
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ChangePassword extends Activity implements OnClickListener
{
	SettingPreference preference;
	ConnectionDetector connection;
	/**
	 * This is read once in onCreate from registration_data and stays empty when no login email is
	 * stored; the empty value is sent as is.
	 */
	String CurrentLoginEmail="";
	
	EditText currentPasswordField,newPasswordField,confirmPasswordField;
	Button submitBTN;
	/**
	 * Only a parsed response writes this flag, so a request that throws leaves its previous value,
	 * false on the first attempt.
	 */
	boolean change_password_flag=false;
	/**
	 * This holds either the server's message or a local fallback string, chosen in doInBackground.
	 */
	String responseMsg="";
	private BroadcastReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		BugSenseHandler.initAndStartSession(this, ConstantValue.Bugsense_key);
		connection=new ConnectionDetector(getApplicationContext());
		preference=new SettingPreference(getApplicationContext());
		// This must run after preference is created above, since it reads through it.
		getCurrrentLoginEmailAddress();
		settingActionBar();
		settingControlsIDS();
	}
	@Override
	public void onStart()
	{
		super.onStart();
		CustomGoogleAnaytics ga=new CustomGoogleAnaytics();
		ga.startAnalytics(this, "ChangePasswordViewController");
	}
	
    @Override
	protected void onResume()
	{
		super.onResume();
		 IntentFilter intentFilter = new IntentFilter(ConstantValue.broadCastNotify);
	     mReceiver = new BroadcastReceiver() 
	     {
	         @Override
	         public void onReceive(Context context, Intent intent) 
	         {
	         	 	NotificationDialog nd=new NotificationDialog(ChangePassword.this, intent);
	         	 	nd.showDialog();
	         }
	     };
	     this.registerReceiver(mReceiver, intentFilter);
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
         super.onConfigurationChanged(newConfig);
        
    }
	@Override
	protected void onPause() {
		super.onPause();
		// This must mirror the registration in onResume, because unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
	}
    @Override
	 public void onStop()
	 {
    	super.onStop();
    	CustomGoogleAnaytics ga=new CustomGoogleAnaytics();
		ga.stopAnalytics(this,this);
	 }
	private void getCurrrentLoginEmailAddress() 
	{
		CurrentLoginEmail=preference.getStringValue(ConstantValue.registration_data, ConstantValue.login_email, "");
	}
	private void settingControlsIDS() 
	{
		currentPasswordField=(EditText)findViewById(R.id.currentPassword);
		newPasswordField=(EditText)findViewById(R.id.newPassword);
		confirmPasswordField=(EditText)findViewById(R.id.confirmNewPassword);
		
		submitBTN=(Button)findViewById(R.id.SubmitBTN);
		submitBTN.setOnClickListener(this);
		
		// Setting sans-serif explicitly gives all three fields the same face, whatever their input
		// type.
		currentPasswordField.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		newPasswordField.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		confirmPasswordField.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
	}
	
	@SuppressLint("InflateParams") @SuppressWarnings("deprecation")
	private void settingActionBar()
	{
		LayoutInflater mInflater = LayoutInflater.from(this); 
		View mCustomView = mInflater.inflate(R.layout.product_action_bar, null);
		ActionBar actionBar =getActionBar();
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

		TextView langLBL=(TextView)mCustomView.findViewById(R.id.actionBarLabel);
		langLBL.setText(R.string.ChangePassword);
		                                                              
		ImageView right_icon=(ImageView)mCustomView.findViewById(R.id.actionBarIcon);
		right_icon.setVisibility(ImageView.INVISIBLE);
	}
	@Override
	public void onClick(View v) 
	{
		// The keyboard is hidden for each field before any check, so it is closed whether or not
		// the request goes out.
		new Util().hideKeyBoard(currentPasswordField, getApplicationContext());
 		new Util().hideKeyBoard(newPasswordField, getApplicationContext());
 		new Util().hideKeyBoard(confirmPasswordField, getApplicationContext());
		// Connectivity is checked first, so when offline no field is validated and only the
		// connection alert appears.
		if(connection.isConnectingToInternet())
		{
			// Fields are checked top to bottom and only the first empty one gets an error; a field
			// holding only spaces counts as empty because of trim.
			if(currentPasswordField.getText().toString().trim().isEmpty())
			{
				currentPasswordField.setError("Invalid Password");
			}
			else if(newPasswordField.getText().toString().trim().isEmpty())
			{
				newPasswordField.setError("Invalid Password");
			}
			else if(confirmPasswordField.getText().toString().trim().isEmpty())
			{
				confirmPasswordField.setError("Invalid Password");
			}
			else if(!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString()))
			{
				AttentionAlerDialog attension=new AttentionAlerDialog(ChangePassword.this,getResources().getString(R.string.attension),getResources().getString(R.string.alert_txt_password_not_match));
				attension.ShowAttenstionDialog();
			}
			else
			{
				new ChangePassWordAsyncTask().execute();
			}
		}
		else
		{
			AttentionAlerDialog attension=new AttentionAlerDialog(ChangePassword.this,getResources().getString(R.string.attension),getResources().getString(R.string.checkConnection));
			attension.ShowAttenstionDialog();
		}
	}
	private void check_password_change(boolean change_password_flag,String responseMessage) 
	{
		// On success the dialog's OK row is rewired so dismissing it also finishes this screen; on
		// failure the standard attention dialog leaves the form open for another try.
		if(change_password_flag)
		{
			AttentionAlerDialog attension=new AttentionAlerDialog(ChangePassword.this,getResources().getString(R.string.alert_txt_Success),responseMessage);
			// The dialog is fetched instead of shown through ShowAttenstionDialog, so the OkLayout
			// listener can be attached before show is called.
			final Dialog dialog=attension.getDialog();
			LinearLayout OkLayout=(LinearLayout)dialog.findViewById(R.id.OkLayout);
			OkLayout.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		}
		else
		{
			AttentionAlerDialog attension=new AttentionAlerDialog(ChangePassword.this,getResources().getString(R.string.attension),responseMessage);
			attension.ShowAttenstionDialog();
		}
	}
	 class ChangePassWordAsyncTask extends AsyncTask<Void,Void,Void>
	{
	    /**
	     * This is created with each task instance, so every submission gets its own progress
	     * dialog bound to this activity.
	     */
	    ProgressDialog pd = new ProgressDialog(ChangePassword.this);
	    @Override
	    protected Void doInBackground(Void... params) 
	    {
	    	Log.e("ChangePassWordAsyncTask", "ChangePassWordAsyncTask");
			try
			{
				HttpLoader httpLoader=new HttpLoader();
				HttpClient myClient = httpLoader.getNewHttpClient();
				HttpPost myConnection =new HttpPost(AuthenticationURL.change_password);
				
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
				nameValuePair.add(new BasicNameValuePair("email",CurrentLoginEmail));
				// The current and new passwords are trimmed before sending, which matches the
				// emptiness checks in onClick.
				nameValuePair.add(new BasicNameValuePair("password",currentPasswordField.getText().toString().trim()));
				nameValuePair.add(new BasicNameValuePair("new_password",newPasswordField.getText().toString().trim()));
				myConnection .setEntity(new UrlEncodedFormEntity(nameValuePair));
				
				HttpResponse response = myClient.execute(myConnection);
				// The whole body is read as UTF-8 and must parse as a JSON object; anything else
				// throws into the catch below.
				String str= EntityUtils.toString(response.getEntity(),"UTF-8");
				
				JSONObject jsonObj=new JSONObject(str);
				// A missing flag key throws JSONException and goes to the catch, and any value
				// other than "true", ignoring case, counts as failure.
				change_password_flag=Boolean.parseBoolean(jsonObj.getString("flag"));
				// The message key follows the app language, ch_msg for "zh" and msg otherwise, and
				// each falls back to the wrong-password string when its key is absent.
				if(KaufApp.getLang().equalsIgnoreCase("zh"))
				{
					if(jsonObj.has("ch_msg"))
					{
						responseMsg=jsonObj.getString("ch_msg");
					}
					else
					{
						responseMsg=getResources().getString(R.string.alert_message_wrong_password);
					}
				}
				else
				{
					if(jsonObj.has("msg"))
					{
						responseMsg=jsonObj.getString("msg");
					}
					else
					{
						responseMsg=getResources().getString(R.string.alert_message_wrong_password);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Network, parse and missing-key failures all end here with the generic wrong_msg
				// text, and change_password_flag is left as it was.
				responseMsg=getResources().getString(R.string.wrong_msg);
			}
		    return null;
		}
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	         super.onPostExecute(result);
	        // The result is shown only while the progress dialog is still up, and that dialog is
	        // dismissed first, so the result dialog is the only one on screen.
	        if(pd.isShowing())
	        {
	        	 pd.dismiss();
				check_password_change(change_password_flag, responseMsg);
	        }
	    }
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        pd.setMessage(getResources().getString(R.string.Loading));
	        // Because the dialog is not cancelable, the back key cannot dismiss it, and
	        // onPostExecute relies on it still showing to report the result.
	        pd.setCancelable(false);
	        pd.show();
	    }
	}
}
