/*
 * Shows one data item's detail screen. onCreate colours the title bar, background and header from
 * AppSplash settings and prepares the WebView. onStart then fetches the item whose id came in the
 * intent, fills the name, description and picture views, and renders the remaining fields as HTML
 * into the WebView. While a page loads, the WebView client shows a progress dialog and disables
 * the view. The back key and back press step through WebView history before leaving, and tapping
 * the picture passes its URL to ShowItemPictureActivity.
 */
package com.calrario.appsplashLibrary.model.DataItems;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.utils.ShowItemPictureActivity;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.List;

public class DataItemActivity extends Activity
{
	private static final String TAG = "DataItemActivity";
	/**
	 * Reassigned in onStart with the first item the web service returns for dataItemID.
	 */
	DataItem dataItem;
	String dataItemID;
	private ProgressDialog progressDialog;
	private WebView webview;
	/**
	 * Lets the anonymous WebViewClient reach the activity, since this inside it means the client.
	 */
	final Activity activity = this;
	
    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dataitemview);
        
        dataItem = new DataItem();
        
        // Requires a dataItemID extra. An intent without extras fails here.
        dataItemID = (String) getIntent().getExtras().get("dataItemID");
        
        webview = (WebView) findViewById(R.id.dataItemWebview);
        
      //highlight color, will color top bar
        View title = getWindow().findViewById(android.R.id.title);
        // Tints the parent of the platform title view, which is the title bar, only when the
        // window has one.
        if ( title != null ) {
              ViewParent parent = title.getParent();
              if ( parent != null && parent instanceof View ) {
            	  View parentView = (View)parent;
            	  parentView.setBackgroundColor(AppSplash.getHighlightColour());
              }
        }
        setTitle(AppSplash.getApplicationName());
        
        //background color
        View list = findViewById(R.id.LinearLayout02);
        // getRootView returns the window's top view, so the colour covers the whole screen rather
        // than just this layout.
        View rootList = list.getRootView();
        rootList.setBackgroundColor(AppSplash.getBackgroundColour());
        
        //top bar color
        View bagk = findViewById(R.id.LinearLayout03);
        View vibgkk = bagk.getRootView();
        // This is the same root view coloured above, so the highlight colour is the one that
        // remains on it.
        vibgkk.setBackgroundColor(AppSplash.getHighlightColour());
        
        //webview bg
        WebView bb = (WebView) findViewById(R.id.dataItemWebview);
        bb.setBackgroundColor(AppSplash.getBackgroundColour());
        
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");

        webview.setWebViewClient(new WebViewClient() {
        	
    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    	if(url.startsWith("mailto:")) { 

    	    	        String[] email = url.split(":");

    	    	        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    	    	        emailIntent.setType("text/plain");
    	    	        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email[1]});
    	    	        startActivity(emailIntent);
    	    	} else{
    	    	        // Other links load inside this WebView, so they join the history used by
    	    	        // the back handlers. Returning true tells the WebView the URL was handled.
    	    	        view.loadUrl(url);
    	    	} 
    	    	        return true;
    	    }
            	
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only one dialog exists at a time, so further page starts reuse it. onPageFinished
            // clears the field so the next load creates a new dialog.
            if (progressDialog == null) {        
              // in standard case YourActivity.this
              progressDialog = new ProgressDialog(activity);
              progressDialog.setMessage("Loading...");
              progressDialog.show();
              webview.setEnabled(false);

            }
          }          
          public void onPageFinished(WebView view, String url) {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
              Log.v(TAG, "DISMISS offer");

              progressDialog = null;
              webview.setEnabled(true);
            }
          }                 
        });
        webview.getSettings().setBuiltInZoomControls(true);
        
        TextView myTextView = (TextView) findViewById(R.id.headerText);
        LinearLayout header = (LinearLayout) findViewById(R.id.header);
        // An empty header image URL means a gradient header with the app name. Otherwise the image
        // becomes the header background, and the has-header-text flag decides the text.
        if(AppSplash.getHeaderImageURL().equals("")){
        	myTextView.setText(AppSplash.getApplicationName());
        	myTextView.setBackgroundColor(0x00000000);
    		int c1 = 0;
    		int c2 = 0;
    		// Black has a value of zero, so scaling it by 0.8 and 1.2 would still give a flat
    		// black. A fixed pair of colours is used instead.
    		if(AppSplash.getHeaderColour() == Color.BLACK){
    			c1 = -10395039;
    			c2 = -15527149;
    		}else{
	    		float[] hsv = new float[3];
	    		Color.colorToHSV(AppSplash.getHeaderColour(), hsv);
	    		// The gradient runs from 80% to 120% of the header colour's value, e.g. a value of
	    		// 0.5 gives 0.4 at the top and 0.6 at the bottom.
	    		hsv[2] *= 0.8f; // value component
	    		c1 = Color.HSVToColor(hsv);
	    		
	    		hsv = new float[3];
	    		Color.colorToHSV(AppSplash.getHeaderColour(), hsv);
	    		hsv[2] *= 1.2f; // value component
	    		c2 = Color.HSVToColor(hsv);
    		}
    		
    		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {c1,c2});
    		gd.setCornerRadius(0f);
    		header.setBackgroundDrawable(gd);
        } else{
    		header.setBackgroundDrawable(DrawableManager.fetchDrawable(AppSplash.getHeaderImageURL(), false));
	    	// "0" hides the header text; any other value shows the app name.
	    	if (AppSplash.getHasHeaderText().equals("0")) {
	    		myTextView.setText("");
	    	} else {
	    		myTextView.setText(AppSplash.getApplicationName());
	    	}
	    	myTextView.setBackgroundColor(0x00000000);
	        header.setBackgroundDrawable(DrawableManager.fetchDrawable(AppSplash.getHeaderImageURL(), false));
    }
    }

    // The activity is about to become visible.
    @Override
	public void onStart()
    {
         Log.v(TAG, "starting onStart PlaceActivity");
         super.onStart();         
         // Called on the UI thread every time the activity starts. Only the first returned item is
         // used, and an empty list makes get(0) throw.
         List<DataItem> dataitems = WebService.getInstance().getDataItem(dataItemID, this);
         dataItem = dataitems.get(0);
         String strBackgroundColour;
    	 String strBodyColour;
    	 String strHighlightColour;
         
         strBackgroundColour = AppSplash.getBackgroundColour_HTML();
         strBodyColour = AppSplash.getBodyColour_HTML();
         strHighlightColour = AppSplash.getHighlightColour_HTML();

         if(dataItem != null){
        	
        	 //normal stuff
             TextView title = (TextView) this.getWindow().findViewById(R.id.dataItemName);
             String titleText = dataItem.getStringByName("Title");
             TextView description = (TextView) this.getWindow().findViewById(R.id.dataItemDescription);
             String descriptionText = dataItem.getStringByName("list_description");
             ImageView image = (ImageView) this.getWindow().findViewById(R.id.dataItemImage);
             String imageUrl = dataItem.getListPicture();
             
             if (title != null) {
                 title.setText(titleText);
             	 title.setTextColor(AppSplash.getBackgroundColour());
             }
             if (description != null) {
             	description.setText(descriptionText);
             	description.setTextColor(AppSplash.getBodyColour());
             }          
             if (imageUrl != null) {
             	DrawableManager.fetchDrawableOnThread(imageUrl, image);
             }
        	 
        	 //Add the custom fields to a web page

        	StringBuffer html = new StringBuffer("<html>");
        	for (DataItemField field:dataItem.getExtraFields()) {
        		// The id fields are left out. Every other extra field becomes a paragraph, with
        		// its display name as a bold heading when it has one.
        		if (!field.getFieldName().equals("DataItemID") && !field.getFieldName().equals("DataListID")) {
	        		String header = field.getFieldDisplayName();
	        		if (header != null && !header.equals("")) {
	        			// The body tag and font colours are appended again for each headed field.
	        			// Field data goes in as raw HTML, so any markup in it is rendered.
	        			html = html.append("<body bgcolor='" + strBackgroundColour +"'><font color='" + strHighlightColour +"' face='Arial'><p><strong>").append(header).append("</strong><br/><font color='"+ strBodyColour +"'>").append(field.getFieldData()).append("</font></p>");
	        		} else {
	        			html = html.append("<p><font color='"+ strBodyColour +"'>").append(field.getFieldData()).append("</font></p>");
	        		}
        		}
        	}
        	html.append("</html>");

        	// loadData reads % as the start of an escape, so each literal % becomes its HTML
        	// entity, e.g. "50%" becomes "50&#37;".
        	String html2 = html.toString().replace("%", "&#37;");
        	String mime = "text/html";
        	String encoding = "utf-8";
    		
            webview.loadData(html2, mime, encoding);
         }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
        // Returning true consumes the back key after stepping back in history. Every other key
        // goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
        	webview.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
        return result;
    }
    
	public void onBackPressed() {
		// History is only used while the WebView has focus. Otherwise back closes the activity
		// even when history exists.
		if (webview.isFocused() && (webview.canGoBack())) {
			webview.goBack();
		}
		else {
			finish();
		}
	}
     
    public void onClickImage (View v) {
    	Intent intent = new Intent(this, ShowItemPictureActivity.class);
    	Bundle bundle = new Bundle();
		// Passes the list picture URL, which is null when no field is flagged as the list image.
		bundle.putString("imageUrl", dataItem.getListPicture());
		intent.putExtras(bundle);
    	startActivity(intent);
    }
}
