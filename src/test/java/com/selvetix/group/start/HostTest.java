package com.selvetix.group.start;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test through the start command's host: the app is started before each test and the host stopped after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected Host host;

    @Before
    public void start() throws Exception {
        // A new Host for every test: the one started here is the one stopped after it.
        host = new Host();
        host.start();
    }

    /**
     * Runs even when the test fails, so every started host is stopped.
     */
    @After
    public void stop() {
        host.stop();
    }
}
