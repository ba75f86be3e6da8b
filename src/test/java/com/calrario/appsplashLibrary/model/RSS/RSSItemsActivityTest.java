/*
 * Checks the news tab. The list shows the items' headlines and dates in feed order, and tapping a
 * row opens a screen whose WebView loads that item's page from the CMS. The second test puts the
 * feed on tab 1 and switches to it while the StandIn holds the first load. It then checks that no
 * dialog stays up and the items still show.
 */
package com.calrario.appsplashLibrary.model.RSS;

import static com.calrario.appsplashLibrary.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.ScreenText;

import cms.StandIn;
import host.Phone;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news feed: the items, and a tap opens the item's page. */
@RunWith(RobolectricTestRunner.class)
public class RSSItemsActivityTest {

    @Rule
    public final StandIn cms = new StandIn();

    @Test
    public void theFeedListsItsItemsAndATapOpensThePage() {
        MainActivity main = Phone.tabScreen(0, "26", "23");
        RSSItemsActivity news = (RSSItemsActivity) Phone.tab(main);
        assertEquals(List.of("New menu", "Summer opening"), texts(news.getListView(), R.id.rssItemHeadline));
        // Dates show month first, with the time to the second, as the expected strings give.
        assertEquals(List.of("03/01/2026 10:00:00", "06/20/2026 09:30:00"), texts(news.getListView(), R.id.rssItemDate));

        // Position 1 is the second item, so the loaded page is the one ending news2.
        news.getListView().performItemClick(null, 1, 1);
        WebView page = (WebView) Phone.next().findViewById(R.id.webview);
        assertEquals(cms.url() + "web/news2", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void leavingAndReturningDuringTheFirstLoadLeavesNoDialogShowing() {
        MainActivity main = Phone.tabScreen(0, "23", "26");
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(1));
        assertFalse(ScreenText.dialogShowing());
        assertEquals(List.of("New menu", "Summer opening"), texts(((RSSItemsActivity) Phone.tab(main)).getListView(), R.id.rssItemHeadline));
    }
}
