/*
 * Lists category names, one newly inflated row per entry, taken from "ch_category_name" when the
 * language is "zh" in any case and from "category_name" otherwise.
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

public class CategoryListAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, String>> CategoryHasMapList;

	public CategoryListAdapter(Context _context,
			ArrayList<HashMap<String, String>> CategoryHasMapList) {

		this.CategoryHasMapList = CategoryHasMapList;
		this.context = _context;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is ignored, so every visible row is a fresh inflation.
		View row = inflater.inflate(R.layout.category_layout, parent, false);

		TextView category_name = (TextView) row.findViewById(R.id.category_name);

		// getLang() is called on directly here, so the language must be set before the list draws;
		// a missing key leaves an empty label.
		if (KaufApp.getLang().equalsIgnoreCase("zh")) {
			category_name.setText(CategoryHasMapList.get(position).get(
					"ch_category_name"));
		} else {
			category_name.setText(CategoryHasMapList.get(position).get(
					"category_name"));
		}

		return row;
	}

	@Override
	public int getCount() {
		return CategoryHasMapList.size();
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
