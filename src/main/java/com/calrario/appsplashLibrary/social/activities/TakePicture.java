/*
 * Camera screen. The camera is opened in onResume and released in onPause. The preview is bound
 * when the SurfaceView's surface is created. A shutter click takes a JPEG whose bytes are written
 * to a new file in the public pictures directory. The activity then finishes, with RESULT_OK only
 * if the write succeeded.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calrario.appsplashLibrary.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Camera screen: a live preview and a shutter button. The photo is saved to external storage, where
 * the gallery picker that AddPicture opens next can find it.
 */
public class TakePicture extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = "TakePicture";
	/**
	 * Valid only between onResume and onPause; the shutter and surface callbacks use it without a
	 * null check.
	 */
	private Camera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_picture);

		SurfaceView preview = new SurfaceView(this);
		// Registering the callback makes surfaceCreated run once the surface exists, which is
		// where the preview is attached.
		preview.getHolder().addCallback(this);
		((FrameLayout) findViewById(R.id.camera_preview)).addView(preview);

		((Button) findViewById(R.id.TakePictureButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is disabled so a second tap cannot start another capture. The
				// activity finishes after saving, so it is never re-enabled.
				v.setEnabled(false);
				camera.takePicture(null, null, new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera c) {
						savePicture(data);
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.release();
	}

	private void savePicture(byte[] data) {
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"photo_" + System.currentTimeMillis() + ".jpg");
		try {
			// Creates the pictures directory if needed; the result is not checked, and a failure
			// shows up as an exception when the stream is opened.
			picture.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(picture);
			out.write(data);
			out.close();
			// Set only after the write; on failure the result stays at the default,
			// RESULT_CANCELED.
			setResult(RESULT_OK);
		} catch (Exception e) {
			Log.v(TAG, "Could not save the picture: " + e.getMessage());
		}
		// Runs whether or not saving worked, so the screen always closes after a capture.
		finish();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure to attach or start the preview is only logged, and the screen stays open
			// without a preview.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.v(TAG, "No preview: " + e.getMessage());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
	}
}
