/*
 * Edits the logged-in user's profile and saves it to the server, with buttons to change the
 * picture and to log out. onStart sends the user to login if needed, otherwise copies the fields
 * of MainSocial's logged-in Person into the views. save copies the views back into that same
 * Person object and calls WebService.updateUser on a background thread, then completeSave shows
 * the outcome on the UI thread. uploadPicture hands the Person to AddPicture, which in Person mode
 * uploads a profile image.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.UserInterfaceUtils;
import com.calrario.appsplashLibrary.social.model.Person;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.Map;

public class EditUserProfile extends Activity {
	
	private ImageView image;
	private EditText about;
	private EditText firstName;
	private EditText lastName;
	private EditText email;
	private EditText password;
	private CheckBox pushOn;
	private CheckBox emailOn;

	/**
	 * The logged-in user object itself, set in onStart; saveInBackground writes the edited values
	 * straight into it before the server is asked to update.
	 */
	private Person person;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.edit_user_profile);
        
		// Set background colour
		View list = findViewById(R.id.ScrollView01);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
		
		// Set text colour
		TextView userProfile = (TextView) findViewById(R.id.TextView04);
		// Each heading gets the app-wide headline colour, including the two checkbox labels.
		userProfile.setTextColor(AppSplash.getHeadlineColour());
		TextView TextView1 = (TextView) findViewById(R.id.TextView01);
		TextView1.setTextColor(AppSplash.getHeadlineColour());
		TextView TextView2 = (TextView) findViewById(R.id.TextView02);
		TextView2.setTextColor(AppSplash.getHeadlineColour());
		TextView TextView3 = (TextView) findViewById(R.id.TextView03);
		TextView3.setTextColor(AppSplash.getHeadlineColour());
		TextView TextView8 = (TextView) findViewById(R.id.TextView08);
		TextView8.setTextColor(AppSplash.getHeadlineColour());
		TextView notifications_1 = (TextView) findViewById(R.id.EditUserProfilePushOn);
		notifications_1.setTextColor(AppSplash.getHeadlineColour());
		TextView notifications_2 = (TextView) findViewById(R.id.EditUserProfileEmailOn);
		notifications_2.setTextColor(AppSplash.getHeadlineColour());
		
		image = (ImageView) findViewById(R.id.EditUserProfileImage);
		about = (EditText) findViewById(R.id.EditUserProfileAboutText);
		firstName = (EditText) findViewById(R.id.EditUserProfileFirstName);
		lastName = (EditText) findViewById(R.id.EditUserProfileLastName);
		email = (EditText) findViewById(R.id.EditUserProfileEmail);
		password = (EditText) findViewById(R.id.EditUserProfilePassword);
		pushOn = (CheckBox) findViewById(R.id.EditUserProfilePushOn);
		emailOn = (CheckBox) findViewById(R.id.EditUserProfileEmailOn);
		
		// Keep the keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Button addButton = (Button) findViewById(R.id.EditUserProfileChangeImageButton);
		addButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				uploadPicture();
			}
		});
				
		Button updateButton = (Button) findViewById(R.id.EditUserProfileUpdateButton);
		updateButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		// Add click listener to Logout button
		Button logOutButton = (Button) findViewById(R.id.LogOut);
		logOutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Outside the tab screen (opened by Register) the tab screen refreshes when it comes back.
				MainActivity main = (MainActivity) getParent();
				// getParent is non-null when this screen sits inside the MainActivity tab host,
				// which handles logging out itself.
				if (main != null) {
					main.logOut();
				} else {
					// Standalone case: log out through MainSocial, ask the main screen to refresh,
					// and close this screen.
					MainSocial.getInstance().logOut();
					AppSplash.setRefreshMainActivity(true);
					finish();
				}
			}});		
		
    }
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Views are filled only when showLoginIfNotLoggedIn returns false; because this is
		// onStart, they are filled again after returning from AddPicture or login.
		if (!UserInterfaceUtils.showLoginIfNotLoggedIn(this)) {
		
			person = MainSocial.getLoggedInUser();
			// The thumbnail loads on another thread into the image view, so the text fields fill
			// without waiting for it.
			DrawableManager.fetchDrawableOnThread(person.getThumbnailUrl(), image);
			about.setText(person.getAboutMe());
			firstName.setText(person.getFirstName());
			lastName.setText(person.getLastName());
			email.setText(person.getEmail());
			password.setText(person.getPassword());
			pushOn.setChecked(person.isPushAlertsOn());
			emailOn.setChecked(person.isEmailAlertsOn());
			
		}
		
	}
	
    public void save() {
    	
    	// Show spinner, and then do background processing
    	ProgressBar progressBar = (ProgressBar) findViewById(R.id.EditUserProfileSpinner);
        // Spinner is shown before the thread starts and hidden in completeSave.
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		saveInBackground();
        	}
        });
        thread.start();
        
    }
    
    public void saveInBackground() {
    	
    	Log.v("Updateeee","1");

    	// Update values using settings from UI
    	person.setAboutMe(about.getText().toString());
    	person.setFirstName(firstName.getText().toString());
    	person.setLastName(lastName.getText().toString());
    	person.setEmail(email.getText().toString());
    	person.setPassword(password.getText().toString());
    	person.setPushAlertsOn(pushOn.isChecked());
    	person.setEmailAlertsOn(emailOn.isChecked());
    	
		Log.v("Updateeee","2");
    	
    	// Do the update
    	final Map<String, String> results = WebService.getInstance().updateUser(person, this);
    	
		Log.v("Updateeee","3");
    	
    	// Result handling touches views, so it is posted to the UI thread.
    	runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
    			completeSave(results);
    		}
    	});
    	
    }
    
    public void completeSave(Map<String, String> results) {
    	
    	TextView errorLabel = (TextView) findViewById(R.id.EditUserProfileErrorLabel);
    	// Status "Success" in any letter case shows the success text; otherwise the server's
    	// uiMessage is shown if present, else a generic error, and a null map always gives the
    	// generic error.
    	if (results != null && results.get("status").equalsIgnoreCase("Success")) {
    		errorLabel.setText("Successfully updated.");
    	} else if (results != null && results.get("uiMessage") != null) {
    		errorLabel.setText(results.get("uiMessage"));
            Log.v("EROOOR UPDATE", results.get("uiMessage"));	
    	} else {
    		errorLabel.setText("Error updating user.");
    	}
    	
    	ProgressBar progressBar = (ProgressBar) findViewById(R.id.EditUserProfileSpinner);
        // The spinner is hidden whichever of the three messages was shown.
        progressBar.setVisibility(View.INVISIBLE);
    }
    
    public void uploadPicture() {
        
    	Intent addPictureIntent = new Intent(this, AddPicture.class);
    	// Passing the Person under "data" makes AddPicture take its profile-image branch.
    	addPictureIntent.putExtra("data", person);
    	startActivity(addPictureIntent);
    	
    }

}
