/*
 * Covers the voucher page, the loyalty check-in screen and the list of loyalty cards reached from
 * an HTML page's link. Pages are WebViews. The shown helper reopens the address last loaded and
 * reads its body. The scan helper has the page's WebViewClient take a camera link, expects the
 * ZBar scanner to start, and returns a SCAN_RESULT to the screen. A matching code adds a stamp and
 * reloads the page, and any other code shows a toast and changes nothing. The camera feature is on
 * in every test. Later tests cover a missing location, a load interrupted by leaving, and a reload
 * with the StandIn stopped.
 */
package com.calrario.appsplashLibrary.model.VouchersLoyalty;

import static com.calrario.appsplashLibrary.ScreenText.dialogShowing;
import static com.calrario.appsplashLibrary.ScreenText.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;
import com.dm.zbar.android.scanner.ZBarScannerActivity;

import cms.StandIn;
import host.Phone;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The voucher (code 1), the loyalty check-in (17) and the loyalty cards of a page's link. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTest {

    /**
     * The camera link the check-in screen's page carries; the card page's link is on another host.
     */
    private static final String CAMERA = "http://www.appvendor.example/mobile/apps/checkInCamera.aspx";
    private static final String CARD_CAMERA = "http://www.vendor.example/mobile/apps/checkInCamera.aspx";

    @Rule
    public final StandIn cms = new StandIn();

    @Before
    public void phone() {
        // The shadow package manager reports a camera before any screen starts, and the scan steps
        // expect the scanner to open.
        shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private static WebView page(Activity screen) {
        return (WebView) screen.findViewById(R.id.webview);
    }

    /** What the page the screen was last given shows. */
    private static String shown(Activity screen) throws Exception {
        // Fetches the last loaded address again with java.net.URL and decodes it as UTF-8, so the
        // text is what that address serves now, including the current stamp count.
        try (InputStream in = new URL(shadowOf(page(screen)).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Follows a link of the screen's page, then scans the code, as the scanner answers. */
    private static void scan(Activity screen, String link, String code) {
        // shouldOverrideUrlLoading must return true, meaning the app takes the link itself and
        // starts the scanner instead of loading it.
        assertTrue(shadowOf(page(screen)).getWebViewClient().shouldOverrideUrlLoading(page(screen), link));
        Intent scanner = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(ZBarScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // Delivers RESULT_OK with the scanned code in SCAN_RESULT, as the scanner would on
        // finishing.
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        Phone.settle();
    }

    @Test
    public void theVoucherLoadsAndTheCmsCodeChecksInForThisHandset() throws Exception {
        MainActivity main = Phone.tabScreen(0, "1", "17");
        // Only the prefix is fixed: partner id 77 and the device's handset id, with the
        // coordinates after lat.
        assertTrue(shadowOf(page(Phone.tab(main))).getLastLoadedUrl().startsWith(
                "http://www.vendor.example/mobile/apps/voucher.aspx?partnerID=77&handsetID=" + Phone.DEVICE_ID + "&lat="));

        main.getTabHost().setCurrentTab(1);
        Phone.settle();
        LoyaltyActivity loyalty = (LoyaltyActivity) Phone.tab(main);
        // The check-in page comes from the CMS with the handset id as hid.
        assertTrue(shadowOf(page(loyalty)).getLastLoadedUrl().startsWith(cms.url() + "web/loyalty?hid=" + Phone.DEVICE_ID + "&"));
        assertTrue(shown(loyalty).contains("Stamps: 0</p><p><a href=\"" + CAMERA + "\">"));

        // This code matches the check-in screen's own identifier, so the stamps go from 0 to 1 and
        // the page reloads from the same address.
        scan(loyalty, CAMERA, "FENVOTIX-CHECKIN-77");
        assertTrue(shown(loyalty).contains("Stamps: 1"));
        assertTrue(shadowOf(page(loyalty)).getLastLoadedUrl().startsWith(cms.url() + "web/loyalty?hid=" + Phone.DEVICE_ID + "&"));
    }

    @Test
    public void aPagesLinkListsTheCardsWhoseOwnScanAddsAStamp() throws Exception {
        Activity htmlPage = Phone.tab(Phone.tabScreen(0, "39"));
        // The HTML page is loaded as data, and it carries the feature link to the card list.
        assertTrue(shadowOf(page(htmlPage)).getLastLoadDataWithBaseURL().data.contains("asfeature://40.asf"));
        shadowOf(page(htmlPage)).getWebViewClient().shouldOverrideUrlLoading(page(htmlPage), "asfeature://40.asf");
        ListView cards = ((LoyaltyListActivity) Phone.next()).getListView();
        Phone.settle();
        assertEquals(2, cards.getAdapter().getCount());
        View coffee = cards.getAdapter().getView(0, null, cards);
        assertEquals("Free coffee after 10 stamps", text(coffee, R.id.pageName));
        // Stamps show as collected/needed, here 0 of 10.
        assertEquals("0/10", text(coffee, R.id.stamps));

        cards.performItemClick(coffee, 0, 0);
        UCLoyaltyActivity card = Phone.next();
        // The card screen gets the card's id and the identifier its scan must match.
        assertEquals("4", card.getIntent().getStringExtra("cardID"));
        assertEquals("CARD-COFFEE-4", card.getIntent().getStringExtra("checkInIdentifier"));
        assertEquals("Fenvotix", text(card.findViewById(R.id.header), R.id.headerText));
        assertTrue(shown(card).contains("Loyalty card 4</h1><p>Stamps: 0</p><p><a href=\"" + CARD_CAMERA + "\">"));

        scan(card, CARD_CAMERA, "CARD-COFFEE-4");
        assertTrue(shown(card).contains("Stamps: 1"));
        // Following the link again starts a new list, which fetches the count afresh and shows
        // 1/10.
        shadowOf(page(htmlPage)).getWebViewClient().shouldOverrideUrlLoading(page(htmlPage), "asfeature://40.asf");
        cards = ((LoyaltyListActivity) Phone.next()).getListView();
        Phone.settle();
        assertEquals("1/10", text(cards.getAdapter().getView(0, null, cards), R.id.stamps));
    }

    @Test
    public void anotherCodeShowsWrongQrCodeAndChecksNothingIn() throws Exception {
        LoyaltyActivity loyalty = (LoyaltyActivity) Phone.tab(Phone.tabScreen(0, "17"));
        scan(loyalty, CAMERA, "CARD-COFFEE-4");
        // The toast text ends with a space.
        assertEquals("Wrong qr code! ", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(loyalty).contains("Stamps: 0"));

        // A second card, id 5, is started directly. ShadowToast.reset clears the first toast so
        // the next check only sees a new one.
        UCLoyaltyActivity card = Phone.start(new Intent(Phone.app(), UCLoyaltyActivity.class)
                .putExtra("cardID", "5").putExtra("checkInIdentifier", "CARD-HAIR-5"));
        ShadowToast.reset();
        scan(card, CARD_CAMERA, "FENVOTIX-CHECKIN-77");
        assertEquals("Wrong qr code! ", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(card).contains("Stamps: 0"));
    }

    @Test
    public void withNoLocationKnownTheCheckInAsksToTryAgainAndLoadsOnceThereIsOne() throws Exception {
        // The phone restarted the app on this screen: the tab screen, which keeps the location, has not run.
        MainActivity.userLocation = null;
        // With MainActivity.userLocation null, the check-in screen shows the toast instead of
        // loading its page.
        LoyaltyActivity loyalty = Phone.start(new Intent(Phone.app(), LoyaltyActivity.class));
        assertEquals("Could not locate you yet, please try again later.", ShadowToast.getTextOfLatestToast());

        // Starting the tab screen sets the location, and returning to the check-in screen then
        // loads the page.
        Phone.tabScreen(0, "23");
        Phone.leaveAndReturn(loyalty);
        assertTrue(shown(loyalty).contains("Stamps: 0"));
    }

    /** The cards list the page's link opens, not yet started. */
    private static Intent cardsLink() {
        // Code 39 on tab 0 is an HTML page whose WebViewClient handles the link to the cards. The
        // helper returns the recorded Intent without starting it.
        Activity htmlPage = Phone.tab(Phone.tabScreen(0, "39"));
        shadowOf(page(htmlPage)).getWebViewClient().shouldOverrideUrlLoading(page(htmlPage), "asfeature://40.asf");
        return shadowOf(Phone.app()).getNextStartedActivity();
    }

    @Test
    public void leavingAndReturningWhileTheCardsLoadLeavesNoDialogAndListsThem() {
        Intent cardsLink = cardsLink();
        // The list is started from that Intent inside the hold, so its first load is the one
        // interrupted.
        LoyaltyListActivity cards = cms.leaveAndReturnWhileLoading(() -> Phone.<LoyaltyListActivity>start(cardsLink));
        assertFalse(dialogShowing());
        assertEquals(2, cards.getListView().getAdapter().getCount());
    }

    @Test
    public void aCardTappedAfterAFailedReloadOpensThatCard() {
        LoyaltyListActivity cards = Phone.start(cardsLink());
        Phone.settle();
        // With the StandIn stopped, the reload on return fails. The two cards from the first load
        // stay, and the first one still opens card 4.
        cms.stop();
        Phone.leaveAndReturn(cards);
        Phone.settle();
        assertEquals(2, cards.getListView().getAdapter().getCount());
        cards.getListView().performItemClick(null, 0, 0);
        assertEquals("4", shadowOf(Phone.app()).getNextStartedActivity().getStringExtra("cardID"));
    }
}
