package com.Valrofen.OmniEcg.jni;

import static org.junit.Assert.*;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchJniTest {
    @Test
    public void reads() {
        JniSample j = JniSample.getInstance();
        j.sampleInit(10);
        j.sampleStart();
        long t = System.nanoTime();
        int n = 0; short max = 0;
        for (int k = 0; k < 25; k++) { short[][] p = j.sampleRead(); assertEquals(10, p.length); n += p[0].length; for (short v : p[1]) max = (short) Math.max(max, v); }
        System.out.println("SCRATCH n=" + n + " ms=" + (System.nanoTime() - t) / 1000000 + " maxII=" + max);
        byte[] r = j.PrinterSerialCMD(new byte[12], 12);
        System.out.println("SCRATCH status len=" + r.length);
        j.sampleStop();
        assertNull(j.sampleRead());
    }
}
