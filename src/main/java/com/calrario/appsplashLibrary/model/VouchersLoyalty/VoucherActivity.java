/*
 * Shows the partner's voucher web page in a WebView for the user's current location and reports
 * each view to the tracking service. The page is reloaded on every start, and the back key walks
 * the WebView's history before leaving the activity.
 */
package com.calrario.appsplashLibrary.model.VouchersLoyalty;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.webservice.WebService;

public class VoucherActivity extends Activity {
	private static final String TAG = "App Started - extends Activity";
	WebView webview;
    final Activity MyActivity = this;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.webview);
        
		webview = (WebView) findViewById(R.id.webview);
		// Installing a client keeps link taps inside this WebView, and deferring to the default
		// implementation lets every address load there.
		webview.setWebViewClient(new WebViewClient(){
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url){
    			return super.shouldOverrideUrlLoading(view, url);
    		}
    	});
        
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        
        View list = findViewById(R.id.LinearLayout02);
		
		View rootList = list.getRootView();
    	rootList.setBackgroundColor(AppSplash.getBackgroundColour());
		
		WebView bb = (WebView) findViewById(R.id.webview);
		bb.setBackgroundColor(AppSplash.getBackgroundColour());
    }
    
    public void onStart() {
    	super.onStart();
    	
    	// Without a known location, no tracking call is made and the page is left as it was.
    	if(MainActivity.getUserLocation() == null){
    		Toast.makeText(this, "Could not locate you yet, please try again later.", Toast.LENGTH_LONG).show();
    	} else {
    		
    		Location location = MainActivity.getUserLocation();
    		
    		WebService.getInstance().geoWaveTracking(location.getLatitude(), location.getLongitude(), "showVoucher", "0");
    		
    		// The query carries partner id, handset id, latitude, longitude and a fixed push flag
    		// of 1. Location is non-null in this branch, so the coordinates are always filled.
    		webview.loadUrl("http://www.vendor.example/mobile/apps/voucher.aspx?partnerID=" + AppSplash.getPartnerId() +"&handsetID="+ MainActivity.getHandsetId() + "&lat=" + ((location != null ? location.getLatitude(): "")) + "&lon=" + ((location != null ? location.getLongitude(): "")) + "&hasPushEnabled=1");
    		String link = "http://www.vendor.example/mobile/apps/voucher.aspx?partnerID=" + AppSplash.getPartnerId() +"&handsetID="+ MainActivity.getHandsetId() + "&lat=" + ((location != null ? location.getLatitude(): "")) + "&lon=" + ((location != null ? location.getLongitude(): "")) + "&hasPushEnabled=1";
    		Log.v(TAG, "URL Voucher: " + link);

    	}
	}
    
    @Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		switch (keyCode){
			
    		case KeyEvent.KEYCODE_BACK:
    			
    			// Back steps through pages visited in the WebView and returns true to consume the
    			// key. Only when there is no history does the default handling close the activity.
    			if(webview.canGoBack())
    				webview.goBack();
    			else
    				return super.onKeyDown(keyCode, event);
    			
    			break;
			
    		default: 
    			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
    
}
