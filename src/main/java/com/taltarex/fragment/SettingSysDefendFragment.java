/*
 * Builds the system-maintenance settings screen. Each toggle and text field writes its value into
 * the SystemSettingBean taken from SettingManager's temporary config. Two QR parsing modes are
 * supported. The traditional mode shows QrCodeSettingItemLayout rows in layout_qrcode_setting and
 * pushes the sample text into each row. The new mode shows QcInfoBean rows in a RecyclerView, and
 * parseContentByNewQr fills them by splitting the sample text on a separator and matching each
 * piece's index to a row's serial number. Sample text comes from typing, from a camera scan
 * result, or from a scan-gun observer notification. Four protocol licences are unlocked by
 * scanning a code that checkAuthCode decrypts and compares with a string built from the licence
 * value and the device id.
 */
package com.taltarex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.common.manager.AppManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lib.common.config.AppConfig;
import com.lib.common.util.encode.EncodeAES;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.adapter.QcBaseAdapter;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.PatientQcNewSettingBean;
import com.taltarex.entity.PatientQrCodeSettingBean;
import com.taltarex.entity.QcInfoBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemLicenseEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.filter.NoSupportCharInputFilter;
import com.taltarex.manager.FullyLinearLayoutManager;
import com.taltarex.manager.SettingManager;
import com.taltarex.widget.QrCodeSettingItemLayout;
import com.taltarex.widget.QrcodeSettingDialog;
import com.taltarex.widget.SettingPwdInputDialog;
import com.util.UniCodeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述:设置 - 系统防御
 */
public class SettingSysDefendFragment extends BaseSimpleFragment {

    /**
     * Radio pair for the AC filter: at most one is selected, and the selection mirrors the bean's
     * leadFilterTypeAc.
     */
    private TextView btn_check_filterAc_50, btn_check_filterAc_60;
    /**
     * Licence status labels: selected means licensed, and the text switches between the supported
     * and unsupported strings; clicking an unselected one starts an authorisation scan.
     */
    private TextView scp_supported,hl7_supported,dicom_supported,glassgo_supported;
    private EditText et_man_code;
    private EditText et_woman_code;
    /**
     * Holds the current sample content; traditional rows display it and new-mode parsing splits
     * it.
     */
    private EditText et_sample_content;

    private RelativeLayout btn_factory_setting;// 工厂设置
    /**
     * Every child added by this class is a QrCodeSettingItemLayout tagged with its
     * PatientQrCodeSettingBean; exampleTextChangedWatcher casts each child to that type.
     */
    private LinearLayout layout_qrcode_setting;// 二维码设置项

    /**
     * Assigned in initView from SettingManager's temporary config; most handlers here write
     * setting changes into it.
     */
    private SystemSettingBean systemSettingBean;
    /**
     * Rows shown by qcBaseAdapter in new-QR mode. This class keeps them in the same order as
     * systemSettingBean.getPatientQcNewSettingBeans(), and the delete handler removes the same
     * position from both lists.
     */
    private ArrayList<QcInfoBean> qcInfoBeanList; // 质量控制的InfoList

    /**
     * Sample-rate row and divider, hidden unconditionally in initView.
     */
    private LinearLayout ll_check_sample_hz;
    private View view_check_sample_hz;
    private TextView btn_check_sample_hz_normal;
    private TextView btn_check_sample_hz_high;

    /**
     * Shows the name of the selected QTC formula.
     */
    private TextView bt_qtc_formula;

    /**
     * Radio pair for the QR mode; ll_qrSetting_1 holds the traditional-mode panel and
     * ll_qrSetting_2 the new-mode panel.
     */
    TextView btn_tradition_qr, btn_new_qr;
    LinearLayout ll_qrSetting_1, ll_qrSetting_2;

    /**
     * New-mode male code, female code and field separator, each mirrored into the bean by its own
     * TextWatcher.
     */
    private EditText etQrManCodeType2, etQrWomanCodeType2, etQrSeparatorType2;

    /**
     * QTC公式选择 集合
     */
    private List<PopItemBean> qtcFormulaSelectList;

    /**
     * List of new-mode rows, laid out vertically by a FullyLinearLayoutManager.
     */
    private RecyclerView ry_qc;

    QcBaseAdapter qcBaseAdapter;

    /**
     * Request code for a plain sample scan; its result is written into et_sample_content.
     */
    private final static int REQUEST_CODE_SCAN = 100;

    /**
     * The four licence request codes are distinct from REQUEST_CODE_SCAN and from each other, so
     * onActivityResult and checkAuthCode can pick the feature from the code alone.
     */
    private final static int REQUEST_CODE_AUTH_SCP = 200;
    private final static int REQUEST_CODE_AUTH_DICOM = 201;
    private final static int REQUEST_CODE_AUTH_HL7 = 202;
    private final static int REQUEST_CODE_AUTH_GLASGOW = 203;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, then runs initView before initData, because initData reads
        // systemSettingBean and fills qcInfoBeanList, and initView creates both.
        mView = View.inflate(getContext(), R.layout.setting_sys_defend_fragment, null);
        initView(mView);
        initData();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens a popup of qtcFormulaSelectList under the clicked view.
     */
    private View.OnClickListener onQtcFormulaSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                Utils.showPopMenu(
                        getActivity(),
                        view,
                        Gravity.BOTTOM,
                        qtcFormulaSelectList,
                        -1,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The clicked position is used directly as an index into
                                // QtcFormula.values(), so getQtcFormulaList must return the
                                // formulas in enum order; otherwise the label and the stored value
                                // point to different formulas.
                                String qtcFormulaName = SystemSettingConfigEnum.QtcFormula.values()[position].getName();
                                bt_qtc_formula.setText(qtcFormulaName);
                                SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setQtcFormulaName(SystemSettingConfigEnum.QtcFormula.values()[position]);
                                PopUtil.getInstance().dismissPopWindow();

                            }
                        },
                        () -> {
                        }
                );
            }
        }
    };

    /**
     * Acts only when switching modes: shows the traditional panel, hides the new one, and stores
     * TRADITION_QR in the temporary config.
     */
    private View.OnClickListener onTraditionQrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!btn_tradition_qr.isSelected()) {
                btn_tradition_qr.setSelected(true);
                btn_new_qr.setSelected(false);
                ll_qrSetting_1.setVisibility(View.VISIBLE);
                ll_qrSetting_2.setVisibility(View.GONE);
                SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setQrScanType(EcgSettingConfigEnum.QrScanType.TRADITION_QR);
            }
        }
    };

    /**
     * Switches to new-QR mode: shows the new panel, hides the traditional one, and stores NEW_QR.
     */
    private View.OnClickListener onNewQrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!btn_new_qr.isSelected()) {
                btn_new_qr.setSelected(true);
                btn_tradition_qr.setSelected(false);
                ll_qrSetting_1.setVisibility(View.GONE);
                ll_qrSetting_2.setVisibility(View.VISIBLE);
                // Refreshes the RecyclerView rows 500 ms after its panel becomes visible again.
                ll_qrSetting_2.postDelayed(() -> qcBaseAdapter.notifyDataSetChanged(), 500);
                SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setQrScanType(EcgSettingConfigEnum.QrScanType.NEW_QR);
            }
        }
    };

    /**
     * Selects 50 Hz AC filtering; clicking the already-selected button does nothing.
     */
    private View.OnClickListener onFilterAc50ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_filterAc_50.isSelected()) {
                btn_check_filterAc_50.setSelected(true);
                btn_check_filterAc_60.setSelected(false);
                systemSettingBean.setLeadFilterTypeAc(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_50_HZ);
            }
        }
    };

    /**
     * Selects 60 Hz AC filtering; works the same way as the 50 Hz handler.
     */
    private View.OnClickListener onFilterAc60ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_filterAc_60.isSelected()) {
                btn_check_filterAc_60.setSelected(true);
                btn_check_filterAc_50.setSelected(false);
                systemSettingBean.setLeadFilterTypeAc(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_60_HZ);
            }
        }
    };

    /**
     * Opens the field picker in mode 2 and appends one traditional row per chosen field.
     */
    private View.OnClickListener onAddItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            QrcodeSettingDialog.newInstance().setButtonListener(2, new QrcodeSettingDialog.DialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog, List<PatientSettingConfigEnum.PatientInfoConfigType> mPatientInfoConfigTypeList) {
                    for (PatientSettingConfigEnum.PatientInfoConfigType item : mPatientInfoConfigTypeList) {
                        PatientQrCodeSettingBean patientQrCodeSettingBean = new PatientQrCodeSettingBean();
                        // MIDDLE_NAME is never added as a row, even if it is chosen in the dialog.
                        if(item==PatientSettingConfigEnum.PatientInfoConfigType.MIDDLE_NAME){
                            continue;
                        }
                        // New rows start with empty start and end positions. Each row is tagged
                        // with its bean and shown the current sample text, then the bean is
                        // appended to the stored QR code settings, so the view and the list grow
                        // together.
                        patientQrCodeSettingBean.setStartPos("");
                        patientQrCodeSettingBean.setEndPos("");
                        patientQrCodeSettingBean.setPatientInfoConfigType(item);
                        QrCodeSettingItemLayout qrCodeSettingItemLayout = new QrCodeSettingItemLayout(getContext(), patientQrCodeSettingBean);
                        qrCodeSettingItemLayout.setTag(patientQrCodeSettingBean);
                        qrCodeSettingItemLayout.setSampleContent(et_sample_content.getText().toString());
                        layout_qrcode_setting.addView(qrCodeSettingItemLayout);
                        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQrCodeSettings().add(patientQrCodeSettingBean);
                    }
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {

                }
            }).show(getActivity());
        }
    };

    /**
     * Launches the shared scan page; onActivityResult receives the result under REQUEST_CODE_SCAN.
     */
    private View.OnClickListener onScanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonActivity.startCommonActivityForResult(SettingSysDefendFragment.this, PageEnum.SCAN, null, REQUEST_CODE_SCAN);
        }
    };

    /**
     * Switches to normal sample frequency in the bean and sends the matching command through
     * JniSample, but only when not already selected.
     */
    private View.OnClickListener onSampleDataNormalFrequencyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_sample_hz_normal.isSelected()) {
                btn_check_sample_hz_normal.setSelected(true);
                btn_check_sample_hz_high.setSelected(false);
                systemSettingBean.setLeadSampleDataFrequency(EcgSettingConfigEnum.LeadSampleDataFrequency.TYPE_NORMAL);
                JniSample.getInstance().sendSampleFrequencyNormal();
            }
        }
    };
    /**
     * Switches to high sample frequency in the bean and sends the matching command through
     * JniSample, but only when not already selected.
     */
    private View.OnClickListener onSampleDataHighFrequencyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_sample_hz_high.isSelected()) {
                btn_check_sample_hz_high.setSelected(true);
                btn_check_sample_hz_normal.setSelected(false);
                systemSettingBean.setLeadSampleDataFrequency(EcgSettingConfigEnum.LeadSampleDataFrequency.TYPE_HIGH);
                JniSample.getInstance().sendSampleFrequencyHigh();
            }
        }
    };

    /**
     * Runs on every change to the sample text and passes the whole new text to every traditional
     * row, both as item content and as sample content.
     */
    private TextWatcher exampleTextChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            for (int i = 0; i < layout_qrcode_setting.getChildCount(); i++) {
                QrCodeSettingItemLayout view = (QrCodeSettingItemLayout) layout_qrcode_setting.getChildAt(i);
                view.setItemContent(s.toString());
                view.setSampleContent(s.toString());
            }
        }
    };

    /**
     * 男性特征码的输入
     */
    private TextWatcher manCodeTextChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            systemSettingBean.setManCode(s.toString());
        }
    };

    /**
     * 女性特征码的输入
     */
    private TextWatcher womanCodeTextChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            systemSettingBean.setWomanCode(s.toString());
        }
    };

    /**
     * 男性特征码的输入
     */
    private TextWatcher qrType2ManCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            systemSettingBean.setQrManCodeType2(s.toString());
        }
    };

    /**
     * Copies the new-mode female code into the bean on every edit.
     */
    private TextWatcher qrType2WomanCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            systemSettingBean.setQrWomanCodeType2(s.toString());
        }
    };

    /**
     * Stores the new-mode separator, then reparses the current sample text so the rows reflect it
     * at once. For example, with separator "," and sample "A,B", the row with serial 0 gets "A"
     * and the row with serial 1 gets "B".
     */
    private TextWatcher qrType2SeparatorTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            systemSettingBean.setQrSeparatorType2(s.toString());
            parseContentByNewQr(et_sample_content.getText().toString());
        }
    };

    /**
     * 进入工厂设置
     */
    private View.OnClickListener onFactorySettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SettingPwdInputDialog.newInstance().setType(SettingPwdInputDialog.OTHER_INPUT_PWD).setButtonListener(new SettingPwdInputDialog.DialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog, String editContent) {
                    if (editContent.equals(Const.MAIN_AUTH_PWD)) {
                        CommonActivity.startCommonActivity(getActivity(), PageEnum.FACTORY_SETTING, null);
                    } else {
                        ToastUtil.showToast(getContext(), R.string.app_login_login_psd_err);
                    }
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {

                }
            }).show(getActivity());
        }
    };

    /**
     * Finds the views, attaches the listeners, and loads every control from systemSettingBean. The
     * order of steps matters where text is loaded before its watcher is attached.
     */
    private void initView(View contentView) {
        ll_qrSetting_1 = contentView.findViewById(R.id.ll_qrSetting_1);
        ll_qrSetting_2 = contentView.findViewById(R.id.ll_qrSetting_2);
        etQrManCodeType2 = contentView.findViewById(R.id.et_man_code_type2);
        etQrWomanCodeType2 = contentView.findViewById(R.id.et_woman_code_type2);
        etQrSeparatorType2 = contentView.findViewById(R.id.et_qr_separator_type2);
        btn_check_filterAc_50 = (TextView) contentView.findViewById(R.id.btn_check_filterAc_50);
        btn_check_filterAc_60 = (TextView) contentView.findViewById(R.id.btn_check_filterAc_60);
        scp_supported = (TextView) contentView.findViewById(R.id.scp_supported);
        hl7_supported = (TextView) contentView.findViewById(R.id.hl7_supported);
        dicom_supported = (TextView) contentView.findViewById(R.id.dicom_supported);
        glassgo_supported = (TextView) contentView.findViewById(R.id.glassgo_supported);
        btn_factory_setting = (RelativeLayout) contentView.findViewById(R.id.btn_factory_setting);
        layout_qrcode_setting = (LinearLayout) contentView.findViewById(R.id.layout_qrcode_setting);
        et_sample_content = (EditText) contentView.findViewById(R.id.et_sample_content);
        et_man_code = (EditText) contentView.findViewById(R.id.et_man_code);
        et_woman_code = (EditText) contentView.findViewById(R.id.et_woman_code);
        ImageView btn_addItem = (ImageView) contentView.findViewById(R.id.btn_addItem);
        btn_addItem.setOnClickListener(onAddItemClickListener);

        et_woman_code.addTextChangedListener(womanCodeTextChangedWatcher);
        et_man_code.addTextChangedListener(manCodeTextChangedWatcher);

        ImageView btn_scan = (ImageView) contentView.findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(onScanClickListener);

        et_sample_content.addTextChangedListener(exampleTextChangedWatcher);

        AppTopbarFragment topbarFragment = new AppTopbarFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_OTHER.ordinal());
        bundle.putString("pageTitle", getString(R.string.setting_text_sys_other_system_defend));
        topbarFragment.setArguments(bundle);
        replaceFragment(R.id.topbarLayout, topbarFragment);

        btn_check_filterAc_50.setOnClickListener(onFilterAc50ClickListener);
        btn_check_filterAc_60.setOnClickListener(onFilterAc60ClickListener);

        btn_factory_setting.setOnClickListener(onFactorySettingListener);

        // A missing QR mode defaults to TRADITION_QR, so the later mode comparisons always see one
        // of the two modes.
        systemSettingBean = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean();
        if(systemSettingBean.getQrScanType()==null){
            systemSettingBean.setQrScanType(EcgSettingConfigEnum.QrScanType.TRADITION_QR);
        }
        // If the stored filter is neither 50 nor 60 Hz, both buttons stay unselected.
        if (systemSettingBean.getLeadFilterTypeAc() == EcgSettingConfigEnum.LeadFilterType.FILTER_AC_50_HZ) {
            btn_check_filterAc_50.setSelected(true);
            btn_check_filterAc_60.setSelected(false);
        } else if (systemSettingBean.getLeadFilterTypeAc() == EcgSettingConfigEnum.LeadFilterType.FILTER_AC_60_HZ) {
            btn_check_filterAc_60.setSelected(true);
            btn_check_filterAc_50.setSelected(false);
        }

        glassgo_supported.setOnClickListener(authOnClickListener);
        scp_supported.setOnClickListener(authOnClickListener);
        dicom_supported.setOnClickListener(authOnClickListener);
        hl7_supported.setOnClickListener(authOnClickListener);

        // Each label's selected state comes from SettingManager's licence check for that protocol,
        // and its text then follows that state.
        glassgo_supported.setSelected(SettingManager.isGlassgoAuth(getContext()));
        scp_supported.setSelected(SettingManager.isScpAuth(getContext()));
        hl7_supported.setSelected(SettingManager.isHl7Auth(getContext()));
        dicom_supported.setSelected(SettingManager.isDicomAuth(getContext()));
        if(glassgo_supported.isSelected()) {
            glassgo_supported.setText(getString(R.string.setting_text_sys_defend_supported));
        }
        else {
            glassgo_supported.setText(getString(R.string.setting_text_sys_defend_unsupport));
        }
        if(scp_supported.isSelected()){
            scp_supported.setText(getString(R.string.setting_text_sys_defend_supported));
        }else {
            scp_supported.setText(getString(R.string.setting_text_sys_defend_unsupport));
        }
        if(hl7_supported.isSelected()){
            hl7_supported.setText(getString(R.string.setting_text_sys_defend_supported));
        }
        else {
            hl7_supported.setText(getString(R.string.setting_text_sys_defend_unsupport));
        }
        if(dicom_supported.isSelected()){
            dicom_supported.setText(getString(R.string.setting_text_sys_defend_supported));
        }else {
            dicom_supported.setText(getString(R.string.setting_text_sys_defend_unsupport));
        }

        et_man_code.setText(systemSettingBean.getManCode());
        et_woman_code.setText(systemSettingBean.getWomanCode());

        ll_check_sample_hz = contentView.findViewById(R.id.ll_check_sample_hz);
        view_check_sample_hz = contentView.findViewById(R.id.view_check_sample_hz);
        btn_check_sample_hz_normal = contentView.findViewById(R.id.btn_check_sample_hz_normal);
        btn_check_sample_hz_high = contentView.findViewById(R.id.btn_check_sample_hz_high);

        bt_qtc_formula = contentView.findViewById(R.id.bt_qtc_formula);

        // Reads the QTC formula name through the SettingManager path, so a null formula there
        // would fail here.
        bt_qtc_formula.setText(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getQtcFormulaName().getName());

        // The sample-rate controls are always hidden on this screen.
        ll_check_sample_hz.setVisibility(View.GONE);
        view_check_sample_hz.setVisibility(View.GONE);

        // Stored sample text is loaded only when non-empty. exampleTextChangedWatcher is already
        // attached, but no traditional rows exist yet, because initData adds them later.
        if (!TextUtils.isEmpty(systemSettingBean.getCodeSampleContent())) {
            et_sample_content.setText(systemSettingBean.getCodeSampleContent());
        }

        ScrollView scrollView = contentView.findViewById(R.id.scrollView);
        // Any touch on the scroll area closes the soft keyboard; returning false lets the
        // ScrollView still handle the scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    Util.closeSoftInput(getActivity());
                }
                return false;
            }
        });

        btn_tradition_qr = contentView.findViewById(R.id.btn_tradition_qr);
        btn_new_qr = contentView.findViewById(R.id.btn_new_qr);
        // Shows the panel for the stored mode; any value other than NEW_QR shows the traditional
        // panel.
        if (systemSettingBean.getQrScanType() == EcgSettingConfigEnum.QrScanType.NEW_QR) {
            btn_tradition_qr.setSelected(false);
            btn_new_qr.setSelected(true);
            ll_qrSetting_1.setVisibility(View.GONE);
            ll_qrSetting_2.setVisibility(View.VISIBLE);
        } else {
            btn_tradition_qr.setSelected(true);
            btn_new_qr.setSelected(false);
            ll_qrSetting_1.setVisibility(View.VISIBLE);
            ll_qrSetting_2.setVisibility(View.GONE);
        }

        // The new-mode fields are filled before their watchers are attached. Loading them
        // therefore does not write back into the bean or trigger a reparse through the separator
        // watcher.
        etQrManCodeType2.setText(systemSettingBean.getQrManCodeType2());

        etQrWomanCodeType2.setText(systemSettingBean.getQrWomanCodeType2());
        etQrSeparatorType2.setText(systemSettingBean.getQrSeparatorType2());
        etQrManCodeType2.addTextChangedListener(qrType2ManCodeTextWatcher);
        etQrWomanCodeType2.addTextChangedListener(qrType2WomanCodeTextWatcher);
        etQrSeparatorType2.addTextChangedListener(qrType2SeparatorTextWatcher);

        // Restricts which characters can be typed as the new-mode separator.
        etQrSeparatorType2.setFilters(new InputFilter[]{new NoSupportCharInputFilter(NoSupportCharInputFilter.typeQrSeparator)});
        btn_tradition_qr.setOnClickListener(onTraditionQrClickListener);

        btn_new_qr.setOnClickListener(onNewQrClickListener);

        bt_qtc_formula.setOnClickListener(onQtcFormulaSelectClickListener);

        // Sets the button states again, this time from the TRADITION_QR test: any mode other than
        // traditional selects the new-QR button.
        btn_tradition_qr.setSelected(systemSettingBean.getQrScanType() == EcgSettingConfigEnum.QrScanType.TRADITION_QR);
        btn_new_qr.setSelected(systemSettingBean.getQrScanType() != EcgSettingConfigEnum.QrScanType.TRADITION_QR);



        ry_qc = contentView.findViewById(R.id.rv_new_scantype);
        LinearLayoutManager layoutmanager = new FullyLinearLayoutManager(getContext());
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        ry_qc.setLayoutManager(layoutmanager);
        qcBaseAdapter = new QcBaseAdapter(R.layout.qc_new_layout);
        // The adapter is given this same list object, so later adds and content changes show up
        // after a notify or a setNewData call.
        qcInfoBeanList = new ArrayList<>();
        qcBaseAdapter.setNewData(qcInfoBeanList);

        // The new-mode add button opens the field picker for QC rows.
        contentView.findViewById(R.id.btn_addItem_type2).setOnClickListener(view -> {
            showQcConfigDialog();
        });

        qcBaseAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Deleting a row removes the same position from both qcInfoBeanList and the stored
                // QC beans, so both lists must be in the same order. The stored list is then set
                // back into the bean.
                if (view.getId() == R.id.iv_delete) {
                    qcInfoBeanList.remove(position);
                    List<PatientQcNewSettingBean> patientQcSettingBeans = systemSettingBean.getPatientQcNewSettingBeans();
                    patientQcSettingBeans.remove(position);
                    systemSettingBean.setPatientQcNewSettingBeans(patientQcSettingBeans);
                    adapter.setNewData(qcInfoBeanList);
                }
            }
        });

        ry_qc.setAdapter(qcBaseAdapter);


    }

    /**
     * Inflates the add-row layout against ry_qc without attaching it, and makes the whole view
     * call the listener.
     */
    private View getFooterView(int type, View.OnClickListener listener) {
        View view = getLayoutInflater().inflate(R.layout.qc_add_layout, ry_qc, false);
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * Loads the QTC formula list and rebuilds both row sets from the stored settings. If no
     * new-mode rows are stored, it creates a default set.
     */
    private void initData() {
        qtcFormulaSelectList = SettingManager.getInstance().getQtcFormulaList();

        // Each stored traditional setting becomes a row tagged with its bean and is shown the
        // sample text loaded in initView.
        if (systemSettingBean.getPatientQrCodeSettings() != null) {
            for (PatientQrCodeSettingBean item : systemSettingBean.getPatientQrCodeSettings()) {
                QrCodeSettingItemLayout qrCodeSettingItemLayout = new QrCodeSettingItemLayout(getContext(), item);
                qrCodeSettingItemLayout.setTag(item);
                qrCodeSettingItemLayout.setSampleContent(et_sample_content.getText().toString());
                layout_qrcode_setting.addView(qrCodeSettingItemLayout);
            }
        }

        // Stored new-mode beans are copied into display rows with empty content, keeping their
        // config type, required type and serial number.
        if (systemSettingBean.getPatientQcNewSettingBeans() != null && systemSettingBean.getPatientQcNewSettingBeans().size() > 0) {
            for (PatientQcNewSettingBean patientQcSettingBean : systemSettingBean.getPatientQcNewSettingBeans()) {
                qcInfoBeanList.add(new QcInfoBean(patientQcSettingBean.getPatientInfoConfigType(), patientQcSettingBean.getPatientInfoConfigMustType(), patientQcSettingBean.getSerialNumber(), ""));
                qcBaseAdapter.notifyDataSetChanged();
            }
        } else if (systemSettingBean.getPatientQcNewSettingBeans() == null || systemSettingBean.getPatientQcNewSettingBeans().size() == 0) {
            // 没有配置时，按必填项类型生成默认列表
            List<PatientQcNewSettingBean> patientQcMustList = new ArrayList<>();
            for (int i = 0; i < PatientSettingConfigEnum.PatientInfoConfigMustType.values().length; i++) {
                PatientQcNewSettingBean patientQcSettingBean = new PatientQcNewSettingBean();
                patientQcSettingBean.setSerialNumber(i);
                patientQcSettingBean.setPatientInfoConfigMustType(PatientSettingConfigEnum.PatientInfoConfigMustType.values()[i]);
                patientQcMustList.add(patientQcSettingBean);
            }
            systemSettingBean.setPatientQcNewSettingBeans(patientQcMustList);
            for (PatientQcNewSettingBean patientQcSettingBean : systemSettingBean.getPatientQcNewSettingBeans()) {
                qcInfoBeanList.add(new QcInfoBean(patientQcSettingBean.getPatientInfoConfigType(), patientQcSettingBean.getPatientInfoConfigMustType(), patientQcSettingBean.getSerialNumber(), ""));
                qcBaseAdapter.notifyDataSetChanged();
            }

        }
        // Registers this fragment to receive scan-gun data through notify.
        ObserverManager.getInstance().addObserver("notify_bluetooth_scan_gun_data", this);

    }

    /**
     * Opens the field picker in mode 1 and appends one new-mode row per chosen field, skipping
     * MIDDLE_NAME.
     */
    private void showQcConfigDialog() {
        QrcodeSettingDialog.newInstance().setButtonListener(1, new QrcodeSettingDialog.DialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog, List<PatientSettingConfigEnum.PatientInfoConfigType> mPatientInfoConfigTypeList) {
                for (PatientSettingConfigEnum.PatientInfoConfigType item : mPatientInfoConfigTypeList) {
                    PatientQcNewSettingBean patientQcSettingBean = new PatientQcNewSettingBean();
                    QcInfoBean qcInfoBean = new QcInfoBean();
                    if(item== PatientSettingConfigEnum.PatientInfoConfigType.MIDDLE_NAME){
                        continue;
                    }
                    qcInfoBean.setContent("");
                    // Each new row starts with serial number 0, so until that changes it receives
                    // the first piece of the split content, alongside any other row with serial 0.
                    qcInfoBean.setSerialNumber(0);
                    qcInfoBean.setConfigType(item);
                    patientQcSettingBean.setPatientInfoConfigType(item);
                    patientQcSettingBean.setSerialNumber(0);
                    // The bean goes into the stored QC list and the display row into the adapter
                    // in the same loop step. This keeps the two lists at equal length and in the
                    // same order for the delete handler.
                    SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQcNewSettingBeans().add(patientQcSettingBean);
                    qcBaseAdapter.addData(qcInfoBean);
                    qcBaseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {

            }
        }).show(getActivity());
    }


    /**
     * Starts a licence scan for the clicked label, doing nothing if that feature is already
     * licensed.
     */
    View.OnClickListener authOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.isSelected()){
                return;
            }
            // A device id is required because the expected licence string contains it; without
            // one, a toast is shown and no scan starts.
            if(TextUtils.isEmpty(AppManager.getDeviceUniqueId(getContext()))){
                ToastUtil.showToast(getContext(),R.string.setting_text_system_set_device_sn);
                return;
            }
            // requestCode stays -1 for an unknown view id, and the requestCode > 0 check then
            // skips the scan.
            int requestCode=-1;
            int id = v.getId();
            if (id == R.id.glassgo_supported) {
                requestCode=REQUEST_CODE_AUTH_GLASGOW;
            } else if (id == R.id.scp_supported) {
                requestCode=REQUEST_CODE_AUTH_SCP;
            } else if (id == R.id.dicom_supported) {
                requestCode=REQUEST_CODE_AUTH_DICOM;
            } else if (id == R.id.hl7_supported) {
                requestCode=REQUEST_CODE_AUTH_HL7;
            }
            if(requestCode>0){
                CommonActivity.startCommonActivityForResult(SettingSysDefendFragment.this, PageEnum.SCAN,null,requestCode);
            }
        }
    };

    /**
     * Decrypts the scanned code and compares it with "<licence value>_<device id>" for the feature
     * chosen by requestCode. For example, if a feature's getValue() were 4 and the device id were
     * "SN01", the decrypted text would have to be exactly "4_SN01".
     */
    private void checkAuthCode(int requestCode,String authCode){
        String base6Code = EncodeAES.decrypt(authCode);

        String deviceSn=AppManager.getDeviceUniqueId(getContext());

        // authNum stays empty for a request code outside the four licence codes; the second switch
        // then matches no case and nothing happens.
        String authNum="";
        switch (requestCode){
            case REQUEST_CODE_AUTH_GLASGOW:
                authNum=String.valueOf(SystemLicenseEnum.GLASGOW.getValue());
                break;
            case REQUEST_CODE_AUTH_SCP:
                authNum=String.valueOf(SystemLicenseEnum.SCP.getValue());
                break;
            case REQUEST_CODE_AUTH_DICOM:
                authNum=String.valueOf(SystemLicenseEnum.DICOM.getValue());
                break;
            case REQUEST_CODE_AUTH_HL7:
                authNum=String.valueOf(SystemLicenseEnum.HL7.getValue());
                break;
        }
        String tmpSourceCode=String.format("%s_%s",authNum,deviceSn);

        switch (requestCode){
            case REQUEST_CODE_AUTH_GLASGOW:
                if(tmpSourceCode.equals(base6Code)) {
                    String msg=String.format("%s %s","GLASGOW",getString(R.string.setting_text_sys_defend_supported_success));
                    ToastUtil.showToast(getContext(),msg);
                    glassgo_supported.setText(getString(R.string.setting_text_sys_defend_supported));
                    glassgo_supported.setSelected(true);
                    // On success, the label turns selected and supported, and the scanned code is
                    // saved unchanged, still encrypted, under the feature's own config key. On
                    // failure, only a toast is shown.
                    AppConfig.setConfig(getContext(),"appConfigGlasgow",authCode);
                }
                else {
                    String msg=String.format("%s %s","GLASGOW",getString(R.string.setting_text_sys_defend_supported_fail));
                    ToastUtil.showToast(getContext(),msg);
                }
                break;
            case REQUEST_CODE_AUTH_SCP:
                if(tmpSourceCode.equals(base6Code)){
                    String msg=String.format("%s %s","SCP",getString(R.string.setting_text_sys_defend_supported_success));
                    ToastUtil.showToast(getContext(),msg);
                    scp_supported.setText(getString(R.string.setting_text_sys_defend_supported));
                    scp_supported.setSelected(true);
                    AppConfig.setConfig(getContext(),"appConfigAuthScp",authCode);
                }
                else {
                    String msg=String.format("%s %s","SCP",getString(R.string.setting_text_sys_defend_supported_fail));
                    ToastUtil.showToast(getContext(),msg);
                }
                break;
            case REQUEST_CODE_AUTH_DICOM:
                if(tmpSourceCode.equals(base6Code)) {
                    String msg=String.format("%s %s","DICOM",getString(R.string.setting_text_sys_defend_supported_success));
                    ToastUtil.showToast(getContext(),msg);
                    dicom_supported.setText(getString(R.string.setting_text_sys_defend_supported));
                    dicom_supported.setSelected(true);
                    AppConfig.setConfig(getContext(),"appConfigAuthDicom",authCode);
                }
                else {
                    String msg=String.format("%s %s","DICOM",getString(R.string.setting_text_sys_defend_supported_fail));
                    ToastUtil.showToast(getContext(),msg);
                }
                break;
            case REQUEST_CODE_AUTH_HL7:
                if(tmpSourceCode.equals(base6Code)) {
                    String msg=String.format("%s %s","HL7",getString(R.string.setting_text_sys_defend_supported_success));
                    ToastUtil.showToast(getContext(),msg);
                    hl7_supported.setText(getString(R.string.setting_text_sys_defend_supported));
                    hl7_supported.setSelected(true);
                    AppConfig.setConfig(getContext(),"appConfigAuthHl7",authCode);
                }
                else {
                    String msg=String.format("%s %s","HL7",getString(R.string.setting_text_sys_defend_supported_fail));
                    ToastUtil.showToast(getContext(),msg);
                }
                break;
        }
    }


    /**
     * Handles only RESULT_OK results, so a cancelled scan leaves everything unchanged. The request
     * code decides whether the content is sample data or a licence code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN) {

                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
                // 处理扫描结果（在界面上显示）
                String scanContent = scanResult.getContents();
                KLog.d(String.format("摄像头1 scan内容:%s", scanContent));

                // Setting the text fires exampleTextChangedWatcher, which updates the traditional
                // rows; the cursor is then moved to the end.
                et_sample_content.setText(scanContent);
                et_sample_content.setSelection(et_sample_content.getText().toString().length());
                // Only new-QR mode parses the content into the QC rows.
                if (btn_new_qr.isSelected()) {
                    parseContentByNewQr(scanContent);
                }
            }
            else if(requestCode==REQUEST_CODE_AUTH_GLASGOW||requestCode==REQUEST_CODE_AUTH_SCP
                    ||requestCode==REQUEST_CODE_AUTH_HL7||requestCode==REQUEST_CODE_AUTH_DICOM){
                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
                String scanContent = scanResult.getContents();
                KLog.d(String.format("摄像头1 授权scan内容:%s", scanContent));
                checkAuthCode(requestCode,scanContent);
            }
        }
    }

    /**
     * Receives scan-gun data from ObserverManager: oldValue carries the tag "data" and newValue
     * the scanned string.
     */
    @Override
    public void notify(String key, Object oldValue, Object newValue) {
        if (key.equals("notify_bluetooth_scan_gun_data")) {
            if (oldValue.equals("data")) {
                String sampleContent = (String) newValue;
                et_sample_content.setText(sampleContent);
                et_sample_content.setSelection(et_sample_content.getText().toString().length());
                // Parsing is skipped while the fragment is paused, although the text field is
                // still updated.
                if (btn_new_qr.isSelected() && !isFragmentPause) {
                    parseContentByNewQr(sampleContent);
                }
            }
        }
    }

    /**
     * Chooses a decoding for the scanned text, splits it on the new-mode separator, and writes
     * each piece into the rows whose serial number equals the piece's index.
     */
    private void parseContentByNewQr(String sampleContent) {
        String scanWithISOCoding = null;
        String scanWithShiftjisCoding = null;
        try {
            // Builds two re-decoded candidates: the text's ISO-8859-1 bytes read as GB2312, and
            // its Shift_JIS bytes read as GB2312.
            scanWithISOCoding = new String(sampleContent.getBytes("ISO-8859-1"), "GB2312");
            scanWithShiftjisCoding = new String(sampleContent.getBytes("Shift_JIS"), "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean isISO = UniCodeUtil.checkISO(sampleContent);
        boolean checkShiftjis = UniCodeUtil.checkShiftjis(sampleContent);
        boolean checkGBK = UniCodeUtil.checkGBK(sampleContent);
        String dataChoose = sampleContent;
        // Checks run in priority order: an ISO result wins, then GBK keeps the text as it is, then
        // Shift_JIS. If none match, the original text is used.
        if (isISO) {
            dataChoose = scanWithISOCoding;
        } else if (checkGBK) {
            dataChoose = sampleContent;
        } else if (checkShiftjis) {
            dataChoose = scanWithShiftjisCoding;
        }

        KLog.d("parseContentByNewQr", scanWithISOCoding, scanWithShiftjisCoding, sampleContent, isISO, checkShiftjis, checkGBK);

        // An empty separator setting falls back to ";".
        String separator = systemSettingBean.getQrSeparatorType2();
        if (TextUtils.isEmpty(separator)) {
            separator = ";";
        }

        // String.split treats the separator as a regular expression and drops trailing empty
        // pieces; for example, "a;b;;" gives two pieces.
        List<String> contentList = Arrays.asList(dataChoose.split(separator));
        if (contentList != null) {
            // Piece i goes to every row with serial number i. Rows whose serial has no matching
            // piece keep their old content. With "Li;M;45", the serials 0, 1 and 2 get "Li", "M"
            // and "45".
            for (int i = 0; i < contentList.size(); i++) {
                for (int j = 0; j < qcInfoBeanList.size(); j++) {
                    if (qcInfoBeanList.get(j).getSerialNumber() == i) {
                        qcInfoBeanList.get(j).setContent(contentList.get(i));
                    }
                }
            }
            // Passes the same list back to the adapter so the updated contents are redrawn.
            qcBaseAdapter.setNewData(qcInfoBeanList);
        }
    }


}
