/*
 * Lists places near the user's location. onCreate binds an empty list to a PlaceAdapter. onStart,
 * when a location is known, the list is empty and no dialog is showing, shows a progress dialog
 * and starts a background thread. That thread fetches the places and a row background drawable,
 * then posts completeLoadPlaces to the UI thread, which fills the adapter and dismisses the
 * dialog. Tapping a row opens PlaceActivity with that place and sends a tracking call on its own
 * thread. The places and rowImage fields are written on the background thread and read on the UI
 * thread.
 */
package com.calrario.appsplashLibrary.model.Places;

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
import android.widget.Toast;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.utils.UserInterfaceUtils;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

public class PlacesActivity extends ListActivity {

	/**
	 * Starts as the adapter's own list. loadPlacesInBackground replaces it with the fetched list,
	 * and from then on the adapter holds a separate list copied from this one in the same order.
	 */
	private List<Place> places;
	private PlaceAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Fetched together with the places. Rows inflated before it arrives keep the plain background
	 * colour.
	 */
	private Drawable rowImage;
	private static final String TAG="PlacesActivity";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.placeslist);

		this.places = new ArrayList<Place>();
		this.adapter = new PlaceAdapter(this, R.layout.placerow, this.places);
		setListAdapter(this.adapter);
		
		View list = findViewById(R.id.LinearLayout02);
	    View rootList = list.getRootView();
	    rootList.setBackgroundColor(AppSplash.getBackgroundColour());
	}
	
	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart PlacesActivity");
		super.onStart();
		
		// Without a location, nothing is loaded and the user is told to retry.
		if (MainActivity.getUserLocation() == null) {
			Toast.makeText(this, "Could not locate you yet, please try again later.", Toast.LENGTH_LONG).show();
		} else {
			
			// Loading only while empty keeps the list when returning from a detail screen. An
			// empty result is retried on the next onStart. A load still running fills the list.
			if (((this.places == null) || (this.places.isEmpty())) && (progressDialog == null || !progressDialog.isShowing())) {
				// The dialog is created before the load starts so that completeLoadPlaces always
				// has one to dismiss.
				this.progressDialog = new ProgressDialog(PlacesActivity.this);
				this.progressDialog.setMessage("Loading...");
				this.progressDialog.show();
				this.loadPlaces();
			}
			
		}
	}
	
	private void loadPlaces() {
		// The web service and drawable fetches block, so they run off the UI thread.
		Thread thread = new Thread(new Runnable() {
	        public void run() {
	        	loadPlacesInBackground();
	        }
		});
		thread.start();
	}
	
	private void loadPlacesInBackground() {
		if (MainActivity.getUserLocation() == null) {
			runOnUiThread(this.completeLoadPlaces);
			
				
		}
		try {
			// An exception from either call is only logged. places then keeps its previous value,
			// and completion still runs.
			this.places = WebService.getInstance().getPlaces(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "all", this);
			WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "showPlaces", "0");
		} catch (Exception e) {
			Log.v(TAG,"Exception: " + e.getMessage());
		}
		// fetchDrawable returns the drawable itself, so this waits for it on the background
		// thread.
		rowImage = DrawableManager.fetchDrawable(AppSplash.rowImageURL, false);
		
		// Adapter and dialog changes must happen on the UI thread.
		runOnUiThread(this.completeLoadPlaces);
	}
	
    private Runnable completeLoadPlaces = new Runnable() {
        public void run() {
            // A non-empty result replaces the adapter contents. A null or empty result leaves the
            // list as it was.
            if (places != null && places.size() > 0) {
                adapter.clear();
                for (Place place:places){
                	adapter.add(place);
                }
            }
            progressDialog.dismiss();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The position indexes places directly, which matches the rows because the adapter was
    	// filled in the same order.
    	final Place pl = this.places.get(position);
		Intent intent = new Intent(this, PlaceActivity.class);
		intent.putExtra("place", pl);
		try {
			startActivity(intent);
			// Tracking runs after startActivity, on its own thread. A tracking failure is logged
			// and does not undo the navigation.
			new Thread(new Runnable() {
				public void run() {
					try {
						// The event name is "Venue_" followed by the place name, sent with the
						// place id as a string.
						WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "Venue_"+pl.getName(), pl.getId().toString());
					} catch (Exception e) {
						Log.v(TAG,"Exception: " + e.getMessage());
					}
				}
			}).start();
		} catch (Exception e) {
			Log.v(TAG,"Exception: " + e.getMessage());
		}
    }
    
	private class PlaceAdapter extends ArrayAdapter<Place> {

        private List<Place> items;

        /**
         * items is the same list handed to the superclass, so clear and add on the adapter change
         * what getView reads.
         */
        public PlaceAdapter(Context context, int textViewResourceId, List<Place> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Recycled rows keep their earlier background. Only newly inflated rows receive
                // the colour and rowImage.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)PlacesActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.placerow, null);
                    v.setBackgroundColor(AppSplash.getBackgroundColour());
                    if (rowImage != null) {
                    	v.setBackgroundDrawable(rowImage);
                    	
                    }
            	}
                Place p = items.get(position);
                if (p != null) {
                	TextView tt = (TextView) v.findViewById(R.id.placeName);
                    TextView bt = (TextView) v.findViewById(R.id.placeDescription);
                    TextView distance = (TextView) v.findViewById(R.id.placeDistance);
                    ImageView image = (ImageView) v.findViewById(R.id.icon); 
                    // The default icon is set first so that a recycled row does not show the
                    // previous place's picture while the new one loads.
                    image.setImageDrawable(PlacesActivity.this.getResources().getDrawable(R.drawable.icon)); 
					DrawableManager.fetchDrawableOnThread(p.getMainWindowImage(),image);
                    

                    if (tt != null) {
                    	tt.setText(p.getName());
                    	tt.setTextColor(AppSplash.getHeadlineColour());
                    }
                    
                    if(bt != null){
                          bt.setText(p.getAddress());
                          bt.setTextColor(AppSplash.getBodyColour());
                    }
                    // The distance is shown only when the user location is known. Otherwise the
                    // text is cleared, so a recycled row shows no stale value.
                    if (distance != null && MainActivity.getUserLocation() != null) {
                    	distance.setText(UserInterfaceUtils.distanceString(UserInterfaceUtils.distanceBetween(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), p.getLatitude(), p.getLongitude())*1000));
                    	distance.setTextColor(AppSplash.getHighlightColour());
                    } else {
                    	distance.setText("");
                    }
                }
                return v;
        }

	}
}
