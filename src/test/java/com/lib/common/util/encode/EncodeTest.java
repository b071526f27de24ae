package com.lib.common.util.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.lib.common.utils.GzipUtil;
import com.lib.common.utils.ParcelableUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncodeTest {

    /** Passwords go to the server as their MD5 (SettingChangePwdFragment). */
    @Test
    public void passwordIsSentAsItsMd5() {
        // Lowercase hex, 32 characters.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", EncodeMD5.getMd5("123456"));
    }

    /** Beans are stored in the settings as Base64 of their parcel (LoginManager, SettingManager). */
    @Test
    public void storedBeanComesBackFromItsBase64Parcel() {
        Bundle bean = new Bundle();
        bean.putString("userName", "doctor");
        String stored = EncodeBase64.encode(ParcelableUtil.marshall(bean));
        // A single line with no breaks, so it fits one stored text value.
        assertFalse(stored.contains("\n"));

        Parcel parcel = ParcelableUtil.unmarshall(EncodeBase64.decode(stored));
        // The class loader lets the bundle be read back. The parcel is recycled once read.
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        assertEquals("doctor", back.getString("userName"));
    }

    /** ECG samples are written gzip + Base64 (Utils) and read back the other way (XmlUtil). */
    @Test
    public void compressedSamplesReadBackAsWritten() throws Exception {
        String samples = "12 -5 300 -32768 32767 0";
        // The compressed String becomes bytes before Base64 and a String again after decoding,
        // using the platform default charset both ways.
        String stored = EncodeBase64.encode(GzipUtil.compress(samples).getBytes());
        assertTrue(EncodeBase64.isBase64(stored));
        String read = new String(EncodeBase64.decode(stored));
        assertEquals(samples, GzipUtil.unCompress(read));
        // Text with spaces is not Base64, which tells stored samples apart from plain ones.
        assertFalse(EncodeBase64.isBase64("12 -5 300"));
    }
}
