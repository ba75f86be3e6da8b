/*
 * Shows one place or a list of places as pins on a full-screen map, together with the device's own
 * position. onCreate reads the "details" intent extra, adds one marker per place to the balloon
 * overlay and centres the map on the first place, while a progress dialog covers the setup.
 * Tapping a marker's balloon opens PlaceActivity for the place at that marker's index, which
 * relies on markers being added in the same order as the places list. Location updates run only
 * between onResume and onPause, and when the screen was not opened for a single Place they pan the
 * map to the user's fix.
 */
package com.calrario.appsplashLibrary.model.Map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.model.Places.PlaceActivity;

import java.util.ArrayList;
import java.util.List;

public class MapFullScreenActivity extends MapActivity implements LocationListener{
	
	private final static String TAG = "MapFullScreenActivity";
	
	private TapMapView mapView;
	public LocationManager locationManager;
	private MyLocationOverlay mylocation;
	private ProgressDialog progressDialog;
	private GeoPoint initGeoPoint;
	private Place place;
	private List<Place> places;
	/**
	 * Static and public, so the last-known location from the most recent onCreate is shared across
	 * instances; it is null when the provider has no cached fix.
	 */
	public static Location userLocation;
	private String provider;
	private SimpleItemizedOverlay markerOverlay;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		mapView = (TapMapView) findViewById(R.id.MapView);
		mapView.setBuiltInZoomControls(true);
		
		//add marker overlay
		markerOverlay = new SimpleItemizedOverlay(this.getResources().getDrawable(R.drawable.map_pin), mapView);
		// Overlays draw in list order, so the user-location overlay added after this one is drawn
		// above the pins.
		mapView.getOverlays().add(markerOverlay);	
		
		//get user location
		mylocation = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(mylocation);
		
		Criteria criteria = new Criteria();
		locationManager  = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		//initiate best provider
		provider = locationManager.getBestProvider(criteria, false);
		userLocation = locationManager.getLastKnownLocation(provider);
		
		// Dismissed in the single-Place branch below and at the end of setupPlaces, and after both
		// when there is no place to show.
		progressDialog = ProgressDialog.show(this, "Please wait", "Retrieving Map", true);
						
		// Colours the parent of the platform title view with the highlight colour; with no title
		// view, or a parent that is not a View, the default title bar stays.
		final View title = getWindow().findViewById(android.R.id.title);
		if (title != null) {
			final ViewParent titleContainer = title.getParent();
			if (titleContainer != null && titleContainer instanceof View) {
				final View titleContainerView = (View)titleContainer;
				titleContainerView.setBackgroundColor(AppSplash.getHighlightColour());
			}
		}
		
		setTitle(AppSplash.getApplicationName());

		//Hide all balloons when the map is tapped
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			
			@Override
			public boolean onSingleTap(MotionEvent e) {
				
				// Returning true consumes the tap, so an open balloon is closed and nothing else
				// handles that tap.
				markerOverlay.hideAllBalloons();
				
				return true;

			}
		});
		
		//intent in place or list of places
		Bundle b = getIntent().getExtras();
		Object object = b.get("details");
		
		if(object != null){
			// Resets both fields so that after the branches below at most one of them is set; the
			// balloon and dialog taps check places first and fall back to place.
			place = null;
			places = null;

			markerOverlay.clear();
			if(object instanceof Place){
				mapView.setClickable(true);
				
				Place place = (Place) object;
				this.place = place;
				this.showLocation(place.getLatitude(), place.getLongitude());

				// GeoPoint takes integer microdegrees: a latitude of 12.5 becomes 12500000, and
				// the int cast truncates any fraction of a microdegree.
				markerOverlay.addOverlay(new OverlayItem(new GeoPoint((int)(place.getLatitude() * 1e6),(int)(place.getLongitude() * 1e6)), place.getName(), ""));
			
				progressDialog.dismiss();

			}else if(object instanceof List){	

				List<Place> places = (List<Place>)object;
				
				// An empty list adds no marker and leaves the map at its default centre.
				if(places.size() > 0){

					Object objectItem = places.get(0);
					
					// Only the first element's type is checked before the whole list is kept as
					// places.
					if(objectItem instanceof Place){
						mapView.setClickable(true);
					
						this.places = places;
						
						this.setupPlaces(this.places);
						
					}
					
					this.showLocation(this.places.get(0).getLatitude(), this.places.get(0).getLongitude());
					
				}
			}
		}
		// Covers the paths that dismiss nowhere, such as a null details extra or an empty list; on
		// the other paths the dialog is already gone.
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
							
		//set zoom
		MapController mapController = mapView.getController();
		mapController.setZoom(14);
		
	}
	
	
	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart EventsActivity");
		super.onStart();
	}
	

	public void onResume() {
		super.onResume();

		// Paired with the removal and disable calls in onPause, so location work stops while the
		// map is hidden.
		mylocation.enableMyLocation();
		
		// Minimum time 0 ms and minimum distance 20 m: callbacks may come as often as the provider
		// reports, but only after the device has moved at least 20 metres.
		locationManager.requestLocationUpdates(provider, 0, 20, this);
	
	}

	public void onPause() {
		super.onPause();
		
		locationManager.removeUpdates(this);

		mylocation.disableMyLocation();
		
	}
	
	/**
	 * Adds a marker for each place in list order, so marker index i is places.get(i), and tracks
	 * the bounding box of all coordinates, then dismisses the progress dialog. The list must be
	 * non-empty, since the box starts from element 0.
	 */
	private void setupPlaces(List<Place> places){
		
		double latMin = places.get(0).getLatitude();
		double lonMin = places.get(0).getLongitude();
		double latMax = places.get(0).getLatitude();
		double lonMax = places.get(0).getLongitude();
		
		for (Place place : places){

			markerOverlay.addOverlay(new OverlayItem(new GeoPoint((int)(place.getLatitude() * 1e6),(int)(place.getLongitude() * 1e6)), place.getName(), ""));
			
			if(place.getLatitude()<latMin) latMin = place.getLatitude();
			if(place.getLatitude()>latMax) latMax = place.getLatitude();
			if(place.getLongitude()<lonMin) lonMin = place.getLongitude();
			if(place.getLongitude()>lonMax) lonMax = place.getLongitude();

		}	
		// Spans under 0.1 degree become -1, the value the two-argument showLocation passes;
		// latitudes 10.0 and 10.05 give 0.05, which turns into -1.
		double latSpan = latMax - latMin;
		if(latSpan<0.1) latSpan = -1;
		double lonSpan = lonMax - lonMin;
		if(lonSpan<0.1) lonSpan = -1;
		
		progressDialog.dismiss();
		
	}
	
	/**
	 * Tells MapActivity that a my-location display is shown; isRouteDisplayed reports that no
	 * route is drawn.
	 */
	protected boolean isLocationDisplayed() {
		return true;
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Centres on the converted point, sets zoom level 14 and invalidates so the view redraws at
	 * the new position.
	 */
	public void showLocation(double lat, double lon, double latitudinalSpan, double longitudinalSpan){
		
		//show map centered at the specified location
		GeoPoint point = new GeoPoint((int)(lat * 1e6),(int)(lon * 1e6));
		
		MapController mapController = mapView.getController();
		mapController.setCenter(point);
		mapController.setZoom(14);

		mapView.invalidate();
		
	}
	public void showLocation(double lat, double lon){
		this.showLocation(lat, lon, -1, -1);
	}

	public void onLocationChanged(Location location) {
		
	    Log.v("Location", "Location11");

	     // Needs both a fix and a current position from the overlay; when the screen shows a
	     // single Place the map stays on that place instead of following the user.
	     if (mylocation.getLastFix() != null && mylocation.getMyLocation() != null && !( getIntent().getExtras().get("details") instanceof Place)) {   
	            mapView.getController().animateTo(mylocation.getMyLocation());
	     }     
	
	}

	public void onProviderDisabled(String provider) {
	
	}

	public void onProviderEnabled(String provider) {
	
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	
	}
	
	/**
	 * Pin overlay that opens a dialog on tap; items are kept in the order added, so createItem(i)
	 * and the tapped index refer to the same entry.
	 */
	class MapOverlay extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> overlays =new ArrayList<OverlayItem>();
		private Context context;
		
		public MapOverlay(Context context) {

			super(boundCenterBottom(MapFullScreenActivity.this.getResources().getDrawable(R.drawable.map_pin)));
			this.context = context;

		}
	
		@Override
		protected OverlayItem createItem(int i) {
			return overlays.get(i);
		}
	
		public int size() {
			return (overlays.size());
		}
		
       @Override
		protected boolean onTap(final int index) {
			
			final OverlayItem item=overlays.get(index);
			
			// The View button opens PlaceActivity with places.get(index) when a list was given, or
			// with the single place otherwise; Cancel only closes the dialog.
			AlertDialog.Builder dialog=new AlertDialog.Builder(context);
			
			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog.setPositiveButton("View", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// places or place may not be set yet
					if(places!=null){
						
						Place place = places.get(index);
						
						Intent eventIntent = new Intent(MapFullScreenActivity.this, PlaceActivity.class);
						
						eventIntent.putExtra("place",place);
						
						startActivity(eventIntent);
						
					}else if(MapFullScreenActivity.this.place!=null){
					
						Intent eventIntent = new Intent(MapFullScreenActivity.this, PlaceActivity.class);
						
						eventIntent.putExtra("place",MapFullScreenActivity.this.place);
						
						startActivity(eventIntent);
						
					}
					
					
				}
			});

			dialog.setTitle(item.getTitle());
			dialog.setMessage(item.getSnippet());
			dialog.show();
	          
	        return(true);
		}	
		
		public void addOverlay(OverlayItem overlay) {
			
		    Drawable marker = getResources().getDrawable(R.drawable.map_pin_blue);
		    Log.v("map", AppSplash.getMapPinURL());
		    // bind drawable
		    boundCenterBottom(marker);

			overlays.add(overlay);
	        // populate must follow each add so ItemizedOverlay re-reads size() and createItem()
	        // and draws the new item.
	        populate();
	        
	    }
		
	    public void clear(){
		    overlays.clear();
	    }
	    
	}
	
	public class SimpleItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
		private Context c;

		public SimpleItemizedOverlay(Drawable defaultMarker, MapView mapView) {
			// boundCenterBottom sets the marker bounds so the bottom centre of the pin sits on the
			// coordinate.
			super(boundCenterBottom(defaultMarker), mapView);
			c = mapView.getContext();
		}

		public void addOverlay(OverlayItem overlay) {
		    m_overlays.add(overlay);
		    populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
		  return m_overlays.get(i);
		}

		@Override
		public int size() {
			return m_overlays.size();
		}

		@Override
		// override the BalloonItemizedOverlay class method
		protected boolean onBalloonTap(int index, OverlayItem item) {

			// places may not be set yet
			if (places != null) {

				Place place = places.get(index);

				Intent eventIntent = new Intent(MapFullScreenActivity.this, PlaceActivity.class);

				eventIntent.putExtra("place", place);

				startActivity(eventIntent);

			}

			return true;
		} 
				
		public void clear(){
		    m_overlays.clear();
	    }

	}

	    
}
