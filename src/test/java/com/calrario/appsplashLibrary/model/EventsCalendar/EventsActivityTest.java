/*
 * Checks the events tab: the list shows names with month-first dates, and an event's detail screen
 * shows its name, date, time and description. Its register button opens the CMS register page in
 * WebViewActivity, and its place button opens PlaceActivity with the event's Place. The second
 * test leaves and returns while the events load, then checks that the list still fills and no
 * dialog is left up.
 */
package com.calrario.appsplashLibrary.model.EventsCalendar;

import static com.calrario.appsplashLibrary.ScreenText.text;
import static com.calrario.appsplashLibrary.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.ScreenText;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.model.Places.PlaceActivity;
import com.calrario.appsplashLibrary.utils.WebViewActivity;

import cms.StandIn;
import host.Phone;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events: the calendar, an event, its register link and its place. */
@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    @Rule
    public final StandIn cms = new StandIn();

    @Test
    public void anEventShowsItsDetailsRegisterLinkAndPlace() {
        MainActivity main = Phone.tabScreen(0, "6", "23");
        EventsActivity events = (EventsActivity) Phone.tab(main);
        assertEquals(List.of("Open evening", "Summer party"), texts(events.getListView(), R.id.eventName));
        // Dates are formatted month first.
        assertEquals(List.of("03/15/2027", "07/01/2027"), texts(events.getListView(), R.id.dateText));

        // Phone.next starts the event screen the row opened, and its decor view is the root the
        // text helper searches.
        events.getListView().performItemClick(null, 0, 0);
        View event = Phone.next().getWindow().getDecorView();
        assertEquals("Open evening", text(event, R.id.eventName));
        assertEquals("03/15/2027", text(event, R.id.eventDate));
        assertEquals("19:00", text(event, R.id.eventTime));
        assertEquals("Drinks and demonstrations.", text(event, R.id.eventDescription));

        event.findViewById(R.id.RegisterButton).performClick();
        Intent register = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(cms.url() + "web/register", register.getStringExtra("url"));

        event.findViewById(R.id.ViewPlaceButton).performClick();
        // The place intent is read only after settling, since the button's work finishes through
        // posted steps.
        Phone.settle();
        Intent place = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
        // The Place travels serialized in the "place" extra.
        assertEquals("Fenvotix Soho", ((Place) place.getSerializableExtra("place")).getName());
    }

    @Test
    public void leavingAndReturningDuringTheFirstLoadLeavesNoDialogShowing() {
        MainActivity main = Phone.tabScreen(0, "23", "6");
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(1));
        assertFalse(ScreenText.dialogShowing());
        assertEquals(List.of("Open evening", "Summer party"), texts(((EventsActivity) Phone.tab(main)).getListView(), R.id.eventName));
    }
}
