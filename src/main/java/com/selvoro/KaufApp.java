/*
 * The static lang field holds the language. It is set from the device locale when the class loads.
 * In onCreate it is replaced by the value saved in settings_data and applied through changeLang,
 * which saves it again. Other classes read it through getLang.
 */
package com.selvoro;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import cn.jpush.android.api.JPushInterface;

import com.selvoro.Constant.ConstantValue;
import com.selvoro.SettingPreference.SettingPreference;

import java.util.List;
import java.util.Locale;

/**
 * The application: keeps the app's language (en or zh) across restarts and starts the push client.
 */
public class KaufApp extends Application {
	private static KaufApp app;
	private static String lang = ConstantValue.LOCALE_CHINESE.equals(Locale.getDefault().getLanguage())
			? ConstantValue.LOCALE_CHINESE : ConstantValue.LOCALE_ENGLISH;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before changeLang, which skips saving and the resource update while app is
		// null.
		app = this;
		changeLang(new SettingPreference(this).getStringValue(ConstantValue.settings_data, "language", lang));
		JPushInterface.init(this);
	}

	public static String getLang() {
		return lang;
	}

	/** Switches the app's resources to the language and keeps it for the next start. */
	public static void changeLang(String language) {
		lang = language;
		// Changes the default Locale of the whole process, which also affects locale-dependent
		// formatting.
		Locale.setDefault(new Locale(language));
		if (app == null)
			return;
		new SettingPreference(app).setStringValue(ConstantValue.settings_data, "language", language);
		Resources res = app.getResources();
		// A copy of the current configuration, with only its locale replaced, is applied to the
		// app's resources.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = new Locale(language);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static boolean isRunningInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		// The process is matched by package name; a null list, or one without it, counts as not in
		// the foreground.
		for (ActivityManager.RunningAppProcessInfo info : processes)
			if (info.processName.equals(context.getPackageName()))
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return false;
	}
}
