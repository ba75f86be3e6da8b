/*
 * Hosts the app's bottom tab bar: up to five tabs whose names, icons and content come from
 * AppSplash settings, with a string code per tab picking the activity that tab runs. onCreate
 * reads those settings, builds the content intents through getIntentClassName, styles the header,
 * adds each tab not marked locked, then tints the selected tab's icon and sets up the header
 * button through setButton. Header toggle buttons flip the showList flags that getIntentClassName
 * reads, then call refreshTab to rebuild the intents and re-enter the current tab. The activity
 * also listens for location fixes and keeps the latest fix, like the handset id, in a static field
 * that other classes read.
 */
package com.calrario.appsplashLibrary;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calrario.appsplashLibrary.HTMLPages.HTMLPage;
import com.calrario.appsplashLibrary.HTMLPages.HTMLPageListActivity;
import com.calrario.appsplashLibrary.HTMLPages.HTMLPageWebViewActivity;
import com.calrario.appsplashLibrary.model.DataItems.DataItemsActivity;
import com.calrario.appsplashLibrary.model.DataItems.DataItemsManager2Activity;
import com.calrario.appsplashLibrary.model.DataItems.DataItemsManagerActivity;
import com.calrario.appsplashLibrary.model.DataItems.DataItemsTier3Activity;
import com.calrario.appsplashLibrary.model.DataItems.GridDataItemsActivity;
import com.calrario.appsplashLibrary.model.DataItems.GridDataItemsManagerActivity;
import com.calrario.appsplashLibrary.model.EventsCalendar.EventsActivity;
import com.calrario.appsplashLibrary.model.Map.MapFullScreenActivity;
import com.calrario.appsplashLibrary.model.Media.MediaItemsActivity;
import com.calrario.appsplashLibrary.model.Media.ShowPicturesActivity;
import com.calrario.appsplashLibrary.model.More.MoreListActivity;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.model.Places.PlacesActivity;
import com.calrario.appsplashLibrary.model.RSS.RSSItemsActivity;
import com.calrario.appsplashLibrary.model.Restaurants.GridMenuActivity;
import com.calrario.appsplashLibrary.model.Restaurants.MenuActivity;
import com.calrario.appsplashLibrary.model.Search.SearchActivity;
import com.calrario.appsplashLibrary.model.VouchersLoyalty.LoyaltyActivity;
import com.calrario.appsplashLibrary.model.VouchersLoyalty.VoucherActivity;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.activities.EditUserProfile;
import com.calrario.appsplashLibrary.social.activities.Login;
import com.calrario.appsplashLibrary.social.activities.ViewInboxList;
import com.calrario.appsplashLibrary.social.activities.ViewPeopleList;
import com.calrario.appsplashLibrary.utils.AboutActivity;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.utils.WebViewActivity;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * Activity to hold the tab bar for the entire app.
 * Controls switching between views.
 *
 */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener, LocationListener, Serializable {

	/**
	 * One set of fields per tab position, first to fifth. The switches below pick among them by the
	 * current tab's tag, 0 to 4 in TAB_TAGS, because a locked tab left out shifts the host's indexes.
	 */
	static final List<String> TAB_TAGS = Arrays.asList("first", "second", "third", "fourth", "fifth");
	/**
	 * Icons of the five tab positions; a field stays null while its tab is locked. The selected
	 * tab's drawable carries a tint filter, and both onCreate and onTabChanged clear the filter on
	 * every non-null one before tinting again.
	 */
	Drawable firstTabDrawable,secondTabDrawable,thirdTabDrawable,fourthTabDrawable,fifthTabDrawable;
	/**
	 * Names read from AppSplash in onCreate. A name equal to "Feature Locked" keeps any tab out of
	 * the host, and the fourth and fifth tabs are also left out when the name is "Locked".
	 */
	String firstTabName,secondTabName,thirdTabName,fourthTabName,fifthTabName;
	TabHost tabHost;
	/**
	 * A spec stays null when its tab is locked, and refreshTab uses the null checks to tell which
	 * tab positions exist in the host.
	 */
	TabHost.TabSpec firstTabSpec = null;
	TabHost.TabSpec secondTabSpec = null;
	TabHost.TabSpec thirdTabSpec = null;
	TabHost.TabSpec fourthTabSpec = null;
	TabHost.TabSpec fifthTabSpec = null;
	/**
	 * Content intents, one per tab position; refreshTab rebuilds all five so that changed showList
	 * flags or a changed login state pick a different activity.
	 */
	Intent firstTabIntent,secondTabIntent,thirdTabIntent,fourthTabIntent,fifthTabIntent;
	/**
	 * Reused by every inflate below, so it only ever holds the most recently inflated indicator
	 * view.
	 */
	View tabIndicator;
	/**
	 * Set once in onCreate from the telephony service and read through getHandsetId and by the
	 * push tracking request.
	 */
	public static String handsetId;
	/**
	 * Copies of the coordinates in userLocation, refreshed by onLocationChanged.
	 */
	double lat,lon;
	private String provider;
	private static final String TAG = "MainActivity";
	/**
	 * Starts as a placeholder at latitude 0 and longitude 0 in onCreate, then becomes each fix
	 * that onLocationChanged receives; getIntentClassName reads it for code "5".
	 */
	public static Location userLocation;
	public LocationManager locationManager;
	/**
	 * Each flag chooses, inside getIntentClassName, between two activities for one tab code: list
	 * or grid for codes "2", "3", "4", "10", "12" and "22", and list or map for code "5". The
	 * header toggle buttons flip them.
	 */
	private boolean showListPlaces,showListMenu, showListMenuDrinks, showListDataServices, showListDatalist, showListDataProducts, showListDataGeneric;
	/**
	 * Places fetched for the map variant of code "5" and handed to the map activity as the
	 * "details" extra.
	 */
	private List<Place> places; 
	/**
	 * Gradient colours of the header button, derived in onCreate from the header colour; setButton
	 * needs them, so they must be set before the first setButton call.
	 */
	int colorTopButton,colorBottomButton;
	MainSocial social;
	Map <String, String> response;
	/**
	 * Builds the whole screen in one pass: location setup, header styling, tab intents, tabs,
	 * selected tint and header button. Apart from the device id read, everything sits in one try,
	 * so a NullPointerException anywhere in it shows the internet dialog and the activity closes
	 * when the user taps OK.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 
	 super.onCreate(savedInstanceState); 
     setContentView(R.layout.tabbar);
	    TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    // Runs before the try, so a failure here is not turned into the internet dialog below.
	    handsetId = tManager.getDeviceId();
	  try {
	    
	    //GeoWave Starts
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria=new Criteria();
			// An empty Criteria with enabledOnly false returns the best provider even if it is
			// switched off at the moment.
			provider=locationManager.getBestProvider(criteria, false);
			
			// Asks for fixes at most every 3000000 ms (fifty minutes) and 100 m; onResume, which
			// follows onCreate, registers this same listener again with 4000 ms.
			locationManager.requestLocationUpdates( provider, 3000000, 100, this );
			
			// A placeholder keeps userLocation non-null before the first fix, since
			// getIntentClassName reads its coordinates for code "5" further down this method.
			Location l = new Location(provider);
			l.setLatitude(0);
			l.setLongitude(0);
			userLocation = l;
			if (userLocation != null){
				lat = userLocation.getLatitude();
				lon = userLocation.getLongitude();
				// Reports the app opening with the coordinates just copied, which at this point
				// are the placeholder's 0 and 0.
				WebService.getInstance().geoWaveTracking( lat, lon, "appOpenedAndroid", "0" );
			}else {
				lat=0;
				lon=0;
			}
			//GeoWave Ends				
		
	    // Change title color to black for consistency purposes
	    View title = getWindow().findViewById(android.R.id.title);
	    	// The title view is looked up by id and may be absent from the window, so it and its
	    	// parent are checked before use.
	    	if (title != null) {
	    		ViewParent parent = title.getParent();
	    			if (parent != null && (parent instanceof View)) {
	    				View parentView = (View)parent;
	    					// Change the background color
	    					parentView.setBackgroundColor(AppSplash.getHighlightColour());
	    					parentView.setBackgroundColor(Color.parseColor("#000000"));
	    				
	    			}
	    		
	    	}
	    
	  
	// Set up cookie syncing for the web views
	CookieSyncManager.createInstance(this.getApplicationContext());
	
	// The names must be read before the tab blocks below, which compare them against the lock
	// strings.
	firstTabName = AppSplash.getTabBarName1();
	secondTabName = AppSplash.getTabBarName2();
	thirdTabName = AppSplash.getTabBarName3();
	fourthTabName = AppSplash.getTabBarName4();
	fifthTabName = AppSplash.getTabBarName5();
	
	// Map each tab's image file to a bundled drawable resource
	int drawableTabResource1,drawableTabResource2,drawableTabResource3,drawableTabResource4,drawableTabResource5;	
	// Resource ids used when no custom skin is set or when fetching the skin image throws.
	drawableTabResource1 = getImageTabNameDrawable(AppSplash.getTabBarItem1()); 
	drawableTabResource2 = getImageTabNameDrawable(AppSplash.getTabBarItem2()); 
	drawableTabResource3 = getImageTabNameDrawable(AppSplash.getTabBarItem3());	
	drawableTabResource4 = getImageTabNameDrawable(AppSplash.getTabBarItem4()); 
	drawableTabResource5 = getImageTabNameDrawable(AppSplash.getTabBarItem5()); 
	
	
	// Initial view modes (list, grid or map) of the switchable tabs
	showListPlaces = false; 
	// With these values the places tab opens on the map, menus and the data list open as grids,
	// and the generic data list opens as a list; the services and products flags keep the field
	// default false and so open as grids.
	showListMenu = false;
	showListMenuDrinks = false;	
	showListDatalist = false;
	showListDataGeneric = true;
	
	// Getting the enabled functionality for each tab
	
	firstTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality1(), 0); 
	// Built after the flags above because getIntentClassName reads them; the index is the tab
	// position, passed to Login as the "tab" extra for codes "9" and "13".
	secondTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality2(), 1); 
	thirdTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality3(), 2); 
	fourthTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality4(), 3); 
	fifthTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality5(), 4);

		
	// Setting the header to the current logo reference
	TextView myTextView = (TextView) findViewById(R.id.headerText);
	LinearLayout header = (LinearLayout) findViewById(R.id.header);	

		// With no header image URL the header shows the app name over a vertical gradient; with
		// one, the fetched image becomes the header background.
		if ( AppSplash.getHeaderImageURL().equals("") ) {
			myTextView.setText(AppSplash.getApplicationName());
			// A transparent text background lets the header gradient or image show through.
			myTextView.setBackgroundColor(0);
			int colourTop;
			int colourBottom;
			 
			// Black has HSV value 0, so scaling the value would leave both ends black and the
			// gradient flat; fixed colours are used for black instead.
			if ( AppSplash.getHeaderColour() == Color.BLACK ) {
				colourTop = -10395039;
				colourBottom = -15527149;
			} else {
				float[] hsv = new float[3];
				colourTop = AppSplash.getHeaderColour();
				Color.colorToHSV(colourTop, hsv);
				// The top is darkened and the bottom brightened: a header colour with value 0.5
				// gives 0.4 at the top and 0.6 at the bottom, hue and saturation unchanged.
				hsv[2] *= 0.8f; // value component
				colourTop = Color.HSVToColor(hsv);
				
				hsv = new float[3];
				colourBottom = AppSplash.getHeaderColour();
				Color.colorToHSV(colourBottom, hsv);
				hsv[2] *= 1.2f; // value component
				colourBottom = Color.HSVToColor(hsv);
			}
			
	        GradientDrawable gd = new GradientDrawable(
	        		GradientDrawable.Orientation.TOP_BOTTOM,
	                new int[] {colourTop,colourBottom});
	        gd.setCornerRadius(0f);
			header.setBackgroundDrawable(gd);
		} else {
			header.setBackgroundDrawable(DrawableManager.fetchDrawable(AppSplash.getHeaderImageURL(), false));	
			
			// The app name is shown over the header image unless the header text setting is
			// exactly "0".
			if ( AppSplash.getHasHeaderText().equals("0") ) {
				myTextView.setText("");
			} else {
				myTextView.setText(AppSplash.getApplicationName());
			}
			myTextView.setBackgroundColor(0);
		}
	
		// Button colours follow the same scheme but brighter, with factors 1.1 and 1.3: a value of
		// 0.5 gives 0.55 at the top and 0.65 at the bottom.
		if ( AppSplash.getHeaderColour() == Color.BLACK ) {
			colorTopButton = -9276815;
			colorBottomButton = -13421773;
		} else {
			float[] hsv = new float[3];
			colorTopButton = AppSplash.getHeaderColour();
			Color.colorToHSV(colorTopButton, hsv);
			hsv[2] *= 1.1f; // value component
			colorTopButton = Color.HSVToColor(hsv);
			
			hsv = new float[3];
			colorBottomButton = AppSplash.getHeaderColour();
			Color.colorToHSV(colorBottomButton, hsv);
			hsv[2] *= 1.3f; // value component
			colorBottomButton = Color.HSVToColor(hsv);
		}
		
		// Hidden until setButton finds a tab code that has a header action.
		ImageButton myButton = (ImageButton) findViewById(R.id.headerButton);
		myButton.setVisibility(View.INVISIBLE);
		
		// Initialise - in case there was no page passed.
		int tab = 0;
		
		// Reads the tab to show and an optional push message from the intent extras.
		try {
		// Without extras getExtras returns null, the NullPointerException lands in the inner
		// catch, and tab stays 0 with no dialog; an absent "tab" key also gives 0.
		tab = getIntent().getExtras().getInt("tab");
		 
    	// A push message is shown in a dialog that can only be left through OK, and only that
    	// click sends the tracking request.
    	String message = getIntent().getExtras().getString("message");
    	if (message != null) {
    		// The request carries the partner id, the handset id and the coordinates of
    		// userLocation at click time.
    		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            	
                public void onClick(DialogInterface dialog, int id) {
                	//Track only if push clicked
                	String serverURL =  "http://www.push-tracking.example/api/push/pushtracking.aspx?pid=" + AppSplash.getPartnerId() + "&hid=" + handsetId + "&pcTitle=androidPushTab&pcid=0&lat=" + userLocation.getLatitude() + "&lon=" + userLocation.getLongitude();                    
                    // Any failure of the request is only logged, and the dialog is cancelled in
                    // either case.
                    HttpGet httpget = new HttpGet(serverURL);
                    HttpClient httpclient = new DefaultHttpClient();
                    try {
                        httpclient.execute(httpget);
                    } catch (Exception e) {
                    	Log.v("PushServerError",e.getMessage());
                    }
                	dialog.cancel();
                }
            });
           AlertDialog alert11 = builder.create();
           alert11.show();
    		
    	}
		}catch (Exception e) {
			// Do nothing - if there was no page passed.
		}
		// The activity TabHost
		tabHost = (TabHost) findViewById(android.R.id.tabhost);		
		// The widget background is set before the tabs are added and each tab later gets its own
		// indicator background.
		tabHost.getTabWidget().setBackgroundColor(Color.BLACK);
		
		
		
		// Add each tab unless it is locked
		if(!firstTabName.equals("Feature Locked")){
		
			// The tag must match entry 0 of TAB_TAGS, because the switches pick the tab's fields
			// by tag. With the first tab locked, the second tab sits at host index 0 while its tag
			// still maps to case 1.
			firstTabSpec = tabHost.newTabSpec("first");
			// A fresh indicator view per tab, because one view cannot sit in two tabs.
			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			// Use the custom skin icon if available, otherwise the bundled one
			if (AppSplash.useCustomSkin) {
				// The custom skin image is fetched from its configured name; if the fetch throws,
				// the bundled icon chosen by getImageTabNameDrawable is used instead.
				try {
					firstTabDrawable = DrawableManager.fetchDrawable(
							AppSplash.getTabBarItem1(), false);
				}catch(Exception e){
					firstTabDrawable = this.getResources().getDrawable(drawableTabResource1);	
				}
				
			} else {
				firstTabDrawable = this.getResources().getDrawable(drawableTabResource1);
			}
		
			ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageDrawable(firstTabDrawable);
			
			TextView tabText = (TextView) tabIndicator.findViewById(R.id.tabText);
			tabText.setText(firstTabName);
			
			firstTabSpec.setIndicator(tabIndicator);
			
			// The host starts this intent as the tab's activity when the tab is first shown.
			firstTabSpec.setContent(firstTabIntent);
			tabHost.addTab(firstTabSpec);
		}

		if(!secondTabName.equals("Feature Locked")){
		
			secondTabSpec = tabHost.newTabSpec("second");
			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			// Use the custom skin icon if available, otherwise the bundled one
			if (AppSplash.useCustomSkin) {
				try {
					secondTabDrawable = DrawableManager.fetchDrawable(
							AppSplash.getTabBarItem2(), false);
				}catch(Exception e){
					secondTabDrawable = this.getResources().getDrawable(drawableTabResource2);	
				}
			
			} else {
			secondTabDrawable = this.getResources().getDrawable(drawableTabResource2);
			}
		
			ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageDrawable(secondTabDrawable);
			
			TextView tabText = (TextView) tabIndicator.findViewById(R.id.tabText);
			tabText.setText(secondTabName);
			
			secondTabSpec.setIndicator(tabIndicator);
			
			secondTabSpec.setContent(secondTabIntent);
			tabHost.addTab(secondTabSpec);		
		}
		
		if(!thirdTabName.equals("Feature Locked")){
			
			thirdTabSpec = tabHost.newTabSpec("third");
			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			// Use the custom skin icon if available, otherwise the bundled one
			if (AppSplash.useCustomSkin) {
				try{
					thirdTabDrawable = DrawableManager.fetchDrawable(
							AppSplash.getTabBarItem3(), false);					
				}catch(Exception e){
					thirdTabDrawable = this.getResources().getDrawable(drawableTabResource3);
				}
				
			} else {
				thirdTabDrawable = this.getResources().getDrawable(drawableTabResource3);
			}
		
			ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageDrawable(thirdTabDrawable);
			
			TextView tabText = (TextView) tabIndicator.findViewById(R.id.tabText);
			tabText.setText(thirdTabName);
			
			thirdTabSpec.setIndicator(tabIndicator);
			
			thirdTabSpec.setContent(thirdTabIntent);
			tabHost.addTab(thirdTabSpec);
		}
	
		if(!fourthTabName.equals("Feature Locked")){
			
			// Only the fourth and fifth tabs are also left out for the shorter "Locked" name.
			if(!fourthTabName.equals("Locked")){
				
				fourthTabSpec = tabHost.newTabSpec("fourth");
				tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
				// Use the custom skin icon if available, otherwise the bundled one
				if (AppSplash.useCustomSkin) {
					try{
						fourthTabDrawable = DrawableManager.fetchDrawable(
								AppSplash.getTabBarItem4(), false);
					}catch(Exception e){
						fourthTabDrawable = this.getResources().getDrawable(drawableTabResource4);
					}
				
				} else {
				fourthTabDrawable = this.getResources().getDrawable(drawableTabResource4);
				}
		
				ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
				icon.setImageDrawable(fourthTabDrawable);
				
				TextView tabText = (TextView) tabIndicator.findViewById(R.id.tabText);
				tabText.setText(fourthTabName);
				
				fourthTabSpec.setIndicator(tabIndicator);
				
				fourthTabSpec.setContent(fourthTabIntent);
				tabHost.addTab(fourthTabSpec);
			}
		}
		if(!fifthTabName.equals("Feature Locked")){
			
			if(!fifthTabName.equals("Locked")){
				
				fifthTabSpec = tabHost.newTabSpec("fifth");
				tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
				// Use the custom skin icon if available, otherwise the bundled one
				if (AppSplash.useCustomSkin) {
					try{
						fifthTabDrawable = DrawableManager.fetchDrawable(
								AppSplash.getTabBarItem5(), false);
					}catch(Exception e){
						
						fifthTabDrawable = this.getResources().getDrawable(drawableTabResource5);
					}
					
				} else {
				fifthTabDrawable = this.getResources().getDrawable(drawableTabResource5);
				}
		
				ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
				icon.setImageDrawable(fifthTabDrawable);
				
				TextView tabText = (TextView) tabIndicator.findViewById(R.id.tabText);
				tabText.setText(fifthTabName);
				
				fifthTabSpec.setIndicator(tabIndicator);
				
				fifthTabSpec.setContent(fifthTabIntent);
				tabHost.addTab(fifthTabSpec);
			}
		}
		
		
		// Switch to the requested tab
		tabHost.setCurrentTab(tab);
		
		// Registered only after the initial selection, so onTabChanged does not run for it; the
		// switch further down tints the first selected tab instead. An index from the intent that
		// is beyond the last added tab leaves the selection unchanged.
		tabHost.setOnTabChangedListener(this);
		
		// To update the color of the tab according to the colour of the tabbar
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
	     { 
	       // Casts each tab's view to RelativeLayout; an indicator layout with another root type
	       // would throw ClassCastException, which the NullPointerException handler does not
	       // catch.
	       RelativeLayout tabxx = (RelativeLayout) tabHost.getTabWidget().getChildAt(i); //Unselected Tabs
	       tabxx.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator));
	     } 
		
		// we need to clear color filter of everything so that the colour changes refresh on screen
		if(firstTabDrawable != null){ firstTabDrawable.clearColorFilter(); }
		// Clearing every filter first leaves only the selected tab tinted; null drawables belong
		// to locked tabs.
		if(secondTabDrawable != null){ secondTabDrawable.clearColorFilter(); }
		if(thirdTabDrawable != null){ thirdTabDrawable.clearColorFilter(); }
		if(fourthTabDrawable != null){ fourthTabDrawable.clearColorFilter(); }
		if(fifthTabDrawable != null){ fifthTabDrawable.clearColorFilter(); }
		
		// To update the icon to the correct states for the tab bar
		switch (TAB_TAGS.indexOf(tabHost.getCurrentTabTag())){
		
		// Cases follow the tag's position in TAB_TAGS, not the host index. With no tab added the
		// current tag is null, indexOf gives -1 and no case runs.
		case 0:
			// MULTIPLY scales each colour channel of the icon by the tint, so white areas take the
			// tint colour and black stays black; for example a white pixel under a red tint
			// becomes red.
			PorterDuffColorFilter filter = new PorterDuffColorFilter(
	                 AppSplash.getTintColor(), PorterDuff.Mode.MULTIPLY);

			firstTabDrawable.setColorFilter(filter);
			// The icon shown in the tab bar is this same Drawable object, so the colour filter set
			// above changes the visible icon in place.
			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageDrawable(firstTabDrawable);
			firstTabSpec.setIndicator(tabIndicator);			
			// show button
			setButton(myButton, AppSplash.getTabBarFunctionality1());
			
			break;
			
		case 1:
			PorterDuffColorFilter filter2 = new PorterDuffColorFilter(
	                 AppSplash.getTintColor(), PorterDuff.Mode.MULTIPLY);

			secondTabDrawable.setColorFilter(filter2);
			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			ImageView icon2 = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon2.setImageDrawable(secondTabDrawable);
			secondTabSpec.setIndicator(tabIndicator);		
			// show button
			setButton(myButton, AppSplash.getTabBarFunctionality2());
			break;
			
		case 2:
			PorterDuffColorFilter filter3 = new PorterDuffColorFilter(
	                 AppSplash.getTintColor(), PorterDuff.Mode.MULTIPLY);

			thirdTabDrawable.setColorFilter(filter3);
			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			ImageView icon3 = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon3.setImageDrawable(thirdTabDrawable);
			thirdTabSpec.setIndicator(tabIndicator);		
				
			// show button
			setButton(myButton, AppSplash.getTabBarFunctionality3());
			break;
			
		case 3:
			PorterDuffColorFilter filter4 = new PorterDuffColorFilter(
	                 AppSplash.getTintColor(), PorterDuff.Mode.MULTIPLY);

			fourthTabDrawable.setColorFilter(filter4);
			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			ImageView icon4 = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon4.setImageDrawable(fourthTabDrawable);
			fourthTabSpec.setIndicator(tabIndicator);		
			
			// show button
			setButton(myButton, AppSplash.getTabBarFunctionality4());
			break;
			
		case 4:
			PorterDuffColorFilter filter5 = new PorterDuffColorFilter(
	                 AppSplash.getTintColor(), PorterDuff.Mode.MULTIPLY);

			fifthTabDrawable.setColorFilter(filter5);
			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			ImageView icon5 = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon5.setImageDrawable(fifthTabDrawable);
			fifthTabSpec.setIndicator(tabIndicator);					
				
			// show button
			setButton(myButton, AppSplash.getTabBarFunctionality5());
			break;
		}
		
		// Registration with the web service runs last, after the tab bar is in place.
		WebService.getInstance().registerHandset();
	    
	  }catch (NullPointerException e){
		  
			// Any NullPointerException in the block above is treated as a missing connection; the
			// dialog cannot be dismissed except through OK, which finishes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	    	builder.setMessage("Hey! You need an internet connection if you want to use this app.")
	    	.setCancelable(false)
	    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {

		    			dialog.cancel();
		    			MainActivity.this.finish();
	    			}
	    		});
	    	AlertDialog alert = builder.create();
	    	alert.show();
	  }
	      
	}	
 
 
 /**
  * Re-registers this listener for fixes every 4000 ms and 100 m, and rebuilds the tabs once when
  * another screen has asked for it through AppSplash, clearing that request afterwards.
  */
 @Override
protected void onResume() {
	 locationManager.requestLocationUpdates( provider, 4000, 100, this );
	if (AppSplash.shouldRefreshMainActivity()) {
		refreshTab();
		AppSplash.setRefreshMainActivity(false);
	}
	  
	super.onResume();
}
 
 @Override
protected void onPause() {
 	 // Stops fixes while the activity is paused; onResume registers the listener again.
 	 locationManager.removeUpdates(this);
	super.onPause();
}

 /**
  * Each fix replaces the static location and is passed to the social module as well, so both see
  * the same position.
  */
 public void onLocationChanged(Location location) {
	 userLocation = location;
	 MainSocial.getInstance().setUserLocation(location);
	 lat = userLocation.getLatitude();
	 lon = userLocation.getLongitude();
	 Log.v("Location","Location updated!!!");
 }
  
 public void onProviderDisabled(String provider) {
	    Toast.makeText(this, "Disabled provider " + provider, Toast.LENGTH_SHORT).show();
 }


 public void onProviderEnabled(String provider) {
	    Toast.makeText(this, "Enabled new provider " + provider, Toast.LENGTH_SHORT).show();
 }


 public void onStatusChanged(String provider, int status, Bundle extras) {
  	  
 } 
 
 /**
  * Null until a MainActivity has run onCreate, then the placeholder at 0,0 until the first real
  * fix arrives.
  */
 public static Location getUserLocation() {

	 return userLocation;
	 
 }
 
 /**
  * Null until a MainActivity has run onCreate.
  */
 public static String getHandsetId() {

	 return handsetId;
	 
 }
 /**
  * Runs on every tab switch, including the switches refreshTab makes: clears all icon tints, tints
  * the now-current tab's icon and sets the header button for that tab's code. The current tag is
  * read from the host, and the case is picked by its position in TAB_TAGS.
  */
 public void onTabChanged(String tabId) {
	 
	 getResources();
	 
	 if(firstTabDrawable != null){firstTabDrawable.clearColorFilter();}
		if(secondTabDrawable != null){secondTabDrawable.clearColorFilter();};
		if(thirdTabDrawable != null){thirdTabDrawable.clearColorFilter();};
		if(fourthTabDrawable != null){fourthTabDrawable.clearColorFilter();};
		if(fifthTabDrawable != null){fifthTabDrawable.clearColorFilter();};
   // One filter object is built and shared with whichever tab is current.
   PorterDuffColorFilter filter = new PorterDuffColorFilter(
                   AppSplash.getTintColor(), PorterDuff.Mode.MULTIPLY);
	 // One indicator is inflated per call and used only by the case that runs.
	 tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
	 ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
	 ImageButton myButton = (ImageButton) findViewById(R.id.headerButton);
	 
	
	// To update the icon to the correct states for the tab bar
	switch (TAB_TAGS.indexOf(tabHost.getCurrentTabTag())) {
	// A tag not in TAB_TAGS gives -1 and leaves every icon untinted and the button as it was.
	case 0:
		firstTabDrawable.setColorFilter(filter);
		icon.setImageDrawable(firstTabDrawable);
		firstTabSpec.setIndicator(tabIndicator);		
		// show button
		setButton(myButton, AppSplash.getTabBarFunctionality1());
		
		break;
	case 1:
		secondTabDrawable.setColorFilter(filter);
		icon.setImageDrawable(secondTabDrawable);
		secondTabSpec.setIndicator(tabIndicator);		
		// show button
		setButton(myButton, AppSplash.getTabBarFunctionality2());
		
		break;
	case 2: 
		thirdTabDrawable.setColorFilter(filter);
		icon.setImageDrawable(thirdTabDrawable);
		thirdTabSpec.setIndicator(tabIndicator);			
		// show button
		setButton(myButton, AppSplash.getTabBarFunctionality3());
		
		break;
	case 3:
		fourthTabDrawable.setColorFilter(filter);
		icon.setImageDrawable(fourthTabDrawable);
		fourthTabSpec.setIndicator(tabIndicator);				
		// show button
		setButton(myButton, AppSplash.getTabBarFunctionality4());
		
		break;
		
	case 4:
		fifthTabDrawable.setColorFilter(filter);
		icon.setImageDrawable(fifthTabDrawable);
		fifthTabSpec.setIndicator(tabIndicator);					
		// show button
		setButton(myButton, AppSplash.getTabBarFunctionality5());
		
		break;
			
	}
 }
	  
	  /* 
	 * Functionality to display the correct tab images
	 * based on what file the server is saying should be used.
	 *  
	 **/
	private int getImageTabNameDrawable(String image) {
        
		// Maps the image file name the server gives for a tab to a bundled icon by exact,
		// case-sensitive comparison; for example "checkin.png" gives the loyalty icon and
		// "basiclist.png" the shopping bag icon. A null name throws NullPointerException.
		int drawable;
		
			if (image.equals("homepage.png")) {
				drawable = R.drawable.icontabbarhome;	
			} else if (image.equals("places.png")) {
				drawable = R.drawable.icontabbarplaces;	
			} else if (image.equals("menu.png")) {
				drawable = R.drawable.icontabbarmenu;	
			} else if (image.equals("drinks.png")) {
				drawable = R.drawable.icontabbardrinks;	
			} else if (image.equals("coffee.png")) {
				drawable = R.drawable.icontabbarcoffee;		
			} else if (image.equals("social.png")) {
				drawable = R.drawable.icontabbarsocial;
			} else if (image.equals("voucher.png")) {
				drawable = R.drawable.icontabbarvoucher;	
			} else if (image.equals("feedback.png")) {
				drawable = R.drawable.icontabbarfeedback;	
			} else if (image.equals("checkin.png")) {
				drawable = R.drawable.icontabbarloyalty;
			} else if (image.equals("calendar.png")) {
				drawable = R.drawable.icontabbarcalendar;
			} else if (image.equals("services.png")) {
				drawable = R.drawable.icontabbarservices;
			} else if (image.equals("products.png")) {
				drawable = R.drawable.icontabbarproducts;
			} else if (image.equals("booking.png")) {
				drawable = R.drawable.icontabbarbooking;
			} else if (image.equals("audio.png")) {
				drawable = R.drawable.icontabbaraudio;
			} else if (image.equals("photos.png")) {
				drawable = R.drawable.icontabbarphotos;
			} else if (image.equals("video.png")) {
				drawable = R.drawable.icontabbarvideo;
			} else if (image.equals("newspaper.png")) {
				drawable = R.drawable.icontabbarnewspaper;
			} else if (image.equals("idcard.png")) {
				drawable = R.drawable.icontabbaridcard;
			} else if (image.equals("me.png")) {
				drawable = R.drawable.icontabbarme;
			}  else if (image.equals("star.png")) {
				drawable = R.drawable.icontabbarstar;
			} else if (image.equals("basiclist.png")) {
				drawable = R.drawable.icontabshoppingbag;
			} else if (image.equals("catlist.png")) {
				drawable = R.drawable.icontabbarcatlist;
			} else if (image.equals("inbox.png")) {
				drawable = R.drawable.icontabbarinbox;
			} else if (image.equals("dots.png")) {
				drawable = R.drawable.dots;
			} else if (image.equals("localresource.png")) {
				drawable = R.drawable.icontabbarlocalresource;
			} else if (image.equals("09-chat-2.png")) {
				drawable = R.drawable.icontabbarrefer;
			} else {
				// Any name not listed above gets the lock icon.
				drawable = R.drawable.icontabbarlock;	
			}
		
		return drawable;
	}

	
	/**
	 * Turns a tab's code string into the intent for that tab, choosing between list, grid or map
	 * activities from the showList flags and between Login and the member screens from the
	 * logged-in user. Codes are matched with equals, so they must match exactly; a code not listed
	 * falls through to HomeActivity, and a null code throws NullPointerException.
	 */
	public Intent getIntentClassName(String functionality, int tab) {
		
		Intent intent = null;
		
			
			if ( functionality.equals("1") ) {
				intent = new Intent(this,VoucherActivity.class);
			} else if ( functionality.equals("2") ) {
				// The same list id goes to the list and the grid activity, so flipping the flag
				// changes only the activity that shows it.
				if(showListDataServices) {
					intent = new Intent(this,DataItemsActivity.class);
					String dataListID = AppSplash.getDataListServicesID();
			    	intent.putExtra("dataListID", dataListID);
			    	
				} else {
					intent = new Intent(this,GridDataItemsActivity.class);
					String dataListID = AppSplash.getDataListServicesID();
			    	intent.putExtra("dataListID", dataListID);
				}
			} else if ( functionality.equals("3") ) {
				if(showListDataProducts) {
					intent = new Intent(this,DataItemsActivity.class);
					String dataListID = AppSplash.getDataListProductsID();
			    	intent.putExtra("dataListID", dataListID);
				} else {
					intent = new Intent(this,GridDataItemsActivity.class);
					String dataListID = AppSplash.getDataListProductsID();
			    	intent.putExtra("dataListID", dataListID);
				}
				
			}  else if ( functionality.equals("4") ) {
				if(showListDataGeneric) {
					intent = new Intent(this,DataItemsActivity.class);
					String dataListID = AppSplash.getDataListGenericID();
			    	intent.putExtra("dataListID", dataListID);
				} else {
					intent = new Intent(this,GridDataItemsActivity.class);
					String dataListID = AppSplash.getDataListGenericID();
			    	intent.putExtra("dataListID", dataListID);
				}
				
			}else if ( functionality.equals("5") ) {
				if(showListPlaces) {
					intent = new Intent(this,PlacesActivity.class);
					
				} else {
					
					
					// Fetches every place around the current user location before the map intent
					// is built, so this call runs each time the intents are rebuilt while the map
					// view is chosen.
					this.places = WebService.getInstance().getPlaces(getUserLocation().getLatitude(), getUserLocation().getLongitude(), "all", this);
					intent = new Intent(this,MapFullScreenActivity.class);
					
					// The whole list travels inside the intent as a Serializable extra.
					intent.putExtra("details", (Serializable) this.places);					
			
				}
				
			} else if ( functionality.equals("6") ) {
				intent = new Intent(this,EventsActivity.class);
				
			} else if ( functionality.equals("9") ) {
				
				// Without a logged-in user the tab shows Login, told which tab it belongs to and,
				// through "edit", that it stands for the profile editor; code "13" does the same
				// with "edit" false for the inbox.
				if(MainSocial.getLoggedInUser() == null) {
				
					intent = new Intent(this,Login.class);
					intent.putExtra("tab",tab);
					intent.putExtra("edit", true);
				
				} else {
					
					intent = new Intent(this,EditUserProfile.class);
				
				}
				
			} else if ( functionality.equals("10") ) {
				
				if(showListMenu) {
					
					intent = new Intent(this,MenuActivity.class);
					String type = "food";
					intent.putExtra("type", type);
					
				} else {
					
					intent = new Intent(this, GridMenuActivity.class);
					String type = "food";
					intent.putExtra("type", type);
					
				}
				
			} else if ( functionality.equals("11") ) {
				
				intent = new Intent(this,WebViewActivity.class);
				String url = AppSplash.getSocialUrl();
				
	        	// CLEAR_TOP is set only for this web view tab and for code "39".
	        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intent.putExtra("url", url);

				Log.v(TAG, "URL SOCIAL: "+url);
				
			} 			
			else if ( functionality.equals("12") ) {
				if(showListMenuDrinks) {
				intent = new Intent(this,MenuActivity.class);
				String type = "drink";
				intent.putExtra("type", type);
				} else {
					intent = new Intent(this, GridMenuActivity.class);
					String type = "drink";
					intent.putExtra("type", type);
					
				}				
			} else if ( functionality.equals("13") ) {
				
				if(MainSocial.getLoggedInUser() == null) {
				
					intent = new Intent(this,Login.class);
					intent.putExtra("tab",tab);
					intent.putExtra("edit", false);
				
				} else {
					
					intent = new Intent(this,ViewInboxList.class);
				
				}
				
				
			} else if ( functionality.equals("15") ) {
				
				
				intent = new Intent(this,ShowPicturesActivity.class);
				String type = "1";
				intent.putExtra("type", type);
				
			} else if ( functionality.equals("16") ) {
				
				
				intent = new Intent(this,MediaItemsActivity.class);
				String type = "2"; 
				intent.putExtra("type", type);
				Log.v(TAG, "MEDIA TYPE: "+ type);
				
			} else if ( functionality.equals("17") ) {
				
				intent = new Intent(this,LoyaltyActivity.class);
				
			} else if ( functionality.equals("18") ) {
				
				intent = new Intent(this,WebViewActivity.class);
				// The URL comes from the web service singleton at the time the intents are built.
				String url = WebService.getInstance().feedback();
				
				intent.putExtra("url", url);

				Log.v(TAG, "URL FEEDBACK: "+url);
				
			} else if ( functionality.equals("19") ) {
				
				intent = new Intent(this,SearchActivity.class);
				String url = WebService.getInstance().feedback();
				
				intent.putExtra("url", url);

				Log.v(TAG, "URL FEEDBACK: "+url);
				
			} else if ( functionality.equals("20") ) {
				
				
				intent = new Intent(this,MediaItemsActivity.class);
				String type = "3";
				intent.putExtra("type", type);
				Log.v(TAG, "MEDIA TYPE: "+ type);
				
			} else if ( functionality.equals("22") ) {
				if(!showListDatalist) {
					intent = new Intent(this,GridDataItemsManagerActivity.class);
				}else{
					intent = new Intent(this,DataItemsManagerActivity.class);	
				}
			}else if ( functionality.equals("23") ) {
				
				intent = new Intent(this,HomeActivity.class);
				
			}   
			 else if ( functionality.equals("25") ) {
				
				intent = new Intent(this,WebViewActivity.class);
				String url = WebService.getInstance().booking();
				
				intent.putExtra("url", url);
				Log.v(TAG, "URL booking: "+url);
				
			} else if ( functionality.equals("26") ) {
				
				intent = new Intent(this,RSSItemsActivity.class);
				
			}  else if ( functionality.equals("28") ) {
				
				intent = new Intent(this,WebViewActivity.class);
				String url = WebService.getInstance().aboutMe();
				
				intent.putExtra("url", url);
				Log.v(TAG, "URL ABOUT ME: "+url);
				
			} else if ( functionality.equals("107") ) {
				
				// Loads the page group before opening the page view without a fixed page
				WebService.getInstance().getHTMLPagesGroup(this);
				// Page id -1 is passed with the page group just loaded, instead of a fixed page.
				intent = new Intent(this, HTMLPageWebViewActivity.class);
				
				intent.putExtra("pageID", -1);
				intent.putExtra("showHeader", "no");
				// The activity itself goes in as a Serializable extra, which compiles because
				// MainActivity implements Serializable.
				intent.putExtra("mainActivity", this);
				
			}else if ( functionality.equals("30") ) {

				intent = new Intent(this,DataItemsManager2Activity.class);
				
			}else if ( functionality.equals("31") ) {
				
				intent = new Intent(this,ViewPeopleList.class);
				
			}else if ( functionality.equals("32") ) {
				
				intent = new Intent(this,DataItemsTier3Activity.class);
				
			}else if ( functionality.equals("33") ) {
				
				intent = new Intent(this,ViewPeopleList.class);
				
			}else if ( functionality.equals("38") ) {
				
				intent = new Intent(this,HTMLPageListActivity.class);
				
			}else if ( functionality.equals("39") ) {
				
				// If the page group cannot be loaded or is empty, the exception is swallowed and
				// the intent carries no page id, so the page view shows the group's first page.
				try{
					// If this call throws, intent is still null and the method returns null; if
					// the list is empty, get(0) throws after the other extras are set, and the
					// intent goes out without "pageID".
					List<HTMLPage> htmlPages = WebService.getInstance().getHTMLPagesGroup(this);
					 intent = new Intent(this, HTMLPageWebViewActivity.class);
				    
				    intent.putExtra("showHeader", "no");
				    intent.putExtra("mainActivity", this);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("pageID", htmlPages.get(0).getId());				
				}catch(Exception e){
					//skip
				}
				
			}else if ( functionality.equals("41") ) {
				
				intent = new Intent(this,MoreListActivity.class);
				
			}else if ( functionality.equals("42") ) {
				
				intent = new Intent(this,WebViewActivity.class);
				String url = AppSplash.getWebURL();
				
				intent.putExtra("url", url);
				
			}else if ( functionality.equals("43") ) {
				
				intent = new Intent(this,WebViewActivity.class);
				String url = AppSplash.getReferFriends();
				
				intent.putExtra("url", url);
			
				Log.v("Refer", "URL"+url);
				
			} else {
				
				// Unknown codes open the home screen, like code "23".
				intent = new Intent(this,HomeActivity.class);
				
			}
		
			return intent;
		}

	
	/**
	 * Rebuilds the intents before selecting the tab, so the tab picked here already runs the
	 * activity its code and flags now choose.
	 */
	public void switchTab(int tab, boolean edit){
		refreshTab();
	    tabHost.setCurrentTab(tab);
	    
	}
	
	/**
	 * After logout the intents are rebuilt, so codes "9" and "13" switch back to Login; both
	 * branches refresh, the first also clears the pending refresh request.
	 */
	public void logOut() {
		
		
		MainSocial.getInstance().logOut();
		AppSplash.getInstance();
		if (AppSplash.shouldRefreshMainActivity()) {
			refreshTab();
			AppSplash.setRefreshMainActivity(false);
		} else {
			refreshTab();
		}
	}
	
	/**
	 * Rebuilds all five intents, gives the current tab its new intent, and moves away from and
	 * back to it so the host shows that tab again with the new intent. Each move fires
	 * onTabChanged, so the tint and header button end up set for the tab that was current on
	 * entry.
	 */
	public void refreshTab(){
		/*
		 * refresh tabs - how this works is when tabs are created in MainActivity.java
		 * firstTabSpec, secondTabSpec etc need to be created.  Add a new case below and
		 * add new code to use it.
		 */
		
		firstTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality1(), 0); 
		secondTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality2(), 1); 
		thirdTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality3(), 2); 
		fourthTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality4(), 3); 
		fifthTabIntent = getIntentClassName(AppSplash.getTabBarFunctionality5(), 4);
		// Host index of the current tab, used to come back to it at the end.
		int tab = tabHost.getCurrentTab();
		int spec = TAB_TAGS.indexOf(tabHost.getCurrentTabTag());
		//need to check getCurrentTab, or the last tab will cycle to first
		
		if(firstTabSpec != null && tab != 0){
			// Steps away from the current tab, to the first tab when the current one is not index
			// 0, else to the next existing spec. Example with five tabs and the third current: the
			// first tab gets its new intent and is selected, then the third gets its new intent
			// and is selected again.
			firstTabSpec.setContent(firstTabIntent);
			tabHost.setCurrentTab(0);
		}else if(secondTabSpec != null){
			
			secondTabSpec.setContent(secondTabIntent);
			tabHost.setCurrentTab(1);
		}else if(thirdTabSpec != null){
			thirdTabSpec.setContent(thirdTabIntent);
			tabHost.setCurrentTab(2);
		}else if(fourthTabSpec != null){
			fourthTabSpec.setContent(fourthTabIntent);
			tabHost.setCurrentTab(3);
		}else if(fifthTabSpec != null){
			fifthTabSpec.setContent(fifthTabIntent);
			tabHost.setCurrentTab(4);
		}
		// The current tab's spec gets its new intent while another tab is showing, so returning to
		// it uses that intent.
		if(spec==0){
			firstTabSpec.setContent(firstTabIntent);
		}else if(spec==1){
			secondTabSpec.setContent(secondTabIntent);
		}else if(spec == 2){
			thirdTabSpec.setContent(thirdTabIntent);
		}else if(spec == 3){
			fourthTabSpec.setContent(fourthTabIntent);
		}else if(spec == 4){
			fifthTabSpec.setContent(fifthTabIntent);
		}
		// Returns to the host index saved on entry.
		tabHost.setCurrentTab(tab);
		   
		
	}
	/**
	 * Styles the header button as a gradient that reverses while pressed, then shows it with the
	 * action for the given tab code or hides it. The flag-toggle codes also attach a click
	 * listener that flips their flag and refreshes the tabs.
	 */
	private void setButton(ImageButton myButton, String functionality) {
		
		myButton.setBackgroundResource(android.R.drawable.btn_default_small);
		
				GradientDrawable gd = new GradientDrawable(
		                GradientDrawable.Orientation.TOP_BOTTOM,
		                new int[] {colorTopButton,colorBottomButton});
				gd.setCornerRadius(8f);
		       
		        GradientDrawable gdFocus = new GradientDrawable(
		                GradientDrawable.Orientation.TOP_BOTTOM,
		                new int[] {colorBottomButton,colorTopButton});
		        gdFocus.setCornerRadius(8f);
		        
				// StateListDrawable takes the first state set that matches, so the not-pressed and
				// pressed entries cover every case between them.
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { -android.R.attr.state_pressed },  gd); // not pressed
			 	
				states.addState(new int[] { android.R.attr.state_pressed }, gdFocus); // selected
				
		    	myButton.setBackgroundDrawable(states);
		    	
		    	// check any exceptions or functionality which are special, like map/list view and auto select list
		    	if(functionality.equals("5")){
		    		
		    		//put the correct view on the button first
		    		setPlacesButton(myButton);
		    		
				} else if(functionality.equals("12")) {
				
					//put the correct view on the button first
					setMenuDrinksButton(myButton);
					
				} else if(functionality.equals("10")) {
					//put the correct view on the button first
					setMenuButton(myButton);
					
				} else if(functionality.equals("23")){
					setHomeButton(myButton);

		    		
				}else if(functionality.equals("39")){
					setHomeButton(myButton);

		    		
				}
				else if(functionality.equals("22")){
					setDataListButton(myButton);

		    		
				}
				else if(functionality.equals("4")){
					setDataListGenericButton(myButton);

		    		
				}else if(functionality.equals("2")){
					setDataListServices(myButton);

		    		
				}else if(functionality.equals("3")){
					setDataListProducts(myButton);

		    		
				}
				else {
		    				// Every other code hides the button; a listener left from an earlier
		    				// tab stays attached, but a hidden view takes no clicks.
		    				myButton.setVisibility(View.INVISIBLE);
		    			}
		  			  	
		
	}

	
	
	/**
	 * The icon shows the view the click will switch to: the map icon while the list is showing,
	 * the list icon while the map is.
	 */
	private void setPlacesButton(ImageButton myButton) {
		myButton.setVisibility(View.VISIBLE);
		if(showListPlaces) {
		    myButton.setImageResource(R.drawable.iconmap);
		} else {
			myButton.setImageResource(R.drawable.iconlist);
		}
		myButton.invalidate();
		// Reads and writes the field, not a copy, so the new value is what getIntentClassName sees
		// during the refresh.
		myButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(showListPlaces) {
		    		showListPlaces = false;
		    		myButton.setImageResource(R.drawable.iconlist);
		    	} else {
		    		showListPlaces = true;
		    		myButton.setImageResource(R.drawable.iconmap);
		    	}
			    myButton.invalidate();
			    // If refreshTab switches tabs, onTabChanged runs setButton again, which attaches a
			    // new listener and sets the icon from the flag's new value.
			    refreshTab();
				
			}
		});			

	}
	
	/**
	 * Toggles the food menu between MenuActivity and GridMenuActivity for code "10", then
	 * refreshes the tabs so the new choice takes effect.
	 */
	private void setMenuButton(ImageButton myButton) {
		myButton.setVisibility(View.VISIBLE);
		if(showListMenu) {
	    	myButton.setImageResource(R.drawable.icongrid);
		} else {
			myButton.setImageResource(R.drawable.iconlist);
		}
		myButton.invalidate();
		myButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			if(showListMenu) {
	    		showListMenu = false;
	    		myButton.setImageResource(R.drawable.icongrid);
	    	} else {
	    		showListMenu = true;
	    		myButton.setImageResource(R.drawable.iconlist);
	    	}
		    myButton.invalidate();
		    refreshTab();
		    
		}
	});	

}
	
	/**
	 * Same toggle as the food menu, for the drinks menu of code "12".
	 */
	private void setMenuDrinksButton(ImageButton myButton) {
		myButton.setVisibility(View.VISIBLE);
		if(showListMenuDrinks) {
	    	myButton.setImageResource(R.drawable.icongrid);
		} else {
			myButton.setImageResource(R.drawable.iconlist);
		}
		myButton.invalidate();
		myButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			if(showListMenuDrinks) {
	    		showListMenuDrinks = false;
	    		myButton.setImageResource(R.drawable.icongrid);
	    	} else {
	    		showListMenuDrinks = true;
	    		myButton.setImageResource(R.drawable.iconlist);
	    	}
		    myButton.invalidate();
		    refreshTab();
			
		}
	});		

}
	/**
	 * Toggles code "22" between the list and grid data list manager activities, then refreshes the
	 * tabs.
	 */
	private void setDataListButton(ImageButton myButton) {
		myButton.setVisibility(View.VISIBLE);
		if(showListDatalist) {
	    	myButton.setImageResource(R.drawable.icongrid);
		} else {
			myButton.setImageResource(R.drawable.iconlist);
		}
		myButton.invalidate();
		myButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			if(showListDatalist) {
	    		showListDatalist = false;
	    		myButton.setImageResource(R.drawable.icongrid);
	    	} else {
	    		showListDatalist = true;
	    		myButton.setImageResource(R.drawable.iconlist);
	    	}
		    myButton.invalidate();
		    refreshTab();
			
		}
	});		

}
	/**
	 * Toggles code "2" between the list and grid data item activities for the services list id.
	 */
	private void setDataListServices(ImageButton myButton) {
		myButton.setVisibility(View.VISIBLE);
		if(showListDataServices) {
	    	myButton.setImageResource(R.drawable.icongrid);
		} else {
			myButton.setImageResource(R.drawable.iconlist);
		}
		myButton.invalidate();
		myButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			if(showListDataServices) {
	    		showListDataServices = false;
	    		myButton.setImageResource(R.drawable.icongrid);
	    	} else {
	    		showListDataServices = true;
	    		myButton.setImageResource(R.drawable.iconlist);
	    	}
		    myButton.invalidate();
		    refreshTab();
			
		}
	});		

}
	
	/**
	 * Toggles code "3" between the list and grid data item activities for the products list id.
	 */
	private void setDataListProducts(ImageButton myButton) {
		myButton.setVisibility(View.VISIBLE);
		if(showListDataProducts) {
	    	myButton.setImageResource(R.drawable.icongrid);
		} else {
			myButton.setImageResource(R.drawable.iconlist);
		}
		myButton.invalidate();
		myButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			if(showListDataProducts) {
	    		showListDataProducts = false;
	    		myButton.setImageResource(R.drawable.icongrid);
	    	} else {
	    		showListDataProducts = true;
	    		myButton.setImageResource(R.drawable.iconlist);
	    	}
		    myButton.invalidate();
		    refreshTab();
			
		}
	});		

}
	/**
	 * Toggles code "4" between the list and grid data item activities for the generic list id;
	 * this flag starts true in onCreate.
	 */
	private void setDataListGenericButton(ImageButton myButton) {
		myButton.setVisibility(View.VISIBLE);
		if(showListDataGeneric) {
	    	myButton.setImageResource(R.drawable.icongrid);
		} else {
			myButton.setImageResource(R.drawable.iconlist);
		}
		myButton.invalidate();
		myButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			if(showListDataGeneric) {
	    		showListDataGeneric = false;
	    		myButton.setImageResource(R.drawable.icongrid);
	    	} else {
	    		showListDataGeneric = true;
	    		myButton.setImageResource(R.drawable.iconlist);
	    	}
		    myButton.invalidate();
		    refreshTab();
			
		}
	});		

}
	
	
	/**
	 * For codes "23" and "39" the button opens a fixed menu of four choices instead of toggling a
	 * view.
	 */
	private void setHomeButton(ImageButton myButton) {
		myButton.setVisibility(View.VISIBLE);
		
		myButton.setImageResource(R.drawable.iconmore);
		
		myButton.invalidate();
		myButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			
			// The switch below depends on this order: index 0 review, 1 share, 2 about, 3 close.
			final CharSequence[] items = {"Review", "Share by Email", "About", "Close"};

			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("What would you like?");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	
			    	switch(item){
			    	// Opens the app's store page URL from AppSplash in the in-app web view.
			    	case 0:
			    		
			    		Intent intent = new Intent(MainActivity.this.getApplicationContext(),WebViewActivity.class);
			    		String url = AppSplash.getAppUrl();
			    		intent.putExtra("url", url);
						startActivity(intent);       
			    		
			    		break;
			    	case 1:
			    		
			    		// The "message/rfc822" type limits the chooser to apps that handle email
			    		// messages.
			    		Intent returnIntent = new Intent(android.content.Intent.ACTION_SEND);

				        returnIntent.setType("message/rfc822");

				        //Email Specific STUFF HERE
				        returnIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Check out " + AppSplash.getApplicationName()+" on the Android Market");
				        // The body is HTML converted to styled text, so the store URL becomes a
				        // link in clients that render it.
				        returnIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml("Check out the "+ AppSplash.getApplicationName() +" application on the Android Market.<br/><br/>" +" <a href='"+ AppSplash.getAppUrl() + "'>Android Market URL </a><br/>"));

				        try {
				            // the user can choose the email client
				            startActivity(Intent.createChooser(returnIntent, "Send mail..."));

				        } catch (ActivityNotFoundException ex) {

				            Toast.makeText(MainActivity.this.getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();

				        }
			    		
			    		break;
			    	
			    	case 2:
			    		
			    		Intent i = new Intent(MainActivity.this, AboutActivity.class);
			    		startActivity(i);
			    		
			    		break;
			    	case 3:
			    		
			    		// Choosing Close does nothing more, since a list dialog dismisses itself
			    		// when an item is tapped.
			    		break;
			    	}
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		});
		
	
	}

}
