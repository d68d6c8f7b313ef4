package com.selvoro.ProductHasMap;

import android.content.Context;
import android.util.Log;

import com.selvoro.KaufApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a product list response into maps for display and reads its paging fields.
 */
public class ProductHaspMapList
{
	JSONObject json;
	Context context;
	ArrayList<HashMap<String, String>> productHashMapList;

	/**
	 * The list is kept, not copied: getProductHashMap appends to it and the caller sees the
	 * additions.
	 */
	public ProductHaspMapList(Context ctx, JSONObject json, ArrayList<HashMap<String, String>> productHashMapList)
	{
		this.json = json;
		this.context = ctx;
		this.productHashMapList = productHashMapList;

	}

	/**
	 * Appends one map per "data" item whose product_id is not already in the list. Later
	 * duplicates are skipped, even within the same response. An exception stops the loop, but maps
	 * added before it stay and the list is still returned.
	 */
	public ArrayList<HashMap<String, String>> getProductHashMap()
	{
		try
		{

			JSONArray products = json.getJSONArray("data");

			for (int i = 0; i < products.length(); i++)
			{
				JSONObject product_fetch = products.getJSONObject(i);
				
				if(product_fetch.has("product_id"))
				{
					boolean check = check_duplicate_product(product_fetch.getString("product_id"));
					if(!check)
					{
						
						HashMap<String, String> map = new HashMap<String, String>();
						// With "zh" only the ch_ keys are read. A missing one leaves the field
						// out, with no fallback to the plain key. Both branches fill the same map
						// keys, and the discount amount is stored as "product_prise".
						if ("zh".equalsIgnoreCase(KaufApp.getLang()))
						{
							if(product_fetch.has("ch_product_name"))
							{
								map.put("product_name", product_fetch.getString("ch_product_name").toString());
							}
							if(product_fetch.has("ch_product_description"))
							{
								map.put("product_description", product_fetch.getString("ch_product_description").toString());
							}
							if(product_fetch.has("ch_product_condition"))
							{
								map.put("product_condition", product_fetch.getString("ch_product_condition").toString());
							}
							if(product_fetch.has("ch_product_discount_amount"))
							{
								map.put("product_prise", product_fetch.getString("ch_product_discount_amount").toString());
							}
							if(product_fetch.has("ch_additional_content"))
							{
								map.put("additional_content", product_fetch.getString("ch_additional_content").toString());
							}
							if(product_fetch.has("ch_opening_hours"))
							{
								map.put("opening_hours", product_fetch.getString("ch_opening_hours").toString());
							}
						}
						else
						{
							if(product_fetch.has("product_name"))
							{
								map.put("product_name", product_fetch.getString("product_name").toString());
							}
							if(product_fetch.has("product_description"))
							{
								map.put("product_description", product_fetch.getString("product_description").toString());
							}
							if(product_fetch.has("product_condition"))
							{
								map.put("product_condition", product_fetch.getString("product_condition").toString());
							}
							if(product_fetch.has("product_discount_amount"))
							{
								map.put("product_prise", product_fetch.getString("product_discount_amount").toString());
							}
							if(product_fetch.has("additional_content"))
							{
								map.put("additional_content", product_fetch.getString("additional_content").toString());
							}
							if(product_fetch.has("opening_hours"))
							{
								map.put("opening_hours", product_fetch.getString("opening_hours").toString());
							}
						}
						
						if (product_fetch.has("product_id"))
						{
							map.put("product_id", product_fetch.getString("product_id").toString());
						}

						if (product_fetch.has("product_image_name"))
						{
							map.put("product_image_name", product_fetch.getString("product_image_name").toString());
						}
						if (product_fetch.has("favorite_flag"))
						{
							map.put("product_favorite", product_fetch.getString("favorite_flag").toString());
						}
						if (product_fetch.has("gift_cash_flag"))
						{
							map.put("gift_cash_flag", product_fetch.getString("gift_cash_flag").toString());
						}
						
							
						
						if (product_fetch.has("product_address"))
						{
							map.put("product_address", product_fetch.getString("product_address").toString());
						}
						if (product_fetch.has("phone"))
						{
							map.put("phone", product_fetch.getString("phone").toString());
						}
						if (product_fetch.has("website"))
						{
							map.put("website", product_fetch.getString("website").toString());
						}
						if (product_fetch.has("product_longi"))
						{
							map.put("product_longi", product_fetch.getString("product_longi").toString());
						}
						if (product_fetch.has("product_lati"))
						{
							map.put("product_lati", product_fetch.getString("product_lati").toString());
						}
						if (product_fetch.has("product_lati"))
						{
							map.put("product_lati", product_fetch.getString("product_lati").toString());
						}
						if (product_fetch.has("product_lati"))
						{
							map.put("product_lati", product_fetch.getString("product_lati").toString());
						}
						
						if (product_fetch.has("product_thumbnail_image_name"))
						{
							map.put("product_thumbnail_image_name", product_fetch.getString("product_thumbnail_image_name").toString());
						}
						if (product_fetch.has("index"))
						{
							map.put("product_index", product_fetch.getString("index").toString());
						}
						
						if (product_fetch.has("store_code"))
						{
							map.put("store_code", product_fetch.getString("store_code").toString());
						}
						
						if (product_fetch.has("product_images"))
						{
							// Stored as JSON array text. A value that is not an array throws and
							// ends the whole loop.
							map.put("product_images", product_fetch.getJSONArray("product_images").toString());
							
						}
						
						if (product_fetch.has("user_data"))
						{
							map.put("user_data", product_fetch.getString("user_data"));
						}
						
						if (product_fetch.has("map_image1"))
						{
							map.put("map_image1", product_fetch.getString("map_image1"));
						}
						if (product_fetch.has("map_image2"))
						{
							map.put("map_image2", product_fetch.getString("map_image2"));
						}
						if (product_fetch.has("map_image3"))
						{
							map.put("map_image3", product_fetch.getString("map_image3"));
						}
						
						if (product_fetch.has("km"))
						{
							map.put("km", product_fetch.getString("km"));
						}
						
						// Every new item starts unselected.
						map.put("is_selected", "false");
						productHashMapList.add(map);
					}	
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return productHashMapList;
	}

	/**
	 * True only when "flag" reads as "true" in any case. A missing key or any other value gives
	 * false.
	 */
	public boolean isProductFound()
	{
		boolean flag = false;
		try
		{

			JSONObject check_flag = new JSONObject(json.toString());
			if (check_flag.has("flag"))
			{
				flag = Boolean.parseBoolean(check_flag.getString("flag").toString());

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return flag;

	}

	/**
	 * More pages exist when next_offset is present and not "-1". Without the key the answer is
	 * false.
	 */
	public boolean more_product()
	{
		boolean flag = false;
		try
		{
			if (json.has("next_offset"))
			{
				if (json.getString("next_offset").toString().equalsIgnoreCase("-1"))
				{
					flag = false;
				}
				else
				{
					flag = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return flag;

	}

	/**
	 * A missing or unparseable next_offset gives 0. A value of "-1" comes back as -1, so check
	 * more_product first.
	 */
	public int getOffSet()
	{
		int returnOffset = 0;
		try
		{
			if (json.has("next_offset"))
			{
				returnOffset = Integer.parseInt(json.getString("next_offset").toString());
			}
			Log.i("Return off set ", "" + returnOffset);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnOffset;
	}
	
	/**
	 * Matches product_id case-insensitively and stops at the first hit. Every map in the list must
	 * hold that key, which is true for maps added by getProductHashMap.
	 */
	private boolean check_duplicate_product(String proID)
	{
		boolean flag = false;
		for(int i=0; i < productHashMapList.size(); i++)
		{
			if(productHashMapList.get(i).get("product_id").equalsIgnoreCase(proID))
			{
				flag = true;
				break;
			}
			else
			{
				flag = false;
			}
		}

		return flag;

	}


}
