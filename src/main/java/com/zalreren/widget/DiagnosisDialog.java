/*
 * Presents ECG measurement results in a dialog docked to the right edge of the screen and lets a
 * user write a text conclusion, append terms from a grouped glossary or from search results, add
 * custom terms and attach a doctor signature. Callers get the shared static instance from
 * newInstance, configure it through chained setters, then call show. onCreateView reads those
 * settings once, so they must be set before showing. The measurement bean is both input and
 * output: it fills the result views and the conclusion text, and on dismiss initMesureResultBean
 * writes the edited lines back into it before the listener receives it. Lead work mode chooses
 * between an RR/HRV parameter table with charts and a per-item result list.
 */
package com.zalreren.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.common.activity.BaseSimpleActivity;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.AiResultDiagnosisBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.RRAnalysisResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.BitmapUtil;
import com.lib.common.util.Setting;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.utils.Const;
import com.zalreren.adapter.DiagnosisAdapter;
import com.zalreren.adapter.DiagnosisBean;
import com.zalreren.adapter.GlossaryDataAdapter;
import com.zalreren.adapter.GlossaryListDataAdapter;
import com.zalreren.manager.DiagnosisCustomLocalDao;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DiagnosisDialog extends DialogFragment {

    /**
     * Per-item result list, used only outside RR and HRV modes.
     */
    private RecyclerView rv_diagnosis;
    /**
     * Created only in the non-RR/HRV branch of initMeasureResult. It stays null in RR and HRV
     * modes, and isEditTextEmpty treats that as "not empty".
     */
    private DiagnosisAdapter diagnosisAdapter;

    /**
     * 诊断名词字典相关
     */
    private ExpandableListView expandableListView;
    /**
     * Glossary groups for the expandable tree. Index 0 is always the custom group that
     * initCustomData inserts, and onAddClickListener relies on that position.
     */
    private LinkedList<MinnesotaCodeBean> dataList;
    private GlossaryDataAdapter dataAdapter;

    private ListView listView;
    /**
     * Search results. The same list object is handed to glossaryListDataAdapter, so
     * getMatchGlossaryItem clears and refills it in place and then only a notify is needed.
     */
    private List<MinnesotaCodeItemBean> minnesotaCodeItemBeans;
    private GlossaryListDataAdapter glossaryListDataAdapter;

    /**
     * RR相关
     */
    private LinearLayout layout_rrImage;
    private LinearLayout layout_anomalous;
    private ImageView image_RRInterval;
    private ImageView image_RRIntervalDifference;
    private ImageView image_RRFrequencyDomain;

    private EditText et_diagnosis_result;
    private ImageView iv_sign_doctor;
    private EditText et_glossary;
    private TextView btn_clear;
    private TextView btn_sign;

    /**
     * Shared by newInstance, by show, and as the return value of every setter. onDestroy clears
     * it, so a chain started after destruction gets null back.
     */
    private static DiagnosisDialog instance;
    /**
     * Used as the fragment tag in show.
     */
    private static String TAG="DiagnosisDialog";
    /**
     * Controls whether the conclusion can be typed into, whether the sign and clear buttons show,
     * whether glossary clicks append text, and whether onDismiss reports back at all.
     */
    private boolean editAble;
    /**
     * Passed to DiagnosisAdapter when initMeasureResult builds it. Changing it after the view
     * exists has no effect on that adapter.
     */
    private boolean editDataAble;
    /**
     * Supplies the AI and RR results for display. It may be created here by the signature callback
     * or by initMesureResultBean, and it is what the listener receives.
     */
    private MacureResultBean measureResult;
    private DialogListener mButtonClickListener;
    /**
     * Supplies the lead type, which trims the item list, and the diagnostic state checked by
     * getSignByUserId.
     */
    private PatientCaseBean mPatientCaseBean;
    private EcgSettingConfigEnum.LeadWorkModeType mLeadWorkModeType;//当前机器工作模式
    /**
     * Fraction of Util.SCREEN_WIDTH used for the dialog width. onStart raises it to 0.9 for RR
     * mode with RR data, and the raised value persists for later onStart calls on this instance.
     */
    private float mWidthPercent = 0.6f;
    /**
     * Reported to the listener as isSave. Only the OK button sets it, so dismissing any other way
     * reports false.
     */
    private boolean mIsClickOk=false;//是否点击OK按钮
    private boolean mIsNurse;//是否护士
    /**
     * Overlay shown while the soft keyboard is up, so that a tap outside the text fields hides the
     * keyboard.
     */
    private View view_cover;//遮罩

    public interface DialogListener{
        /**
         * isSave is true only when the dialog was closed through the OK button.
         */
        void onDialogPositiveClick(DialogFragment dialog, MacureResultBean measureResultBean,boolean isSave);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * 判断输入框是否为空
     */
    private boolean isEditTextEmpty(){
        // In RR/HRV mode there is no adapter, so the method returns false and OK proceeds. A null
        // data list counts as empty, and a single DiagnosisBean reporting empty text makes the
        // whole result true.
        if(diagnosisAdapter==null){
            return false;
        }
        List<DiagnosisBean> dataList = diagnosisAdapter.getData();
        if(dataList==null){
            return true;
        }
        boolean isEmpty=false;
        for (int i = 0; i <dataList.size() ; i++) {
            if (dataList.get(i).isEmptyText()){
                isEmpty=true;
            }
        }
        return isEmpty;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for OK, back and outside touches alike. The text is empty and no bean exists when
        // there is nothing to save. Once the view has been created, initMesureResultBean has
        // already filled measureResult, so in practice the editAble check is what stops the
        // callback.
        super.onDismiss(dialog);
        if (TextUtils.isEmpty(et_diagnosis_result.getText().toString().trim())){
            if (measureResult==null){
                return;
            }
        }
        if (!editAble) {
            return;
        }
        // Rebuilds the diagnosis code list from the current text so the listener sees the edited
        // conclusion rather than the one loaded at creation.
        initMesureResultBean();
        if (mButtonClickListener != null) {
            mButtonClickListener.onDialogPositiveClick(instance, measureResult,mIsClickOk);
        }
    }

    /**
     * Reuses the existing instance until onDestroy clears it, so fields set in an earlier session
     * carry over while the fragment lives.
     */
    public static DiagnosisDialog newInstance() {
        if (instance == null) {
            instance = new DiagnosisDialog();
        }
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root are ignored. The window size
        // is set in onStart instead.
        View rootView = inflater.inflate(R.layout.preview_diagnosis_dialog, null, false);
        TextView btn_ok = rootView.findViewById(R.id.btn_ok);
        btn_clear = rootView.findViewById(R.id.btn_clear);
        btn_sign = rootView.findViewById(R.id.btn_sign);
        LinearLayout layout_root = rootView.findViewById(R.id.layout_root);
        et_diagnosis_result = rootView.findViewById(R.id.et_diagnosis_result);
        iv_sign_doctor = rootView.findViewById(R.id.iv_sign_doctor);
        et_glossary = rootView.findViewById(R.id.et_glossary);
        expandableListView = rootView.findViewById(R.id.expandableListView);
        listView = rootView.findViewById(R.id.listView);
        layout_rrImage = rootView.findViewById(R.id.layout_rrImage);
        layout_anomalous = layout_root.findViewById(R.id.layout_anomalous);
        image_RRInterval = rootView.findViewById(R.id.image_RRInterval);
        image_RRIntervalDifference = rootView.findViewById(R.id.image_RRIntervalDifference);
        image_RRFrequencyDomain = rootView.findViewById(R.id.image_RRFrequencyDomain);
        view_cover = rootView.findViewById(R.id.view_cover);

        TextView btn_search_glossary = rootView.findViewById(R.id.btn_search_glossary);
        TextView btn_add_glossary = rootView.findViewById(R.id.btn_add_glossary);

        rv_diagnosis=rootView.findViewById(R.id.rv_diagnosis);

        //添加电子签名按钮
        btn_sign.setVisibility(View.VISIBLE);

        btn_ok.setOnClickListener(onOkClickListener);
        btn_clear.setOnClickListener(onClearClickListener);
        btn_sign.setOnClickListener(onSignClickListener);
        btn_add_glossary.setOnClickListener(onAddClickListener);
        btn_search_glossary.setOnClickListener(onSearchClickListener);
        view_cover.setOnClickListener(onHideSoftClickListener);

        // Order matters. initMeasureResult fills the conclusion text from the AI result, and
        // initMesureResultBean then reads that text back into measureResult, creating the bean if
        // none was given. initRRImage runs last and reads measureResult.
        initMeasureResult();
        initMesureResultBean();
        initCustomData();
        initRRImage();

        // Removing the key listener stops typing but keeps the text visible and selectable.
        if (!editAble){
            et_diagnosis_result.setKeyListener(null);
            btn_sign.setVisibility(View.GONE);
            btn_clear.setVisibility(View.GONE);
        }
        // Nurse mode hides the conclusion and the signature, but only when Setting.CARDIOT is on.
        if (mIsNurse&&Setting.CARDIOT){
            et_diagnosis_result.setVisibility(View.INVISIBLE);
            iv_sign_doctor.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Must be called before the view is created, because only onCreateView reads mIsNurse.
     */
    public DiagnosisDialog setIsNurse(boolean isNurse){
        mIsNurse=isNurse;
        return instance;
    }
    /**
     * Uses the right-to-left animation style when attached to an activity, and falls back to the
     * default dialog otherwise.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            return new Dialog(getActivity(), R.style.dialogAnim_right_left);
        } else {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        // Example: with SCREEN_WIDTH 1920 the default gives 1152 px, and RR mode with data gives
        // 1728 px. The window fills the full height and is docked to the end edge.
        super.onStart();
        //设置对话框窗口大小
        if (measureResult != null && measureResult.getRrAnalysisResultBean() != null && mLeadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
            mWidthPercent = 0.9f;
        }
        int width = (int) (Util.SCREEN_WIDTH * mWidthPercent);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setGravity(Gravity.END);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
    }
    /**
     * Installed here rather than in onCreateView because the dialog window and its decor view are
     * needed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSoftInputListener();
    }

    /**
     * 初始化软键盘出现显示隐藏监听
     */
    private void initSoftInputListener() {
        // Fires on every layout pass, including when the keyboard resizes the window. The check is
        // posted so it runs after that pass settles.
        getDialog().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getDialog().getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (Util.isSoftShowing(getActivity())) {
                            //软键盘弹出
                            view_cover.setVisibility(View.VISIBLE);
                        } else {
                            //软键盘关闭
                            view_cover.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // While the keyboard is up, every touch on the decor is consumed. ACTION_DOWN hides the
        // cover and the keyboard. With no keyboard it returns false, so normal touch handling
        // continues.
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Util.isSoftShowing(getActivity())) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view_cover.setVisibility(View.GONE);
                        if (getDialog().getCurrentFocus() != null && getDialog().getCurrentFocus().getWindowToken() != null) {
                            inputMethodManager.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 点击确定按钮事件
     */
    private View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mIsClickOk must be set before dismiss, because onDismiss reads it synchronously to
            // pass isSave. Const.btn_ok is a global flag that is set alongside it.
            if (!isEditTextEmpty()) {
                mIsClickOk=true;
                Const.btn_ok = true;
                dismiss();
            } else {
                ToastUtil.showToast(getContext(),getString(R.string.preview_text_diagnosis_input_empty));

            }
        }
    };

    /**
     * 点击清空按钮事件
     */
    private View.OnClickListener onClearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing et_glossary fires its TextWatcher, which switches back from search results
            // to the glossary tree.
            if (et_diagnosis_result!=null){
                et_diagnosis_result.setText("");
            }

            if (et_glossary!=null){
                et_glossary.setText("");
            }
        }
    };

    /**
     * 点击遮罩隐藏软键盘
     */
    private View.OnClickListener onHideSoftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same effect as ACTION_DOWN in the decor touch listener, for taps that land on the
            // cover itself.
            view_cover.setVisibility(View.GONE);
            if (getDialog().getCurrentFocus() != null && getDialog().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * 设置可编辑状态
     *
     * @param editAble
     */
    public DiagnosisDialog setEditAble(boolean editAble) {
        // Before the view exists, only the flag is stored and onCreateView applies it. Afterwards
        // it toggles enabled state and button visibility directly. Returns the shared instance
        // rather than this.
        this.editAble = editAble;
        if (et_diagnosis_result!=null){
            et_diagnosis_result.setEnabled(editAble);

            if(editAble){
                btn_sign.setVisibility(View.VISIBLE);
                btn_clear.setVisibility(View.VISIBLE);
            }else{
                btn_sign.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
            }
        }

        return instance;
    }

    /**
     * @param editDataAble
     *
     * 设置是否可操作数据，RV
     */
    public DiagnosisDialog setEditDataAble(boolean editDataAble){
        // Has an effect only if set before show, since the flag is read when the adapter is built.
        this.editDataAble=editDataAble;
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static lets the next newInstance create a fresh dialog with default fields.
        instance = null;
    }


    /**
     * 设置按钮点击监听
     */
    public DiagnosisDialog setButtonListener(DialogListener buttonListener) {
        this.mButtonClickListener = buttonListener;
        return instance;
    }


    /**
     * 点击签名按钮事件
     */
    private View.OnClickListener onSignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens DoctorSignDialog with the current bean. A positive result shows the bitmap and
            // stores its bytes; a null bitmap stores null, which clears the signature. Missing
            // bean or AI bean objects are created first, and initMesureResultBean later keeps that
            // AiResultBean, so the signature survives dismiss.
            if (getActivity() != null) {
                DoctorSignDialog.newInstance().setMacureResultBean(measureResult).setButtonListener(new DoctorSignDialog.DialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog, Bitmap signBitmap) {
                        iv_sign_doctor.setImageBitmap(signBitmap);
                        byte[] signPicture = null;
                        if (signBitmap != null) {
                            signPicture = BitmapUtil.bmpToByteArray(signBitmap);
                        }
                        //将签名数据保存
                        if (measureResult == null) {
                            measureResult = new MacureResultBean();
                        }
                        if (measureResult.getAiResultBean()==null){
                            AiResultBean aiResultBean = new AiResultBean();
                            measureResult.setAiResultBean(aiResultBean);
                        }
                        measureResult.getAiResultBean().setSignPicture(signPicture);
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {

                    }
                })
                        .show((BaseSimpleActivity) getActivity());
            }
        }
    };

    public MacureResultBean getMeasureResult() {
        return measureResult;
    }

    /**
     * Must be set before show, because initMeasureResult, initMesureResultBean and initRRImage
     * read it during onCreateView.
     */
    public DiagnosisDialog setMeasureResult(MacureResultBean measureResult) {
        this.measureResult = measureResult;
        return instance;
    }

    public DiagnosisDialog setPatientCaseBean(PatientCaseBean patientCaseBean) {
        this.mPatientCaseBean = patientCaseBean;
        return instance;
    }

    /**
     * Selects RR/HRV table versus item list, the wider window, and whether the RR charts appear.
     */
    public DiagnosisDialog setLeadWorkMode(EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType) {
        this.mLeadWorkModeType = leadWorkModeType;
        return instance;
    }

    /**
     * 初始化机算结果界面显示
     */

    @RequiresApi(api = Build.VERSION_CODES.O)
    @SuppressLint("DefaultLocale")
    private void initMeasureResult() {
        // 获取 ai测量结果
        AiResultBean aiResultBean = null;
        // 获取 RR分析结果
        RRAnalysisResultBean rrAnalysisResultBean = null;

        // Without a bean both results stay null. The table then shows labels only and the
        // conclusion starts empty.
        if (measureResult != null) {
            aiResultBean = measureResult.getAiResultBean();
            rrAnalysisResultBean = measureResult.getRrAnalysisResultBean();
        }
        StringBuilder stringBuilder = new StringBuilder();
        List<DiagnosisBean> mDiagnosisBeanList=new ArrayList<>();
        // RR and HRV modes show a label/value table in layout_anomalous. Every other mode,
        // including null, uses the RecyclerView.
        if (mLeadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR || mLeadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV) {
            // 参数类型的机算结果显示
            String leftItems = "";
            // RR uses 16 labels. HRV adds NN50 and PNN50 for 18. The value lines built below
            // follow the same order and count.
            if (mLeadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                leftItems = String.format("%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n",
                        getString(R.string.preview_text_diagnosis_rr_time),
                        getString(R.string.preview_text_diagnosis_rr_total_blogs),
                        getString(R.string.preview_text_diagnosis_rr_heartrate),
                        getString(R.string.preview_text_diagnosis_rr_mean_interval),
                        getString(R.string.preview_text_diagnosis_rr_max_interval),
                        getString(R.string.preview_text_diagnosis_rr_min_interval),
                        getString(R.string.preview_text_diagnosis_rr_max_min),
                        "SDNN",
                        "RMSSD",
                        getString(R.string.preview_text_diagnosis_rr_total_power),
                        "VLF",
                        "LF",
                        "LFnorm",
                        "HF",
                        "HFnorm",
                        "LF/HF");
            } else {
                leftItems = String.format("%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n" +
                                "%s\n",
                        getString(R.string.preview_text_diagnosis_rr_time),
                        getString(R.string.preview_text_diagnosis_rr_total_blogs),
                        getString(R.string.preview_text_diagnosis_rr_heartrate),
                        getString(R.string.preview_text_diagnosis_rr_mean_interval),
                        getString(R.string.preview_text_diagnosis_rr_max_interval),
                        getString(R.string.preview_text_diagnosis_rr_min_interval),
                        getString(R.string.preview_text_diagnosis_rr_max_min),
                        "SDNN",
                        "RMSSD",
                        getString(R.string.preview_text_diagnosis_rr_total_power),
                        "VLF",
                        "LF",
                        "LFnorm",
                        "HF",
                        "HFnorm",
                        "LF/HF",
                        "NN50",
                        "PNN50");
            }
            if (aiResultBean == null) {
                et_diagnosis_result.setText("");
            }
            // Each append adds one value line matching one label line. Adding or removing a row
            // here requires the same change to the label format above.
            if (rrAnalysisResultBean != null) {
                int macureTime = rrAnalysisResultBean.getMacureTime();
                stringBuilder.append(String.format(" %d %s", macureTime, getString(R.string.preview_text_diagnosis_rr_second)));
                stringBuilder.append("\n");
                // Guards against dividing by a zero or negative mean interval. It prints 0 beats
                // and "- -" bpm instead.
                if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                    stringBuilder.append(String.format(" %d ", 0));
                    stringBuilder.append("\n");
                    stringBuilder.append(String.format(" %s bpm", "- -"));
                    stringBuilder.append("\n");
                } else {
                    // Beats equal seconds divided by the mean interval in ms, times 1000. Example:
                    // 60 s at 800 ms gives 60 / 800 * 1000 = 75. The int cast truncates.
                    stringBuilder.append(String.format(" %d ", (int) (macureTime / rrAnalysisResultBean.getMEAN_RR_interval() * 1000)));
                    stringBuilder.append("\n");
                    // Example: 60000 / 800 ms gives 75 bpm. A 700 ms mean gives 85.7, shown as 85.
                    stringBuilder.append(String.format(" %d bpm", (int) (1000 * 60 / rrAnalysisResultBean.getMEAN_RR_interval())));
                    stringBuilder.append("\n");
                }
                stringBuilder.append(String.format(" %.0f ms", rrAnalysisResultBean.getMEAN_RR_interval()));
                stringBuilder.append("\n");
                stringBuilder.append(String.format(" %.0f ms", rrAnalysisResultBean.getMAX_RR_interval()));
                stringBuilder.append("\n");
                stringBuilder.append(String.format(" %.0f ms", rrAnalysisResultBean.getMIN_RR_interval()));
                stringBuilder.append("\n");
                // The guard tests the mean interval, while the ratio divides max by min. Example:
                // 1000 / 600 ms prints 1.667.
                if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                    stringBuilder.append(String.format("  %.1f ", 0f));
                    stringBuilder.append("\n");
                } else {
                    stringBuilder.append(String.format("  %.3f ", rrAnalysisResultBean.getMAX_RR_interval() / rrAnalysisResultBean.getMIN_RR_interval()));
                    stringBuilder.append("\n");
                }
                stringBuilder.append(String.format("  %.3f ms", rrAnalysisResultBean.getSDNN()));//SDNN，所有NN间期的标准差
                stringBuilder.append("\n");
                stringBuilder.append(String.format("  %.3f ms", rrAnalysisResultBean.getRMSSD()));//RMSSD
                stringBuilder.append("\n");

                // Total power is the sum of ULF, VLF, LF and HF. The VLF row that follows shows
                // VLF alone.
                stringBuilder.append(String.format("  %.3f ms*ms", rrAnalysisResultBean.getULF()+rrAnalysisResultBean.getVLF()+rrAnalysisResultBean.getLF()+rrAnalysisResultBean.getHF()));//总功率
                stringBuilder.append("\n");
                stringBuilder.append(String.format("  %.3f ms*ms", rrAnalysisResultBean.getVLF()));
                stringBuilder.append("\n");
                stringBuilder.append(String.format("  %.3f ms*ms", rrAnalysisResultBean.getLF()));
                stringBuilder.append("\n");
                stringBuilder.append(String.format("  %.3f nu", rrAnalysisResultBean.getLF_norm()));
                stringBuilder.append("\n");
                stringBuilder.append(String.format("  %.3f ms*ms", rrAnalysisResultBean.getHF()));
                stringBuilder.append("\n");
                stringBuilder.append(String.format("  %.3f mnu", rrAnalysisResultBean.getHF_norm()));
                stringBuilder.append("\n");
                stringBuilder.append(String.format("  %.3f ", rrAnalysisResultBean.getRatio_LF_HF()));
                stringBuilder.append("\n");
                // These two rows exist only in HRV mode, matching the two extra HRV labels.
                if (mLeadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV) {
                    stringBuilder.append(String.format("  %d ", rrAnalysisResultBean.getNN50()));
                    stringBuilder.append("\n");
                    stringBuilder.append(String.format("  %.3f ", rrAnalysisResultBean.getPNN50()));
                    stringBuilder.append("\n");
                }
            }
            // split drops the trailing empty string, so each array has exactly one entry per row.
            String[] leftItemsArr = leftItems.split("\n");
            String[] itemResultArr = stringBuilder.toString().split("\n");
            // Clears earlier rows so recreating the view does not duplicate them.
            layout_anomalous.removeAllViews();
            for (int i = 0; i < leftItemsArr.length; i++) {
                View view = View.inflate(getContext(), R.layout.layout_item_anomalous, null);
                TextView leftTestView = view.findViewById(R.id.anomalousResultName);
                TextView rightTextView = view.findViewById(R.id.anomalousResultValue);
                leftTestView.setText(leftItemsArr[i]);
                // With no RR data the value string is empty and splits to a single blank entry, so
                // values are left unset. With data, the counts match the labels and index i stays
                // in range.
                if (itemResultArr.length > 1) {
                    rightTextView.setText(itemResultArr[i]);
                }
                layout_anomalous.addView(view);
            }
        } else {
            rv_diagnosis.setVisibility(View.VISIBLE);
            // 获取机算结果项
            List<String> mDiagnosisResultItemList = Arrays.asList(getContext().getResources().getStringArray(R.array.array_new_macure_explanin));
            String[] resultUnit = getContext().getResources().getStringArray(R.array.array_new_macure_unit);
            List<String> mDiagnosisResultTitleList = Arrays.asList(getContext().getResources().getStringArray(R.array.array_new_macure_titile));
            List<String> mDiagnosisResultUnitList = Arrays.asList(resultUnit);
            if (aiResultBean == null) {
                //如果ai结论为空则清空诊断结果
                if (et_diagnosis_result != null) {
                    et_diagnosis_result.setText("");
                }
            }


            /**
             * 构建项目测量
             */
            EcgSettingConfigEnum.LeadType leadType = null;
            if (mPatientCaseBean != null) {
                leadType = mPatientCaseBean.getCheckCaseLeadType();
            }

            // 6-lead cases keep the first 6 items and 9-lead cases the first 8. Any other or null
            // lead type keeps the full array.
            if (leadType == EcgSettingConfigEnum.LeadType.LEAD_6) {
                if (mDiagnosisResultItemList.size() > 6) {
                    mDiagnosisResultItemList = mDiagnosisResultItemList.subList(0, 6);
                }
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_9) {
                if (mDiagnosisResultItemList.size() > 8) {
                    mDiagnosisResultItemList = mDiagnosisResultItemList.subList(0, 8);
                }
            }
            for (int i = 0; i < mDiagnosisResultItemList.size(); i++) {
                // Each row gets a 1-based index and shares the same aiResultBean, which may be
                // null. editAble decides whether the row can be edited.
                mDiagnosisBeanList.add(new DiagnosisBean(mDiagnosisResultTitleList.get(i),mDiagnosisResultUnitList.get(i),aiResultBean,false,i+1,editAble));
            }
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
            diagnosisAdapter = new DiagnosisAdapter(mDiagnosisBeanList,editDataAble,getActivity());
            rv_diagnosis.setLayoutManager(mLayoutManager);
            rv_diagnosis.setAdapter(diagnosisAdapter);
        }

        // 如果存在机算诊断结果则填充到诊断结果框
        if (aiResultBean != null) {
            StringBuilder diagnosisResultStr = new StringBuilder();
            List<String> diagnosisResultStrList;
            if (measureResult.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
                //格拉斯高机算结论
                diagnosisResultStrList = EcgDataManager.getInstance().get_glasgowDiagnosisResult(getActivity(), aiResultBean);
            } else {
                diagnosisResultStrList = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
            }
            for (String value : diagnosisResultStrList) {
                diagnosisResultStr.append(value);
                diagnosisResultStr.append("\n");
            }
            String diagnoseResult = diagnosisResultStr.toString();
            et_diagnosis_result.setText(diagnoseResult);
            // Puts the cursor at the end so typing continues after the loaded conclusion.
            et_diagnosis_result.setSelection(diagnoseResult.length());

            // Restores a previously saved signature. Undecodable bytes give a null bitmap and
            // leave the view unchanged.
            if (aiResultBean.getSignPicture() != null) {
                Bitmap bitmap = BitmapUtil.bytesToBimap(aiResultBean.getSignPicture());
                if (bitmap != null) {
                    iv_sign_doctor.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Turns the conclusion text into the AI bean's diagnosis code list and its "JSON:"-prefixed
     * string. The text is trimmed and split on newlines, one item per line: "A\nB\n" gives titles
     * A and B, and empty text gives one item with an empty title. An existing
     * AiResultDiagnosisBean is reused, so only its code list is replaced.
     */
    private void initMesureResultBean() {
        //赋值AI诊断结论
        AiResultDiagnosisBean aiResultDiagnosisBean = null;
        if (measureResult != null && measureResult.getAiResultBean() != null) {
            aiResultDiagnosisBean = measureResult.getAiResultBean().getAiResultDiagnosisBean();
        }
        if (aiResultDiagnosisBean == null) {
            aiResultDiagnosisBean = new AiResultDiagnosisBean();
        }
        List<MinnesotaCodeItemBean> diagnosisList = new LinkedList<>();
        String[] diagnosisArr = et_diagnosis_result.getText().toString().trim().split("\n");
        for (int i = 0; i < diagnosisArr.length; i++) {
            MinnesotaCodeItemBean itemBean = new MinnesotaCodeItemBean();
            itemBean.setTitle(diagnosisArr[i]);
            diagnosisList.add(itemBean);
        }
        aiResultDiagnosisBean.setDiagnosisCode(diagnosisList);
        String json = String.format("JSON:%s", AiResultDiagnosisBean.makeJson(aiResultDiagnosisBean));

        // Missing containers are created so the text is never dropped. This is how measureResult
        // becomes non-null after onCreateView even when none was passed in.
        if (measureResult == null) {
            measureResult = new MacureResultBean();
        }
        if (measureResult.getAiResultBean() == null) {
            AiResultBean aiResultBean = new AiResultBean();
            measureResult.setAiResultBean(aiResultBean);
            measureResult.getAiResultBean().setArrDiagnosis(json);
            measureResult.getAiResultBean().setAiResultDiagnosisBean(aiResultDiagnosisBean);
        }
        if (measureResult != null && measureResult.getAiResultBean() != null) {
            measureResult.getAiResultBean().setAiResultDiagnosisBean(aiResultDiagnosisBean);
            measureResult.getAiResultBean().setArrDiagnosis(json);
        }

        // Defaults a missing result type so later comparisons, like the Glasgow check in
        // initMeasureResult, see a concrete value.
        if (measureResult != null && measureResult.getEcgMacureResultEnum() == null) {
            //如果为null，设置为普通结论
            measureResult.setEcgMacureResultEnum(EcgMacureResultEnum.TYPE_NONE);
        }
    }

    /**
     * 初始化RR图像显示
     */
    private void initRRImage() {
        // Charts appear only in RR mode with RR data. HRV and other modes hide the block even when
        // data exists.
        if (measureResult != null && measureResult.getRrAnalysisResultBean() != null) {
            // have data
            if (mLeadWorkModeType != EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                layout_rrImage.setVisibility(View.GONE);
                return;
            }
            layout_rrImage.setVisibility(View.VISIBLE);
            // Posting defers drawing until after layout, so getWidth and getHeight return measured
            // sizes rather than 0 when the bitmaps are rendered.
            image_RRInterval.post(() -> {
                Bitmap bitmap = EcgDataManager.getInstance().getRRIntervalImage(getActivity(), measureResult.getRrAnalysisResultBean(), image_RRInterval.getWidth(), image_RRInterval.getHeight(), false, false);
                image_RRInterval.setImageBitmap(bitmap);
            });
            image_RRIntervalDifference.post(() -> {
                Bitmap bitmap = EcgDataManager.getInstance().getRRIntervalDifferenceImage(getActivity(), measureResult.getRrAnalysisResultBean(), image_RRIntervalDifference.getWidth(), image_RRIntervalDifference.getHeight(), false, false);
                image_RRIntervalDifference.setImageBitmap(bitmap);
            });
            image_RRFrequencyDomain.post(() -> {
                Bitmap bitmap = EcgDataManager.getInstance().getRRFrequencyDomainImage(getActivity(),measureResult.getRrAnalysisResultBean(),image_RRFrequencyDomain.getWidth(),image_RRFrequencyDomain.getHeight(),false,false);
                image_RRFrequencyDomain.setImageBitmap(bitmap);
            });
        } else {
            // have nodata
            layout_rrImage.setVisibility(View.GONE);
        }
    }

    private void initCustomData() {
        // Builds the custom-terms group and puts it first with addFirst, which is what makes index
        // 0 the custom group.
        MinnesotaCodeBean minnesotaCodeBean = new MinnesotaCodeBean();
        minnesotaCodeBean.setGroupName(getString(R.string.preview_text_diagnosis_custom));
        minnesotaCodeBean.setDataList(EcgDataManager.getInstance().getDiagnosisCustom());
        dataList = EcgDataManager.getInstance().getMinnesotaCodeList();
        dataList.addFirst(minnesotaCodeBean);
        dataAdapter = new GlossaryDataAdapter(getContext(), dataList);
        expandableListView.setAdapter(dataAdapter);
        // The indicator view is found by its group-position tag. The adapter's select map records
        // open groups, and the icon flips to match. Returning false lets the list still expand or
        // collapse. If no view carries the tag, only the expansion happens.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ImageView iv_status = expandableListView.findViewWithTag(groupPosition);
                if (iv_status != null) {
                    if (dataAdapter.getSelectMaps().containsKey(groupPosition)) {
                        iv_status.setImageResource(R.drawable.app_icon_menu_open);
                        dataAdapter.selectGroup(false, groupPosition);
                    } else {
                        iv_status.setImageResource(R.drawable.app_icon_menu_close);
                        dataAdapter.selectGroup(true, groupPosition);
                    }
                }
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Read-only dialogs ignore term clicks. Otherwise the term is appended on a new
                // line. On empty text this gives "\nTitle", and the leading newline is removed
                // later by the trim in initMesureResultBean.
                if (!editAble){
                    return false;
                }
                MinnesotaCodeItemBean item = dataList.get(groupPosition).getDataList().get(childPosition);
                String diagnoseResult = et_diagnosis_result.getText().toString().trim();
                diagnoseResult = String.format(Locale.CHINA, "%s\n%s", diagnoseResult, item.getTitle());
                et_diagnosis_result.setText(diagnoseResult);
                et_diagnosis_result.setSelection(diagnoseResult.length());
                return false;
            }
        });

        minnesotaCodeItemBeans = new ArrayList<>();
        glossaryListDataAdapter = new GlossaryListDataAdapter(getContext(), minnesotaCodeItemBeans);
        listView.setAdapter(glossaryListDataAdapter);
        // Same append rule as child clicks, but the item comes from the search result list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!editAble){
                return ;
            }
            MinnesotaCodeItemBean diagnosisCustom = minnesotaCodeItemBeans.get(position);
            String diagnoseResult = et_diagnosis_result.getText().toString().trim();
            diagnoseResult = String.format(Locale.CHINA, "%s\n%s", diagnoseResult, diagnosisCustom.getTitle());
            et_diagnosis_result.setText(diagnoseResult);
            et_diagnosis_result.setSelection(diagnoseResult.length());
        });

        et_glossary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty box switches back to the tree. Non-empty text keeps the current
                // view until the search button is pressed.
                if (s.toString().length() == 0) {
                    listView.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 点击搜索术语按钮事件
     */
    private View.OnClickListener onSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Empty input shows the empty-input toast and leaves the result list untouched.
            if (TextUtils.isEmpty(et_glossary.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(),R.string.preview_text_diagnosis_input_empty);
                return;
            }
            // 隐藏软键盘
            if (getActivity() != null) {
                Util.closeSoftInput(getActivity());
            }
            getMatchGlossaryItem(et_glossary.getText().toString());
            glossaryListDataAdapter.notifyDataSetChanged();

            // The result list is shown only when something matched, and the tree stays visible
            // otherwise. The adapter is notified of the refilled list above.
            if (minnesotaCodeItemBeans.size() == 0) {
                ToastUtil.showToast(BaseApplication.getInstance(),R.string.preview_text_diagnosis_search_empty);
            } else {
                expandableListView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 点击添加术语按钮事件
     */
    private View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty input is rejected with the same toast as search.
            String title = et_glossary.getText().toString();
            if (TextUtils.isEmpty(title)) {
                ToastUtil.showToast(BaseApplication.getInstance(),R.string.preview_text_diagnosis_input_empty);
                return;
            }
            // 隐藏软键盘
            if (getActivity() != null) {
                Util.closeSoftInput(getActivity());
            }

            MinnesotaCodeItemBean customItemBean = new MinnesotaCodeItemBean();
            customItemBean.setTitle(et_glossary.getText().toString());
            // The term is stored through the DAO and also appended to group 0 in memory, so it
            // shows up without reloading. Nothing here checks for an existing title, so repeating
            // the same text adds another row to group 0.
            DiagnosisCustomLocalDao.insertDiagnosisCustom(customItemBean);

            dataList.get(0).getDataList().add(customItemBean);
            dataAdapter.notifyDataSetChanged();

            //人工展开自定义分组
            expandableListView.expandGroup(0);
            ImageView iv_status = expandableListView.findViewWithTag(0);
            if (iv_status != null) {
                iv_status.setImageResource(R.drawable.app_icon_menu_close);
                dataAdapter.selectGroup(true, 0);
            }
        }
    };

    /**
     * 显示弹框
     */
    public void show(BaseSimpleActivity baseSimpleActivity) {
        // Skips when destroyed or already added. showNow commits immediately, so isAdded is true
        // right after and a second call does nothing.
        if (instance != null && !instance.isAdded()) {
            showNow(baseSimpleActivity.getSupportFragmentManager(), TAG);
        }
    }

    /**
     * 根据搜索内容匹配选项
     */
    private void getMatchGlossaryItem(String keyWords) {
        // Searches every group, including the custom one. The match is a substring test in either
        // direction: keyword "AB" matches title "ABC" and also title "A". An empty title is
        // contained in any keyword, so it always matches.
        minnesotaCodeItemBeans.clear();
        for (MinnesotaCodeBean minnesotaCodeBean : dataList) {
            for (MinnesotaCodeItemBean minnesotaCodeItemBean : minnesotaCodeBean.getDataList()) {
                if (keyWords.contains(minnesotaCodeItemBean.getTitle()) || minnesotaCodeItemBean.getTitle().contains(keyWords)) {
                    minnesotaCodeItemBeans.add(minnesotaCodeItemBean);
                }
            }
        }
    }

    public boolean isEditDataAble() {
        return editDataAble;
    }

    /**
     * 根据医生id获取医生电子签名
     */
    public void getSignByUserId(String userId) {
        // mPatientCaseBean must be set before calling, since it is dereferenced without a null
        // check. Nothing is fetched unless the case is in the diagnosed state.
        if (mPatientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
            //已诊断时获取用户签名
            RemoteDiagnosisManager.getInstance().getUserSign(userId, new CallBackCommon() {
                @Override
                public void callBackSuccess(Object o) {
                    super.callBackSuccess(o);
                    String signPictureBase64 = (String) o;
                    try {
                        // Drops any prefix before the first comma, such as a data-URI header. When
                        // there is no comma, parts[1] throws, the exception is caught, and the
                        // whole string is decoded as is.
                        String[] parts = signPictureBase64.split(",");
                        signPictureBase64 = parts[1];
                    } catch (Exception e) {

                    }
                    Bitmap signBitmap = null;

                    // java.util.Base64 exists only from API 26. On older devices signBitmap stays
                    // null and the view keeps its current image.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        signBitmap = BitmapUtil.bytesToBimap(Base64.getDecoder().decode(signPictureBase64));
                    }

                    if (signBitmap != null) {
                        iv_sign_doctor.setImageBitmap(signBitmap);
                    }

                }

                @Override
                public void callBackFail(Object o) {
                    // A failed fetch only runs the base callback and leaves the signature view
                    // unchanged.
                    super.callBackFail(o);
                }
            });
        }
    }
}
