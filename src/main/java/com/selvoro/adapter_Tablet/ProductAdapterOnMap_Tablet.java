/*
 * Shows products, each a map of string fields, in tablet list rows with a distance, a gift or cash
 * icon, an image and a favorite checkbox, and adds or removes favorites on the server. getView
 * builds each row and tags its checkbox with the position; the adapter itself is the checkbox
 * listener, so onCheckedChanged reads that tag to find the map. With a stored user id it flips the
 * map's product_favorite flag at once and starts an addFavoriteProduct task, which posts the user
 * id, product id, session id and token to the add or remove URL behind the shared ProgressDialog.
 * Without a user id it opens the login dialog instead.
 */
package com.selvoro.adapter_Tablet;

import android.annotation.SuppressLint;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * One adapter instance listens to every row's checkbox, so the row is identified only through the
 * checkbox tag set in getView.
 */
public class ProductAdapterOnMap_Tablet extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	Context context;
	SettingPreference preference;
	ProgressDialog pd;

	public ProductAdapterOnMap_Tablet(Context context, ArrayList<HashMap<String, String>> mylist) {
		this.context = context;
		this.mylist = mylist;
		// Preferences are opened with the application context; they supply the login user id,
		// session id and token used in onCheckedChanged and doInBackground.
		preference = new SettingPreference(this.context.getApplicationContext());
		// A single ProgressDialog is shared by all favorite tasks this adapter starts; its message
		// is set per action in onCheckedChanged.
		pd = new ProgressDialog(this.context);

	}

	ArrayList<HashMap<String, String>> mylist;

	@SuppressLint("ViewHolder") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflator.inflate(R.layout.lv_producat_display_layout_tablet, parent, false);

		ImageView product_image_name = (ImageView) rowView.findViewById(R.id.product_image_name);
		TextView tv_kilometer = (TextView) rowView.findViewById(R.id.tv_kilometer);
		// Only a non-blank km value makes the distance field visible, shown untrimmed with a
		// suffix, e.g. "2.5" becomes "2.5 Km".
		if (!mylist.get(position).get("km").toString().trim().isEmpty()) {
			tv_kilometer.setVisibility(View.VISIBLE);
			tv_kilometer.setText(mylist.get(position).get("km").toString() + " Km");
		}

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Product_Detail_View.class);
				i.putExtra("product_id", mylist.get(position).get("product_id"));
				i.putExtra("product_name", mylist.get(position).get("product_name"));
				i.putExtra("gift_cash_flag", Integer.parseInt(mylist.get(position).get("gift_cash_flag").toString().trim()));
				i.putExtra("product_discount_amount", mylist.get(position).get("product_prise"));
				i.putExtra("product_description", mylist.get(position).get("product_description"));
				i.putExtra("product_address", mylist.get(position).get("product_address"));
				i.putExtra("product_condition", mylist.get(position).get("product_condition"));
				i.putExtra("opening_hours", mylist.get(position).get("opening_hours"));
				i.putExtra("phone", mylist.get(position).get("phone"));
				i.putExtra("website", mylist.get(position).get("website"));
				i.putExtra("product_lati", mylist.get(position).get("product_lati"));
				i.putExtra("product_longi", mylist.get(position).get("product_longi"));
				i.putExtra("store_code", mylist.get(position).get("store_code"));
				i.putExtra("additional_content", mylist.get(position).get("additional_content"));
				i.putExtra("share_product_url", mylist.get(position).get("product_image_name").toString());
				i.putExtra("product_images", mylist.get(position).get("product_images").toString());
				i.putExtra("user_data", mylist.get(position).get("user_data").toString());
				i.putExtra("map_image1", mylist.get(position).get("map_image1").toString());
				i.putExtra("map_image2", mylist.get(position).get("map_image2").toString());
				i.putExtra("map_image3", mylist.get(position).get("map_image3").toString());
				context.startActivity(i);
			}
		});
		TextView product_name = (TextView) rowView.findViewById(R.id.product_name);
		TextView product_discount = (TextView) rowView.findViewById(R.id.product_discount);
		ImageView gift_cash_mark = (ImageView) rowView.findViewById(R.id.gift_cash_mark);
		// Exactly 1 picks the gift icon; any other integer, e.g. 0 or 2, picks the cash icon.
		if (Integer.parseInt(mylist.get(position).get("gift_cash_flag")) == 1) {
			gift_cash_mark.setImageResource(R.drawable.img_map_row_type_gift);
		} else {
			gift_cash_mark.setImageResource(R.drawable.img_map_row_type_cash);
		}
		CheckBox favorite = (CheckBox) rowView.findViewById(R.id.favorites_mark);
		// The position is stored as an Integer tag because onCheckedChanged receives only the
		// CompoundButton and unboxes this tag to reach mylist.
		favorite.setTag(position);
		TextView additional_content = (TextView) rowView.findViewById(R.id.additional_content);
		if (mylist.get(position).get("additional_content").trim().isEmpty()) {
			additional_content.setVisibility(View.GONE);
		} else {
			additional_content.setText(mylist.get(position).get("additional_content").trim());
		}
		if (mylist.get(position).get("product_image_name").toString().isEmpty()) {
			UrlImageViewHelper.setUrlDrawable(product_image_name, mylist.get(position).get("product_image_name").toString(), R.drawable.bg_tile_image_no_found);
		} else {
			UrlImageViewHelper.setUrlDrawable(product_image_name, mylist.get(position).get("product_image_name").toString(), R.drawable.bg_tile_image_default);
		}

		product_name.setText(mylist.get(position).get("product_name").toString());
		product_discount.setText(mylist.get(position).get("product_prise").toString());
		// The saved state is applied before the listener is attached, so restoring a checked box
		// while building the row does not fire onCheckedChanged or send a request. parseBoolean
		// yields true only for "true" in any letter case; any other value, null included, leaves
		// the box unchecked.
		favorite.setChecked(Boolean.parseBoolean(mylist.get(position).get("product_favorite")));
		favorite.setOnCheckedChangeListener(this);
		Log.e("ProductAdapter", "ProductAdapter");
		return rowView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int pos = (Integer) buttonView.getTag();
		// Without a logged-in user id, the login dialog is shown and the box is reverted.
		// setChecked(false) re-enters this method with isChecked false, and that pass shows no
		// second dialog.
		if (preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "").isEmpty()) {
			if (isChecked) {
				show_login_dailog();
			}
			buttonView.setChecked(false);
		} else if (isChecked) {
			// execute runs onPreExecute on this thread before returning, so the dialog is already
			// showing when its message is set on the next line.
			new addFavoriteProduct().execute(String.valueOf(mylist.get(pos).get("product_id")), "add");
			pd.setMessage(context.getResources().getString(R.string.add_favorite_product));
			HashMap<String, String> item = new HashMap<String, String>();
			item = mylist.get(pos);
			// Writing the flag into the shared map keeps the box checked when getView rebuilds
			// this row; it is set right away, before the request finishes.
			item.put("product_favorite", "true");
			mylist.set(pos, item);
		} else {
			// Any unchecking by a logged-in user sends the remove action; doInBackground treats
			// every value other than "add" as remove.
			new addFavoriteProduct().execute(String.valueOf(mylist.get(pos).get("product_id")), "remove");
			pd.setMessage(context.getResources().getString(R.string.remove_favorite_product));
			HashMap<String, String> item = new HashMap<String, String>();
			item = mylist.get(pos);
			item.put("product_favorite", "false");
			mylist.set(pos, item);
		}
	}

	/**
	 * Adds or removes a product in the favorites
	 */
	class addFavoriteProduct extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before doInBackground starts; onPostExecute dismisses it.
			pd.show();
			// for change in favorite tab
			ConstantValue.isFavoriteTabChange = true;
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs after doInBackground returns, including after a caught exception, so the dialog
			// is dismissed on failure too.
			pd.dismiss();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.e("addFavoriteProduct", "addFavoriteProduct");
			try {
				HttpLoader ht = new HttpLoader();
				HttpClient myClient = ht.getNewHttpClient();

				HttpPost myConnection;
				if (params[1].toString().equalsIgnoreCase("add")) {
					myConnection = new HttpPost(AuthenticationURL.addFavoriteProductURL);
				} else {
					myConnection = new HttpPost(AuthenticationURL.removeFavoriteProduct);
				}
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// A missing user id is sent as an empty string, while missing session id and token
				// fall back to a single space.
				nameValuePair.add(new BasicNameValuePair("user_id", preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, "")));

				nameValuePair.add(new BasicNameValuePair("product_id", params[0].toString()));
				nameValuePair.add(new BasicNameValuePair(ConstantValue.session_id, preference.getStringValue(ConstantValue.registration_data, ConstantValue.session_id, " ")));
				nameValuePair.add(new BasicNameValuePair(ConstantValue.token, preference.getStringValue(ConstantValue.registration_data, ConstantValue.token, " ")));
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePair));
				// The response is only logged; its content does not change the list, so the flag
				// set in onCheckedChanged stays whether or not the server accepted it.
				HttpResponse myResponse = myClient.execute(myConnection);
				Log.i("", myResponse.toString());
				Log.e("user_id", preference.getStringValue(ConstantValue.registration_data, ConstantValue.current_login_user_id, ""));

			} catch (Exception e) {
				// Any exception, such as a network failure, is logged and swallowed so the task
				// still completes and the dialog is dismissed.
				Log.e("add Favorite", "" + e.getMessage());
			}
			return null;
		}
	}

	@Override
	public int getCount() {
		// Sized from the same list onCheckedChanged updates, so favorite changes keep the count
		// unchanged.
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows and the checkbox listener reach their data through mylist and the position tag
		// rather than this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new Login_dialog is built on each call with the adapter's context, which must be able to
	 * host a dialog.
	 */
	public void show_login_dailog() {
		Login_dialog dialog = new Login_dialog(context);
		dialog.showLoginDialog();
	};
}
