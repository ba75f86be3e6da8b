/*
 * Lists loyalty cards under a header built from app settings. onCreate draws the header either as
 * a vertical gradient derived from the header colour or as a downloaded image. onResume makes a
 * new adapter over the cards list, shows a modal dialog and starts a worker thread. The worker
 * replaces cards with the web service list, sends a tracking call, and posts completeLoadcards,
 * which copies a non-empty list into the adapter and dismisses the dialog.
 */
package com.calrario.appsplashLibrary.model.VouchersLoyalty;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import java.util.List;

/**
 * Lists loyalty cards, fetching them again on every resume that finds no load running. A tap opens
 * UCLoyaltyActivity with the card's id and check-in identifier.
 */
public class LoyaltyListActivity extends ListActivity {

	/**
	 * Reports activity name
	 */
	private static final String TAG = "PlacesActivity";

	private ProgressDialog progressDialog;
	/**
	 * Each load assigns a new list here. The adapter made in onResume wraps whatever list this
	 * holds at that moment.
	 */
	private List<LoyaltyCard> cards;
	private LoyaltyCardAdapter adapter;

	private String rowImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lotaltycardslist);

		cards = new ArrayList<LoyaltyCard>();

		View list = findViewById(R.id.LinearLayout02);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());

		TextView myTextView = (TextView) findViewById(R.id.headerText);
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		// An empty header image URL selects a drawn header with the app name as its text. Any
		// other value uses the downloaded image and empties the text.
		if (AppSplash.getHeaderImageURL().equals("")) {
			myTextView.setText(AppSplash.getApplicationName());
			int colorTop = 0;
			int colorBottom = 0;

			myTextView.setBackgroundColor(Color.TRANSPARENT);
			// A black header gets a fixed pair of colours. Its HSV value is 0, and 0 × 0.8 and 0 ×
			// 1.2 would both give black again.
			if (AppSplash.getHeaderColour() == Color.BLACK) {
				colorTop = Color.rgb(97, 98, 97);
				colorBottom = Color.rgb(19, 19, 19);
			} else {
				float[] hsv = new float[3];

				colorTop = AppSplash.getHeaderColour();
				Color.colorToHSV(colorTop, hsv);
				// The top colour takes 80% of the value (brightness) and the bottom 120%. Example:
				// a value of 0.5 gives 0.4 on top and 0.6 at the bottom. A value of 0.9 gives
				// 1.08, which HSVToColor pins to 1.
				hsv[2] *= 0.8f;
				colorTop = Color.HSVToColor(hsv);

				// A fresh array is used, and hue and saturation are read again from the same
				// header colour.
				hsv = new float[3];
				colorBottom = AppSplash.getHeaderColour();
				Color.colorToHSV(colorBottom, hsv);
				hsv[2] *= 1.2f;
				colorBottom = Color.HSVToColor(hsv);

			}
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							colorTop, colorBottom });
			gd.setCornerRadius(0f);
			header.setBackgroundDrawable(gd);
		} else {
			myTextView.setText("");
			myTextView.setBackgroundColor(Color.TRANSPARENT);
			// The image is fetched during onCreate and becomes the header's background.
			header.setBackgroundDrawable(DrawableManager.fetchDrawable(
					AppSplash.getHeaderImageURL(), false));
		}

	}

	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart PlacesActivity");
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// A load still running (the user left and came back) fills the list when it completes.
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}
		// Made before the load starts, so the adapter exists when the completion uses it and wraps
		// the list cards holds now: the initial empty list or the previous load's result, never
		// the list this load brings.
		adapter = new LoyaltyCardAdapter(this, R.layout.placerow, cards);
		setListAdapter(this.adapter);

		// The dialog shows before the thread starts, so the check above sees a load as running
		// until the completion dismisses it.
		progressDialog = ProgressDialog.show(LoyaltyListActivity.this,
				"Please wait", "Loading...", true);
		loadcards();

	}

	private void loadcards() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadcardsInBackground();
			}

		});
		thread.start();
	}

	private void loadcardsInBackground() {
		if (MainActivity.getUserLocation() == null) {
			runOnUiThread(this.completeLoadcards);
		}

		try {
			cards = WebService.getInstance().getLoyaltyCardsList(null);
			WebService
					.getInstance()
					.geoWaveTracking(
							MainActivity.getUserLocation().getLatitude(),
							MainActivity.getUserLocation().getLongitude(),
							"showPlaces", "0");
		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}

		// Posted after the try, so an exception from the fetch or the tracking call still reaches
		// the completion.
		runOnUiThread(this.completeLoadcards);

	}

	/**
	 * Example: the first onResume wraps the initial empty list, and a fetch of 3 cards is added
	 * into it. On the next onResume, cards is that fetched 3-card list and becomes the new
	 * adapter's backing list. If the following load returns 4 cards, clear empties that backing
	 * list and the 4 are added.
	 */
	private Runnable completeLoadcards = new Runnable() {

		@Override
		public void run() {
			if (cards != null && cards.size() > 0) {
				adapter.clear();
				for (LoyaltyCard p : cards) {
					adapter.add(p);

				}
			}

			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row shown: an empty or failed reload leaves the earlier rows while cards changes.
		LoyaltyCard page = adapter.getItem(position);
		// Put the selected item into an intent
		Intent intent = new Intent(this, UCLoyaltyActivity.class);
		// The int id is converted to a string for the extra.
		intent.putExtra("cardID", String.valueOf(page.getID()));
		intent.putExtra("checkInIdentifier", page.getCheckInIdentifier());
		// Move to the next activity with the intent
		try {
			startActivity(intent);
		} catch (Exception e) {
			Log.v(TAG, "Exception: " + e.getMessage());
		}
	}

	private class LoyaltyCardAdapter extends ArrayAdapter<LoyaltyCard> {

		private List<LoyaltyCard> items;

		public LoyaltyCardAdapter(Context context, int textViewResourceId,
				List<LoyaltyCard> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.lotaltycardrow, null);
				v.setBackgroundColor(AppSplash.getBackgroundColour());
			}
			LoyaltyCard card = items.get(position);
			if (card != null) {
				TextView title = (TextView) v.findViewById(R.id.pageName);
				ImageView image = (ImageView) v.findViewById(R.id.pageImage);
				TextView stamps = (TextView) v.findViewById(R.id.stamps);

				// The image is requested on every bind, including for recycled rows.
				DrawableManager.fetchDrawableOnThread(card.getListImageURL(),
						image);

				if (title != null) {
					title.setText(card.getOfferText());
					title.setTextColor(AppSplash.getHeadlineColour());
				}
				if (stamps != null) {
					// Shows collected over needed. Example: 3 collected of 10 needed shows "3/10".
					stamps.setText(card.getStampsCollected() + "/"
							+ card.getStampsNeeded());
					stamps.setTextColor(AppSplash.getHeadlineColour());
				}
			}
			return v;
		}
	}
}
