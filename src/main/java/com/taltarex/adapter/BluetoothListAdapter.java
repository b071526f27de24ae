/*
 * Lists Bluetooth devices through the shared BaseAdapter, showing each device's name, address and
 * either a signal-strength icon or a paired icon. Scan results arrive through addDevice, which
 * merges them by address, re-sorts, moves connected devices up and then redraws. setDeviceList
 * bulk-appends without redrawing.
 */
package com.taltarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.heaton.blelibrary.spp.BtDevice;

import com.lib.common.adapter.BaseAdapter;
import com.main.R;

import java.util.Collections;
import java.util.List;

/**
 *  @描述: 蓝牙模块设备列表
 *
 */
public class BluetoothListAdapter extends BaseAdapter<BtDevice, BluetoothListAdapter.BluetoothViewHolder> {
    Context mContext;
    Activity mActivity;
    public BluetoothListAdapter(Context context, Activity activity) {
        super(context);
        mContext=context;
        mActivity=activity;
    }
    @Override
    protected int onBindLayout() {
        return R.layout.setting_bluetooth_list_item;
    }

    @Override
    protected BluetoothViewHolder onCreateHolder(View layoutView) {
        return new BluetoothViewHolder(layoutView);
    }

    @Override
    protected void onBindData(BluetoothViewHolder holder, final BtDevice item, int position) {

        // Connected devices are drawn in color_blue and all others in white; both branches set the
        // colour, so a recycled row never keeps the previous device's colour.
        if(item.isConnected()){
            holder.deviceName.setTextColor(mContext.getColor(R.color.color_blue));
            holder.deviceAddress.setTextColor(mContext.getColor(R.color.color_blue));
        }else{
            holder.deviceName.setTextColor(Color.WHITE);
            holder.deviceAddress.setTextColor(Color.WHITE);
        }
        String name = item.getName();
        // A null or empty name falls back to a fixed placeholder label.
        if(name!=null&&name.length()>0){
            holder.deviceName.setText(name);
        }else{
            holder.deviceName.setText("未知设备");
        }
        holder.deviceAddress.setText(item.getAddress());

        if(!item.isPair()){
            // Buckets the absolute RSSI: -55 gives 55 and rssi_1, -65 gives rssi_2, -75 gives
            // rssi_3, and -90 falls to rssi_4.
            int rssi =Math.abs(item.getRssi());
            if( 60 > rssi ){
                holder.deviceRssi.setImageResource(R.mipmap.rssi_1);
            }
            else if( 60 < rssi && 70 > rssi){
                holder.deviceRssi.setImageResource(R.mipmap.rssi_2);
            } else if(70 < rssi && 80 > rssi){
                holder.deviceRssi.setImageResource(R.mipmap.rssi_3);
            }else{
                holder.deviceRssi.setImageResource(R.mipmap.rssi_4);
            }

        }else{
            holder.deviceRssi.setImageResource(R.drawable.setting_ble_already_pair_setting);
        }



    }
    /**
     * Finds the three row views once per holder, so binding does not search the layout again.
     */
    static class BluetoothViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName; //设备名称
        TextView deviceAddress;
        ImageView deviceRssi;
        BluetoothViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.device_name);
            deviceAddress = itemView.findViewById(R.id.device_address);
            deviceRssi = itemView.findViewById(R.id.iv_device_rssi);
        }
    }

    public void setDeviceList(List<BtDevice> deviceList) {
        // Appends to the current list without clearing it or notifying the view, so the caller
        // must refresh.
        getDataList().addAll(deviceList);
    }

    public void addDevice(BtDevice info,int state) {
        boolean isContain = false;

        for (int i = 0; i < getDataList().size(); i++) {

            // Devices are matched by address; a match keeps the stored object and copies only
            // state and RSSI from the new one, so its name is not updated.
            if (getDataList().get(i).getAddress().equals(info.getAddress())) {
                isContain = true;
                getDataList().get(i).setState(state);
                getDataList().get(i).setRssi(info.getRssi());
                break;
            }

        }
        if (!isContain) {
            getDataList().add(info);
        }

        // Relies on BtDevice's natural ordering.
        Collections.sort(getDataList());
        // Each connected device found is swapped into slot 0; with only C connected in [A, B, C],
        // the result is [C, B, A].
        for(int i=0;i<getDataList().size();i++){
            if(getDataList().get(i).isConnected()){
                Collections.swap(getDataList(),i,0);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id follows the slot rather than the device.
        return position;
    }

}
