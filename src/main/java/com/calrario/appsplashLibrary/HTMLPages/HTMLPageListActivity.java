/*
 * Shows a list of HTML pages fetched from the web service, but only once MainActivity reports a
 * user location. onStart opens a progress dialog and calls loadPages when nothing is loaded yet.
 * loadPages runs the fetch on a new thread, which fills the pages field and the row background
 * image. It then posts completeLoadPages to the UI thread, which copies the results into the
 * adapter and dismisses the dialog. Tapping a row opens HTMLPageWebViewActivity with that page's
 * id and the MainActivity reference passed along.
 */
package com.calrario.appsplashLibrary.HTMLPages;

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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HTMLPageListActivity extends ListActivity {

	private ProgressDialog progressDialog;
	/**
	 * Starts as the list handed to the adapter, then is replaced by the web service result; the
	 * adapter keeps its own list, and completeLoadPages copies items into it in the same order so
	 * positions match.
	 */
	private List<HTMLPage> pages;
	private HTMLPageAdapter adapter;
	private static final String TAG = "PlacesActivity";
	/**
	 * Set once by the background load; while null, rows keep the plain background colour.
	 */
	private Drawable rowImage;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmlpageslist);

		pages = new ArrayList<HTMLPage>();
		adapter = new HTMLPageAdapter(this, R.layout.placerow, pages);
		setListAdapter(adapter);

		View list = findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
				
	}

	/** Called when the activity is started. */
	@Override
	public void onStart() {
		Log.v(TAG,"starting onStart PlacesActivity");
		super.onStart();

		// No load starts without a location, so the user has to return to the screen for onStart
		// to try again.
		if (MainActivity.getUserLocation() == null) {
			Toast.makeText(this,"Could not locate you yet, please try again later.", Toast.LENGTH_LONG).show();
		} else {
			// Avoids reloading when the activity restarts with pages already shown, and avoids a
			// second load while the dialog from the first is still up.
			if ((pages == null || pages.isEmpty())
					&& (progressDialog == null || !progressDialog.isShowing())) {
				progressDialog = ProgressDialog.show(this, "Please wait",
						"Loading...", true);
				loadPages();
			}
		}
		
	}

	private void loadPages() {
		// Load the pages on a new thread; the adapter is updated on the UI
		// thread when complete
		new Thread(new Runnable() {
			public void run() {
				loadPagesInBackground();
			}
		}).start();
	}

	

	/**
	 * Runs off the UI thread and touches views only through runOnUiThread. A failed fetch is only
	 * logged, which leaves pages as it was, so completeLoadPages just dismisses the dialog.
	 */
	private void loadPagesInBackground() {

		if (MainActivity.getUserLocation() == null) {
			runOnUiThread(completeLoadPages);
		}

		try {

			pages = WebService.getInstance().getHTMLPagesList(null);
			WebService.getInstance().geoWaveTracking(
					MainActivity.getUserLocation().getLatitude(),
					MainActivity.getUserLocation().getLongitude(),
					"showPlaces", "0");

		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
		// Fetched even when the list call failed.
		rowImage = DrawableManager
		.fetchDrawable(AppSplash.rowImageURL, false);

		runOnUiThread(completeLoadPages);

	}

	/**
	 * A null or empty result leaves the adapter's current rows in place; the dialog is dismissed
	 * either way.
	 */
	private Runnable completeLoadPages = new Runnable() {
		public void run() {
			if (pages != null && pages.size() > 0) {
				adapter.clear();
				for (HTMLPage place : pages) {
					adapter.add(place);
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position is also an index into pages, because completeLoadPages added the items
		// in the same order.
		HTMLPage page = pages.get(position);

		Intent i = new Intent(this, HTMLPageWebViewActivity.class);
		Log.v("HTMLPAGEIDDD",Integer.toString(page.getId()));
		i.putExtra("pageID", page.getId());
		// Passes on the parent activity when hosted inside one; otherwise it forwards the
		// reference this activity received itself, so the web view screen can reach MainActivity.
		i.putExtra("mainActivity", getParent() != null ? (Serializable) getParent()
				: getIntent().getSerializableExtra("mainActivity"));

		try {
			startActivity(i);
		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}

	}

	private class HTMLPageAdapter extends ArrayAdapter<HTMLPage> {

		private List<HTMLPage> items;

		public HTMLPageAdapter(Context context, int textViewResourceId,
				List<HTMLPage> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Inflates only when there is no recycled row, so colour and background image are
				// set once per row view.
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.htmlpagerow, null);

				v.setBackgroundColor(AppSplash.getBackgroundColour());

			    if (rowImage != null) {
			    	v.setBackgroundDrawable(rowImage);
			    }

			}

			// Each item is read as HTMLPageList to reach getImageURL.
			HTMLPageList page = (HTMLPageList) items.get(position);

			if (page != null) {

				TextView title = (TextView) v.findViewById(R.id.pageName);
				ImageView image = (ImageView) v.findViewById(R.id.pageImage);

				// The image is loaded asynchronously into the row's ImageView.
				DrawableManager.fetchDrawableOnThread(page.getImageURL(), image);

				if (title != null) {
					title.setText(page.getTitle());
					title.setTextColor(AppSplash.getHeadlineColour());
				}
			
			}

			return v;
		}
	}

	
}
