package com.lib.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lib.common.BaseApplication;
import com.lib.common.R;

/**
 * Whether the device is on a network.
 */
public class NetUtil {

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may give null, and that is treated as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null. isConnected means a link is up; it does not prove
        // a server can be reached.
        return info != null && info.isConnected();
    }

    /**
     * True when connected; otherwise shows "network not available" and gives false.
     */
    public static boolean checkNetToast() {
        // Uses the application context, so no activity is needed. A Toast is shown, so call this
        // from a thread with a Looper.
        Context context = BaseApplication.getInstance();
        if (isNetworkConnected(context)) {
            return true;
        }
        Toast.makeText(context, R.string.app_tip_network_bad, Toast.LENGTH_SHORT).show();
        return false;
    }
}
