/*
 * Shows the menu categories for the launching intent's type extra as a grid of image tiles.
 * onStart opens a progress dialog and starts a worker thread. That thread asks WebService for the
 * categories, sends a tracking call and loads the tile background from AppSplash.gridRowImageURL.
 * completeLoadCategories then fills the adapter on the UI thread and closes the dialog. Each tile
 * shows the category name in white, and a tap opens MenuItemsActivity for that category.
 */
package com.calrario.appsplashLibrary.model.Restaurants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GridMenuActivity extends Activity {

	private EventAdapter adapter;
	private ProgressDialog progressDialog;
	private GridView gridView;
	private List<MenuCategory> categories;
	private static final String TAG = "MenuActivity";
	private Drawable rowImage;
	private String type;
	private Bitmap bmImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridmenucategorieslist);
		// Drawables loaded from one resource share their state, so colouring border_grid here also
		// colours the border_grid frames that getView loads later.
		GradientDrawable gd = (GradientDrawable) getResources().getDrawable(
				R.drawable.border_grid);
		gd.setColor(AppSplash.getHighlightColour());
		categories = new ArrayList<MenuCategory>();
		this.adapter = new EventAdapter(this, R.layout.menucategoryrow,
				categories);

		View _gridView = findViewById(R.id.gridView1);
		View rootListView = _gridView.getRootView();
		rootListView.setBackgroundColor(AppSplash.getBackgroundColour());
	}

	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart MenuActivity");
		super.onStart();
		// getExtras must return a bundle, so the launching intent has to carry extras. The type
		// read here is what loadCategoriesInBackground sends with the category request.
		type = (String) this.getIntent().getExtras().get("type");

		// A load still running fills the grid when it completes.
		if (((categories == null) || (categories.isEmpty())) && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(GridMenuActivity.this,
					"Please wait", "Loading...", true);
			loadCategories();
		}

		// The grid, its adapter and its click listener are set on every start, including restarts
		// where no load is started.
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// categories holds the fetched list in the order the adapter received it, so
				// position maps to the tapped tile.
				MenuCategory mc = categories.get(position);

				Intent intent = new Intent(getBaseContext(),
						MenuItemsActivity.class);
				intent.putExtra("MenuID", mc
						.getMenuCategoryId());
				intent.putExtra("imageUrl", mc.getMainImage());
				intent.putExtra("name", mc.getName());
				try {
					startActivity(intent);
				} catch (Exception e) {
					Log.v(TAG, "Exception:" + e.getMessage());
				}
			}
		});

		gridView.setVerticalScrollBarEnabled(false);
		gridView.setHorizontalScrollBarEnabled(false);

	}

	private void loadCategories() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadCategoriesInBackground();
			}
		});
		thread.start();
	}

	private void loadCategoriesInBackground() {
		// With no user location, the completion runs now and again after the fetch below. An
		// exception from the fetch or the tracking call is only logged.
		if (MainActivity.getUserLocation() == null) {
			runOnUiThread(completeLoadCategories);
		}
		try {
			categories = WebService.getInstance().getMenuCategoriesWithDrinks(
					this, type);

			WebService.getInstance().geoWaveTracking(
					MainActivity.getUserLocation().getLatitude(),
					MainActivity.getUserLocation().getLongitude(),
					"showMenuCategories", "0");

		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
		// Fetched after the categories and before the completion is posted, so tiles drawn after
		// loading can use rowImage. While it is null, tiles keep the plain background colour.
		rowImage = DrawableManager.fetchDrawable(
				AppSplash.gridRowImageURL, false);
		runOnUiThread(completeLoadCategories);
	}

	private Runnable completeLoadCategories = new Runnable() {
		@Override
		public void run() {
			if ((categories != null) && (categories.size() > 0)) {
				adapter.clear();
				for (MenuCategory mc : categories) {
					adapter.add(mc);
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

	public class EventAdapter extends ArrayAdapter<MenuCategory> {

		private List<MenuCategory> items;

		public EventAdapter(Context context, int textViewResourceId,
				List<MenuCategory> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public int getCount() {
			// Counts the list the adapter was built on, which completeLoadCategories fills through
			// clear and add.
			return this.items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) GridMenuActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.menuitem_grid, null);
				v.setBackgroundColor(AppSplash.getBackgroundColour());
				// Only newly inflated tiles get the row image; a recycled tile keeps the
				// background it already has.
				if (rowImage != null)
					v.setBackgroundDrawable(rowImage);

				GradientDrawable grey_background = (GradientDrawable) getResources()
						.getDrawable(R.drawable.border_grid);
				grey_background.setColor(AppSplash.getHighlightColour());

				FrameLayout fl = (FrameLayout) v.findViewById(R.id.frameImage);
				fl.setBackgroundDrawable((GradientDrawable) getResources()
						.getDrawable(R.drawable.border_grid));

			}

			MenuCategory mc = items.get(position);

			if (mc != null) {
				TextView name = (TextView) v.findViewById(R.id.grid_item_label);
				ImageView image = (ImageView) v
						.findViewById(R.id.grid_item_image);
				// The icon is set on every bind, so a recycled tile drops the previous category's
				// picture before DrawableManager is given the new image URL.
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.icon));

				DrawableManager.fetchDrawableOnThread(mc.getMainImage(), image);

				if (name != null) {
					name.setText(mc.getName());
					name.setTextColor(Color.WHITE);
				}
			}
			return v;
		}
	}

	/**
	 * Blocking download: opens an HTTP connection to fileUrl, decodes the body into bmImg and
	 * shows it in image. A malformed URL or an I/O error is printed and leaves image unchanged.
	 * Data that does not decode gives a null bitmap, which clears the image.
	 */
	public void downloadFile(final String fileUrl, final ImageView image) {

		URL myFileUrl = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bmImg = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			image.setImageBitmap(bmImg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
