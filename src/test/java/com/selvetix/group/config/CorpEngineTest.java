package com.selvetix.group.config;

import static org.junit.Assert.assertEquals;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CorpEngineTest {

    @After
    public void forgetHomeLocation() {
        CorpEngine.getInstance().updateHomeLocation(null);
    }

    @Test
    public void homeLocationIsProductionThenTheUpdatedOne() {
        CorpEngine.getInstance().updateHomeLocation(null);
        assertEquals(Config.PRODUCTION_URL, CorpEngine.homeLocation().toString());
        CorpEngine.getInstance().updateHomeLocation("http://10.0.2.2:8080/corp/travel/");
        assertEquals("10.0.2.2:8080", CorpEngine.homeLocation().getHost());
        assertEquals("http://10.0.2.2:8080/corp/travel/", CorpEngine.homeLocation().toString());
    }

    @Test
    public void homeLocationStartsFromTheSavedServer() {
        SharedPreferenceUtils.putString("PREF_DNS", "http://saved.example/corp/travel/");
        CorpEngine.getInstance().updateHomeLocation(null);
        assertEquals("saved.example", CorpEngine.homeLocation().getHost());
    }

    @Test
    public void appStatusOnFirstStartNormalStartAndUpdate() {
        assertEquals(CorpEngine.AppStatus.NewInstall, CorpEngine.getInstance().appStatus());
        assertEquals(CorpEngine.AppStatus.Normal, CorpEngine.getInstance().appStatus());
        SharedPreferenceUtils.putString("PREF_APP_VERSION", "300513");
        assertEquals(CorpEngine.AppStatus.Update, CorpEngine.getInstance().appStatus());
        assertEquals(CorpEngine.AppStatus.Normal, CorpEngine.getInstance().appStatus());
    }
}
