/*
 * Lists the events returned by the web service, and tapping a row opens EventActivity with that
 * event. onCreate gives the adapter the same list object as the events field. onStart starts a
 * load thread only while no events are held and no dialog is showing. That thread fetches the
 * events, logs tracking, fetches the row background image and posts completeLoadEvents, which
 * copies the events into the adapter and closes the dialog.
 */
package com.calrario.appsplashLibrary.model.EventsCalendar;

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

/**
 * Events Activity : a list with a row for each event.
 *
 */
public class EventsActivity extends ListActivity {

    private static final String TAG = "EventsActivity";
    private EventAdapter adapter;
    /**
     * Written by the load thread before the completion is posted, and read when rows are inflated.
     * When it is null, rows keep the plain background colour.
     */
    private Drawable rowImage;
    private ProgressDialog progressDialog;
    /**
     * Starts as the adapter's own list. A successful fetch replaces it with the web service's
     * list, and completeLoadEvents then copies the entries across.
     */
    private List<Event> events;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventslist);
        events = new ArrayList<Event>();        
        this.adapter = new EventAdapter(this, R.layout.eventrow, this.events);
        setListAdapter(this.adapter);        
        // set background from app settings
        View list = findViewById(R.id.LinearLayout02);
        View rootList = list.getRootView();
        rootList.setBackgroundColor(AppSplash.getBackgroundColour());
    }

    @Override
    public void onStart() {
        Log.v(TAG, "starting onStart EventsActivity");
        super.onStart();        
        // Fetches only while no events are held and no fetch is running. The load thread fetches
        // rowImage too, before the rows are filled.
        if ((events == null || events.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())) {
            // The dialog cannot be cancelled, so it stays up until completeLoadEvents closes it.
            progressDialog  = ProgressDialog.show(this,"Please wait", "Loading...", true);
            loadEvents();      
        } 
    }

    private void loadEvents() {
        new Thread(new Runnable() {
            public void run() {
                loadEventsInBackground();
            }
        }).start();
    }

    private void loadEventsInBackground() {
        // With no known location the completion is posted at once and the dialog closes, and the
        // method then continues with the fetch anyway.
        if (MainActivity.getUserLocation() == null) {              
            runOnUiThread(completeLoadEvents);
        }
         
        try {
            // The events are assigned before the tracking call, so a tracking failure such as a
            // missing location keeps the fetched list and only logs the error.
            this.events = WebService.getInstance().getEvents(this);
            //log geoWavetracking info
            WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "showEvents", "0");
        } catch (Exception e) {
            Log.v(TAG, "Exception: " + e.getMessage());
        }
        // The row image is fetched even when the event fetch failed, and always before the
        // completion is posted.
        rowImage = DrawableManager.fetchDrawable(AppSplash.rowImageURL, false);
        runOnUiThread(completeLoadEvents);
    }

    /**
     * Runs on the UI thread. For five fetched events, the adapter is cleared and then gets five
     * add calls, giving five rows. An empty or null result leaves the rows as they were, but the
     * dialog still closes.
     */
    private Runnable completeLoadEvents = new Runnable(){
        public void run() {
            if (events != null && events.size() > 0) {
                // After a fetch the field holds a different list from the adapter, so clearing the
                // adapter does not empty the list the loop reads.
                adapter.clear();
                for (Event event : events) {
                    adapter.add(event);
                }
            }
            progressDialog.dismiss();
            adapter.notifyDataSetChanged();
        }
    };

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the events field, which after a load holds the same entries in the
        // same order as the adapter.
        Event event = this.events.get(position);
        final Intent intent = new Intent(this, EventActivity.class);
        intent.putExtra("event", event);
        Log.v("EVEEEENT","Exception" + event.getPlaceName());
        try {
            startActivity(intent); 
        } catch (Exception e) {
            Log.v(TAG, "Exception: " + e.getMessage()); 
        }
      
    }

    private class EventAdapter extends ArrayAdapter<Event> {

        private List<Event> items;

        public EventAdapter(Context context, int textViewResourceId, List<Event> items) {
            super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.eventrow, null);
                // set background from app settings
                v.setBackgroundColor(AppSplash.getBackgroundColour());
                // When the image is present it replaces the colour set just above. This happens
                // only for newly inflated rows.
                if (rowImage != null) {
                    v.setBackgroundDrawable(rowImage);
                }
            }
            
            Event p = items.get(position);
            if (p != null) {
                TextView title = (TextView) v.findViewById(R.id.eventName);
                ImageView image = (ImageView) v.findViewById(R.id.icon);
                
                // The placeholder is set first so a recycled row does not show the previous
                // event's photo while the new one loads.
                image.setImageDrawable(getResources().getDrawable(R.drawable.icon));

                DrawableManager.fetchDrawableOnThread(p.getPhoto(), image);
                
                if (title != null) {
                    title.setText(p.getTitle());
                    title.setTextColor(AppSplash.getHeadlineColour());
                }
                TextView date = (TextView) v.findViewById(R.id.dateText);
                // The date label always gets the same fixed dark grey background, whatever the app
                // settings are.
                date.setBackgroundColor(0xff333333);
                date.setText(p.getStartDate());
 
            }
            return v;
        }
    }
}
