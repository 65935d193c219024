package cn.quabevio;

import stubserver.Main;

/**
 * The app server's stand-in, started once per test JVM: RetrofitFactory builds its client once, so every
 * test shares this one server, and getHttp() points at it through the quabevio.server setting.
 */
public final class TestServer {
    private static Main server;

    private TestServer() {
    }

    /**
     * Synchronized so that test classes starting together still get one server.
     */
    public static synchronized Main get() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port.
                server = Main.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only after the start, when the url is known.
            System.setProperty("quabevio.server", server.url());
        }
        return server;
    }
}
