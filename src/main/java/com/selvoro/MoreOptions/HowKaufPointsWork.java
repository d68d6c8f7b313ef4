/*
 * Shows a five-page picture walkthrough in a ViewPager, with a circle indicator that tracks the
 * page and a skip button that closes the screen. The Chinese or the default image set is chosen by
 * the app language. onCreate wires the skip button first and then builds the pager, whose inner
 * adapter turns each drawable id into a full-size ImageView when the pager asks for it. While the
 * screen is resumed it listens for the app's notification broadcast and shows each one as a
 * dialog, and analytics sessions start in onStart and stop in onStop.
 */
package com.selvoro.MoreOptions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.Dailog.NotificationDialog;
import com.selvoro.KaufApp;
import com.selvoro.R;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;
import com.viewpagerindicator.CirclePageIndicator;

public class HowKaufPointsWork extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Created anew in each onResume and unregistered in onPause, so it holds a live registration
	 * only between those two calls.
	 */
	private BroadcastReceiver mReceiver;

	private ViewPager view_pager;

	/**
	 * Drawable ids, one per page; its length is the page count the adapter reports.
	 */
	private int[] imageIds;

	ViewPagerAdapter adapter;

	CirclePageIndicator indicatior;

	Button skipBTN;

	private SliderLayout ProductSlider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_kauf_points_work);

		// Called before the view wiring below, so the crash-reporting session is already open if
		// that wiring throws.
		BugSenseHandler.initAndStartSession(HowKaufPointsWork.this,
				ConstantValue.Bugsense_key);

		// Must follow setContentView, since it looks up the skip button in the inflated layout; a
		// missing view would make the listener call below throw.
		findViewByID();

		// Set the screen orientation portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ViewPagerSetUp();
	}

	private void ViewPagerSetUp() {

		view_pager = (ViewPager) findViewById(R.id.view_pager);
		view_pager.setOnPageChangeListener(this);

		indicatior = (CirclePageIndicator) findViewById(R.id.CircleIndicator);

		// The comparison ignores case but needs the whole value to match: "zh" or "ZH" picks the
		// Chinese images, while "zh-TW" or "en" falls through to the default set.
		if (KaufApp.getLang().equalsIgnoreCase("zh")) {
			imageIds = new int[] { R.drawable.ch_img_howto_1,
					R.drawable.ch_img_howto_2, R.drawable.ch_img_howto_3,
					R.drawable.ch_img_howto_4, R.drawable.ch_img_howto_5 };

		} else {
			imageIds = new int[] { R.drawable.img_howto_1,
					R.drawable.img_howto_2, R.drawable.img_howto_3,
					R.drawable.img_howto_4, R.drawable.img_howto_5 };

		}

		adapter = new ViewPagerAdapter(HowKaufPointsWork.this, imageIds);

		view_pager.setAdapter(adapter);
		// The indicator is bound after the adapter is set, so it reads the five-page count from
		// the pager.
		indicatior.setViewPager(view_pager);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start makes a fresh analytics helper tagged with this screen name, and onStop pairs
		// it with a stop call.
		new CustomGoogleAnaytics().startAnalytics(HowKaufPointsWork.this,
				"HowKaufWorksViewController");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// define action listened by broadcast reciver
		IntentFilter intentFilter = new IntentFilter(
				ConstantValue.broadCastNotify);
		// define broadcast reciever
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A receiver registered through registerReceiver runs on the main thread, so the
				// dialog can be shown directly with this activity as its host.
				new NotificationDialog(HowKaufPointsWork.this, intent)
						.showDialog();

			}
		};
		// register receiver
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, dropping the receiver made by the latest
		// resume, so notifications that arrive while the screen is paused are not shown here.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {
		super.onStop();
		new CustomGoogleAnaytics().stopAnalytics(HowKaufPointsWork.this, this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	private void findViewByID() {

		skipBTN = (Button) findViewById(R.id.skipBTN);
		// Skip only finishes the activity, which returns to whatever screen opened it, and no
		// pager position is kept.
		skipBTN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HowKaufPointsWork.this.finish();

			}
		});

	}

	/**
	 * Keeps no list of views: each page's ImageView is built when the pager asks for it and
	 * removed when it leaves the pager's retained range, and the view itself serves as the page
	 * key.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		int[] imageArray;

		Activity activity;

		public ViewPagerAdapter(Activity activity, int[] imageArray) {

			this.imageArray = imageArray;

			this.activity = activity;

		}

		@Override
		public int getCount() {

			return imageArray.length;

		}

		@Override
		public Object instantiateItem(View container, int position) {

			// The image is set as the view's background, and a background is stretched to fill the
			// page.
			ImageView tempImage = new ImageView(activity);
			tempImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// position runs from 0 to getCount() - 1, for example 0 to 4 for the five images, so
			// it indexes the array directly.
			tempImage.setBackgroundResource(imageArray[position]);

			((ViewPager) container).addView(tempImage, 0);

			// The returned view is the object that destroyItem and isViewFromObject later receive
			// back, which is why an identity comparison is enough to match them.
			return tempImage;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == ((View) object);
		}

		@Override
		public Parcelable saveState() {
			// No saved state is returned, so after a restore the pager rebuilds its pages from the
			// adapter alone.
			return null;
		}

	}

	// set the slider Image value
	private void product_Slider_Setup() {
		ProductSlider = (SliderLayout) findViewById(R.id.slider);

		ProductSlider.stopAutoCycle();

		ProductSlider.setPresetTransformer(SliderLayout.Transformer.Default);

		ProductSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));

		if (KaufApp.getLang().equalsIgnoreCase("zh")) {
			TextSliderView ch_textSliderView1 = new TextSliderView(
					HowKaufPointsWork.this);

			ch_textSliderView1.image(R.drawable.ch_img_howto_1);

			ch_textSliderView1.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(ch_textSliderView1);

			TextSliderView ch_textSliderView2 = new TextSliderView(
					HowKaufPointsWork.this);

			ch_textSliderView2.image(R.drawable.ch_img_howto_2);

			ch_textSliderView2.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(ch_textSliderView2);

			TextSliderView ch_textSliderView3 = new TextSliderView(
					HowKaufPointsWork.this);

			ch_textSliderView3.image(R.drawable.ch_img_howto_3);

			ch_textSliderView3.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(ch_textSliderView3);

			TextSliderView ch_textSliderView4 = new TextSliderView(
					HowKaufPointsWork.this);

			ch_textSliderView4.image(R.drawable.ch_img_howto_4);

			ch_textSliderView4.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(ch_textSliderView4);

			TextSliderView ch_textSliderView5 = new TextSliderView(
					HowKaufPointsWork.this);

			ch_textSliderView5.image(R.drawable.ch_img_howto_5);

			ch_textSliderView5.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(ch_textSliderView5);
		} else {
			TextSliderView en_textSliderView1 = new TextSliderView(
					HowKaufPointsWork.this);

			en_textSliderView1.image(R.drawable.img_howto_1);

			en_textSliderView1.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(en_textSliderView1);

			TextSliderView en_textSliderView2 = new TextSliderView(
					HowKaufPointsWork.this);

			en_textSliderView2.image(R.drawable.img_howto_2);

			en_textSliderView2.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(en_textSliderView2);

			TextSliderView en_textSliderView3 = new TextSliderView(
					HowKaufPointsWork.this);

			en_textSliderView3.image(R.drawable.img_howto_3);

			en_textSliderView3.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(en_textSliderView3);

			TextSliderView en_textSliderView4 = new TextSliderView(
					HowKaufPointsWork.this);

			en_textSliderView4.image(R.drawable.img_howto_4);

			en_textSliderView4.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(en_textSliderView4);

			TextSliderView en_textSliderView5 = new TextSliderView(
					HowKaufPointsWork.this);

			en_textSliderView5.image(R.drawable.img_howto_5);

			en_textSliderView5.setScaleType(BaseSliderView.ScaleType.Fit);

			ProductSlider.addSlider(en_textSliderView5);
		}

	}
}
