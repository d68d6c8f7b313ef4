// Replacement for londatiga's QuickAction item (not served): a title and an optional icon.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
	}
}
