/*
 * Tests the search tab. Words typed into the form's field and the button start ShowResultsActivity
 * with a "search" extra, and its list shows the names of the matching items. Tapping a row starts
 * the item, passing its dataItemID. The search helper fills in the form, checks the extra, takes
 * the results screen and settles it. The other tests cover a reload after the StandIn stops, a
 * leave-and-return while the search loads, and an empty query that ends with no rows and the
 * progress dialog closed.
 */
package com.calrario.appsplashLibrary.model.Search;

import static com.calrario.appsplashLibrary.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.ScreenText;

import cms.StandIn;
import host.Phone;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

/** Search: the form, the results from the CMS's search, and a result's item. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final StandIn cms = new StandIn();
    private MainActivity main;

    @Before
    public void phone() {
        // Tab 0 carries the search form, and every test starts on it.
        main = Phone.tabScreen(0, "19", "23");
    }

    /** Types the words into the search tab's form and presses Search: the results screen, loaded. */
    private ShowResultsActivity search(String words) {
        SearchActivity form = (SearchActivity) Phone.tab(main);
        ((EditText) form.findViewById(R.id.edittext)).setText(words);
        form.findViewById(R.id.button).performClick();
        // peekNextStartedActivity leaves the Intent queued, so Phone.next still finds it and
        // starts the results screen.
        assertEquals(words, shadowOf(Phone.app()).peekNextStartedActivity().getStringExtra("search"));
        ShowResultsActivity results = Phone.next();
        Phone.settle();
        return results;
    }

    @Test
    public void aQueryShowsTheMatchingItemsAndAResultOpensItsItem() {
        ShowResultsActivity results = search("hair");
        assertEquals(List.of("Hair oil"), texts(results.getListView(), R.id.dataItemName));
        results.getListView().performItemClick(null, 0, 0);
        // The result row carries the item's id, 1022, in the Intent it starts.
        assertEquals("1022", shadowOf(Phone.app()).getNextStartedActivity().getStringExtra("dataItemID"));
    }

    @Test
    public void aResultShownAfterAFailedReloadStillOpensItsItem() {
        ShowResultsActivity results = search("hair");
        // After stop, the reload on return cannot reach the CMS. The rows from the first load must
        // stay on screen and still open their item.
        cms.stop();
        Phone.leaveAndReturn(results);
        Phone.settle();
        assertEquals(List.of("Hair oil"), texts(results.getListView(), R.id.dataItemName));
        results.getListView().performItemClick(null, 0, 0);
        assertEquals("1022", shadowOf(Phone.app()).getNextStartedActivity().getStringExtra("dataItemID"));
    }

    @Test
    public void leavingAndReturningDuringTheSearchLeavesNoDialogShowing() {
        SearchActivity form = (SearchActivity) Phone.tab(main);
        ((EditText) form.findViewById(R.id.edittext)).setText("hair");
        // The form's Intent stays queued, and the results screen is started from it inside
        // leaveAndReturnWhileLoading, so the load happens under the hold.
        form.findViewById(R.id.button).performClick();
        Phone.settle();
        ShowResultsActivity results = cms.leaveAndReturnWhileLoading(
                () -> Phone.<ShowResultsActivity>start(shadowOf(Phone.app()).getNextStartedActivity()));
        assertFalse(ScreenText.dialogShowing());
        assertEquals(List.of("Hair oil"), texts(results.getListView(), R.id.dataItemName));
    }

    @Test
    public void anEmptyQueryShowsNoResultsAndClosesTheLoadingDialog() {
        ShowResultsActivity results = search("");
        assertEquals(0, results.getListView().getAdapter().getCount());
        // The latest ProgressDialog is checked directly: an empty query must still close it.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }
}
