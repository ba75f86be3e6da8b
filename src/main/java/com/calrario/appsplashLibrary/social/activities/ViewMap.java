/*
 * Shows one or more people or places as pins on a map and lets the user open the details screen
 * for a tapped pin. onCreate builds the map and a single marker overlay; onStart reads the
 * "details" extra, resets the four selection fields and the overlay, then fills the pins and
 * centres the map depending on whether the extra is one Person, one Place, or a list of either.
 * The fields person, people, place and places are shared with the overlay's tap handler, which
 * checks them in the order places, people, place, person to choose the screen to open. Coordinates
 * are degrees, turned into the map's integer microdegrees by multiplying by 1e6.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.social.model.Person;

import java.util.ArrayList;
import java.util.List;

public class ViewMap extends MapActivity {

	private MapView mapView = null;
	
	private List<Person> people;
	private Person person;
	
	private List<Place> places;
	private Place place;
	
	/**
	 * One overlay is created in onCreate and reused on every onStart; it is emptied whenever a new
	 * "details" extra arrives so pins from an earlier extra do not pile up.
	 */
	private MapOverlay markerOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_view);

		mapView = (MapView) findViewById(R.id.MapView);
		mapView.setBuiltInZoomControls(true);

		markerOverlay = new MapOverlay(this);
	    mapView.getOverlays().add(markerOverlay);
	    
	}
	
	public void onStart() {
		super.onStart();
		
		// The launching intent must carry extras; when "details" is absent nothing is reset, so
		// the previous pins and fields stay as they were.
		Object details = getIntent().getExtras().get("details");
		if (details != null) {
			
			// All four fields are cleared because the tap handler opens the first non-null one; a
			// list left over from an earlier start would otherwise win over a newly passed single
			// item.
			person = null;
			people = null;
			place = null;
			places = null;
			markerOverlay.clear();
			
			if (details instanceof Person) {
				
				// A non-friend is centred at the fixed zoom but gets no pin and the map stays
				// unclickable, so there is nothing to tap.
				mapView.setClickable(false);
				
				person = (Person)details;
				showLocation(person.getLatitude(), person.getLongitude());
				
				if (person.isFriend()) {
					
					mapView.setClickable(true);

					// Example of the conversion: latitude 51.5074 times 1e6 gives 51507400; the
					// int cast truncates toward zero.
					markerOverlay.addOverlay(new OverlayItem(new GeoPoint((int)(person.getLatitude()*1e6),(int)(person.getLongitude()*1e6)), person.getFirstName() + " " + person.getLastName(), ""));
				
				} else {

					Toast.makeText(this, "You can only zoom in on friends.", Toast.LENGTH_LONG).show();

				}
				
			} else if (details instanceof Place) {
				
				mapView.setClickable(true);
				
				place = (Place)details;
				showLocation(place.getLatitude(), place.getLongitude());
				
				markerOverlay.addOverlay(new OverlayItem(new GeoPoint((int)(place.getLatitude()*1e6),(int)(place.getLongitude()*1e6)), place.getName(), ""));


			} else if (details instanceof List) {
				
				// An empty list leaves the overlay cleared and the map where it was; the element
				// type is judged from the first item only and the cast assumes the rest match.
				List<?> theList = (List<?>)details;
				if (theList.size() > 0) {
					
					if (theList.get(0) instanceof Person) {
					    
						mapView.setClickable(false);

						// Only the presence of the "allowZoom" key matters, not its value.
						if (getIntent().getExtras().containsKey("allowZoom")) {
							mapView.setClickable(true);
						} else {
							Toast.makeText(this, "You can only zoom in on friends.", Toast.LENGTH_LONG).show();
						}

						people = (List<Person>)theList;
						setupPeople(people);
					
					} else if (theList.get(0) instanceof Place) {

						mapView.setClickable(true);

						places = (List<Place>)theList;
						setupPlaces(places);
					
					}
				}
				
			}
		}
		
	}
	
	/**
	 * Adds one pin per person while growing a bounding box that starts at the first person, so the
	 * list must not be empty; pins are added in list order, which keeps pin index equal to list
	 * index for the tap handler.
	 */
	private void setupPeople(List<Person> list) {
		double northLat = list.get(0).getLatitude();
		double southLat = list.get(0).getLatitude();
		double eastLong = list.get(0).getLongitude();
		double westLong = list.get(0).getLongitude();
		for (Person person : list) {
			
			markerOverlay.addOverlay(new OverlayItem(new GeoPoint((int)(person.getLatitude()*1e6),(int)(person.getLongitude()*1e6)), person.getFirstName() + " " + person.getLastName(), ""));

			if (person.getLatitude() < southLat) southLat = person.getLatitude();
			if (person.getLatitude() > northLat) northLat = person.getLatitude();
			if (person.getLongitude() < westLong) westLong = person.getLongitude();
			if (person.getLongitude() > eastLong) eastLong = person.getLongitude();
			
		}

		double latSize = northLat - southLat;
		// The 0.1 degree floor keeps zoomToSpan from closing in on a single point; people at
		// latitudes 10.00 and 10.02 give 0.02, raised to 0.1. It also keeps a one-person list on
		// the span path, since a span of 0 would fall to the fixed zoom.
		if (latSize < 0.1) latSize = 0.1;

		double longSize = eastLong - westLong;
		if (longSize < 0.1) longSize = 0.1;

		// The centre is the box midpoint, for example north 10.2 and south 10.0 give 10.1.
		showLocation((northLat+southLat)/2, (eastLong+westLong)/2, latSize, longSize);
	}
	
	/**
	 * Same bounding-box and pin logic as setupPeople, with the place name as pin title.
	 */
	private void setupPlaces(List<Place> list) {
		double northLat = list.get(0).getLatitude();
		double southLat = list.get(0).getLatitude();
		double eastLong = list.get(0).getLongitude();
		double westLong = list.get(0).getLongitude();
		for (Place place : list) {
			
			markerOverlay.addOverlay(new OverlayItem(new GeoPoint((int)(place.getLatitude()*1e6),(int)(place.getLongitude()*1e6)), place.getName(), ""));

			if (place.getLatitude() < southLat) southLat = place.getLatitude();
			if (place.getLatitude() > northLat) northLat = place.getLatitude();
			if (place.getLongitude() < westLong) westLong = place.getLongitude();
			if (place.getLongitude() > eastLong) eastLong = place.getLongitude();
			
		}

		
		double latSize = northLat - southLat;
		if (latSize < 0.1) latSize = 0.1;

		double longSize = eastLong - westLong;
		if (longSize < 0.1) longSize = 0.1;
		
		showLocation((northLat+southLat)/2, (eastLong+westLong)/2, latSize, longSize);
	}

	@Override
	protected boolean isLocationDisplayed() {
		return true;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Positive spans zoom to fit them, converted to microdegrees; any other span uses zoom level
	 * 14. The two-argument overload passes -1 to force that fixed-zoom path.
	 */
	public void showLocation(double latitude, double longitude, double latSpan, double longSpan) {
		GeoPoint p = new GeoPoint((int)(1e6*latitude), (int)(1e6*longitude));
		MapController mapController = mapView.getController();
		mapController.animateTo(p);
		
		if (latSpan > 0 && longSpan > 0) {
			mapController.zoomToSpan((int)(latSpan*1000000), (int)(longSpan*1000000));
		} else {
			mapController.setZoom(14);
		}
			
		mapView.invalidate();
	}
	
	public void showLocation(double latitude, double longitude) {
		showLocation(latitude, longitude, -1, -1);
	}
	

    /**
     * Keeps its items in its own list and hands them to ItemizedOverlay through createItem and
     * size, which the superclass reads after populate.
     */
    class MapOverlay extends ItemizedOverlay<OverlayItem> {

        private List<OverlayItem> overlays = new ArrayList<OverlayItem>();
        private Context context;
        
        public MapOverlay(Context context) {
        	// boundCenterBottom anchors the bottom centre of the pin image on the point.
        	super(boundCenterBottom(getResources().getDrawable(R.drawable.purple_pin)));
            this.context = context;
        }
        
        @Override
        protected OverlayItem createItem(int i) {
          return overlays.get(i);
        }

        public int size() {
          return overlays.size();
        }

        @Override
        protected boolean onTap(final int index) {
          // The tapped index is also used as the position in people or places, which holds because
          // pins are added in list order.
          final OverlayItem item = overlays.get(index);
          AlertDialog.Builder dialog = new AlertDialog.Builder(context);
          dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		  dialog.setPositiveButton("View", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
				if (places != null) {
					Place placeToView = places.get(index);
					Intent myIntent = new Intent(ViewMap.this, ViewPlace.class);
					myIntent.putExtra("place", placeToView);
					// The map activity is finished before the details screen starts, so it is not
					// left underneath it.
					ViewMap.this.finish();
					startActivity(myIntent);

				} else if (people != null) {
					Person personToView = people.get(index);
					Intent myIntent = new Intent(ViewMap.this, ViewPerson.class);
					myIntent.putExtra("person", personToView);
					ViewMap.this.finish();
					startActivity(myIntent);
				
				} else if (place != null) {
					Intent myIntent = new Intent(ViewMap.this, ViewPlace.class);
					myIntent.putExtra("place", place);
					ViewMap.this.finish();
					startActivity(myIntent);
					
				} else if (person != null) {
					Intent myIntent = new Intent(ViewMap.this, ViewPerson.class);
					myIntent.putExtra("person", person);
					ViewMap.this.finish();
					startActivity(myIntent);
				}
				
			}
		});
		  dialog.setTitle(item.getTitle());
		  // Every item here is built with an empty snippet, so the dialog shows only the title.
		  dialog.setMessage(item.getSnippet());
		  dialog.show();
          return true;
        }
        
        public void addOverlay(OverlayItem overlay) {
            overlays.add(overlay);
            // populate makes the superclass re-read size and createItem; without it a newly added
            // pin would not be drawn or tappable.
            populate();
        }

        public void clear() {
        	// Only empties the backing list; the superclass re-reads it at the next addOverlay's
        	// populate call.
        	overlays.clear();
        }
    }
	
}
