/*
 * Posts the logged-in user's saved id, session id and token, with the caller's country, city and
 * coordinates, to the favorite product list endpoint. It returns the parsed JSON to the calling
 * screen. onPreExecute shows a blocking progress dialog on the UI thread. doInBackground then does
 * the POST and the parsing on a worker thread and stores the result in the field jo. Last,
 * onPostExecute closes the dialog and hands jo to the context through its listener interface, so
 * the context passed in must be able to show a dialog and must implement
 * ResponseListener_Favorite_Product.
 */
package com.selvoro.Asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvoro.AuthenticationURL;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;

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

/**
 * Loads the favorite product list of the logged-in user.
 */
public class FavoriteProduct extends AsyncTask<Void,Void,JSONObject> {

	JSONObject jo;
	ProgressDialog pd;
	Context context;
	String country_id,city_id,product_lati,product_longi;
	SettingPreference preference;
	/**
	 * Preferences are opened on the application context. The context passed in is kept only for
	 * the dialog and for the listener callback.
	 */
	public FavoriteProduct(Context context,String product_lati,String product_longi,String country_id,String city_id)
	{
		this.context=context;
		this.product_lati=product_lati;
		this.product_longi=product_longi;
		this.country_id=country_id;
		this.city_id=city_id;
		preference=new SettingPreference(context.getApplicationContext());
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try{
			HttpLoader httpLoader = new HttpLoader();
			HttpClient myClient = httpLoader.getNewHttpClient();
			HttpPost myConnection =
					new HttpPost(AuthenticationURL.favorite_product_list );
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// The three credentials are read from the registration_data preferences when the task
			// runs, not when it is built. A login that finishes between construction and execute
			// is therefore picked up.
			nameValuePair.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "")));
			nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id, preference.getStringValue(ConstantValue.registration_data, ConstantValue.session_id, " ")));
			nameValuePair.add(new BasicNameValuePair(ConstantValue.token, preference.getStringValue(ConstantValue.registration_data, ConstantValue.token, " ")));
			nameValuePair.add(new BasicNameValuePair("country_id",country_id));
			nameValuePair.add(new BasicNameValuePair("city_id",city_id));
			nameValuePair.add(new BasicNameValuePair("product_lati",product_lati));
			nameValuePair.add(new BasicNameValuePair("product_longi",product_longi));

			try {
				// The inner catch prints request and parse failures and the outer one prints
				// failures while building the form. Either way jo stays null.
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse myResponse = myClient.execute(myConnection);
				String str= EntityUtils.toString(myResponse.getEntity(), "UTF-8");
				jo= new JSONObject(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return jo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is indeterminate and not cancelable, so the back key cannot close it; it
		// stays until onPostExecute dismisses it.
		pd=ProgressDialog.show(context, "", context.getResources().getString(R.string.Loading), true, false);
		pd.show();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		try{
			if(pd.isShowing())
				pd.dismiss();
			// A failed request hands the listener null.
			Log.i("", "oblect is..."+jo);
			// Passes the field jo rather than the result argument. Both hold the same object
			// because doInBackground returns jo.
			returnResult(jo);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public interface ResponseListener_Favorite_Product{
	    /**
	     * 
	     * @param response... Successful Response Listener.
	     */
	    public void on_Favorite_Product(JSONObject response);
	
	}
	
	private void returnResult(JSONObject response) {
        
        // If the context does not implement the interface, this cast throws ClassCastException.
        // onPostExecute catches and prints it, and no callback happens.
        ResponseListener_Favorite_Product mListener =(ResponseListener_Favorite_Product) context; 
        if(mListener!=null){
            mListener.on_Favorite_Product(response);
        }
    }

}
