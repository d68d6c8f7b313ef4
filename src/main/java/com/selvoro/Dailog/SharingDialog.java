/*
 * Builds a bottom-anchored share sheet for one product and routes each tapped channel to its own
 * sharing path. Every channel handler passes its channel number and the parsed product id to
 * ShareProductAsynTask, calls stopAnalytics, and hands the product name, text or picture URL to a
 * channel helper or a system intent. The media_id field is shared by all handlers and overwritten
 * on each tap. The Weibo path first downloads the picture in a background task, then sends an
 * ACTION_SEND intent pinned to an installed package with the Weibo prefix. Call showDialog after
 * construction; appInstalledOrNot stands alone.
 */
package com.selvoro.Dailog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.Session;
import com.selvoro.Asynctask.ShareProductAsynTask;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.KaufApp;
import com.selvoro.Product_Detail_View;
import com.selvoro.R;
import com.selvoro.SettingPreference.SettingPreference;
import com.selvoro.Share.Facebook;
import com.selvoro.Share.ShareImageDownload;
import com.selvoro.Share.TwitterShare;
import com.selvoro.Share.Wechat;
import com.selvoro.Utility.Util;
import com.selvoro.googleAnalytics.CustomGoogleAnaytics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the product data given by the detail screen; the click listeners read these fields only
 * when they fire, not when they are created.
 */
public class SharingDialog {
	Product_Detail_View context;
	String product_name,product_description;
	String product_id;
	Dialog dialog;
	String Product_Picture;
	SettingPreference prefernce;
	/**
	 * Channel number sent with the product id; each listener sets its own value first (1 WeChat
	 * friends, 2 Facebook, 3 Twitter, 4 Weibo, 5 mail, 6 message, 7 browser, 8 WeChat moments).
	 */
	int media_id = 0;
	/**
	 * product_id must be a decimal integer string, because every channel listener passes it
	 * through Integer.parseInt and a non-numeric id throws NumberFormatException on tap.
	 */
	public SharingDialog(Product_Detail_View ctx, String product_id, String product_description,String product_name, String Product_Picture) {
		this.context = ctx;
		this.product_id=product_id;
		this.product_description=product_description;
		this.product_name=product_name;
		this.Product_Picture=Product_Picture;
		prefernce=new SettingPreference(context);
	}

	/**
	 * The dialog is not cancelable, so back or an outside touch does not close it; only Cancel, a
	 * channel handler, or a successful Weibo launch dismisses it.
	 */
	public void showDialog() {
		new CustomGoogleAnaytics().startAnalytics(context,"ForwardViewController");
		new CustomGoogleAnaytics().stopAnalytics(context, context);
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_social_media_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		Button CancelBTN=(Button)dialog.findViewById(R.id.CancelBTN);
		CancelBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new CustomGoogleAnaytics().stopAnalytics(context, context);
			}
		});
		// >>>>>  Custom OnClickListner For Different share Media
		
		// ********** This is for WeChat friends Sharing *************           
		TextView weChatMedia = (TextView) dialog.findViewById(R.id.weChatMedia);
		weChatMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				media_id = 1; 
				// WeChat friends and WeChat moments share one helper and differ only in the
				// argument to share_weChat, 1 here and 2 for moments.
				new ShareProductAsynTask(context).execute(media_id,Integer.parseInt(product_id));
				dialog.dismiss();
				new Wechat(context, product_name, product_description,Product_Picture).share_weChat(1);
				new CustomGoogleAnaytics().stopAnalytics(context, context);
			}
		});
		// ********** This is for Facebook Sharing *************           
		TextView facebookMedia = (TextView) dialog.findViewById(R.id.facebookMedia);
		facebookMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				media_id = 2;
				new ShareProductAsynTask(context).execute(media_id,Integer.parseInt(product_id));
				dialog.dismiss();
				new CustomGoogleAnaytics().stopAnalytics(context, context);
					// With an already opened Facebook session the feed dialog is published at
					// once; otherwise FbLogin is called instead, with the same name, picture and
					// message.
					if (Session.getActiveSession().isOpened()) {
						new Facebook(context,product_name,Product_Picture, context.getResources().getString(R.string.Share_Message) + "\n" + context.getResources().getString(R.string.url_kaufgroup)).publishFeedDialog(Session.getActiveSession());
					} else {
						new Facebook(context,product_name,Product_Picture, context.getResources().getString(R.string.Share_Message) + "\n" + context.getResources().getString(R.string.url_kaufgroup)).FbLogin();
					}
			}
		});
		// ********** This is for Twitter Sharing *************           
		TextView TwitterMedia = (TextView) dialog.findViewById(R.id.TwitterMedia);
		TwitterMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				media_id = 3; 
				dialog.dismiss();
				new ShareProductAsynTask(context).execute(media_id,Integer.parseInt(product_id));
				new CustomGoogleAnaytics().stopAnalytics(context, context);
				new TwitterShare(context, product_name + "\n" + context.getResources().getString(R.string.Share_Message) + "\n" + context.getResources().getString(R.string.url_kaufgroup),Product_Picture).showAlert();

			}
		});
		// ********** This is for Weibo Sharing *************           
		TextView WeiboMedia = (TextView) dialog.findViewById(R.id.WeiboMedia);
		WeiboMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				media_id = 4; 
				// Only UnsatisfiedLinkError is caught here, and the sheet is not dismissed yet;
				// URLtoBitmap.onPostExecute closes it only when a Weibo app is found.
				try {
					new ShareProductAsynTask(context).execute(media_id,Integer.parseInt(product_id));
					new CustomGoogleAnaytics().stopAnalytics(context, context);
					new URLtoBitmap(context,Product_Picture).execute();

				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
				}
			}
		});
		// ********** This is for Mail Sharing *************           
		TextView MailMedia = (TextView) dialog.findViewById(R.id.MailMedia);
		MailMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				media_id = 5; 
				new CustomGoogleAnaytics().stopAnalytics(context, context);
				new ShareProductAsynTask(context).execute(media_id,Integer.parseInt(product_id));
				// ShareImageDownload takes a list of picture URLs, so the single product picture
				// is wrapped in a one-element list.
				List<String> list = new ArrayList<String>();list.add(Product_Picture);
				new ShareImageDownload(context,list,product_name).execute();
			}
		});

		// ********** This is for Message Sharing *************           
		TextView MessageMedia = (TextView) dialog.findViewById(R.id.MessageMedia);
		MessageMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new CustomGoogleAnaytics().stopAnalytics(context, context);
				media_id = 6; 
				new ShareProductAsynTask(context).execute(media_id,Integer.parseInt(product_id));
				String content =product_name + "\n"+context.getResources().getString(R.string.Share_Message) + "\n" + context.getResources().getString(R.string.url_kaufgroup);
				Html.fromHtml(content);
				// ACTION_VIEW with the MMS-SMS type and an empty address opens the messaging app
				// with sms_body prefilled and no recipient; if no activity handles it,
				// startActivity throws and the toast is shown.
				Intent smsVIntent = new Intent(Intent.ACTION_VIEW);
				smsVIntent.setType("vnd.android-dir/mms-sms");
				smsVIntent.putExtra("address", "");
				smsVIntent.putExtra("sms_body", content);

				try {
					context.startActivity(smsVIntent);
				} catch (Exception ex) {
					Toast.makeText(context, "Your sms has failed...",Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}

			}
		});
		// ********** This is for Browser Sharing *************           
		TextView BrowserMedia = (TextView) dialog.findViewById(R.id.BrowserMedia);
		BrowserMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new CustomGoogleAnaytics().stopAnalytics(context, context);
				media_id = 7; 
				new ShareProductAsynTask(context).execute(media_id,Integer.parseInt(product_id));
				// The app language picks the store page: "zh" in any letter case opens the Chinese
				// path, every other language the English one.
				if(KaufApp.getLang().equalsIgnoreCase("zh")){
				Util.OpebBrowserIntent(context,"http://www.store.example/zh/");
				}else
				{
					Util.OpebBrowserIntent(context,"http://www.store.example/en/");
				}
			}
		});

		// ********** This is for WechatMoments Sharing *************           
		TextView WeChatMomentsMedia = (TextView) dialog.findViewById(R.id.WeChatMomentsMedia);
		WeChatMomentsMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new CustomGoogleAnaytics().stopAnalytics(context, context);
				media_id = 8; 
				new ShareProductAsynTask(context).execute(media_id,Integer.parseInt(product_id));
				new Wechat(context, product_name, product_description,Product_Picture).share_weChat(2);
			}
		});

		dialog.show();
	}
	/**
	 * The argument is looked up as a package name; getPackageInfo either returns, meaning
	 * installed and true, or throws NameNotFoundException, giving false.
	 */
	public boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	/**
	 * Runs in three steps: onPreExecute shows a blocking progress dialog, doInBackground downloads
	 * the picture into imageBitmap, and onPostExecute hides the progress and launches the Weibo
	 * share. Its own context field shadows the outer one.
	 */
	private class URLtoBitmap extends AsyncTask<Void, Void, Void> {
		Bitmap imageBitmap;String detail;Intent mail;Context context;String imageurls;
		ProgressDialog pd;
		public URLtoBitmap(Context context,String imageurls) {
			this.context = context;this.imageurls=imageurls;
			// A BugSense session is started each time a task is constructed, before execute is
			// called.
			BugSenseHandler.initAndStartSession(context, ConstantValue.Bugsense_key);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The download runs only for a non-null, non-empty URL while external storage is
				// mounted; in every other case, and on any exception, imageBitmap stays null and
				// the share goes on with text only.
				if(imageurls!=null) {
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						if (imageurls.equals("")) {
						}else{
							URL iconUrl = new URL(imageurls);
							HttpURLConnection connection = (HttpURLConnection) iconUrl.openConnection();
							try {
								connection.setDoInput(true);
								connection.connect();
								InputStream input = connection.getInputStream();
								imageBitmap =BitmapFactory.decodeStream(input);
							} finally {
								// Also closes the input stream.
								connection.disconnect();
							}}
						Log.i("Download Image :", imageurls);
						return null;
					} else {
						return null;
					}
				} else return null;
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			pd = ProgressDialog.show(context, "",context.getResources().getString(R.string.Loading), true, false);	
			pd.show();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			try {
				String content =product_name + "\n"+context.getResources().getString(R.string.Share_Message) + "\n" + context.getResources().getString(R.string.url_kaufgroup);
				Html.fromHtml(content);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				// insertImage stores the bitmap in the MediaStore and returns its content URI
				// string, which is attached as EXTRA_STREAM; with no bitmap only EXTRA_TEXT is
				// sent, while the type stays image/jpeg.
				if (imageBitmap != null) {
					String pathofBmp = MediaStore.Images.Media.insertImage(context.getContentResolver(),imageBitmap, "image", null);
					Uri bmpUri = Uri.parse(pathofBmp);
					intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				}
				intent.putExtra(Intent.EXTRA_TEXT, content);
				boolean found = false;
				// gets the list of intents that can be loaded.
				List<ResolveInfo> sharingIntentsList = context.getPackageManager().queryIntentActivities(intent, 0);

				for (ResolveInfo resInfo : sharingIntentsList) {
					String packageName = resInfo.activityInfo.packageName;
					if (packageName.toLowerCase().startsWith("com.sina.weibo")) {
						intent.setPackage(packageName);
						found = true;
						break;
					}
				}
				// With no match the install alert is shown and the share sheet stays open; with a
				// match the outer SharingDialog sheet is dismissed and the pinned intent is
				// launched.
				if (!found) {
					new AttentionAlerDialog(context,context.getResources().getString(R.string.attension),context.getResources().getString(R.string.intalllWeiboApp)).ShowAttenstionDialog();
				}else{
					dialog.dismiss();
					context.startActivity(intent);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
