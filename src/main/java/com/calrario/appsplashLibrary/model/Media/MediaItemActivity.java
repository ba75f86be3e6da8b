/*
 * Shows a single media item chosen from the media list. onCreate colours the title bar and layout
 * and sets up a WebView with JavaScript enabled, whose client keeps links inside it and shows one
 * progress dialog from page start to page finish. onStart reads the file name, title and type id
 * extras: type "1" loads the file URL into the WebView, "2" only logs, and "3" hands the URL to an
 * external video activity and finishes. The back key steps through the WebView history before
 * leaving the screen.
 */
package com.calrario.appsplashLibrary.model.Media;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;

public class MediaItemActivity extends Activity {

	/**
	 * Lets the anonymous WebViewClient build its ProgressDialog on this activity, since this
	 * inside the client refers to the client.
	 */
	final Activity activity = this;
	
    private ProgressDialog progressDialog;
    private WebView webview;
    String mediaItemID;
    
    MediaItem mediaItem;
	
	private static final String TAG = "MediaItemActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.mediaitemview);
        
        webview = (WebView) findViewById(R.id.mediaItemWebview);
        
		final View title = getWindow().findViewById(android.R.id.title);
		if (title != null) {
			final ViewParent titleContainer = title.getParent();
			if (titleContainer != null && titleContainer instanceof View) {
				final View titleContainerView = (View)titleContainer;
				titleContainerView.setBackgroundColor(AppSplash.getHighlightColour());
			}
		}
        
        setTitle(AppSplash.getApplicationName());
        
		//Layout Colours
		View list = findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());  
		
		View bagk = findViewById(R.id.LinearLayout03);
		View vibgkk = bagk.getRootView();
		vibgkk.setBackgroundColor(AppSplash.getHighlightColour());
		
		WebView bb = (WebView) findViewById(R.id.mediaItemWebview);
		bb.setBackgroundColor(AppSplash.getBackgroundColour());
		        
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);        
        webview.getSettings().setJavaScriptEnabled(true);        
        
        webview.getSettings().setDefaultTextEncodingName("utf-8");        
        
        webview.setWebViewClient(new WebViewClient() {
        	
        	// Loading the URL in the same view and returning true keeps link navigation on this
        	// screen rather than passing it to another app.
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		view.loadUrl(url);
        		return true;
        	}
       	
    		public void onPageStarted(WebView view, String url, Bitmap favicon){
    			
    			// onPageStarted pairs with onPageFinished, and the null check keeps one dialog for
    			// the whole page.
    			if (progressDialog == null){
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                    // The view is disabled while loading and enabled again in onPageFinished.
                    webview.setEnabled(false);;
                }
    		}
    		
    		public void onPageFinished(WebView view, String url) {
    	        if (progressDialog != null) {
    	            progressDialog.dismiss();
    	            // Resetting to null lets the next page start show a fresh dialog.
    	            progressDialog = null;
    	            webview.setEnabled(true);
    	        }
    	    }
        });

    }
    
    @Override
	public void onStart() {
		Log.v(TAG, "starting onStart MediaItemActivity");
		super.onStart();
		
        // Read in onStart rather than onCreate, so the content loads again each time the activity
        // becomes visible, for example after returning from another app.
        String mediaItemFileName = (String) getIntent().getExtras().get("mediaItemFileName");
        String mediaItemTitle = (String) getIntent().getExtras().get("mediaItemTitle");
        String mediaTypeID = (String) getIntent().getExtras().get("mediaTypeID");
                
        TextView title = (TextView) getWindow().findViewById(R.id.mediaItemName);
        title.setText(mediaItemTitle);
        title.setTextColor(AppSplash.getHeadlineColour());
        
        if(mediaTypeID.equals("1")){
        	
        	Log.v(TAG, "MEDIAITEMS IMAGES: " + mediaTypeID);
                    
            webview.loadUrl(mediaItemFileName);
        	
        }else if(mediaTypeID.equals("2")){
        	
        	Log.v(TAG, "MEDIAITEMS AUDIO: " + mediaTypeID);
        	
        }else if(mediaTypeID.equals("3")){
        	
    		Log.v(TAG, "MEDIAITEMS VIDEO: " + mediaTypeID);

    		Intent videoClient = new Intent(Intent.ACTION_VIEW);

    		videoClient.setData(Uri.parse(mediaItemFileName));

    		// Targets a fixed package and activity class; startActivity throws
    		// ActivityNotFoundException when that component is absent.
    		videoClient.setClassName("com.google.android.youtube",
    				"com.google.android.youtube.WatchActivity");

    		startActivity(videoClient);

    		// Finishing right after the hand-off means back from the video skips this otherwise
    		// empty screen.
    		finish();
    		
        }
        

	}  
    
    @Override
    protected void onDestroy() {
        // Dismisses a dialog left open by an unfinished page load so it does not outlive the
        // activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back while the WebView has history; otherwise default handling goes on to
        // onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void onBackPressed() {
    	
        // Goes back only when the WebView has focus and history; in every other case the activity
        // closes.
        if (webview.isFocused() && webview.canGoBack()){
        	
        	webview.goBack();  
        	
        }else{
        	
        	finish();
        	
        }

	}
}
