/*
 * Shows RSS items in a list. onCreate builds an empty adapter over rssitems, and onStart opens a
 * progress dialog and calls loadRSSItems. A worker thread then fetches the items from WebService
 * and sends a tracking call with the user's location. The result returns to the UI thread through
 * completeLoadRSSItems, which copies the items into the adapter and closes the dialog. Tapping a
 * row opens WebViewActivity with that item's moreUrl.
 */
package com.calrario.appsplashLibrary.model.RSS;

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
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.WebViewActivity;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

public class RSSItemsActivity extends ListActivity {

	private RSSItemAdapter adapter;
	private ProgressDialog progressDialog;
	private List<RSSItem> rssitems;
	private static final String TAG = "RSSItemsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rssitemslist);

		// The adapter is built on this same ArrayList, so adapter.clear and adapter.add change it
		// in place. rssitems itself is replaced by the fetched list once loading ends.
		rssitems = new ArrayList<RSSItem>();
		this.adapter = new RSSItemAdapter(this, R.layout.rssitemsrow, rssitems);

		this.setListAdapter(adapter);
		View _listView = findViewById(R.id.LinearLayout02);
		// The colour is set on the window's root view, so it covers the whole screen and not just
		// the row container.
		View rootListView = _listView.getRootView();
		rootListView.setBackgroundColor(AppSplash.getBackgroundColour());
	}

	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart RSSItemsActivity");
		super.onStart();

		// Fetch only when nothing is loaded yet and no fetch is running. Returning to the activity
		// then reuses the list, or the running fetch, without another request or dialog.
		if (((rssitems == null) || (rssitems.isEmpty()))
				&& (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(RSSItemsActivity.this,
					"Please wait", "Loading...", true);
			loadRSSItems();
		}

	}

	private void loadRSSItems() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadRSSItemsInBackground();
			}
		});
		thread.start();
	}

	/**
	 * Runs on the worker thread. With no user location, the completion runs at once and is posted
	 * again after the fetch. An exception from the fetch or the tracking call is only logged; if
	 * getRSSItems itself throws, rssitems keeps its previous list.
	 */
	private void loadRSSItemsInBackground() {
		if (MainActivity.getUserLocation() == null) {
			runOnUiThread(completeLoadRSSItems);
		}
		try {
			rssitems = WebService.getInstance().getRSSItems(this);

			WebService.getInstance().geoWaveTracking(
					MainActivity.getUserLocation().getLatitude(),
					MainActivity.getUserLocation().getLongitude(),
					"showRSSItemsTable", "0");

		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
		runOnUiThread(completeLoadRSSItems);
	}

	private Runnable completeLoadRSSItems = new Runnable() {
		@Override
		public void run() {
			// A null or empty result leaves the rows already in the adapter. Otherwise the rows
			// are replaced in fetched order, which keeps positions in step with rssitems for
			// onListItemClick.
			if ((rssitems != null) && (rssitems.size() > 0)) {
				adapter.clear();
				for (RSSItem rssitem : rssitems) {
					adapter.add(rssitem);
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// After a successful load, rssitems holds the same items in the same order as the adapter,
		// so position picks the tapped row's item.
		RSSItem rssit = rssitems.get(position);

		String url = rssit.getMoreUrl();
		Intent intent = new Intent(this, WebViewActivity.class);

		intent.putExtra("url", url);
		Log.v(TAG, "URL RSS: " + url);
		try {
			startActivity(intent);
		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
	}

	private class RSSItemAdapter extends ArrayAdapter<RSSItem> {

		private List<RSSItem> items;

		public RSSItemAdapter(Context context, int textViewResourceId,
				List<RSSItem> items2) {
			super(context, textViewResourceId, items2);
			this.items = items2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) RSSItemsActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.rssitemsrow, null);
				v.setBackgroundColor(AppSplash.getBackgroundColour());
			}
			// items is the list given to super, so it sees each clear and add made through the
			// adapter.
			RSSItem m = items.get(position);
			if (m != null) {
				TextView itemHeadline = (TextView) v
						.findViewById(R.id.rssItemHeadline);
				String headline = m.getHeadline();
				TextView itemDateTime = (TextView) v
						.findViewById(R.id.rssItemDate);
				String dateTime = m.getDateTime();

				if (itemHeadline != null) {
					itemHeadline.setText(headline);
					itemHeadline.setTextColor(AppSplash.getHeadlineColour());
				}
				if (itemDateTime != null) {
					itemDateTime.setText(dateTime);
					itemDateTime.setTextColor(AppSplash.getBodyColour());
				}
			}
			return v;
		}

	}
}
