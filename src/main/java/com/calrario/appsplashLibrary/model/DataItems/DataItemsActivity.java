/*
 * Lists the items of one data list. onCreate binds an adapter to an empty list and colours the
 * background and the optional header. onStart reads the list id from the intent and, when nothing
 * is loaded and no dialog is showing, shows a progress dialog and starts a loader thread. That
 * thread fetches the row background image and the items, sends a tracking call, and posts
 * completeLoadDataItems to the UI thread. That runnable copies the items into the adapter and
 * dismisses the dialog. Tapping a row opens DataItemActivity with that row's DataItemID.
 */
package com.calrario.appsplashLibrary.model.DataItems;

import android.app.ListActivity;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataItemsActivity extends ListActivity
{
	private static final String TAG = "DataItemsManagerActivity";
	private List<DataItem> dataitems;
	private DataItemAdapter adapter;
	/**
	 * Static, so it is shared by all instances. onStart overwrites it from each intent before the
	 * loader thread reads it.
	 */
	private static String datalistID;
	private Drawable rowImage;
	private ProgressDialog progressDialog;
	
	 //populates the results adapter with the data items
	private Runnable completeLoadDataItems = new Runnable() {
		@Override
		public void run() {
			if (dataitems != null && dataitems.size() > 0) {
				adapter.clear();
				for (Iterator<DataItem> i = dataitems.iterator(); i.hasNext();) {
					DataItem dataitem = i.next();
					adapter.add(dataitem);
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

	// called when the activity is first created
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dataitemslist);
        
	   	//Setting the data items adapter
		dataitems = new ArrayList<DataItem>();
		adapter = new DataItemAdapter(this, R.layout.dataitemsrow, dataitems);
        setListAdapter(adapter);
        
        //if header is not displayed, don't show it
        String showHeader = "no";
        try{
        	Bundle bundle = getIntent().getExtras();
        	showHeader = bundle.getString("showHeader");
    	}catch(Exception e){
    	}
        
    	//background color
        View list = findViewById(R.id.LinearLayout02);
        View rootList = list.getRootView();
        rootList.setBackgroundColor(AppSplash.getBackgroundColour());
           
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
	    
		try{
			// Only the exact value "yes" shows the header.
			if(showHeader.equals("yes")){
			TextView myTextView = (TextView) findViewById(R.id.headerText);
			if(AppSplash.getHeaderImageURL().equals("")){
				myTextView.setText(AppSplash.getApplicationName());
				myTextView.setBackgroundColor(0x00000000);
				int c1 = 0;
				int c2 = 0;
				// Black has a value of zero, so scaling it would give a flat gradient. A fixed
				// pair of colours is used instead.
				if(AppSplash.getHeaderColour() == Color.BLACK){
					c1 = -10395039;
					c2 = -15527149;
				}else{
					float[] hsv = new float[3];
					Color.colorToHSV(AppSplash.getHeaderColour(), hsv);
					// The gradient spans 80% to 120% of the header colour's value, e.g. 0.5 gives
					// 0.4 at the top and 0.6 at the bottom.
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
		     }else{
		    	// With an image header, this screen shows no header text.
		    	myTextView.setText("");
		    	myTextView.setBackgroundColor(0x00000000);
		        header.setBackgroundDrawable(DrawableManager.fetchDrawable(AppSplash.getHeaderImageURL(), false));
		     }
			} else{
				header.setVisibility(LinearLayout.GONE);
			}
		}catch(Exception e2){
			header.setVisibility(LinearLayout.GONE);
		}
    }

	@Override
	public void onStart()
    {
         Log.v(TAG, "starting onStart DataItemsActivity");
         super.onStart();  
         Bundle bundle = getIntent().getExtras();
         datalistID = (String) bundle.get("dataListID");   
			// onStart runs again after returning from another activity. This check stops a reload
			// once items exist, and stops a second load while the dialog is still showing.
			if((dataitems == null || dataitems.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())){
				//throw up the wait window	
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Loading...");
				progressDialog.show();	
				loadDataItems();
			}

    }

	@Override
	public void onDestroy()
	{
		// Dismisses a dialog still open from a load, so it is not left attached to a destroyed
		// activity.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Loads the data items of the current data list on a background thread.
	 */
	private void loadDataItems() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadDataItemsInBackground();
			}
		});
		thread.start();
	}

	/**
	 * Performs the actual query and data aggregation work as a background task.
	 * Upon completion it notifies the main UI thread to update the data item list.
	 */
	private void loadDataItemsInBackground() {

		// Set before the completion runnable fills the adapter, so rows inflated after that use it
		// as their background.
		rowImage = DrawableManager.fetchDrawable(AppSplash.rowImageURL, false);

		if(MainActivity.getUserLocation() == null){
				runOnUiThread(completeLoadDataItems);
		}	
		try{

            // Replaces the field with the fetched list. An exception here or in the tracking call
            // is only logged, and the completion runnable still runs below.
            this.dataitems = WebService.getInstance().getDataList(datalistID, this);
            
            //Tracking
            WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "showDataItemsList", "0");
		}
		catch (Exception e1) {
			Log.v(TAG, "Exception: "+e1.getMessage());
			
		} 
		// work complete
		runOnUiThread(completeLoadDataItems);
		
	}
	
	
	
	// Called when the user clicks an item in the list
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Position indexes dataitems, which the adapter rows copy in the same order. The row's
		// DataItemID field becomes the dataItemID extra that DataItemActivity reads.
		String dataItemId = dataitems.get(position).getStringByName("DataItemID");
		Intent intent = new Intent(this, DataItemActivity.class);
		intent.putExtra("dataItemID", dataItemId);
		try {
			startActivity(intent);
		}
		catch (Exception e) {
			Log.v(TAG, "Exception: "+e.getMessage());
		}  
	}
	

	/**
	 * Custom adapter to display a data item in the list
	 *
	 */
	private class DataItemAdapter extends ArrayAdapter<DataItem>
	{
		private List<DataItem> items;
		
		public DataItemAdapter(Context context, int textViewResourceId, List<DataItem> items) {
			super(context, textViewResourceId, items);
	        this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        // Recycled rows keep the background set when they were first inflated, so it is only
	        // applied to new rows. rowImage replaces the plain colour when present.
	        if (v == null) {
	        	//Setting the row
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.dataitemsrow, null);
	            
	            //Setting the row background
	            v.setBackgroundColor(AppSplash.getBackgroundColour());
        		if(rowImage != null){
        			v.setBackgroundDrawable(rowImage);          		
        		}
	        }
	        DataItem p = items.get(position);
	        if (p != null) {
                TextView title = (TextView) v.findViewById(R.id.dataItemName);
                String titleText = p.getStringByName("Title");
                TextView description = (TextView) v.findViewById(R.id.dataItemDescription);
                String descriptionText = p.getStringByName("list_description");
                ImageView image = (ImageView) v.findViewById(R.id.icon);
                String imageUrl = p.getListPicture();


                if (title != null) {
                    title.setText(titleText);
                	title.setTextColor(AppSplash.getHeadlineColour());
                }
                if (description != null) {
                	description.setText(descriptionText);
                	description.setTextColor(AppSplash.getBodyColour());

                }          
                // Only rows that have a flagged list picture start an image fetch into the row's
                // icon view.
                if (imageUrl != null) {
                	DrawableManager.fetchDrawableOnThread(imageUrl, image);
                }
	        }
	        return v;
		}
	}
	
}
