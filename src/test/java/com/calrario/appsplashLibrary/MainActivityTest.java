/*
 * Drives the app's tab screen under Robolectric, with the StandIn rule answering every CMS request
 * at cms.url(). Each launch goes from the launcher icon through the splash step via Phone and only
 * then starts MainActivity. That gap lets a test change the static AppSplash settings first, so
 * the tab screen is the first code to read them. The tests then check tab switching, the header
 * button's visibility, the menu the button opens and the home slideshow.
 */
package com.calrario.appsplashLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calrario.appsplashLibrary.model.DataItems.GridDataItemsActivity;
import com.calrario.appsplashLibrary.utils.AboutActivity;
import com.calrario.appsplashLibrary.utils.WebViewActivity;

import cms.StandIn;
import host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tab screen: tabs, the header button, the "more" menu and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit sets up and tears down the CMS double around every test as a rule, and the expected
     * URLs are built from its cms.url().
     */
    @Rule
    public final StandIn cms = new StandIn();

    /** Launches from the icon, with the CMS's settings changed as a test needs before the tab screen opens. */
    private MainActivity launch(Runnable settings) {
        // The first intent the splash step answers opens the tab screen; it is only built here,
        // not started.
        Intent next = Phone.splash(Phone.launcherIntent()).get(0);
        // The test's setting changes run between the splash and the tab screen, so a value the
        // splash left can be replaced before MainActivity reads it.
        settings.run();
        return Phone.start(next);
    }

    @Test
    public void tabsSwitchAndEachCodeSetsTheHeaderButton() {
        // With tabBarFunctionality2 set to "42", the second tab opens a WebViewActivity on the
        // CMS's "web/weburl" page, while the first tab stays home.
        MainActivity main = launch(() -> AppSplash.tabBarFunctionality2 = "42");
        ImageButton button = (ImageButton) main.findViewById(R.id.headerButton);
        assertEquals(View.VISIBLE, button.getVisibility());

        main.getTabHost().setCurrentTab(1);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof WebViewActivity);
        // The web tab hides the header button with INVISIBLE rather than GONE, so the button still
        // takes its place in the layout.
        assertEquals(View.INVISIBLE, button.getVisibility());
        WebView page = (WebView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.webview);
        assertEquals(cms.url() + "web/weburl", shadowOf(page).getLastLoadedUrl());

        // switchTab(0, true) must bring back both the home activity and the visible button.
        main.switchTab(0, true);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void aPhoneWithoutADeviceIdOpensTheTabScreen() {
        // A null device id from TelephonyManager must not stop the launch: the tab screen still
        // reaches HomeActivity.
        shadowOf((TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        MainActivity main = launch(() -> { });
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
    }

    @Test
    public void code39ShowsTheGroupsFirstPageWhenTheGroupHadNoPagesAtLaunch() {
        // At launch the group id is "99", a group with no pages. It changes only after
        // MainActivity has started, so the page has to be looked up when the tab opens.
        MainActivity main = launch(() -> { AppSplash.tabBarFunctionality2 = "39"; AppSplash.htmlGroupID = "99"; });
        AppSplash.htmlGroupID = "1"; // the group has its pages by the time the tab opens
        main.getTabHost().setCurrentTab(1);
        WebView page = (WebView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.webview);
        // The page arrives through loadDataWithBaseURL rather than loadUrl, and it holds the
        // group's first page.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Welcome to Fenvotix</h1>"));
        // assertSame checks identity: the page screen receives this very MainActivity as a
        // serializable extra.
        assertSame(main, main.getLocalActivityManager().getCurrentActivity().getIntent().getSerializableExtra("mainActivity"));
    }

    @Test
    public void aLockedTabIsLeftOutAndTheTabsAfterItOpenAndRefresh() {
        // Naming the second tab "Feature Locked" drops it, so the later tabs shift left and the
        // widget holds four children.
        MainActivity main = launch(() -> AppSplash.tabBarName2 = "Feature Locked");
        TabWidget tabs = main.getTabWidget();
        assertEquals(4, tabs.getChildCount());
        // Long labels are cut, shown here as eight characters followed by "..".
        assertEquals("Treatmen..", ((TextView) tabs.getChildAt(1).findViewById(R.id.tabText)).getText().toString());

        main.getTabHost().setCurrentTab(1);
        Phone.settle();
        assertTrue(Phone.tab(main) instanceof GridDataItemsActivity);
        // With the refresh flag set, leaving and returning must still land on the tab tagged
        // "third" and still show its grid.
        AppSplash.setRefreshMainActivity(true);
        Phone.leaveAndReturn(main);
        assertEquals("third", main.getTabHost().getCurrentTabTag());
        assertTrue(Phone.tab(main) instanceof GridDataItemsActivity);
    }

    @Test
    public void theMoreMenuOffersReviewShareAboutAndClose() {
        MainActivity main = launch(() -> { });
        AlertDialog menu = openMoreMenu(main);
        assertEquals("What would you like?", shadowOf(menu).getTitle().toString());
        // The menu has four entries, tested in order by position 0 to 3.
        assertEquals(4, menu.getListView().getAdapter().getCount());

        shadowOf(menu).clickOnItem(0);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each later check
        // sees only what its own click started.
        Intent review = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), review.getComponent().getClassName());
        // The first entry opens the in-app web view on the CMS's "web/appstore" page.
        assertEquals(cms.url() + "web/appstore", review.getStringExtra("url"));

        shadowOf(openMoreMenu(main)).clickOnItem(1);
        Intent chooser = shadowOf(Phone.app()).getNextStartedActivity();
        // Sharing goes through a chooser that wraps a mail intent, and the inner intent is read
        // from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Check out Fenvotix on the Android Market", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(openMoreMenu(main)).clickOnItem(2);
        // The About intent is started here so that its WebView loads; the loaded URL must carry
        // the partner and reseller query.
        AboutActivity about = Phone.start(shadowOf(Phone.app()).getNextStartedActivity());
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl().contains("partnerID=771830&reseller=fenvotix"));

        shadowOf(openMoreMenu(main)).clickOnItem(3);
        // The last entry starts no activity.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    private static AlertDialog openMoreMenu(MainActivity main) {
        // The dialog is the latest one Robolectric recorded, which is the one this click just
        // opened.
        main.findViewById(R.id.headerButton).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void homeShowsTheSlideshowOfTheThreeImages() {
        MainActivity main = launch(() -> { });
        // The tab screen's pending work is settled first, because the slideshow is only assembled
        // after it runs.
        Phone.settle();
        ImageView home = (ImageView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.imageViewHome);
        AnimationDrawable slideshow = (AnimationDrawable) home.getBackground();
        // The slideshow has three frames, the third lasting 5000 ms, and it is already running.
        assertEquals(3, slideshow.getNumberOfFrames());
        assertEquals(5000, slideshow.getDuration(2));
        assertTrue(slideshow.isRunning());
    }

    @Test
    public void homeShowsTheOneImageWhenTheOthersRepeatIt() {
        // The settings are loaded directly, outside the launch path, and then the third image URL
        // is made to repeat the first.
        AppSplash.getInstance().getAppSplashSettings("DOESNTMATTER", "YOUR_APP_ID", null);
        AppSplash.imageHomeScreenURL3 = AppSplash.imageHomeScreenURL;
        // HomeActivity is built on its own here, not inside the tab screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.settle();
        ImageView image = (ImageView) home.findViewById(R.id.imageViewHome);
        assertTrue(image.getDrawable() != null);
        // With the URL repeated, the single image is set as the drawable and the animation field
        // stays null.
        assertNull(home.animation);
    }
}
