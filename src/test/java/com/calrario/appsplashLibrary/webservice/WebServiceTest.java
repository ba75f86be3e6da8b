/*
 * Calls the WebService singleton the way the screens do, against the server run by the cms rule,
 * and checks the model objects it parses. Before each test, settings are loaded into AppSplash's
 * static state with handset id "handset-1", so later request URLs and tracking calls carry that
 * hid. The social tests rely on MainSocial's static logged-in person and filters. They set these
 * before each call because the service acts for that person, and some tests log out at the end.
 * The last two tests feed XML straight into XmlHandler and XmlSocialHandler through a
 * namespace-aware SAX parser, with no server involved.
 */
package com.calrario.appsplashLibrary.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.HTMLPages.HTMLPage;
import com.calrario.appsplashLibrary.HTMLPages.HTMLPageList;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.model.DataItems.DataItem;
import com.calrario.appsplashLibrary.model.Media.MediaItem;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.model.Restaurants.MenuCategory;
import com.calrario.appsplashLibrary.model.VouchersLoyalty.LoyaltyCard;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.XmlSocialHandler;
import com.calrario.appsplashLibrary.social.model.Message;
import com.calrario.appsplashLibrary.social.model.Person;

import cms.StandIn;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** The data layer as the screens call it: WebService against the CMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /**
     * Every expected URL is built from the rule's url(). Its calls() list is read as the requests
     * the server received.
     */
    @Rule
    public final StandIn cms = new StandIn();
    private final WebService ws = WebService.getInstance();

    @Before
    public void loadSettings() {
        // The id is set before the settings load so that the hid=handset-1 assertions in the
        // loyalty and tracking tests hold.
        MainActivity.handsetId = "handset-1";
        // Loads the server's settings into AppSplash's static getters before every test. The
        // activity comes from Robolectric and is not started.
        AppSplash.getInstance().getAppSplashSettings("DOESNTMATTER", "YOUR_APP_ID", Robolectric.buildActivity(Activity.class).get());
    }

    @Test
    public void settingsFillAppSplash() {
        assertEquals("Fenvotix", AppSplash.getApplicationName());
        assertEquals("23", AppSplash.getTabBarFunctionality1());
        assertEquals("Treatmen..", AppSplash.getTabBarName3());
        // The literal has its top bit set, so as a Java int it is negative, and getHighlightColour
        // must return exactly that int.
        assertEquals(0xFFC62828, AppSplash.getHighlightColour());
        assertEquals(cms.url() + "img/home1.png", AppSplash.getImageHomeScreenURL());
        assertEquals("300", AppSplash.getDataListManager3ID());
    }

    @Test
    public void unreachableServerGivesNoSettings() {
        // With the server stopped, setupAppSettingsFromServer is expected to return null rather
        // than throw.
        cms.stop();
        assertNull(ws.setupAppSettingsFromServer("DOESNTMATTER", "YOUR_APP_ID", null));
    }

    @Test
    public void htmlPagesAreRegisteredInAppSplash() {
        // Fetching the group also registers each page in AppSplash, so getHTMLPage(12) finds it
        // with no further request.
        List<HTMLPage> group = ws.getHTMLPagesGroup(null);
        assertEquals(12, group.get(0).getId());
        assertTrue(AppSplash.getHTMLPage(12).getContent().contains("<a href=\"asv:places\">"));
        List<HTMLPage> list = ws.getHTMLPagesList(null);
        assertEquals("About us", ((HTMLPageList) list.get(0)).getTitle());
        // assertEquals compares with equals, so the list entry and the page registered under id 15
        // must be equal.
        assertEquals(list.get(1), AppSplash.getHTMLPage(15));
    }

    @Test
    public void dataListsAndItems() {
        List<DataItem> services = ws.getDataList("100", null);
        assertEquals(2, services.size());
        assertEquals("Haircut", services.get(0).getStringByName("Title"));
        assertEquals("Colour", ws.getDataItem("1002", null).get(0).getStringByName("Title"));
        // An unknown list id gives an empty list, not null.
        assertTrue(ws.getDataList("999", null).isEmpty());
        // Each getDataListTier3 call makes a fresh request, and the first entry carries both its
        // parent's name and its own list id.
        assertEquals("Salon", ws.getDataListTier3(null).get(0).getParentDataItemName());
        assertEquals("200", ws.getDataListTier3(null).get(0).getcDataListID());
    }

    @Test
    public void searchMatchesAnyFieldOfTheList() {
        // "OIL" finds "Hair oil", so matching ignores case. An empty term returns nothing rather
        // than the whole list.
        List<DataItem> found = ws.getSearchDataList("102", null, "OIL");
        assertEquals(1, found.size());
        assertEquals("Hair oil", found.get(0).getStringByName("Title"));
        assertTrue(ws.getSearchDataList("102", null, "").isEmpty());
    }

    @Test
    public void placesComeNearestFirst() {
        // The same list is asked for from two points, and the first entry changes with the point,
        // so results are ordered by distance from the given coordinates.
        List<Place> fromBrighton = ws.getPlaces(50.82, -0.14, "all", null);
        assertEquals("Fenvotix Brighton", fromBrighton.get(0).getName());
        assertEquals("Fenvotix Camden", ws.getPlaces(51.55, -0.14, "all", null).get(0).getName());

        Place soho = ws.getPlace("5", null);
        assertEquals("1 Greek Street, London", soho.getAddress());
        assertEquals(2, soho.getPhotos().size());
        assertEquals(1, soho.getVisitors().size());
        // Latitude is a float, so it is compared within 0.0001.
        assertEquals(51.5136f, soho.getLatitude(), 0.0001f);
    }

    @Test
    public void contentLists() {
        assertEquals("Open evening", ws.getEvents(null).get(0).getTitle());
        assertEquals("5", ws.getEvents(null).get(0).getPlaceId());
        assertEquals(cms.url() + "web/news1", ws.getRSSItems(null).get(0).getMoreUrl());
        assertEquals(30, ws.getMoreFeatures(null).size());
        assertEquals(107, ws.getMoreFeatures(null).get(29).getID());

        // Media list ids "1", "2" and "3" each name a separate list.
        List<MediaItem> photos = ws.getMediaList("1", null);
        assertEquals(3, photos.size());
        assertEquals("Welcome message", ws.getMediaList("2", null).get(0).getMediaItemTitle());
        assertEquals("Salon tour", ws.getMediaList("3", null).get(0).getMediaItemTitle());
    }

    @Test
    public void menusByTypeWithTheirItems() {
        // The second argument picks the menu type. A category's id then feeds getItems, and the
        // price comes back as the text "4.50".
        List<MenuCategory> food = ws.getMenuCategoriesWithDrinks(null, "food");
        assertEquals(2, food.size());
        assertEquals("Starters", food.get(0).getName());
        assertEquals("Coffee", ws.getMenuCategoriesWithDrinks(null, "drink").get(0).getName());
        assertEquals("4.50", ws.getItems(null, food.get(0).getMenuCategoryId()).get(0).getPrice());
    }

    @Test
    public void loyaltyCheckInsAddStamps() {
        // After the first-time call and one check-in on card "4", the first card shows one stamp
        // and the second still none, so a check-in stamps one card only.
        assertEquals(0, ws.getLoyaltyCardsList(null).get(0).getStampsCollected());
        String first = ws.loyaltyUCCheckInFirstTime(51.5, -0.1, "handset-1", "4");
        assertTrue(first.startsWith(cms.url() + "web/loyalty?"));
        ws.loyaltyUCCheckIn(51.5, -0.1, "handset-1", "4");
        LoyaltyCard card = ws.getLoyaltyCardsList(null).get(0);
        assertEquals(1, card.getStampsCollected());
        assertEquals(10, card.getStampsNeeded());
        assertEquals(0, ws.getLoyaltyCardsList(null).get(1).getStampsCollected());
        assertTrue(ws.loyaltyCheckIn(51.5, -0.1, "handset-1").contains("hid=handset-1"));
    }

    @Test
    public void pagesTheCmsServesAndTracking() {
        // The feedback URL starts with pid=77, the same query WebViewActivityTest expects for that
        // page.
        assertTrue(ws.feedback().startsWith(cms.url() + "web/feedback?pid=77"));
        assertTrue(ws.booking().startsWith(cms.url() + "web/booking"));
        assertTrue(ws.aboutMe().startsWith(cms.url() + "web/aboutme"));
        ws.geoWaveTracking(51.5, -0.1, "showEvents", "0");
        // The first recorded call shows the parameters in a map's toString form, event before hid.
        assertTrue(cms.calls().get(0).startsWith("track?{event=showEvents, hid=handset-1"));
    }

    @Test
    public void registerLogInUpdateAndLogOut() {
        // Registering the same email a second time fails with a uiMessage for the user.
        Map<String, String> reg = ws.register("Dan", "Hill", "dan@example.org", "", true, null);
        assertEquals("Success", reg.get("status"));
        Map<String, String> again = ws.register("Dan", "Hill", "dan@example.org", "", true, null);
        assertEquals("Failed", again.get("status"));
        assertNotNull(again.get("uiMessage"));

        Person dan = MainSocial.setLoggedInPerson(reg.get("userID"));
        assertEquals("Dan", dan.getFirstName());
        assertEquals("dan@example.org", dan.getEmail());
        // The password is set on the Person before updateUser, and the later login uses "secret",
        // so the login must stay after the update.
        dan.setPassword("secret");
        dan.setAboutMe("New here.");
        assertEquals("Success", ws.updateUser(dan, null).get("status"));
        assertEquals("New here.", ws.getPerson(dan.getId(), null).getAboutMe());

        Map<String, String> login = ws.login("dan@example.org", "secret", null);
        assertEquals("Success", login.get("status"));
        assertEquals(dan.getId(), login.get("userID"));
        Map<String, String> wrong = ws.login("dan@example.org", "nope", null);
        assertNotEquals("Success", wrong.get("status"));
        assertNotNull(wrong.get("uiMessage"));

        // Others never see the password; after the log out the service acts for nobody.
        MainSocial.setLoggedInPerson("42");
        // Seen by user 42, the Person comes back without a password.
        assertNull(ws.getPerson(dan.getId(), null).getPassword());
        MainSocial.getInstance().logOut();
        // After logging out, getPerson still returns a Person, but without an email.
        assertNull(ws.getPerson("42", null).getEmail());
    }

    @Test
    public void messagesWinksAndDeletes() {
        MainSocial.setLoggedInPerson("42");
        Message hello = new Message();
        hello.setText("Hello Bob");
        // User 42 sends a message and then a wink. The conversation lists the newest first, so the
        // wink is at index 0 and the message at index 1.
        ws.sendMessage(hello, "43", null);
        ws.wink("43", null);

        List<Message> mine = ws.getConversation("43", null);
        assertEquals("Wink!", mine.get(0).getText());
        assertEquals("wink", mine.get(0).getIconName());
        assertEquals("Hello Bob", mine.get(1).getText());
        assertEquals("43", ws.getSentMessages("42", null).get(0).getSenderId());

        MainSocial.setLoggedInPerson("43");
        Message inbox = ws.getInbox("43", null).get(0);
        assertEquals("42", inbox.getSenderId());
        assertEquals("Ann Lee", inbox.getSenderName());
        // The flag is true until 43 reads the conversation; the getConversation call clears it, as
        // the next inbox fetch shows.
        assertTrue(inbox.isHasNewMessages());
        assertEquals(2, ws.getConversation("42", null).size());
        assertFalse(ws.getInbox("43", null).get(0).isHasNewMessages());

        // Deleting clears the conversation and inbox for 43 only, and 42 still sees both messages.
        ws.deleteConversation("42", null);
        assertTrue(ws.getConversation("42", null).isEmpty());
        assertTrue(ws.getInbox("43", null).isEmpty());
        MainSocial.setLoggedInPerson("42");
        assertEquals(2, ws.getConversation("43", null).size());
    }

    @Test
    public void peopleFriendsCheckInsAndUploads() throws Exception {
        MainSocial.setLoggedInPerson("42");
        // The gender, last-check-in and location filters are static on MainSocial and read by
        // getPeople on each call. Each one is put back after being varied so the later counts
        // start from the same filters.
        MainSocial.setGender(0);
        MainSocial.setLastCheckin(3);
        MainSocial.setLocation(3);
        List<Person> people = ws.getPeople(51.54, -0.14, false, null);
        assertEquals("43", people.get(0).getId());
        assertEquals(2, people.size());
        MainSocial.setGender(2);
        assertEquals(1, ws.getPeople(51.54, -0.14, false, null).size());
        MainSocial.setGender(0);
        MainSocial.setLocation(0);
        assertEquals(1, ws.getPeople(51.54, -0.14, false, null).size());
        MainSocial.setLocation(3);

        assertFalse(ws.getPerson("43", null).isFriend());
        // A friend request makes isFriend true at once, and the friends-only flag then returns
        // just that one person.
        ws.sendFriendRequest("43", null);
        assertTrue(ws.getPerson("43", null).isFriend());
        assertEquals(1, ws.getPeople(51.54, -0.14, true, null).size());

        // A check-in adds the user to the place's visitors and sets the user's last check-in
        // location to the place name.
        ws.checkIn("6", null);
        Place camden = ws.getPlace("6", null);
        assertEquals(1, camden.getVisitors().size());
        assertEquals("Fenvotix Camden", ws.getPerson("42", null).getLastCheckInLocation());

        // A three-byte temp file is enough for the uploads. Each upload gets its own URL under
        // uploads/, so the profile thumbnail differs from the message picture's URL.
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        String url = ws.uploadPictureMessage(photo.getPath(), null);
        assertTrue(url.startsWith(cms.url() + "uploads/"));
        ws.uploadProfileImage(photo.getPath());
        assertNotEquals(url, ws.getPerson("42", null).getThumbnailUrl());
        assertTrue(ws.getPerson("42", null).getThumbnailUrl().startsWith(cms.url() + "uploads/"));
        ws.uploadPlaceImage(photo.getPath(), "7");
        assertEquals(1, ws.getPlace("7", null).getPhotos().size());
        // Logged-in state is static, so it is cleared before other tests run.
        MainSocial.getInstance().logOut();
    }

    /**
     * Returns the handler itself so the caller can read the parsed results through its getters.
     */
    private static <H extends DefaultHandler> H parse(String xml, H handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return handler;
    }

    @Test
    public void indentedPagesCardsAndFeaturesAreReadAndAResultAfterThem() throws Exception {
        // Newlines and spaces between elements are text nodes. This checks that they leave the
        // page fields intact and that a result element after the pages is still read.
        XmlHandler pages = parse("<r>\n <htmlPage>\n  <pageID>7</pageID>\n  <listTitle>About</listTitle>\n </htmlPage>\n"
                + " <result>OK</result>\n</r>", new XmlHandler());
        assertEquals(7, pages.getHTMLPagesList().get(0).getId());
        assertEquals("OK", pages.getResult());
        // Mixes a loyalty card and a feature in one document, each with indentation inside,
        // followed by a result, so one handler must fill all three.
        XmlHandler cards = parse("<r><loyaltyCard><cardID>3</cardID>\n <stampsNeeded>8</stampsNeeded></loyaltyCard>"
                + "<feature>\n <featureID>5</featureID><featureName>Menu</featureName></feature><result>OK</result></r>", new XmlHandler());
        assertEquals(8, cards.getLoyaltyCardList().get(0).getStampsNeeded());
        assertEquals(5, cards.getMore().get(0).getID());
        assertEquals("OK", cards.getResult());
    }

    @Test
    public void theSocialParserReadsIndentedUsers() throws Exception {
        // Indented user XML: isFriend given as "1" reads as true, and friendsCount is parsed as an
        // int.
        Person person = parse("<users>\n <user>\n  <isFriend>1</isFriend>\n  <friendsCount>4</friendsCount>\n </user>\n</users>",
                new XmlSocialHandler()).getPeople().get(0);
        assertTrue(person.isFriend());
        assertEquals(4, person.getFriendsCount());
    }
}
