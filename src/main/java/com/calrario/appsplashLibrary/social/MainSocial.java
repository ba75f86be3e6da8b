/*
 * Holds app-wide social state in static fields: the logged-in Person, the last known location and
 * its geocoded address, and three filter settings. Logging in goes through setLoggedInPerson,
 * which looks the person up through WebService and rewrites the site cookie with the user id;
 * logOut clears the user and refreshes cookies. onCreate seeds the same cookie without a user id.
 * Every field is static, so all instances share this state.
 */
package com.calrario.appsplashLibrary.social;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.social.model.Person;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.List;
import java.util.Locale;

public class MainSocial extends Activity implements LocationListener {
	
	public final static String APP_PREFERENCES = "APP_PREFERENCES";
	public final static String LOGGED_IN_USER = "loggedInUserId";
	
	static Person loggedInUser;
	
	static Location userLocation;
	static Address userAddress;
	
	/**
	 * Filter settings default to 0, 3 and 3. They are public and static, so a change made anywhere
	 * applies to every screen.
	 */
	public static int gender = 0;
    public static int lastCheckin = 3;
    public static int location = 3;
	

	public static int getGender() {
		return gender;
	}

	public static void setGender(int gender) {
		MainSocial.gender = gender;
	}

	public static int getLastCheckin() {
		return lastCheckin;
	}

	public static void setLastCheckin(int lastCheckin) {
		MainSocial.lastCheckin = lastCheckin;
	}

	public static int getLocation() {
		return location;
	}

	public static void setLocation(int location) {
		MainSocial.location = location;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Kickstart cookie manager
        CookieSyncManager.createInstance(getApplicationContext());
        // Setup environment cookies
        CookieManager.getInstance().setCookie("http://www.vendor.example/", "AmigoMapsApplicationVersion=Android2;CALRARIO-RADAR-GENDER-SETTING=both;AmigoMapsPlatform2Point0=1;AmigoMapsPartnerID=" + AppSplash.getPartnerId());
    }
	
	public static MainSocial getInstance() {
		if (instance == null) {
			instance = new MainSocial();
		}
		return instance;
	}
	
	private static MainSocial instance = null;  
    private MainSocial() {  
        new Thread(new Runnable() {  
        public void run()
         {  
                        
         } 
        }).start();  
    }
    
    /**
     * The WebService user id is set before the lookup. On failure, the previous user stays logged
     * in and is returned. A null return therefore means nobody is logged in, not merely that this
     * lookup failed.
     */
    public static Person setLoggedInPerson(String id) {
    	WebService.setUserId(id);
    	Person newUser = WebService.getInstance().getPerson(id, null);
    	
    	if (newUser != null) {
	    	loggedInUser = newUser;
	    	
	    	// Set the cookie for Amigo Map
	    	CookieManager.getInstance().setCookie("http://www.vendor.example/", "AmigoMapsUID=" + loggedInUser.getId() + ";AmigoMapsApplicationVersion=Android2;CALRARIO-RADAR-GENDER-SETTING=both;AmigoMapsPlatform2Point0=1;AmigoMapsPartnerID=" + AppSplash.getPartnerId());
	    	WebService.refreshCookies();
    	} else {
    		// the lookup failed: the service goes on acting for the user still logged in
    		WebService.setUserId(loggedInUser != null ? loggedInUser.getId() : null);
    	}
    	
    	return loggedInUser;
    }

	public static Person getLoggedInUser() {
		return loggedInUser;
	}
	
	public static Location getUserLocation() {
		return userLocation;
	}

	public static Address getUserAddress() {
		return userAddress;
	}

	/**
	 * Blocks the calling thread on the geocoder lookup, asks for up to five matches and keeps the
	 * first. No location, no matches or an exception leave the previous address in place.
	 */
	public void updateAddressInBackground() {
		// Geocode the address
    	Geocoder geocoder = new Geocoder(this, Locale.getDefault());
    	
    	try {  	 
			if (userLocation != null) {
				List<Address> addresses = geocoder.getFromLocation(userLocation.getLatitude(), userLocation.getLongitude(), 5);
				if (addresses != null && addresses.size() > 0) {
					userAddress = addresses.get(0);
				}
			}  
    	} 
		catch (Exception e) {
			e.printStackTrace();
		}
    }

	public void onLocationChanged(Location arg0) {
		
	}

	public void onProviderDisabled(String provider) {
		
	}

	public void onProviderEnabled(String provider) {
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * An instance method, but it writes the shared static field read by getUserLocation. The
	 * LocationListener callbacks above do nothing with updates.
	 */
	public void setUserLocation(Location userLocation) {
		MainSocial.userLocation = userLocation;
	}
	
	/**
	 * Afterwards getLoggedInUser returns null, so showLoginIfNotLoggedIn opens the login screen.
	 */
	public void logOut() {
		loggedInUser = null;
		WebService.refreshCookies();
	}
}
