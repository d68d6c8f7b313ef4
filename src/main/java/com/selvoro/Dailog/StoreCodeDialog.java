/*
 * Builds a new untitled, non-cancelable dialog with the store code layout, a transparent
 * background and a fade animation on every getDialog call; the caller shows it.
 */
package com.selvoro.Dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.selvoro.R;

public class StoreCodeDialog {
Dialog dialog;Context context;
	public StoreCodeDialog(Context ctx) {
	context=ctx;
	}
	public Dialog getDialog(){
		dialog=new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_store_code);
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		return dialog;
	}
}
