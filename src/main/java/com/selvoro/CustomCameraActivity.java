/*
 * The camera is opened in onResume and released in onPause. Both onResume and surfaceCreated try
 * to start the preview, and whichever runs once the camera and the surface both exist succeeds. A
 * capture writes the camera's JPEG bytes to a file in the app's external pictures folder and shows
 * a scaled copy. It then swaps the capture and gallery buttons for retake and use, and retake goes
 * back to the live preview.
 */
package com.selvoro;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes the receipt photo with the camera, or picks one from the gallery, and returns RESULT_OK
 * with "result": the photo's file path when "use_btn" is true, the picked image's Uri when it is
 * false, and "no_select_file" when the user leaves without a photo.
 */
public class CustomCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	private static final int PICK_IMAGE = 1;
	Camera camera;
	SurfaceView preview;
	ImageView photo;
	View captureBTN, galleryBTN, retakeBTN, useBTN;
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_camera);
		// One fixed name, so each capture overwrites the previous photo.
		file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "receipt.jpg");
		preview = (SurfaceView) findViewById(R.id.preview);
		preview.getHolder().addCallback(this);
		photo = (ImageView) findViewById(R.id.photo);
		captureBTN = findViewById(R.id.captureBTN);
		galleryBTN = findViewById(R.id.galleryBTN);
		retakeBTN = findViewById(R.id.retakeBTN);
		useBTN = findViewById(R.id.useBTN);
		captureBTN.setOnClickListener(this);
		galleryBTN.setOnClickListener(this);
		retakeBTN.setOnClickListener(this);
		useBTN.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// If the surface is not ready yet the attempt can fail; the error is only printed, and
		// surfaceCreated tries again.
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.release();
		// Cleared after release so that a surfaceCreated arriving while paused does not start a
		// preview on a released camera.
		camera = null;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(preview.getHolder());
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null)
			startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.captureBTN:
			// The third argument is the JPEG callback, which receives the compressed photo; the
			// preview stops once the picture is taken.
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera c) {
					try {
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
						// Shows the photo at reduced resolution through decodeFile rather than
						// from the full-size bytes.
						photo.setImageBitmap(new GlobleMethod(getApplicationContext()).decodeFile(file));
						showPhoto(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.retakeBTN:
			showPhoto(false);
			// Needed because takePicture left the preview stopped.
			camera.startPreview();
			break;
		case R.id.useBTN:
			finishWith(file.getAbsolutePath(), true);
			break;
		case R.id.galleryBTN:
			// The picked image comes back in onActivityResult under PICK_IMAGE.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		}
	}

	private void showPhoto(boolean taken) {
		photo.setVisibility(taken ? View.VISIBLE : View.GONE);
		retakeBTN.setVisibility(taken ? View.VISIBLE : View.GONE);
		useBTN.setVisibility(taken ? View.VISIBLE : View.GONE);
		captureBTN.setVisibility(taken ? View.GONE : View.VISIBLE);
		galleryBTN.setVisibility(taken ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty pick leaves the screen open, so the user can still capture or pick
		// again.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
			finishWith(data.getData().toString(), false);
	}

	@Override
	public void onBackPressed() {
		finishWith("no_select_file", false);
	}

	private void finishWith(String result, boolean use_btn) {
		setResult(RESULT_OK, new Intent().putExtra("result", result).putExtra("use_btn", use_btn));
		finish();
	}
}
