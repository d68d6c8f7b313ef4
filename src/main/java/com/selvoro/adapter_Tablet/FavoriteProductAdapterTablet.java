/*
 * Binds a list of favorite products, each a map of string fields, to tablet list rows and opens
 * the product detail screen when a row is tapped. getCount sizes the list from mylist, and getView
 * reads the map at the row's position both to fill the row and, on click, to copy its fields into
 * Intent extras. The constructor stores the caller's list itself rather than a copy, so changes
 * the caller makes show on the next redraw.
 */
package com.selvoro.adapter_Tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvoro.Product_Detail_View;
import com.selvoro.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteProductAdapterTablet extends BaseAdapter {
	private final Context context;
	/**
	 * The activity serves as the Context both for inflating rows and for starting the detail
	 * activity.
	 */
	public FavoriteProductAdapterTablet(Activity activity, ArrayList<HashMap<String, String>> mylist) {
		this.context = activity;
		this.mylist = mylist;
	}

	ArrayList<HashMap<String, String>> mylist;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's default state.
		View rowView = inflator.inflate(R.layout.lv_favorite_product_layout_tablet, parent, false);
		ImageView product_image_name = (ImageView) rowView.findViewById(R.id.product_image_name);
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Product_Detail_View.class);
				// The click listener captures the final position, so it reads whatever map sits at
				// that index when the tap happens, not when the row was built.
				i.putExtra("product_id", mylist.get(position).get("product_id"));
				i.putExtra("product_name", mylist.get(position).get("product_name"));
				// gift_cash_flag must hold an integer string: " 1 " trims to 1, while a
				// non-numeric value throws NumberFormatException on the tap.
				i.putExtra("gift_cash_flag", Integer.parseInt(mylist.get(position).get("gift_cash_flag").toString().trim()));
				// The price field product_prise is sent to the detail screen under the key
				// product_discount_amount.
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
				// share_product_url is filled from the product_image_name field.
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
		TextView additional_content = (TextView) rowView.findViewById(R.id.additional_content);
		// Blank or whitespace-only extra content removes the field with GONE so it takes no space
		// in the row; otherwise the trimmed text is shown.
		if (mylist.get(position).get("additional_content").trim().isEmpty()) {
			additional_content.setVisibility(View.GONE);
		} else {
			additional_content.setText(mylist.get(position).get("additional_content").trim());
		}
		// An empty image name selects the not-found tile as the placeholder; any other name shows
		// the default tile while UrlImageViewHelper loads that URL.
		if (mylist.get(position).get("product_image_name").toString().isEmpty()) {
			UrlImageViewHelper.setUrlDrawable(product_image_name, mylist.get(position).get("product_image_name").toString(), R.drawable.bg_tile_image_no_found);
		} else {
			UrlImageViewHelper.setUrlDrawable(product_image_name, mylist.get(position).get("product_image_name").toString(), R.drawable.bg_tile_image_default);
		}
		product_name.setText(mylist.get(position).get("product_name").toString());
		product_discount.setText(mylist.get(position).get("product_prise").toString());
		Log.e("ProductAdapter", "ProductAdapter");
		return rowView;
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read their data from mylist directly, not through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
