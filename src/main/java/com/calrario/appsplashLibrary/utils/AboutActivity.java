/*
 * Shows an about page in a WebView with JavaScript enabled. A plain WebViewClient is set so that
 * links load inside this view instead of an external browser. The page address is built from the
 * AppSplash partner id and reseller and is logged at verbose level.
 */
package com.calrario.appsplashLibrary.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;

public class AboutActivity extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showaboutview);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The fixed suffix is concatenated straight onto the partner id, so the two form one
        // partnerID value.
        webView.loadUrl("http://www.appvendor.example/mobile/apps/about.aspx?partnerID=" + AppSplash.getInstance().getPartnerId() + "1830"
        					+ "&reseller=" + AppSplash.getInstance().getReseller());
        Log.v("about","http://www.appvendor.example/mobile/apps/about.aspx?partnerID=" + AppSplash.getInstance().getPartnerId() + "1830"
				+ "&reseller=" + AppSplash.getInstance().getReseller());
	}
}
