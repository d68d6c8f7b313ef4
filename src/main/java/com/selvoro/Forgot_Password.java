/*
 * The typed address must pass the email check and must equal the address kept in
 * registration_data, ignoring case and surrounding spaces; otherwise an alert shows and the screen
 * stays. On a match, the body and subject come from the settings_data texts, using the ch_
 * variants of their keys when the language is Chinese. A chooser then opens with the mail before
 * the screen closes.
 */
package com.selvoro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.AttentionAlerDialog;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Utility.Validation;

/**
 * Mails the login details that SignUp kept on this device to their email address, with the texts
 * the server's settings give for it.
 */
public class Forgot_Password extends Activity implements View.OnClickListener {
	EditText email_for_forgot_password;
	SettingPreference preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		preference = new SettingPreference(getApplicationContext());
		email_for_forgot_password = (EditText) findViewById(R.id.email_for_forgot_password);
		findViewById(R.id.send_forgot_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the spaces are removed; the recipient keeps the letter case the user typed.
		String email = email_for_forgot_password.getText().toString().trim();
		if (!new Validation().IsValidEmail(email)) {
			new AttentionAlerDialog(this, getResources().getString(R.string.attension),
					getResources().getString(R.string.err_msg_invalid_email)).ShowAttenstionDialog();
		} else if (!email.equalsIgnoreCase(preference.getStringValue(ConstantValue.registration_data, ConstantValue.email_id, "").trim())) {
			new AttentionAlerDialog(this, getResources().getString(R.string.attension),
					getResources().getString(R.string.forgot_password_unknown_email)).ShowAttenstionDialog();
		} else {
			// The admin_email key has no language variant, so it is read without the prefix.
			String ch = KaufApp.getLang().equalsIgnoreCase("zh") ? "ch_" : "";
			// Body layout: intro text, a blank line, the username label and email, the password
			// label and the kept password, a blank line, then the from label and the admin
			// address.
			String text = setting(ch + ConstantValue.forgot_password_email_text) + "\n\n"
					+ setting(ch + ConstantValue.forgot_passwod_email_username_label) + " " + email + "\n"
					+ setting(ch + ConstantValue.forgot_passwod_email_password_label) + " "
					+ preference.getStringValue(ConstantValue.registration_data, ConstantValue.password, "") + "\n\n"
					+ setting(ch + ConstantValue.forgot_passwod_email_form_label) + " " + setting(ConstantValue.admin_email);
			Intent mail = new Intent(Intent.ACTION_SEND);
			// This type makes the chooser offer mail apps.
			mail.setType("message/rfc822");
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			mail.putExtra(Intent.EXTRA_SUBJECT, setting(ch + ConstantValue.forgot_passwod_email_subject));
			mail.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(mail, null));
			finish();
		}
	}

	/**
	 * A missing setting gives an empty string, which leaves only the label's spacing in the mail.
	 */
	private String setting(String key) {
		return preference.getStringValue(ConstantValue.settings_data, key, "");
	}
}
