package android.download.music2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Runs a test class under Robolectric with the backend stand-in already up when the application,
 * whose EcoSystem asks for suggestions at once, is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @After
    public void shutdownDevice() {
        if (Device.current != null) {
            Device.current.shutdown();
            Device.current = null;
        }
    }
}
