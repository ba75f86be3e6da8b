/*
 * Shows the details of one Place that arrives in the launching intent under the "place" extra: its
 * name, address, description, phone button and picture, under a header that carries a map button.
 * onCreate only sets the layout and the AppSplash colours. onStart reads the place again from the
 * intent and fills the views. It then builds the header background, either as a gradient from the
 * header colour or as an image from a URL, and styles the map button with gradients for its
 * pressed and unpressed states. Tapping the picture opens ShowItemPictureActivity, the phone
 * button starts a call, and the map button opens MapFullScreenActivity and closes this screen.
 */
package com.calrario.appsplashLibrary.model.Places;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.Map.MapFullScreenActivity;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.utils.ShowItemPictureActivity;

public class PlaceActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PlaceActivity";
	private Place place;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.placeview);
		
		// The returned instance is not kept; the call is only made before the static AppSplash
		// getters below are read.
		AppSplash.getInstance();
		
		// The window's own title bar, if the theme has one, is looked up so that its parent
		// container can be tinted. A missing title view, or a parent that is not a View, skips the
		// tint.
		View titleView = getWindow().findViewById(android.R.id.title);
		  ViewParent parent = null;
		  if (titleView != null) {

		      parent = titleView.getParent();
		    }
		if(parent!=null){
			if(parent instanceof View){
				View parentView = (View) parent;

		      //change the background color here.
		      parentView.setBackgroundColor(AppSplash.getHighlightColour());
			}
		}
		this.setTitle(AppSplash.getApplicationName());
		
		// The root of the whole view tree is coloured, not only LinearLayout02, so the app
		// background fills the screen.
		View list = findViewById(R.id.LinearLayout02);
		    View rootList = list.getRootView();
		    rootList.setBackgroundColor(AppSplash.getBackgroundColour());
	}

	@Override
	public void onStart(){
		Log.v(TAG, "starting onStart PlaceActivity");
		super.onStart();
		// The extras bundle is expected to exist. A missing "place" entry leaves place null, which
		// skips the detail views, but the header and map button are still built.
		Place p = (Place) getIntent().getExtras().get("place");
		this.place = p;

		if (this.place != null) {
			((TextView) this.findViewById(R.id.placeName)).setText(this.place.getName());
			((TextView) this.findViewById(R.id.placeName)).setTextColor(AppSplash.getHeadlineColour());
			
			((TextView) this.findViewById(R.id.placeAddress)).setText(this.place.getAddress());
			((TextView) this.findViewById(R.id.placeAddress)).setTextColor(AppSplash.getBodyColour());
			
			String description = this.place.getDescription();
			// A null or empty description is replaced with a placeholder so the field never shows
			// blank.
			if (description == null || "".equals(description)) {
				description = "No description added yet.";
			}
			((TextView) this.findViewById(R.id.placeDescription)).setText(description);
			((TextView) this.findViewById(R.id.placeDescription)).setTextColor(AppSplash.getBodyColour());
			
			// Kept for the check below, which makes the button INVISIBLE (it still takes its space
			// in the layout) when there is no number.
			String phonenumber = this.place.getPhoneNumber();
			((Button) this.findViewById(R.id.placeTelephone)).setText(this.place.getPhoneNumber());
			
			ImageView imageView = (ImageView) this.findViewById(R.id.placeImage);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					// The place field is read when the click happens, not when the listener is
					// created.
					showFullImage(place.getMainWindowImage());
				}

				
			});
			if (phonenumber == null || "".equals(phonenumber)) {
				((Button) this.findViewById(R.id.placeTelephone)).setVisibility(View.INVISIBLE);
			}
			((Button) this.findViewById(R.id.placeTelephone)).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						String phone = place.getPhoneNumber();

					    // ACTION_CALL places the call directly rather than opening the dialler,
					    // which on Android needs the CALL_PHONE permission.
					    Intent callIntent = new Intent(Intent.ACTION_CALL);
					    callIntent.setData(Uri.parse("tel:"+phone));
					    startActivity(callIntent);
					}
					
				}
			);
			
			// The picture is loaded off the UI thread into the same ImageView that opens the full
			// image.
			DrawableManager.fetchDrawableOnThread(place.getMainWindowImage(),imageView);
		}
		
		TextView myTextView = (TextView) findViewById(R.id.headerText);

		LinearLayout header = (LinearLayout) findViewById(R.id.header);

		// An empty header image URL selects a gradient header with the app name. Any other URL
		// selects the image background.
		if (AppSplash.getHeaderImageURL().equals("")) {

			myTextView.setText(AppSplash.getApplicationName());

			myTextView.setBackgroundColor(0);

			int colourTop;
			int colourBottom;
			// A fixed grey pair is used for black because black has value 0, and scaling 0 would
			// leave both ends black.
			if (AppSplash.getHeaderColour() == Color.BLACK) {
				colourTop = 0xFF616261;
				colourBottom = 0xFF131313;
			} else {
				// Only the HSV value is scaled: darker at the top (×0.8), lighter at the bottom
				// (×1.2). For example, a value of 0.5 gives 0.4 and 0.6.
				float v = 0;
				float[] hsv = new float[3];
				Color.colorToHSV(AppSplash.getHeaderColour(), hsv);
				v = hsv[2];
				v = v * (float) 0.8;
				hsv[2] = v;
				colourTop = Color.HSVToColor(hsv);

				hsv = new float[3];
				Color.colorToHSV(AppSplash.getHeaderColour(), hsv);
				v = hsv[2];
				v = v * (float) 1.2;
				hsv[2] = v;
				colourBottom = Color.HSVToColor(hsv);

			}
				GradientDrawable gd = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
								colourTop, colourBottom });
				gd.setCornerRadius(0f);

				header.setBackgroundDrawable(gd);
			
			
		} else {
			header.setBackgroundDrawable(DrawableManager.fetchDrawable(
					AppSplash.getHeaderImageURL(), false));
			// A header text flag of "0" hides the app name over the header image.
			if (AppSplash.getHasHeaderText().equals("0")) {
				myTextView.setText("");
			} else {
				myTextView.setText(AppSplash.getApplicationName());
			}
			myTextView.setBackgroundColor(0);
			header.setBackgroundDrawable(DrawableManager.fetchDrawable(
					AppSplash.getHeaderImageURL(), false));
		}

		// A second, brighter pair for the map button: ×1.1 on top and ×1.3 below, so a value of
		// 0.5 gives 0.55 and 0.65. Black again uses fixed greys.
		int colourTop;
		int colourBottom;
		if (AppSplash.getHeaderColour() == Color.BLACK) {
			colourTop = 0xFF727271;
			colourBottom = 0xFF333333;
		} else {
			float v = 0;
			float[] hsv = new float[3];
			Color.colorToHSV(AppSplash.getHeaderColour(), hsv);
			v = hsv[2];
			v = v * (float) 1.1;
			hsv[2] = v;
			colourTop = Color.HSVToColor(hsv);

			hsv = new float[3];
			Color.colorToHSV(AppSplash.getHeaderColour(), hsv);
			v = hsv[2];
			v = v * (float) 1.3;
			hsv[2] = v;
			colourBottom = Color.HSVToColor(hsv);

		}

		ImageButton myButton = (ImageButton) findViewById(R.id.headerButton);
		myButton.setVisibility(View.VISIBLE);
		
		myButton.setBackgroundResource(android.R.drawable.btn_default_small);
		
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						colourTop, colourBottom });
		gd.setCornerRadius(8f);

		// The pressed state reverses the gradient so the button looks pushed in. The two states
		// exclude each other, so their order does not matter.
		GradientDrawable gdFocus = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						colourBottom, colourTop});
		gdFocus.setCornerRadius(8f);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_pressed }, gd);
		states.addState(new int[] { android.R.attr.state_pressed }, gdFocus);

		myButton.setBackgroundDrawable(states);

		// finish() after starting the map means Back from the map skips this screen.
		myButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				viewMap();
				finish();
			}

		});
		myButton.setImageResource(R.drawable.iconmap);

	}
	
	/**
	 * The image URL is passed under "imageUrl".
	 */
	public void showFullImage(String imagePath) {
		Intent intent = new Intent(this, ShowItemPictureActivity.class);
		intent.putExtra("imageUrl", imagePath);
		startActivity(intent);
	}

	public void viewMap() {
		Intent intent = new Intent(this, MapFullScreenActivity.class);
		// The current place, which can be null, is passed under "details".
		intent.putExtra("details", this.place);
		startActivity(intent);
	}
	public void onClick(View v) {
	}
}
