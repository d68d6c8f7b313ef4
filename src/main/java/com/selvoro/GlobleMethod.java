/*
 * Each helper works on its arguments alone; the stored context is used only by getPath, to reach
 * the content resolver.
 */
package com.selvoro;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;

import java.io.File;

/**
 * Helpers the screens share: the device time zone, plain text from HTML, images from files.
 */
public class GlobleMethod {
	Context context;

	public GlobleMethod(Context context) {
		this.context = context;
	}

	public String TimeZone() {
		return java.util.TimeZone.getDefault().getID();
	}

	public String stripHtml(String html) {
		// fromHtml drops tags and decodes entities; trim removes the trailing newlines that block
		// tags leave.
		return Html.fromHtml(html).toString().trim();
	}

	/** Decodes an image file scaled down to about 512 px on its longer side. */
	public Bitmap decodeFile(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This first pass reads only the image's size into bounds and decodes no pixels.
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// inSampleSize doubles while one more halving still keeps the longer side at 512 or more:
		// for 3000 x 2000 it goes 1, 2, 4 and stops because 3000 / 8 = 375, so the image decodes
		// at 750 x 500.
		while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= 512)
			options.inSampleSize *= 2;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** The file path of a picked image: a file Uri's own path, else the MediaStore DATA column. */
	public String getPath(Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return "";
		try {
			// An empty result gives an empty path; the finally block closes the cursor even when
			// getColumnIndexOrThrow throws.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : "";
		} finally {
			cursor.close();
		}
	}
}
