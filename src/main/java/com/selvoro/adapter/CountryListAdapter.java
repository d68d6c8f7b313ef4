/*
 * Renders the country picker: each row shows the country name in the app language and reveals the
 * check icon when the row's country_id equals the selected id given at construction. The selected
 * id sits in a field read on every getView, so changing it and redrawing moves the mark.
 */
package com.selvoro.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvoro.KaufApp;
import com.selvoro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryListAdapter extends BaseAdapter {
	private final Context context;
	ArrayList<HashMap<String, String>> CountryHasMapList;
	String selected_country_id;

	public CountryListAdapter(Activity context,
			ArrayList<HashMap<String, String>> CountryHasMapList,
			String selected_country_id) {
		this.context = context;
		this.CountryHasMapList = CountryHasMapList;
		this.selected_country_id = selected_country_id;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each row is inflated anew, so the icon starts in the layout's own visibility and only
		// the matching row changes it.
		View rowView = inflater.inflate(R.layout.lv_country_list_lyout, parent,
				false);
		TextView country_text_view = (TextView) rowView
				.findViewById(R.id.country_text_view);

		// A null language falls to the default "country_name" key because the literal is the
		// receiver.
		if ("zh".equalsIgnoreCase(KaufApp.getLang())) {
			country_text_view.setText(CountryHasMapList.get(position).get(
					"ch_country_name"));
		} else {
			country_text_view.setText(CountryHasMapList.get(position).get(
					"country_name"));
		}

		// mark the currently selected country
		if (CountryHasMapList.get(position).get("country_id").toString()
				.equalsIgnoreCase(selected_country_id)) {
			// The match ignores case; a null selected id matches nothing, while a row without
			// country_id fails on toString().
			ImageView select_country_icon = (ImageView) rowView
					.findViewById(R.id.select_country_icon);
			select_country_icon.setVisibility(View.VISIBLE);
		}

		return rowView;
	}

	@Override
	public int getCount() {
		return CountryHasMapList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

}
