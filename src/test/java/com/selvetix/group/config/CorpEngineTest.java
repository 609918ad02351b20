/*
 * Checks CorpEngine under Robolectric. The first test expects the production URL by default; after
 * updateHomeLocation it expects the host, the home location with "travel/" appended, and
 * Config.LAUNCH_URL to follow the new address. The second test expects the app status to go
 * NewInstall, Normal, Update after the stored version changes, then Normal.
 */
package com.selvetix.group.config;

import static org.junit.Assert.assertEquals;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CorpEngineTest {

    @Test
    public void updatedHomeLocationMovesPagesAndCalls() {
        String production = Config.PROD_HOST;
        assertEquals(Config.PRODUCTION_URL, CorpEngine.homeLocation().toString());
        CorpEngine.getInstance().updateHomeLocation("http://localhost:8080/corp/");
        assertEquals("localhost:8080", CorpEngine.homeLocation().getHost());
        assertEquals("http://localhost:8080/corp/travel/", CorpEngine.homeLocation().toString());
        assertEquals("http://localhost:8080/corp/travel/home.html#/home", Config.LAUNCH_URL);
        // Puts the production host back, because the singleton's home location would otherwise
        // carry over into other tests.
        CorpEngine.getInstance().updateHomeLocation(production);
    }

    @Test
    public void appStatusOnFirstStartNormalStartAndUpdate() {
        // The first call leaves stored state behind, which is why the very next call answers
        // Normal; the order of these calls matters.
        assertEquals(CorpEngine.AppStatus.NewInstall, CorpEngine.getInstance().appStatus());
        assertEquals(CorpEngine.AppStatus.Normal, CorpEngine.getInstance().appStatus());
        // Overwriting the stored app version makes exactly one following call answer Update.
        SharedPreferenceUtils.putString("PREF_APP_VERSION", "300513");
        assertEquals(CorpEngine.AppStatus.Update, CorpEngine.getInstance().appStatus());
        assertEquals(CorpEngine.AppStatus.Normal, CorpEngine.getInstance().appStatus());
    }
}
