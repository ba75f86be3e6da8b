/*
 * Runs a loyalty-card check-in inside a WebView. onCreate reads the card and check-in identifiers
 * from the launching intent and styles the screen, and onStart loads the first-time check-in page
 * for the user's current location. When that page navigates to the camera check-in address,
 * interceptUrl opens a barcode scanner instead of loading it. onActivityResult compares the
 * scanned text with the expected identifier and, on a match, loads the check-in page and sets
 * alreadyCheckin so later starts skip the first-time page.
 */
package com.calrario.appsplashLibrary.model.VouchersLoyalty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

public class UCLoyaltyActivity extends Activity  {
	private static final String TAG = "LoyaltyActivity";
	WebView webview;
	
	final Activity activity = this;
	
	/**
	 * Set only after a scan matches checkInIdentifier. onCreate resets it, so a recreated activity
	 * loads the first-time page again.
	 */
	private boolean alreadyCheckin;
	
	String checkInIdentifier;
	
	String cardID;
	/**
	 * Read once when the activity object is constructed, before onCreate runs, and sent with both
	 * check-in requests.
	 */
	String handsetID = MainActivity.getHandsetId();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		alreadyCheckin = false;
		
        // Both extras must be present, because getExtras() is dereferenced directly;
        // checkInIdentifier is later compared by exact string equality with the scanned code.
        checkInIdentifier = getIntent().getExtras().getString("checkInIdentifier");
        cardID = getIntent().getExtras().getString("cardID");

		setContentView(R.layout.loyaltyview);

		webview = (WebView) findViewById(R.id.webview);
		
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		
		webview.getSettings().setJavaScriptEnabled(true);
		// Every navigation goes through interceptUrl, and load failures are shown as a short toast
		// carrying the WebView's description.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return interceptUrl(view, url);
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});
		
		webview.setWebChromeClient(new WebChromeClient());
		
		// COLOUR TITLE
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
		    ViewParent parent = titleView.getParent();
		    if (parent != null && (parent instanceof View)) {
		      View parentView = (View) parent;                              
		      parentView.setBackgroundColor(Color.rgb(205,14,14));
		    }
		}
		
		View list = findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
    	rootList.setBackgroundColor(AppSplash.getBackgroundColour());
		
		WebView bb = (WebView) findViewById(R.id.webview);
		bb.setBackgroundColor(AppSplash.getBackgroundColour());
		
		TextView myTextView = (TextView) this.findViewById(R.id.headerText);
		LinearLayout header = (LinearLayout) this.findViewById(R.id.header);
		
		if(AppSplash.getHeaderImageURL().equals(""))
        {
        	myTextView.setText(AppSplash.getApplicationName());
        	
        	 //ghost
        	myTextView.setBackgroundColor(Color.TRANSPARENT);
        	
        	//set header gradient
        	int color1,color2;
   	        // Pure black has an HSV value of 0, so scaling it by 0.8 and 1.2 would leave both
   	        // stops black. A fixed grey gradient is used instead.
   	        if (AppSplash.getHeaderColour() == Color.BLACK){
   	           color1 = Color.rgb(97, 98, 97);
   	           color2 = Color.rgb(19, 19, 19);
   	        } else {
	            // Any other colour becomes a darker top and lighter bottom: a value of 0.5 gives
	            // 0.4 and 0.6, and HSVToColor pins a result above 1 to 1.
	            float[] hsv1 = new float[3];
	            color1 = AppSplash.getHeaderColour();
	            Color.colorToHSV(color1, hsv1);
	            hsv1[2] *= 0.8f; // value component
	            color1 = Color.HSVToColor(hsv1);
	            
	            float[] hsv2 = new float[3];
	            color2 = AppSplash.getHeaderColour();
	            Color.colorToHSV(color2, hsv2);
	            hsv2[2] *= 1.2f; // value component
	            color2= Color.HSVToColor(hsv2);
   	        }
   			GradientDrawable gd = new GradientDrawable(
   				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
   					color1,color2});
   			gd.setCornerRadius(0f);
   			header.setBackgroundDrawable(gd);
        	
        }
        else
        {
        	myTextView.setText("");
        	//ghost header
        	myTextView.setBackgroundColor(Color.TRANSPARENT);
       	 	header.setBackgroundDrawable(DrawableManager.fetchDrawable(AppSplash.getHeaderImageURL(), false));
        }
			
	}
	
	public void onStart() {
    	super.onStart();
    	Log.v(TAG, "starting onStart LoyaltyActivity");
		
		// Runs on every start, including a return from the scanner. Without a location nothing
		// loads and the user is asked to retry.
		if(MainActivity.getUserLocation() == null){
			Toast.makeText(this, "Could not locate you yet, please try again later.", Toast.LENGTH_LONG).show();
		}else if(!alreadyCheckin){
			String url = WebService.getInstance().loyaltyUCCheckInFirstTime(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), handsetID, cardID);
			webview.loadUrl(url);
		}
		
	}
	
	/**
	 * Returning true stops the WebView from loading the camera address, and if the device reports
	 * no camera the tap does nothing. Other addresses return false, so the WebView loads them
	 * itself.
	 */
	public boolean interceptUrl(WebView view, String url) {
	    if (url.equals("http://www.vendor.example/mobile/apps/checkInCamera.aspx")) {
	    	
	    	if (isCameraAvailable()) {
            	Intent intent = new Intent(this, ZBarScannerActivity.class);
            	startActivityForResult(intent, 0);
            }
	    	
	         return true;
	    }

	    return false;
	}

	public boolean isCameraAvailable() {
	    PackageManager pm = getPackageManager();
	    return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	// Call Back method  to get the scan result from the scanner Activity  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
		// Cancelled scans are ignored. The request code is not checked, so any result from a
		// started activity arrives here.
		if (resultCode == RESULT_OK) {
			
			String result = data.getStringExtra("SCAN_RESULT");

			if(result.equals(checkInIdentifier)){
				
				// Requires MainActivity.getUserLocation() to be non-null here; its coordinates
				// feed both the check-in request and the tracking call.
				String url = WebService.getInstance().loyaltyUCCheckIn(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), handsetID, cardID);
				
				WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "showLoyaltyBarCodeScanner", "0");
			
				webview.loadUrl(url);
				
				// A wrong code never reaches this line, so the user can scan again.
				alreadyCheckin = true;
				
			}else{
				
				Toast.makeText(activity, "Wrong qr code! ", Toast.LENGTH_LONG).show();
				
			}
		}
        
    }
}
