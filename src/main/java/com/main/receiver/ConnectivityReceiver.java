/*
 * Turns system connectivity-change broadcasts into calls on a single listener. The receiver takes
 * the ConnectivityManager once, in its constructor. bind registers it for connectivity broadcasts
 * and unbind removes it. On every broadcast it checks the currently active network and calls
 * exactly one of the two listener methods.
 */
package com.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态广播：网络连通或断开时通知监听者
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Each broadcast calls exactly one of the two methods. The same method may be called several
     * times in a row, because no earlier state is remembered.
     */
    public interface OnNetworkAvailableListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }

    private final ConnectivityManager connectivityManager;
    /**
     * Stays null until a listener is set, and broadcasts that arrive before then are ignored.
     */
    private OnNetworkAvailableListener onNetworkAvailableListener;

    public ConnectivityReceiver(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setOnNetworkAvailableListener(OnNetworkAvailableListener listener) {
        this.onNetworkAvailableListener = listener;
    }

    /**
     * Must be paired with unbind on the same context. Unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void bind(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unbind(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onNetworkAvailableListener == null) {
            return;
        }
        // The state comes from the manager when the broadcast arrives, not from the intent's
        // extras.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which is reported as unavailable, the same
        // as a network that exists but is not connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            onNetworkAvailableListener.onNetworkAvailable();
        } else {
            onNetworkAvailableListener.onNetworkUnavailable();
        }
    }
}
