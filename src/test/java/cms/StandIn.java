package cms;

import host.Phone;

import java.io.File;
import java.util.List;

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
        return server.calls;
    }

    /** The server answers nothing until release(), as a slow one would; pictures still come. */
    public void hold() {
        server.hold(true);
    }

    public void release() {
        server.hold(false);
    }

    /** The server goes away, as an unreachable one would. */
    public void stop() {
        server.stop();
    }
}
