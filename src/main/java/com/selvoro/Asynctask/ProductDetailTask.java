/*
 * Requests one product's details by posting its id to the product detail endpoint. It returns the
 * parsed JSON to the Product_List screen through ResponseListener_Product. Unlike the tasks that
 * read the saved credentials, it sends no user id, session id or token. A loading dialog is shown
 * for the whole request and is dismissed before the callback.
 */
package com.selvoro.Asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvoro.AuthenticationURL;
import com.selvoro.Product_List;
import com.selvoro.R;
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
 * This is only for product detail
 *
 */
public class ProductDetailTask extends AsyncTask<Void,Void,JSONObject> {

	JSONObject jo;
	ProgressDialog pd;
	Context context;
	String product_detail_id;
	/**
	 * The screen is stored as a plain Context. returnResult casts it back to the listener.
	 */
	public ProductDetailTask(Product_List context,String product_detail_id)
	{
		this.context=context;
		this.product_detail_id=product_detail_id;
		
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try{
			HttpLoader httpLoader = new HttpLoader();
			HttpClient myClient = httpLoader.getNewHttpClient();
			HttpPost myConnection =
					new HttpPost( AuthenticationURL.prodcut_detail );
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("product_id", product_detail_id));

			// Any failure from here on, HTTP or JSON, leaves jo null, and the listener gets null.
			myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse myResponse = myClient.execute(myConnection);
			String str= EntityUtils.toString(myResponse.getEntity(), "UTF-8");
			jo= new JSONObject(str);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return jo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The dialog is not cancelable, so the list screen is blocked until the response, or a
		// failure, arrives.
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
	        
	        // This is ProductDetailTask.ResponseListener_Product, a different type from the one
	        // nested in ProductTask, even though both declare on_ProductSuccess. The context must
	        // implement this one, or the cast throws and onPostExecute prints the exception.
	        ResponseListener_Product mListener =(ResponseListener_Product) context; 
	        if(mListener!=null){
	            mListener.on_ProductSuccess(response);
	        }
	    }

}
