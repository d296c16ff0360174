package com.veldania.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldania.bean.PDP.DeliveryInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveryInfoParserTest {

    @Test
    public void readsThePincodeCheckAndLeavesAbsentKeysEmpty() throws Exception {
        JSONObject reply = new JSONObject("{\"pin_result\":1,\"fdate\":\"18 Dec\",\"is_deal\":true,"
                + "\"pin_result_text\":\"Delivery available\"}");

        DeliveryInfoBean bean = new DeliveryInfoParser().parseDeliveryInfo(reply);

        assertEquals(1, bean.pinResultValue);
        assertEquals("18 Dec", bean.fDate);
        assertTrue(bean.isDeal);
        assertEquals("Delivery available", bean.pinResultText);
        assertNull(bean.sDate);
    }
}
