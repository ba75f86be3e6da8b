/*
 * Shows a splash layout with a progress dialog and requests app settings from the AppSplash
 * singleton. A background thread then waits out the splash time and reads the launching intent's
 * extras to pick a screen: a push web view above the main screen, the main screen at a given tab,
 * or the main screen at tab 0. Next it logs a stored registration id or requests one. Last, it
 * dismisses the dialog and finishes the splash.
 */
package com.fenvotix.fenvotix;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.utils.PushWebViewActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FenvotixActivity extends Activity {

	private static final String TAG = "App Started - extends Activity";

	/**
	 * Checked before each sleep and each count; while it stays true, the wait runs to the full
	 * splash time.
	 */
	protected boolean _active = true;
	/**
	 * With 150 ms steps, 3000 ms means the loop sleeps 20 times before routing.
	 */
	protected int _splashTime = 3000; // time to display the splash screen in ms
	protected int initialTab = 0;
	protected String message; // PASSED ON IF APP LOADS FROM NOTIFICATION
	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homeviewappyppl);
		progressDialog = ProgressDialog.show(FenvotixActivity.this, "Please wait", "Loading app", true);

		final AppSplash app = AppSplash.getInstance();
		app.getAppSplashSettings("DOESNTMATTER", "YOUR_APP_ID", this);
		AppSplash.setReseller("fenvotix");

		// THREAD TO SHOW WAIT DIALOG
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;

					try {
						while (_active && (waited < _splashTime)) {
							sleep(150);
							if (_active) {
								waited += 150;

							}
						}
					} catch (InterruptedException e) {
						Log.v(TAG, "Exception loadingSplashImage inside OnCreate - savedInstanceState: " + e.getMessage());
						// Returning here still runs the finally block, so an interrupted wait
						// routes the user at once.
						return;
					}
				} finally {

					try {
						// IF A USER ACCESSES THE APP FROM A NOTIFICATION INTENT
						// WILL RETURN THE DEEP LINK IN A URL STRING
						// MESSAGE Messaging APP MESSAGE
						// NOTE: ENSURE WE ARE PASSING THE URL AS STRING AND NOT
						// ARRAY

						String type = getIntent().getExtras().getString("type");
						// With no extras, getExtras() returns null, and a missing type makes
						// equals throw; both cases land in the outer catch, which opens the main
						// screen at tab 0.
						message = getIntent().getExtras().getString("message");

						// The main screen is started first so the web view opens above it; a type
						// other than url or tab starts nothing here.
						if (type.equals("url")) {
							loadAppSettings();
							String url = getIntent().getExtras().getString("url");

							Intent i = new Intent(getBaseContext(), PushWebViewActivity.class);
							i.putExtra("url", url);
							i.putExtra("message", message);

							startActivity(i);

						} else if (type.equals("tab")) {
							// START APPLICATION
							initialTab = getIntent().getExtras().getInt("tab");
							try {

								Intent intent2 = new Intent(getBaseContext(), MainActivity.class); // the
																									// intent
																									// for
																									// after
																									// loading
								// screen
								intent2.putExtra("tab", initialTab);
								intent2.putExtra("message", message);
								startActivity(intent2);

							} catch (Exception e) {
								Log.v(TAG, "Exception loadAppSettings()  New App: " + e.getMessage());
							}

						}

					} catch (Exception e) {
						loadAppSettings();
					}

					// A stored id is read whole, with lines joined and no separator, and is only
					// logged.
					try {

						// CHECKING REGISTRATION ID
						InputStream in = openFileInput("registrationID");

						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						StringBuilder total = new StringBuilder();
						String line;
						try {
							while ((line = reader.readLine()) != null) {
								total.append(line);
							}
							reader.close();
						} catch (Exception e) {
							e.printStackTrace();

						}

						Log.v(TAG, "Reg id stored ->" + total.toString());

					}

					catch (FileNotFoundException e) {

						// ASKING FOR REGISTRATION ID
						Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
						// With no stored id, a registration request goes out carrying a broadcast
						// PendingIntent as the app extra, along with the sender id.
						registrationIntent.putExtra("app", PendingIntent.getBroadcast(FenvotixActivity.this.getBaseContext(), 0, new Intent(), 0));
						registrationIntent.putExtra("sender", "YOUR_SENDER_ID");
						startService(registrationIntent);

					}

					// Runs after routing, so the splash leaves the back stack and Back does not
					// return to it.
					progressDialog.dismiss();
					finish();

				}
			}

		};

		splashTread.start();

	}

	@Override
	public void onStart() {
		Log.v(TAG, "starting onStart App On Start");
		super.onStart();

	}

	/**
	 * Opens the main screen at initialTab, which is 0 unless the tab branch set it; start failures
	 * are only logged.
	 */
	private void loadAppSettings() {
		try {

			Intent intent2 = new Intent(this, MainActivity.class); // the intent
																	// for after
																	// loading screen
			intent2.putExtra("tab", initialTab);
			startActivity(intent2);

		} catch (Exception e) {
			Log.v(TAG, "Exception loadAppSettings()  New App: " + e.getMessage());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}
