/*
 * Decodes bitmap resources as if authored at a chosen density and wraps them as drawables, and
 * provides TextDrawable, which paints one bold, haloed string centred in its bounds. The
 * two-argument overload passes the device's own density, so the bitmap keeps its native pixel
 * size.
 */
package com.selvoro.Utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class DrawableUtils {
	public static final int MAGIC_DENSITY = 600;

	public static BitmapDrawable getBitmapDrawable(Resources res,
			final int resId) {
		DisplayMetrics dm = res.getDisplayMetrics();
		return getBitmapDrawable(res, resId, dm.densityDpi);
	}

	/**
	 * decodeResource fills inTargetDensity from the Resources when it is zero, so pixels are
	 * scaled from inDensity to the screen density; for example inDensity 240 on a 480 dpi screen
	 * doubles width and height.
	 */
	public static BitmapDrawable getBitmapDrawable(Resources res,
			final int resId, final int inDensity) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inDensity = inDensity;
		options.inScaled = true;

		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		return new BitmapDrawable(res, bitmap);
	}

	public static class TextDrawable extends Drawable {
		private final String text;
		private final Paint paint;

		public TextDrawable(String text, final float textSize,
				final int textColor) {
			this.text = text;

			this.paint = new Paint();
			this.paint.setColor(textColor);

			this.paint.setTextSize(textSize);
			this.paint.setAntiAlias(true);
			this.paint.setFakeBoldText(true);
			// A white shadow with zero offset and radius 6 spreads evenly round every glyph as a
			// halo.
			this.paint.setShadowLayer(6f, 0, 0, Color.WHITE);
			this.paint.setStyle(Style.FILL);
			this.paint.setTextAlign(Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect rect = this.getBounds();
			// Centre alignment makes x the middle of the text, but y is the baseline, so glyphs
			// sit just above the vertical centre.
			canvas.drawText(this.text, rect.centerX(), rect.centerY(),
					this.paint);
		}

		@Override
		public int getOpacity() {
			// Only glyph pixels are painted, so the rest of the bounds stays see-through.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			this.paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			this.paint.setColorFilter(cf);
		}

	}
}
