/*
 * Checks how JsonUtils.fromJson leaves the Data field of a LeomaInteractionBean. A JSON string
 * must come back as String, a number as Double, true as Boolean, and an object as nested Maps that
 * toJson writes back unchanged, key order included.
 */
package com.selvetix.group.corpfoundation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetix.group.leoma.model.LeomaInteractionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    /**
     * Wraps each Data fragment in the same call envelope, so only Data varies between the cases.
     */
    private static Object data(String json) {
        return JsonUtils.fromJson("{\"Handler\":\"DeviceApp.x\",\"InterAction\":1,\"Data\":" + json + "}",
                LeomaInteractionBean.class).getData();
    }

    @Test
    public void pageDataComesAsTheHandlersCastIt() {
        assertEquals("kb", (String) data("\"kb\""));
        // The whole number 7 arrives as the Double 7.0, not as an Integer.
        assertEquals(7.0, (Double) data("7"), 0);
        assertEquals(Boolean.TRUE, data("true"));
        Object map = data("{\"backward\":true,\"frame\":{\"site\":\"http://h/p\"}}");
        assertTrue(map instanceof Map);
        assertEquals("http://h/p", ((Map) ((Map) map).get("frame")).get("site"));
        assertEquals("{\"backward\":true,\"frame\":{\"site\":\"http://h/p\"}}", JsonUtils.toJson(map));
    }
}
