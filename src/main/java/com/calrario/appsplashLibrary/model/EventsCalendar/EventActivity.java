/*
 * Shows one event that arrives in the intent under "event": its title, date, time, description and
 * photo, under a header styled from the AppSplash settings. onCreate builds the header and
 * connects the place button. onStart reads the event each time the screen starts, fills the views
 * and sets up the register button. viewPlace fetches the event's place on a background thread and
 * then starts PlaceActivity with it on the UI thread, while register links open in WebViewActivity
 * through goToUrl.
 */
package com.calrario.appsplashLibrary.model.EventsCalendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.model.Places.PlaceActivity;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.utils.WebViewActivity;
import com.calrario.appsplashLibrary.webservice.WebService;

/**
 * Event Activity : display information on an event.
 */
public class EventActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "EventActivity";
    /**
     * Set in onStart and read later by viewPlace, which the place button calls only after the
     * screen has started.
     */
    private Event calendarEvent;

   

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventview);
        // colour the title bar
		View title = getWindow().findViewById(android.R.id.title);
		if (title != null) {
        ViewParent parent = title.getParent();	
	        if (parent != null && (parent instanceof View)) {
	        	View parentView = (View) parent;
	        	parentView.setBackgroundColor(AppSplash.getHighlightColour());
	        }
		}
		setTitle(AppSplash.getApplicationName());

		// set background from app settings
        View list = findViewById(R.id.LinearLayout02);
        View rootList = list.getRootView();
        rootList.setBackgroundColor(AppSplash.getBackgroundColour());
        
		TextView myTextView = (TextView)findViewById(R.id.headerText);
        LinearLayout header = (LinearLayout)findViewById(R.id.header);		
 
  		// An empty header image URL means a gradient is drawn from the header colour. Black gets
  		// two fixed greys, because scaling a brightness of 0 leaves it at 0 and both ends would
  		// stay black.
  		if (AppSplash.getHeaderImageURL().equals("")) {
  			myTextView.setText(AppSplash.getApplicationName());
  			myTextView.setBackgroundColor(0x00000000);
  			int colorTop;
  			int colorBottom;
    		if (AppSplash.getHeaderColour() == Color.BLACK) {
    			colorTop = 0xff616261;
    			colorBottom = 0xff131313;
    		} else {
    			// For a header colour with brightness 0.5, the top becomes 0.4 and the bottom 0.6,
    			// so the gradient runs from darker to lighter.
    			float[] hsv = new float[3];
    			colorTop = AppSplash.getHeaderColour();
    			Color.colorToHSV(colorTop, hsv);
    			hsv[2] *= 0.8f; // value component
    			colorTop = Color.HSVToColor(hsv);
    			
    			hsv = new float[3];
    			colorBottom = AppSplash.getHeaderColour();
    			Color.colorToHSV(colorBottom, hsv);
    			hsv[2] *= 1.2f; // value component
    			colorBottom = Color.HSVToColor(hsv);
    		}
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {colorTop, colorBottom});            
            gd.setCornerRadius(0f);
        	
            header.setBackgroundDrawable(gd);
  		} else {
  			header.setBackgroundDrawable(DrawableManager.fetchDrawable(AppSplash.getHeaderImageURL(), false));
  			// A "0" hides the header text, and any other value shows the application name.
  			if (AppSplash.getHasHeaderText().equals("0")) {
  				myTextView.setText("");
  			} else {
  				myTextView.setText(AppSplash.getApplicationName());
  			}
  			myTextView.setBackgroundColor(0x00000000);
            header.setBackgroundDrawable(DrawableManager.fetchDrawable(AppSplash.getHeaderImageURL(), false));
        }
  		// The listener is set only once here, but it reads calendarEvent at click time, so it uses
  		// the event from the latest onStart.
  		final Button viewPlaceButton = (Button) findViewById(R.id.ViewPlaceButton);
		viewPlaceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	viewPlace();
            }           
    }); 
	
    }

 
    @Override
    public void onStart() {
        Log.v(TAG, "starting onStart EventActivity");
        super.onStart();

        // The event is read again on each start, so the views always match the intent that
        // launched this screen.
        final Event event = (Event)getIntent().getExtras().get("event");
        calendarEvent = event;

        if (calendarEvent != null) {
            Log.v("EVENTSS","NOT NULL!" + event.getDescription() + " 3 " + event.getPartnerId());
         
            ((TextView) findViewById(R.id.eventName)).setText(calendarEvent.getTitle());
            ((TextView) findViewById(R.id.eventName)).setTextColor(AppSplash.getHeadlineColour());
           
            ((TextView) findViewById(R.id.eventDate)).setText(calendarEvent.getStartDate());
            ((TextView) findViewById(R.id.eventDate)).setTextColor(AppSplash.getBodyColour());
            
            ((TextView) findViewById(R.id.eventTime)).setText(calendarEvent.getStartTime());
            ((TextView) findViewById(R.id.eventTime)).setTextColor(AppSplash.getBodyColour());
            
            String descr = event.getDescription();
            if (descr != null && "".equals(descr)) {
            }
             
            ((TextView) findViewById(R.id.eventDescription)).setText(calendarEvent.getDescription());
            ((TextView) findViewById(R.id.eventDescription)).setTextColor(AppSplash.getBodyColour());
               
            // The photo loads on another thread straight into the image view.
            DrawableManager.fetchDrawableOnThread(calendarEvent.getPhoto(), (ImageView) findViewById(R.id.eventImage));    
        }
        
        // The checks run in order: the event's own button text and URL when both are non-empty,
        // then a fixed label and link for one partner id, and otherwise the button is hidden.
        final Button RegisterButton = (Button) findViewById(R.id.RegisterButton);
        try {
        	if (!event.getRegisterButtonText().equals("") && !event.getRegisterUrl().equals("")) {
        		RegisterButton.setText(event.getRegisterButtonText());
        		RegisterButton.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        				// The event is final, so the click listener holds the event from this
        				// start.
        				goToUrl(event.getRegisterUrl());
        			}
        		});
        	} else if (AppSplash.partnerId.equals("2502")) {
        		// no button info, so use a default register link for this partner
        		RegisterButton.setText("Reserve");
        		RegisterButton.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        				goToUrl("http://www.partner-events.example/events/register");
        			}
        		}); 
        	} else {
        		RegisterButton.setVisibility(Button.GONE);
        	}
        } catch (Exception e) {
        	// missing event or register details: leave the button as it is
        }
    }


	public void onClick(View v) {
	}
	/**
	 * Opens the address inside the app, passing it to WebViewActivity as the "url" extra.
	 */
	private void goToUrl ( String url ) {
	    Intent intent = new Intent(this,  WebViewActivity.class);
	    intent.putExtra("url", url);
	    startActivity(intent);
	}
	/**
	 * Fetches the place on a new thread and starts the place screen on the UI thread. The tracking
	 * call comes after the place screen is started, so its failure is only logged.
	 */
	public void viewPlace() {
		new Thread(new Runnable() {
			public void run() {
				  final Intent intent = new Intent(EventActivity.this, PlaceActivity.class);
				// get place from webservice API
		          Place p = WebService.getInstance().getPlace(calendarEvent.getPlaceId(), EventActivity.this);
		          intent.putExtra("place", p);
		          try {
		        	  // The intent is final so the posted runnable can read it, and the place
		        	  // screen starts on the UI thread.
		        	  runOnUiThread(new Runnable() {
		        		  public void run() {
		        			  startActivity(intent);
		        		  }
		        	  });
		        	   //log geoWavetracking info
		              WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "Venue_" + p.getName(), p.getId().toString());
		          } catch (Exception e) {
		        	  	Log.v(TAG, "Exception: " + e.getMessage());
				  }
			}
		}).start();
	}

}
