/*
 * Builds the full address of each server call by appending the call's name to one base URL chosen
 * from the app's language. The base is worked out once, when the class is first used, so every
 * constant shares it; a later KaufApp.changeLang leaves these addresses as they were until the
 * process starts again.
 */
package com.selvoro;

import com.selvoro.Constant.ConstantValue;

/**
 * The server's endpoints, on the base URL of the app's language.
 */
public class AuthenticationURL {
	/**
	 * Only the Chinese locale code, in any letter case, selects the Chinese base; every other
	 * language, English included, falls to the English base.
	 */
	static final String BASE = ConstantValue.LOCALE_CHINESE.equalsIgnoreCase(KaufApp.getLang())
			? ConstantValue.KAUF_URL_CH : ConstantValue.KAUF_URL_EN;

	/**
	 * Each suffix is sent as written, odd spellings included, so renaming a suffix changes the
	 * address called; settings_data, for example, is BASE followed by settings_data.
	 */
	public static final String settings_data = BASE + "settings_data";
	public static final String check_agency_activation_code = BASE + "check_agency_activation_code";
	public static final String mobile_varification = BASE + "mobile_varification";
	public static final String all_country_list = BASE + "all_country_list";
	public static final String login = BASE + "login";
	public static final String register = BASE + "register";
	public static final String change_password = BASE + "change_password";
	public static final String edit_user = BASE + "edit_user";
	public static final String logout = BASE + "logout";
	public static final String save_payment_info = BASE + "save_payment_info";
	public static final String country_list_on_filter = BASE + "country_list_on_filter";
	public static final String city_list_on_filter = BASE + "city_list_on_filter";
	public static final String CategoryListURL = BASE + "CategoryListURL";
	public static final String brand_list_of_near_by = BASE + "brand_list_of_near_by";
	public static final String brand_list_common = BASE + "brand_list_common";
	public static final String get_filter_products = BASE + "get_filter_products";
	public static final String get_filter_products_on_map = BASE + "get_filter_products_on_map";
	public static final String favorite_product_list = BASE + "favorite_product_list";
	public static final String addFavoriteProductURL = BASE + "addFavoriteProductURL";
	public static final String removeFavoriteProduct = BASE + "removeFavoriteProduct";
	public static final String prodcut_detail = BASE + "prodcut_detail";
	public static final String purchase_product = BASE + "purchase_product";
	public static final String product_share = BASE + "product_share";
	public static final String purchase_history = BASE + "purchase_history";
	public static final String chat_history = BASE + "chat_history";
	public static final String new_chat_history = BASE + "new_chat_history";
	public static final String send_message = BASE + "send_message";
}
