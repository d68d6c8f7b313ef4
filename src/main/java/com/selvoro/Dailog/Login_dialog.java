/*
 * Builds the login prompt from the dialog_custom_login_ios layout. getLoginDialog returns it set
 * up but unshown and with no handlers. showLoginDialog makes Cancel dismiss it and Login dismiss
 * it and open LoginScreen, then shows it.
 */
package com.selvoro.Dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.LoginScreen;
import com.selvoro.R;

public class Login_dialog {

	Dialog dialog;
	Context context;

	public Login_dialog(Context ctx) {
		this.context = ctx;
	}

	public Dialog getLoginDialog() {
		dialog = new Dialog(context);
		// The dialog cannot be cancelled, so Back and taps outside leave it open; only its buttons
		// close it.
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom_login_ios);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		return dialog;
	}

	public void showLoginDialog() {
		dialog = new Dialog(context);
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom_login_ios);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		LinearLayout cancelBTN = (LinearLayout) dialog
				.findViewById(R.id.cancelBTN);
		cancelBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		LinearLayout loginBTN = (LinearLayout) dialog.findViewById(R.id.loginBTN);
		loginBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first so the dialog does not stay attached to the old screen. The
				// extra is put under ConstantValue.showPreviousActivity with the value true.
				dialog.dismiss();
				Intent login_intent=new Intent(context,LoginScreen.class);
				login_intent.putExtra(ConstantValue.showPreviousActivity,true);
		        context.startActivity(login_intent);
			}
		});

		dialog.show();
	}
}
