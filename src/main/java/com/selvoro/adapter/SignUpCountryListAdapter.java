/*
 * Lists the countries offered at sign-up, one freshly inflated row each. A row shows
 * "ch_country_name" when the app language is "zh", ignoring case, and "country_name" otherwise.
 */
package com.selvoro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvoro.KaufApp;
import com.selvoro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SignUpCountryListAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> countryListHasMap;
	Context context;

	public SignUpCountryListAdapter(Context _context,
			ArrayList<HashMap<String, String>> countryListHasMap) {
		this.countryListHasMap = countryListHasMap;
		context = _context;
	}

	/**
	 * The lint check is suppressed because a new row is inflated on every call and convertView is
	 * ignored.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View row = inflater.inflate(R.layout.select_country_code_mobile, parent, false);

		TextView country_text_view = (TextView) row.findViewById(R.id.countryCodeTextView);
		
		if(KaufApp.getLang().equalsIgnoreCase("zh"))
			country_text_view.setText(countryListHasMap.get(position).get("ch_country_name"));
		else
			country_text_view.setText(countryListHasMap.get(position).get("country_name"));
		
		return row;
	}

	@Override
	public int getCount() {
		return countryListHasMap.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; callers index countryListHasMap by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
