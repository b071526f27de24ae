/*
 * Renders scanned Wi-Fi networks in a RecyclerView, each row with a title of SSID plus band, a
 * connection status line, a lock icon and a signal icon. The status text comes from
 * getWifiStateDes, which describes only the network the device is currently on; other rows get an
 * empty status, which hides the line. Signal strength is first reduced to a level by
 * SettingManager.getLevel and then mapped to one of three icons.
 */
package com.taltarex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.main.R;
import com.taltarex.manager.SettingManager;

import org.ralneno.wifihelper.Wifi;

public class WifiListAdapter extends BaseAdapter<Wifi, WifiListAdapter.WifiViewHolder> {

    public WifiListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onBindLayout() {
        return R.layout.setting_wifi_list_item;
    }

    @Override
    protected WifiViewHolder onCreateHolder(View layoutView) {
        return new WifiViewHolder(layoutView);
    }

    @Override
    protected void onBindData(WifiViewHolder holder, final Wifi item, int position) {

        StringBuilder titleSb = new StringBuilder();
        // Example: SSID Home on 5 GHz gives "Home /5GHz"; a network on neither band gives "Home "
        // with only the trailing space.
        titleSb.append(item.SSID);
        titleSb.append(" ");
        if (item.is24GHz()) {
            titleSb.append("/2.4GHz");
        } else if (item.is5GHz()) {
            titleSb.append("/5GHz");
        }
        holder.titleTextView.setText(titleSb.toString());
        String stateDes = getWifiStateDes(item);
        holder.stateTextView.setText(stateDes);

        // GONE removes the line's space, so rows without a status are shorter; both branches set
        // visibility, so recycled rows stay correct.
        if (TextUtils.isEmpty(stateDes)) {
            holder.stateTextView.setVisibility(View.GONE);
        } else {
            holder.stateTextView.setVisibility(View.VISIBLE);
        }

        // Any capabilities string containing WPA, such as one listing WPA2-PSK, gets the lock
        // icon; all others get the open icon.
        if (item.capabilities.contains("WPA")) {
            holder.lockImageView.setImageResource(R.drawable.app_icon_wifi_lock);
        } else {
            holder.lockImageView.setImageResource(R.drawable.app_icon_wifi_lock_un);
        }

        final int level = SettingManager.getLevel(item.getLevel());
        // Level 0 or 1 shows sig_3, level 2 or 3 shows sig_2, and level 4 and above shows sig_1.
        if (level <= 1) {
            holder.sigImageView.setImageResource(R.drawable.app_icon_wifi_sig_3);
        } else if (level <= 3) {
            holder.sigImageView.setImageResource(R.drawable.app_icon_wifi_sig_2);
        } else {
            holder.sigImageView.setImageResource(R.drawable.app_icon_wifi_sig_1);
        }

    }

    /**
     * Returns an empty string for any network that is not the current one.
     */
    private String getWifiStateDes(@NonNull Wifi wifi) {
        String stateDes = "";
        if (wifi.isCurrent()) {
            final int connectionState = wifi.getConnectionState();
            // States 0 to 6 each map to a status string; -1 and any other value leave it empty.
            switch (connectionState) {
                case -1:
                    stateDes = "";
                    break;
                case 0:
                    stateDes = BaseApplication.getInstance().getString(R.string.setting_text_wifi_connect_find_point);
                    break;
                case 1:
                    stateDes = BaseApplication.getInstance().getString(R.string.setting_text_wifi_connect_ing);
                    break;
                case 2:
                    stateDes = BaseApplication.getInstance().getString(R.string.setting_text_wifi_connect_auth);
                    break;
                case 3:
                    stateDes = BaseApplication.getInstance().getString(R.string.setting_text_wifi_connect_get_address);
                    break;
                case 4:
                    stateDes = BaseApplication.getInstance().getString(R.string.setting_text_wifi_connect_ed);
                    break;
                case 5:
                    stateDes = BaseApplication.getInstance().getString(R.string.setting_text_wifi_connect_suspend);
                    break;
                case 6:
                    stateDes = BaseApplication.getInstance().getString(R.string.setting_text_wifi_connect_disconnect);
                    break;
            }
        } else {
            if (wifi.isSaved()) {
                stateDes = "";
            } else {
                stateDes = "";
            }
        }
        return stateDes;
    }


    /**
     * Finds the four row views once, when the holder is created.
     */
    static class WifiViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView; //标题
        TextView stateTextView; //状态
        ImageView lockImageView; //锁
        ImageView sigImageView;

        WifiViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            stateTextView = itemView.findViewById(R.id.stateTextView);
            lockImageView = itemView.findViewById(R.id.lockImageView);
            sigImageView = itemView.findViewById(R.id.sigImageView);

        }
    }

}
