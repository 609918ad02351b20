/*
 * Checks that HomeLocationBean.generateLocation splits a URL into a host with its port and a base
 * URL, rebuilds the full URL, and reflects setHost and an empty query. An empty string must give
 * null, and text that is not a URL must give a bean whose toString is null.
 */
package com.selvetix.group.leoma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeLocationBeanTest {

    @Test
    public void splitsAndRebuildsHomeUrl() {
        HomeLocationBean bean = HomeLocationBean.generateLocation("http://127.0.0.1:8080/corp/home.html?lang=en");
        assertEquals("127.0.0.1:8080", bean.getHost());
        assertEquals("http://127.0.0.1:8080/", bean.getUrl());
        assertEquals("http://127.0.0.1:8080/corp/home.html?lang=en", bean.toString());
        bean.setHost("example.org");
        bean.setQuery("");
        assertEquals("http://example.org/corp/home.html", bean.toString());
        assertNull(HomeLocationBean.generateLocation(""));
        assertNull(HomeLocationBean.generateLocation("not a url").toString());
    }
}
