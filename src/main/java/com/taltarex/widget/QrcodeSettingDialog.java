/*
 * Lists the patient info config types that have no entry yet in the saved settings, lets the user
 * tick any of them, and hands the ticked types to a listener on confirm. Callers take the shared
 * instance from newInstance, call setButtonListener, then show. setButtonListener has to come
 * before the view is built, because onCreateView reads qrType through getNoAddItems. getNoAddItems
 * compares the enum with SettingManager's temporary config, and onCreateView turns the result into
 * ChoiceBeans keyed by enum ordinal. The positive click maps the selected ordinals back to enum
 * values, and a single static instance lives until onDestroy clears it.
 */
package com.taltarex.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.beldenex.adapter.MutiChoiceAdapter;
import com.beldenex.entity.ChoiceBean;
import com.lib.common.utils.DensityUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.taltarex.entity.PatientQcNewSettingBean;
import com.taltarex.entity.PatientQrCodeSettingBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class QrcodeSettingDialog extends DialogFragment {

    /**
     * Shared instance handed out by newInstance and returned by the setters; onDestroy sets it
     * back to null so the next newInstance builds a fresh dialog.
     */
    private static QrcodeSettingDialog instance;

    private float mWidthPercent = 0.5f;

    private static String TAG = QrcodeSettingDialog.class.getSimpleName();

    /**
     * Created only when at least one type can be offered; it stays null for an empty list, which
     * the positive click checks before reading selections.
     */
    private MutiChoiceAdapter mutiChoiceAdapter;

    /**
     * Picks the saved list that getNoAddItems checks against: 2 scans the QR code settings, and
     * any other value, including the default 1, scans the QC new settings.
     */
    private int qrType = 1;


    /**
     * Returns the live instance when one exists, so repeated calls before onDestroy configure and
     * show the same dialog.
     */
    public static QrcodeSettingDialog newInstance() {
        if (instance == null) {
            instance = new QrcodeSettingDialog();
        }
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setting_qrcode_dialog, null);

        TextView positiveButton = root.findViewById(R.id.positiveButton);
        TextView negativeButton = root.findViewById(R.id.negativeButton);
        TextView tvEmpty = root.findViewById(R.id.tv_empty);
        RecyclerView rvQrCodeSetting = root.findViewById(R.id.rv_qrCodeSetting);
        List<PatientSettingConfigEnum.PatientInfoConfigType> noAddItems = getNoAddItems();
        // With nothing left to add, only the empty-state text shows and no adapter is created.
        if (noAddItems.size() == 0){
            tvEmpty.setVisibility(View.VISIBLE);
            rvQrCodeSetting.setVisibility(View.GONE);
        }else {
            tvEmpty.setVisibility(View.GONE);
            rvQrCodeSetting.setVisibility(View.VISIBLE);
            // Two columns of checkable entries.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
            mutiChoiceAdapter = new MutiChoiceAdapter(getContext())    ;
            rvQrCodeSetting.setLayoutManager(gridLayoutManager);
            rvQrCodeSetting.setAdapter(mutiChoiceAdapter);
            List<ChoiceBean> lstData = new ArrayList<>();
            for (PatientSettingConfigEnum.PatientInfoConfigType t:
                    noAddItems) {
                // MIDDLE_NAME and INSPECT_ITEM are not offered; getNoAddItems has already dropped
                // MIDDLE_NAME, while INSPECT_ITEM is filtered only here.
                if (t== PatientSettingConfigEnum.PatientInfoConfigType.MIDDLE_NAME||t== PatientSettingConfigEnum.PatientInfoConfigType.INSPECT_ITEM)continue;
                // Each entry starts unchecked and stores the enum ordinal, so an entry built with
                // ordinal 3 later maps back to values()[3].
                lstData.add(new ChoiceBean(false, t.getName(), -1, t.ordinal()));
            }
            mutiChoiceAdapter.refresh(lstData);
        }

        // Dismisses first, then collects the selection; when no adapter exists (empty list) the
        // listener still gets called, with an empty list.
        positiveButton.setOnClickListener(v -> {
            dismiss();

            List<PatientSettingConfigEnum.PatientInfoConfigType> selectedTypes = new ArrayList<>();
            if (mutiChoiceAdapter != null) {
                List<ChoiceBean> selectedList = mutiChoiceAdapter.getSelectedList();
                for (ChoiceBean bean:
                        selectedList) {
                    // Rebuilds the type from the stored ordinal, which relies on the enum order
                    // matching the one used when the entries were built.
                    selectedTypes.add(PatientSettingConfigEnum.PatientInfoConfigType.values()[bean.getEnumType()]);
                }
            }

            if (mButtonClickListener != null) {
                // The listener receives the shared static instance together with the chosen types.
                mButtonClickListener.onDialogPositiveClick(instance, selectedTypes);
            }
        });
        negativeButton.setOnClickListener(v -> {
            dismiss();
            if (mButtonClickListener != null) {
                mButtonClickListener.onDialogNegativeClick(instance);
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            // 500 dp converted to pixels; the raw 500 is used only when no context is attached.
            int width = getContext() != null ? DensityUtil.dip2px(getContext(), 500) : 500;
            // Integer division runs first, so a SCREEN_HEIGHT of 1080 gives 1080/4 = 270, then
            // 270*3 = 810 pixels.
            int height = Util.SCREEN_HEIGHT/4*3;
            window.setLayout(width, height);
            // The transparent window background leaves only the inflated layout's own drawing
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        setCancelable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes the next newInstance create a new dialog.
        instance = null;
    }

    /**
     * Returns, in enum declaration order, every type except MIDDLE_NAME that has no matching entry
     * in the list chosen by qrType. Each type is found with a linear scan of that list.
     */
    private List<PatientSettingConfigEnum.PatientInfoConfigType> getNoAddItems() {
        List<PatientSettingConfigEnum.PatientInfoConfigType> typeList = new ArrayList<>();
        // Both lists are read up front, although only the one selected by qrType is scanned.
        List<PatientQrCodeSettingBean> patientQrCodeSettings = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQrCodeSettings();
        List<PatientQcNewSettingBean> patientQcNewSettingBeans = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQcNewSettingBeans();

        for (PatientSettingConfigEnum.PatientInfoConfigType type :PatientSettingConfigEnum.PatientInfoConfigType.values()) {
            if (type == PatientSettingConfigEnum.PatientInfoConfigType.MIDDLE_NAME) continue;
            if (qrType == 2) {
                boolean isExist = false;
                for (PatientQrCodeSettingBean qrCodeSettingBean :
                        patientQrCodeSettings) {
                    if (qrCodeSettingBean.getPatientInfoConfigType() == type) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    typeList.add(type);
                }
            } else {
                boolean isExist = false;
                for (
                        PatientQcNewSettingBean qcNewSettingBean :
                        patientQcNewSettingBeans) {
                    if (qcNewSettingBean.getPatientInfoConfigType() == type) {
                        isExist = true;
                        break;
                    }
                    // A QC entry also covers a type when its must-type has the same name. The
                    // check compares getName strings, not enum identity, and runs only when a
                    // must-type is set.
                    if (qcNewSettingBean.getPatientInfoConfigMustType() != null) {
                        if (qcNewSettingBean.getPatientInfoConfigMustType().getName().equals(type.getName())) {
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) {
                    typeList.add(type);
                }
            }
        }

        return typeList;
    }

    private DialogListener mButtonClickListener;

    /**
     * Stores both values and returns the shared instance so the call can chain into show.
     */
    public QrcodeSettingDialog setButtonListener(int qrtype, DialogListener buttonListener) {
        this.qrType = qrtype;
        this.mButtonClickListener = buttonListener;
        return instance;
    }

    /**
     * Callbacks fired after either button has dismissed the dialog.
     */
    public interface DialogListener {
        void onDialogNegativeClick(DialogFragment dialog);

        void onDialogPositiveClick(DialogFragment dialog, List<PatientSettingConfigEnum.PatientInfoConfigType> title);
    }

    /**
     * Shows only when an instance exists and is not yet added, so calling show on an open dialog
     * does nothing. showNow commits the fragment transaction synchronously.
     */
    public void show(FragmentActivity activity) {
        if (instance != null && !instance.isAdded()) {
            showNow(activity.getSupportFragmentManager(), TAG);
        }
    }
}
