/*
 * Shows one menu category's items as a list, with the category image and name at the top. onCreate
 * reads the menu id, image URL and category name from the launching intent and binds an adapter to
 * an empty list. onStart shows a modal progress dialog and starts a worker thread. The worker
 * replaces the menuitems field with the web service result, fetches a shared row background, and
 * posts completeLoadMenuItems to the UI thread. That runnable copies the items into the adapter
 * and dismisses the dialog. onClickImage opens ShowItemPictureActivity with the same image URL.
 */
package com.calrario.appsplashLibrary.model.Restaurants;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.utils.ShowItemPictureActivity;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

public class MenuItemsActivity extends ListActivity {

	/**
	 * Reports activity name
	 */
	private static final String TAG = "MenuItemsActivity";

	// Spinner
	private ProgressDialog progressDialog;
	/**
	 * Starts as the list the adapter wraps. The worker then assigns the fetched list here, so
	 * after a load this is a different list from the adapter's, and the completion copies the
	 * items across instead of relying on the two being the same list.
	 */
	private List<MenuItem> menuitems;
	private EventAdapter adapter;

	private String imageUrl;
	private String menuID;
	private String nameCategory;
	private String imageUrlx2;

	/**
	 * Written by the worker before the completion is posted, and read by getView for newly
	 * inflated rows. While it is null, those rows keep only the plain background colour.
	 */
	private Drawable rowImage;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuitemslist);

		Intent intent = getIntent();
		// The keys "MenuID", "imageUrl" and "name" must match what the caller puts in. A missing
		// extra gives null, which reaches the web service call, the image fetch and the header
		// text unchanged.
		menuID = intent.getStringExtra("MenuID");
		imageUrl = intent.getStringExtra("imageUrl");
		nameCategory = intent.getStringExtra("name");

		menuitems = new ArrayList<MenuItem>();
		// ArrayAdapter keeps the list passed here as its backing store, so adapter.clear and
		// adapter.add later change this initial list.
		this.adapter = new EventAdapter(this, R.layout.menuitemsrow, menuitems);
		setListAdapter(this.adapter);

		// Colours the parent of the window's title view with the highlight colour. The null and
		// instanceof checks skip this when the window has no such title view or its parent is not
		// a View.
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			ViewParent parent = titleView.getParent();
			if (parent != null && (parent instanceof View)) {
				View parentView = (View) parent;
				parentView.setBackgroundColor(AppSplash.getHighlightColour());
			}
		}

		setTitle(AppSplash.getApplicationName());

		View list = findViewById(R.id.LinearLayout02);
		// The root view of the layout gets the background colour, so the colour fills the whole
		// window behind the list.
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());

	}

	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart MenuActivity");
		super.onStart();

		// Creates a metrics object to work out the dimensions of the screen
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ImageView image = (ImageView) findViewById(R.id.menuImage);
		TextView textCategory = (TextView) findViewById(R.id.nameCategory);
		textCategory.setText(nameCategory);
		// Fetches only while nothing is loaded yet. After a non-empty load, returning to this
		// screen reuses the rows. An empty or failed load fetches again on the next onStart. A
		// load still running fills the list when it completes.
		if ((menuitems == null || menuitems.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(MenuItemsActivity.this,
					"Please wait", "Loading...", true);
			loadMenuItems();
		}

		// The header image is fetched again on every onStart, whether or not the list reloads.
		DrawableManager.fetchDrawableOnThread(imageUrl, image);

	}

	private void loadMenuItems() {
		// Each load gets a new plain thread. Results come back to the UI only through
		// runOnUiThread in loadMenuItemsInBackground.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadMenuItemsInBackground();
			}

		});
		thread.start();
	}

	/**
	 * Click handler that takes the clicked View. It forwards the category image URL under the
	 * "imageUrl" key of a Bundle.
	 */
	public void onClickImage(View v) {
		Intent intent = new Intent(this, ShowItemPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("imageUrl", imageUrl);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Runs on the worker thread. Exceptions from the fetch or the tracking call are only logged.
	 * The completion is always posted, so the dialog is always dismissed. The tracking call runs
	 * after the assignment, so a tracking failure keeps the fetched items.
	 */
	private void loadMenuItemsInBackground() {

		try {
			menuitems = WebService.getInstance().getItems(this, menuID);
			WebService
					.getInstance()
					.geoWaveTracking(
							MainActivity.getUserLocation().getLatitude(),
							MainActivity.getUserLocation().getLongitude(),
							"showMenuItems", "0");
		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}

		// Runs outside the try, so the row background is fetched even when the item fetch threw.
		rowImage = DrawableManager.fetchDrawable(AppSplash.rowImageURL,
				false);
		runOnUiThread(this.completeLoadMenuItems);
	}

	/**
	 * Only a non-empty result replaces the adapter's rows. A null or empty result leaves the
	 * earlier rows and just dismisses the dialog. Example: a fetch of 5 items clears the adapter
	 * and adds all 5, then notifies the list.
	 */
	private Runnable completeLoadMenuItems = new Runnable() {

		@Override
		public void run() {
			if (menuitems != null && menuitems.size() > 0) {
				adapter.clear();
				for (MenuItem p : menuitems) {
					adapter.add(p);
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();

		}
	};

	/**
	 * Keeps its own reference to the backing list, so getView reads the same list that the
	 * ArrayAdapter's clear and add change.
	 */
	private class EventAdapter extends ArrayAdapter<MenuItem> {

		private List<MenuItem> items;

		public EventAdapter(Context context, int textViewResourceId,
				List<MenuItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Only newly inflated rows get the background colour and rowImage. Recycled rows keep
			// what they were given when first inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.menuitemsrow, null);
				v.setBackgroundColor(AppSplash.getBackgroundColour());
				if (rowImage != null) {
					v.setBackgroundDrawable(rowImage);
				}
			}

			MenuItem p = items.get(position);

			if (p != null) {
				// The text colours are set on each bind, before the null checks on the views.
				TextView name = (TextView) v.findViewById(R.id.itemName);
				name.setTextColor(AppSplash.getHeadlineColour());
				TextView description = (TextView) v
						.findViewById(R.id.itemDescription);
				description.setTextColor(AppSplash.getBodyColour());
				TextView price = (TextView) v.findViewById(R.id.itemPrice);
				price.setTextColor(AppSplash.getHighlightColour());

				if (name != null) {
					name.setText(p.getName());
					Log.v(TAG, "name: " + p.getName());
				}
				if (description != null) {
					description.setText(p.getDescription());
				}
				if (!price.equals("") || true) {
					String priceCurrency = p.getPrice();
					price.setText(priceCurrency);
				}

			}
			return v;
		}
	}

}
