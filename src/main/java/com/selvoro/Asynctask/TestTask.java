/*
 * Sends a POST to the given URL on a background thread, parses the reply body as JSON and hands
 * the result back on the main thread to the Context, which must implement ResponseListener_Test.
 * When the constructor's boolean is true, a non-cancelable progress dialog covers the request from
 * onPreExecute until onPostExecute dismisses it.
 */
package com.selvoro.Asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvoro.R;
import com.selvoro.Utility.HttpLoader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TestTask extends AsyncTask<Void, Void, JSONObject> {
	String url;
	boolean progress_display = false;
	Context context;
	JSONObject jo;
	int flag;
	
	/**
	 * The Context must implement this callback; it receives the parsed reply, or null when the
	 * request or the parse failed.
	 */
	public interface ResponseListener_Test{
		void on_TestSuccess(JSONObject response);
	}
	ProgressDialog pd;
	
	/**
	 * The boolean argument decides whether onPreExecute shows the progress dialog.
	 */
	public TestTask(Context context, String api, boolean flag){
		this.context = context;
		this.url = api;
		this.progress_display = flag;
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		// Any exception in the request, the body read or the JSON parse is swallowed and jo is
		// left unchanged, so a failed first run returns null.
		try {
			HttpLoader httpLoader = new HttpLoader();
			HttpClient myClient = httpLoader.getNewHttpClient();
			HttpPost myConnection = new HttpPost(url);
			HttpResponse response = myClient.execute(myConnection);
			String str = EntityUtils.toString(response.getEntity(), "UTF-8");
			jo = new JSONObject(str);
			Log.e("UPGS.","TEST Task....." + str);
		} catch (Exception e) {

		}
		return jo;
	}

	@Override
	protected void onPreExecute() {
             super.onPreExecute();

             if(progress_display){
            	 pd = new ProgressDialog(context,AlertDialog.THEME_HOLO_LIGHT);
            	 pd.setMessage(context.getResources().getString(R.string.Loading));
            	 pd.setCancelable(false);
            	 pd.show();
             }

	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Log.i("", "oblect is..." + jo);
			// Passes the field jo, which refers to the same object that doInBackground returned as
			// result.
			returnResult(jo);

			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void returnResult(JSONObject response) {
		// The cast throws ClassCastException when the Context does not implement the listener; the
		// catch in onPostExecute prints it and no callback runs.
		ResponseListener_Test mListener = (ResponseListener_Test) context;
		if (mListener != null) {
			mListener.on_TestSuccess(response);
		}
	}

}
