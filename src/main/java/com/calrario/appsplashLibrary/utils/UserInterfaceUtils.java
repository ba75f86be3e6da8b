/*
 * Static helpers for screens: great-circle distance between two coordinates, distance and
 * elapsed-time labels, opening a URL in an in-app web view or an external viewer, deriving a
 * full-size photo URL, and showing an image in a popup. The two shared number formatters are
 * configured once in the static block.
 */
package com.calrario.appsplashLibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calrario.appsplashLibrary.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class UserInterfaceUtils {

	/**
	 * Mean Earth radius in kilometres, which makes distanceBetween return kilometres.
	 */
	private static float R_KM = 6371;
	private static NumberFormat metresFormatter = new DecimalFormat();
	private static NumberFormat milesFormatter = new DecimalFormat();
	
	static {
		// Whole metres for short distances, one decimal for kilometres; grouping and rounding
		// follow DecimalFormat's defaults for the current locale.
		metresFormatter.setMaximumFractionDigits(0);
		milesFormatter.setMaximumFractionDigits(1);
	}

	// Haversine great-circle distance in kilometres
	public static double distanceBetween(double lat1, double long1, double lat2, double long2) {

		// Dividing by degrees per radian gives radians; a 1-degree latitude step along a meridian
		// gives c of about 0.01745 and about 111.2 km.
		double dLat = (lat2-lat1) / 57.2958;
		double dLong = (long2-long1) / 57.2958;

		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
				Math.cos(lat1 / 57.2958) * Math.cos(lat2 / 57.2958) * 
				Math.sin(dLong/2) * Math.sin(dLong/2);

		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

		return R_KM * c;
		
	}

	/**
	 * Takes metres; below 1609.344 it prints whole metres, otherwise kilometres to one decimal:
	 * 800 gives "800m", 2500 gives "2.5km".
	 */
	public static String distanceString(double distance) {
		String distanceString;
		if (distance < 1609.3440) {
			distanceString = metresFormatter.format(distance) + "m";
		} else {
			distanceString = milesFormatter.format(distance / 1000) + "km";        		
		}

		return distanceString;
	}
	
	public static void showWebviewInApp(Activity source, String url) {
		Intent intent = new Intent(source, WebViewActivity.class);
		intent.putExtra("url", url);
		source.startActivity(intent);
	}
	
	/**
	 * Like distanceString but switching at 1000: 999 gives "999m", 1300 gives "1.3km".
	 */
	public static String distanceStringInKm(float distance) {
		String distanceString;
		if (distance < 1000) {
			distanceString = metresFormatter.format(distance) + "m";
		} else {
			distanceString = milesFormatter.format(distance / 1000.0) + "km";        		
		}

		return distanceString;
	}
	
	/**
	 * Replaces every "/photos/" in the URL: ".../photos/a.jpg" becomes ".../photos/full_a.jpg",
	 * and a URL without it comes back unchanged.
	 */
	public static String getFullImageUrl(String smallImageUrl)
	{
		return smallImageUrl.replace("/photos/", "/photos/full_");
	}
	
	public static void showFullImage(final Activity activity, View parent, final String imageUrl) {
		LayoutInflater vi = 
			(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View v = vi.inflate(R.layout.pictureview, null);
		
		// Fixed 300 by 300 pixel popup; the interceptor returns false, so touches still reach the
		// popup's own views such as the close button.
		final PopupWindow popup = new PopupWindow(v, 300, 300);
		popup.setOutsideTouchable(false);
		popup.setTouchInterceptor(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		ImageView imageView = (ImageView) v.findViewById(R.id.ViewPictureImage);
		// Asks for the full-size copy explicitly; the popup stays until the close button dismisses
		// it.
		DrawableManager.fetchDrawableOnThread(imageUrl, imageView, false);
		
		Button close = (Button) v.findViewById(R.id.ViewImageCloseButton);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) { 
				popup.dismiss();
			}
		});
		
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * ACTION_VIEW lets the system pick the app; a URL no installed app handles makes startActivity
	 * throw ActivityNotFoundException.
	 */
	public static void showWebsite(String url, Context source) {  
		  Intent i = new Intent(Intent.ACTION_VIEW); 
		  i.setData(Uri.parse(url));  
		  source.startActivity(i);
	}
	
	/**
	 * Counts whole elapsed units, rounded down: minutes under an hour, hours under 48 hours, days
	 * beyond; 150 minutes gives "2 hrs ago", 3000 minutes gives "2 days ago".
	 */
	public static String timeAgoString(Date time) {
		
		Date now = new Date();
		
		int ago = 0;
		
		double difference = (now.getTime() - time.getTime());
		
		String suffix = null;
		
		double minutes = difference / (60 * 1000);
		
		if (minutes < 60) {
			ago = (int) minutes;
			suffix = " minutes ago";
		} else if (minutes < 60 * 48) {
			ago = (int) (minutes / 60);
			suffix = " hrs ago";
		} else {
			ago = (int) (minutes / (60 * 24));
			suffix = " days ago";
		}
		
		return Integer.toString(ago) + suffix;
	}
}
