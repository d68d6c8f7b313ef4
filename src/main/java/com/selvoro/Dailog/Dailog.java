package com.selvoro.Dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.selvoro.R;

public class Dailog {

	GoogleMap googleMap;
	MapView mapView;

	public void map_dailog(Context ctx) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Inflated with no parent, so the root's layout attributes get no parent params. The
		// dialog is not cancelable; its close icon dismisses it.
		View map_dailog = inflater.inflate(R.layout.dialog_map_activity, null);

		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(map_dailog);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		map_dailog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
