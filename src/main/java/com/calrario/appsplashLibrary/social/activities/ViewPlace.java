/*
 * Shows one place passed in through the launching Intent: its name, address and description, a
 * main image, a row of photo thumbnails and a row of visitor pictures. onCreate only wires the
 * map, check-in and add-photo buttons. onStart fills every view each time the screen starts.
 * Images load through DrawableManager on background threads. Check-in calls the web service on its
 * own thread and hands the label change back to the UI thread. The map and add-photo buttons open
 * other activities with the same place as an extra.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.social.UserInterfaceUtils;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.utils.ShowItemPictureActivity;
import com.calrario.appsplashLibrary.webservice.WebService;

public class ViewPlace extends Activity {
	
	/**
	 * Set in onStart, before the screen is shown, and read by the map, check-in and add-photo
	 * handlers.
	 */
	private Place place;
	private Button More;
	/**
	 * Kept as a field because checkIn disables it and completeCheckIn relabels it after the
	 * background call returns.
	 */
	private Button checkInButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_place);
		
		Button viewMap = (Button) this.findViewById(R.id.ViewPlaceMapButton);
		viewMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewMap();
			}
		});
		this.checkInButton = (Button) this.findViewById(R.id.ViewPlaceCheckInButton);
		this.checkInButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				checkIn();
			}
		});
		
		Button addPhoto = (Button) this.findViewById(R.id.ViewPlaceAddPhotoButton);
		addPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				addPicture();
			}
		});
	}

	/**
	 * Runs on every start, including a return from the map, add-photo or full-image screens, so
	 * the place is read again and both image rows are cleared before refilling; without
	 * removeAllViews each return would append another copy of every thumbnail.
	 */
	public void onStart() {
		super.onStart();
		// The place travels as an Intent extra, so its class is Serializable or Parcelable; when
		// the Intent has no extras at all, getExtras returns null and this line throws.
		this.place = (Place) getIntent().getExtras().get("place");
		
		((TextView) this.findViewById(R.id.PlaceViewName)).setText(this.place.getName());
		((TextView) this.findViewById(R.id.PlaceViewLocation)).setText(this.place.getAddress());
		String description = this.place.getDescription();
		// Null and empty descriptions both show the placeholder text.
		if (description == null || "".equals(description)) {
			description = "No description added yet.";
		}
		((TextView) this.findViewById(R.id.ViewPlaceDescription)).setText(description);
		
		// Undoes the disabled "Checked!" state a finished check-in leaves, so a return to the
		// screen allows another check-in.
		checkInButton.setEnabled(true);
		checkInButton.setText("Check In");
		
		// The view's static type is ImageView, so this overload loads the full-size image rather
		// than the downscaled copy.
		DrawableManager.fetchDrawableOnThread(this.place.getMainWindowImage(), (ImageView) this.findViewById(R.id.PlaceViewImage));
		
		LinearLayout photos = (LinearLayout) this.findViewById(R.id.ViewPlacePhotosLinearLayout);
		photos.removeAllViews();
		
		if (this.place.getPhotos() != null) {
			for (final String photo : this.place.getPhotos()) {
				// Declared as ImageButton, so the call below resolves to the ImageButton overload
				// of fetchDrawableOnThread, which loads the downscaled copy decoded at a quarter
				// of each dimension.
				ImageButton imageView = new ImageButton(this);
				imageView.setMaxHeight(60);
				imageView.setMaxWidth(60);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			                           ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Overrides the WRAP_CONTENT values just given, fixing each thumbnail at 60 by 60
				// pixels.
				params.width = 60;
				params.height = 60;
				
				imageView.setLayoutParams(params);
	
				photos.addView(imageView);
				
				// Each listener captures its own photo URL, so a tap opens that photo rather than
				// the last one in the list.
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showFullImage(photo);
					}
				});
					
				DrawableManager.fetchDrawableOnThread(photo, imageView);
			}
		}
		
		LinearLayout visitors = (LinearLayout) this.findViewById(R.id.ViewPlacesVisitorsLinearLayout);
		visitors.removeAllViews();
		
		if (this.place.getVisitors() != null) {
			
			// Visitor pictures get the same downscaled 60-pixel thumbnails, but no click listener.
			for (Place.Visitor visitor : this.place.getVisitors()) {
				ImageButton imageView = new ImageButton(this);
				imageView.setMaxHeight(60);
				imageView.setMaxWidth(60);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			                           ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.width = 60;
				params.height = 60;
				
				imageView.setLayoutParams(params);
	
				visitors.addView(imageView);
					
				DrawableManager.fetchDrawableOnThread(visitor.getVisitorUserImageUrl(), imageView);
			}
		}
	}
	
	/**
	 * Hands the URL over under the "imageUrl" key, which ShowItemPictureActivity reads.
	 */
	public void showFullImage(String photoUrl) {
		Intent intent = new Intent(this, ShowItemPictureActivity.class);
		intent.putExtra("imageUrl", photoUrl);
		this.startActivity(intent);
	}
	
	/**
	 * The map screen gets the whole place under the "details" key.
	 */
	public void viewMap() {
		Intent intent = new Intent(this, ViewMap.class);
		intent.putExtra("details", this.place);
		
		this.startActivity(intent);
	}
	
	/**
	 * The call goes ahead only when showLoginIfNotLoggedIn returns false. The button is disabled
	 * before the thread starts, so further taps cannot start a second check-in while one runs;
	 * only onStart enables it again.
	 */
	public void checkIn() { 
		
		boolean showedLogin = UserInterfaceUtils.showLoginIfNotLoggedIn(this);
		if (!showedLogin) {
			this.checkInButton.setEnabled(false);
			
			Thread thread =  new Thread(new Runnable(){
			    public void run() {
			    	checkInInBackground();
			    }
			});
		
			thread.start();
		}
	
		
	}
	
	public void checkInInBackground() {
		// Blocks this background thread until the web service call returns; completeCheckIn is
		// then posted to the UI thread because views may be changed only there.
		WebService.getInstance().checkIn(this.place.getId(), this);
		runOnUiThread(new Runnable() {
			public void run() {
				completeCheckIn();
			}
		});
	}
	
	/**
	 * The button stays disabled, so this label remains until onStart resets it.
	 */
	public void completeCheckIn() {
		this.checkInButton.setText("Checked!");
	}
	
	public void addPicture() {
		
		Intent intent = new Intent(this, AddPicture.class);
		// The add-photo screen gets the place under "data", a different key from the map screen's
		// "details".
		intent.putExtra("data", this.place);
		
		this.startActivity(intent);
	}
	
}
