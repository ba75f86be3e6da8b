/*
 * Shows the home screen, painting the window background in the AppSplash background colour. It
 * shows either one home image or a looping slideshow of the three configured images, loaded off
 * the UI thread through DrawableManager. AppSplash settings must be loaded first, since the image
 * URLs are compared with equals.
 */
package com.calrario.appsplashLibrary;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrario.appsplashLibrary.utils.DrawableManager;

public class HomeActivity extends Activity
{
	private static final String TAG = "HomeActivity";
	public AnimationDrawable animation;
	public void onCreate(Bundle icicle)
    {
	  
		setContentView(R.layout.homeview);
		
		RelativeLayout list = (RelativeLayout) findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
		
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
		Log.v("homeLayout",AppSplash.getImageHomeScreenURL());
		final ImageView image = (ImageView) findViewById(R.id.imageViewHome);
		// The slideshow runs only when the first URL differs from both of the others.
		if(AppSplash.getImageHomeScreenURL().equals(AppSplash.getImageHomeScreenURL2()) || AppSplash.getImageHomeScreenURL().equals(AppSplash.getImageHomeScreenURL3()))
		{
			DrawableManager.fetchDrawableOnThread(AppSplash.getImageHomeScreenURL(), image);
		}
		else
		{
		    // cycle through the three home screen images
		    animation = new AnimationDrawable();
		    // Loops without end; each of the three frames shows for 5000 ms, a 15-second cycle.
		    animation.setOneShot(false);
		    // The images download off the UI thread; the slideshow is shown on it.
		    new Thread() {
		    	public void run() {
		    		animation.addFrame(DrawableManager.fetchDrawable(AppSplash.getImageHomeScreenURL(),false), 5000);
		    		animation.addFrame(DrawableManager.fetchDrawable(AppSplash.getImageHomeScreenURL2(),false), 5000);
		    		animation.addFrame(DrawableManager.fetchDrawable(AppSplash.getImageHomeScreenURL3(),false), 5000);
		    		runOnUiThread(new Runnable() {
		    			public void run() {
		    				image.setBackgroundDrawable(animation);		 
		    				// Posting defers start until after the drawable has been set as the
		    				// background.
		    				image.post(new Starter());		
		    			}
		    		});
		    	}
		    }.start();
		}
		
		super.onCreate(icicle);
	    
	    
	}
	
	public void onStart()
	{
		Log.v("HomeActivity","starting onStart HomeActivity");
		super.onStart();
	}
	
	class Starter implements Runnable 
	{ 
		public void run() 
		{ 
			animation.start(); 
		} 
	}
}
