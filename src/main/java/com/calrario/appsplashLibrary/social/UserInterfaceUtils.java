/*
 * Static helpers for the social screens: a login guard driven by MainSocial's logged-in user,
 * great-circle distance and distance labels, a photo URL rewrite, launchers for external and
 * in-app web pages, and a relative-time label.
 */
package com.calrario.appsplashLibrary.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calrario.appsplashLibrary.social.activities.Login;
import com.calrario.appsplashLibrary.utils.WebViewActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

// None of this stuff here is necessarily tied
// To an activity, hence context would be more
// generic. Though casting would be required in some
// cases.

public class UserInterfaceUtils {

	/**
	 * if there's no logged in user then shows the login
	 * 
	 * @param source
	 * @return true if login shown, i.e. not logged in, false otherwise
	 */
	public static boolean showLoginIfNotLoggedIn(Context source) {
		boolean shownLogin = false;
		
		// The caller keeps running after Login starts, so it should stop its own work when this
		// returns true.
		if (MainSocial.getLoggedInUser() == null) {
			shownLogin = true;
            Intent intent = new Intent(source, Login.class);
    		intent.putExtra("tab", -1);
    		intent.putExtra("edit", "");
    		source.startActivity(intent);
		}
		
		return shownLogin;
	}
	
    private static float R_KM=6371;
    private static NumberFormat metresFormatter =  new DecimalFormat();
    private static NumberFormat milesFormatter = new DecimalFormat();
    
    static {
    	metresFormatter.setMaximumFractionDigits(0);
    	milesFormatter.setMaximumFractionDigits(1);
    }
    
    /**
     * Returns kilometres, since R_KM is the earth's radius in km and 57.2958 is degrees per
     * radian. Points one degree of latitude apart give c ≈ 0.017453, about 111.2 km.
     */
    public static double distanceBetween(double lat1, double long1, double lat2, double long2) {
    	// haversine formula, degrees converted to radians
    	double tdlat=(lat2-lat1)/57.2958;
    	double tdlng=(long2-long1)/57.2958;
    	double a=Math.sin(tdlat/2)*Math.sin(tdlat/2)
    	    		+Math.cos(lat1/57.2958)*Math.cos(lat2/57.2958)*
    	    		 Math.sin(tdlng/2)*Math.sin(tdlng/2);
    	double c=2*Math.atan2(Math.sqrt(a),Math.sqrt(1-a));
    	return R_KM*c;    	
    }

	/**
	 * Takes metres. Below one mile (1609.344 m) it shows whole metres, e.g. 500 gives "500m";
	 * otherwise it shows miles to one decimal, e.g. 3218.688 gives "2mi".
	 */
	public static String distanceString(double metres) {
		if (metres < 1609.344) 
			return metresFormatter.format(metres) + "m";
		else 
			return milesFormatter.format(metres/1609.344) + "mi";
	}
	/**
	 * Splits at 1000 m and shows kilometres with one decimal place, e.g. 2500 gives "2.5km".
	 */
	public static String distanceStringInKm(float metres) {
		if (metres < 1000) 
			return metresFormatter.format(metres) + "m";
		else 
			return milesFormatter.format(metres/1000.0) + "km";
	}

	
	public static String getFullImageUrl(String url) {
		// For example, .../photos/a.jpg becomes .../photos/full_a.jpg. A URL without /photos/ is
		// returned unchanged.
		return url.replace("/photos/", "/photos/full_");
	}

	public static void showWebsite(String url, Context source) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		source.startActivity(i);
	}

	public static void showWebviewInApp(Activity source, String url) {
		Intent intent = new Intent(source, WebViewActivity.class);
		intent.putExtra("url", url);
		source.startActivity(intent);
	}

	public static String timeAgoString(Date date) {
		Date now = new Date();
		
		// this is getting the diff in minutes so dividing by 1000 and 60.
		double time = (now.getTime() - date.getTime()) / (1000.0 * 60);
		
		// Elapsed minutes choose the unit and are truncated, not rounded. 90 minutes gives "1 hrs
		// ago", anything under 48 hours stays in hours, and 3000 minutes (50 h) gives "2 days
		// ago".
		if ((time) < 60) {
			return Integer.toString((int)time) + " minutes ago";
		}
		if ((time/60) < 48) {
			return Integer.toString((int)(time / 60)) + " hrs ago";
		}
		else {
			return Integer.toString((int)(time / (60 * 24))) + " days ago";
		}
		
	}
	
	
}
