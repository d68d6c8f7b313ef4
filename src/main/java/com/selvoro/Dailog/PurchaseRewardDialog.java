/*
 * Shows a non-cancelable reward notice whose body and note text depend on gift_cash: true picks
 * the gift strings and false picks the cash strings. Its single agree area dismisses it.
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

public class PurchaseRewardDialog {

	Dialog dialog;
	Context contex;
	boolean gift_cash;
	public PurchaseRewardDialog(Context ctx,boolean gift_cash) {
		this.contex = ctx;
		this.gift_cash=gift_cash;
	}

	/**
	 * The texts come from the context's resources, so they follow the locale in effect when this
	 * is called.
	 */
	public void showRedeemDailog() {
		dialog = new Dialog(contex);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_purchase_reward_dialog);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		TextView purchase_reward_body=(TextView)dialog.findViewById(R.id.purchase_reward_body);
		TextView purchase_reward_notes=(TextView)dialog.findViewById(R.id.purchase_reward_notes);
		// For example, new PurchaseRewardDialog(ctx, true) shows purchase_reward_body_gift and
		// purchase_reward_note_gift, while false shows the _cash pair.
		if(gift_cash){
			purchase_reward_body.setText(contex.getResources().getString(R.string.purchase_reward_body_gift));
			purchase_reward_notes.setText(contex.getResources().getString(R.string.purchase_reward_note_gift));
		}else{
			purchase_reward_body.setText(contex.getResources().getString(R.string.purchase_reward_body_cash));
			purchase_reward_notes.setText(contex.getResources().getString(R.string.purchase_reward_note_cash));
		}
		LinearLayout iUnderstandAndAgreeLayout = (LinearLayout) dialog
				.findViewById(R.id.iUnderstandAndAgreeLayout);
		iUnderstandAndAgreeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses through the field, which holds the dialog that showRedeemDailog built
				// most recently.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
