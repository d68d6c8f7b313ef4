/*
 * Posts a product filter made of category, brand, country, city and coordinates, plus the saved
 * user id, session id and token, to the map filter endpoint. It returns the parsed JSON to the
 * activity through ResponseListener_MapProduct. The work follows the usual AsyncTask order:
 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread, and
 * they share the field jo. The optional progress dialog shown in onPreExecute is closed in
 * onPostExecute under the same progress_display check.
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

/**
 * This is for only map product display
 */
public class MapProductTask extends AsyncTask<Void,Void,JSONObject> {

	JSONObject jo;
	ProgressDialog pd;
	Context context;
	String country_id,city_id,product_lati,product_longi,category_id,brand_id;
	SettingPreference preference;
	int flag;
	/**
	 * The constructor always overwrites this initializer, so the dialog appears only when the
	 * caller passes true.
	 */
	boolean progress_display=true;
	/**
	 * Takes an Activity because the dialog and the listener cast both need the screen itself. An
	 * activity that does not implement ResponseListener_MapProduct gets no callback, because the
	 * failed cast is caught in onPostExecute.
	 */
	public MapProductTask(Activity context, String category_id,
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
	protected JSONObject doInBackground(Void... params) {
		try{
			HttpLoader httpLoader = new HttpLoader();
			HttpClient myClient = httpLoader.getNewHttpClient();
			HttpPost myConnection =
					new HttpPost( AuthenticationURL.get_filter_products_on_map );
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// Filter values are posted exactly as the caller gave them. The user id, session id
			// and token below are read from preferences at run time.
			nameValuePair.add(new BasicNameValuePair("category_id",category_id));
			nameValuePair.add(new BasicNameValuePair("brand_id",brand_id));

			nameValuePair.add(new BasicNameValuePair("country_id",country_id));
			nameValuePair.add(new BasicNameValuePair("city_id",city_id));
			nameValuePair.add(new BasicNameValuePair("product_lati",product_lati));
			nameValuePair.add(new BasicNameValuePair("product_longi",product_longi));
			nameValuePair.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "")));
			nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id, preference.getStringValue(ConstantValue.registration_data, ConstantValue.session_id, " ")));
			nameValuePair.add(new BasicNameValuePair(ConstantValue.token, preference.getStringValue(ConstantValue.registration_data, ConstantValue.token, " ")));



			// Request and parse errors are printed here. Errors while building the parameters fall
			// to the silent outer catch. Either way jo stays null and the listener gets null.
			try {
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse myResponse = myClient.execute(myConnection);
				String str= EntityUtils.toString(myResponse.getEntity(), "UTF-8");
				jo= new JSONObject(str);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}catch(Exception d)
		{


		}


		return jo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();


		if(progress_display)
		{
			// The dialog is built only inside this branch, so pd stays null when progress_display
			// is false.
			pd=ProgressDialog.show(context, "", context.getResources().getString(R.string.Loading), true, false);
			pd.show();

		}

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		try{
			// This guard must match the one in onPreExecute. Without it, pd.isShowing() would
			// throw on a null pd when no dialog was shown. The catch would swallow that exception
			// and the listener would never be called.
			if(progress_display)
			{
				if(pd.isShowing())
					pd.dismiss();
			}

			// A failed request hands the listener null.
			Log.i("", "oblect is..."+jo);
			returnResult(jo);


		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**Listener for the task result. **/

	public interface ResponseListener_MapProduct{
		/**
		 *
		 * @param response... Successful Response Listener.
		 */
		public void on_ProductSuccess(JSONObject response);

	}

	private void returnResult(JSONObject response) {

		// If the activity does not implement the interface, this cast throws, and the catch in
		// onPostExecute prints the exception.
		ResponseListener_MapProduct mListener =(ResponseListener_MapProduct) context;
		if(mListener!=null){
			mListener.on_ProductSuccess(response);
		}
	}

}
