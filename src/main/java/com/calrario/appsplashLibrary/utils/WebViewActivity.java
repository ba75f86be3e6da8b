/*
 * Loads the "url" extra into a WebView with JavaScript on, painted in the app's background colour,
 * and turns Back into history navigation while the WebView has pages to return to.
 */
package com.calrario.appsplashLibrary.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;

/**
 * Shows the web page named by the "url" extra inside the app. Followed links stay in this WebView,
 * and Back walks back through them before it leaves the screen.
 */
public class WebViewActivity extends Activity {

	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		// The root view and the WebView both take the configured colour, so no default background
		// shows around or behind a page while it loads.
		findViewById(R.id.LinearLayout02).getRootView().setBackgroundColor(AppSplash.getBackgroundColour());
		webview.setBackgroundColor(AppSplash.getBackgroundColour());

		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is WebView history; on the first page it falls through
		// to the Activity, which closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
