/*
 * Fetches the purchase history for the logged-in user and returns the parsed JSON to the
 * MyKaufPoints screen. The request to the purchase history endpoint posts only the saved user id,
 * session id and token. A non-cancelable loading dialog covers the request from onPreExecute to
 * onPostExecute. The worker thread stores the response in jo, and onPostExecute forwards it
 * through ResponseListener_MyKaufPoints.
 */
package com.selvoro.Asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvoro.AuthenticationURL;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.MoreOptions.MyKaufPoints;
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
 * Loads the purchase history for the My Kauf points screen.
 */
public class MykaufPointsAsynTask extends AsyncTask<Void,Void,JSONObject> {

	JSONObject jo;
	ProgressDialog pd;
	Context context;
	SettingPreference preference;

	/**
	 * The parameter type limits callers to that screen. Whether the screen implements the listener
	 * is checked only by the cast when the result is delivered.
	 */
	public MykaufPointsAsynTask(MyKaufPoints context)
	{
		this.context=context;
		preference=new SettingPreference(context.getApplicationContext());
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try{

			HttpLoader httpLoader = new HttpLoader();
			HttpClient client = httpLoader.getNewHttpClient();
			HttpPost post = new HttpPost(AuthenticationURL.purchase_history);

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// All three values come from the registration_data preferences, read when the task
			// runs.
			nameValuePair.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "")));
			nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id, preference.getStringValue(ConstantValue.registration_data, ConstantValue.session_id, " ")));
			nameValuePair.add(new BasicNameValuePair(ConstantValue.token, preference.getStringValue(ConstantValue.registration_data, ConstantValue.token, " ")));

			// The inner catch prints request and parse failures. The outer catch prints failures
			// while building the form, such as reading preferences. Either way jo stays null.
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse myResponse = client.execute(post);
				String str= EntityUtils.toString(myResponse.getEntity(), "UTF-8");
				jo = new JSONObject(str);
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
		pd=ProgressDialog.show(context, "", context.getResources().getString(R.string.Loading), true, false);
		pd.show();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		try{
			// onPreExecute always sets pd here, so no null test is needed before isShowing.
			if(pd.isShowing())
				pd.dismiss();
			// A failed request passes null on, and the listener tells the user.
			Log.i("", "object is..."+jo);
			returnResult(jo);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public interface ResponseListener_MyKaufPoints{
	    /**
	     * 
	     * @param response... Successful Response Listener.
	     */
	    public void on_Mykauf_Points(JSONObject response);
	 
	}
	
	private void returnResult(JSONObject response) { 
        
        // If the context does not implement ResponseListener_MyKaufPoints, this cast throws. The
        // exception is printed by onPostExecute's catch, and the screen is not called back.
        ResponseListener_MyKaufPoints mListener =(ResponseListener_MyKaufPoints) context; 
        if(mListener!=null){
            mListener.on_Mykauf_Points(response);
        } 
    }

}
