package cms;

import java.io.File;

/** Starts the CMS stand-in for a test, on a free port, and points the app's "cms.url" at it. */
public final class StandIn {

    private StandIn() {
    }

    public static CmsServer start() {
        try {
            CmsServer server = CmsServer.start(new File("stubs/cms/content.xml"), 0);
            System.setProperty("cms.url", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
