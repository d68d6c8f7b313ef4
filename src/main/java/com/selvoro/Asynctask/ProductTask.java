/*
 * Loads one page of filtered products and returns the parsed JSON to the activity through
 * ResponseListener_Product. The request to the product filter endpoint carries category, brand,
 * country, city, coordinates, an offset given to execute, and the saved user id, session id and
 * token. onPreExecute always creates the progress dialog but shows it only when the constructor
 * flag is true, and onPostExecute dismisses it only if it is showing. Request errors are logged by
 * message and other failures are silent. After a failed request the listener receives null.
 */
package com.selvoro.Asynctask;

import android.app.Activity;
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

public class ProductTask extends AsyncTask<Integer,Void,JSONObject> {

	JSONObject jo;
	ProgressDialog pd;
	Context context;
	String country_id,city_id,product_lati,product_longi,category_id,brand_id;
	int flag;
	/**
	 * The constructor always overwrites this initializer with its flag argument.
	 */
	boolean progress_display=true;
	SettingPreference preference;

	public ProductTask(Activity context, String category_id,
					   String country_id, String city_id, String brand_id, String product_lati,
					   String product_longi, boolean flag)
	{
		this.context=context;
		this.category_id=category_id;
		this.country_id=country_id;
		this.city_id=city_id;
		this.brand_id=brand_id;
		this.product_lati=product_lati;
		this.product_longi=product_longi;
		this.progress_display=flag;
		preference=new SettingPreference(context.getApplicationContext());
	}

	@Override
	protected JSONObject doInBackground(Integer... params) {
		try{
			HttpLoader httpLoader = new HttpLoader();
			HttpClient myClient = httpLoader.getNewHttpClient();
			HttpPost myConnection =
					new HttpPost( AuthenticationURL.get_filter_products );
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("category_id",category_id));
			nameValuePair.add(new BasicNameValuePair("brand_id",brand_id));

			nameValuePair.add(new BasicNameValuePair("country_id",country_id));
			nameValuePair.add(new BasicNameValuePair("city_id",city_id));
			nameValuePair.add(new BasicNameValuePair("product_lati",product_lati));
			nameValuePair.add(new BasicNameValuePair("product_longi",product_longi));
			// execute() must be given at least one non-null Integer. Otherwise this line throws
			// into the silent outer catch and a null result is delivered. Example: execute(20) posts
			// offset=20.
			nameValuePair.add(new BasicNameValuePair("offset",params[0].toString()));
			// The credentials are read from the registration_data preferences when the request is
			// built, on the worker thread.
			nameValuePair.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "")));
			nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id, preference.getStringValue(ConstantValue.registration_data, ConstantValue.session_id, " ")));
			nameValuePair.add(new BasicNameValuePair(ConstantValue.token, preference.getStringValue(ConstantValue.registration_data, ConstantValue.token, " ")));


			try {
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse myResponse = myClient.execute(myConnection);
				String str= EntityUtils.toString(myResponse.getEntity(), "UTF-8");
				// This log runs after the body is read but before it is parsed, so it also appears
				// when the parse below fails.
				Log.e("Product sucess.", "Product Task");
				jo= new JSONObject(str);

			} catch (Exception e) {
				Log.e("ProductTask error :", String.valueOf(e.getMessage()));

			}
		}catch(Exception d)
		{


		}


		return jo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Because the dialog is always created, pd is never null. onPostExecute can therefore call
		// isShowing without a null check, whether or not the dialog was shown.
		pd=new ProgressDialog(context);
		pd.setMessage(context.getResources().getString(R.string.Loading));
		pd.setCancelable(false);
		if(progress_display)
		{
			pd.show();

		}

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		try{
			if(pd.isShowing())
				pd.dismiss();
			// A failed request hands the listener null.
			Log.i("", "object is..."+jo);
			returnResult(jo);

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**Listener for the task result. **/

	public interface ResponseListener_Product{
		/**
		 *
		 * @param response... Successful Response Listener.
		 */
		public void on_ProductSuccess(JSONObject response);

	}

	private void returnResult(JSONObject response) {

		// This is ProductTask.ResponseListener_Product, not the same-named interface in
		// ProductDetailTask. A context that implements only the other one makes this cast throw,
		// and onPostExecute prints the exception.
		ResponseListener_Product mListener =(ResponseListener_Product) context;
		if(mListener!=null){
			mListener.on_ProductSuccess(response);
		}
	}

}
