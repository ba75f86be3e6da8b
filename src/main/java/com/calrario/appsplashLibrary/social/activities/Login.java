/*
 * Signs a user in with email and password, with links to registration and a forgotten-password
 * page. onCreate styles the window, reads the "tab" and "edit" extras and wires the buttons. login
 * hides the keyboard, shows a spinner and calls WebService.login on a background thread, keeping
 * the result in lastLoginResults. completeLogin then runs on the UI thread: on success it sets the
 * logged-in person, saves the user id in shared preferences and either switches the parent tab or
 * flags a refresh and finishes; on failure it shows an error dialog.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.UserInterfaceUtils;
import com.calrario.appsplashLibrary.social.model.Person;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.Map;

public class Login extends Activity{

	private static final String TAG = "Login";
	
	private EditText email;
	private EditText password;
	/**
	 * Stays 0 until the first tap on the field; the first tap clears any prefilled text and later
	 * taps leave typed text alone.
	 */
	private int email_clicked = 0;
	private int password_clicked = 0;
	/**
	 * -1 means no tab host to switch to, so completeLogin finishes instead; a missing extra reads
	 * as 0 because Bundle.getInt defaults to 0.
	 */
	private int tab;
	private boolean edit;
	
	/**
	 * Written by the background thread and read by completeLogin after it is posted to the UI
	 * thread.
	 */
	private Map<String, String> lastLoginResults;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Colour the title bar and set the title
        setContentView(R.layout.login);
        // The title view may not exist in every window style; when it does, its parent is given
        // the highlight colour.
        final View titleView = getWindow().findViewById(android.R.id.title);
        if (titleView != null) {
          final ViewParent parent = titleView.getParent();
            if ( (parent != null) && (parent instanceof View) ) {
                final View parentView = (View)parent;  
                parentView.setBackgroundColor(AppSplash.getHighlightColour());
            }
        }
    	setTitle(AppSplash.getApplicationName());
        
        // Set color of heading "Log into:"
        TextView LogInto = (TextView) findViewById(R.id.logInto);
        LogInto.setTextColor(AppSplash.getHeadlineColour());
        
		// Set background colour
		View list = findViewById(R.id.AbsoluteLayout01);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
	        
        // Tab to switch to after logging in
        Bundle extras = getIntent().getExtras();
        tab = extras.getInt("tab");
        edit = extras.getBoolean("edit");
        
	    RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.upLogin);
	    
	    
        email = (EditText) findViewById(R.id.LoginEmail);     
        email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (email_clicked == 0) {
					email.setText("");
				}
				
				email_clicked = 1;
				
			}
		});
        
        
        password = (EditText) findViewById(R.id.LoginPassword);
        password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (password_clicked == 0) {
					password.setText("");
				}
				
				password_clicked = 1;
				
			}
		});
        
		Button loginButton = (Button) findViewById(R.id.LoginButton);
		loginButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				login();
			}
		});     		
        
        Button registerButton = (Button) findViewById(R.id.RegisterButton);
        registerButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, Register.class);
				startActivity(intent);
			}
		});     		
        
        Button fpButton = (Button) findViewById(R.id.ForgottenPasswordButton);
        fpButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showForgottenPassword();
			}
		});     		
        
    }
	
	public void showForgottenPassword() {
		
		// The partner id is added as a query parameter, and the page opens inside the app.
		String url = "http://www.appvendor.example/ForgottenPassword.aspx?partnerID=" + AppSplash.getPartnerId();
		UserInterfaceUtils.showWebviewInApp(this, url);
		
	}
	
	public void login() {
    	
    	// Show spinner, and run in background
    	ProgressBar progressBar = (ProgressBar) findViewById(R.id.LoginSpinner);
        progressBar.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so the spinner and any dialog can be seen.
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
        Thread thread = new Thread(new Runnable() {
        	@Override
        	public void run() {
        		loginInBackground();
        	}       	
        });
        thread.start();
        
    }
    
    private void loginInBackground() {
    	
    	lastLoginResults = WebService.getInstance().login(email.getText().toString(), password.getText().toString(), this);
    	// The result is already stored in the field before the Runnable is posted, so
    	// completeLogin sees it.
    	runOnUiThread(completeLogin);
    	
    }
    
    private Runnable completeLogin = new Runnable() {

    	@Override
    	public void run() {
    	
	    	// Hide spinner, and show dialog box to tell the user about the error
	    	ProgressBar progressBar = (ProgressBar) findViewById(R.id.LoginSpinner);
	        progressBar.setVisibility(View.INVISIBLE);
	        
	        // Built up front but shown only on the failure paths; its OK button just closes it.
	        AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
	        alertDialog.setTitle("Error");
	       alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	          }
	       });
	        
	        // Calling equalsIgnoreCase on the literal gives false, not an exception, when "status"
	        // is missing.
	        if (lastLoginResults != null && "Success".equalsIgnoreCase(lastLoginResults.get("status"))) {
	        	
	        	MainSocial.getInstance();
	        	// A null person despite a success status still counts as a failed login and shows
	        	// the generic error.
	        	Person person = MainSocial.setLoggedInPerson(lastLoginResults.get("userID"));
	    		Log.v(TAG, "Last login:" +lastLoginResults.get("userID"));
	        	
	        	if (person != null) {
	        		
	        		// The typed credentials are kept on the person object, which EditUserProfile
	        		// shows in its email and password fields.
	        		person.setEmail(email.getText().toString());
	        		person.setPassword(password.getText().toString());
	        		
	        		// The id is saved under "loggedInUserId".
	        		SharedPreferences prefs = getSharedPreferences("APP_PREFERENCES", MODE_PRIVATE);
	        		SharedPreferences.Editor editor = prefs.edit();
	        		editor.putString("loggedInUserId", person.getId());
	        		// commit writes the id synchronously before the screen switches or closes.
	        		editor.commit();
	        		
	        		// For example, tab 2 asks the parent MainActivity to switch to tab 2 with the
	        		// edit flag passed through.
	        		if (tab != -1) {
	            		MainActivity main = (MainActivity) getParent();
	            		main.switchTab(tab, edit);	            			
	        		} else {
	        			AppSplash.setRefreshMainActivity(true);
	        			finish();
	        		}
	        		
	        	} else {
	        		alertDialog.setMessage("Error logging in");
	        		alertDialog.show();
	        	}
	        	
	        } else {
	        	// A server-supplied uiMessage is preferred; a null result or one without it gets
	        	// the generic text.
	        	if (lastLoginResults != null && lastLoginResults.get("uiMessage") != null) {
	        		alertDialog.setMessage(lastLoginResults.get("uiMessage"));
	        		alertDialog.show();
	        	} else {	
	        		alertDialog.setMessage("Error logging in");
	        		alertDialog.show();
	        	}
	        }
	           
		}
        
    };	
    
}
