/*
 * Shares a product through an app the user picks. onPreExecute shows a blocking progress dialog
 * and fills a SEND_MULTIPLE intent with the subject, the text and a list for image Uris.
 * doInBackground downloads each image URL, saves it as a PNG in the public Pictures folder and
 * adds the file's Uri to that list. onPostExecute lists the apps that can handle the intent in a
 * dialog; when one is chosen, it adjusts the text format and starts that app. ArrayAdapterWithIcon
 * draws each row of that chooser with the app's name and icon.
 */
package com.selvoro.Share;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.selvoro.Constant.ConstantValue;
import com.selvoro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareImageDownload extends AsyncTask<Void, Void, Void> {

	Intent mail;
	/**
	 * Starts empty and is filled by doInBackground, in URL order, with one Uri per image that was
	 * saved.
	 */
	ArrayList<Uri> uris = null;
	Context context;
	ProgressDialog pd = null;
	List<String> imageurls = null;
	String detail = null;

	public ShareImageDownload(Context context, List<String> imageurls,
			String detail) {
		super();
		this.context = context;
		this.imageurls = imageurls;
		mail = new Intent(Intent.ACTION_SEND_MULTIPLE);
		this.uris = new ArrayList<Uri>();
		this.detail = detail;
		BugSenseHandler.initAndStartSession(context, ConstantValue.Bugsense_key);
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Any failure, such as a network error or a stream BitmapFactory cannot decode (the null
		// bitmap then fails in compress), silently ends the whole loop. Uris already added stay in
		// the list, and the share still goes ahead.
		try {

			for (int i = 0; i < imageurls.size(); i++) {
				if (imageurls.get(i).toString() != null) {
					URL iconUrl = null;
					// Images are downloaded only while external storage is mounted; otherwise
					// every URL is skipped and the intent carries no images.
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						iconUrl = new URL(imageurls.get(i).toString());
						HttpURLConnection connection = (HttpURLConnection) iconUrl
								.openConnection();
						connection.setDoInput(true);
						connection.connect();
						InputStream input = connection.getInputStream();
						Bitmap immutableBpm = BitmapFactory
								.decodeStream(input);
						input.close();
						connection.disconnect();

						File dir = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						dir.mkdirs();
						// Files are named by list index, so the third URL becomes product2.png,
						// and a later share overwrites the images of an earlier one.
						File file = new File(dir, "product" + i
								+ ".png");

						FileOutputStream fOut = new FileOutputStream(file);
						try {
							immutableBpm.compress(Bitmap.CompressFormat.PNG, 90,
									fOut);
							fOut.flush();
						} finally {
							fOut.close();
						}
						Uri imageUri = Uri.fromFile(file);

						uris.add(imageUri);

						Log.i("Download Image :", imageurls.get(i));
					}
				}

			}

		} catch (Exception e) {

		}
		return null;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		// The dialog is indeterminate and not cancelable, so the user waits until onPostExecute
		// dismisses it.
		pd = ProgressDialog.show(context, "",
				context.getResources().getString(R.string.Loading), true, false);
		pd.show();
		mail.setType("text/html");
		mail.putExtra(Intent.EXTRA_SUBJECT, 
				context.getResources()
						.getString(R.string.share_message_email));
		mail.putExtra(
				Intent.EXTRA_TEXT,
				detail
						+ " <br> "
						+ context.getResources().getString(
								R.string.Share_Message) + " <br> "
						+context.getResources().getString(R.string.url_kaufgroup));
		// The Uri list is attached here, before doInBackground has added anything to it.
		mail.putExtra(Intent.EXTRA_STREAM, uris);
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);
		// The chooser is built only while the progress dialog is still showing; if the dialog was
		// dismissed some other way, nothing is shared.
		if (pd.isShowing()) {
			pd.dismiss();
			final List<ResolveInfo> activities = context.getPackageManager()
					.queryIntentActivities(mail, 0);
			// appNames and appIcon are filled in step with activities, so index n in each list
			// refers to the same app that the click handler fetches with activities.get(n).
			final List<String> appNames = new ArrayList<String>();
			final List<Drawable> appIcon = new ArrayList<Drawable>();
			for (ResolveInfo info : activities) {

				appNames.add(info.loadLabel(context.getPackageManager())
						.toString());
				Drawable drawable = null;
				try {
					drawable = context.getPackageManager()
							.getApplicationIcon(info.activityInfo.packageName);
				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();
				}

				// A null drawable is added when the package icon cannot be found, which keeps the
				// lists aligned; that row then shows no image.
				appIcon.add(drawable);
			}

			ListAdapter adapter = new ArrayAdapterWithIcon(context,
					appNames, appIcon);

			new AlertDialog.Builder(context)
					.setTitle("")
					.setAdapter(adapter,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int item) {

									ResolveInfo info = activities.get(item);

									// The stock email app gets HTML text with <br> breaks, and
									// every other target gets plain text with newline breaks; the
									// subject is the same in both cases.
									if (info.activityInfo.packageName
											.equals("com.android.email")) {
										mail.setType("text/html");
										mail.putExtra(
												Intent.EXTRA_SUBJECT,
												context.getResources()
														.getString(
																R.string.share_message_email));
										mail.putExtra(
												Intent.EXTRA_TEXT,
												detail
														+ " <br> "
														+ context
																.getResources()
																.getString(
																		R.string.Share_Message)
														+ " <br> "
														+ context
																.getResources()
																.getString(
																		R.string.url_kaufgroup));
									} else {
										mail.setType("text/plain");
										mail.putExtra(
												Intent.EXTRA_SUBJECT,
												context.getResources()
														.getString(
																R.string.share_message_email));
										String text = detail
												+ "\n"
												+ context
														.getResources()
														.getString(
																R.string.Share_Message)
												+ "\n"
												+ context
														.getResources()
														.getString(
																R.string.url_kaufgroup);
										mail.putExtra(Intent.EXTRA_TEXT, text);

									}

									// Restricting the intent to the chosen package sends it
									// straight to that app instead of the system picker.
									mail.setPackage(info.activityInfo.packageName);
									context.startActivity(mail);

								}
							}).show();
		}
	}

	public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

		private List<Drawable> images;
		private List<String> names;

		public ArrayAdapterWithIcon(Context context, List<String> items,
				List<Drawable> images) {
			super(context, android.R.layout.select_dialog_item, items);
			this.images = images;
			names = items;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Uses the outer task's context field. A new row is inflated for every position, and
			// convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.layout_mail_provider_list,
					parent, false);

			TextView tv_appname = (TextView) rowView
					.findViewById(R.id.tv_appname);
			ImageView iv_appicon = (ImageView) rowView
					.findViewById(R.id.iv_appicon);
			iv_appicon.setImageDrawable(images.get(position));
			tv_appname.setText(names.get(position));

			return rowView;
		}

	}

}
