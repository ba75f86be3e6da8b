/*
 * Shows the data items of one data list, fetched from the web service, and opens
 * DataItemsManagerItemsActivity for the tapped row. onCreate builds an adapter over an empty list
 * and paints the title bar and screen with AppSplash colours. onStart shows a progress dialog and
 * starts a worker thread whenever no items are held and no load is running. The worker fetches the
 * row background image, picks the list id from the intent or from the AppSplash default, loads the
 * items and sends a tracking call. It then posts completeLoadDataItems to the UI thread, which
 * copies the items into the adapter and closes the dialog.
 */
package com.calrario.appsplashLibrary.model.DataItems;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class DataItemsManagerActivity extends ListActivity {
	
	/**
	 * Holds the items from the last load. The worker thread swaps in a new list, but the adapter
	 * still wraps the list made in onCreate, so rows change only when completeLoadDataItems copies
	 * items across.
	 */
	private List<DataItem> dataitems;
	private DataItemAdapter adapter;
	/**
	 * Created in onStart just before a load starts, and dismissed by completeLoadDataItems.
	 * onStart tests isShowing so that a second load is not started while one is still running.
	 */
	private ProgressDialog progressDialog;
	private String datalistID;
	private static final String TAG = "DataItemsManagerActivity";
	/**
	 * Set by the worker thread before the item list is requested. Rows inflated after it is set
	 * use it in place of the plain background colour.
	 */
	private Drawable rowImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dataitemsmanagerlist);
		dataitems = new ArrayList<DataItem>();
		// The adapter is given this empty list once. Later loads fill it with clear and add, not
		// by passing in a new list.
		adapter = new DataItemAdapter(this, R.layout.dataitemsrow, dataitems);
		setListAdapter(adapter);
		
		// set custom Headline on list
		View titleView = getWindow().findViewById(android.R.id.title);
	    if (titleView != null) {
	        // The parent view is coloured rather than the title text view, so the area around the
	        // title takes the highlight colour. Windows with no title view skip this step.
	        ViewParent parent = titleView.getParent();
	        if (parent != null && (parent instanceof View)) {
	            View parentView = (View)parent;
	            parentView.setBackgroundColor(AppSplash.getHighlightColour());
	        }
	    }
	    setTitle(AppSplash.getApplicationName());
	    
	    // set custom background on list
	    View list = findViewById(R.id.LinearLayout02);
	    // getRootView returns the top of the window's view tree, so the colour fills the whole
	    // screen and not only the LinearLayout02 container.
	    View rootList = list.getRootView();
	    rootList.setBackgroundColor(AppSplash.getBackgroundColour());

	}
	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart DataItemsManagerActivity");
		super.onStart();

		// Loading runs only while no items are held and no load is running. Returning to this
		// screen after a successful load keeps the rows shown and sends no new request.
		if((dataitems == null || dataitems.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(DataItemsManagerActivity.this, "Please wait", "Loading...", true);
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
		// The image fetch, the list request and the tracking call all block, so they run on this
		// thread instead of the UI thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadDataItemsInBackground();
			}
		});
		thread.start();
	}
	
	private void loadDataItemsInBackground() {
		// Fetched on the worker thread before the list request, so rowImage is usually set by the
		// time completeLoadDataItems causes rows to be inflated.
		rowImage = DrawableManager.fetchDrawable(AppSplash.rowImageURL, false);
		
		if(MainActivity.getUserLocation() == null) {
			runOnUiThread(completeLoadDataItems);
			
		}
		
		try {
			// GET TIER 3 ACTIVITY /////////////
			Bundle b3 = getIntent().getExtras();
			// The key is the one DataItemsTier3Activity puts in its intent. Without it, or with no
			// extras at all (the lookup throws), the default manager list id is used.
			datalistID = b3.getString("dataListID3tier", AppSplash.getDataListManagerID());
		} catch(Exception es) {
			// DEFAULT
			datalistID = AppSplash.getDataListManagerID();
		}
		
		
		// Any exception from the list request or the tracking call is only logged, and the
		// completion runnable below still runs. If getDataList succeeds and the tracking call then
		// throws, the loaded items are kept.
		try {
			//Get items and populate adapter on UI thread
			dataitems = WebService.getInstance().getDataList(datalistID, this);
			// geowavetracking
			WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "showDataItemManagerList", "0");

		} catch(Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}

		// Adapter changes and the dialog dismissal must run on the UI thread, so they are posted
		// here rather than done on the worker.
		runOnUiThread(completeLoadDataItems);
	}
	
	//Use this Runnable to populate our UI once the thread has finished
	private Runnable completeLoadDataItems = new Runnable() {
		@Override
		public void run() {
			DataItem d;
			// A null or empty result leaves the adapter's current rows alone, while a non-empty
			// one replaces them. For example, a load that returns 3 items clears the adapter and
			// then adds those 3 in order.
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
		
		// position indexes dataitems directly. This matches the tapped row because
		// completeLoadDataItems copies the list into the adapter in the same order.
		String datalistID = dataitems.get(position).getStringByName("DataListID");
		Intent i = new Intent(this, DataItemsManagerItemsActivity.class);
		// The cast selects the putExtra(String, Serializable) overload.
		// DataItemsManagerItemsActivity reads the value back under the key dataListID.
		i.putExtra("dataListID", (java.io.Serializable) datalistID);
		
		try {
			startActivity(i);
		} catch(Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
		
	}
	
	private class DataItemAdapter extends ArrayAdapter<DataItem> {
		
		private List<DataItem> items;
		
		public DataItemAdapter(Context context, int textViewResourceId, List<DataItem> items) {
			super(context, textViewResourceId, items);
			// This is the same list the superclass holds, so clear and add on the adapter are what
			// getView sees here.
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
				if(rowImage != null) {
					v.setBackgroundDrawable(rowImage);
				}
			}
			
			DataItem d = items.get(position);
			if(d != null) {
				TextView dataItemName = (TextView) v.findViewById(R.id.dataItemName);
				// Title and list_description are read by name from the item. The view lookups are
				// null-checked below, so a row layout without these ids still binds.
				String name = d.getStringByName("Title");
				
				TextView dataItemDescription = (TextView) v.findViewById(R.id.dataItemDescription);
				String description = d.getStringByName("list_description");
				
				ImageView d_listImage = (ImageView) v.findViewById(R.id.icon);
			    String image = d.getListPicture();
			    
			    if(dataItemName != null) {
			    	dataItemName.setText(name);
			    	dataItemName.setTextColor(AppSplash.getHeadlineColour());
			    }
			    if(dataItemDescription != null) {
			    	dataItemDescription.setText(description);
			    	dataItemDescription.setTextColor(AppSplash.getBodyColour());
			    }
			    // The picture downloads on another thread and is set into the ImageView later.
			    // getView returns without waiting for it.
			    if(image != null) {
			    	// Here is how we download on a new thread
			    	DrawableManager.fetchDrawableOnThread(image, d_listImage);
			    }
			}
			return v;
		}
	}
	
}
