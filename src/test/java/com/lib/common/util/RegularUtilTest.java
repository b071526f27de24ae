/*
 * Each assertion pairs one sample value with the accept or reject answer expected from
 * RegularUtil, InfoVerify, Util or Reachability.
 */
package com.lib.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lib.common.utils.Reachability;
import com.lib.common.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The checks of what users type in the settings and patient pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegularUtilTest {

    @Test
    public void serverAndDeviceAddresses() {
        assertTrue(RegularUtil.httpUrlMatch("https://api.ecg-cloud.example"));
        assertTrue(RegularUtil.httpUrlMatch("http://127.0.0.1:8080/api"));
        // A bare address is not an HTTP URL. The FTP check accepts both a bare address and a host
        // with a scheme and port.
        assertFalse(RegularUtil.httpUrlMatch("127.0.0.1"));
        assertTrue(RegularUtil.ftpUrlMatch("192.168.1.20"));
        assertTrue(RegularUtil.ftpUrlMatch("sftp://files.example:22"));
        assertTrue(RegularUtil.dicomIpTest("10.0.0.255"));
        // Each octet must be between 0 and 255, so 256 fails; Util.isIP also rejects an address
        // with only three parts.
        assertFalse(RegularUtil.dicomIpTest("10.0.0.256"));
        assertFalse(Util.isIP("1.2.3"));
        // The gateway keeps the first three octets and ends in 1; text that is not an address
        // gives an empty string.
        assertEquals("192.168.1.1", Reachability.getGateWay("192.168.1.23"));
        assertEquals("", Reachability.getGateWay("not an ip"));
    }

    @Test
    public void numbersAndFields() {
        assertTrue(RegularUtil.isNumeric("104"));
        assertFalse(RegularUtil.isNumeric("10a"));
        // Empty text does not count as numeric.
        assertFalse(RegularUtil.isNumeric(""));
        assertTrue(RegularUtil.isBedNumber("A-12"));
        assertFalse(RegularUtil.isBedNumber("A 12"));
        assertTrue(InfoVerify.isValidEmail("doctor@clinic.example"));
        assertFalse(InfoVerify.isValidEmail("doctor@clinic"));
        // Fields left empty or mistyped count as 0.
        assertEquals(0, Util.parseInt(""));
        assertEquals(0, Util.parseInt(null));
        // Spaces around the number are ignored, while trailing letters make parseLong return 0.
        assertEquals(42, Util.parseInt(" 42 "));
        assertEquals(0L, Util.parseLong("12x"));
        assertEquals(-3, Util.parseShort("-3"));
    }
}
