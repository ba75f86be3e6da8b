/*
 * Exercises the More list, whose rows are the CMS's features. It taps every row and records which
 * screen each one opens and with which extras. It also checks that the page features pass the tab
 * screen along and show the group's first page, and that the list fills after leaving and
 * returning mid-load.
 */
package com.calrario.appsplashLibrary.model.More;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.HomeActivity;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.ScreenText;
import com.calrario.appsplashLibrary.social.MainSocial;

import cms.StandIn;
import host.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The More list: the CMS's features, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreListActivityTest {

    @Rule
    public final StandIn cms = new StandIn();

    @Before
    public void phone() {
        // With no logged-in user, the profile and messages rows are expected to open Login; a
        // static value left by an earlier test in the same JVM would carry over otherwise.
        ReflectionHelpers.setStaticField(MainSocial.class, "loggedInUser", null);
    }

    @Test
    public void eachFeatureOpensItsScreen() {
        MainActivity main = Phone.tabScreen(0, "41", "23");
        ListView list = ((MoreListActivity) Phone.tab(main)).getListView();
        List<String> opened = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row view is built only to read its name, and it is also passed as the clicked
            // view.
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.featureName);
            list.performItemClick(row, i, i);
            // Settling lets any screen started from posted work reach the queue before it is read.
            Phone.settle();
            // Each read removes the intent from the queue, so the next pass sees only its own.
            Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
            intents.add(intent);
            String screen = intent.getComponent().getClassName();
            // Records "row name>screen class" without the package, so the whole mapping compares
            // as one string.
            opened.add(row.getText() + ">" + screen.substring(screen.lastIndexOf('.') + 1));
        }
        // The order follows adapter positions, so Categories sits at 17, Welcome page at 26 and
        // Information at 29, the positions other tests tap.
        assertEquals("[Voucher>VoucherActivity, Services>GridDataItemsActivity, Products>GridDataItemsActivity, "
                + "Shop>GridDataItemsActivity, Places>MapFullScreenActivity, Events>EventsActivity, My profile>Login, "
                + "Food menu>GridMenuActivity, Social>WebViewActivity, Drinks menu>GridMenuActivity, Messages>Login, "
                + "Photos>ShowPicturesActivity, Audio>MediaItemsActivity, Loyalty>LoyaltyActivity, Feedback>WebViewActivity, "
                + "Search>SearchActivity, Videos>MediaItemsActivity, Categories>GridDataItemsManagerActivity, Home>HomeActivity, "
                + "Booking>WebViewActivity, News>RSSItemsActivity, About me>WebViewActivity, Departments>DataItemsManager2Activity, "
                + "People nearby>ViewPeopleList, Directory>DataItemsTier3Activity, Pages>HTMLPageListActivity, "
                + "Welcome page>HTMLPageWebViewActivity, Website>WebViewActivity, Refer friends>WebViewActivity, "
                + "Information>HTMLPageWebViewActivity]", opened.toString());
        // Position 2, Products, opens list "101".
        assertEquals("101", intents.get(2).getStringExtra("dataListID"));
        // Places passes three details to the full-screen map.
        assertEquals(3, ((List<?>) intents.get(4).getSerializableExtra("details")).size());
        // Food menu passes type "food".
        assertEquals("food", intents.get(7).getStringExtra("type"));
        // Position 28, Refer friends, opens the CMS refer page.
        assertEquals(cms.url() + "web/refer", intents.get(28).getStringExtra("url"));
        // Login opened from here stands alone: "tab" -1 closes it after the log in.
        assertEquals(-1, intents.get(6).getIntExtra("tab", 0));
        assertEquals(-1, intents.get(10).getIntExtra("tab", 0));
    }

    @Test
    public void thePageFeaturesHandOnTheTabScreenAndShowTheGroupsFirstPage() {
        // Here the More list sits on the second tab.
        MainActivity main = Phone.tabScreen(1, "23", "41");
        ListView list = ((MoreListActivity) Phone.tab(main)).getListView();
        for (int position : new int[] {26, 29}) { // Welcome page (39, no page id), Information (107, -1)
            list.performItemClick(null, position, position);
            Phone.settle();
            Intent intent = shadowOf(Phone.app()).peekNextStartedActivity();
            // The page screen receives this exact MainActivity.
            assertSame(main, intent.getSerializableExtra("mainActivity"));
            // Phone.next starts the page screen, whose HTML is loaded with a base URL.
            String page = shadowOf((android.webkit.WebView) Phone.next().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
            assertTrue(page.contains("<h1>Welcome to Fenvotix</h1>"));
        }
    }

    @Test
    public void leavingAndReturningDuringTheFirstLoadLeavesNoDialogShowing() {
        MainActivity main = Phone.tabScreen(0, "23", "41");
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(1));
        assertFalse(ScreenText.dialogShowing());
        // All 30 features must be listed once the delayed answer arrives.
        assertEquals(30, ((MoreListActivity) Phone.tab(main)).getListView().getAdapter().getCount());
    }
}
