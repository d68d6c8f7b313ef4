// Replacement for londatiga's QuickAction (not served): shows its items in a popup under the anchor view.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {
	private final Context context;
	private final LinearLayout track;
	private PopupWindow window;

	/** orientation takes LinearLayout's values: 0 lays the items out in a row, 1 in a column. */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation);
	}

	public void addActionItem(ActionItem item) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		TextView view = new TextView(context);
		view.setText(item.title);
		view.setTextColor(Color.WHITE);
		view.setPadding(pad, pad, pad, pad);
		view.setCompoundDrawablePadding(pad);
		view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window != null)
					window.dismiss();
			}
		});
		track.addView(view);
	}

	/** Shows the items below the anchor; a tap on an item or outside the popup closes it. */
	public void show(View anchor) {
		window = new PopupWindow(anchor.getContext());
		window.setContentView(track);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0xEE333333));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor);
	}
}
