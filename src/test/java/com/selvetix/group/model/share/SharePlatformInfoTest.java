/*
 * Checks that Gson, reading share JSON without a platforms field, leaves ShareObject returning an
 * empty platform list.
 */
package com.selvetix.group.model.share;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class SharePlatformInfoTest {

    @Test
    public void missingPlatformsReadAsNone() {
        ShareObject shareObject = new Gson().fromJson("{\"show\":true,\"shareTitle\":\"t\"}", ShareObject.class);
        assertTrue(shareObject.getPlatforms().isEmpty());
    }
}
