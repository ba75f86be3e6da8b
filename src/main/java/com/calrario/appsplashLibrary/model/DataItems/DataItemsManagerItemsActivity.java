/*
 * Shows the data items of one data list and opens DataItemActivity for the tapped item. The list
 * id comes from the launching intent under dataListID and is read on every start. When no items
 * are held and no dialog is showing, onStart shows a progress dialog and starts a worker thread.
 * The worker loads the list from the web service, sends a tracking call and posts
 * completeLoadDataItems. That runnable copies the items into the adapter on the UI thread and
 * closes the dialog. A tap passes the item's DataItemID on to the detail screen.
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

public class DataItemsManagerItemsActivity extends ListActivity {
	
	
	
	/**
	 * Replaced by the worker thread with each load result. The adapter keeps wrapping the list
	 * created in onCreate, so completeLoadDataItems copies items into it.
	 */
	private List<DataItem> dataitems;
	private DataItemAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * This field is static, so every instance of this screen reads and writes the same value.
	 * onStart sets it before starting the worker thread that reads it.
	 */
	private static String datalistID;
	private static final String TAG = "DataItemsManagerActivity";
	private String rowImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dataitemsmanagerlist);
		
		if((rowImage != "") && (rowImage != null )) {
			getListView().setCacheColorHint(0);
			getListView().setBackgroundDrawable(DrawableManager.fetchDrawable(rowImage,false));
		}
		
		dataitems = new ArrayList<DataItem>();
		// The adapter is given this empty list once. Loads fill it through clear and add.
		adapter = new DataItemAdapter(this, R.layout.dataitemsrow, dataitems);
		setListAdapter(adapter);
		
		// set custom Headline on list
		View titleView = getWindow().findViewById(android.R.id.title);
	    if (titleView != null) {
	        ViewParent parent = titleView.getParent();
	        // The title's parent view is coloured, so the area behind the title takes the
	        // highlight colour. This is skipped when the window has no title view.
	        if (parent != null && (parent instanceof View)) {
	            View parentView = (View)parent;
	            parentView.setBackgroundColor(AppSplash.getHighlightColour());
	        }
	    }
	    
	    setTitle(AppSplash.getApplicationName());
	    
	    // set custom background on list
	    View list = findViewById(R.id.LinearLayout02);
	    // The colour goes on the root of the view tree, so it fills the whole window.
	    View rootList = list.getRootView();
	    rootList.setBackgroundColor(AppSplash.getBackgroundColour());
	}
	
	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart DataItemsManagerItemsActivity");
		super.onStart();

		// The launching intent must carry extras. With none, getExtras returns null and the next
		// line throws.
		Bundle b = getIntent().getExtras();
		// This is read before the load check, so the id is in place before the worker thread that
		// uses it starts.
		datalistID = (String) b.get("dataListID");
		
		// Loading runs only while no items are held and no load is running, so coming back to this
		// screen keeps the rows already loaded.
		if((dataitems == null || dataitems.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(DataItemsManagerItemsActivity.this, "Please wait", "Loading...", true);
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
		// The network calls block, so they run on a plain thread started here and not on the UI
		// thread.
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
		
		// Failures in the list request or the tracking call are only logged. If the list loads and
		// the tracking call then throws, the items are still kept.
		try {
			
			//Get items and populate adapter on UI thread
			dataitems = WebService.getInstance().getDataList(datalistID, this);
			// geowavetracking
			WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "showDataItemManagerList", "0");
			
		} catch(Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}

		// This always posts the completion runnable, so the dialog shown in onStart is dismissed
		// even when the load fails.
		runOnUiThread(completeLoadDataItems);
	}
	
	//Use this Runnable to populate our UI once the thread has finished
	private Runnable completeLoadDataItems = new Runnable() {
		@Override
		public void run() {
			DataItem d;
			// Only a non-empty result replaces the rows. For example, 5 items clear the adapter
			// and then add all 5, while a null result leaves the current rows as they are.
			if(dataitems != null && dataitems.size() > 0) {
				adapter.clear();
				for(int i = 0; i < dataitems.size(); i++) {
					d = dataitems.get(i);
					adapter.add(d);
				}
			}
			// Dismissed before notifyDataSetChanged. Both run on the UI thread, after the worker
			// posts this runnable.
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// position maps straight into dataitems, which completeLoadDataItems copied into the
		// adapter in the same order.
		String dataItemID = dataitems.get(position).getStringByName("DataItemID");

		Intent i = new Intent(this, DataItemActivity.class);
		
		// The cast to Serializable selects that putExtra overload. The detail screen reads the
		// value under the key dataItemID.
		i.putExtra("dataItemID", (java.io.Serializable) dataItemID);
		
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
			// This is the same list the superclass uses, so adding items through the adapter is
			// what getView indexes.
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
			
			// Title and list_description are read by name. The view lookups are null-checked so
			// the text is set only when the layout has those ids.
			DataItem d = items.get(position);
			if(d != null) {
				TextView dataItemName = (TextView) v.findViewById(R.id.dataItemName);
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
			    // The image loads on another thread and is set into the row's ImageView later.
			    // Rows with no picture URL leave that ImageView as it is.
			    if(image != null) {
			    	// Here is how we download on a new thread
			    	DrawableManager.fetchDrawableOnThread(image, d_listImage);
			    }
			}
			return v;
		}
	}
	
	
}
