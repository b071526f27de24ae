// Stand-in for com.instacart.library.truetime.TrueTime (instacart's NTP time, not served): no NTP
// server is set or reachable here, so the time stays the system clock's and initialize has
// nothing to fetch.
package com.instacart.library.truetime;

public class TrueTime {

    private static final TrueTime INSTANCE = new TrueTime();

    public static TrueTime build() {
        return INSTANCE;
    }

    /**
     * No IOException here; TrueTime's initialize throws one when the NTP fetch fails.
     */
    public void initialize() {
    }
}
