/*
 * Builds the JSON payload for a map marker's info window from one row of a product list given at
 * construction. Most row keys are copied as they are, some are renamed (product_name to title,
 * product_prise to product_discount_amount, product_image_name to share_product_url), and
 * gift_cash_flag is parsed to an int.
 */
package com.selvoro.TabBar.Tablet;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class JsonInfoWindow 
{
	ArrayList<HashMap<String, String>> productHashMapList;
	Context context;

	public JsonInfoWindow(Context ctx, ArrayList<HashMap<String, String>> productHashMapList)
	{
		context=ctx;
		this.productHashMapList=productHashMapList;

	}
	/**
	 * clickedMarkerId is used directly as a list index and must be in 0..size-1. On any exception
	 * the stack trace is printed and the object is returned with only the keys put so far; for
	 * example, an out-of-range index gives an empty object.
	 */
	public JSONObject infoWindowJson(int clickedMarkerId)
	{
		JSONObject object=new JSONObject();
		try 
		{
			object.put("title", productHashMapList.get(clickedMarkerId).get("product_name"));
			object.put("product_thumbnail_image_name", productHashMapList.get(clickedMarkerId).get("product_thumbnail_image_name"));
			object.put("product_id", productHashMapList.get(clickedMarkerId).get("product_id"));
			// The flag is trimmed and then parsed, so " 1 " becomes 1. A missing or non-numeric
			// flag throws, leaving only title, thumbnail and product_id.
			object.put("gift_cash_flag", Integer.parseInt(productHashMapList.get(clickedMarkerId).get("gift_cash_flag").toString().trim()));
			object.put("product_discount_amount", productHashMapList.get(clickedMarkerId).get("product_prise"));
			object.put("share_product_url", productHashMapList.get(clickedMarkerId).get("product_image_name"));
			object.put("product_description", productHashMapList.get(clickedMarkerId).get("product_description"));
			object.put("product_address", productHashMapList.get(clickedMarkerId).get("product_address"));
			object.put("product_condition", productHashMapList.get(clickedMarkerId).get("product_condition"));
			object.put("opening_hours", productHashMapList.get(clickedMarkerId).get("opening_hours"));
			object.put("phone", productHashMapList.get(clickedMarkerId).get("phone"));
			object.put("website", productHashMapList.get(clickedMarkerId).get("website"));
			object.put("product_lati", productHashMapList.get(clickedMarkerId).get("product_lati"));
			object.put("product_longi", productHashMapList.get(clickedMarkerId).get("product_longi"));
			object.put("product_images", productHashMapList.get(clickedMarkerId).get("product_images"));
			object.put("additional_content", productHashMapList.get(clickedMarkerId).get("additional_content"));
			// The toString calls throw on a missing store_code or user_data, ending the build
			// there. Other missing keys pass null to org.json's put, which leaves the key out.
			object.put("store_code",productHashMapList.get(clickedMarkerId).get("store_code").toString());
			object.put("user_data", productHashMapList.get(clickedMarkerId).get("user_data").toString());


		} catch (Exception e) {
			e.printStackTrace();
		}


		return object;
	}
}
