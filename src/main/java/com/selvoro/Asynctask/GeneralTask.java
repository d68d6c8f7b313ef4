/*
 * Sends a POST with no form parameters to whatever URL the caller supplies and returns the body,
 * parsed as JSON, to the context through ResponseListener_General. A progress dialog is created
 * and shown only when the constructor's boolean is true. onPostExecute dismisses the dialog if it
 * exists before calling back. The field jo is written in doInBackground and read in onPostExecute.
 */
package com.selvoro.Asynctask;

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

public class GeneralTask extends AsyncTask<Void,Void,JSONObject> {

	JSONObject jo;
	ProgressDialog pd;
	Context context;
	String url;
	int flag;
	boolean progress_display=false;
	/**
	 * api is the full request URL. The boolean only decides whether the loading dialog appears.
	 */
	public GeneralTask(Context context,String api,boolean flag)
	{
		this.context=context;
		url=api;
		this.progress_display=flag;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Failures are swallowed silently and jo stays null, which onPostExecute hands to the
		// listener.
		try{
			HttpLoader httpLoader = new HttpLoader();
			HttpClient myClient = httpLoader.getNewHttpClient();
			HttpPost myConnection=new HttpPost(url);
			// No entity is set, so anything the server needs has to be carried in the URL itself.
			HttpResponse myResponse = myClient.execute(myConnection);
			String str= EntityUtils.toString(myResponse.getEntity(), "UTF-8");
			jo= new JSONObject(str);
			Log.e("General Category.", "General Task");
		}catch(Exception e)
		{


		}
		return jo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(progress_display)
		{	
			pd=new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(context.getResources().getString(R.string.Loading));
			pd.setCancelable(false);
			pd.show();
		}

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		try{
			// the dialog only exists when progress_display was set
			if(pd!=null && pd.isShowing())
				pd.dismiss();
			Log.i("", "oblect is..."+jo);
			// The listener gets jo even after a failure; see the comment in doInBackground.
			returnResult(jo);


		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**Listener for the task result. **/

	public interface ResponseListener_General{
	    /**
	     * 
	     * @param response... Successful Response Listener.
	     */
	    public void on_GeneralSuccess(JSONObject response);
	
	}
	
	private void returnResult(JSONObject response) {
        
        // If the context does not implement the interface, this cast throws. onPostExecute catches
        // and prints the exception, and no callback is made.
        ResponseListener_General mListener = (ResponseListener_General) context; 
        if(mListener!=null){
            mListener.on_GeneralSuccess(response);
        }
    }

}
