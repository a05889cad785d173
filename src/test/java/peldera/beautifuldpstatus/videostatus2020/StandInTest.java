package peldera.beautifuldpstatus.videostatus2020;

import org.junit.Before;

/** Base of the tests that run the app: the stand-in server starts before the app's classes load. */
public abstract class StandInTest {
    @Before
    public void startTheStandIn() throws Exception {
        // The app's setting points at the stand-in before any of the app's classes load.
        TestServer.prefs();
        // Each test has its own storage folder, but FileProvider keeps the first test's folder in a
        // static cache that outlives a test on this host; a device's storage never moves.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
