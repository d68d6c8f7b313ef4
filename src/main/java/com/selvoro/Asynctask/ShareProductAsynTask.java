/*
 * Sends a one-way report that a product was shared. Nothing is returned to the caller and no
 * dialog is shown. doInBackground stores the raw response body in the shared field
 * shareProductResponse, and onPostExecute parses it only to log its msg field. Failures in either
 * step are only logged.
 */
package com.selvoro.Asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvoro.AuthenticationURL;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.GlobleMethod;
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
 * Reports a product share to the server with user_id, product_id, media_id, device_timezone,
 * session_id and token, and logs the returned status message.
 * params[0] is the media id, params[1] the product id.
 */
public class ShareProductAsynTask extends AsyncTask<Integer, Void,Void> {

    ProgressDialog pd;
    Context context;
    /**
     * The field starts empty and is reset at the start of each run. If the request fails before
     * the body is read, it stays empty, so the parse in onPostExecute throws and that error is
     * logged.
     */
    String shareProductResponse="";
    SettingPreference preference;

    public ShareProductAsynTask(Context context) {
         this.context=context;
         preference=new SettingPreference(context.getApplicationContext());
    }

    @Override
    protected Void doInBackground(Integer... params) {
        try {
            shareProductResponse="";
            HttpLoader httpLoader = new HttpLoader();
            HttpClient myClient = httpLoader.getNewHttpClient();
            HttpPost myConnection = new HttpPost(AuthenticationURL.product_share);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "")));
                // Needs at least two Integers: execute(5, 42) posts media_id=5 and product_id=42.
                // With fewer, params[1] throws, the catch logs it and no request is sent. A null
                // Integer is posted as the text "null" by String.valueOf.
                nameValuePair.add(new BasicNameValuePair("product_id", String.valueOf(params[1])));
                nameValuePair.add(new BasicNameValuePair("media_id",String.valueOf(params[0])));
                // The time zone string comes from GlobleMethod on the stored context and is
                // computed on the worker thread.
                nameValuePair.add(new BasicNameValuePair("device_timezone",  new GlobleMethod(context).TimeZone()));
                nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id, preference.getStringValue(ConstantValue.registration_data, ConstantValue.session_id, " ")));
                nameValuePair.add(new BasicNameValuePair(ConstantValue.token, preference.getStringValue(ConstantValue.registration_data, ConstantValue.token, " ")));
              
            myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse myResponse = myClient.execute(myConnection);
            shareProductResponse= EntityUtils.toString(myResponse.getEntity(), "UTF-8");
            Log.i("Share Product doInBackground",shareProductResponse);
           
        } catch (Exception e) {
            // Any failure from building the form through reading the body ends up here.
            // shareProductResponse keeps the value it already had, which is empty when the failure
            // came before the body was read.
            Log.e("Chat Send Message backgroud", String.valueOf(e.getMessage()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // Expects a JSON object with a string msg field. A body that is not JSON, or that
            // lacks msg, is caught below and logged.
            Log.i("shareProduct",new JSONObject(shareProductResponse).getString("msg"));
        } catch (Exception e) {
            Log.e("shareProduct :onPostExecute", String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
