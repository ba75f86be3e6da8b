/*
 * Covers the photo, audio and video screens against the StandIn CMS. Photos go from a grid to the
 * PhotoViewCircle swipe viewer, whose ViewFlow and CircleFlowIndicator must agree on the current
 * photo. Audio goes to AudioPlayerActivity, which plays through Robolectric's ShadowMediaPlayer,
 * and video ends in an ACTION_VIEW for another app. The last tests call a photo page's
 * WebViewClient by hand to check when the loading dialog appears and that the web view stays
 * enabled.
 */
package com.calrario.appsplashLibrary.model.Media;

import static com.calrario.appsplashLibrary.ScreenText.dialogShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.R;

import cms.StandIn;
import host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Photos (code 15), audio (16) and video (20). */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Rule
    public final StandIn cms = new StandIn();

    /** The x of the filled circle the indicator draws: the current photo's. */
    private static float activeCircle(CircleFlowIndicator indicator) {
        // Under Robolectric a plain Canvas records draw calls instead of painting, so the shadow
        // can be queried afterwards.
        Canvas canvas = new Canvas();
        indicator.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The last circle recorded is taken as the filled one, which assumes the indicator draws
        // it after the outlines.
        return drawn.getDrawnCircle(drawn.getCirclePaintHistoryCount() - 1).centerX;
    }

    @Test
    public void aTappedPhotoOpensTheSwipeViewerThereAndASwipeMovesToTheNext() {
        ShowPicturesActivity photos = (ShowPicturesActivity) Phone.tab(Phone.tabScreen(0, "15"));
        GridView grid = (GridView) photos.findViewById(R.id.gridView1);
        // The grid holds three photos.
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);
        PhotoViewCircle viewer = Phone.next();
        Phone.settle();
        // The tapped cell's index reaches the viewer as "position"; the -1 default would show up
        // if the extra were missing.
        assertEquals(1, viewer.getIntent().getIntExtra("position", -1));
        ViewFlow flow = (ViewFlow) viewer.findViewById(R.id.viewflow);
        CircleFlowIndicator indicator = (CircleFlowIndicator) viewer.findViewById(R.id.viewflowindic);
        // The flow opens on the tapped photo, not on the first.
        assertEquals(1, flow.getSelectedItemPosition());
        assertEquals("The garden", ((MediaItem) flow.getSelectedItem()).getMediaItemTitle());
        float second = activeCircle(indicator);

        // The swipe is built by hand: down at x 250, a move to 150, and up at 50, all at
        // mid-height within 40 ms. This 200 px leftward drag must advance the flow by one photo.
        long now = SystemClock.uptimeMillis();
        int y = flow.getHeight() / 2;
        flow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, y, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, y, 0));
        Phone.settle();
        assertEquals(2, flow.getSelectedItemPosition());
        assertEquals("The team", ((MediaItem) flow.getSelectedItem()).getMediaItemTitle());
        // The filled dot moves right, so its centre x grows.
        assertTrue(activeCircle(indicator) > second);
    }

    @Test
    public void audioPlaysInThePlayerWithItsTitleAndVideoGoesToTheVideoApp() {
        MainActivity main = Phone.tabScreen(0, "16", "20");
        ListView audio = ((MediaItemsActivity) Phone.tab(main)).getListView();
        assertEquals(2, audio.getAdapter().getCount());
        assertEquals("Welcome message", ((MediaItem) audio.getAdapter().getItem(0)).getMediaItemTitle());
        String song = cms.url() + "media/welcome.mp3";
        // Registers a 60 s duration with no preparation delay for the song URL, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60_000, 0));

        audio.performItemClick(null, 0, 0);
        AudioPlayerActivity player = Phone.next();
        // The file-name extra carries the full CMS URL.
        assertEquals(song, player.getIntent().getStringExtra("mediaItemFileName"));
        assertEquals("Welcome message", ((TextView) player.findViewById(R.id.now_playing_text)).getText().toString());
        Phone.settle();
        // Playback is checked only after settling, once the player has had its prepare step.
        assertTrue(player.isPlaying());

        main.getTabHost().setCurrentTab(1);
        Phone.settle();
        ListView video = ((MediaItemsActivity) Phone.tab(main)).getListView();
        assertEquals("Salon tour", ((MediaItem) video.getAdapter().getItem(0)).getMediaItemTitle());
        video.performItemClick(null, 0, 0);
        MediaItemActivity item = Phone.next();
        // A video item opens MediaItemActivity with type "3", which finishes at once and hands off
        // to another app.
        assertEquals("3", item.getIntent().getStringExtra("mediaTypeID"));
        assertTrue(item.isFinishing());
        Intent watch = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals(cms.url() + "media/tour.mp4", watch.getDataString());
        // The view intent names a fixed package rather than going through a chooser.
        assertEquals("com.google.android.youtube", watch.getComponent().getPackageName());
    }

    @Test
    public void leavingAndReturningWhileTheAudioLoadsLeavesNoDialogAndListsIt() {
        MainActivity main = Phone.tabScreen(0, "23", "16");
        cms.leaveAndReturnWhileLoading(main, () -> main.getTabHost().setCurrentTab(1));
        assertFalse(dialogShowing());
        assertEquals(2, ((MediaItemsActivity) Phone.tab(main)).getListView().getAdapter().getCount());
    }

    @Test
    public void theSwipeViewerOpensEmptyWhenThePhotosCannotBeFetched() {
        GridView grid = (GridView) Phone.tab(Phone.tabScreen(0, "15")).findViewById(R.id.gridView1);
        // The CMS is stopped after the grid has loaded, so the viewer's own fetch fails and it
        // must open with an empty adapter.
        cms.stop();
        grid.performItemClick(null, 1, 1);
        PhotoViewCircle viewer = Phone.next();
        Phone.settle();
        assertEquals(0, ((ViewFlow) viewer.findViewById(R.id.viewflow)).getAdapter().getCount());
    }

    /** The web view of a photo's page opened in the item screen; the test plays the page load's calls to its client. */
    private WebView photoPage() {
        // Type "1" with a photo URL sets the item screen up as a photo page.
        MediaItemActivity item = Phone.start(new Intent(Phone.app(), MediaItemActivity.class).putExtra("mediaTypeID", "1")
                .putExtra("mediaItemTitle", "The garden").putExtra("mediaItemFileName", cms.url() + "img/photo2.png"));
        return (WebView) item.findViewById(R.id.mediaItemWebview);
    }

    @Test
    public void aPageLoadCancelledWithBackLeavesThePageUsableAndTheNextLoadShowsItsDialog() {
        WebView web = photoPage();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The callbacks are called in the order a real load would make them, because the shadow
        // WebView loads nothing by itself.
        client.onPageStarted(web, "page", null);
        client.onLoadResource(web, "picture");
        // Back on the loading dialog cancels it mid-load.
        ShadowDialog.getLatestDialog().onBackPressed();
        client.onPageFinished(web, "page");
        // The finished page must leave the web view enabled even though the dialog was cancelled.
        assertTrue(web.isEnabled());
        client.onPageStarted(web, "next", null);
        // A new page start must bring the dialog back.
        client.onLoadResource(web, "picture");
        assertTrue(dialogShowing());
    }

    @Test
    public void aResourceThePageLoadsAfterItFinishedShowsNoDialog() {
        WebView web = photoPage();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "page", null);
        client.onLoadResource(web, "picture");
        client.onPageFinished(web, "page");
        // A resource that loads after onPageFinished must not raise a dialog.
        client.onLoadResource(web, "lazy picture");
        assertFalse(dialogShowing());
        assertTrue(web.isEnabled());
    }
}
