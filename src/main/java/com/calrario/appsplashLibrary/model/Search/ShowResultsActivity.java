/*
 * Runs a search and lists the matching data items. onCreate takes the search text from the
 * "search" extra and binds an adapter to an empty list. Each onStart stores the generic data-list
 * id in a static field and, unless a load's dialog is still showing, starts a worker thread. The
 * worker replaces dataitems with the web service's search result, logs any exception, and posts
 * completeLoadDataItems. That runnable copies a non-empty result into the adapter and dismisses
 * the dialog. Tapping a row opens DataItemActivity with that row's "DataItemID" value.
 */
package com.calrario.appsplashLibrary.model.Search;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.DataItems.DataItem;
import com.calrario.appsplashLibrary.model.DataItems.DataItemActivity;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

public class ShowResultsActivity extends ListActivity {

	/**
	 * Reports activity name
	 */
	private static final String TAG = "Show results";

	/**
	 * Static, so it is shared by every instance of this activity. onStart sets it on the UI thread
	 * before starting the worker that reads it.
	 */
	private static String datalistID;

	private ProgressDialog progressDialog;
	private List<DataItem> dataitems;
	private DataItemAdapter adapter;

	/**
	 * Set once in onCreate and reused by every reload in onStart.
	 */
	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent sender = getIntent();
		// The launching intent must carry extras. Otherwise getExtras() returns null and this line
		// throws.
		query = sender.getExtras().getString("search");
		Log.v("search", query);
		setContentView(R.layout.dataitemslist);
		dataitems = new ArrayList<DataItem>();
		this.adapter = new DataItemAdapter(this, R.layout.dataitemsrow,
				dataitems);
		setListAdapter(this.adapter);

		View list = findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
	}

	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart DataItemsActivity");
		super.onStart();

		datalistID = AppSplash.getDataListGenericID();

		// Unlike the menu screen, this fetches again on every onStart, unless a fetch is running.
		if (progressDialog == null || !progressDialog.isShowing()) {
			// The dialog shows before the thread starts, so the check above treats the load as
			// running until the completion dismisses the dialog.
			progressDialog = ProgressDialog.show(ShowResultsActivity.this,
					"Please wait", "Loading...", true);
			loadDataItems();
		}
	}

	private void loadDataItems() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadDataItemsInBackground();
			}

		});
		thread.start();
	}

	private void loadDataItemsInBackground() {

		try {
			// Assigns a new list to dataitems, separate from the list the adapter wraps. The
			// tracking call after it reads the user location inside the same try.
			dataitems = WebService.getInstance().getSearchDataList(datalistID,
					this, query);
			WebService
					.getInstance()
					.geoWaveTracking(
							MainActivity.getUserLocation().getLatitude(),
							MainActivity.getUserLocation().getLongitude(),
							"showDataItemsList", "0");

		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}

		// Posted outside the try, so a failed search still reaches the completion and the dialog
		// is dismissed.
		runOnUiThread(this.completeLoadDataItems);

	}

	/**
	 * Example: results A, B and C clear the adapter and add three rows. A later reload that
	 * returns an empty list leaves A, B and C on screen.
	 */
	private Runnable completeLoadDataItems = new Runnable() {

		@Override
		public void run() {
			if (dataitems != null && dataitems.size() > 0) {
				adapter.clear();
				for (DataItem p : dataitems) {
					adapter.add(p);

				}
			}

			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads the row shown, which a later null or empty result leaves in place.
		String dataItemId = adapter.getItem(position).getStringByName(
				"DataItemID");

		// Put the selected item into an intent
		Intent intent = new Intent(this, DataItemActivity.class);
		// The extra key is "dataItemID", which differs in case from the "DataItemID" field name
		// read from the item.
		intent.putExtra("dataItemID", dataItemId);
		// Move to the DataItem activity with the intent
		try {
			// A failure to start the activity is only logged, and the tap has no other effect.
			startActivity(intent);
		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
	}

	private class DataItemAdapter extends ArrayAdapter<DataItem> {

		private List<DataItem> items;

		public DataItemAdapter(Context context, int textViewResourceId,
				List<DataItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Only new rows get the background colour. Recycled rows keep it from their first
			// inflation.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.dataitemsrow, null);
				v.setBackgroundColor(AppSplash.getBackgroundColour());
			}
			DataItem p = items.get(position);

			if (p != null) {
				TextView title = (TextView) v.findViewById(R.id.dataItemName);
				// The fields "Title" and "list_description" are looked up by name on every bind.
				String titleText = p.getStringByName("Title");

				TextView description = (TextView) v
						.findViewById(R.id.dataItemDescription);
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
				// The picture loads asynchronously into the row's ImageView. A recycled row whose
				// item has no picture is cleared, as a new row starts.
				if (imageUrl != null) {
					DrawableManager.fetchDrawableOnThread(imageUrl, image);
				} else {
					image.setImageDrawable(null);
				}
			}
			return v;
		}
	}
}
