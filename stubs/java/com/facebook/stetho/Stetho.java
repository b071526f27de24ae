// Stand-in for com.facebook.stetho.Stetho (Facebook's Chrome DevTools bridge, not served): a
// debugging host program that is not here, so this plain stand-in starts nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    public static void initializeWithDefaults(Context context) {
    }
}
