/*
 * Shows one of two dialogs for an incoming notification, chosen by the isChatMessage boolean extra
 * of the given Intent. A chat message reuses the login layout, relabelled as a new-message prompt
 * whose first button opens Chat. Any other notification reuses the attention layout, with its
 * title and text taken from the push_title and Message extras. Both dialogs are non-cancelable and
 * close only through their buttons.
 */
package com.selvoro.Dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.MoreOptions.Chat;
import com.selvoro.R;

public class NotificationDialog {
    Context context;
    Intent intent;
    public NotificationDialog(Context ctx,Intent intent){
        context=ctx;
        this.intent=intent;
    }
    public void showDialog(){
        // A missing isChatMessage extra defaults to false and takes the plain notification path.
        if(intent.getBooleanExtra("isChatMessage",false)){
            showMessageDialog();
        }else {
            showNotificationDailog();
        }
    }

    /**
     * The dialog is a final local, so each listener closes exactly the dialog it was created with.
     */
    private void showMessageDialog() {
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_login_ios);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        // The login layout's views get new text: the cancel area now reads Ok and opens Chat,
        // while the login area reads Later and only dismisses, so the view ids no longer match
        // what the buttons do.
        TextView tv_title=(TextView)dialog.findViewById(R.id.tv_title);
        tv_title.setText(context.getResources().getString(R.string.txt_newMessage));
        TextView notificationText=(TextView)dialog.findViewById(R.id.notificationText);
        notificationText.setText(context.getResources().getString(R.string.txt_messagePath));
        TextView btn_cancel=(TextView)dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText(context.getResources().getString(R.string.Ok));
        TextView btn_ok=(TextView)dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(context.getResources().getString(R.string.Later));
        LinearLayout cancelBTN = (LinearLayout) dialog
                .findViewById(R.id.cancelBTN);
        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Chat.class);
                context.startActivity(i);
                dialog.dismiss();
            }
        });

        LinearLayout loginBTN = (LinearLayout) dialog.findViewById(R.id.loginBTN);
        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showNotificationDailog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_attention_alert);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        TextView alertTitle=(TextView)dialog.findViewById(R.id.alertTitle);
        TextView alertlbl=(TextView)dialog.findViewById(R.id.alertlbl);
        // Both extras must be present: getStringExtra returns null for a missing key, and calling
        // toString on null throws NullPointerException.
        alertTitle.setText(intent.getStringExtra("push_title").toString());
        alertlbl.setText(intent.getStringExtra("Message").toString());
        LinearLayout OkLayout=(LinearLayout)dialog.findViewById(R.id.OkLayout);
        OkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
