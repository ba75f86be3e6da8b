/*
 * Runs on the main thread for each C2DM broadcast and branches on its action; any other action is
 * ignored. A registration writes the id to a file, sets AppSplash's push token, and only then
 * starts registerHandset on a new thread, so the token is already in place when the request reads
 * it. A received message is copied into an Intent for FenvotixActivity and posted as a single
 * notification.
 */
package com.fenvotix.fenvotix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.io.FileOutputStream;

/**
 * Takes the C2DM service's two broadcasts. A registration reply stores the registration id in the
 * private file "registrationID", which FenvotixActivity checks at every start, hands it on as the
 * push token and reports the handset. A push message becomes a notification that opens
 * FenvotixActivity with the message's "type", "url", "message" and its "tab" as an int.
 */
public class C2DMReceiver extends BroadcastReceiver {

	private static final String TAG = "C2DMReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			// A reply without an id carries an "error" extra instead; nothing is stored and the
			// earlier token stays.
			if (registrationId == null) {
				Log.v(TAG, "Registration failed: " + intent.getStringExtra("error"));
				return;
			}
			try {
				// MODE_PRIVATE overwrites the file, so only the newest id is kept. A failed write
				// is only logged, and the token is still handed on.
				FileOutputStream out = context.openFileOutput("registrationID", Context.MODE_PRIVATE);
				out.write(registrationId.getBytes("UTF-8"));
				out.close();
			} catch (Exception e) {
				Log.v(TAG, "Could not store the registration id: " + e.getMessage());
			}
			AppSplash.setPushToken(registrationId);
			// The network call runs off the receiver's thread; nothing waits for it, and its
			// result is ignored.
			new Thread(new Runnable() {
				public void run() {
					WebService.getInstance().registerHandset();
				}
			}).start();
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			Intent open = new Intent(context, FenvotixActivity.class);
			open.putExtra("type", intent.getStringExtra("type"));
			open.putExtra("url", intent.getStringExtra("url"));
			open.putExtra("message", intent.getStringExtra("message"));
			// Payload values arrive as text; FenvotixActivity reads the tab with getInt.
			String tab = intent.getStringExtra("tab");
			// A missing tab becomes 0. A tab that is not a number makes parseInt throw, and then
			// no notification is posted.
			open.putExtra("tab", tab == null ? 0 : Integer.parseInt(tab));
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(intent.getStringExtra("message"))
					.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true)
					.build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
		}
	}
}
