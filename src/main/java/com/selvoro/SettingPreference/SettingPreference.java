package com.selvoro.SettingPreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selvoro.Constant.ConstantValue;

/**
 * Thin wrapper over SharedPreferences. Every call names the preference file to use. Mode 0 is
 * Context.MODE_PRIVATE.
 */
public class SettingPreference {
	Context context;
	public SettingPreference(Context ctx) {
		context = ctx;
	}

	/**
	 * 
	 * @param Key
	 *            : its the key of string value
	 * @param value
	 *            : its the value of string which you want to store
	 */

	public void setStringValue(String PrefrenceName, String Key, String value) {
		SharedPreferences setting = context.getSharedPreferences(
				PrefrenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(Key, value);
		// commit() writes synchronously, so each setter blocks the calling thread until its single
		// key is saved.
		editor.commit();
		Log.i(Key, value);
	}

	/**
	 * 
	 * @param Key
	 *            : its the Key of boolean value
	 * @param value
	 *            : its the value of boolean which you want to store
	 */

	public void setBooleanValue(String PrefrenceName, String Key, boolean value) {
		SharedPreferences setting = context.getSharedPreferences(
				PrefrenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(Key, value);
		editor.commit();
		Log.i(Key, String.valueOf(value));
	}

	/**
	 * 
	 * @param Key
	 *            : its the Key of string value
	 * @return value: it return the string value for Key which you pass on
	 *         parameters
	 */

	public String getStringValue(String PrefrenceName, String Key,
			String defaultString) {
		SharedPreferences setting = context.getSharedPreferences(
				PrefrenceName, Context.MODE_PRIVATE);
		// Returns defaultString when the key has never been stored in this file.
		return setting.getString(Key, defaultString);
	}

	/**
	 * 
	 * @param Key
	 *            : its the Key of boolean value
	 * @return value:it's return the boolean value for Key which you pass on the
	 *         parameter
	 */

	public boolean getBooleanValue(String PrefrenceName, String Key,
			boolean value) {
		SharedPreferences setting = context.getSharedPreferences(
				PrefrenceName, Context.MODE_PRIVATE);
		return setting.getBoolean(Key, value);
	}

	/**
	 * Clears the notification, product and registration preferences
	 */
	public void clearAllPreference() {

		// Only these three files are cleared. The settings_data file is left alone, so server
		// settings survive this call.
		SharedPreferences Notificatoin = context.getSharedPreferences(
				ConstantValue.notification, Context.MODE_PRIVATE);
		Notificatoin.edit().clear().commit();

		SharedPreferences product_data = context.getSharedPreferences(
				ConstantValue.product_data, Context.MODE_PRIVATE);
		product_data.edit().clear().commit();
		
		SharedPreferences registration_data = context.getSharedPreferences(
				ConstantValue.registration_data, Context.MODE_PRIVATE);
		registration_data.edit().clear().commit();
		
	}
}
