package com.fenvotix.fenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.HomeActivity;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.utils.PushWebViewActivity;
import com.calrario.appsplashLibrary.utils.WebViewActivity;

import cms.StandIn;
import host.Phone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The launch from the icon, push registration and push messages. */
@RunWith(RobolectricTestRunner.class)
public class FenvotixActivityTest {

    @Rule
    public final StandIn cms = new StandIn();

    @Test
    public void launchShowsTheTabScreenWithTheCmsSettings() {
        Intent next = Phone.splash(Phone.launcherIntent()).get(0);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("tab", -1));

        MainActivity main = Phone.start(next);
        assertEquals("Fenvotix", ((TextView) main.findViewById(R.id.headerText)).getText().toString());
        TabWidget tabs = main.getTabWidget();
        assertEquals(5, tabs.getChildCount());
        String[] names = {"Home", "Places", "Treatmen..", "People", "More"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tabText)).getText().toString());
        }
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        assertTrue(cms.calls().get(0).startsWith("track?{event=appOpenedAndroid, hid=" + Phone.DEVICE_ID));
    }

    @Test
    public void withoutSettingsTheAppAsksForAConnection() throws Exception {
        // A new process has loaded no settings; here the CMS cannot be reached either.
        for (Field f : AppSplash.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        cms.stop();
        MainActivity main = Phone.start(Phone.splash(Phone.launcherIntent()).get(0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Hey! You need an internet connection if you want to use this app.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void registrationIsAskedForOnceAndItsReplyStored() throws Exception {
        Phone.splash(Phone.launcherIntent());
        Intent register = shadowOf(Phone.app()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("YOUR_SENDER_ID", register.getStringExtra("sender"));
        assertNotNull(register.getParcelableExtra("app"));

        Phone.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory("com.fenvotix.fenvotix").putExtra("registration_id", "APA91-registration"));
        Phone.settle();
        BufferedReader stored = new BufferedReader(new InputStreamReader(Phone.app().openFileInput("registrationID")));
        assertEquals("APA91-registration", stored.readLine());
        assertEquals("APA91-registration", AppSplash.getPushToken());
        assertTrue(String.join("\n", cms.calls()).contains("token=APA91-registration"));

        Phone.splash(Phone.launcherIntent());
        assertNull(shadowOf(Phone.app()).getNextStartedService());
    }

    @Test
    public void aTabPushOpensItsTabWithTheMessageAndTracksTheOk() {
        Intent open = push("tab", "1", null, "Happy hour at six!");
        assertEquals(1, open.getIntExtra("tab", -1));
        Intent next = Phone.splash(open).get(0);
        AppSplash.tabBarFunctionality2 = "42";

        MainActivity main = Phone.start(next);
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof WebViewActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Happy hour at six!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        // The tracking host is a placeholder no lookup finds: the request was made to it.
        assertTrue(ShadowLog.getLogsForTag("PushServerError").get(0).msg.contains("www.push-tracking.example"));
    }

    @Test
    public void aUrlPushOpensThePageOverTheTabScreen() {
        Intent open = push("url", null, cms.url() + "web/news1", "Read our news");
        List<Intent> opened = Phone.splash(open);
        assertEquals(MainActivity.class.getName(), opened.get(0).getComponent().getClassName());
        PushWebViewActivity push = Phone.start(opened.get(1));
        assertEquals("Read our news", ((TextView) push.findViewById(R.id.title)).getText().toString());
        assertEquals(cms.url() + "web/news1", shadowOf((WebView) push.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A C2DM message arrives; the intent its notification opens. */
    private static Intent push(String type, String tab, String url, String message) {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.fenvotix.fenvotix")
                .putExtra("type", type).putExtra("tab", tab).putExtra("url", url).putExtra("message", message);
        Phone.app().sendBroadcast(receive);
        Phone.settle();
        NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(message, shadowOf(notification).getContentText().toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
