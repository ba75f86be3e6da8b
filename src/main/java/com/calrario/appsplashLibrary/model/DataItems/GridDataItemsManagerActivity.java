/*
 * Shows a grid of data items that the web service returns for one data list, and a tap on a cell
 * opens the items of that entry's data list. onStart opens a progress dialog and starts a
 * background thread, but only while no items are held and no dialog is showing. That thread picks
 * the data list id, replaces the dataitems field with the fetched list and posts
 * completeLoadDataItems to the UI thread. The runnable then copies the entries into the adapter
 * and closes the dialog. EventAdapter draws cells from its own list, while taps index the
 * dataitems field, so both must keep the same order.
 */
package com.calrario.appsplashLibrary.model.DataItems;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of data items; a tap opens the items of the selected data list.
 */
public class GridDataItemsManagerActivity extends Activity {

    private static final String TAG = "MenuActivity";
    private GridView gridView;
    private EventAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Written by the load thread and read on the UI thread by taps and completeLoadDataItems. It
     * can become null if the web service returns none, which is why onStart and the completion
     * check for null.
     */
    private List<DataItem> dataitems;
    /**
     * Holds the last bitmap that downloadFile decoded.
     */
    private Bitmap bmImg;
    /**
     * The data list id that loadDataItemsInBackground chose for the fetch.
     */
    private String datalistID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridmenucategorieslist);
        // Border grid
        GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.border_grid);       
        shape.setColor(AppSplash.getHighlightColour());
        dataitems = new ArrayList<DataItem>();
       // set background from app settings
        View list = findViewById(R.id.gridView1);
        // The root view covers the whole window, so the full screen takes the background colour
        // and not only the grid.
        View rootList = list.getRootView();
        rootList.setBackgroundColor(AppSplash.getBackgroundColour());
    }

    @Override
    public void onStart() {
        Log.v(TAG, "starting onStart MenuActivity");
        super.onStart();
        // Loads only while nothing is held and no load is running, so returning to the screen does
        // not fetch again. The dialog stays up until completeLoadDataItems dismisses it.
        if ((dataitems == null || dataitems.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())) {
            // The four-argument show builds a dialog that cannot be cancelled, so only the
            // completion or onDestroy closes it.
            progressDialog = ProgressDialog.show(this, "Please wait", "Loading...", true);
            loadDataItems();
        }

        // The adapter wraps a copy of the list held at this point (none after a failed load). The
        // background load replaces the field, and completeLoadDataItems then copies the new
        // entries into the adapter.
        adapter = new EventAdapter(this, R.layout.menucategoryrow, dataitems == null ? new ArrayList<DataItem>() : new ArrayList<DataItem>(dataitems));
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            	// The position indexes the dataitems field rather than the adapter; after a load
            	// both hold the same entries in the same order. The entry's "DataListID" value
            	// travels on as the "dataListID" extra.
            	String datalistID = dataitems.get(position).getStringByName("DataListID");
                Intent intent = new Intent(GridDataItemsManagerActivity.this, DataItemsManagerItemsActivity.class);
                intent.putExtra("dataListID", datalistID);
                // If the screen cannot be started, the error is logged and the grid stays open.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                 Log.v(TAG, "Exception: " + e.getMessage());
                } 
            }
        });

        
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that is still showing when the activity goes away during a load, so it
        // does not outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The fetch makes network calls, so it runs on its own thread and never on the UI thread.
     */
    private void loadDataItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
              loadDataItemsInBackground();
            }
        }).start();
    }

    private void loadDataItemsInBackground() {
        // With no known location the completion is posted at once and closes the dialog, and the
        // method then goes on with the fetch anyway.
        if (MainActivity.getUserLocation() == null) {              
            runOnUiThread(completeLoadDataItems);
        }
     
        // use the 3-tier data list id if given, otherwise the manager's data list
        try {
			// An absent key takes the same fallback as a missing extras bundle, which reaches the
			// catch.
			datalistID = getIntent().getExtras().getString("dataListID3tier", AppSplash.getDataListManagerID());
		} catch (Exception e) {
			datalistID = AppSplash.getDataListManagerID();
		}
        
        try {
            // The list is assigned before the tracking call, so if tracking throws (for example
            // with no location), the fetched items are kept and only the error is logged.
            dataitems = WebService.getInstance().getDataList(datalistID, this);
            //log geoWavetracking info 
            WebService.getInstance().geoWaveTracking(MainActivity.getUserLocation().getLatitude(), MainActivity.getUserLocation().getLongitude(), "showDataItemManagerList", "0");
        } catch (Exception e) {
        	 Log.v(TAG, "Exception: " + e.getMessage());
        }
        // Posted whether or not the fetch succeeded, so the dialog always closes.
        runOnUiThread(completeLoadDataItems);
    }

    /**
     * Runs on the UI thread. If the fetch gave three items, the adapter is cleared, three add
     * calls follow and the grid shows three cells. An empty or null result leaves the adapter as
     * it was, but the dialog is still closed.
     */
    private Runnable completeLoadDataItems = new Runnable() {
        @Override
        public void run() {
            if (dataitems != null && dataitems.size() > 0) {
                // Clearing first stops a second load from adding the same entries twice.
                adapter.clear();
                for (DataItem data : dataitems) {
                     adapter.add(data);
                }
            }
            progressDialog.dismiss();
            adapter.notifyDataSetChanged();
            
        }
    };

    /**
     * Opens the URL, decodes the response into a bitmap, keeps it in bmImg and shows it in the
     * view, all on the calling thread. Because of the network access, it must not be called on the
     * UI thread.
     */
    public void downloadFile(String fileUrl, ImageView image) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the data is not an image, and the view is then left
            // without a picture.
            bmImg = BitmapFactory.decodeStream(is);
            image.setImageBitmap(bmImg);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes its list to ArrayAdapter, which edits that same list in clear and add. The items
     * field therefore sees what completeLoadDataItems copies in.
     */
    public class EventAdapter extends ArrayAdapter<DataItem> {

        private List<DataItem> items;

        public EventAdapter(Context context, int textViewResourceId, List<DataItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Only newly inflated cells get the background and border. Recycled cells keep what
            // they were given at inflation.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.menuitem_grid, null);
                // set background from app settings
                v.setBackgroundColor(AppSplash.getBackgroundColour());
                GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.border_grid);       
                shape.setColor(AppSplash.getHighlightColour());
                FrameLayout name = (FrameLayout) v.findViewById(R.id.frameImage);
                // This drawable is a new instance of border_grid, which shows the highlight colour
                // that was set on the shared state just above.
                name.setBackgroundDrawable(((GradientDrawable) getResources().getDrawable(R.drawable.border_grid)));
             }
            DataItem p = items.get(position);
            if (p != null) {
                TextView name = (TextView) v.findViewById(R.id.grid_item_label);                
                ImageView image = (ImageView) v.findViewById(R.id.grid_item_image);
                
                // The placeholder is set first so a recycled cell does not keep the previous
                // item's picture while the new one loads on another thread.
                image.setImageDrawable(getResources().getDrawable(R.drawable.icon));
                
                DrawableManager.fetchDrawableOnThread(p.getListPicture(), image);
                
                if (name != null) {
                    name.setText(p.getListText());
                    // The label colour is always opaque white and does not come from the app
                    // settings.
                    name.setTextColor(0xffffffff);
                }                
            }
            return v;
        }


		/**
		 * Counts the list that clear and add change, so the grid size follows each load.
		 */
		public int getCount() {
			return items.size();
		}


		public DataItem getItem(int position) {
			return null;
		}


		public long getItemId(int position) {
			return 0;
		}
    }
}
