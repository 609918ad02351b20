package com.selvetix.group.model.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class SharePlatformInfoTest {

    @Test
    public void platformCodeMapsToTheSameChannelOnEveryCall() {
        int[][] codes = {{0, 1}, {1, 4}, {2, 2}, {3, 8}, {4, 32}, {5, 128}, {6, 64}, {7, 4096}};
        for (int[] code : codes) {
            SharePlatformInfo info = new SharePlatformInfo();
            info.setPlatform(code[0]);
            assertEquals(code[1], info.getPlatform());
            assertEquals(code[1], info.getPlatform());
        }
    }

    @Test
    public void missingPlatformsReadAsNone() {
        ShareObject shareObject = new Gson().fromJson("{\"show\":true,\"shareTitle\":\"t\"}", ShareObject.class);
        assertTrue(shareObject.getPlatforms().isEmpty());
    }
}
