/*
 * Checks that each web-page tab code opens its page: it builds a tab screen from a list of codes,
 * selects each tab, and compares the URL last loaded into that WebViewActivity's WebView with the
 * cms rule's base URL plus the expected path and query.
 */
package com.calrario.appsplashLibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;

import cms.StandIn;
import host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web pages: codes 11, 18, 25, 28, 42 and 43 show their page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public final StandIn cms = new StandIn();

    /**
     * The current tab is set before Phone.tab is called, so the URL read belongs to the tab just
     * chosen. If that tab shows any other activity, the cast to WebViewActivity throws
     * ClassCastException.
     */
    private static String shown(MainActivity main, int tab) {
        main.getTabHost().setCurrentTab(tab);
        return shadowOf((WebView) ((WebViewActivity) Phone.tab(main)).findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void eachWebPageTabShowsItsUrl() {
        // Only feedback and booking expect this handset query. Aboutme carries pid alone, and the
        // social and weburl pages carry no query at all.
        String handset = "pid=77&hid=" + Phone.DEVICE_ID;
        // Tabs are checked by index in the order the codes are passed, so index 3 is code 28 and
        // expects the aboutme URL.
        MainActivity main = Phone.tabScreen(0, "11", "18", "25", "28", "42");
        assertEquals(cms.url() + "web/social", shown(main, 0));
        assertEquals(cms.url() + "web/feedback?" + handset, shown(main, 1));
        assertEquals(cms.url() + "web/booking?" + handset, shown(main, 2));
        assertEquals(cms.url() + "web/aboutme?pid=77", shown(main, 3));
        assertEquals(cms.url() + "web/weburl", shown(main, 4));
        // Code 43 is checked on a separate screen, where it is the only code and sits at tab 0.
        assertEquals(cms.url() + "web/refer", shown(Phone.tabScreen(0, "43"), 0));
    }
}
