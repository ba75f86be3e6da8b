/*
 * Shows one page's HTML content in a WebView and turns special link schemes into navigation inside
 * the app. onCreate hides the header and applies the app colours. It also installs a WebViewClient
 * that shows a progress dialog and disables the view while a page loads, and that routes
 * asfeature:, asf:, tel: and asv: links. onStart configures the WebView and loads the page named
 * by the pageID extra, falling back to the first page of the group. The MainActivity taken from
 * the intent is needed for the Home and asv: links. The Back key walks back through the WebView
 * history before leaving the screen.
 */
package com.calrario.appsplashLibrary.HTMLPages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.DataItems.DataItemsActivity;
import com.calrario.appsplashLibrary.model.VouchersLoyalty.LoyaltyListActivity;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.List;

@SuppressWarnings("deprecation")
public class HTMLPageWebViewActivity extends Activity {

    /**
     * Non-null only while a load is in progress; onPageStarted creates it only when none exists,
     * so a single dialog covers the load until onPageFinished dismisses and clears it.
     */
    private ProgressDialog progressDialog;

    WebView webview;
    /**
     * Lets the anonymous WebViewClient start activities from this activity, since this inside it
     * refers to the client.
     */
    final Activity activity = this;
    /**
     * Stays null when the extra is missing or of another type, because the exception is ignored;
     * the asf:Home branch and every asv: branch call it directly.
     */
    private MainActivity mainActivity;

    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.htmlpagewebview);

		try {
			mainActivity = (MainActivity) this.getIntent().getSerializableExtra("mainActivity");
		} catch (Exception e) {

		}

		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.GONE);

		webview = (WebView) findViewById(R.id.webview);

		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("Loading...");
					progressDialog.show();

					// Input is blocked until onPageFinished re-enables the view.
					webview.setEnabled(false);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;

					webview.setEnabled(true);

				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			
			}
			
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        // For the branches that reach the final return true, the WebView does not load the
		        // URL itself; only the launched screen, the tab switch or the dialer happens.
		        if(url.equals("asfeature://40.asf")){
		        	Intent i = new Intent(activity, LoyaltyListActivity.class);
		        	startActivity(i);
		        }
		        else if(url.equals("asf:BpOffers")){
		        	
		        	Intent intent = new Intent( activity, DataItemsActivity.class);
					// The data list opened is the app's configured services list, shown with its
					// header.
					intent.putExtra("dataListID", AppSplash.getDataListServicesID());
					intent.putExtra("showHeader", "yes");
		        	startActivity(intent);
		        }
		        else if(url.equals("asf:Home")) {
			           mainActivity.switchTab(0,true);
		        }
		        else  if(url.startsWith("tel:")) {
		        	// ACTION_DIAL opens the dialer with the number filled in; it does not place
		        	// the call.
		        	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); 
		        	startActivity(intent);
		        }
		        else {
		        	// Every other URL is handled by interceptUrl, and its result decides whether
		        	// the WebView also handles the load.
		        	return interceptUrl(view, url);
		        }
		        return true;
		    }
			
		};

		webview.setWebViewClient(webViewClient);

		// The title view exists only for some window styles, so the highlight colour is applied
		// only when it and its parent are found.
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			ViewParent parent = titleView.getParent();
			if (parent != null && (parent instanceof View)) {
				View parentView = (View) parent;
				parentView.setBackgroundColor(AppSplash.getHighlightColour());
			}
		}

		setTitle(AppSplash.getApplicationName());

		View list = findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());

		WebView webViewBackground = (WebView) findViewById(R.id.webview);
		webViewBackground.setBackgroundColor(AppSplash.getBackgroundColour());
	}

	@Override
	public void onStart() {
		super.onStart();

        WebView webview = (WebView) findViewById(R.id.webview);

        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

		webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setDomStorageEnabled(true);

        // Enable the plugin state
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);

        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webview.getSettings().setUseWideViewPort(true);

        Log.v("Webview","Startinggt");
        
        // getExtras assumes the intent carries extras; when pageID is absent, getInt returns 0.
        int pageID = this.getIntent().getExtras().getInt("pageID");
	 
        HTMLPage page = AppSplash.getHTMLPage(pageID);
        // Without a fixed page (107 sends -1, the More list's 39 no id) the group's first page shows;
        // a group that fails to load or has no page leaves the view blank.
        if (page == null) {
        	List<HTMLPage> group = WebService.getInstance().getHTMLPagesGroup(this);
        	page = group == null || group.isEmpty() ? null : group.get(0);
        }
        
        if (page != null) {
        	// With a null base URL, relative links in the content have no site to resolve against.
        	webview.loadDataWithBaseURL(null,page.getContent(),"text/html","utf-8",null);
        }

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns true when it dealt with the URL itself, either by opening a screen or by dropping
	 * it, and false after loading it into the view. For example, "asv:places" starts the intent
	 * from getIntentClassName("5", 0) and returns true. A URL ending in ".pdf" is reloaded through
	 * the viewer link and returns false.
	 */
	public boolean interceptUrl(WebView view, String url) {
		boolean originalCalled = true;
		Log.v("ff","f" + url + "f");
	       
		// The two account pages are dropped: nothing is loaded, true is returned, and the WebView
		// stays on the current page.
		if (url.equals("http://www.appmaker.example/mobile/MyProfile.aspx") || url.toLowerCase().startsWith("http://www.appmaker.example/login.aspx")) {
			
		} else if (url.equals("asv:loyalty")) {
			Intent intent = mainActivity.getIntentClassName("17", 0);
			startActivity(intent);
		} else if (url.equals("asv:places")) {
			Intent intent = mainActivity.getIntentClassName("5", 0);
			startActivity(intent);
		} else if (url.equals("asv:products")) { 
			Intent intent = mainActivity.getIntentClassName("3", 0);
			startActivity(intent);
		} else if (url.equals("asv:services")) { 
			Intent intent = mainActivity.getIntentClassName("2", 0);
			startActivity(intent);
		} else if (url.equals("asv:voucher")) { 
			Intent intent = mainActivity.getIntentClassName("1", 0);
			startActivity(intent);
		} else if (url.equals("asv:photos")) { 
			Intent intent = mainActivity.getIntentClassName("15", 0);
			startActivity(intent);
		} else if (url.equals("asv:videos")) { 
			Intent intent = mainActivity.getIntentClassName("20", 0);
			startActivity(intent);
		} else if (url.equals("asv:loyalty")) { 
			Intent intent = mainActivity.getIntentClassName("17", 0);
			startActivity(intent);
		} else if (url.equals("asv:audio")) { 
			Intent intent = mainActivity.getIntentClassName("16", 0);
			startActivity(intent);
		} else if (url.equals("asv:social")) { 
			Intent intent = mainActivity.getIntentClassName("11", 0);
			startActivity(intent);
		} else if (url.equals("asv:booking")) { 
			Intent intent = mainActivity.getIntentClassName("25", 0);
			startActivity(intent);
		} else if (url.equals("asv:foodmenu")) { 
			Intent intent = mainActivity.getIntentClassName("10", 0);
			startActivity(intent);
		} else if (url.equals("asv:drinksmenu")) { 
			Intent intent = mainActivity.getIntentClassName("12", 0);
			startActivity(intent);
		} else if (url.equals("asv:datalist")) { 
			Intent intent = mainActivity.getIntentClassName("4", 0);
			startActivity(intent);
		} else if (url.equals("asv:categoriseddatalist")) { 
			Intent intent = mainActivity.getIntentClassName("22", 0);
			startActivity(intent);
		} else if (url.equals("asv:aboutpage")) { 
			Intent intent = mainActivity.getIntentClassName("28", 0);
			startActivity(intent);
		} else if (url.equals("asv:search")) { 
			Intent intent = mainActivity.getIntentClassName("19", 0);
			startActivity(intent);
		} else if (url.equals("asv:events")) { 
			Intent intent = mainActivity.getIntentClassName("6", 0);
			startActivity(intent);
		} else if (url.equals("asv:more")) { 
			// Only this screen also receives mainActivity, so it can hand the reference on again.
			Intent intent = mainActivity.getIntentClassName("41", 0);
			intent.putExtra("mainActivity", mainActivity);
			startActivity(intent);
		} else if (url.equals("asv:weburl")) { 
			Intent intent = mainActivity.getIntentClassName("42", 0);
			startActivity(intent);
		} else if (url.equals("asv:feedback")) { 
			Intent intent = mainActivity.getIntentClassName("18", 0);
			startActivity(intent);
		} else if (url.equals("asv:newsfeed")) { 
			Intent intent = mainActivity.getIntentClassName("26", 0);
			startActivity(intent);		}
		else if (url.equals("asv:chat")) { 
			Intent intent = mainActivity.getIntentClassName("13", 0);
			startActivity(intent);
		} else {
			// PDF links not already on docs.google.com are wrapped in the embedded viewer address,
			// with the original URL appended; a PDF already there is not loaded here.
			if (url.endsWith("pdf")){
				if (!url.contains("docs.google.com")){
					view.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);
				}
			} else {
			view.loadUrl(url);
			}
			// Reached only for URLs the view was asked to load, or a docs.google.com PDF.
			originalCalled = false;
		}
		return originalCalled;
	}
	
	

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Back returns to the previous page in the WebView history; only with no history left does
     // the default handling close the activity.
     if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
    	 webview.goBack();
         return true;
     }

     return super.onKeyDown(keyCode, event);
 }
	
}
