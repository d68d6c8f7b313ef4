/*
 * Shows each product map in the list as a row, using the tablet or phone layout, with distance,
 * image, name, price, a gift or cash marker, extra text and a favourite checkbox. Tapping the
 * image either opens Product_Detail_View with the row's fields as extras or passes an item click
 * to the parent ListView, depending on the constructor flag. Toggling the checkbox while a user id
 * is stored starts a background POST to add or remove the favourite. It also writes the new state
 * into the row's map, so a rebuilt row shows it. The shared ProgressDialog is shown for the length
 * of each request.
 */
package com.selvoro.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoro.AuthenticationURL;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.Login_dialog;
import com.selvoro.Product_Detail_View;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.HttpLoader;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ProductAdapter extends BaseAdapter  implements android.widget.CompoundButton.OnCheckedChangeListener{
	/**
	 * Each row map must hold non-null values for every key getView and the click handler read,
	 * since values are dereferenced with no null check.
	 */
	ArrayList<HashMap<String, String>> mylist;

	private final Context context;
	SettingPreference prefernce;
	/**
	 * True sends image taps to Product_Detail_View, false forwards them to the parent list as an
	 * item click.
	 */
	boolean		product_detail_view = false;
	boolean isTablet = false;

	/**
	 * One dialog shared by every favourite request; onPreExecute shows it and onPostExecute
	 * dismisses it.
	 */
	ProgressDialog pd;
	public ProductAdapter(Activity activity,
			ArrayList<HashMap<String, String>> mylist, boolean product_detail_view, boolean isTablet) {
		this.context = activity;
		this.mylist = mylist;
		this.product_detail_view = product_detail_view;
		this.isTablet = isTablet;
		prefernce = new SettingPreference(context.getApplicationContext());
		pd = new ProgressDialog(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so listeners and
		// state never carry over from an old row.
		View rowView=null;
		
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(isTablet){
			rowView = inflater.inflate(R.layout.lv_producat_display_layout_tablet, parent,false);
		}else{
			rowView = inflater.inflate(R.layout.lv_producat_display_layout, parent,false);
		}
		
		//Distance
		TextView tv_kilometer = (TextView) rowView.findViewById(R.id.tv_kilometer);
		
		// The distance label appears only when "km" is non-blank after trimming; the raw value
		// gets "Km" appended, so "2.5" shows as "2.5Km". Otherwise the label keeps its layout's
		// default visibility.
		if(!mylist.get(position).get("km").toString().trim().isEmpty()){
			tv_kilometer.setVisibility(View.VISIBLE);
			tv_kilometer.setText(mylist.get(position).get("km").toString()+"Km");
		}
		
		ImageView product_image_name = (ImageView) rowView.findViewById(R.id.product_image_name);
		
		
		
		// image click
	    
		if (product_detail_view) {
			product_image_name.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The price goes out as "product_discount_amount" from "product_prise" and the
					// image name as "share_product_url". "gift_cash_flag" is trimmed and parsed to
					// an int, so a non-numeric flag throws when tapped.
					Intent p_detail = new Intent(context,Product_Detail_View.class);
					p_detail.putExtra("product_id",mylist.get(position).get("product_id"));
					p_detail.putExtra("product_name", mylist.get(position).get("product_name"));
					p_detail.putExtra("gift_cash_flag", Integer.parseInt(mylist.get(position).get("gift_cash_flag").toString().trim()));
					p_detail.putExtra("product_discount_amount", mylist.get(position).get("product_prise"));
					p_detail.putExtra("product_description", mylist.get(position).get("product_description"));
					p_detail.putExtra("product_address", mylist.get(position).get("product_address"));
					p_detail.putExtra("product_condition", mylist.get(position).get("product_condition"));
				    p_detail.putExtra("opening_hours", mylist.get(position).get("opening_hours"));
				    p_detail.putExtra("phone", mylist.get(position).get("phone"));
				    p_detail.putExtra("website", mylist.get(position).get("website"));
				    p_detail.putExtra("product_lati", mylist.get(position).get("product_lati"));
				    p_detail.putExtra("product_longi", mylist.get(position).get("product_longi"));
				    p_detail.putExtra("store_code", mylist.get(position).get("store_code"));
				    p_detail.putExtra("additional_content", mylist.get(position).get("additional_content"));
				    p_detail.putExtra("share_product_url", mylist.get(position).get("product_image_name").toString());
				    p_detail.putExtra("product_images", mylist.get(position).get("product_images").toString());
				    p_detail.putExtra("user_data", mylist.get(position).get("user_data").toString());
				    p_detail.putExtra("map_image1", mylist.get(position).get("map_image1").toString());
				    p_detail.putExtra("map_image2", mylist.get(position).get("map_image2").toString());
				    p_detail.putExtra("map_image3", mylist.get(position).get("map_image3").toString());
					context.startActivity(p_detail);
				}
			});
		} else {
			product_image_name.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The parent is cast to ListView and the item id passed is 0, matching
					// getItemId.
					Log.e("index of list", "...."+position);
					((ListView) parent).performItemClick(v, position, 0);
				}
			});
		}
		

		

		
		// ProductName
		TextView product_name = (TextView) rowView.findViewById(R.id.product_name);

		//Price
		TextView product_discount =(TextView) rowView.findViewById(R.id.product_discount);
		
		//Additional
		TextView additional_content =(TextView) rowView.findViewById(R.id.additional_content);
		
		// Gift cash mark on Product		
		ImageView   gift_cash_mark = (ImageView) rowView.findViewById(R.id.gift_cash_mark);
		
		// A flag of "1" picks the gift drawable and any other integer picks cash; unlike the click
		// handler the value is not trimmed, so " 1" throws NumberFormatException.
		if (Integer.parseInt(mylist.get(position).get("gift_cash_flag")) == 1) {
			gift_cash_mark.setImageResource(R.drawable.bg_tile_bottom_amount_type_gift);
		} else {
			gift_cash_mark.setImageResource(R.drawable.bg_tile_bottom_amount_type_cash);
		}
		
		//favorite mark on Product
		
		CheckBox favorite = (CheckBox) rowView.findViewById(R.id.favorites_mark);
		// The tag carries the row position, because one listener (this adapter) serves every
		// checkbox and reads the row back from it.
		favorite.setTag(position);
		
		// An empty image name loads with the not-found placeholder; otherwise the default
		// placeholder shows while the URL loads.
		if(mylist.get(position).get("product_image_name").toString().isEmpty()){
			UrlImageViewHelper.setUrlDrawable(product_image_name, mylist.get(position).get("product_image_name").toString(), R.drawable.bg_tile_image_no_found);
		}else{
			UrlImageViewHelper.setUrlDrawable(product_image_name, mylist.get(position).get("product_image_name").toString(), R.drawable.bg_tile_image_default);
		}
		
		

		product_name.setText(mylist.get(position).get("product_name").toString());
		
		product_discount.setText(mylist.get(position).get("product_prise").toString());
		
		// Blank additional content hides the view; otherwise the trimmed text is shown.
		if(mylist.get(position).get("additional_content").trim().isEmpty()){
			additional_content.setVisibility(View.GONE);
		}else{
			additional_content.setText(mylist.get(position).get("additional_content").trim());
		}
		
		
		// Only "true", in any case, checks the box; null or any other value leaves it unchecked.
		favorite.setChecked(Boolean.parseBoolean(mylist.get(position).get("product_favorite")));
		
		// The listener is attached after setChecked, so setting the initial state here does not
		// fire a favourite request.
		favorite.setOnCheckedChangeListener(this);
	
		
		Log.e("ProductAdapter", "ProductAdapter");
		
		return rowView;
	}
	
	
	
	@Override
	public int getCount() {

		return mylist.size();
	}
	

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; callers must index mylist by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void show_login_dailog() {
		new Login_dialog(context).showLoginDialog();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Position comes from the tag set in getView.
		int pos = (Integer) buttonView.getTag();
		
		// An empty stored user id means nobody is logged in. The box is unchecked and no request
		// is sent; the pass that unchecking fires shows no second login dialog.
		if(prefernce.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "").isEmpty()){
			
			if(isChecked){
				show_login_dailog();
			}
			buttonView.setChecked(false);
			
		}else{
		   if(isChecked){
			   
			// params[0] is the product id and params[1] is "add" or "remove", which doInBackground
			// uses to pick the URL.
			new addFavoriteProduct().execute(String.valueOf(mylist.get(pos).get("product_id")),"add");
			
			pd.setMessage(context.getResources().getString(R.string.add_favorite_product));
			
			HashMap<String, String> temp = new HashMap<String, String>();
			
			// temp is reassigned to the row's own map, so put changes the list entry in place and
			// set stores the same reference back.
			temp = mylist.get(pos);
			
			// The local state changes at once, without waiting for the server; a failed request is
			// only logged, so the box and map stay changed.
			temp.put("product_favorite", "true");
			
			mylist.set(pos, temp);;
		}else{
			
			new addFavoriteProduct().execute(String.valueOf(mylist.get(pos).get("product_id")),"remove");
			
			pd.setMessage(context.getResources().getString(R.string.remove_favorite_product));
			
			HashMap<String, String> temp = new HashMap<String, String>();
			
			temp = mylist.get(pos);
			
			temp.put("product_favorite", "false");
			
			mylist.set(pos, temp);
		}
		   
		}
	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it, so the
	 * dialog is only touched on the UI thread.
	 */
	class addFavoriteProduct extends AsyncTask<String, Void, Void> {
		

		@Override
		protected void onPreExecute() {

			pd.show();
			// Raises the global flag before every request; nothing in this adapter clears it.
			ConstantValue.isFavoriteTabChange = true;
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			pd.dismiss();
		}

		@Override
		protected Void doInBackground(final String... params) {

			Log.e("addFavoriteProduct", "addFavoriteProduct");

			HttpClient myClient;
			
			
			try {

				HttpLoader httpLoader = new HttpLoader();
				myClient = httpLoader.getNewHttpClient();
				
				HttpPost myConnection;
				// Any action other than "add", ignoring case, goes to the remove URL.
				if(params[1].toString().equalsIgnoreCase("add")){
				  myConnection = new HttpPost(AuthenticationURL.addFavoriteProductURL);
				}else{
					  myConnection = new HttpPost(AuthenticationURL.removeFavoriteProduct);
				}
				
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

				// Posts user_id, the session id and token under ConstantValue's key names, and
				// product_id; session id and token default to a single space when absent.
				nameValuePair.add(new BasicNameValuePair("user_id", prefernce.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "")));

				nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id, prefernce.getStringValue(ConstantValue.registration_data, ConstantValue.session_id, " ")));

				nameValuePair.add(new BasicNameValuePair(ConstantValue.token, prefernce.getStringValue(ConstantValue.registration_data, ConstantValue.token, " ")));
				
				nameValuePair.add(new BasicNameValuePair("product_id", params[0].toString()));
				

				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));

				// This holds the HttpResponse object's string form, not the body from its entity,
				// and it is only logged.
				String response = myClient.execute(myConnection).toString();
				

				Log.i("", response);
				Log.e("user_id", prefernce.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, ""));

			}catch (final Exception e1) {
			

				// Any exception is caught and logged; the task still finishes, so onPostExecute
				// dismisses the dialog, and the checkbox and map are not rolled back.
				Log.e("add Favorite", "" + e1.getMessage());
				
			}

			
			return null;
		}
	}
}
