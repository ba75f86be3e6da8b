/*
 * Walks the food and drinks menus. Each tab first shows a grid of categories, and the header
 * button swaps the food tab to a list with descriptions. A category starts MenuItemsActivity with
 * its MenuID. Its rows carry name, description and price, and its image starts the picture screen.
 * The second test repeats the grid, list and items loads while the StandIn holds each one and the
 * screen is left and returned to, then checks that no dialog stays up.
 */
package com.calrario.appsplashLibrary.model.Restaurants;

import static com.calrario.appsplashLibrary.ScreenText.dialogShowing;
import static com.calrario.appsplashLibrary.ScreenText.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.ShowItemPictureActivity;

import cms.StandIn;
import host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The food (code 10) and drinks (12) menus. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Rule
    public final StandIn cms = new StandIn();

    @Test
    public void theMenusGridAndListOpenACategorysItemsWithPricesAndItsPicture() {
        MainActivity main = Phone.tabScreen(0, "10", "12");
        GridView grid = (GridView) Phone.tab(main).findViewById(R.id.gridView1);
        // The food grid has two categories, read from fresh views with a null convertView.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Starters", text(grid.getAdapter().getView(0, null, grid), R.id.grid_item_label));

        main.findViewById(R.id.headerButton).performClick();
        Phone.settle();
        ListView food = ((MenuActivity) Phone.tab(main)).getListView();
        View mains = food.getAdapter().getView(1, null, food);
        assertEquals("Mains", text(mains, R.id.categoryName));
        assertEquals("Hearty dishes", text(mains, R.id.categoryDescription));
        // Tapping the second category passes MenuID 8, the category's CMS id, which differs from
        // its list position 1.
        food.performItemClick(mains, 1, 1);
        MenuItemsActivity items = Phone.next();
        // The extra is read straight from the Intent before the settle; the category name and rows
        // are read only after it.
        assertEquals("8", items.getIntent().getStringExtra("MenuID"));
        Phone.settle();
        assertEquals("Mains", text(items.getWindow().getDecorView(), R.id.nameCategory));
        ListView rows = items.getListView();
        View risotto = rows.getAdapter().getView(0, null, rows);
        assertEquals("Risotto", text(risotto, R.id.itemName));
        assertEquals("Mushroom", text(risotto, R.id.itemDescription));
        // Prices show two decimals.
        assertEquals("12.00", text(risotto, R.id.itemPrice));

        items.findViewById(R.id.menuImage).performClick();
        Intent picture = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(ShowItemPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(cms.url() + "img/photo3.png", picture.getStringExtra("imageUrl"));

        // Tab 1 holds the drinks menu: one category whose two items are listed after the tap.
        main.getTabHost().setCurrentTab(1);
        Phone.settle();
        GridView drinks = (GridView) Phone.tab(main).findViewById(R.id.gridView1);
        assertEquals(1, drinks.getAdapter().getCount());
        drinks.performItemClick(null, 0, 0);
        items = Phone.next();
        Phone.settle();
        rows = items.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("2.20", text(rows.getAdapter().getView(0, null, rows), R.id.itemPrice));
    }

    @Test
    public void leavingAndReturningWhileAMenuLoadsLeavesNoDialogAndShowsIt() {
        MainActivity main = Phone.tabScreen(0, "23", "10");
        // Switching to tab 1 starts the grid's load, which is held while the screen is left and
        // returned to.
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(1));
        assertFalse(dialogShowing());
        assertEquals(2, ((GridView) Phone.tab(main).findViewById(R.id.gridView1)).getAdapter().getCount());

        // The header toggle starts the list's load under the same hold.
        cms.leaveAndReturnWhileLoading(main, () -> main.findViewById(R.id.headerButton).performClick());
        assertFalse(dialogShowing());
        ListView food = ((MenuActivity) Phone.tab(main)).getListView();
        assertEquals(2, food.getAdapter().getCount());

        food.performItemClick(null, 1, 1);
        Intent mains = shadowOf(Phone.app()).getNextStartedActivity();
        // The items screen is started from the recorded Intent inside leaveAndReturnWhileLoading,
        // which returns the started screen.
        ListView rows = cms.leaveAndReturnWhileLoading(() -> Phone.<MenuItemsActivity>start(mains)).getListView();
        assertFalse(dialogShowing());
        assertEquals("Risotto", text(rows.getAdapter().getView(0, null, rows), R.id.itemName));
    }
}
