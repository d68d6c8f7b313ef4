/*
 * Shows a product map image in a zoomable view, picking one of two image URLs from the intent by
 * screen width, while a progress dialog covers the download. onCreate reads the product_name,
 * map_image1 and map_image2 extras, and the load callback dismisses the spinner and passes the
 * bitmap to SubsamplingScaleImageView. onStart reports a screen view named after the product, and
 * the close icon finishes the activity.
 */
package com.selvoro.Dailog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.R;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class MapActivity extends Activity{
	ImageView close;
	TextView productTitle;
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_map_activity);
		BugSenseHandler.initAndStartSession(MapActivity.this, ConstantValue.Bugsense_key);
    	productTitle=(TextView)findViewById(R.id.productTitle);
    	close=(ImageView)findViewById(R.id.close);
		// product_name must be present, because a missing extra gives null and length() then
		// throws. A title over 30 characters is moved to the right of the close icon and centred
		// vertically, replacing the layout's own params: a 31-character name moves, a 30-character
		// one keeps the layout's rules.
		if(getIntent().getStringExtra("product_name").length()>30){
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    params.addRule(RelativeLayout.RIGHT_OF, close.getId());
		    params.addRule(RelativeLayout.CENTER_VERTICAL);
		    productTitle.setLayoutParams(params);
		}
    	productTitle.setText(getIntent().getStringExtra("product_name"));
		// The width is in pixels, read from the default display.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		pd = new ProgressDialog(MapActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);

		pd.setMessage(getResources()
				.getString(R.string.Loading));
		// Cancelable so Back can drop the spinner if the image never loads. On a successful load,
		// the callback dismisses it, and onDestroy does if the screen closes first.
		pd.setCancelable(true);
		pd.show();

		final SubsamplingScaleImageView imageView=(SubsamplingScaleImageView) findViewById(R.id.imageView);
		// Widths above 700 pixels load map_image2 and all others load map_image1: a 720-pixel
		// screen gets map_image2, a 700-pixel one gets map_image1.
		if(width>700){
			UrlImageViewHelper.loadUrlDrawable(MapActivity.this,
					getIntent().getStringExtra("map_image2"),
					new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView view,
								Bitmap loadedBitmap, String url,
								boolean loadedFromCache) {
							pd.dismiss();
							imageView.setImage(ImageSource.bitmap(loadedBitmap));
							// A double tap zooms to the scale at which the image shows at 180 dpi.
							imageView.setDoubleTapZoomDpi(180);
						}
					});
		}else{
			UrlImageViewHelper.loadUrlDrawable(MapActivity.this,
					getIntent().getStringExtra("map_image1"),
					new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView view,
								Bitmap loadedBitmap, String url,
								boolean loadedFromCache) {
							pd.dismiss();
							imageView.setImage(ImageSource.bitmap(loadedBitmap));
							imageView.setDoubleTapZoomDpi(180);
						}
					});
		}
		close.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				finish();
   			}
   		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen name is the fixed prefix, then " + ", then the product name, for example
		// "ProductDetailMapViewController + Lamp".
		new CustomGoogleAnaytics().startAnalytics(MapActivity.this,"ProductDetailMapViewController"+" + "+getIntent().getStringExtra("product_name"));
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A spinner still up when the screen closes goes with it.
		pd.dismiss();
		super.onDestroy();
	}
}
