/*
 * Shows the items of one data list as a grid of image tiles and opens DataItemActivity for the
 * tapped tile. onCreate colours the border drawable and the background, then reads the list id
 * from the intent into a static field. onStart starts the load on a worker thread when no items
 * are held and no load is running. It then builds a new adapter on every start and attaches it,
 * together with the click listener, to the grid. The worker fetches the tile background image and
 * the items, sends a tracking call and posts completeLoadDataItems. That runnable fills whichever
 * adapter the field holds at that moment and closes the progress dialog.
 */
package com.calrario.appsplashLibrary.model.DataItems;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

public class GridDataItemsActivity extends Activity{

	/**
	 * Replaced by the worker thread with each load result. The click listener indexes this list,
	 * not the adapter's copy.
	 */
	private List<DataItem> dataitems;
	private GridView gridView;
	private DataItemAdapter adapter;
	private ProgressDialog progressDialog;
	
	// Intent filter variable
	private static String datalistID;
	
	private static final String TAG = "DataItemsManagerActivity";
	
	/**
	 * Fetched by the worker thread from gridRowImageURL. Tiles inflated after it is set take it as
	 * their background.
	 */
	private Drawable rowImage;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gridmenucategorieslist);
		
		dataitems = new ArrayList<DataItem>();
		adapter = new DataItemAdapter(this, R.layout.dataitemsrow, dataitems);
		GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.border_grid);
		// The highlight colour is set on the border_grid drawable. getView loads the same resource
		// again for each tile's frame.
		gd.setColor(AppSplash.getHighlightColour());
		
		// set custom background on list
	    View list = findViewById(R.id.gridView1);
	    // The colour is set on the root of the view tree so the whole screen behind the grid takes
	    // it.
	    View rootList = list.getRootView();
	    
	    rootList.setBackgroundColor(AppSplash.getBackgroundColour());
		
	    // The launching intent must carry extras. Without them getExtras returns null and the next
	    // line throws.
	    Bundle b = getIntent().getExtras();
	    // The field is static, so all instances of this screen share the last id read. The worker
	    // thread reads it when the list is requested.
	    datalistID = b.getString("dataListID");
	}
	
	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart DataItemsActivity");
		super.onStart();
		
		// Loading and the skin image fetch run only while no items are held and no load is running.
		if((dataitems == null || dataitems.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())) {
			
			progressDialog = ProgressDialog.show(GridDataItemsActivity.this, "Please wait", "Loading...", true);
			loadDataItems();
		}
		
		// A new adapter is built on every start, on a copy of the items held (none after a failed
		// load). It is the one completeLoadDataItems later fills. menucategoryrow is only
		// ArrayAdapter's default resource, because getView inflates menuitem_grid itself.
		adapter = new DataItemAdapter(this, R.layout.menucategoryrow, dataitems == null ? new ArrayList<DataItem>() : new ArrayList<DataItem>(dataitems));
		
		// The grid is looked up and wired on every start, because the adapter is rebuilt each
		// time.
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		        // position indexes dataitems. It matches the tile because completeLoadDataItems
		        // adds the items to the adapter in the same order.
		        String dataItemID = dataitems.get(position).getStringByName("DataItemID");
		        
		        try {
					Intent i = new Intent(getApplicationContext(), DataItemActivity.class);
					// The cast selects the Serializable overload of putExtra. DataItemActivity
					// reads the value under the key dataItemID.
					i.putExtra("dataItemID", (java.io.Serializable) dataItemID);

					
					startActivity(i);
				} catch(Exception e) {
					Log.v(TAG, "Exception: " + e.getMessage());
				}
		    }
		});
		gridView.setVerticalScrollBarEnabled(false);
	    gridView.setHorizontalScrollBarEnabled(false);
	}
	
	@Override
	public void onDestroy() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void loadDataItems() {
		// The image fetch and the web service calls block, so they run on this separate thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadDataItemsInBackground();
			}
		});
		thread.start();
	}
	
	private void loadDataItemsInBackground() {
		
		// Fetched before the list request, so the image is normally present when the tiles are
		// first inflated.
		rowImage = DrawableManager.fetchDrawable(AppSplash.gridRowImageURL, false);
		Log.v("CUSTOMSKIN", AppSplash.gridRowImageURL);
		
		if(MainActivity.getUserLocation() == null) {
			
			runOnUiThread(completeLoadDataItems);
			
		}
// Failures in the list request or the tracking call are only logged. If the list loads and the
// tracking call then throws, the items are kept.
try {
			
			//Get items and populate adapter on UI thread
			dataitems = WebService.getInstance().getDataList(datalistID, this);
			// geowavetracking
			WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "showDataItemsList", "0");
			
		} catch(Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
		
		// Posted after both success and failure, so the dialog from onStart is always dismissed.
		runOnUiThread(completeLoadDataItems);
	}
	
	//Use this Runnable to populate our UI once the thread has finished
	private Runnable completeLoadDataItems = new Runnable() {
		@Override
		public void run() {
			DataItem d;
			// Only a non-empty result replaces the tiles. For example, 6 items clear the adapter
			// onStart attached and then add those 6, while a null result leaves it as it was.
			if(dataitems != null && dataitems.size() > 0) {
				adapter.clear();
				for(int i = 0; i < dataitems.size(); i++) {
					d = dataitems.get(i);
					adapter.add(d);
				}
			}
			// Dismissed on the UI thread before the grid is told its data changed.
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};
	
	private class DataItemAdapter extends ArrayAdapter<DataItem> {
		
		private List<DataItem> items;
		
		public DataItemAdapter(Context context, int textViewResourceId, List<DataItem> items) {
			super(context, textViewResourceId, items);
			// items is the copy that onStart passed in, so adding items through the adapter
			// changes what getView indexes.
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			// set custom list Row color
			// set custom background on list
			if (v == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// menuitem_grid is inflated whatever resource was passed to the constructor.
				v = li.inflate(R.layout.menuitem_grid, null);
				v.setBackgroundColor(AppSplash.getBackgroundColour());
				
				// set custom border
				GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.border_grid);
				gd.setColor(AppSplash.getHighlightColour());
			    
			    FrameLayout fl = (FrameLayout) v.findViewById(R.id.frameImage);
			    // The image frame gets the border_grid drawable as its background, and the whole
			    // tile gets rowImage when it has loaded.
			    fl.setBackgroundDrawable((GradientDrawable) getResources().getDrawable(R.drawable.border_grid));
			    
			    if(rowImage != null) {
					v.setBackgroundDrawable(rowImage);
				}
			}
			
			DataItem d = items.get(position);
			if(d != null) {
				TextView dataItemName = (TextView) v.findViewById(R.id.grid_item_label);
								
				ImageView d_listImage = (ImageView) v.findViewById(R.id.grid_item_image);
				// Each bind first resets the tile to the default icon. This way a recycled tile
				// does not show the previous item's picture while the new one downloads.
				d_listImage.setImageDrawable(getResources().getDrawable(R.drawable.icon));
				
			    String image = d.getListPicture();
			    
			    // Here is how we download on a new thread
			    DrawableManager.fetchDrawableOnThread(image, d_listImage);
			    
			    if(dataItemName != null) {
			    	// The label uses getListText, not the Title field the list screens show, and
			    	// is always drawn in white.
			    	dataItemName.setText(d.getListText());
			    	dataItemName.setTextColor(Color.WHITE);
			    }
			}
			return v;
		}
	}
}
