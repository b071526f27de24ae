/*
 * Shows one patient's case history as a pull-to-refresh list and fills a results panel with a
 * tapped case's ECG measurements, conclusion and doctor signature. List queries run on
 * ThreadManager threads and post their rows to mHandler, which updates the adapter and the empty
 * view. A tap runs checkEcgData, checkResultData and openDiagnosisUI in turn; either check may
 * instead start a download whose callback posts to mHandler to resume the chain. Observer notices,
 * registered in initData and removed in onDestroyView, change the search, store edited result
 * paths and redraw rows.
 */
package com.beldenex.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.beldenex.adapter.PatientCaseHistoryAdapter;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.fragment.BaseSimpleFragment;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.AiResultDiagnosisBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.RRAnalysisResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.util.BitmapUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Setting;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.WeakHandler;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.zalreren.adapter.DiagnosisAdapter;
import com.zalreren.adapter.DiagnosisBean;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also an Observer: notify receives the actions registered in initData until onDestroyView
 * unregisters it.
 */
public class PatientCaseHistoryFragment extends BaseSimpleFragment implements Observer {
    /**
     * Progress dialog built by showDownLoadDialog; the handler and downloadFail dismiss or restyle
     * it, so they assume a download dialog has already been shown.
     */
    AlertDialog alertDialog;
    /**
     * Buttons looked up by id inside alertDialog's window; downloadFail changes their visibility,
     * label and listener after a failure.
     */
    Button dialogCancelButton;
    Button dialogOkButton;

    TextView tv_patient_id;
    TextView tv_patient_info;
    RecyclerView rv_data;
    RefreshLayout mRefreshLayout;
    /**
     * Patient shown in the header; taken from mPatientCaseBean in onCreate, it also supplies the
     * "pid" search condition.
     */
    PatientInfoBean mPatientInfoBean;
    /**
     * Case the screen was opened with, read from the activity intent; getSignByUserId falls back
     * to it while no case has been shown.
     */
    PatientCaseBean mPatientCaseBean;
    /**
     * Last case passed to openDiagnosisUI, or null after the panel has been cleared.
     */
    private PatientCaseBean mShownCaseBean;
    /**
     * Message codes for mHandler: LOAD_DOWN appends a page of rows, REFRESH replaces the whole
     * list.
     */
    private final int LOAD_DOWN = 1;
    private final int REFRESH = 2;
    /**
     * Download outcome codes posted from RemoteDiagnosisManager callbacks; they start at 100, so
     * they never collide with LOAD_DOWN and REFRESH.
     */
    private final int MESSAGE_DOWNLOAD_DIAGNOSE_SUCCESS = 100;
    private final int MESSAGE_DOWNLOAD_DIAGNOSE_FAIL = 101;
    private final int MESSAGE_DOWNLOAD_DATA_SUCCESS = 102;
    private final int MESSAGE_DOWNLOAD_DATA_FAIL = 103;
    /**
     * Carried in Message.arg1 through the download round trip to record where the open request
     * came from; the calls in this class pass ARG_ITEM_CLICK.
     */
    private final int ARG_ITEM_CLICK = 1;
    private final int ARG_RESULT_CLICK = 2;
    /**
     * Values for mCurDisplayState; a search notice switches it to DISPLAY_SEARCH.
     */
    private final int DISPLAY_NORMAL = 1;
    private final int DISPLAY_SEARCH = 2;
    PatientCaseHistoryAdapter mPatientCaseHistoryAdapter;
    private PatientCaseManager patientCaseManager;
    private int mCurDisplayState = DISPLAY_NORMAL;
    /**
     * Time of the last accepted row tap, in milliseconds, used for the one-second debounce in
     * onItemClick.
     */
    private long lastItemClickTime;
    /**
     * Adapter position of the last accepted tap, -1 until a row is tapped. The download dialog's
     * OK button and the modify-diagnosis notice both index by it.
     */
    private int mItemClickPos = -1;
    /**
     * 取消操作
     */
    private boolean cancelOpe = false;
    /**
     * Filters passed to searchData; initData seeds the patient number under "pid", and a search
     * notice replaces the whole map.
     */
    HashMap<String, String> mSearchConditions = new HashMap<>();

    /**
     * A pull-down, and the autoRefresh call in initData, reload the list through startRefresh.
     */
    OnRefreshListener onPullRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            startRefresh();
        }
    };
    /**
     * A push-up loads more rows on a worker thread and posts them as LOAD_DOWN, so the adapter is
     * only touched inside mHandler.
     */
    OnLoadMoreListener onPushLoadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    // Passes 0 as the first argument where startRefresh passes 1. The result map
                    // must hold "PatientCaselist" and "TotalCount"; a missing TotalCount throws
                    // when unboxed to int below.
                    Map<String, Object> objectMap = patientCaseManager.searchData(0, mSearchConditions );
                    List<PatientCaseBean> caseList = (List<PatientCaseBean>)objectMap.get("PatientCaselist");
                    int total = (int)objectMap.get("TotalCount");
                    Message message = Message.obtain();
                    message.what = LOAD_DOWN;
                    message.obj = caseList;
                    message.arg1 = total;
                    mHandler.sendMessage(message);
                }
            });
        }
    };


    /**
     * Results from worker threads and download callbacks all come back through here, so view and
     * adapter changes happen in one place.
     */
    final WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Appends the next page and closes the load-more footer.
                case LOAD_DOWN: {
                    mPatientCaseHistoryAdapter.addAll((List<PatientCaseBean>) msg.obj);
                    mRefreshLayout.finishLoadMore(true);
                }
                break;
                // Replaces all rows, closes the loading dialog and ends the pull-to-refresh
                // header.
                case REFRESH: {
                    hideLoadingDialog();
                    mPatientCaseHistoryAdapter.refresh((List<PatientCaseBean>) msg.obj);
                    mRefreshLayout.finishRefresh(true);
                }
                break;
                // The result file was downloaded and its path saved; the panel opens for the case
                // that came back in msg.obj.
                case MESSAGE_DOWNLOAD_DIAGNOSE_SUCCESS: {
                    hideLoadingDialog();
                    PatientCaseBean item = (PatientCaseBean) msg.obj;
                    if(msg.arg1 == ARG_RESULT_CLICK){
                        openDiagnosisUI((PatientCaseBean) msg.obj);
                    }else {
                        openDiagnosisUI(item);
                    }
                }
                    break;
                // A failed result download clears the panel by opening it with null.
                case MESSAGE_DOWNLOAD_DIAGNOSE_FAIL: {
                    hideLoadingDialog();
                    if(msg.arg1 == ARG_RESULT_CLICK){
                        openDiagnosisUI(null);
                    }else{
                        openDiagnosisUI(null);
                    }

                }
                break;
                // ECG data download succeeded: the progress dialog closes, then the result check
                // runs as the next step of the tap chain. If that check starts a result download,
                // the panel opens later from the DIAGNOSE messages instead.
                case MESSAGE_DOWNLOAD_DATA_SUCCESS: {
                    removeProgressView();
                    alertDialog.dismiss();
                    PatientCaseBean item = (PatientCaseBean) msg.obj;
                    if(checkResultData(item ,msg.arg1 )){
                        if(msg.arg1 == ARG_RESULT_CLICK){
                            openDiagnosisUI((PatientCaseBean) msg.obj);
                        }else {
                            openDiagnosisUI(item);
                        }
                    }
                }
                break;
                // cancelOpe is cleared before downloadFail is called, so its cancel check does not
                // stop the failure text from showing.
                case MESSAGE_DOWNLOAD_DATA_FAIL : {
                    cancelOpe = false;
                    // Position and total are fixed at 1 of 1, the single case downloaded by
                    // checkEcgData; the detail text passed is empty.
                    downloadFail("",1,1);
                }
                break;
            }

            // Runs after every message, including download results that leave the list unchanged.
            if (mPatientCaseHistoryAdapter.getDataList().size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
            return true;
        }
    });

    private RecyclerView rv_diagnosis;
    private ImageView iv_sign_doctor;
    private EditText et_diagnosis_result;//诊断结论
    private  LinearLayout layout_anomalous;//诊断结果
    private View progressView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity's intent must carry a Bundle extra "data" holding a parcelable
        // "patientCaseBean" with an archives bean; without either, a NullPointerException follows
        // here or in initData.
        mPatientCaseBean = getActivity().getIntent().getBundleExtra("data").getParcelable("patientCaseBean");
        mPatientInfoBean = mPatientCaseBean.getArchivesBean();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_patient_case_history, container, false);
        tv_patient_id = mView.findViewById(R.id.tv_patient_id);
        tv_patient_info = mView.findViewById(R.id.tv_patient_info);
        rv_data = mView.findViewById(R.id.rv_patientCase);
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mView.findViewById(R.id.btn_back).setOnClickListener(v -> getActivity().onBackPressed());
        // One progress view is inflated per view creation and reused by every download dialog, so
        // removeProgressView must detach it before another dialog adds it.
        progressView = LayoutInflater.from(getActivity()).inflate(R.layout.app_progress_bar, null);
        layout_anomalous = mView.findViewById(R.id.layout_anomalous);
        et_diagnosis_result = mView.findViewById(R.id.et_diagnosis_result);
        iv_sign_doctor = mView.findViewById(R.id.iv_sign_doctor);
        rv_diagnosis = mView.findViewById(R.id.rv_diagnosis);
        // initData needs every view looked up above, so it runs last.
        initData();

        return mView;
    }

    /**
     * Fills the header, registers for observer actions, seeds the search with the patient number,
     * wires the list and triggers the first load. Each call registers the observer again; the
     * removeObserver in onDestroyView undoes it.
     */
    public void initData() {
        tv_patient_id.setText(mPatientInfoBean.getPatientNumber() + "");
        SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp()
                .getSystemSettingBean().getLanguageMode();
        String patientName = mPatientInfoBean.getArchivesName();
        // Outside Chinese mode the name is rebuilt from first, middle and last names instead of
        // the archive name; an empty name is left out of the header.
        if (!LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())){// UI 未选中中文模式 替换病人信息
            patientName = PatientInfoManager.formatPatientName(mPatientInfoBean.getFirstName(),mPatientInfoBean.getMiddleName(), mPatientInfoBean.getLastName());
        }
        if (!TextUtils.isEmpty(patientName)) {
            tv_patient_info.append(patientName+"  ");
        }

        // The header reads name, age and sex, each followed by two spaces; append adds to whatever
        // text the view already holds.
        String age = PatientInfoManager.getInstance().getarchivesAge(mPatientInfoBean);
        tv_patient_info.append( age + "  ");
        tv_patient_info.append(PatientInfoManager.getInstance().getSex(mPatientInfoBean));
        // All nine registrations are undone by the single removeObserver call in onDestroyView.
        ObserverManager.getInstance().addObserver("notify_patient_case_to_search", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_to_fuzzy_search", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_select_all", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_item_select_change", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_modify_diagnosis", this);
        ObserverManager.getInstance().addObserver("notify_main_archives_update", this);
        ObserverManager.getInstance().addObserver("notify_preview_archives_update", this);
        ObserverManager.getInstance().addObserver("notify_remote_diagnosis_report", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_management_list_refresh", this);

        // The search is limited to this patient's number until a search notice replaces
        // mSearchConditions.
        mSearchConditions.put("pid",mPatientInfoBean.getPatientNumber());
        patientCaseManager = PatientCaseManager.getInstance();

        mPatientCaseHistoryAdapter = new PatientCaseHistoryAdapter(getContext());
        LinearLayoutManager recycleLayoutManager = new LinearLayoutManager(getContext());
        recycleLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_data.setLayoutManager(recycleLayoutManager);
        rv_data.setAdapter(mPatientCaseHistoryAdapter);
        // Auto load-more fires onPushLoadMoreListener when the list is scrolled to its end.
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        mRefreshLayout.setOnRefreshListener(onPullRefreshListener);
        mRefreshLayout.setOnLoadMoreListener(onPushLoadMoreListener);
        mPatientCaseHistoryAdapter.setItemClickListener(onItemClickListener);
        // autoRefresh plays the header animation and invokes onPullRefreshListener, so the first
        // load goes through startRefresh just like a manual pull.
        mRefreshLayout.autoRefresh();
        hideLoadingDialog();
    }

    /**
     * Queries the first result set off the main thread and posts it as REFRESH; the total count
     * rides in arg1.
     */
    private void startRefresh() {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // mSearchConditions is read when the task runs, so a search notice that swaps the
                // map before then is picked up.
                Map<String, Object> objectMap = patientCaseManager.searchData(1, mSearchConditions);
                List<PatientCaseBean> caseList = (List<PatientCaseBean>) objectMap.get("PatientCaselist");
                int total = (int) objectMap.get("TotalCount");
                Message message = Message.obtain();
                message.what = REFRESH;
                message.obj = caseList;
                message.arg1 = total;
                mHandler.sendMessage(message);
            }
        });
    }



    /**
     * 移除当前进度条界面的父容器视图
     */
    final void removeProgressView() {
        // With no progress view there is nothing to detach.
        if (progressView == null) {
            return;
        }
        // A View can have only one parent, so the shared progress view must leave its old
        // container before a new dialog adds it; removeAllViews empties that whole container, not
        // just the progress view.
        ViewGroup parent = (ViewGroup) progressView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }



    /**
     * Returns true when the case's ECG file exists on disk, letting the tap go on. Otherwise it
     * asks whether to download and returns false at once; the answer drives the rest: cancel
     * clears the panel, OK shows the progress dialog and downloads on a worker thread, and the
     * callbacks post MESSAGE_DOWNLOAD_DATA_SUCCESS or FAIL to mHandler with arg1 and the case.
     */
    @SuppressLint("StringFormatInvalid")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean checkEcgData(PatientCaseBean patientCaseBean , int arg1) {
        // Read before the dialog, so the worker thread can pick the download call that fits the
        // case's lead-extend state.
        LeadExtendEnum leadExtendEnum = patientCaseBean.getLeadExtendEnum();
        boolean isEcgDataExits;
        // An empty path counts as missing without touching the file system.
        if (TextUtils.isEmpty(patientCaseBean.getEcgDataPath())) {
            isEcgDataExits = false;
        } else {
            isEcgDataExits = new File(patientCaseBean.getEcgDataPath()).exists();
        }
        if (!isEcgDataExits) {
            DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, getString(R.string.preview_text_download_ecgdata),
                    R.string.usercenter_text_patientinfo_cancel, view -> openDiagnosisUI(null), R.string.app_ok, view -> {
                            showDownLoadDialog(1,1
                            );
                            ThreadManager.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Cases without a lead-extend value use the plain ECG download
                                    // and the others use the lead-extend download; both callbacks
                                    // post the same messages.
                                    if(leadExtendEnum == null){
                                        RemoteDiagnosisManager.getInstance().downLoadEcgData(getContext(), patientCaseBean, new CallBackCommon() {
                                            @Override
                                            public void callBackFail(Object o) {
                                                Message message = new Message();
                                                message.what = MESSAGE_DOWNLOAD_DATA_FAIL;
                                                message.arg1 = arg1;
                                                message.obj = patientCaseBean;
                                                mHandler.sendMessage(message);
                                            }

                                            @Override
                                            public void callBackSuccess(Object o) {
                                                // Persists the case's ECG path before posting
                                                // success; the same case object travels in msg.obj
                                                // to the handler.
                                                PatientCaseDaoLocal.updateEcgDataPath(patientCaseBean);
                                                Message message = new Message();
                                                message.what = MESSAGE_DOWNLOAD_DATA_SUCCESS;
                                                message.arg1 = arg1;
                                                message.obj = patientCaseBean;
                                                mHandler.sendMessage(message);
                                            }


                                        });
                                    }else {
                                        RemoteDiagnosisManager.getInstance().downLoadLeadExtendEcgData(getContext(), patientCaseBean, new CallBackCommon() {
                                            @Override
                                            public void callBackFail(Object o) {
                                                Message message = new Message();
                                                message.what = MESSAGE_DOWNLOAD_DATA_FAIL;
                                                message.arg1 = arg1;
                                                message.obj = patientCaseBean;
                                                mHandler.sendMessage(message);
                                            }

                                            @Override
                                            public void callBackSuccess(Object o) {
                                                PatientCaseDaoLocal.updateEcgDataPath(patientCaseBean);
                                                Message message = new Message();
                                                message.what = MESSAGE_DOWNLOAD_DATA_SUCCESS;
                                                message.arg1 = arg1;
                                                message.obj = patientCaseBean;
                                                mHandler.sendMessage(message);
                                            }

                                        });
                                    }

                                }
                            });

            });

            // False means a prompt is showing; the caller must stop, and any continuation comes
            // from mHandler.
            return false;
        }
        return true;

    }

    /**
     * Shows the shared progress view in a dialog whose text formats position and total
     * (checkEcgData passes 1 and 1). cancelOpe is reset, so a previous cancel does not hide this
     * download's failure.
     */
    @SuppressLint("StringFormatInvalid")
    private void showDownLoadDialog(int position,int total) {
        cancelOpe = false;
        updateProgressMessage(String.format(Locale.getDefault()
                , getString(R.string.storage_tip_download_ing), position, total));
        alertDialog = DialogSystemUtil.alertCustomView(getActivity(), "", 0, progressView,
                R.string.usercenter_text_patientinfo_cancel, view -> {
                        removeProgressView();
                        cancelOpe = true;
                        // 取消下载发送接口取消请求
                        OkHttpNetUtils.get().cancel(getContext());

                }, R.string.app_ok, view -> {
                        removeProgressView();
                        cancelOpe = false;
                });
        // Buttons are found by id in the dialog window; setting listeners on them below replaces
        // any click listener those views already had.
        dialogCancelButton = (Button) alertDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
        dialogOkButton = (Button) alertDialog.getWindow().getDecorView().findViewById(R.id.okButton);
        // During a download only cancel is offered.
        dialogOkButton.setVisibility(View.GONE);
        // Cancel detaches the progress view, closes the dialog and asks OkHttpNetUtils to cancel
        // requests for this context.
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeProgressView();
                alertDialog.dismiss();
                //   取消下载情况下发送接口取消请求
                OkHttpNetUtils.get().cancel(getContext());
            }
        });
        // OK retries by clicking the row view at mItemClickPos again.
        dialogOkButton.setOnClickListener(v -> {
            removeProgressView();
            alertDialog.dismiss();
            //  下载失败想重新下载情况  模拟点击下载
            if (rv_data.getLayoutManager() != null){
                // The retry re-clicks the row saved in mItemClickPos. findViewByPosition takes the
                // adapter position, so the clicked row is found while it is laid out.
                View clickItemView = rv_data.getLayoutManager().findViewByPosition(mItemClickPos);
                // findViewByPosition gives null when that row is not laid out at the moment, for
                // example after it was scrolled away, and then nothing happens.
                if (clickItemView != null){
                    clickItemView.performClick();
                }
            }
        });
    }
    /**
     * Returns true when the panel can open straight away. For a successfully uploaded case that is
     * not in RR work mode, a missing result file or a diagnosed case starts a result download and
     * returns false; the panel then opens from MESSAGE_DOWNLOAD_DIAGNOSE_SUCCESS or FAIL. Example:
     * uploaded, HRV mode, result file present, not yet diagnosed gives true.
     */
    private boolean checkResultData(PatientCaseBean patientCaseBean ,int arg1) {
        boolean isResultDataExits;
        if(patientCaseBean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS && EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR != patientCaseBean.getCheckCaseWorkMode()){

            if (TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())) {
                isResultDataExits = false;
            } else {
                isResultDataExits = new File(patientCaseBean.getEcgDataResultPath()).exists();
            }
            // Diagnosed cases are downloaded again even when a local result file exists.
            if(!isResultDataExits || patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES){
                showLoadingDialog(R.string.app_lode_ing, null);
                ThreadManager.execute(() -> {
                    RemoteDiagnosisManager.getInstance().downloadResult(patientCaseBean, new CallBackCommon() {
                        @Override
                        public void callBackSuccess(Object o) {
                            // The new result path is stored before the handler opens the panel.
                            PatientCaseDaoLocal.updateEcgDataResultPath(patientCaseBean);
                            Message message = new Message();
                            message.what = MESSAGE_DOWNLOAD_DIAGNOSE_SUCCESS;
                            message.arg1 = arg1;
                            message.obj = patientCaseBean;
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void callBackFail(Object o) {
                            Message message = new Message();
                            message.what = MESSAGE_DOWNLOAD_DIAGNOSE_FAIL;
                            message.arg1 = arg1;
                            message.obj = patientCaseBean;
                            mHandler.sendMessage(message);
                        }
                    });
                });
                // A download has started; the caller must stop.
                return false;
            }else {
                return true;
            }
        }
        return true;
    }

    /**
     * Shows the failure text in the progress dialog unless the user cancelled, then restyles the
     * buttons. position and total fill the failure format and o is appended after a tab; the
     * handler passes an empty string, 1 and 1.
     */
    @SuppressLint("StringFormatInvalid")
    private void downloadFail(Object o, int position, int total) {
        if (cancelOpe) {
            return;
        }
        updateProgressMessage(String.format("%s \t %s"
                , String.format(BaseApplication.getInstance().getString(R.string.storage_tip_download_fail)
                        , position, total), o));
        // Button changes are posted through BaseApplication.commonHandler, so they run there
        // whatever thread calls this.
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancel stays visible as the way out; OK gets the re-download label and a dismiss
                // listener while staying hidden.
                dialogCancelButton.setVisibility(View.VISIBLE);
                dialogOkButton.setVisibility(View.GONE);
                dialogOkButton.setText(R.string.storage_re_download);
                dialogOkButton.setOnClickListener(v -> {
                    removeProgressView();
                    alertDialog.dismiss();
                });
            }
        });
    }

    /**
     * 展示诊断界面
     *
     * @param patientCaseBeanItem 病例，为空时清空显示
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void openDiagnosisUI(PatientCaseBean patientCaseBeanItem ) {
        // Remembers the case for getSignByUserId, then loads its measurement result from the
        // result file and fills the panel; null clears the panel instead. Result views are filled
        // only while the fragment has a context.
        mShownCaseBean = patientCaseBeanItem;
        //  诊断结果
        MacureResultBean macureResultBean = null;
        if (patientCaseBeanItem != null) {
            if (!TextUtils.isEmpty(patientCaseBeanItem.getEcgDataResultPath())) {
                macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBeanItem.getEcgDataResultPath(),patientCaseBeanItem);
            }

            if (macureResultBean != null) {
                EcgMacureResultEnum macureResultEnum = macureResultBean.getEcgMacureResultEnum();//当前查看的病例的分析结果
                if (macureResultEnum == EcgMacureResultEnum.TYPE_LOCAL_HRV_RESULT) {

                }
            }

            if (getContext()!= null){
                // A stored user signature goes onto the AI result before display: under 100
                // characters it is kept as an id for getSignByUserId, otherwise it is
                // Base64-decoded into image bytes, and a decode failure is only logged.
                if (patientCaseBeanItem != null && macureResultBean != null&& macureResultBean.getAiResultBean() != null) {
                    if (patientCaseBeanItem.getUserSign() != null && !patientCaseBeanItem.getUserSign().equals("")) {
                        if (patientCaseBeanItem.getUserSign().length() < 100) {
                            macureResultBean.getAiResultBean().setSignPictureStr(patientCaseBeanItem.getUserSign());
                        } else {
                            try {
                                macureResultBean.getAiResultBean().setSignPicture(Base64.getDecoder().decode(patientCaseBeanItem.getUserSign()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // In network diagnostic mode with Setting.CARDIOT set, an undiagnosed case shows
                // its result only to users whose login has at least one group id; otherwise
                // displayResultBean stays null and the panel is emptied. In every other case the
                // result is shown.
                MacureResultBean displayResultBean = null;
                // 获取配置是网络模式
                if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE
                        && Setting.CARDIOT
                        && patientCaseBeanItem != null && patientCaseBeanItem.getDiagnosticStateEnum() != DiagnosticStateEnum.DIAGNOSTIC_YES) {
                    // 当前病例没有诊断时，只有具备诊断权限才显示结果
                    List<LoginInfoBean.GroupId> permissionList = LoginManager.getInstance().getLoginInfoBean().getGroupIds();
                    if (permissionList != null && permissionList.size() != 0){
                        displayResultBean = macureResultBean;
                    }
                } else {
                    displayResultBean = macureResultBean;
                }
                // initMeasureResult must run first: it writes the conclusion text that
                // initMesureResultBean then reads back.
                initMeasureResult(displayResultBean,patientCaseBeanItem.getCheckCaseWorkMode());
                initMesureResultBean(displayResultBean);
            }

        }else {
            // Clearing uses the 12-lead mode, which takes the diagnosis-list branch of
            // initMeasureResult, and blanks the signature.
            initMeasureResult(null,EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12);
            initMesureResultBean(null);
            iv_sign_doctor.setImageBitmap(null);
        }
    }
    /**
     * Both views hide the loading spinner; they differ only in whether the empty-data text shows.
     */
    private void showEmptyView() {
        ((ProgressBar) mView.findViewById(R.id.pb_view)).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.tv_data_empty)).setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        ((ProgressBar) mView.findViewById(R.id.pb_view)).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.tv_data_empty)).setVisibility(View.GONE);
    }

    /**
     * Tap handler: debounces, marks the row as clicked and its remote report as read, then runs
     * checkEcgData and checkResultData. The panel opens here only when both return true; otherwise
     * it opens from mHandler after a download.
     */
    private BaseAdapter.OnItemClickListener<PatientCaseBean> onItemClickListener = new BaseAdapter.OnItemClickListener<PatientCaseBean>() {

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onItemClick(PatientCaseBean item, int position) {

            // Taps within 1000 ms of the last accepted one are dropped: with taps at 0 ms and 400
            // ms the second is ignored, while one at 1200 ms is handled.
            if (System.currentTimeMillis() - lastItemClickTime < 1000) //防手抖多次触发
                return;
            lastItemClickTime = System.currentTimeMillis();
            // Saved before any check, so the download retry and the modify-diagnosis notice act on
            // this row.
            mItemClickPos = position;
            mPatientCaseHistoryAdapter.setmClickPositon(position);
            mPatientCaseHistoryAdapter.notifyDataSetChanged();
            // Clears the unread remote-report flag in memory only; the row is redrawn to reflect
            // it.
            item.setUnReadStateReportRemote(false);
            mPatientCaseHistoryAdapter.notifyItemChanged(position);

            if (!checkEcgData(item,ARG_ITEM_CLICK)){
                return;
            }
            if(!checkResultData(item,ARG_ITEM_CLICK)){
                return;
            }
            // Reads the row back from the adapter by position instead of using item.
            openDiagnosisUI(mPatientCaseHistoryAdapter.getDataList().get(position));


        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every observer registration made in initData, so notify stops receiving actions
        // once the view is gone.
        ObserverManager.getInstance().removeObserver(this);
    }

    /**
     * Dispatches observer notices by action name; the type of data depends on the action and is
     * cast without checks.
     */
    @Override
    public void notify(String action, Object obervenObj, Object data) {
        if ("notify_patient_case_to_search".equals(action)) {
            // The incoming map replaces the filters, including the "pid" seeded by initData unless
            // the sender includes it, and the list reloads.
            mSearchConditions = (HashMap<String, String>) data;
            mCurDisplayState = DISPLAY_SEARCH;
            startRefresh();
        } else if ("notify_patient_case_to_fuzzy_search".equals(action)) {

        } else {
            // All remaining actions work on the adapter's live list, so changes to its rows show
            // on the next redraw.
            List<PatientCaseBean> caseBeans = mPatientCaseHistoryAdapter.getDataList();
            if ("notify_patient_case_select_all".equals(action)) {
                if (getUserVisibleHint()) {
                    mPatientCaseHistoryAdapter.notifyDataSetChanged();

                }
            } else if ("notify_patient_case_modify_diagnosis".equals(action)) {
                // Applies an edited result path, given as data, to the last tapped row both in
                // memory and in the local "ecgDataResultPath" column; before any tap nothing
                // happens. mItemClickPos must still be inside the list.
                if (mItemClickPos >= 0) {
                    PatientCaseBean patientCaseBean = caseBeans.get(mItemClickPos);
                    patientCaseBean.setEcgDataResultPath(data.toString());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ecgDataResultPath", data.toString());
                    PatientCaseDaoLocal.updateCaseById(caseBeans.get(mItemClickPos).getId(), contentValues);
                }
            } else if ("notify_preview_archives_update".equals(action) || "notify_main_archives_update".equals(action)) {
                // Notices whose sender equals this fragment are skipped.
                boolean isSelf = false;
                if (obervenObj != null && obervenObj.equals(this)) {
                    isSelf = true;
                }
                if (data instanceof PatientInfoBean) {
                    if (!isSelf) {
                        PatientInfoBean newPatientInfoBean = (PatientInfoBean) data;
                        int pos = -1;
                        for (int index = 0; index < mPatientCaseHistoryAdapter.getDataList().size(); index++) {
                            PatientCaseBean patientCaseBean = mPatientCaseHistoryAdapter.getDataList().get(index);
                            PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
                            if (patientInfoBean != null) {
                                String oldPid = patientInfoBean.getPatientId();
                                String newPid = newPatientInfoBean.getPatientId();
                                // Rows match by patient id, and only when both ids are empty are
                                // patient numbers compared. Example: an empty old id and a new id
                                // "A1" do not match; two empty ids with equal numbers do. Only the
                                // first matching row is updated.
                                if (TextUtils.isEmpty(oldPid) && TextUtils.isEmpty(newPid)) {
                                    String oldMarkNo = patientInfoBean.getPatientNumber();
                                    String newMarkNo = newPatientInfoBean.getPatientNumber();
                                    if (TextUtils.equals(newMarkNo, oldMarkNo)) {
                                        pos = index;
                                        break;
                                    }
                                } else if (TextUtils.equals(oldPid, newPid)) {
                                    pos = index;
                                    break;
                                }
                            }
                        }

                        if (pos >= 0) {
                            caseBeans.get(pos).setArchivesBean((PatientInfoBean) data);
                            mPatientCaseHistoryAdapter.notifyItemChanged(pos);
                        }
                    }
                }
            } else if (action.equals("notify_remote_diagnosis_report")) {
                // data must be a PatientCaseBean; indexOf relies on equals, so an equal-looking
                // copy may not be found in the list.
                PatientCaseBean item = (PatientCaseBean) data;
                int index = caseBeans.indexOf(item);

                // Fallback for items not in the list: the first successfully uploaded row with the
                // same upload id is redrawn. The incoming item must have a non-null upload id.
                if (index < 0) {
                    // 对于删除前的内容远程诊断后更新
                    for (PatientCaseBean caseItem : caseBeans) {
                        if (caseItem.getUploadStateEnum() != null
                                && caseItem.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS
                                && item.getUploadId().equals(caseItem.getUploadId())) {
                            index = caseBeans.indexOf(caseItem);

                            mPatientCaseHistoryAdapter.notifyItemChanged(index);
                            break;
                        }
                    }
                } else {
                    mPatientCaseHistoryAdapter.notifyItemChanged(index);
                }
            } else if (!action.equals("notify_patient_case_item_select_change")) {
                // The alert shows only while the fragment reports itself visible to the user.
                if ("notify_load_data_fail".equals(action)) {
                    if (getUserVisibleHint()) {
                        DialogSystemUtil.alertTipSimple(getActivity(), getString(R.string.usercenter_text_patientinfo_load_fail_by_net));
                    }
                } else if ("notify_patient_case_management_list_refresh".equals(action)) {
                    // Hands the refresh to whatever click listener the btn_refresh view has in the
                    // layout.
                    LinearLayout btn_refresh = mView.findViewById(R.id.btn_refresh);
                    btn_refresh.performClick();
                }

            }
        }
    }

    /**
     * 更新进度文本提示信息
     *
     * @param msg 进度提示
     */
    private void updateProgressMessage(String msg) {
        // Posts to BaseApplication.commonHandler so download callbacks on any thread can update
        // the text; an empty message hides the tip view instead of showing blank text.
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView tipView = progressView.findViewById(R.id.tipTextView);
                if (!TextUtils.isEmpty(msg)) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(msg);
                } else {
                    tipView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the measurement area. RR and HRV modes build a two-column table in layout_anomalous
     * from newline-separated titles and values; other modes list AI results in rv_diagnosis.
     * Afterwards an AI result, when present, supplies the conclusion text and the signature.
     */
    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initMeasureResult(MacureResultBean macureResultBean,EcgSettingConfigEnum.LeadWorkModeType checkCaseWorkMode) {
        AiResultBean aiResultBean = null;
        RRAnalysisResultBean rrAnalysisResultBean = null;

        if (macureResultBean != null) {
            aiResultBean = macureResultBean.getAiResultBean();
            rrAnalysisResultBean = macureResultBean.getRrAnalysisResultBean();
        }
        StringBuilder sbResult = new StringBuilder();
        //诊断信息
        List<DiagnosisBean> diagnosisContentList = new ArrayList<>();
        // RR mode shows 16 rows and HRV adds NN50 and PNN50 for 18. Titles and values must line up
        // row by row, so each value below ends with exactly one newline.
        if(checkCaseWorkMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR || checkCaseWorkMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV){
            String titles;
            if (checkCaseWorkMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR){
                titles = String.format(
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
                        "SDNN", "RMSSD",
                        getString(R.string.preview_text_diagnosis_rr_total_power),
                        "VLF", "LF", "LFnorm", "HF",
                        "HFnorm", "LF/HF");
            }else {
                titles = String.format(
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
                                "%s\n" +
                                "%s\n",
                        getString(R.string.preview_text_diagnosis_rr_time),
                        getString(R.string.preview_text_diagnosis_rr_total_blogs),
                        getString(R.string.preview_text_diagnosis_rr_heartrate),
                        getString(R.string.preview_text_diagnosis_rr_mean_interval),
                        getString(R.string.preview_text_diagnosis_rr_max_interval),
                        getString(R.string.preview_text_diagnosis_rr_min_interval),
                        getString(R.string.preview_text_diagnosis_rr_max_min),
                        "SDNN", "RMSSD",
                        getString(R.string.preview_text_diagnosis_rr_total_power),
                        "VLF", "LF", "LFnorm", "HF",
                        "HFnorm", "LF/HF", "NN50", "PNN50");

            }


            if (aiResultBean == null){
                et_diagnosis_result.setText("");
            }
            //诊断结果说明
            if (rrAnalysisResultBean == null){

            }else {
                // 时长
                sbResult.append(String.format(" %d %s", rrAnalysisResultBean.getMacureTime(),
                        getString(R.string.preview_text_diagnosis_rr_second)));
                sbResult.append("\n");
                //总檫次 平均心率
                if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                    // A mean RR interval of zero or less would divide by zero, so 0 beats and "-
                    // -" bpm are shown instead.
                    sbResult.append(String.format(" %d ", 0));
                    sbResult.append("\n");
                    sbResult.append(String.format(" %s bpm", "- -"));
                    sbResult.append("\n");
                } else {
                    // Beats = 1000 × duration / mean RR, and heart rate = 60000 / mean RR.
                    // Example: 60 s with 800 ms gives 1000 × 0.075 = 75 beats and 75 bpm.
                    sbResult.append(String.format(" %d ", (int) ((1000 * (rrAnalysisResultBean.getMacureTime() / rrAnalysisResultBean.getMEAN_RR_interval())))));
                    sbResult.append("\n");
                    sbResult.append(String.format(" %d bpm", (int) (60 * 1000 / rrAnalysisResultBean.getMEAN_RR_interval())));
                    sbResult.append("\n");
                }
                //平均RR间期
                sbResult.append(String.format(" %.0f ms", rrAnalysisResultBean.getMEAN_RR_interval()));
                sbResult.append("\n");
                //最大RR间期
                sbResult.append(String.format(" %.0f ms", rrAnalysisResultBean.getMAX_RR_interval()));
                sbResult.append("\n");
                //最小RR间期
                sbResult.append(String.format(" %.0f ms", rrAnalysisResultBean.getMIN_RR_interval()));
                sbResult.append("\n");
                //最大、最小间期比值
                if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                    // The max/min ratio uses the same mean-interval guard. Example: 1000 ms over
                    // 600 ms prints 1.667.
                    sbResult.append(String.format("  %.1f ", (float) 0));
                    sbResult.append("\n");
                } else {
                    sbResult.append(String.format("  %.3f ", rrAnalysisResultBean.getMAX_RR_interval() / rrAnalysisResultBean.getMIN_RR_interval()));
                    sbResult.append("\n");
                }
                //SDNN
                sbResult.append(String.format("  %.3f ms", rrAnalysisResultBean.getSDNN()));
                sbResult.append("\n");
                //RMSSD
                sbResult.append(String.format("  %.3f ms", rrAnalysisResultBean.getRMSSD()));
                sbResult.append("\n");
                //全部功率
                sbResult.append(String.format("  %.3f ms*ms",
                        rrAnalysisResultBean.getULF() + rrAnalysisResultBean.getVLF() + rrAnalysisResultBean.getLF() + rrAnalysisResultBean.getHF()));
                // Total power is the sum of ULF, VLF, LF and HF; ULF has no row of its own.
                sbResult.append("\n");
                //VLF
                sbResult.append(String.format("  %.3f ms*ms", rrAnalysisResultBean.getVLF()));
                sbResult.append("\n");
                //LF
                sbResult.append(String.format("  %.3f ms*ms", rrAnalysisResultBean.getLF()));
                sbResult.append("\n");
                //LFnorm
                sbResult.append(String.format("  %.3f nu", rrAnalysisResultBean.getLF_norm()));
                sbResult.append("\n");
                //HF
                sbResult.append(String.format("  %.3f ms*ms", rrAnalysisResultBean.getHF()));
                sbResult.append("\n");
                //HFnorm
                sbResult.append(String.format("  %.3f mnu", rrAnalysisResultBean.getHF_norm()));
                sbResult.append("\n");
                //LF/HF
                sbResult.append(String.format("  %.3f ", rrAnalysisResultBean.getRatio_LF_HF()));
                sbResult.append("\n");
                // NN50 and PNN50 are added only in HRV mode, matching the two extra titles.
                if(checkCaseWorkMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV){
                    //NN50
                    sbResult.append(String.format("  %d ", rrAnalysisResultBean.getNN50()));
                    sbResult.append("\n");
                    //PNN50
                    sbResult.append(String.format("  %.3f ", rrAnalysisResultBean.getPNN50()));
                    sbResult.append("\n");

                }
            }

            // split drops trailing empty strings, so with no RR result the empty sbResult gives a
            // single empty entry.
            String[] title = titles.split("\n");
            String[] unit = "".split("\n");
            String[] content = sbResult.toString().split("\n");


            layout_anomalous.removeAllViews();//避免重复添加

            for (int index = 0; index < title.length; index++) {
                View anomalousTxt = View.inflate(getContext(), R.layout.layout_item_anomalous, null);
                TextView anomalousResultName = anomalousTxt.findViewById(R.id.anomalousResultName);
                TextView anomalousResultValue = anomalousTxt.findViewById(R.id.anomalousResultValue);
                anomalousResultName.setText(title[index]);
                // A single entry means no values were built, so value cells stay blank and content
                // is not indexed; with values, content has one entry per title.
                if (content.length > 1){
                    anomalousResultValue.setText(content[index]);
                }
                layout_anomalous.addView(anomalousTxt);
            }


        }else {
            // Other modes make one DiagnosisBean per explanation entry, pairing title, unit and
            // explanation at the same index with a 1-based number; the title and unit arrays must
            // be at least as long as the explanation array.
            rv_diagnosis.setVisibility(View.VISIBLE);
            List<String> titleArray =
                    Arrays.asList(getContext().getResources().getStringArray(R.array.array_new_macure_explanin));
            String[] unitArray = getContext().getResources().getStringArray(R.array.array_new_macure_unit);
            List<String> titileArray2 =
                    Arrays.asList(getContext().getResources().getStringArray(R.array.array_new_macure_titile));
            List<String> unitArray2 = Arrays.asList(unitArray);
            // With no AI result the conclusion box is cleared and each row gets a null result.
            if (aiResultBean == null){
                et_diagnosis_result.setText("");
            }
            for (int j = 0; j < titleArray.size(); j++){
                diagnosisContentList.add(new DiagnosisBean(titileArray2.get(j),unitArray2.get(j),aiResultBean,titleArray.get(j),j+1));
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            DiagnosisAdapter diagnosisAdapter = new DiagnosisAdapter(diagnosisContentList,false,getActivity());

            rv_diagnosis.setLayoutManager(linearLayoutManager);
            rv_diagnosis.setAdapter(diagnosisAdapter);
        }
        // The conclusion text holds one diagnosis per line, each with a trailing newline, and the
        // cursor is placed at the end.
        if (aiResultBean != null){
            StringBuilder sb = new StringBuilder();
            for (String content:EcgDataManager.getInstance().getDiagnosisResult(aiResultBean)){
                sb.append(content);
                sb.append("\n");
            }
            String editResult = sb.toString();
            et_diagnosis_result.setText(editResult);
            et_diagnosis_result.setSelection(editResult.length());

            // Image bytes take priority; the bitmap is set even when decoding yields null, which
            // clears the image. Without bytes, a signature id starts a remote fetch.
            if (aiResultBean.getSignPicture() !=null){
                Bitmap bitmap = BitmapUtil.bytesToBimap(aiResultBean.getSignPicture());
                if (null != bitmap){
                    iv_sign_doctor.setImageBitmap(bitmap);
                }else {
                    iv_sign_doctor.setImageBitmap(bitmap);
                }
            } else if (aiResultBean.getSignPictureStr() != null) {
                getSignByUserId(aiResultBean.getSignPictureStr());
            }
        }

    }
    /**
     * 用诊断结论文本更新测量结果
     * @param macureResultBeanTemp 测量结果
     */
    private void initMesureResultBean(MacureResultBean macureResultBeanTemp) {
        //显示结果初始化
        AiResultDiagnosisBean resultDiagnosisBean = null;
        AiResultBean aiResultBean = null;
        if (macureResultBeanTemp != null) {
            aiResultBean = macureResultBeanTemp.getAiResultBean();
            if (aiResultBean != null) {
                resultDiagnosisBean = aiResultBean.getAiResultDiagnosisBean();
            }

        }

        // A result without diagnosis data gets an empty AiResultDiagnosisBean, so codes can still
        // be attached.
        if (resultDiagnosisBean == null) {
            resultDiagnosisBean = new AiResultDiagnosisBean();
        }

        List<MinnesotaCodeItemBean> list = new LinkedList<>();
        // Each trimmed line of the conclusion box becomes one MinnesotaCodeItemBean title; an
        // empty box still yields one item with an empty title.
        String[] diagnosisCodes = et_diagnosis_result.getText().toString().trim().split("\n");
        for (int i = 0; i < diagnosisCodes.length; i++) {
            MinnesotaCodeItemBean minnesotaCodeItemBean = new MinnesotaCodeItemBean();
            minnesotaCodeItemBean.setTitle(diagnosisCodes[i]);
            list.add(minnesotaCodeItemBean);
        }
        resultDiagnosisBean.setDiagnosisCode(list);
        // The serialized codes are stored with a "JSON:" prefix as the arrhythmia diagnosis text.
        String text = AiResultDiagnosisBean.makeJson(resultDiagnosisBean);
        text = String.format("JSON:%s", text);
        // Missing result or AI beans are created so the diagnosis can be attached; when a bean was
        // passed in, the changes land on it.
        if (macureResultBeanTemp == null) {
            macureResultBeanTemp = new MacureResultBean();
        }

        if (macureResultBeanTemp.getAiResultBean() == null) {

            aiResultBean = new AiResultBean();
            macureResultBeanTemp.setAiResultBean(aiResultBean);
            macureResultBeanTemp.getAiResultBean().setArrDiagnosis(text);

            macureResultBeanTemp.getAiResultBean().setAiResultDiagnosisBean(resultDiagnosisBean);
        }
        if (macureResultBeanTemp != null && null != macureResultBeanTemp.getAiResultBean()){
            macureResultBeanTemp.getAiResultBean().setAiResultDiagnosisBean(resultDiagnosisBean);
            macureResultBeanTemp.getAiResultBean().setArrDiagnosis(text);
        }
        // A result without a type is marked TYPE_NONE.
        if (macureResultBeanTemp != null && macureResultBeanTemp.getEcgMacureResultEnum() == null) {
            macureResultBeanTemp.setEcgMacureResultEnum(EcgMacureResultEnum.TYPE_NONE);
        }
    }

    public void getSignByUserId(String idOfUserSign) {
        // This reads the case being shown, or the case the screen was opened with when none is
        // shown yet. The fetch runs only when that case is diagnosed.
        PatientCaseBean shownCase = mShownCaseBean != null ? mShownCaseBean : mPatientCaseBean;
        if (shownCase.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES){
            // The signature arrives as a string, possibly with a header; the part after the first
            // comma is taken as the Base64 payload. Example: "head,XYZ" gives "XYZ"; with no
            // comma, parts[1] throws and the whole string is decoded.
            RemoteDiagnosisManager.getInstance().getUserSign(idOfUserSign,new CallBackCommon() {
                @Override
                public void callBackSuccess(Object o) {
                    super.callBackSuccess(o);
                    String userSign = (String) o;
                    String base64Str = userSign;
                    try {
                        String[] parts = userSign.split(",");
                        base64Str = parts[1];
                    } catch (Exception e) {
                    }
                    Bitmap bp = null;
                    // java.util.Base64 exists only from API 26, so older devices leave the image
                    // unchanged.
                    if (Build.VERSION.SDK_INT >= 26) {
                        byte[] imgBytes = Base64.getDecoder().decode(base64Str);
                        bp = BitmapUtil.bytesToBimap(imgBytes);
                    }
                    // A null bitmap leaves the current signature in place.
                    if (bp != null) {
                        iv_sign_doctor.setImageBitmap(bp);
                    }
                }

                @Override
                public void callBackFail(Object o) {
                    super.callBackFail(o);
                }
            });
        }

    }

}
