/*
 * Builds and shows the app's custom dialogs with CustomDialog, each attached to the calling
 * activity. Two methods inflate the 12-lead extend layouts and leave all view binding to the
 * caller's OnBindView, and one does the same for the Wi-Fi input mode layout. The OTG overloads
 * fill a vertical RecyclerView with the available USB storage devices and pass each tapped row,
 * together with the dialog, to the caller's callback so it can act on the choice and dismiss.
 */
package com.zalreren.widget;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.kongzue.dialog.v3.CustomDialog;
import com.main.R;
import com.zalreren.adapter.OtgDeviceListAdapter;
import com.zalreren.callback.CustomDialogCallback;
import com.zalreren.callback.DialogClickCallback;

import java.util.List;

public class DialogManager {

    private static DialogManager singletonInstance;

    /**
     * The double-checked lock builds at most one instance even when the first calls race across
     * threads.
     */
    public static DialogManager getSingletonInstance() {
        if (singletonInstance == null) {
            synchronized (DialogManager.class) {
                if (singletonInstance == null) {
                    singletonInstance = new DialogManager();
                }
            }
        }
        return singletonInstance;
    }

    private DialogManager() {

    }

    public void show12LeadExtendDialog(Context context, CustomDialog.OnBindView onBindView) {
        // The context must be an AppCompatActivity or the cast throws ClassCastException.
        CustomDialog.build((AppCompatActivity) context, R.layout.dialog_12leadextend_selected, onBindView)
                .setCustomLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                .show();
    }

    public void show12LeadExtendTipsDialog(Context context, CustomDialog.OnBindView onBindView) {
        // Cannot be dismissed by back or an outside tap, so the layout bound by onBindView must
        // offer its own way to close.
        CustomDialog.build((AppCompatActivity) context, R.layout.dialog_12leadextend_tips, onBindView)
                .setCustomLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                .setCancelable(false)
                .show();
    }

    public void showWifiInputModeDialog(Context context, CustomDialog.OnBindView onBindView) {
        // Like the other methods, this one needs an AppCompatActivity context, or the cast throws.
        CustomDialog.show((AppCompatActivity) context, R.layout.dialog_wifi_inputmode, onBindView)
                .setCustomLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                .show();
    }

    public void showOtgDeviceSelectedDialog(Context context, List<UsbMassStorageDevice> availableDeviceList,
                                            CustomDialogCallback customDialogCallback) {
        CustomDialog.show((AppCompatActivity) context, R.layout.dialog_otgdevicelist, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View rootView) {
                Button btnDialogExit = (Button) rootView.findViewById(R.id.bt_dialog_exit);
                btnDialogExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In this overload the exit button closes the dialog directly, without
                        // telling the caller.
                        dialog.doDismiss();
                    }
                });
                RecyclerView rvOtgDeviceList = (RecyclerView) rootView.findViewById(R.id.rv_otg_devices);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvOtgDeviceList.setLayoutManager(layoutManager);
                // The device list is given both to the adapter's constructor and again through
                // setNewData once the adapter is attached.
                OtgDeviceListAdapter otgDeviceListAdapter = new OtgDeviceListAdapter(R.layout.item_otgdevice, availableDeviceList);
                otgDeviceListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The dialog is passed along so the callback decides whether a selection
                        // closes it.
                        customDialogCallback.onItemClick(adapter, view, position, dialog);
                    }
                });
                rvOtgDeviceList.setAdapter(otgDeviceListAdapter);
                otgDeviceListAdapter.setNewData(availableDeviceList);
            }
        }).setCustomLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                .show();
    }

    /**
     * Same device list dialog, except the exit button's handling is left to dialogClickCallback,
     * which gets the dialog and must dismiss it itself if closing is wanted.
     */
    public void showOtgDeviceSelectedDialog(Context context, List<UsbMassStorageDevice> availableDeviceList,
                                            CustomDialogCallback customDialogCallback, DialogClickCallback dialogClickCallback) {
        CustomDialog.show((AppCompatActivity) context, R.layout.dialog_otgdevicelist, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View rootView) {
                Button btnDialogExit = (Button) rootView.findViewById(R.id.bt_dialog_exit);
                btnDialogExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogClickCallback.onBackClick(view, dialog);
                    }
                });
                RecyclerView rvOtgDeviceList = (RecyclerView) rootView.findViewById(R.id.rv_otg_devices);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvOtgDeviceList.setLayoutManager(layoutManager);
                OtgDeviceListAdapter otgDeviceListAdapter = new OtgDeviceListAdapter(R.layout.item_otgdevice, availableDeviceList);
                otgDeviceListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        customDialogCallback.onItemClick(adapter, view, position, dialog);
                    }
                });
                rvOtgDeviceList.setAdapter(otgDeviceListAdapter);
                otgDeviceListAdapter.setNewData(availableDeviceList);
            }
        }).setCustomLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                .show();
    }
}
