package com.selvetix.group.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.group.corpdebug.ui.DebugActivity;
import com.selvetix.group.ui.fragment.WebViewComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void initRouter() {
        ARouter.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void linkOpensItsRoute() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("corptravel://app/CorpDebug/DebugActivity"));
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        assertEquals(DebugActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutLink() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webScreenShowsInjectedUrl() {
        String url = "http://corp-travel.example/corp/travel/home.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorpWebViewActivity.class).putExtra("url", url);
        CorpWebViewActivity activity = Robolectric.buildActivity(CorpWebViewActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(url, ((WebViewComponent) activity.getSupportFragmentManager().getFragments().get(0)).getSiteUrl());
    }

    @Test
    public void webScreenClosesWithoutUrl() {
        CorpWebViewActivity activity = Robolectric.buildActivity(CorpWebViewActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
