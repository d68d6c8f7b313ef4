/*
 * Copies server-supplied settings into local preferences. ChangeSettingData reads the nested
 * settings object from a JSON response. For each recognised key that is present, it stores the
 * value through SettingPreference in the preference file named by ConstantValue.settings_data.
 * Each value is committed on its own, so the stored set is built up key by key rather than
 * replaced as a whole.
 */
package com.selvoro.SettingPreference;

import android.content.Context;

import com.selvoro.Constant.ConstantValue;

import org.json.JSONObject;

public class AppSettingData {
	 SettingPreference prefrence;
	  Context context;
	  
	public AppSettingData(Context context)
	{
		this.context = context;
		prefrence = new SettingPreference(context);
	}
	
	/**
	 * Keys missing from the response are left untouched, so a value saved by an earlier call stays
	 * until the server sends that key again; nothing here removes stored keys. A JSON null value
	 * is stored as the text "null", because get() returns JSONObject.NULL and its toString() gives
	 * that word.
	 */
	public void ChangeSettingData(JSONObject response)
	{
		try {
			// The response is serialised and parsed again, so the reads below work on a separate
			// object built from the same text.
			JSONObject jsonobj = new JSONObject(response.toString());
			// If the settings object is absent or is not an object, getJSONObject throws, the
			// catch below logs it and no preference is written.
			JSONObject data = jsonobj.getJSONObject(ConstantValue.settings_data);
			// This value is stored as getString returns it, without the trim() applied to every
			// other key. For example, " Hi " keeps its spaces here but would be stored as "Hi"
			// under the other keys.
			if(data.has(ConstantValue.app_push_popup_content))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.app_push_popup_content,data.getString(ConstantValue.app_push_popup_content));
			if(data.has(ConstantValue.app_location_popup_content))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.app_location_popup_content,data.get(ConstantValue.app_location_popup_content).toString().trim());
			if(data.has(ConstantValue.app_chat_first_message_content))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.app_chat_first_message_content,data.get(ConstantValue.app_chat_first_message_content).toString().trim());
			if(data.has(ConstantValue.contact_us_phone_number))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.contact_us_phone_number,data.get(ConstantValue.contact_us_phone_number).toString().trim());
			if(data.has(ConstantValue.forgot_password_email_text))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.forgot_password_email_text,data.get(ConstantValue.forgot_password_email_text).toString().trim());
			if(data.has(ConstantValue.ch_forgot_password_email_text))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.ch_forgot_password_email_text,data.get(ConstantValue.ch_forgot_password_email_text).toString().trim());
			if(data.has(ConstantValue.forgot_passwod_email_subject))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.forgot_passwod_email_subject,data.get(ConstantValue.forgot_passwod_email_subject).toString().trim());
			if(data.has(ConstantValue.ch_forgot_passwod_email_subject))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.ch_forgot_passwod_email_subject,data.get(ConstantValue.ch_forgot_passwod_email_subject).toString().trim());
			if(data.has(ConstantValue.forgot_passwod_email_username_label))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.forgot_passwod_email_username_label,data.get(ConstantValue.forgot_passwod_email_username_label).toString().trim());
			if(data.has(ConstantValue.ch_forgot_passwod_email_username_label))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.ch_forgot_passwod_email_username_label,data.get(ConstantValue.ch_forgot_passwod_email_username_label).toString().trim());
			if(data.has(ConstantValue.forgot_passwod_email_password_label))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.forgot_passwod_email_password_label,data.get(ConstantValue.forgot_passwod_email_password_label).toString().trim());
			if(data.has(ConstantValue.ch_forgot_passwod_email_password_label))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.ch_forgot_passwod_email_password_label,data.get(ConstantValue.ch_forgot_passwod_email_password_label).toString().trim());
			if(data.has(ConstantValue.forgot_passwod_email_form_label))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.forgot_passwod_email_form_label,data.get(ConstantValue.forgot_passwod_email_form_label).toString().trim());
			if(data.has(ConstantValue.ch_forgot_passwod_email_form_label))
				prefrence.setStringValue(ConstantValue.settings_data,ConstantValue.ch_forgot_passwod_email_form_label,data.get(ConstantValue.ch_forgot_passwod_email_form_label).toString().trim());
			// Stored under a literal key rather than a ConstantValue name, so readers must use the
			// same literal "admin_email".
			if(data.has("admin_email"))
				prefrence.setStringValue(ConstantValue.settings_data,"admin_email",data.get("admin_email").toString().trim());
			
			
			
			
		} catch (Exception e) {
			
			// Each key is committed as soon as it is read, so a failure midway leaves the earlier
			// keys saved and the later ones unchanged.
			e.printStackTrace();
		}
	}
}
