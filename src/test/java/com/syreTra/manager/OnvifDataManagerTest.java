package com.syreTra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lib.common.BaseApplication;
import com.lib.common.utils.XmlHelper;
import com.syreTra.entity.TimeUpdateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** Device discovery: what the app started on a network hears, and what it answers with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OnvifDataManagerTest {

    /**
     * Scans every log item under the tag; contains makes this a substring match, so a fragment of
     * the logged XML is enough.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnvifDataManager")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aProbeSentToTheDiscoveryPortIsReadAsAProbe() throws Exception {
        OnvifDataManager manager = OnvifDataManager.getInstance();
        // The probe is sent only after startBroadcast reports true; UDP keeps no datagram for a
        // port nobody has bound yet.
        assertTrue(manager.startBroadcast());
        try {
            byte[] probe = "<Probe><Uuid>7f1c</Uuid><Types>inquiry</Types><Extra>x</Extra></Probe>".getBytes(StandardCharsets.UTF_8);
            // An unbound sending socket on an ephemeral port, closed by try-with-resources once
            // the packet is sent.
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName("127.0.0.1"), 19601));
            }
            // Polls for up to 5 s and stops as soon as the Types element shows up in the log.
            long end = System.currentTimeMillis() + 5000;
            while (!logged("<Types>inquiry</Types>") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(logged("<Uuid>7f1c</Uuid>"));
            // Read through the Probe bean: what it has no field for is dropped.
            assertFalse(logged("<Extra>"));
        } finally {
            manager.stopBroadcast();
        }
    }

    @Test
    public void timeUpdateAnswerReadsBackWithItsZone() {
        // The XML is parsed back into TimeUpdateBean, and the test expects Types "SyncTime" and
        // zone "Asia/Shanghai".
        String xml = OnvifDataManager.getInstance().getTimeUpdateContent();
        TimeUpdateBean bean = (TimeUpdateBean) XmlHelper.toObject(xml, TimeUpdateBean.class);
        assertEquals("SyncTime", bean.getTypes());
        assertEquals("Asia/Shanghai", bean.getTimeZone());
    }
}
