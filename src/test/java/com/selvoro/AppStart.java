/*
 * Both tests run the same path at different screen configurations, in native graphics mode so that
 * drawing the window produces real pixels.
 */
package com.selvoro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import com.selvoro.Constant.ConstantValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app from its launcher against the backend stand-in: prints the screen's texts and writes a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	/**
	 * 360 x 640 dp at xhdpi, twice the mdpi density, gives a 720 x 1280 pixel screenshot; the
	 * tablet's 600 x 960 dp at mdpi gives 600 x 960 pixels.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void phone() throws Exception {
		show("phone");
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h960dp-mdpi")
	public void tablet() throws Exception {
		show("tablet");
	}

	private void show(String name) throws Exception {
		Activity activity = Robolectric.buildActivity(MobileCodeActivation.class).setup().get();
		// Waits until the first-start work has finished, so the texts and the picture show its
		// result.
		until(() -> !prefs(ConstantValue.settings_data).getBoolean(ConstantValue.firts_time_app_installed, true));
		View root = activity.getWindow().getDecorView();
		System.out.println(texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is written under target, relative to the working directory, and is replaced on
		// every run.
		try (FileOutputStream out = new FileOutputStream("target/app-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
