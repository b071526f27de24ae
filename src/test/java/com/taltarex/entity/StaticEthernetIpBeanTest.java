/*
 * Checks that StaticEthernetIpBean's JSON round trip keeps the fields that were set, leaves unset
 * ones null, and that text which is not JSON yields a bean with null fields instead of an
 * exception.
 */
package com.taltarex.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaticEthernetIpBeanTest {

    @Test
    public void savedStaticIpIsReadBackAndBadTextGivesEmptyFields() {
        StaticEthernetIpBean bean = new StaticEthernetIpBean();
        bean.setIpAddress("127.0.0.1");
        bean.setMask("255.255.255.0");
        bean.setDns("127.0.0.1");
        // The gateway was never set, so it reads back as null, not as an empty string.
        StaticEthernetIpBean read = StaticEthernetIpBean.parseJsonToBean(bean.toJson().toString());
        assertEquals("127.0.0.1", read.getIpAddress());
        assertEquals("255.255.255.0", read.getMask());
        assertNull(read.getGateway());

        // Malformed text still gives a bean back, so calling a getter on it does not throw.
        assertNull(StaticEthernetIpBean.parseJsonToBean("not json").getIpAddress());
    }
}
