/*
 * Lists people near the user's location, fetched from the web service on a worker thread, and
 * opens a person's details on tap. onStart starts a load when the list is null or empty or
 * settingsChanged is set; loadPeople shows a blocking progress dialog, the worker replaces the
 * people field with the service result, and completeLoadPeople on the UI thread copies it into the
 * adapter and dismisses the dialog. The options menu opens the map with this list or with nearby
 * places, and returning from the filter screen reloads.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.UserInterfaceUtils;
import com.calrario.appsplashLibrary.social.model.Person;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewPeopleList extends ListActivity {

	/**
	 * Shared by loadPeople and completeLoadPeople; whether it is showing is the guard against
	 * overlapping loads.
	 */
	private ProgressDialog progressDialog; 
    
    /**
     * Starts as the list given to the adapter; after a load it points to the service's list, while
     * the adapter's list is refilled with the same elements in the same order, so positions still
     * match for onListItemClick.
     */
    private List<Person> people;
    private PersonAdapter adapter;

    private boolean settingsChanged;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.peoplelist_view);
        
        // Tints the parent of the window title with the highlight colour; skipped when the window
        // has no title view.
        View title = getWindow().findViewById(android.R.id.title);
        if (title != null) {
                 ViewParent parent = title.getParent();
                 if ((parent != null) && (parent instanceof View)) {
                          View parentView = (View) parent;
                          parentView.setBackgroundColor(AppSplash.getHighlightColour());

                 }
        } 
        
        View mainView = findViewById(R.id.LinearLayout01);
        View root = mainView.getRootView();
        root.setBackgroundColor(AppSplash.getBackgroundColour());
       
        people = new ArrayList<Person>();
        
        adapter = new PersonAdapter(this, R.layout.person_row, people);

        setListAdapter(adapter);
        
        Button filterButton = (Button)findViewById(R.id.PeopleFilter);
        filterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent myIntent = new Intent(getBaseContext(), Filter.class);
				// Request code 0; onActivityResult ignores the codes and result and reloads
				// regardless.
				startActivityForResult(myIntent, 0);
				
			}
		});
        
        
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 must match the checks in onOptionsItemSelected.
        menu.add(0, 1, 0, "Map");
        menu.add(0, 2, 0, "Places");
        return true;
    }

    public void showMap() {
        Intent intent = new Intent(this, ViewMap.class);
        // ViewMap reads this extra as a List and treats it as people because its first element is
        // a Person.
        intent.putExtra("details", (Serializable) people);
        startActivity(intent);
    }

    public void showPlaces() {
        Intent intent = new Intent(this, ViewMap.class);
        // Places around the user's location with category "all" are fetched before the map starts;
        // ViewMap sees a Place as first element and switches to places mode.
        intent.putExtra("details", (Serializable) WebService.getInstance().getPlaces(
                MainSocial.getUserLocation().getLatitude(), MainSocial.getUserLocation().getLongitude(), "all", this));
        startActivity(intent);
    }
    
    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            showMap();
            return true;
        }
        if (item.getItemId() == 2) {
            showPlaces();
            return true;
        }
        // Any other menu id closes this screen.
        finish();
        return true;
    }
    
    public void showFriends() {
    	// Only show this if the user is logged in
    	if (!UserInterfaceUtils.showLoginIfNotLoggedIn(this)) {

    		loadPeople();

    	}
    }
    
    public void onStart() {
    	super.onStart();
    	
    	// Without a location nothing is fetched and only a toast is shown; the current rows stay.
    	if (MainSocial.getInstance().getUserLocation() == null) {
    		
    		Toast.makeText(this, "Could not locate you yet, please try again later.", Toast.LENGTH_LONG).show();
    		
    	} else {

    		// Returning from another screen keeps an already filled list instead of fetching
    		// again.
    		if (people == null || people.isEmpty() || settingsChanged) {
    			loadPeople();
    			settingsChanged = false;
    		} 
    		
    	}
    	
    }
    
    private void loadPeople() {
        // A load already running fills the list and dismisses its dialog; a second would orphan it.
        if (progressDialog != null && progressDialog.isShowing()) {
        	return;
        }
        // The dialog is shown before the thread starts, so a second call during this load hits the
        // guard above.
        progressDialog = ProgressDialog.show(ViewPeopleList.this, "Please wait...", "Retrieving people ...", true);
        
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadPeopleInBackground();
			}
		}
        ).start();
    }
    
    private void loadPeopleInBackground() {
        try {
        	if (MainSocial.getUserLocation() != null) {
				// If there is no location or the call throws, people keeps its previous value; the
				// completion below still runs so the dialog is dismissed.
				people = WebService.getInstance().getPeople(MainSocial.getUserLocation().getLatitude(), MainSocial.getUserLocation().getLongitude(), false, this);
        	}
        } catch (Exception e) { }
        
        // The adapter and dialog belong to the UI thread, so completion is posted there.
        runOnUiThread(completeLoadPeople);
    }
    
    private Runnable completeLoadPeople = new Runnable() {
        @Override
        public void run() {
        	// Rows are replaced only for a non-empty result; an empty or failed load leaves
        	// whatever the adapter already shows.
        	if (people != null && people.size() > 0) {
	            adapter.clear();
        		for(Person p : people) {
	            	adapter.add(p);
	            }
        	}
            progressDialog.dismiss();
            adapter.notifyDataSetChanged();
        }
    };
	
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Reads from people rather than the adapter; both hold the same elements in the same order
    	// after a load.
    	Person person = people.get(position);
        Intent myIntent = new Intent(this, ViewPerson.class);
        myIntent.putExtra("person", person);
        startActivity(myIntent);
    }
    
    protected void onResume() {
      super.onResume();
    }

    protected void onPause() {
      super.onPause();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Refresh so the filter settings are applied
       	adapter.clear();
        loadPeople();
        
    }
    
    /**
     * Renders each person into person_row, reusing a recycled row view when one is given.
     */
    private class PersonAdapter extends ArrayAdapter<Person> {

        private List<Person> items;

        public PersonAdapter(Context context, int textViewResourceId, List<Person> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.person_row, null);
                }
                Person p = items.get(position);
                if (p != null) {
                        TextView topText = (TextView) v.findViewById(R.id.toptext);
                        TextView bottomText = (TextView) v.findViewById(R.id.bottomtext);
                        ImageView image = (ImageView) v.findViewById(R.id.icon);
                        TextView distance = (TextView) v.findViewById(R.id.PeopleListDistance);
                        TextView lastCheckin = (TextView) v.findViewById(R.id.PeopleListLastCheckin);
                        
                        // The placeholder is set before the thumbnail fetch so a recycled row does
                        // not keep showing the previous person's picture while the new one loads.
                        image.setImageDrawable(getResources().getDrawable(R.drawable.icon));
                        DrawableManager.fetchDrawableOnThread(p.getThumbnailUrl(), image);
                        
                        if (topText != null) {
                              topText.setText(p.getFirstName());                            
                              topText.setTextColor(AppSplash.getHeadlineColour());
                        }
                        
                        if (distance != null && MainSocial.getUserLocation() != null) {
                              // The distance between the user and the person is scaled by 1000
                              // before distanceString formats it.
                              distance.setText(UserInterfaceUtils.distanceString(UserInterfaceUtils.distanceBetween(MainSocial.getUserLocation().getLatitude(), MainSocial.getUserLocation().getLongitude(), p.getLatitude(), p.getLongitude())*1000));
                              distance.setTextColor(AppSplash.getHighlightColour());
                        } else {
                              distance.setText("");
                        }
                        
                        if (lastCheckin != null && p.getLastCheckInDate() != null) {
                        	lastCheckin.setText(UserInterfaceUtils.timeAgoString(p.getLastCheckInDate()));
                        } else {
                        	lastCheckin.setText("");
                        }
                        
                }
                return v;
        }
	}
    
}
