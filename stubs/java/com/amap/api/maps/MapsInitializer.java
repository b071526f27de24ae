package com.amap.api.maps;

import android.content.Context;

/**
 * Stand-in for the AMap map SDK's MapsInitializer: only the privacy-consent calls that the
 * system settings page makes. The served 3dmap jar predates them, and the app shows no map, so
 * there is nothing for the consent to switch on.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
