package com.baidu.platformsdk.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductLineInfoTest {

    @Test
    public void equalityCountsNullAsEmpty() {
        ProductLineInfo a = info("1", null, "tpl");
        assertEquals(a, info("1", "", "tpl"));
        assertNotEquals(a, info("1", "k", "tpl"));
        assertNotEquals(a, info("1", "", "TPL"));
    }

    private static ProductLineInfo info(String appId, String appKey, String template) {
        ProductLineInfo info = new ProductLineInfo();
        info.appId = appId;
        info.appKey = appKey;
        info.template = template;
        return info;
    }
}
