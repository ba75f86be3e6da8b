/*
 * Collects a new user's first name, last name, email and gender, requires the over-16 and
 * accept-terms boxes, and registers through WebService on a worker thread. Control runs from
 * register to registerInBackground on that thread, then to a runnable posted to the UI thread,
 * then to completeRegister. On a status of "Success" the returned userID becomes the logged-in
 * person in MainSocial and is saved in the APP_PREFERENCES store. The main activity is then
 * flagged for refresh and EditUserProfile opens; any other outcome shows an alert. The spinner
 * made visible in register is hidden on each validation failure and in completeRegister.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.model.Person;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.Map;

public class Register extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		View list = findViewById(R.id.ScrollView01);
		View rootList = list.getRootView();
		// The root of the scroll view's hierarchy is coloured, so the whole window, not only the
		// scroll area, takes the AppSplash background.
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
		
    	((TextView)findViewById(R.id.TextView04)).setTextColor(AppSplash.getHeadlineColour());
    	((TextView)findViewById(R.id.TextView01)).setTextColor(AppSplash.getHeadlineColour());
    	((TextView)findViewById(R.id.TextView02)).setTextColor(AppSplash.getHeadlineColour());
    	
    	((TextView)findViewById(R.id.RegisterOver16Checkbox)).setTextColor(AppSplash.getHeadlineColour());
    	((TextView)findViewById(R.id.RegisterAcceptTermsCheckbox)).setTextColor(AppSplash.getHeadlineColour());
    	((TextView)findViewById(R.id.RegisterMaleRadio)).setTextColor(AppSplash.getHeadlineColour());
    	((TextView)findViewById(R.id.RegisterFemaleRadio)).setTextColor(AppSplash.getHeadlineColour());
		
		Button viewCompleteRegister = (Button) findViewById(R.id.RegisterComplete);
		// Configure the button.
        viewCompleteRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	register();
            }
        });
	}
	
	
	
	/**
	 * The over-16 box is checked before the terms box, so at most one validation message appears.
	 * On a failure the spinner is hidden at once; otherwise it stays visible until
	 * completeRegister hides it.
	 */
	public void register(){
		// show spinner
		((ProgressBar)findViewById(R.id.RegisterSpinner)).setVisibility(View.VISIBLE);
		
		TextView error = (TextView)findViewById(R.id.RegisterError);
		// Cleared first so a message from an earlier attempt does not remain when this attempt
		// passes or fails for another reason.
		error.setText("");
		
		// ensure they are over 16
		if (!((CheckBox)findViewById(R.id.RegisterOver16Checkbox)).isChecked()){
			// over 16 not checked
			error.setText("You must be over 16.");
			((ProgressBar)findViewById(R.id.RegisterSpinner)).setVisibility(View.INVISIBLE);
		} else if (!((CheckBox)findViewById(R.id.RegisterAcceptTermsCheckbox)).isChecked()){
			// terms not accepted
			error.setText("You must accept the terms.");
			((ProgressBar)findViewById(R.id.RegisterSpinner)).setVisibility(View.INVISIBLE);
		} else {
			// Fire off the background thread to asynchronously call the web service
			new Thread( new Runnable() {
	            @Override
	            public void run() {
	                registerInBackground();
	            } } ).start();
		}
	}

	/**
	 * Runs on the worker thread started by register, and the WebService call blocks here. Its map
	 * may be null, which both the posted runnable and completeRegister treat as failure.
	 */
	public void registerInBackground(){
		final String firstName = ((EditText)findViewById(R.id.RegisterFirstName)).getText().toString();
		final String lastName = ((EditText)findViewById(R.id.RegisterLastName)).getText().toString();
		final String email = ((EditText)findViewById(R.id.RegisterEmail)).getText().toString();
		// is this user male?
		boolean male = ((RadioButton)findViewById(R.id.RegisterMaleRadio)).isChecked();
		
		// register with the server
    	final Map<String, String> results = WebService.getInstance().register(firstName,lastName,email, "", male, this);
    	
		// Return those results back to the UI.
		this.runOnUiThread( new Runnable() { 
                @Override
                public void run() {
                	// Status is compared ignoring case, so "success" also counts; a null map or a
                	// missing status counts as failure.
                	if (results!=null && "Success".equalsIgnoreCase(results.get("status"))){
                		// update logged in person
                		String newUserId = results.get("userID");
                		// make sure the social singleton exists
                		MainSocial.getInstance();
                		// Only the id is passed, so the email typed on the form is copied onto the
                		// returned person.
                		Person person = MainSocial.setLoggedInPerson(newUserId);
                		person.setEmail(email);
                		
                		// store that Id locally in persistant storage
                		SharedPreferences prefs = getSharedPreferences("APP_PREFERENCES", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("loggedInUserId", newUserId);
                        // commit writes synchronously, so the id under loggedInUserId is stored
                        // before completeRegister closes this screen, and it persists after the
                        // app restarts.
                        editor.commit();
                	}
                	completeRegister(results);
                }
            } );	
	}
	
	/**
	 * Runs on the UI thread. The dialog gets its title and a do-nothing OK button up front but is
	 * shown only on failure; Android closes an AlertDialog when its button is pressed.
	 */
	public void completeRegister(Map<String, String> results){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error");
		// default click listener
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
		// hide spinner
		((ProgressBar)findViewById(R.id.RegisterSpinner)).setVisibility(View.INVISIBLE);
		
		if (results!=null && "Success".equalsIgnoreCase(results.get("status"))){
			// success !!
			// main page should now refresh
			AppSplash.setRefreshMainActivity(true);
			// if the user succesfully registered then go to the edit user profile screen
	        Intent intent = new Intent(this, EditUserProfile.class);
	        // close self off
	        finish();
	        // send them to the edit user profile screen
	        startActivity(intent);
		} else {
			// failed to register
			if (results!=null && results.get("uiMessage")!=null){
				// A server-supplied uiMessage is preferred; a null map or a missing uiMessage
				// falls through to the fixed text below.
				alertDialog.setMessage(results.get("uiMessage"));
				alertDialog.show();
			} else {
				alertDialog.setMessage("Error creating profile");
				alertDialog.show();
			}
		}
	}
}
