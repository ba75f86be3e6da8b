/*
 * A JUnit rule that starts CmsServer on port 0 from the content file before each test, points the
 * app's "cms.url" at it and prepares the phone, then stops the server afterwards.
 * leaveAndReturnWhileLoading orders hold, step, leave and return, release and settle, so a screen
 * goes through a pause and resume while its request is still unanswered.
 */
package cms;

import android.app.Activity;

import host.Phone;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;

import org.junit.rules.ExternalResource;

/**
 * A test's world: the CMS stand-in on a free port with the app's "cms.url" pointed at it, and the
 * phone prepared. The server stops after the test.
 */
public final class StandIn extends ExternalResource {

    private CmsServer server;

    @Override
    protected void before() throws Exception {
        server = CmsServer.start(new File("stubs/cms/content.xml"), 0);
        // Set before Phone.prepare, so whatever the app reads at start already goes to this
        // server; WebService reads the property on every call.
        System.setProperty("cms.url", server.url());
        Phone.prepare();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String url() {
        return server.url();
    }

    /** The tracking, handset and push-tracking calls the server has had. */
    public List<String> calls() {
        // This is the server's own list, not a copy, so it keeps growing as calls arrive.
        return server.calls;
    }

    /** The server answers nothing until release(), as a slow one would; pictures still come. */
    public void hold() {
        server.hold(true);
    }

    public void release() {
        server.hold(false);
    }

    /**
     * Runs a step that opens a screen while the server holds its answers; the user leaves the app
     * and comes back before they come; then the server answers and the app settles. Answers the
     * screen the step opened.
     */
    public <T extends Activity> T leaveAndReturnWhileLoading(Supplier<T> step) {
        hold();
        // The step runs while answers are held, so its request is still pending when the user
        // leaves.
        T screen = step.get();
        Phone.leaveAndReturn(screen);
        release();
        Phone.settle();
        return screen;
    }

    /** The same, for a step on a screen already open, such as a tap on the tab screen. */
    public void leaveAndReturnWhileLoading(Activity screen, Runnable step) {
        leaveAndReturnWhileLoading(() -> {
            step.run();
            return screen;
        });
    }

    /** The server goes away, as an unreachable one would. */
    public void stop() {
        server.stop();
    }
}
