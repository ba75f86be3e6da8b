/*
 * Shows the top-level list of parent data items and opens DataItemsManagerActivity for the tapped
 * one. onCreate builds an empty adapter and applies the AppSplash title and background colours.
 * onStart shows a progress dialog and starts a worker thread when no items are held and no load is
 * running. The worker loads the parent items with getDataListTier3, sends a tracking call and
 * posts completeLoadDataItems, which copies the result into the adapter on the UI thread. A tap
 * passes the parent item's data list id under dataListID3tier. DataItemsManagerActivity reads that
 * key before it falls back to its default list.
 */
package com.calrario.appsplashLibrary.model.DataItems;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

public class DataItemsTier3Activity extends ListActivity {
	
	/**
	 * Holds ParentDataItem rows, not DataItem. The adapter and the click handler read the name,
	 * description, image and list id through that type's getters.
	 */
	private List<ParentDataItem> dataitems;
	private DataItemAdapter adapter;
	/**
	 * Shown in onStart while a load runs and closed by completeLoadDataItems. Its isShowing state
	 * keeps onStart from starting a second load at the same time.
	 */
	private ProgressDialog progressDialog;
	
	private static final String TAG = "DataItemsManagerActivity";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dataitemsmanagerlist);
		dataitems = new ArrayList<ParentDataItem>();
		// The adapter keeps this first empty list. Each load's items reach it only through clear
		// and add.
		adapter = new DataItemAdapter(this, R.layout.dataitemsrow, dataitems);
		setListAdapter(adapter);
		
		// set custom Headline on list
		View titleView = getWindow().findViewById(android.R.id.title);
	    if (titleView != null) {
	        ViewParent parent = titleView.getParent();
	        // The title's parent view is coloured so the area around the title takes the highlight
	        // colour. Windows with no title view skip this.
	        if (parent != null && (parent instanceof View)) {
	            View parentView = (View)parent;
	            parentView.setBackgroundColor(AppSplash.getHighlightColour());
	        }
	    }
	    setTitle(AppSplash.getApplicationName());
	    
	    // set custom background on list
	    View list = findViewById(R.id.LinearLayout02);
	    // The root view is coloured so the background covers the whole window.
	    View rootList = list.getRootView();
	    rootList.setBackgroundColor(AppSplash.getBackgroundColour());

	}
	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart DataItemsManagerActivity");
		super.onStart();
		
		// Loading runs only while no items are held and no load is running. A screen that already
		// loaded keeps its rows when it returns to the foreground.
		if((dataitems == null || dataitems.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(DataItemsTier3Activity.this, "Please wait", "Loading...", true);
			loadDataItems();
		}
	}
	
	@Override
	public void onDestroy() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void loadDataItems() {
		// The web service calls block, so they run on this worker thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadDataItemsInBackground();
			}
		});
		thread.start();
	}
	
	private void loadDataItemsInBackground() {
			
		if(MainActivity.getUserLocation() == null) {
				
				runOnUiThread(completeLoadDataItems);
				
		}
		
		// No list id is passed here. getDataListTier3 takes only the context, unlike the
		// getDataList calls in the other list screens.
		try {
		
			//Get items and populate adapter on UI thread
			dataitems = WebService.getInstance().getDataListTier3(this);
			// geowavetracking
			WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "showDataItemManagerList", "0");
		} catch(Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}

		// Posting to the UI thread is needed because the adapter and the dialog may only be
		// touched there. It runs after both success and failure.
		runOnUiThread(completeLoadDataItems);
	}
	
	//Use this Runnable to populate our UI once the thread has finished
	private Runnable completeLoadDataItems = new Runnable() {
		@Override
		public void run() {
			ParentDataItem d;
			// A null or empty result keeps the current rows, while a non-empty one replaces them.
			// For example, 4 parent items clear the adapter and then add those 4 in order.
			if(dataitems != null && dataitems.size() > 0) {
				adapter.clear();
				for(int i = 0; i < dataitems.size(); i++) {
					d = dataitems.get(i);
					adapter.add(d);
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes dataitems, which completeLoadDataItems copied into the adapter in the
		// same order.
		ParentDataItem parentDataItem = dataitems.get(position);
		String datalistID = parentDataItem.getcDataListID();
		Intent i = new Intent(this, DataItemsManagerActivity.class);
		// DataItemsManagerActivity looks up this exact key. If it is absent, that screen uses
		// AppSplash.getDataListManagerID instead.
		i.putExtra("dataListID3tier", (java.io.Serializable) datalistID);
		
		try {
			startActivity(i);
		} catch(Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
		
	}
	
	private class DataItemAdapter extends ArrayAdapter<ParentDataItem> {
		
		private List<ParentDataItem> items;
		
		public DataItemAdapter(Context context, int textViewResourceId, List<ParentDataItem> items) {
			super(context, textViewResourceId, items);
			// This is the list the superclass holds, so clear and add on the adapter change what
			// getView reads.
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			// set custom list Row color
			// set custom background on list
			if (v == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.dataitemsrow, null);
				v.setBackgroundColor(AppSplash.getBackgroundColour());
			}
			
			ParentDataItem d = items.get(position);
			if(d != null) {
				TextView dataItemName = (TextView) v.findViewById(R.id.dataItemName);
				// The name, description and image come from ParentDataItem getters rather than
				// lookups by field name.
				String name = d.getParentDataItemName();
				
				TextView dataItemDescription = (TextView) v.findViewById(R.id.dataItemDescription);
				String description = d.getDescription();
				
				ImageView d_listImage = (ImageView) v.findViewById(R.id.icon);
			    String image = d.getImageUrl();
			    
			    if(dataItemName != null) {
			    	dataItemName.setText(name);
			    	dataItemName.setTextColor(AppSplash.getHeadlineColour());
			    }
			    if(dataItemDescription != null) {
			    	dataItemDescription.setText(description);
			    	dataItemDescription.setTextColor(AppSplash.getBodyColour());
			    }
			    // The picture is fetched on another thread and set later. A null URL leaves the
			    // ImageView as it is.
			    if(image != null) {
			    	// Here is how we download on a new thread
			    	DrawableManager.fetchDrawableOnThread(image, d_listImage);
			    }
			}
			return v;
		}
	}
	
}
