/*
 * Drives the social screens end to end with the StandIn rule: logging in and registering, editing
 * the profile and its picture, the people list with its filter, a person's screen and maps, the
 * inbox and a conversation, and a place reached from the map of places. Tests also read state back
 * through WebService.getInstance(), so a check covers what the calls stored as well as what the
 * screen shows. The helpers at the end act as a user. type, check and click set views; menu and
 * contextMenu pick items by title; tapMarker taps a map marker; pick answers a gallery request
 * with a file placed in MediaStore.
 */
package com.calrario.appsplashLibrary.social.activities;

import static com.calrario.appsplashLibrary.ScreenText.dialogShowing;
import static com.calrario.appsplashLibrary.ScreenText.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.model.Message;
import com.calrario.appsplashLibrary.social.model.Person;
import com.calrario.appsplashLibrary.utils.ShowItemPictureActivity;
import com.calrario.appsplashLibrary.utils.WebViewActivity;
import com.calrario.appsplashLibrary.webservice.WebService;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import cms.StandIn;
import host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The social network: login, register and profile, people, conversations and places. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Rule
    public final StandIn cms = new StandIn();

    /**
     * These settings live in static fields, so each test sets them itself. Each test starts logged
     * out, with no social location, gender filter 0, last-checkin and location settings 3, and the
     * refresh flag off.
     */
    @Before
    public void phone() {
        MainSocial.getInstance().logOut();
        // userLocation is cleared through reflection.
        ReflectionHelpers.setStaticField(MainSocial.class, "userLocation", null);
        MainSocial.setGender(0);
        MainSocial.setLastCheckin(3);
        MainSocial.setLocation(3);
        AppSplash.setRefreshMainActivity(false);
    }

    /** Tab 9 logged out is Login; its forgotten-password page; the right password turns the tab into the profile. */
    @Test
    public void loginSwitchesTheTabToItsScreen() {
        // Tab 0 carries code 9, which shows Login while logged out.
        MainActivity main = Phone.tabScreen(0, "9", "13");
        Login login = (Login) Phone.tab(main);
        login.findViewById(R.id.ForgottenPasswordButton).performClick();
        Intent page = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The forgotten-password page opens in WebViewActivity, with the app's partner id in the
        // address.
        assertEquals("http://www.appvendor.example/ForgottenPassword.aspx?partnerID=" + AppSplash.getPartnerId(), page.getStringExtra("url"));

        // The right password turns tab 9 into the profile, which shows the password just typed.
        logIn(login, "ann@fenvotix.example", "ann123");
        EditUserProfile profile = (EditUserProfile) Phone.tab(main);
        assertEquals("Ann", text(profile, R.id.EditUserProfileFirstName));
        assertEquals("ann123", text(profile, R.id.EditUserProfilePassword));
    }

    @Test
    public void aWrongPasswordShowsTheCmsMessageAndStaysOnLogin() {
        // Tab index 1, code 13, also shows Login while logged out.
        MainActivity main = Phone.tabScreen(1, "23", "13");
        Login login = (Login) Phone.tab(main);
        logIn(login, "ann@fenvotix.example", "ann124");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertEquals("Wrong email or password.", shadowOf(error).getMessage().toString());
        assertNull(MainSocial.getLoggedInUser());
        // A wrong password leaves nobody logged in, and the tab keeps the same Login instance.
        assertSame(login, Phone.tab(main));
    }

    /** Register from Login, then the profile: update, a picture from the gallery, log out there and from tab 9. */
    @Test
    public void registerThenEditTheProfileAndLogOut() throws Exception {
        MainActivity main = Phone.tabScreen(0, "9", "13");
        Phone.tab(main).findViewById(R.id.RegisterButton).performClick();
        // Register is started from the tab's Login. Completing it finishes Register and starts the
        // profile for the new user.
        Register register = Phone.next();
        type(register, R.id.RegisterFirstName, "Dan");
        type(register, R.id.RegisterLastName, "Park");
        type(register, R.id.RegisterEmail, "dan@fenvotix.example");
        check(register, R.id.RegisterMaleRadio, R.id.RegisterOver16Checkbox, R.id.RegisterAcceptTermsCheckbox);
        click(register, R.id.RegisterComplete);
        assertTrue(register.isFinishing());

        EditUserProfile profile = Phone.next();
        // The new user's id, used to read the stored profile back.
        String id = MainSocial.getLoggedInUser().getId();
        assertEquals("Park", text(profile, R.id.EditUserProfileLastName));
        assertEquals("dan@fenvotix.example", text(profile, R.id.EditUserProfileEmail));
        type(profile, R.id.EditUserProfilePassword, "dan123");
        type(profile, R.id.EditUserProfileAboutText, "Likes maps.");
        click(profile, R.id.EditUserProfileUpdateButton);
        assertEquals("Successfully updated.", text(profile, R.id.EditUserProfileErrorLabel));
        // The stored profile has the new text, and the new password logs in with status "Success".
        assertEquals("Likes maps.", WebService.getInstance().getPerson(id, null).getAboutMe());
        assertEquals("Success", WebService.getInstance().login("dan@fenvotix.example", "dan123", null).get("status"));

        profile.findViewById(R.id.EditUserProfileChangeImageButton).performClick();
        AddPicture add = Phone.next();
        assertEquals("Set your profile picture.", text(add, R.id.AddPictureDescription));
        // pick answers the picture screen's gallery request. Adding uploads the file, and the
        // first upload is stored as uploads/1.png.
        pick(add, image());
        click(add, R.id.AddPictureAddButton);
        assertTrue(add.isFinishing());
        assertEquals(cms.url() + "uploads/1.png", WebService.getInstance().getPerson(id, null).getThumbnailUrl());

        // Back on the tab screen, tab 9 is the profile.
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        assertTrue(Phone.tab(main) instanceof EditUserProfile);
        // Log out on the profile Register opened closes it; the tab screen, back, shows Login.
        click(profile, R.id.LogOut);
        assertNull(MainSocial.getLoggedInUser());
        assertTrue(profile.isFinishing());
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        // Logged in again on tab 9, its profile's Log out makes tabs 9 and 13 Login again.
        logIn((Login) Phone.tab(main), "dan@fenvotix.example", "dan123");
        // Log out on tab 9's profile switches tab 9 back to Login, and tab 13 shows Login as well.
        click(Phone.tab(main), R.id.LogOut);
        assertNull(MainSocial.getLoggedInUser());
        assertTrue(Phone.tab(main) instanceof Login);
        main.getTabHost().setCurrentTab(1);
        assertTrue(Phone.tab(main) instanceof Login);
    }

    @Test
    public void registerNeedsOver16TheTermsAndAnUnusedEmail() {
        // Register is started alone. The checks run in order: over 16 first, then the terms, then
        // the email; the taken email shows in an alert dialog, not in the error label.
        Register register = Phone.start(new Intent(Phone.app(), Register.class));
        click(register, R.id.RegisterComplete);
        assertEquals("You must be over 16.", text(register, R.id.RegisterError));
        check(register, R.id.RegisterOver16Checkbox);
        click(register, R.id.RegisterComplete);
        assertEquals("You must accept the terms.", text(register, R.id.RegisterError));
        check(register, R.id.RegisterAcceptTermsCheckbox);
        type(register, R.id.RegisterEmail, "bob@fenvotix.example");
        click(register, R.id.RegisterComplete);
        assertEquals("This email is already registered.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(MainSocial.getLoggedInUser());
    }

    /** People nearby from tab 31 with the phone's fix, the filter, a person, her pages, wink, add friend and map. */
    @Test
    public void peopleNearbyFilterAndAPerson() {
        // User 42 is logged in, and peopleTab lists people near the phone's location.
        MainSocial.setLoggedInPerson("42");
        ViewPeopleList people = peopleTab();
        ListView list = people.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob", row(list, 0, R.id.toptext));
        // Distances show in miles with one decimal, and the last check-in shows as a time ago.
        assertEquals("1.8mi", row(list, 0, R.id.PeopleListDistance));
        assertTrue(row(list, 0, R.id.PeopleListLastCheckin).endsWith(" ago"));
        assertEquals("Cara", row(list, 1, R.id.toptext));

        people.findViewById(R.id.PeopleFilter).performClick();
        Filter filter = Phone.next();
        check(filter, R.id.women);
        click(filter, R.id.save);
        // The filter's result is passed to the list by hand with request code 0. With women only,
        // one person of the two remains.
        people.onActivityResult(0, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        Phone.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cara", row(list, 0, R.id.toptext));

        ViewPerson cara = tapRow(list, 0);
        assertEquals("Cara West", text(cara, R.id.PersonName));
        assertNotNull(((ImageView) cara.findViewById(R.id.ImageView01)).getDrawable());
        // The person's context menu: News feed opens a page for user 44, Wink stores a
        // conversation entry with icon "wink", Add friend marks 44 as a friend, and Map opens
        // ViewMap for that person.
        contextMenu(cara, "News feed");
        assertEquals("https://www.social-host.example/mobile/profile/profilenewsfeed.aspx?userid=44&partnerID=" + AppSplash.getPartnerId(),
                shadowOf(Phone.app()).getNextStartedActivity().getStringExtra("url"));
        contextMenu(cara, "Wink");
        assertEquals("wink", WebService.getInstance().getConversation("44", null).get(0).getIconName());
        contextMenu(cara, "Add friend");
        assertTrue(WebService.getInstance().getPerson("44", null).isFriend());
        contextMenu(cara, "Map");
        ViewMap map = Phone.next();
        assertEquals("44", ((Person) map.getIntent().getSerializableExtra("details")).getId());
    }

    @Test
    public void onlyAFriendsMarkerOpensThePerson() {
        MainSocial.setLoggedInPerson("42");
        // User 42 sends a friend request to 43 before the list loads.
        WebService.getInstance().sendFriendRequest("43", null);
        ViewPeopleList people = peopleTab();
        // The map of everyone shows both people. It says that only friends can be zoomed in on,
        // and its map view is not clickable.
        menu(people, "Map");
        ViewMap everyone = Phone.next();
        assertEquals(2, markers(everyone).size());
        assertEquals("You can only zoom in on friends.", ShadowToast.getTextOfLatestToast());
        assertFalse(everyone.findViewById(R.id.MapView).isClickable());

        ViewPerson bob = tapRow(people.getListView(), 0);
        contextMenu(bob, "Map");
        // On person 43's own map, the marker's dialog carries the name, and its View button opens
        // that person.
        tapMarker(Phone.next(), 0);
        assertEquals("Bob Stone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Bob Stone", text(Phone.next(), R.id.PersonName));
    }

    @Test
    public void returningFromTheFilterToAnEmptyListLoadsItOnce() {
        MainSocial.setLoggedInPerson("43");
        MainSocial.setGender(2); // men only: nobody near Bob
        ViewPeopleList people = peopleTab();
        assertEquals(0, people.getListView().getAdapter().getCount());
        people.findViewById(R.id.PeopleFilter).performClick();
        Filter filter = Phone.next();
        check(filter, R.id.both);
        click(filter, R.id.save);
        // Back from the filter: the result, then the tab screen starts its people list again.
        cms.leaveAndReturnWhileLoading(people.getParent(),
                () -> people.onActivityResult(0, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent()));
        assertFalse(dialogShowing());
        assertEquals(2, people.getListView().getAdapter().getCount());
    }

    /** The inbox (tab 13), a conversation newest first, send, picture message, sent, delete. */
    @Test
    public void inboxConversationSendPictureAndDelete() throws Exception {
        MainSocial.setLoggedInPerson("43");
        // User 43 sends two messages to 42, and then 42 logs in to read them.
        send("Hi Ann", "42");
        send("Coffee?", "42");
        MainSocial.setLoggedInPerson("42");
        MainActivity main = Phone.tabScreen(0, "13", "23");
        ViewInboxList inbox = (ViewInboxList) Phone.tab(main);
        ListView rows = inbox.getListView();
        assertEquals("Bob Stone", row(rows, 0, R.id.MessageRowName));
        assertEquals("Coffee?", row(rows, 0, R.id.MessageRowText));
        // The inbox row for the conversation shows the newest message, with the name in bold while
        // it has new messages.
        assertEquals(Typeface.BOLD, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.MessageRowName)).getTypeface().getStyle());

        rows.performItemClick(null, 0, 0);
        // The conversation is built through an ActivityController rather than Phone.start, so that
        // it can be paused at the end.
        ActivityController<ViewConversation> controller = Robolectric.buildActivity(ViewConversation.class,
                shadowOf(Phone.app()).getNextStartedActivity()).setup();
        ViewConversation talk = controller.get();
        Phone.settle();
        ListView messages = talk.getListView();
        assertEquals("Bob Stone", text(talk, R.id.ViewConversationName));
        assertEquals("Coffee?", row(messages, 0, R.id.ConversationMessageText));
        assertEquals("Hi Ann", row(messages, 1, R.id.ConversationMessageText));

        type(talk, R.id.ViewConversationMessageText, "See you at 5");
        click(talk, R.id.ViewConversationSendButton);
        // A sent message goes to the top of the list, and reaches 43's inbox marked as new.
        assertEquals("See you at 5", row(messages, 0, R.id.ConversationMessageText));
        Message received = WebService.getInstance().getInbox("43", null).get(0);
        assertEquals("See you at 5", received.getText());
        assertTrue(received.isHasNewMessages());
        // setUserId switches the client to user 43 to read that side of the conversation, and then
        // back to 42.
        WebService.setUserId("43");
        assertEquals("See you at 5", WebService.getInstance().getConversation("42", null).get(0).getText());
        WebService.setUserId("42");

        // The typed text is sent with the picture as one message, whose image is the upload.
        type(talk, R.id.ViewConversationMessageText, "The salon");
        talk.findViewById(R.id.ViewConversationSendPicButton).performClick();
        AddPicture add = Phone.next();
        assertEquals("Send picture message", text(add, R.id.AddPictureDescription));
        pick(add, image());
        click(add, R.id.AddPictureAddButton);
        Message picture = WebService.getInstance().getInbox("43", null).get(0);
        assertEquals("The salon", picture.getText());
        assertEquals(cms.url() + "uploads/1.png", picture.getImageUrl());

        // The Sent option switches the inbox to sent messages. Tapping a row starts the
        // conversation with the other user's id as the Intent's action.
        check(inbox, R.id.ViewMessagesSent);
        Phone.settle();
        assertEquals("The salon", row(rows, 0, R.id.MessageRowText));
        rows.performItemClick(null, 0, 0);
        assertEquals("43", shadowOf(Phone.app()).getNextStartedActivity().getAction());

        // Delete finishes the conversation and empties both the conversation and 42's inbox.
        click(talk, R.id.ViewConversationDeleteButton);
        assertTrue(talk.isFinishing());
        assertTrue(WebService.getInstance().getConversation("43", null).isEmpty());
        assertTrue(WebService.getInstance().getInbox("42", null).isEmpty());
        controller.pause();
    }

    @Test
    public void aConversationWhoseRecipientFailedToLoadIgnoresDeleteAndPictureMessage() {
        MainSocial.setLoggedInPerson("42");
        // The StandIn is stopped before the conversation starts, so its recipient never loads.
        // Delete then leaves the spinner invisible, and the picture button starts nothing.
        cms.stop();
        ActivityController<ViewConversation> controller = Robolectric.buildActivity(ViewConversation.class,
                new Intent(Phone.app(), ViewConversation.class).setAction("43")).setup();
        ViewConversation talk = controller.get();
        Phone.settle();
        click(talk, R.id.ViewConversationDeleteButton);
        assertEquals(View.INVISIBLE, talk.findViewById(R.id.ViewConversationSpinner).getVisibility());
        talk.findViewById(R.id.ViewConversationSendPicButton).performClick();
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        controller.pause();
    }

    @Test
    public void returningFromThePickerOpensItNoSecondTime() throws Exception {
        // The picture screen for person 43 first requests the gallery, and pick below answers that
        // request.
        AddPicture add = Phone.start(new Intent(Phone.app(), AddPicture.class).putExtra("data", WebService.getInstance().getPerson("43", null)));
        // The picker covers the screen; back from it, onStart runs before the result arrives.
        Phone.leaveAndReturn(add);
        pick(add, image());
        // After the result, nothing else has been started, so the return did not request the
        // picker again.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    /**
     * A place from the people tab's map of places: its details, a photo, check in, its map, and a photo taken
     * for it.
     */
    @Test
    public void aPlaceFromTheMap() throws Exception {
        MainSocial.setLoggedInPerson("43");
        // The people tab's Places menu item opens the map of places, and tapping marker 0 opens
        // that place.
        menu(peopleTab(), "Places");
        ViewMap map = Phone.next();
        tapMarker(map, 0);
        ViewPlace place = Phone.next();
        assertEquals("Fenvotix Soho", text(place, R.id.PlaceViewName));
        assertEquals("1 Greek Street, London", text(place, R.id.PlaceViewLocation));
        assertEquals("Our first salon.", text(place, R.id.ViewPlaceDescription));
        ViewGroup photos = (ViewGroup) place.findViewById(R.id.ViewPlacePhotosLinearLayout);
        assertEquals(2, photos.getChildCount());
        // Two photos and one visitor, laid out as child views.
        assertEquals(1, ((ViewGroup) place.findViewById(R.id.ViewPlacesVisitorsLinearLayout)).getChildCount());

        photos.getChildAt(0).performClick();
        Intent full = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(ShowItemPictureActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(cms.url() + "img/photo1.png", full.getStringExtra("imageUrl"));

        // Check in relabels the button and raises the stored visitors from 1 to 2.
        click(place, R.id.ViewPlaceCheckInButton);
        assertEquals("Checked!", text(place, R.id.ViewPlaceCheckInButton));
        assertEquals(2, WebService.getInstance().getPlace("5", null).getVisitors().size());

        place.findViewById(R.id.ViewPlaceMapButton).performClick();
        assertEquals("Fenvotix Soho", markers(Phone.next()).getItem(0).getTitle());

        place.findViewById(R.id.ViewPlaceAddPhotoButton).performClick();
        AddPicture add = Phone.next();
        assertEquals("Add a picture to Fenvotix Soho", text(add, R.id.AddPictureDescription));
        // The first pick answers the request made when the screen opened. Take picture then starts
        // the camera, and TakePicture is run from that Intent.
        pick(add, image());
        menu(add, "Take picture");
        Intent camera = shadowOf(Phone.app()).getNextStartedActivity();
        TakePicture take = Phone.start(camera);
        take.findViewById(R.id.TakePictureButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
        // The camera result carries no data. pick then expects a new ACTION_PICK request, so after
        // the camera the screen asks the gallery again, and the photo taken is the one picked.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        File[] taken = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        pick(add, taken[0]);
        click(add, R.id.AddPictureAddButton);
        List<String> now = WebService.getInstance().getPlace("5", null).getPhotos();
        // The upload becomes the place's last photo.
        assertEquals(cms.url() + "uploads/1.png", now.get(now.size() - 1));
    }

    @Test
    public void loggedOutMessageAndCheckInOpenLoginWhichClosesAfterLoggingIn() {
        // No one is logged in. Message on a person and Check in on a place both open Login.
        Person bob = WebService.getInstance().getPerson("43", null);
        ViewPerson person = Phone.start(new Intent(Phone.app(), ViewPerson.class).putExtra("person", bob));
        person.findViewById(R.id.ViewPersonMessageButton).performClick();
        assertEquals(Login.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());

        Place soho = WebService.getInstance().getPlace("5", null);
        ViewPlace place = Phone.start(new Intent(Phone.app(), ViewPlace.class).putExtra("place", soho));
        click(place, R.id.ViewPlaceCheckInButton);
        Login login = Phone.next();
        // The Login opened from a place gets tab -1. The check-in button stays enabled, and the
        // visitors stay at 1.
        assertEquals(-1, login.getIntent().getIntExtra("tab", 0));
        assertTrue(place.findViewById(R.id.ViewPlaceCheckInButton).isEnabled());
        assertEquals(1, WebService.getInstance().getPlace("5", null).getVisitors().size());

        AppSplash.setRefreshMainActivity(false);
        // Logging in finishes this Login, logs in user 43 and sets the flag to refresh the tab
        // screen.
        logIn(login, "bob@fenvotix.example", "bob123");
        assertTrue(login.isFinishing());
        assertEquals("43", MainSocial.getLoggedInUser().getId());
        assertTrue(AppSplash.shouldRefreshMainActivity());
    }

    // ---------------------------------------------------------------- what a user does

    /** The tab screen on Home, then a tap on the People tab (31), after the phone's fix. */
    private static ViewPeopleList peopleTab() {
        // Tab 0 is Home, with code 23. Switching to tab 1 shows the people list, code 31, after
        // the phone's location fix.
        MainActivity main = Phone.tabScreen(0, "23", "31");
        main.getTabHost().setCurrentTab(1);
        Phone.settle();
        return (ViewPeopleList) Phone.tab(main);
    }

    private static void logIn(Login login, String email, String password) {
        type(login, R.id.LoginEmail, email);
        type(login, R.id.LoginPassword, password);
        click(login, R.id.LoginButton);
    }

    /**
     * Sets the text directly, with no Phone.settle, so the caller decides when the screen acts on
     * it.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Checks each button in turn without settling, so a whole form can be filled before one click.
     */
    private static void check(Activity screen, int... ids) {
        for (int id : ids) {
            ((CompoundButton) screen.findViewById(id)).setChecked(true);
        }
    }

    /**
     * Clicks, then settles, so any load the click starts has finished before the caller reads the
     * screen.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Phone.settle();
    }

    /**
     * Builds a fresh row view with a null convertView, so it reflects the adapter's current data.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T tapRow(ListView list, int position) {
        // Passes the row's view, and its position as the id, then returns the screen the tap
        // started, settled.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        T next = Phone.next();
        Phone.settle();
        return next;
    }

    /** Opens the screen's options menu and picks the item with that title. */
    private static void menu(Activity screen, String title) {
        // A RoboMenu is filled by the screen's own onCreateOptionsMenu. Titles are compared with
        // contentEquals because a menu title is a CharSequence. If no title matches, the test
        // fails.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                screen.onOptionsItemSelected(menu.getItem(i));
                Phone.settle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** A long press on the person, then the item with that title. */
    private static void contextMenu(ViewPerson person, String title) {
        // A long click on the person's main view opens the menu as an AlertDialog list. Items are
        // matched by their toString, and a missing title fails the test.
        person.findViewById(R.id.ViewPersonMainView).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (title.equals(menu.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                Phone.settle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /**
     * Overlay 0 of the screen's map view holds the markers.
     */
    private static ItemizedOverlay<?> markers(ViewMap map) {
        return (ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.MapView)).getOverlays().get(0);
    }

    /** Taps the marker, then View in its dialog. */
    private static void tapMarker(ViewMap map, int index) {
        // Settles first, so the map is ready before the marker's point is converted to pixels. The
        // down and the up come 10 ms apart, and the positive button of the dialog that opens is
        // then clicked.
        Phone.settle();
        MapView view = (MapView) map.findViewById(R.id.MapView);
        Point at = view.toPixels(markers(map).getItem(index).getPoint(), null);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The gallery (the host) has the photo and answers the screen's pick with its content URI. */
    private static void pick(Activity screen, File photo) throws Exception {
        // Takes the screen's started Intent, which must be an ACTION_PICK. A MediaStore row named
        // after the photo is inserted, and the photo is copied to the file path that row reports.
        // The content URI is then returned as the result.
        Intent request = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, photo.getName());
        Uri uri = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor row = screen.getContentResolver().query(uri, null, null, null, null)) {
            row.moveToFirst();
            File stored = new File(row.getString(row.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
            // The stored path's folder may not exist yet, and Files.copy needs it.
            stored.getParentFile().mkdirs();
            Files.copy(photo.toPath(), stored.toPath());
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A photo in the phone's gallery. */
    private static File image() throws Exception {
        // Copies a stub image into the cache directory. REPLACE_EXISTING lets the helper run again
        // in the same test.
        File file = new File(Phone.app().getCacheDir(), "salon.png");
        Files.copy(Paths.get("stubs/cms/img/photo1.png"), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static void send(String text, String to) {
        // A message with only its text, sent to the given user id by whichever user is logged in
        // at the call.
        Message message = new Message();
        message.setText(text);
        WebService.getInstance().sendMessage(message, to, null);
    }
}
