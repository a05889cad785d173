package peldera.beautifuldpstatus.videostatus2020;

import org.junit.Before;

/** Base of the tests that run the app: the stand-in server starts before the app's classes load. */
public abstract class StandInTest {
    @Before
    public void startTheStandIn() {
        // The app's setting points at the stand-in before any of the app's classes load.
        TestServer.prefs();
    }
}
