/*
 * Shows brand names grouped by first letter, reading the Chinese or the default name key according
 * to the app language. A letter header shows only on the first row of each group: the row's
 * upper-cased first character is compared with the previous entry's. The list must therefore
 * already be sorted by that character. getPositionForSection scans the same names to find where a
 * letter's group starts.
 */
package com.selvoro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.KaufApp;
import com.selvoro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandAdapter extends BaseAdapter {
	View row;
	ArrayList<HashMap<String, String>> BrandHasMap;
	private Context context;

	public BrandAdapter(Context _context,
			ArrayList<HashMap<String, String>> BrandHasMap) {

		this.BrandHasMap = BrandHasMap;
		this.context = _context;
	}

	@Override
	@SuppressLint({ "DefaultLocale", "ViewHolder" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new row is inflated on every call and convertView is ignored, so the GONE states set
		// below never carry over to another position.
		row = inflater.inflate(R.layout.lv_layout, parent, false);
		TextView header = (TextView) row.findViewById(R.id.section);
		LinearLayout titlebar = (LinearLayout) row.findViewById(R.id.titlebar);
		String cli;
		
		// With the literal first, a null language falls through to the default key. Each entry
		// needs a non-empty name under the chosen key, or charAt(0) fails.
		if ("zh".equalsIgnoreCase(KaufApp.getLang())) {
			cli = BrandHasMap.get(position).get("ch_brand_name");
		} else {
			cli = BrandHasMap.get(position).get("brand_name");
		}
		char section = cli.toUpperCase().charAt(0);
		if (position == 0) {
			// A leading '0' on the first entry gets the fixed label instead of a letter; "0Acme"
			// shows that label, while "Acme" shows "A".
			if (cli.substring(0, 1).toUpperCase().equalsIgnoreCase("0")) {
				header.setText("Recent cities");
			} else {
				header.setText(cli.substring(0, 1).toUpperCase());
			}
		} else {
			String preCLi;
			if ("zh".equalsIgnoreCase(KaufApp.getLang())) {
				preCLi = BrandHasMap.get(position - 1).get("ch_brand_name");
			} else {
				preCLi = BrandHasMap.get(position - 1).get("brand_name");
			}
			
			// only the first row of each letter group shows the section header
			char preSection = preCLi.toUpperCase().charAt(0);
			if (section != preSection) {
				header.setText(cli.substring(0, 1).toUpperCase());

			} else {
				header.setVisibility(View.GONE);
				titlebar.setVisibility(View.GONE);
			}
		}
		TextView row_text = (TextView) row.findViewById(R.id.header);
		// Every '0' is removed from the shown name, so "0Acme" displays as "Acme".
		row_text.setText(cli.replace("0", ""));
		return row;
	}

	@SuppressLint("DefaultLocale")
	private void setSection(LinearLayout header, String label) {
		TextView text = new TextView(context);
		text.setText(label.substring(0, 1).toUpperCase());
		header.addView(text);
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// '#' jumps to the top of the list
		if (section == 35) {
			return 0;
		}
		// The section is compared as a char code with each upper-cased first letter, so 66 ('B')
		// finds the first "bosch"; -1 is returned when no name starts with it.
		if ("zh".equalsIgnoreCase(KaufApp.getLang())) {
			for (int i = 0; i < BrandHasMap.size(); i++) {
				String cli = BrandHasMap.get(i).get("ch_brand_name");
				char firstChar = cli.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		} else {
			for (int i = 0; i < BrandHasMap.size(); i++) {
				String cli = BrandHasMap.get(i).get("brand_name");
				char firstChar = cli.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	public int getCount() {
		return BrandHasMap.size();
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
