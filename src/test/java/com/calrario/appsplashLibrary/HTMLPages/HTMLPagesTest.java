/*
 * Robolectric tests that open the tab screen with the given codes against a fresh server, then
 * check what each page's WebView was given and drive its links through the WebViewClient. The
 * helpers read from the WebView shadow, so they see loaded data and started activities without any
 * rendering. The Before step empties AppSplash's page store, because WebService adds every page it
 * reads there.
 */
package com.calrario.appsplashLibrary.HTMLPages;

import static com.calrario.appsplashLibrary.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.HomeActivity;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.ScreenText;
import com.calrario.appsplashLibrary.model.More.MoreListActivity;

import cms.StandIn;
import host.Phone;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HTML pages: the page list, the group's page, and the links in a page. */
@RunWith(RobolectricTestRunner.class)
public class HTMLPagesTest {

    @Rule
    public final StandIn cms = new StandIn();

    @Before
    public void phone() {
        // The app keeps the pages it has read; those of an earlier test link to that test's cms.
        AppSplash.getInstance();
        AppSplash.htmlPages.clear();
    }

    /** The page a screen shows, as the WebView was given it. */
    static String shown(Activity screen) {
        // Reads the last loadDataWithBaseURL call, so a page loaded with loadUrl is not seen here;
        // a screen that loaded nothing makes this throw.
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the link of the shown page whose address matches, as the WebView hands it to the screen. */
    static Intent tap(Activity screen, String link) {
        // link is a regex placed inside the href quotes, so callers can pass patterns such as
        // tel:[0-9]+; only the first match is tapped.
        Matcher m = Pattern.compile("href=\"(" + link + ")\"").matcher(shown(screen));
        assertTrue(link, m.find());
        WebView web = (WebView) screen.findViewById(R.id.webview);
        // Calls the client's shouldOverrideUrlLoading directly, as the WebView would on a tap. Its
        // return value is ignored; what matters is the activity it starts or the URL it loads.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
        // Answers null when the tap started no activity; callers that expect a tab switch ignore
        // it.
        return shadowOf(Phone.app()).getNextStartedActivity();
    }

    @Test
    public void theListShowsTitlesAndIconsAndATapOpensThePageWhoseLinksWork() {
        MainActivity main = Phone.tabScreen(1, "23", "38");
        ListView list = ((HTMLPageListActivity) Phone.tab(main)).getListView();
        // getView builds the row directly, and settle lets its icon arrive before the drawable is
        // checked.
        View row = list.getAdapter().getView(1, null, list);
        Phone.settle();
        assertEquals("Offers", ((TextView) row.findViewById(R.id.pageName)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.pageImage)).getDrawable());

        // Position 1 is the second row, the same one checked above.
        list.performItemClick(row, 1, 1);
        HTMLPageWebViewActivity page = Phone.next();
        assertTrue(shown(page).contains("<h1>Offers</h1>"));
        Intent services = tap(page, "asf:BpOffers");
        assertEquals("100", services.getStringExtra("dataListID"));
        assertEquals("yes", services.getStringExtra("showHeader"));
        // asv: links build their screen through the tab screen the list handed on.
        assertTrue(tap(page, "asv:voucher").getComponent().getClassName().endsWith("VoucherActivity"));
    }

    @Test
    public void leavingAndReturningDuringTheFirstLoadLeavesNoDialogShowing() {
        MainActivity main = Phone.tabScreen(0, "23", "38");
        // The tab switch is the held step, so the list's first load is pending across the leave
        // and return.
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(1));
        assertFalse(ScreenText.dialogShowing());
        // Both titles appear once the held answer arrives, showing the load finished after the
        // return.
        assertEquals(List.of("About us", "Offers"), texts(((HTMLPageListActivity) Phone.tab(main)).getListView(), R.id.pageName));
    }

    @Test
    public void pagesListedThroughTheMoreListLinkThroughTheTabScreen() {
        MainActivity main = Phone.tabScreen(1, "23", "41");
        ((MoreListActivity) Phone.tab(main)).getListView().performItemClick(null, 25, 25); // Pages (38)
        ListView list = ((HTMLPageListActivity) Phone.next()).getListView();
        Phone.settle();
        list.performItemClick(null, 0, 0);
        HTMLPageWebViewActivity page = Phone.next();
        assertTrue(shown(page).contains("<h1>About us</h1>"));
        assertTrue(tap(page, "asv:events").getComponent().getClassName().endsWith("EventsActivity"));
        tap(page, "asf:Home");
        assertTrue(Phone.tab(main) instanceof HomeActivity);
    }

    @Test
    public void theMoreListOpenedFromAPageHandsOnTheTabScreenToItsPages() {
        MainActivity main = Phone.tabScreen(1, "23", "38");
        ListView list = ((HTMLPageListActivity) Phone.tab(main)).getListView();
        list.performItemClick(null, 1, 1);
        MoreListActivity more = Phone.start(tap(Phone.next(), "asv:more"));
        Phone.settle();
        more.getListView().performItemClick(null, 25, 25); // Pages (38)
        ListView pages = ((HTMLPageListActivity) Phone.next()).getListView();
        Phone.settle();
        pages.performItemClick(null, 0, 0);
        assertTrue(tap(Phone.next(), "asv:events").getComponent().getClassName().endsWith("EventsActivity"));
    }

    @Test
    public void codes39And107ShowTheGroupsFirstPageWithItsLinks() {
        MainActivity main = Phone.tabScreen(1, "23", "39", "107");
        Activity page = Phone.tab(main);
        assertTrue(shown(page).contains("<h1>Welcome to Fenvotix</h1>"));
        assertTrue(tap(page, "asv:places").getComponent().getClassName().endsWith("MapFullScreenActivity"));
        assertTrue(tap(page, "asfeature://40.asf").getComponent().getClassName().endsWith("LoyaltyListActivity"));
        // The pattern matches whichever phone link the page holds; the dial intent then carries
        // that number as its data.
        Intent call = tap(page, "tel:[0-9]+");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:02071234567", call.getDataString());
        // A PDF link starts no activity; it reloads the same WebView through a viewer URL that
        // embeds the PDF's server address.
        tap(page, "[^\"]+\\.pdf");
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + cms.url() + "web/menu.pdf",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(page, "asf:Home");
        assertTrue(Phone.tab(main) instanceof HomeActivity);

        // 107 names no page ("pageID" -1): the group's first page stands in.
        main.getTabHost().setCurrentTab(2);
        assertEquals(-1, Phone.tab(main).getIntent().getIntExtra("pageID", 0));
        assertTrue(shown(Phone.tab(main)).contains("<h1>Welcome to Fenvotix</h1>"));
        // The tab screen itself is handed to the tab as a serializable extra, the same object that
        // asv: links build their screens through.
        assertSame(main, Phone.tab(main).getIntent().getSerializableExtra("mainActivity"));
    }

    @Test
    public void code107OpensBlankWhenTheGroupCannotBeRead() {
        MainActivity main = Phone.tabScreen(0, "23", "107");
        // Stopping the server before the tab opens makes the group read fail, so read answers
        // null.
        cms.stop();
        main.getTabHost().setCurrentTab(1);
        // Nothing was loaded at all, so the shadow's last-data record is still null.
        assertNull(shadowOf((WebView) Phone.tab(main).findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
    }
}
