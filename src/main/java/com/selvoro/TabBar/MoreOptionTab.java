package com.selvoro.TabBar;

import android.app.Activity;

/**
 * The content of a tab whose work Product_List.onTabChanged does; it shows nothing of its own.
 */
public class MoreOptionTab extends Activity {
}
