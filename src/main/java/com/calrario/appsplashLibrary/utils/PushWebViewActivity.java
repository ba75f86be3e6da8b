/*
 * Fills the push screen from its starting Intent: the "message" extra becomes the title text, and
 * the "url" extra is loaded into a WebView with JavaScript turned on.
 */
package com.calrario.appsplashLibrary.utils;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calrario.appsplashLibrary.R;

/**
 * Opens the page a push notification links to: the notification's "message" above the page of its
 * "url".
 */
public class PushWebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushwebview);

		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("message"));

		WebView webview = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps links the page follows inside this WebView rather than
		// handing them to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
