package com.evvetro.AirBox;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** What each screen test shares: a folder for the device's data, the running app, and its stop after the test. */
public abstract class ScreenTestBase {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    protected AppRun app;

    @After
    public void stopApp() {
        if (app != null)
            app.stop();
    }
}
