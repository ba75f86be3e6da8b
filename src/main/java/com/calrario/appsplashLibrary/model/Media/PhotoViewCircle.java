package com.calrario.appsplashLibrary.model.Media;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable slideshow of image media (type "1"), starting at the "position" extra and shown with a
 * circle indicator.
 */
public class PhotoViewCircle extends Activity {

	private static final String TAG = "PhotoViewCircle";
	private ViewFlow viewFlow;
	private List<MediaItem> mediaitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Images");
		setContentView(R.layout.circle_layout);
		this.mediaitems = new ArrayList<MediaItem>();
		//Get which image was selected from list using intent
		int position = getIntent().getIntExtra("position", 0);
		//Create slideshow from list of images
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new MediaItemCircleAdapter(this, mediaitems), position);

		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		//Only load when no media items are present yet
		if (mediaitems == null || mediaitems.isEmpty()) {
			//Load media from the web, then show it. Started last, so the slideshow above is made
			//with the empty list
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadMediaItems();
					runOnUiThread(showMediaItems);
				}
			}).start();
		}
	}

	//Passes configuration changes on to the view flow
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forwarded so the ViewFlow can react to the new configuration.
		super.onConfigurationChanged(newConfig);
		viewFlow.onConfigurationChanged(newConfig);
	}

	//Gets all the media for images
	private void loadMediaItems() {
		// Runs on the thread started in onCreate. Any exception leaves the empty list created in
		// onCreate.
		try {
			//Get all images from media list : Type=1
			this.mediaitems = WebService.getInstance().getMediaList("1", this);
			//Fire off geowave stats
			WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(),  
					MainActivity.getUserLocation().getLongitude(), "showMediaItemsList",  "0"); 
		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
	}

	//Shows the loaded images, from the selected one; a failed fetch brings no list
	private Runnable showMediaItems = new Runnable() {
		@Override
		public void run() {
			if (mediaitems != null) {
				viewFlow.setAdapter(new MediaItemCircleAdapter(PhotoViewCircle.this, mediaitems), getIntent().getIntExtra("position", 0));
				viewFlow.setFlowIndicator((CircleFlowIndicator) findViewById(R.id.viewflowindic));
			}
		}
	};
}
