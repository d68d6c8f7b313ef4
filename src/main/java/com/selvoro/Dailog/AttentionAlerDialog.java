/*
 * Builds a titleless, non-cancelable dialog from the attention layout, with a transparent
 * background and a fade animation, and fills its title and message from the constructor strings.
 * ShowAttenstionDialog also makes the OK area dismiss the dialog and then shows it. getDialog
 * returns the same kind of dialog unshown and with no click handler, so the caller adds buttons
 * and calls show.
 */
package com.selvoro.Dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.R;

public class AttentionAlerDialog {
	Context context;
	Dialog dialog;
	String alert_label,alert_title;
	public AttentionAlerDialog(Context ctx,String alert_title,String alert_label){
		context=ctx;
		this.alert_label=alert_label;
		this.alert_title=alert_title;
	}

	/**
	 * Each call builds a new Dialog and replaces the field. Both strings must be non-null, since
	 * trim would throw NullPointerException on null.
	 */
	public void ShowAttenstionDialog() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_attention_alert);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		TextView alertTitle=(TextView)dialog.findViewById(R.id.alertTitle);
		TextView alertlbl=(TextView)dialog.findViewById(R.id.alertlbl);
		alertTitle.setText(alert_title.trim());
		alertlbl.setText(alert_label.trim());
		LinearLayout OkLayout=(LinearLayout)dialog.findViewById(R.id.OkLayout);
		OkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			dialog.dismiss();
			}
		});
		dialog.show();
	}

	public Dialog getDialog() {

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_attention_alert);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		TextView alertTitle=(TextView)dialog.findViewById(R.id.alertTitle);
		TextView alertlbl=(TextView)dialog.findViewById(R.id.alertlbl);
		alertTitle.setText(alert_title.trim());
		alertlbl.setText(alert_label.trim());
		return dialog;
	}

}
