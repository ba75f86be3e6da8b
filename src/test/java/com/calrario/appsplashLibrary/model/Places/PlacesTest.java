/*
 * Drives the places feature in a Robolectric-run app, with the StandIn rule serving the content:
 * the map tab's pin overlay and balloon, the header toggle to a list sorted by distance, and a
 * place's screen with its call, picture and map links. Each test starts from Phone.tabScreen and
 * reaches screens through Phone.tab or Phone.next. It reads views, or the Intents the shadow
 * application records as started. Every step calls Phone.settle before it reads the screen. The
 * last two tests check that the loading dialog is gone after leaving mid-load and after an empty
 * or null list of places.
 */
package com.calrario.appsplashLibrary.model.Places;

import static com.calrario.appsplashLibrary.ScreenText.dialogShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.Map.MapFullScreenActivity;
import com.calrario.appsplashLibrary.model.Map.TapMapView;
import com.calrario.appsplashLibrary.utils.ShowItemPictureActivity;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import cms.StandIn;
import host.Phone;

import java.io.Serializable;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Places (code 5): the map with its pins and balloons, the list, the place. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * The StandIn rule serves the content for each test, and cms.url() is the base that every
     * expected image and page address is built on.
     */
    @Rule
    public final StandIn cms = new StandIn();

    /**
     * Sends an ACTION_DOWN and then an ACTION_UP at the same point, 50 ms apart in event time, so
     * the view sees one short press; metaState 0 means no modifier keys. Phone.settle then runs
     * before the caller reads the result.
     */
    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.settle();
    }

    @Test
    public void aPinsBalloonOpensThePlaceWhichCallsShowsItsPictureAndItsMap() {
        // Tab 0 carries code 5, so the tab screen first shows the full-screen map; Phone.tab gives
        // the activity of the current tab.
        MapFullScreenActivity map = (MapFullScreenActivity) Phone.tab(Phone.tabScreen(0, "5"));
        TapMapView mapView = (TapMapView) map.findViewById(R.id.MapView);
        @SuppressWarnings("unchecked")
        ItemizedOverlay<OverlayItem> pins = (ItemizedOverlay<OverlayItem>) mapView.getOverlays().get(0);
        assertEquals(3, pins.size());
        // The map centres on the first place, the nearest to where the tab screen first stood.
        Point pin = mapView.toPixels(pins.getItem(0).getPoint(), null);
        // The pin must project strictly inside the view's bounds, or the taps that follow would
        // miss the map.
        assertTrue(pin.x > 0 && pin.x < mapView.getWidth() && pin.y > 0 && pin.y < mapView.getHeight());

        // The tap lands 5 pixels above the pin's projected point. The balloon is then looked up
        // inside the map view's own hierarchy.
        tap(mapView, pin.x, pin.y - 5);
        View balloon = mapView.findViewById(R.id.balloon_main_layout);
        assertEquals(View.VISIBLE, balloon.getVisibility());
        assertEquals("Fenvotix Brighton", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
        // A tap in the bottom-left corner, away from every pin, hides the balloon as GONE rather
        // than INVISIBLE.
        tap(mapView, 2, mapView.getHeight() - 2);
        assertEquals(View.GONE, balloon.getVisibility());

        // The balloon is reopened because the corner tap hid it; clicking its inner layout starts
        // the place screen.
        tap(mapView, pin.x, pin.y - 5);
        balloon.findViewById(R.id.balloon_inner_layout).performClick();
        PlaceActivity place = Phone.next();
        assertEquals("Fenvotix Brighton", ((TextView) place.findViewById(R.id.placeName)).getText().toString());
        assertEquals("5 North Street, Brighton", ((TextView) place.findViewById(R.id.placeAddress)).getText().toString());
        assertEquals("By the sea.", ((TextView) place.findViewById(R.id.placeDescription)).getText().toString());

        // getNextStartedActivity removes each Intent it returns, so the call, the picture and the
        // map each read their own Intent in turn.
        place.findViewById(R.id.placeTelephone).performClick();
        Intent call = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01273123456", call.getDataString());

        place.findViewById(R.id.placeImage).performClick();
        Intent picture = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(ShowItemPictureActivity.class.getName(), picture.getComponent().getClassName());
        // The picture address is the CMS base plus the image's relative path.
        assertEquals(cms.url() + "img/photo2.png", picture.getStringExtra("imageUrl"));

        // The header button opens the map for this single place, passing it as the "details"
        // extra, and finishes the place screen.
        place.findViewById(R.id.headerButton).performClick();
        Intent placeMap = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(MapFullScreenActivity.class.getName(), placeMap.getComponent().getClassName());
        assertEquals("7", ((Place) placeMap.getSerializableExtra("details")).getId());
        assertTrue(place.isFinishing());
    }

    @Test
    public void theHeaderToggleListsThePlacesNearestFirstWithTheirDistances() {
        // With code 5 on tab 0, the header button swaps the map for the list.
        MainActivity main = Phone.tabScreen(0, "5");
        main.findViewById(R.id.headerButton).performClick();
        Phone.settle();
        PlacesActivity list = (PlacesActivity) Phone.tab(main);
        ListView rows = list.getListView();
        assertEquals(3, rows.getAdapter().getCount());
        // The rows are ordered by distance, nearest first. The place the map centred on comes last
        // here. Distances under a kilometre show whole metres, and longer ones show kilometres
        // with one decimal, as in 118m against 2.8km.
        String[][] expected = {{"Fenvotix Soho", "1 Greek Street, London", "118m"},
                {"Fenvotix Camden", "20 Camden High Street, London", "2.8km"}, {"Fenvotix Brighton", "5 North Street, Brighton", "76.9km"}};
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.placeName)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.placeDescription)).getText().toString());
            assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.placeDistance)).getText().toString());
        }

        // Position 1 and id 1 open the second row, the second-nearest place.
        rows.performItemClick(null, 1, 1);
        PlaceActivity place = Phone.next();
        assertEquals("Fenvotix Camden", ((TextView) place.findViewById(R.id.placeName)).getText().toString());
    }

    @Test
    public void leavingAndReturningWhileThePlacesLoadLeavesNoDialogAndListsThem() {
        MainActivity main = Phone.tabScreen(0, "5");
        // leaveAndReturnWhileLoading takes the tab screen and the action that starts the load,
        // here the header toggle to the list.
        cms.leaveAndReturnWhileLoading(main, () -> main.findViewById(R.id.headerButton).performClick());
        assertFalse(dialogShowing());
        assertEquals(3, ((PlacesActivity) Phone.tab(main)).getListView().getAdapter().getCount());
    }

    @Test
    public void aMapWithNoPlacesPutsAwayItsRetrievingDialog() {
        // An empty list of places must still put away the retrieving dialog.
        Phone.start(new Intent(Phone.app(), MapFullScreenActivity.class).putExtra("details", new ArrayList<Place>()));
        assertFalse(dialogShowing());
        // No places at all, as the tab gets them when the CMS does not answer.
        Phone.start(new Intent(Phone.app(), MapFullScreenActivity.class).putExtra("details", (Serializable) null));
        assertFalse(dialogShowing());
    }
}
