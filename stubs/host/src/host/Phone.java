/*
 * HOST STAND-IN: the phone the app runs on under Robolectric. It gives the app what a phone
 * would (a device id, the granted permissions, a location fix) and launches it as the launcher
 * does: the splash screen, then the screen the splash opens.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.fenvotix.fenvotix.FenvotixActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {

    public static final String DEVICE_ID = "356938035643809";
    /** Where the phone is: Soho, London. */
    public static final double LATITUDE = 51.5145, LONGITUDE = -0.1310;

    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the phone has before the app starts. */
    public static void prepare() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    /** The launcher's intent, as a tap on the app's icon sends it. */
    public static Intent launcherIntent() {
        // No intent flags are set here, whereas a launcher tap on Android also sends
        // FLAG_ACTIVITY_NEW_TASK with this intent.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), FenvotixActivity.class);
    }

    /** Starts the splash screen with the given intent, waits until it closes, and answers the screens it opened, in order. */
    public static List<Intent> splash(Intent intent) {
        FenvotixActivity splash = Robolectric.buildActivity(FenvotixActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null;) {
            opened.add(0, next);
        }
        return opened;
    }

    /** Runs the screen an intent names, as Android would start it. */
    public static <T extends Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The tab screen as the splash leaves it, without the splash's wait: the CMS's settings loaded
     * by the same call, the first tabs' functionality codes replaced by the given ones, the tab
     * screen opened on the given tab, and a location fix.
     */
    public static MainActivity tabScreen(int tab, String... codes) {
        AppSplash.getInstance().getAppSplashSettings("DOESNTMATTER", "YOUR_APP_ID", null);
        String[] fields = {"tabBarFunctionality1", "tabBarFunctionality2", "tabBarFunctionality3", "tabBarFunctionality4", "tabBarFunctionality5"};
        for (int i = 0; i < codes.length; i++) {
            ReflectionHelpers.setStaticField(AppSplash.class, fields[i], codes[i]);
        }
        MainActivity main = start(new Intent(app(), MainActivity.class).putExtra("tab", tab));
        fix();
        settle();
        return main;
    }

    /** The screen the current tab shows. */
    public static Activity tab(MainActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The user leaves the app for another and comes back to it: the screen stops and starts again. */
    public static void leaveAndReturn(Activity screen) {
        Instrumentation phone = ReflectionHelpers.getField(screen, "mInstrumentation");
        phone.callActivityOnPause(screen);
        // No onSaveInstanceState call is made here between pause and stop, though Android makes
        // one when the user leaves for another app.
        phone.callActivityOnStop(screen);
        phone.callActivityOnRestart(screen);
        phone.callActivityOnStart(screen);
        phone.callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the app opened last, started as Android would start it. */
    public static <T extends Activity> T next() {
        settle();
        return start(shadowOf(app()).getNextStartedActivity());
    }

    /** The phone gets a location fix, reported to every listener. */
    public static void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's background threads (its loads and picture downloads) finish and the main
     * thread run what they posted, which may start more; gives up after ten seconds.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10_000;
        do {
            sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        } while (appThreadsRunning() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app starts its threads unnamed, so Java calls them "Thread-N". */
    private static boolean appThreadsRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
