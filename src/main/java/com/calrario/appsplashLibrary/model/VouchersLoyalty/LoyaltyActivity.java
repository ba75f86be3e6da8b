/*
 * Shows a loyalty page in a JavaScript-enabled WebView and handles QR check-in. On start, if the
 * user location is known and no scan check-in has happened, it loads the first-time check-in URL
 * that the web service builds from the location and the handset id. When the page navigates to the
 * camera check-in URL, interceptUrl stops that navigation and, if the device has a camera, opens
 * the ZBar scanner. onActivityResult compares the scanned text with the configured check-in URL.
 * On a match it loads the check-in URL, sends a tracking call and sets alreadyCheckin.
 */
package com.calrario.appsplashLibrary.model.VouchersLoyalty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.webservice.WebService;

public class LoyaltyActivity extends Activity {

	WebView webview;
	final Activity activity = this;
	/**
	 * Read once when the activity object is constructed, before onCreate runs.
	 */
	String handsetID = MainActivity.getHandsetId();
	private static final String TAG = "LoyaltyActivity";

	/**
	 * Per instance. It is reset in onCreate and set only after a matching scan, so later onStart
	 * calls skip the first-time page.
	 */
	private boolean alreadyCheckin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alreadyCheckin = false;

		setContentView(R.layout.loyaltyview);

		webview = (WebView) findViewById(R.id.webview);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebViewClient(new WebViewClient() {
			// Returning true stops the WebView from loading the URL itself. Returning false lets
			// it load normally.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return interceptUrl(view, url);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error is shown as a short toast that includes the WebView's error
				// description.
				Toast.makeText(activity, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}
		});
		webview.setWebChromeClient(new WebChromeClient());

		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			ViewParent parent = titleView.getParent();
			if (parent != null && (parent instanceof View)) {
				View parentView = (View) parent;
				parentView.setBackgroundColor(Color.rgb(205, 14, 14));
			}
		}

		View list = findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());

		// The same view as webview. Its background colour is set so blank areas match the window.
		WebView bb = (WebView) findViewById(R.id.webview);
		bb.setBackgroundColor(AppSplash.getBackgroundColour());
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "starting onStart LoyaltyActivity");
		// With no location yet, the screen only shows a toast and loads nothing. A later onStart
		// tries again.
		if (MainActivity.getUserLocation() == null) {
			Toast.makeText(this, "Could not locate you yet, please try again later.", Toast.LENGTH_LONG).show();
		} else if (!alreadyCheckin) {
			String url = WebService.getInstance().loyaltyCheckInFirstTime(
					MainActivity.getUserLocation().getLatitude(),
					MainActivity.getUserLocation().getLongitude(), handsetID);
			webview.loadUrl(url);
		}

	}

	public boolean interceptUrl(WebView view, String url) {
		boolean urlDidRequest = false;

		// Only an exact string match is intercepted, so any other URL loads normally. The match is
		// consumed even without a camera, so the WebView stays on its current page.
		if (url.equals("http://www.appvendor.example/mobile/apps/checkInCamera.aspx")) {
			if (isCameraAvailable()) {
				// load barcode scanner activity
				Intent intent = new Intent(this, ZBarScannerActivity.class);
				// Request code 0. onActivityResult does not check it, so any RESULT_OK result is
				// treated as a scan.
				startActivityForResult(intent, 0);
			}
			urlDidRequest = true;
		}

		return urlDidRequest;

	}

	public boolean isCameraAvailable() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan, or any other result code, does nothing.
		if (resultCode == RESULT_OK) {
			// handle scan result data
			String capturedURL = data.getStringExtra("SCAN_RESULT");
			// Only an exact match with AppSplash.getCheckInURL() counts as a check-in. Any other
			// scanned text gets the toast.
			if (capturedURL.equals(AppSplash.getCheckInURL())) {
				// load the desired url
				String url = WebService.getInstance().loyaltyCheckIn(
						MainActivity.getUserLocation().getLatitude(),
						MainActivity.getUserLocation().getLongitude(),
						handsetID);
				WebService
						.getInstance()
						.geoWaveTracking(
								MainActivity.getUserLocation().getLatitude(),
								MainActivity.getUserLocation().getLongitude(),
								"showLoyaltyBarCodeScanner", "0");
				webview.loadUrl(url);
				// Set after the check-in page starts loading.
				alreadyCheckin = true;
			} else {
				Toast.makeText(activity, "Wrong qr code! ", Toast.LENGTH_LONG)
						.show();

			}
		}

	}
}
