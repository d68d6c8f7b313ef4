/*
 * Pages through product cards for a map screen, inflating view_pager_on_map_layout for each entry
 * with image, name, price and gift or cash marker. A tap anywhere on a page opens
 * Product_Detail_View with that row's fields. Each page takes 90% of the pager width, so part of
 * the next one shows. instantiateItem adds the page to the container and returns the view itself
 * as the key that isViewFromObject and destroyItem compare and remove.
 */
package com.selvoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvoro.Product_Detail_View;
import com.selvoro.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewPagerAdapter extends PagerAdapter {

	// Declare Variables
	Context context;
	/**
	 * Fetched again on each instantiateItem call rather than in the constructor.
	 */
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> mylist;

	public ViewPagerAdapter(Context context,ArrayList<HashMap<String, String>> mylist) {
		this.context = context;
		this.mylist = mylist;
	}

	@Override
	public int getCount() {
		return mylist.size();
	}
	@Override
	public float getPageWidth(int position) {
	    // The fraction is of the pager's width: 0.9 leaves a tenth of the width for the next
	    // page's edge.
	    return 0.9f;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key is the page view itself, so the layout's root must be a RelativeLayout or this
		// cast throws.
		return view == ((RelativeLayout) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View itemView = inflater.inflate(R.layout.view_pager_on_map_layout,container, false);
		
		ImageView product_image_name = (ImageView) itemView.findViewById(R.id.product_image_name);
		
		// image click
	    itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent p_detail = new Intent(context,Product_Detail_View.class);
				p_detail.putExtra("product_id",mylist.get(position).get("product_id"));
				p_detail.putExtra("product_name", mylist.get(position).get("product_name"));
				// The extras match those the list adapter sends; the flag is trimmed before
				// parsing, but the check below parses it untrimmed.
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
		
		// ProductName
		TextView product_name = (TextView) itemView.findViewById(R.id.product_name);

		//Price
		TextView product_discount =(TextView) itemView.findViewById(R.id.product_discount);
		
		// Gift cash mark on Product		
		ImageView   gift_cash_mark = (ImageView) itemView.findViewById(R.id.gift_cash_mark);
		
		// "1" picks the gift drawable and any other integer picks cash.
		if (Integer.parseInt(mylist.get(position).get("gift_cash_flag")) == 1) {
			gift_cash_mark.setImageResource(R.drawable.bg_tile_bottom_amount_type_gift);
		} else {
			gift_cash_mark.setImageResource(R.drawable.bg_tile_bottom_amount_type_cash);
		}
		
		
		// A non-empty image name loads "product_thumbnail_image_name" instead, while the share URL
		// extra still uses "product_image_name"; an empty name loads with the not-found
		// placeholder.
		if(mylist.get(position).get("product_image_name").toString().isEmpty()){
			UrlImageViewHelper.setUrlDrawable(product_image_name, mylist.get(position).get("product_image_name").toString(), R.drawable.bg_tile_image_no_found);
		}else{
			UrlImageViewHelper.setUrlDrawable(product_image_name, mylist.get(position).get("product_thumbnail_image_name").toString(), R.drawable.bg_tile_image_default);
		}
		

	

		product_name.setText(mylist.get(position).get("product_name").toString());
		
		product_discount.setText(mylist.get(position).get("product_prise").toString());
		
	
		

		((ViewPager) container).addView(itemView);

		
		// This returned view is the key later passed to isViewFromObject and destroyItem.
		return itemView;
	}

	/**
	 * The View-typed overload; the container is cast to ViewPager and the key back to the
	 * RelativeLayout added in instantiateItem.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}
}
