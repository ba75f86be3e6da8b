/*
 * Lists the menu categories for the launching intent's type extra; each row shows an image, a name
 * and a description. onStart opens a progress dialog and starts a worker thread that asks
 * WebService for the categories and sends a tracking call with the user's location.
 * completeLoadCategories then copies the result into the adapter on the UI thread and closes the
 * dialog. Tapping a row opens MenuItemsActivity for that category.
 */
package com.calrario.appsplashLibrary.model.Restaurants;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends ListActivity {

	private EventAdapter adapter;
	private ProgressDialog progressDialog;
	private List<MenuCategory> categories;
	private static final String TAG = "MenuActivity";
	private String type;
	private Bitmap bmImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menucategorieslist);

		// The adapter is built on this ArrayList, so its clear and add change the list in place.
		// categories is later replaced by the fetched list, which holds the same items in the same
		// order.
		categories = new ArrayList<MenuCategory>();
		this.adapter = new EventAdapter(this, R.layout.menucategoryrow,
				categories);

		this.setListAdapter(adapter);
		View _listView = findViewById(R.id.LinearLayout02);
		View rootListView = _listView.getRootView();
		rootListView.setBackgroundColor(AppSplash.getBackgroundColour());
	}

	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart MenuActivity");
		super.onStart();
		
		// getExtras must be non-null, so the launching intent has to carry extras. type is passed
		// to the category request.
		type = (String) this.getIntent().getExtras().get("type");

		// Fetch only when nothing is loaded yet, so coming back to the screen skips the request
		// and dialog. A load still running fills the list when it completes.
		if (((categories == null) || (categories.isEmpty())) && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(MenuActivity.this,
					"Please wait", "Loading...", true);
			loadCategories();
		}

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
		// With no user location, the completion runs at once and again after the fetch. An
		// exception from the fetch or the tracking call is only logged; if the fetch itself
		// throws, categories keeps its previous list.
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
		runOnUiThread(completeLoadCategories);
	}

	private Runnable completeLoadCategories = new Runnable() {
		@Override
		public void run() {
			// A null or empty result leaves the current rows in place; otherwise the rows are
			// replaced in fetched order.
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

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		MenuCategory mc = categories.get(position);

		Intent intent = new Intent(this, MenuItemsActivity.class);
		// The keys MenuID, imageUrl and name
		// are what MenuItemsActivity receives.
		intent.putExtra("MenuID", mc.getMenuCategoryId());
		intent.putExtra("imageUrl", mc.getMainImage());
		intent.putExtra("name", mc.getName());
		try {
			startActivity(intent);
		} catch (Exception e) {
			Log.v(TAG, "Exception:" + e.getMessage());
		}
	}

	/**
	 * Download the Image through imageUrl.
	 * 
	 * @param fileUrl
	 * @param image
	 */
	public void downloadFile(final String fileUrl, final ImageView image) {

		// Blocks on the network. A malformed URL or an I/O error is printed and leaves image
		// unchanged. Bytes that do not decode give a null bitmap and clear the image; the bitmap
		// is also kept in bmImg.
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

	private class EventAdapter extends ArrayAdapter<MenuCategory> {

		private List<MenuCategory> items;

		public EventAdapter(Context context, int textViewResourceId,
				List<MenuCategory> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Only newly inflated rows get the background colour; recycled rows already have it.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) MenuActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.menucategoryrow, null);
				v.setBackgroundColor(AppSplash.getBackgroundColour());
			}
			MenuCategory mc = items.get(position);
			if (mc != null) {
				TextView name = (TextView) v.findViewById(R.id.categoryName);
				TextView description = (TextView) v
						.findViewById(R.id.categoryDescription);
				ImageView image = (ImageView) v.findViewById(R.id.categoryImage);
				// The icon is set on every bind, so a recycled row drops the picture of the
				// category it showed before DrawableManager gets this category's image URL.
				image.setImageDrawable(getResources().getDrawable(
						R.drawable.icon));
				DrawableManager.fetchDrawableOnThread(mc.getMainImage(), image);

				if (name != null) {
					name.setText(mc.getName());
					name.setTextColor(AppSplash.getHeadlineColour());
				}
				if (description != null) {
					description.setText(mc.getDescription());
					description.setTextColor(AppSplash.getBodyColour());
				}
			}
			return v;
		}

	}

}
