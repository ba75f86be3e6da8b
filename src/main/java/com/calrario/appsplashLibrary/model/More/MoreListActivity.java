/*
 * Shows a list of app features fetched from the web service and opens the screen that matches the
 * tapped feature's ID. onStart loads nothing until a user location is known. It then shows a
 * progress dialog and starts a worker thread that fetches the features and an optional row
 * background image before posting completeLoadfeatures to the UI thread. MoreAdapter renders each
 * feature as a name row. A tap turns the feature ID into an Intent through getIntentClassName on
 * another worker thread, and the intent is started back on the UI thread.
 */
package com.calrario.appsplashLibrary.model.More;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.HTMLPages.HTMLPageListActivity;
import com.calrario.appsplashLibrary.HTMLPages.HTMLPageWebViewActivity;
import com.calrario.appsplashLibrary.HomeActivity;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.DataItems.DataItemsManager2Activity;
import com.calrario.appsplashLibrary.model.DataItems.DataItemsTier3Activity;
import com.calrario.appsplashLibrary.model.DataItems.GridDataItemsActivity;
import com.calrario.appsplashLibrary.model.DataItems.GridDataItemsManagerActivity;
import com.calrario.appsplashLibrary.model.EventsCalendar.EventsActivity;
import com.calrario.appsplashLibrary.model.Map.MapFullScreenActivity;
import com.calrario.appsplashLibrary.model.Media.MediaItemsActivity;
import com.calrario.appsplashLibrary.model.Media.ShowPicturesActivity;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.model.RSS.RSSItemsActivity;
import com.calrario.appsplashLibrary.model.Restaurants.GridMenuActivity;
import com.calrario.appsplashLibrary.model.Search.SearchActivity;
import com.calrario.appsplashLibrary.model.VouchersLoyalty.LoyaltyActivity;
import com.calrario.appsplashLibrary.model.VouchersLoyalty.VoucherActivity;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.activities.EditUserProfile;
import com.calrario.appsplashLibrary.social.activities.Login;
import com.calrario.appsplashLibrary.social.activities.ViewInboxList;
import com.calrario.appsplashLibrary.social.activities.ViewPeopleList;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.utils.WebViewActivity;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoreListActivity extends ListActivity {
	private MoreAdapter adapter;
	private List<More> features;
	private ProgressDialog progressDialog;
	private static final String TAG = "featuresActivity";
	/**
	 * Loaded on the worker thread from AppSplash.rowImageURL. getView applies it only when it
	 * inflates a new row, so rows inflated before it arrives keep the plain background colour.
	 */
	private Drawable rowImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featureslist);

		// This list is the adapter's backing store. loadfeaturesInBackground later points the
		// field at the fetched list, and completeLoadfeatures refills this one from it.
		features = new ArrayList<More>();
		adapter = new MoreAdapter(this, R.layout.placerow, features);
		setListAdapter(adapter);

		View list = findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
	}

	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart " + TAG);
		super.onStart();

		// If Location is not available
		if (MainActivity.getUserLocation() == null) {
			Toast.makeText(this,
					"Could not locate you yet, please try again later.",
					Toast.LENGTH_LONG).show();
			// Returning here skips the load entirely, so the list stays empty and no dialog is
			// shown until a later start finds a location.
			return;
		}

		// Loads only while the list is empty and no load is running, so coming back to a loaded or
		// loading screen does not fetch again. A failed fetch leaves it empty and it retries on the
		// next start.
		if ((features == null || features.isEmpty())
				&& (progressDialog == null || !progressDialog.isShowing())) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			loadfeatures();
		}

	}

	private void loadfeatures() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				loadfeaturesInBackground();
			}
		});
		thread.start();
	}

	private void loadfeaturesInBackground() {
		// With no location, the completion is posted at once and dismisses the dialog, but this
		// method does not return, so the fetch below still runs and posts the completion again at
		// the end.
		if (MainActivity.getUserLocation() == null)
			runOnUiThread(completeLoadfeatures);

		try {
			features = WebService.getInstance().getMoreFeatures(this);
		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
		// Fetched after the features but before the completion is posted, so it is already set
		// when the adapter is refilled and new rows are inflated.
		rowImage = DrawableManager.fetchDrawable(AppSplash.rowImageURL,
				false);
		runOnUiThread(completeLoadfeatures);
	}

	private Runnable completeLoadfeatures = new Runnable() {
		@Override
		public void run() {
			// A null or empty result keeps the adapter's old contents but still dismisses the
			// dialog.
			if (features != null && features.size() > 0) {
				adapter.clear();
				for (int i = 0; i < features.size(); i++) {
					adapter.add(features.get(i));
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions index the fetched list, which after completeLoadfeatures holds the same items
		// in the same order as the adapter.
		More feature = features.get(position);
		final int idL = feature.getID();
		// Some features call the web service to build their intent, so it is built on a new thread
		// and started on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final Intent intent = getIntentClassName(idL);
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							startActivity(intent);
						} catch (Exception e) {
							Log.v(TAG, "Exception: " + e.getMessage());
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Keeps the same list reference it passes to ArrayAdapter, so clear and add on the adapter are
	 * visible through items.get in getView.
	 */
	private class MoreAdapter extends ArrayAdapter<More> {
		private List<More> items;

		public MoreAdapter(Context context, int textViewResourceId,
				List<More> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Only freshly inflated rows get the background colour and rowImage. A recycled
			// convertView keeps the background it was given when first inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.featuresrow, null);
				v.setBackgroundColor(AppSplash.getBackgroundColour());
				if (rowImage != null)
					v.setBackgroundDrawable(rowImage);
			}

			More f = items.get(position);
			// A null entry skips the text update, so a recycled row keeps the name it showed
			// before.
			if (f != null) {
				TextView tt = (TextView) v.findViewById(R.id.featureName);
				if (tt != null) {
					tt.setText(f.getName());
					tt.setTextColor(AppSplash.getHeadlineColour());
				}
			}
			return v;
		}
	}

	/**
	 * Compares the feature ID against a fixed set of values and builds the matching Intent with
	 * its extras. Any ID not listed, such as 7, 8 or 14, falls through to HomeActivity. Several
	 * branches call the web service or read the user location, and onListItemClick calls this
	 * method off the UI thread. For example, 15 gives ShowPicturesActivity with type "1", which
	 * that screen reads as its media type.
	 */
	public Intent getIntentClassName(int functionality) {
		Intent intent;

		if (functionality == 1) {// Vouchers
			intent = new Intent(this, VoucherActivity.class);
		} else if (functionality == 2) {// Services
			intent = new Intent(this, GridDataItemsActivity.class);
			// Services, products and generic lists share GridDataItemsActivity and differ only in
			// the "dataListID" taken from AppSplash.
			String dataListID = AppSplash.getDataListServicesID();
			intent.putExtra("dataListID", dataListID);
		} else if (functionality == 3) {// Products
			intent = new Intent(this, GridDataItemsActivity.class);
			String dataListID = AppSplash.getDataListProductsID();
			intent.putExtra("dataListID", dataListID);
		} else if (functionality == 4) {// GENERIC
			intent = new Intent(this, GridDataItemsActivity.class);
			String dataListID = AppSplash.getDataListGenericID();
			intent.putExtra("dataListID", dataListID);
		} else if (functionality == 5) { // GEOLOCATION
			List<Place> places;
			// Runs on the click's new thread before the intent exists. The places list becomes the
			// "details" extra, and the cast throws unless it is Serializable at runtime.
			places = WebService.getInstance().getPlaces(
					MainActivity.getUserLocation().getLatitude(),
					MainActivity.getUserLocation().getLongitude(), "all", this);
			intent = new Intent(this, MapFullScreenActivity.class);
			intent.putExtra("details", (Serializable) places);
		} else if (functionality == 6) {// EVENTS
			intent = new Intent(this, EventsActivity.class);
		} else if (functionality == 9) {// EDIT PROFILE
			// With no logged-in user, profile editing goes to Login with "edit" true and "tab" -1.
			// Option 13 does the same with "edit" false.
			if (MainSocial.getLoggedInUser() == null) {
				intent = new Intent(this, Login.class);
				intent.putExtra("tab", -1);
				intent.putExtra("edit", true);
			} else {
				intent = new Intent(this, EditUserProfile.class);
			}
		} else if (functionality == 10) {// FOOD
			intent = new Intent(this, GridMenuActivity.class);
			String type = "food";
			intent.putExtra("type", type);
		} else if (functionality == 11) {// SOCIAL
			intent = new Intent(this, WebViewActivity.class);

			String url = AppSplash.getSocialUrl();
			// FLAG_ACTIVITY_CLEAR_TOP makes a WebViewActivity already in the task receive this
			// intent, closing the activities above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("url", url);
			Log.v(TAG, "URL SOCIAL: " + url);
		} else if (functionality == 12) {// DRINKS
			intent = new Intent(this, GridMenuActivity.class);
			String type = "drink";
			intent.putExtra("type", type);
		} else if (functionality == 13) {// Messages-Inbox
			if (MainSocial.getLoggedInUser() == null) {
				intent = new Intent(this, Login.class);
				intent.putExtra("tab", -1);
				intent.putExtra("edit", false);
			} else {
				intent = new Intent(this, ViewInboxList.class);
			}
		} else if (functionality == 15) {// Show pictures
			intent = new Intent(this, ShowPicturesActivity.class);
			String type = "1";
			intent.putExtra("type", type);
		} else if (functionality == 16) {// Show VIDEOS
			// Videos (16, type "2") and audio (20, type "3") share MediaItemsActivity and are told
			// apart only by the "type" extra.
			intent = new Intent(this, MediaItemsActivity.class);
			String type = "2";
			intent.putExtra("type", type);
			Log.v(TAG, "MEDIA TYPE: " + type);
		} else if (functionality == 17) {// LOYALTY
			intent = new Intent(this, LoyaltyActivity.class);
		} else if (functionality == 18) {// FEEDBACK
			intent = new Intent(this, WebViewActivity.class);
			String url = WebService.getInstance().feedback();
			intent.putExtra("url", url);
			Log.v(TAG, "URL FEEDBACK: " + url);
		} else if (functionality == 19) {// SEARCH
			intent = new Intent(this, SearchActivity.class);
			String url = WebService.getInstance().feedback();
			intent.putExtra("url", url);
			Log.v(TAG, "URL FEEDBACK: " + url);
		} else if (functionality == 20) {// Show AUDIO
			intent = new Intent(this, MediaItemsActivity.class);
			String type = "3";
			intent.putExtra("type", type);
			Log.v(TAG, "MEDIA TYPE: " + type);
		} else if (functionality == 22) {
			intent = new Intent(this, GridDataItemsManagerActivity.class);
		} else if (functionality == 23) {
			intent = new Intent(this, HomeActivity.class);
		} else if (functionality == 25) {// BOOKING
			intent = new Intent(this, WebViewActivity.class);
			String url = WebService.getInstance().booking();
			intent.putExtra("url", url);
			Log.v(TAG, "URL booking: " + url);
		} else if (functionality == 26) {// RSS ITEMS
			intent = new Intent(this, RSSItemsActivity.class);
		} else if (functionality == 28) {// ABOUT ME
			intent = new Intent(this, WebViewActivity.class);
			String url = WebService.getInstance().aboutMe();
			intent.putExtra("url", url);
			Log.v(TAG, "URL ABOUT ME: " + url);
		} else if (functionality == 30) {
			intent = new Intent(this, DataItemsManager2Activity.class);
		} else if (functionality == 31) {
			intent = new Intent(this, ViewPeopleList.class);
		} else if (functionality == 32) {
			intent = new Intent(this, DataItemsTier3Activity.class);
		} else if (functionality == 33) {// TAGS
			intent = new Intent(this, ViewPeopleList.class);
		} else if (functionality == 38) {// HTMLPage
			intent = new Intent(this, HTMLPageListActivity.class);
			// When this screen runs inside a parent activity, the parent itself is passed, cast to
			// Serializable, and the cast throws unless the parent implements it. Otherwise the
			// "mainActivity" extra this screen was started with is passed on, or null if that
			// extra is absent.
			intent.putExtra("mainActivity", getParent() != null ? (Serializable) getParent()
					: getIntent().getSerializableExtra("mainActivity"));
		} else if (functionality == 39) {// HTMLPage
			// The HTML page group is fetched before the intent is built, on the click's worker
			// thread, and its return value is not used here.
			WebService.getInstance().getHTMLPagesGroup(this);
			intent = new Intent(this, HTMLPageWebViewActivity.class);
			intent.putExtra("showHeader", "no");
			intent.putExtra("mainActivity", getParent() != null ? (Serializable) getParent()
					: getIntent().getSerializableExtra("mainActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (functionality == 41) {
			// Opens another instance of this same list screen.
			intent = new Intent(this, MoreListActivity.class);
		} else if (functionality == 42) {// web view
			intent = new Intent(this, WebViewActivity.class);
			String url = AppSplash.getWebURL();
			intent.putExtra("url", url);
		} else if (functionality == 43) {// web view
			intent = new Intent(this, WebViewActivity.class);
			String url = AppSplash.getReferFriends();
			intent.putExtra("url", url);
		} else if (functionality == 107) {// HTML PAGE
			WebService.getInstance().getHTMLPagesGroup(this);
			intent = new Intent(this, HTMLPageWebViewActivity.class);
			// Unlike 39, this branch adds "pageID" -1 and does not set FLAG_ACTIVITY_CLEAR_TOP.
			intent.putExtra("pageID", -1);
			intent.putExtra("showHeader", "no");
			intent.putExtra("mainActivity", getParent() != null ? (Serializable) getParent()
					: getIntent().getSerializableExtra("mainActivity"));
		} else {
			// Reached for every ID without a branch above, so an unknown feature opens
			// HomeActivity rather than failing.
			intent = new Intent(this, HomeActivity.class);
		}

		return intent;
	}

}
