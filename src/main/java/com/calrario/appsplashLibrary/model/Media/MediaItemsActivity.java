package com.calrario.appsplashLibrary.model.Media;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

public class MediaItemsActivity extends ListActivity {
	
	private static final String TAG = "MediaItemsActivity";

	private List<MediaItem> mediaitems;
	private MediaItemAdapter adapter;
	private ProgressDialog progressDialog;
	private Drawable rowImage;
	/**
	 * Static, so it is shared by every instance and set again in each onStart.
	 */
	private static String mediaType; //images, audio, videos
	
	//Handles adding each media item to the list adapter
	private Runnable completeLoadMediaItems = new Runnable() {
		@Override
		public void run() {
			if (mediaitems != null && mediaitems.size() > 0) {
				adapter.clear();
				for (MediaItem item : mediaitems) {
					adapter.add(item);
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mediaitemslist);
		
		//Create and instatiate the list and adapter
		this.mediaitems = new ArrayList<MediaItem>();
		this.adapter = new MediaItemAdapter(this, R.layout.mediaitemsrow, mediaitems);
		setListAdapter(this.adapter);
		
		//Layout Colours
		View list = findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());  

	}
	
	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart MediaItemsActivity");
		super.onStart();
		//Get media type (images, audio or video) from prior intent
		Bundle b = getIntent().getExtras();
		try{
			// If there is no extras bundle, b.get throws and mediaType is left null.
			mediaType = (String) b.get("type");
		}catch(Exception e){
			mediaType = null;
		}
		//Only load when no media items are present yet and no load is running
		if ((mediaitems == null || mediaitems.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())) {
			//Start progress dialogue
			progressDialog = ProgressDialog.show(this, "Please wait", "Loading...", true);
			//Load media from the web
			loadMediaItems();
		}

	}

	//Boots off thread to load media
	private void loadMediaItems() {
		// Network work stays off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadMediaItemsInBackground();
			}
		}).start();	
	}

	//Gets the media list from the server
	private void loadMediaItemsInBackground() {
		// Runs the completion handler right away when no user location is known
		if (MainActivity.getUserLocation() == null){
			runOnUiThread(completeLoadMediaItems);
		}
		//Try the get types of media depending on the type provided by previous intent
		try {
			Log.v(TAG, mediaType);
			// This replaces the field, not the adapter's own list. Rows appear only once
			// completeLoadMediaItems copies the items in.
			this.mediaitems = WebService.getInstance().getMediaList(mediaType, this);
			//Fire off geowave stats
			WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(),  
					MainActivity.getUserLocation().getLongitude(), "showMediaItemsList",  "0"); 
		} catch (Exception e) {
            Log.v(TAG, "Exception: " + e.getMessage());
		}
		//Load the row background image
		rowImage = DrawableManager.fetchDrawable(AppSplash.rowImageURL, false);

		runOnUiThread(completeLoadMediaItems);
	}

	//Handles a media item being selected from the list
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes mediaitems, which completeLoadMediaItems copies into the adapter in the
		// same order.
		MediaItem mi = mediaitems.get(position);

		Intent intent;
		
		//If we are loading a list of audio, direct to the audio player activity
		if(mediaType.equals("2")){
			
			intent = new Intent(this, AudioPlayerActivity.class);
			
			//We do not need to return the other media data in this case
			intent.putExtra("mediaItemFileName", mi.getMediaItemFileName());
			
			intent.putExtra("mediaItemTitle", mi.getMediaItemTitle());

		}else{

			intent = new Intent(this, MediaItemActivity.class);
			
			//Pass along info from details (Media)
			intent.putExtra("mediaItemTitle", mi.getMediaItemTitle());
			
			intent.putExtra("mediaItemFileName", mi.getMediaItemFileName());
			
			intent.putExtra("mediaItemImage", mi.getMediaItemListIconFileName());
			
			intent.putExtra("mediaTypeID", mediaType);
			
		}
		try{
			//Load screen based on intent
			startActivity(intent);
		}catch (Exception e) {
			//Failed to load details for the screen
            Log.v(TAG, "Exception: " + e.getMessage());
		}
	}

	//Class to handle displaying the the list of media items
	private class MediaItemAdapter extends ArrayAdapter<MediaItem> {
		private List<MediaItem> items;

		public MediaItemAdapter(Context context, int textViewResourceId, List<MediaItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Background and row image are set only when a row is inflated. Recycled rows keep
			// theirs.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mediaitemsrow, null);
				
				//Layout Colours
				v.setBackgroundColor(AppSplash.getBackgroundColour()); 
				if(rowImage != null){
					v.setBackgroundDrawable(rowImage);    
				}
			}
			MediaItem m = items.get(position);
			if (m != null) {
				TextView title = (TextView) v.findViewById(R.id.mediaItemName);
				String titleText = m.getMediaItemTitle();

				ImageView image = (ImageView) v.findViewById(R.id.icon);
				String imageUrl = m.getMediaItemListIconFileName();

				if (title != null) {
					title.setText(titleText);    
					title.setTextColor(AppSplash.getHeadlineColour()); 
				}

				if (imageUrl != null) {
					//Load the image from the web on a separate thread
					DrawableManager.fetchDrawableOnThread(imageUrl, image);
				} 
			}
			return v;
		}
	}
}
