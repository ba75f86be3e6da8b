/*
 * Shows a grid of media items of the type passed in the "type" extra, loading them from the web
 * service on a background thread. onCreate builds an empty adapter, shows a progress dialog and
 * starts the load. The worker fetches the list, sends a tracking call with the user's location and
 * posts completeLoadMediaItems to the UI thread. That runnable copies the results into the adapter
 * and dismisses the dialog. Tapping a cell opens PhotoViewCircle with the tapped position.
 */
package com.calrario.appsplashLibrary.model.Media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

public class ShowPicturesActivity extends Activity {
	private MediaItemAdapter adapter;
	private List<MediaItem> mediaitems;
	private GridView gridView;
	private ProgressDialog progressDialog;
	/**
	 * Static, so every instance of this screen shares it, and it holds the type from the most
	 * recent onCreate.
	 */
	private static String mediaType;

	private static final String TAG = "MediaItemsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediaitem_gridview);

		mediaitems = new ArrayList<MediaItem>();
		adapter = new MediaItemAdapter(this, R.layout.dataitem_grid, mediaitems);

		try {
			// If the extras bundle is missing, the key is absent or the value is not a String,
			// mediaType ends up null, either directly or through the catch.
			mediaType = (String) (getIntent().getExtras().get("type"));
		} catch (Exception e1) {
			mediaType = null;
		}

		// The list was created empty just above, so this branch runs on every create and each new
		// instance fetches again.
		if (mediaitems == null || mediaitems.isEmpty()) {
			progressDialog = ProgressDialog.show(this, "Please wait",
					"Loading...", true);
			loadMediaItems();
		}

		gridView = (GridView) findViewById(R.id.gridView1);
		View rootList = gridView.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				MediaItem item = mediaitems.get(position);

				MediaItem mi = mediaitems.get(position);

				Intent intent = new Intent(getBaseContext(),PhotoViewCircle.class);
				// PhotoViewCircle loads the same photo list and opens it at this position.
				intent.putExtra("position", position);

				try {
					startActivity(intent);
				} catch (Exception e) {
					Log.v(TAG, "Exception: " + e.getMessage());
				}

			}
		});

	}

	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart " + TAG);
		super.onStart();
	}

	private void loadMediaItems() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				loadMediaItemsInBackground();
			}
		});
		thread.start();
	}

	private void loadMediaItemsInBackground() {

		if (MainActivity.getUserLocation() == null)
			runOnUiThread(completeLoadMediaItems);

		try {
			// The field now points at the fetched list, while the adapter keeps the list given to
			// its constructor. completeLoadMediaItems copies the items across, so grid positions
			// match positions in this field.
			mediaitems =  WebService.getInstance().getMediaList(mediaType, this);
			WebService.getInstance().geoWaveTracking(
					MainActivity.getUserLocation().getLatitude(),
					MainActivity.getUserLocation().getLongitude(),
					"showMediaItemsList", "0");
		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
		runOnUiThread(completeLoadMediaItems);
	}

	private Runnable completeLoadMediaItems = new Runnable() {
		@Override
		public void run() {
			// A null or empty result keeps the adapter's old contents but still dismisses the
			// dialog.
			if (mediaitems != null && mediaitems.size() > 0) {
				adapter.clear();
				for (int i = 0; i < mediaitems.size(); i++) {
					adapter.add(mediaitems.get(i));
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

}
