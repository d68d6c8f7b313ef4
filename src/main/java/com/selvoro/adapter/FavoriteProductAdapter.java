/*
 * Shows favourite products as tappable rows: each gets a name, price, gift-or-cash marker,
 * URL-loaded thumbnail and optional extra text. A tap opens Product_Detail_View with the row's
 * fields copied into Intent extras. The listener reads mylist at tap time, not at bind time, so it
 * sees the list as it is then. Many fields go through toString(), trim() or parseInt, so each
 * entry must carry them as non-null strings.
 */
package com.selvoro.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class FavoriteProductAdapter extends BaseAdapter {

	private final Context context;
	ArrayList<HashMap<String, String>> mylist;

	public FavoriteProductAdapter(Activity context,
			ArrayList<HashMap<String, String>> mylist) {
		this.context = context;
		this.mylist = mylist;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(
				R.layout.lv_nearby_listview_product_layout_tablet, parent,
				false);
		ImageView product_image_name = (ImageView) rowView
				.findViewById(R.id.product_image_name);

		// The listener captures the final position and looks up the entry only when tapped.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// open the product detail screen with all fields of this row
				Intent i = new Intent(context, Product_Detail_View.class);
				i.putExtra("product_id",
						mylist.get(position).get("product_id"));
				i.putExtra("product_name",
						mylist.get(position).get("product_name"));
				// The flag is trimmed and parsed to an int extra, so " 1 " becomes 1; a
				// non-numeric flag throws NumberFormatException on tap.
				i.putExtra(
						"gift_cash_flag",
						Integer.parseInt(mylist.get(position)
								.get("gift_cash_flag").toString().trim()));
				// The price is sent under product_discount_amount but read from the map's
				// product_prise key.
				i.putExtra("product_discount_amount",
						mylist.get(position).get("product_prise"));
				i.putExtra("product_description",
						mylist.get(position).get("product_description"));
				i.putExtra("product_address",
						mylist.get(position).get("product_address"));
				i.putExtra("product_condition",
						mylist.get(position).get("product_condition"));
				i.putExtra("opening_hours",
						mylist.get(position).get("opening_hours"));
				i.putExtra("phone", mylist.get(position).get("phone"));
				i.putExtra("website", mylist.get(position).get("website"));
				i.putExtra("product_lati",
						mylist.get(position).get("product_lati"));
				i.putExtra("product_longi",
						mylist.get(position).get("product_longi"));
				i.putExtra("store_code",
						mylist.get(position).get("store_code"));
				i.putExtra("additional_content",
						mylist.get(position).get("additional_content"));
				// The full image name is passed as the share URL; the remaining extras below are
				// sent as strings.
				i.putExtra(
						"share_product_url",
						mylist.get(position).get("product_image_name")
								.toString());
				i.putExtra(
						"product_images",
						mylist.get(position).get("product_images")
								.toString());
				i.putExtra("user_data", mylist.get(position).get("user_data")
						.toString());
				i.putExtra("map_image1",
						mylist.get(position).get("map_image1").toString());
				i.putExtra("map_image2",
						mylist.get(position).get("map_image2").toString());
				i.putExtra("map_image3",
						mylist.get(position).get("map_image3").toString());

				// context is the Activity given to the constructor, so no new-task flag is needed.
				context.startActivity(i);
			}
		});

		TextView product_name = (TextView) rowView
				.findViewById(R.id.product_name);
		TextView product_discount = (TextView) rowView
				.findViewById(R.id.product_discount);
		ImageView gift_cash_mark = (ImageView) rowView
				.findViewById(R.id.gift_cash_mark);

		// Flag 1 shows the gift marker and any other integer the cash marker; here the value is
		// parsed without trimming.
		if (Integer.parseInt(mylist.get(position).get("gift_cash_flag")) == 1) {
			gift_cash_mark.setImageResource(R.drawable.img_map_row_type_gift);
		} else {
			gift_cash_mark.setImageResource(R.drawable.img_map_row_type_cash);
		}

		// An empty image name passes that empty string with the not-found tile as placeholder;
		// otherwise the thumbnail URL loads with the default tile as placeholder.
		if (mylist.get(position).get("product_image_name").toString().isEmpty()) {
			UrlImageViewHelper.setUrlDrawable(
					product_image_name,
					mylist.get(position).get("product_image_name").toString(),
					R.drawable.bg_tile_image_no_found);
		} else {
			UrlImageViewHelper.setUrlDrawable(product_image_name, mylist
					.get(position).get("product_thumbnail_image_name")
					.toString(), R.drawable.bg_tile_image_default);
		}

		product_name.setText(mylist.get(position).get("product_name"));
		product_discount.setText(mylist.get(position).get("product_prise")
				.toString());

		TextView additional_content = (TextView) rowView
				.findViewById(R.id.additional_content);
		// Blank or whitespace-only text hides the view so it takes no space; otherwise the trimmed
		// text is shown.
		if (mylist.get(position).get("additional_content").trim().isEmpty()) {
			additional_content.setVisibility(View.GONE);
		} else {
			additional_content.setText(mylist.get(position)
					.get("additional_content").trim());

		}
		return rowView;
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
