/*
 * Walks the data screens: flat lists and grids of items, categories that open child lists, the
 * three-tier directory, and the item screen with its field page, picture and mail link. Tests
 * build the tab screen with Phone.tabScreen against the StandIn CMS, tap entries through list()
 * and tap(), and check the extras each tap carries. The later tests leave and return while the CMS
 * holds or fails its answers, or destroy a screen mid-load. They check that rows still appear and
 * that no loading dialog is left standing.
 */
package com.calrario.appsplashLibrary.model.DataItems;

import static com.calrario.appsplashLibrary.ScreenText.dialogShowing;
import static com.calrario.appsplashLibrary.ScreenText.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.More.MoreListActivity;

import cms.StandIn;
import host.Phone;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Data lists and categorised data: lists and grids, their child lists and the item. */
@RunWith(RobolectricTestRunner.class)
public class DataItemsTest {

    @Rule
    public final StandIn cms = new StandIn();

    private static AdapterView<?> list(Activity screen) {
        // Grid screens use gridView1 and list screens use the ListActivity id, so one helper
        // serves both kinds.
        return (AdapterView<?>) screen.findViewById(screen.findViewById(R.id.gridView1) != null ? R.id.gridView1 : android.R.id.list);
    }

    /** Taps an entry and answers the screen it opens, not yet started. */
    private static Intent tap(Activity screen, int position) {
        // performItemClick with a null view still reaches the screen's item listener, with the
        // position also passed as the id.
        list(screen).performItemClick(null, position, position);
        // peek leaves the intent queued, so a following Phone.next can still start it.
        return shadowOf(Phone.app()).peekNextStartedActivity();
    }

    /** The screen the app opened last, once it has loaded. */
    private static Activity next() {
        Activity screen = Phone.next();
        // Settling lets the screen's load fill its list before the test reads it.
        Phone.settle();
        return screen;
    }

    /** Lets the screens' loads finish, without the main thread running what they posted yet. */
    private static void loadsDone() throws InterruptedException {
        // Only threads carrying Thread's default "Thread-N" names are joined, and each join gives
        // up after 10 s so a stuck thread cannot hang the test. Joining does not run the main
        // looper, so whatever the loads posted stays pending.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(10_000);
            }
        }
    }

    @Test
    public void servicesShowAsGridOrListAndAnItemWithItsFieldsPictureAndMail() {
        MainActivity main = Phone.tabScreen(0, "2", "23");
        assertEquals(List.of("Haircut", "Colour"), texts(list(Phone.tab(main)), R.id.grid_item_label));
        // The header button swaps the services grid for the list form of the same data, which adds
        // descriptions.
        main.findViewById(R.id.headerButton).performClick();
        Phone.settle();
        Activity services = Phone.tab(main);
        assertTrue(services instanceof DataItemsActivity);
        assertEquals(List.of("Wash, cut and dry", "Full colour with toner"), texts(list(services), R.id.dataItemDescription));

        // Row 0's id travels as the "dataItemID" extra.
        assertEquals("1001", tap(services, 0).getStringExtra("dataItemID"));
        DataItemActivity item = Phone.next();
        assertEquals("Haircut", ((TextView) item.findViewById(R.id.dataItemName)).getText().toString());
        assertEquals("Wash, cut and dry", ((TextView) item.findViewById(R.id.dataItemDescription)).getText().toString());
        WebView fields = (WebView) item.findViewById(R.id.dataItemWebview);
        String page = shadowOf(fields).getLastLoadData().data;
        // Each field is shown as a bold name over a coloured value; the item id and the summary
        // field are left off the page.
        assertTrue(page.contains("<strong>Price</strong><br/><font color='212121'>25.00 GBP</font>"));
        assertTrue(!page.contains("1001") && !page.contains("Summary"));

        item.findViewById(R.id.dataItemImage).performClick();
        // Tapping the picture opens a viewer that is given the full image URL.
        assertEquals(cms.url() + "img/item.png", shadowOf(Phone.app()).getNextStartedActivity().getStringExtra("imageUrl"));
        Matcher mail = Pattern.compile("href='(mailto:[^']+)'").matcher(page);
        assertTrue(mail.find());
        // The mailto link is taken from the page HTML and passed to the WebViewClient as a tap
        // would pass it. The client must answer with an ACTION_SEND that carries the address.
        shadowOf(fields).getWebViewClient().shouldOverrideUrlLoading(fields, mail.group(1));
        Intent send = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"salon@fenvotix.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void categoriesInGridOrListOpenTheirChildListAndItsItems() {
        MainActivity main = Phone.tabScreen(0, "22", "30");
        assertEquals(List.of("Hair", "Nails"), texts(list(Phone.tab(main)), R.id.grid_item_label));
        // A category cell passes its id, here the second category's, as "dataListID".
        assertEquals("202", tap(Phone.tab(main), 1).getStringExtra("dataListID"));
        Activity nails = next();
        assertEquals(List.of("Manicure"), texts(list(nails), R.id.dataItemName));
        assertEquals("2021", tap(nails, 0).getStringExtra("dataItemID"));

        // The header button swaps the category grid for the list of the same categories.
        main.findViewById(R.id.headerButton).performClick();
        Phone.settle();
        assertTrue(Phone.tab(main) instanceof DataItemsManagerActivity);
        assertEquals(List.of("Hair", "Nails"), texts(list(Phone.tab(main)), R.id.dataItemName));
        assertEquals("201", tap(Phone.tab(main), 0).getStringExtra("dataListID"));

        // The second tab holds a different category list, whose one row opens list "202", the same
        // list the grid's second cell opened.
        main.getTabHost().setCurrentTab(1);
        assertEquals(List.of("Nail care"), texts(list(Phone.tab(main)), R.id.dataItemName));
        assertEquals("202", tap(Phone.tab(main), 0).getStringExtra("dataListID"));
    }

    @Test
    public void directoryOpensItsManagerThenItemsThenTheItem() {
        MainActivity main = Phone.tabScreen(0, "32", "23");
        // The directory's top level shows names with descriptions and passes "dataListID3tier"
        // instead of "dataListID".
        Activity tier3 = Phone.tab(main);
        assertEquals(List.of("Salon", "Spa"), texts(list(tier3), R.id.dataItemName));
        assertEquals(List.of("Everything for your hair and nails", "Relax and unwind"), texts(list(tier3), R.id.dataItemDescription));
        assertEquals("210", tap(tier3, 1).getStringExtra("dataListID3tier"));
        Activity spa = next();
        assertEquals(List.of("Nail care"), texts(list(spa), R.id.dataItemName));
        // The row on the second level opens the items list; its extra is not checked.
        tap(spa, 0);
        Activity items = next();
        assertEquals(List.of("Manicure"), texts(list(items), R.id.dataItemName));
        assertEquals("2021", tap(items, 0).getStringExtra("dataItemID"));
    }

    @Test
    public void theCategoriesGridOpenedFromTheMoreListOpensAChildList() {
        MainActivity main = Phone.tabScreen(0, "41", "23");
        ((MoreListActivity) Phone.tab(main)).getListView().performItemClick(null, 17, 17); // Categories
        // The More list's Categories row, position 17, opens a grid that next() starts and
        // settles.
        Activity grid = next();
        assertEquals(List.of("Hair", "Nails"), texts(list(grid), R.id.grid_item_label));
        Intent children = tap(grid, 0);
        // Opened from More, a category cell goes straight to DataItemsManagerItemsActivity.
        assertEquals(DataItemsManagerItemsActivity.class.getName(), children.getComponent().getClassName());
        assertEquals("201", children.getStringExtra("dataListID"));
    }

    @Test
    public void listsLeftAndReturnedToBeforeTheCmsAnswersShowTheirRowsAndNoLoadingDialog() {
        MainActivity main = Phone.tabScreen(0, "23", "2", "22", "30", "32");
        // Each step opens a screen through the lambda, and StandIn.leaveAndReturnWhileLoading
        // leaves the tab screen and comes back before the CMS answers. The rows must show all the
        // same.
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(1));
        assertEquals(List.of("Haircut", "Colour"), texts(list(Phone.tab(main)), R.id.grid_item_label));
        cms.leaveAndReturnWhileLoading(main, () -> main.findViewById(R.id.headerButton).performClick());
        assertEquals(List.of("Haircut", "Colour"), texts(list(Phone.tab(main)), R.id.dataItemName));
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(2));
        assertEquals(List.of("Hair", "Nails"), texts(list(Phone.tab(main)), R.id.grid_item_label));
        // The child-list intent is kept back for the last step, where that screen is started on
        // its own.
        Intent children = tap(Phone.tab(main), 0);
        cms.leaveAndReturnWhileLoading(main, () -> main.findViewById(R.id.headerButton).performClick());
        assertEquals(List.of("Hair", "Nails"), texts(list(Phone.tab(main)), R.id.dataItemName));
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(3));
        assertEquals(List.of("Nail care"), texts(list(Phone.tab(main)), R.id.dataItemName));
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(4));
        assertEquals(List.of("Salon", "Spa"), texts(list(Phone.tab(main)), R.id.dataItemName));
        // No screen opened above may leave its loading dialog up.
        assertFalse(dialogShowing());

        // This overload, which takes no MainActivity, starts the child list itself and returns the
        // started screen.
        Activity hair = cms.leaveAndReturnWhileLoading(() -> Phone.start(children));
        assertEquals(List.of("Blow dry"), texts(list(hair), R.id.dataItemName));
        assertFalse(dialogShowing());
    }

    @Test
    public void gridsReturnedToAfterTheirListArrivedButBeforeItShowsKeepTheirCells() throws InterruptedException {
        MainActivity main = Phone.tabScreen(0, "23", "2", "22");
        main.getTabHost().setCurrentTab(1);
        // The grid's data has arrived on its thread, but what it posted to the main looper has not
        // yet run when the tab screen is left.
        loadsDone();
        Phone.leaveAndReturn(main);
        assertEquals(List.of("Haircut", "Colour"), texts(list(Phone.tab(main)), R.id.grid_item_label));
        main.getTabHost().setCurrentTab(2);
        loadsDone();
        Phone.leaveAndReturn(main);
        assertEquals(List.of("Hair", "Nails"), texts(list(Phone.tab(main)), R.id.grid_item_label));
    }

    @Test
    public void gridsReturnedToAfterTheirLoadFailedStartAgain() {
        MainActivity main = Phone.tabScreen(0, "23", "2", "22");
        // With the CMS stopped every load fails. Each grid, left and returned to, must end empty,
        // and no dialog may remain.
        cms.stop();
        // Tabs 1 and 2 are the two grids.
        for (int tab = 1; tab <= 2; tab++) {
            main.getTabHost().setCurrentTab(tab);
            Phone.settle();
            Phone.leaveAndReturn(main);
            Phone.settle();
            assertEquals(0, list(Phone.tab(main)).getCount());
        }
        assertFalse(dialogShowing());
    }

    @Test
    public void listsClosedWhileLoadingTakeTheirLoadingDialogAlong() {
        Phone.tabScreen(0, "23");
        for (Class<? extends Activity> screen : List.of(DataItemsActivity.class, GridDataItemsActivity.class, DataItemsManagerActivity.class,
                GridDataItemsManagerActivity.class, DataItemsManager2Activity.class, DataItemsTier3Activity.class, DataItemsManagerItemsActivity.class)) {
            // hold keeps the CMS from answering, so the destroy happens mid-load. release then
            // lets the held answer through, and settle lets it finish before the next screen is
            // tried.
            cms.hold();
            // Every screen gets the same "dataListID" extra, and setup runs create, start and
            // resume before the destroy.
            Robolectric.buildActivity(screen, new Intent().putExtra("dataListID", "101")).setup().destroy();
            // The screen's simple name is the assertion message, so a failure names the screen.
            assertFalse(screen.getSimpleName(), dialogShowing());
            cms.release();
            Phone.settle();
        }
    }
}
