/*
 * Lists attached USB mass-storage devices, one row per device, with the product name as the row
 * label. A device with no product name shows the fixed label "Devices".
 */
package com.zalreren.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.main.R;

import java.util.List;

public class OtgDeviceListAdapter extends BaseQuickAdapter<UsbMassStorageDevice, BaseViewHolder> {
    public OtgDeviceListAdapter(int layoutResId, @Nullable List<UsbMassStorageDevice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UsbMassStorageDevice item) {

        // TextUtils.isEmpty covers both a null and an empty product name.
        if (TextUtils.isEmpty(item.getUsbDevice().getProductName())){

            helper.setText(R.id.tv_otg_name, "Devices");
        }else {

            helper.setText(R.id.tv_otg_name, item.getUsbDevice().getProductName());
        }
    }
}
