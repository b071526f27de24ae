/*
 * Shows appointment cases in a paged grid and lets the user open, create, edit, delete, search and
 * upload them. In normal mode a worker thread loads pages from AppointmentManager. The UI thread
 * then sorts them newest first, filters them by the department and time settings stored in MMKV,
 * and caches them in allCaseList and currentDataCaseList, which search notifications filter or
 * restore without reloading. In DICOM mode a native worklist query runs off the UI thread, and
 * each entry arrives as an EventBus event that is appended to the grid. Uploading posts a probe
 * request first, then sends each case with its own callback, and shared counters drive a progress
 * dialog. initView must run before initData, because the loading that initData starts uses the
 * refresh layout and adapter it creates.
 */
package com.beldenex.fragment;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.Valrofen.OmniEcg.jni.JniDicomNetWork;
import com.Valrofen.OmniEcg.jni.eventBean.JniMessageEventBean;
import com.Valrofen.OmniEcg.jni.eventBean.JniPatientInfoBean;
import com.beldenex.adapter.PatientCaseOrderListAdapter;
import com.beldenex.entity.BookEntity;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.PatientCaseManageTabEnum;
import com.beldenex.entity.event.DicomWorkListEvent;
import com.beldenex.manager.AppointmentManager;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.PatientManager;
import com.beldenex.manager.localimpl.AppointmentDaoLocal;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.widget.DrawableButton;
import com.common.fragment.BaseAbsFragment;
import com.common.manager.AppManager;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.DisplayUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.RawResponseHandler;
import com.lib.common.util.RegularUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;
import com.util.Date2Util;
import com.util.SaveEcgDataUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements Observer so that ObserverManager can deliver string-keyed notifications to notify().
 * It is registered for those keys in initObserver and removed in onDestroy, alongside its EventBus
 * registration.
 */
public class AppointmentManageFragment extends BaseAbsFragment implements Observer {
    private final int DISPLAY_NORMAL = 1;
    private final int DISPLAY_SEARCH = 2;
    /**
     * loadAppointmentData copies this value before its worker starts, so a change made during a
     * load does not switch that load between the unfiltered query and the query with
     * mSearchConditions.
     */
    private int mCurDisplayState = DISPLAY_NORMAL; //当前显示数据类型：是查询还是正常类型

    private DrawableButton btnNew, btnEdit, btnDelete, btnUpload, btnCollect;
    private PatientCaseOrderListAdapter mPatientCaseOrderAdapter;
    private RefreshLayout mRefreshLayout;
    /**
     * Set from the select-all notification and cleared when a single item's selection changes;
     * exposed through isSelectAll().
     */
    private boolean isSelectAll;
    /**
     * Page to request on the next load-more; only onAppointmentsLoad advances it, and only when
     * more pages remain.
     */
    private int mDataPage = 1;//第几页
    /**
     * Null before initData and after onDestroy; a load runnable that checks it while it is null
     * returns without loading.
     */
    AppointmentManager appointmentManager;
    /**
     * Replaced by the search and fuzzy-search notifications; loadAppointmentData returns without
     * loading while this is null.
     */
    private HashMap<String, String> mSearchConditions;
    /**
     * Null until the first normal load; filterCase returns an empty list for a null source, so
     * searching before that shows nothing.
     */
    private List<PatientCaseBean> allCaseList; //所有数据，用于过滤处理
    /**
     * Restored when search conditions are cleared. It is empty before the first load.
     */
    private List<PatientCaseBean> currentDataCaseList = new ArrayList<>();     //当前显示数据
    /**
     * Recreated for every worklist query and appended to by each patient event; its size is
     * reported as the result count.
     */
    private List<PatientCaseBean> allDicomCaseList; //所有dicom预约列表

    /**
     * Set when the user cancels the upload dialog; uploadSuccess and uploadFail return early while
     * it is set, so callbacks that arrive late leave the dialog alone.
     */
    private boolean cancelOpe = false;
    /**
     * Inflated once in initView and reused as the content of every upload dialog;
     * removeProgressView detaches it so the next dialog can take it again.
     */
    private View progressView;
    /**
     * Assigned by showProgressUpload; startUploadData refuses to start while this dialog is
     * showing.
     */
    AlertDialog alertDialog;
    Button dialogCancelButton;
    Button dialogOkButton;
    /**
     * What code for the handler message that the worklist thread sends when startGetWorkList
     * returns 1.
     */
    private static final int DICOM_REFRESH = 1;


    public boolean isSelectAll() {
        return isSelectAll;
    }

    @Override
    @LayoutRes
    public int getRootViewLayoutResId() {
        return R.layout.appointment_manage_fragment_pin;
    }

    @Override
    public void onInitViews(@Nullable Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onInitData(@Nullable Bundle savedInstanceState) {
        initData();
    }

    private void initView() {
        // Subscribes the DICOM event handlers; the matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
        RecyclerView recyclerView = findViewById(R.id.rv_orderList);

        btnNew = findViewById(R.id.dd_btn_new);
        btnUpload = findViewById(R.id.dd_btn_upload);
        btnEdit = findViewById(R.id.dd_btn_edit);
        btnDelete = findViewById(R.id.dd_btn_delete);
        Drawable drawablePlus = ContextCompat.getDrawable(getActivity(), R.drawable.app_icon_example_item_add);
        int iconSize = DisplayUtil.dip2px(20);
        // setCompoundDrawables draws a drawable at its own bounds, so the icon needs a 20dp square
        // set first or it would not show.
        Objects.requireNonNull(drawablePlus).setBounds(0, 0, iconSize, iconSize);
        btnNew.setCompoundDrawables(drawablePlus, null, null, null);

        btnCollect = findViewById(R.id.dd_btn_collect);
        View divider_0 = findViewById(R.id.divider_collect);
        // The collect button and its divider are hidden, although the collect listener is still
        // attached below.
        btnCollect.setVisibility(View.GONE);
        divider_0.setVisibility(View.GONE);

        btnNew.setOnClickListener(addOnClickListener);
        btnUpload.setOnClickListener(uploadOnClickListener);
        btnEdit.setOnClickListener(editOnClickListener);
        btnDelete.setOnClickListener(deleteOnClickListener);
        btnCollect.setOnClickListener(detectOnClickListener);

        mRefreshLayout = findViewById(R.id.refreshLayout);

        // 设置预约列表
        mPatientCaseOrderAdapter = new PatientCaseOrderListAdapter(getContext());

        // 设置网格列表
        int spanCount = Const.BIG_SCRREN ? 5 : 4;

        // Grid of 5 columns when Const.BIG_SCRREN is set, otherwise 4.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.setAdapter(mPatientCaseOrderAdapter);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // Load-more requests mDataPage in normal mode; the DICOM worklist has no pages, so there
        // it only closes the footer.
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //dicom模式下不加载更多
                if (!SettingManager.getInstance().isDicomMode()) {
                    loadAppointmentData(mDataPage);
                } else {
                    mRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh sets the same two Const flags, reloads page 1 and sends the same
                // search-box notification as the notify_appointment_add branch of notify().
                Const.appointment_cliudimpl = true;
                //搜索时刷新字段
                Const.bt_refresh_flag = true;
                if (!SettingManager.getInstance().isDicomMode()) {
                    loadAppointmentData(1);
                    //抛出搜索框
                    ObserverManager.getInstance().notify("notify_Refresh_Search", null, null);
                } else {
                    loadworkListData();
                }
            }
        });

        // Tapping a card makes that case the current patient and closes the screen. The archives
        // are written once as stored, then again after uploadId and patientNumber are set, and the
        // main screen and urgent state are told of the change.
        mPatientCaseOrderAdapter.setItemClickListener((obj, position) -> {
            PatientCaseBean patientCaseBean = obj;

            PatientInfoBean archivesBean = patientCaseBean.getArchivesBean();
            PatientInfoManager.writeConfigArchives(getContext(), archivesBean);
            KLog.i("MyTag", "uploadId:" + patientCaseBean.getUploadId());
            archivesBean.setUploadId(patientCaseBean.getUploadId());
            PatientSettingConfigEnum.UniqueCodeType codeType = SettingManager.getInstance().getConfigBeanTemp()
                    .getPatientInfoSettingBean().getUniqueCodeType();
            // Copies the field named by the configured unique-code type into patientNumber; for
            // example UNIQUE_CODE_CHECK_NO copies checkNo. With any other type, patientNumber is
            // left as it was.
            if (codeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO)//住院号
                archivesBean.setPatientNumber(archivesBean.getInPatientNo());
            else if (codeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO)//门诊号
                archivesBean.setPatientNumber(archivesBean.getOutPatientNo());
            else if (codeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO)//病历号
                archivesBean.setPatientNumber(archivesBean.getMedicalRecordNo());
            else if (codeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO)//体检号
                archivesBean.setPatientNumber(archivesBean.getPhysicalNumber());
            else if (codeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO)//挂号号
                archivesBean.setPatientNumber(archivesBean.getRegisterNo());
            else if (codeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO)//检查号
                archivesBean.setPatientNumber(archivesBean.getCheckNo());
            patientCaseBean.setArchivesBean(archivesBean);
            PatientInfoManager.writeConfigArchives(getContext(), patientCaseBean.getArchivesBean());
            //同步最新到首页archives
            ObserverManager.getInstance().notify("notify_main_archives_update", null, patientCaseBean.getArchivesBean());
            //sychronize urgent status
            ObserverManager.getInstance().notify("notify_sync_appointment_urgent_status", null,
                    patientCaseBean.isUrgent());

            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // The edit button is enabled only while at most one card is selected, because editing
        // opens only the first selected case.
        mPatientCaseOrderAdapter.setOnSelectChangeListener(sum -> btnEdit.setEnabled(sum <= 1));
        progressView = LayoutInflater.from(getActivity()).inflate(R.layout.app_progress_bar, null);
        // The upload button is usable only in net-diagnosis mode, and the upload listener checks
        // the same mode again.
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            btnUpload.setEnabled(true);
            btnUpload.setAlpha(1.00f);
        } else {
            btnUpload.setEnabled(false);
            btnUpload.setAlpha(0.3f);
        }
        // Runs after all buttons are found, because it changes the enabled state and alpha of the
        // new, edit and delete buttons.
        initDicomSetting();

    }

    View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores the click when checkIfQuickClick returns true.
            if (checkIfQuickClick()) return;
            // Passing null archives and a null case opens the patient form with no existing
            // record.
            PatientManager.getInstance().jumpPatient(getActivity(), PatientCaseManageTabEnum.TYPE_PATIENT_INFO,
                    TopbarFromPageEnum.PAGE_APPOINTMENT, null, 0, null, null);

        }
    };

    View.OnClickListener uploadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkIfQuickClick()) return;
            // Copies the selection so that later selection changes do not affect the loop below.
            List<PatientCaseBean> patientCaseOrderSelectedList = new ArrayList<>(mPatientCaseOrderAdapter.getSelectedList());
            if (SettingManager.getInstance().isNetDiagnosisMode()) {
                List<PatientCaseBean> uploadDataList = new ArrayList<>();
                List<PatientCaseBean> notSupportDataList = new ArrayList<>();
                for (PatientCaseBean data : patientCaseOrderSelectedList) {
                    // Cases in the event, HRV, drug-test or Frank work modes are collected as
                    // unsupported. Other cases are queued only when they are not already
                    // UPLOAD_SUCCESS, so uploaded ones are dropped without a message.
                    if (data.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_ECG_EVENT
                            || data.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV
                            || data.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST
                    || data.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_FRANK) {
                        notSupportDataList.add(data);
                    } else {
                        if (data.getUploadStateEnum() != UploadStateEnum.UPLOAD_SUCCESS) {
                            KLog.i("MyTag", "patientId:" + data.getArchivesBean().getArchivesName(), "ecgExId:" + data.getUploadId());
                            uploadDataList.add(data);
                        }
                    }
                }
                int size = uploadDataList.size();
                // Picks one message or the upload. Three selected cases that are all uploaded give
                // the "already uploaded" toast, an empty selection gives the "empty" toast, and
                // only unsupported cases give "not supported". One unsupported case plus one
                // pending case uploads the pending one, with no toast for the other.
                if (size == 0 && notSupportDataList.size() == 0 && patientCaseOrderSelectedList.size() != 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.preview_text_send_data_isuploaded);
                } else if (uploadDataList.size() == 0 && notSupportDataList.size() == 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_upload_empty);
                } else if (uploadDataList.size() == 0 && notSupportDataList.size() > 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_not_support_upload);
                } else {
                    startUploadData(uploadDataList);
                }
            }
        }
    };


    View.OnClickListener editOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkIfQuickClick()) return;
            // Edits only the first selected case; the button is disabled while more than one is
            // selected.
            if (mPatientCaseOrderAdapter.getSelectedList().size() > 0) {
                PatientCaseBean patientCaseBean = mPatientCaseOrderAdapter.getSelectedList().get(0);
                PatientManager.getInstance().jumpPatient(getActivity(), PatientCaseManageTabEnum.TYPE_PATIENT_INFO,
                        TopbarFromPageEnum.PAGE_APPOINTMENT, patientCaseBean.getArchivesBean(),
                        0, patientCaseBean.getUploadId(), patientCaseBean);
            } else {
                ToastUtil.showToast(getContext(), R.string.usercenter_tip_edit_empty);
            }
        }
    };


    View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (checkIfQuickClick()) return;
            // Copies the selection because the confirm callback runs later and removes items from
            // the adapter while it iterates.
            List<PatientCaseBean> selectedList = new ArrayList<>(mPatientCaseOrderAdapter.getSelectedList());
            if (selectedList.size() > 0) {
                DialogSystemUtil.alertTip(getActivity(),
                        R.string.app_tip_dialog,
                        R.string.usercenter_text_appointment_manage_dialog_if_delete,
                        R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The cancel button calls OkHttpNetUtils cancel for this
                                // fragment's context.
                                OkHttpNetUtils.get().cancel(getContext());
                            }
                        }, R.string.usercenter_text_case_manage_dialog_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uploaded cases are never deleted. Other cases leave the grid
                                // only when deleteData returns true. A single notice after the
                                // loop reports that some cases were kept, however many there were.
                                boolean uploadSuccess = false;
                                for (PatientCaseBean patientCaseBean : selectedList) {
                                    if (patientCaseBean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS) { // 1已上传
                                        uploadSuccess = true;
                                    } else {
                                        if (appointmentManager.deleteData(patientCaseBean)) {
                                            mPatientCaseOrderAdapter.remove(patientCaseBean);
                                        }
                                    }
                                }
                                if (uploadSuccess) {
                                    DialogSystemUtil.alertTipSimple(getActivity(), R.string.usercenter_text_cant_delete_net_patientcase);
                                }
                            }
                        });
            } else {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_delete_empty);
            }
        }
    };

    /**
     * Writes the first selected case as the current patient and closes the screen; nothing happens
     * when no case is selected.
     */
    View.OnClickListener detectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //选择后保存患者信息退出返回检测
            if (mPatientCaseOrderAdapter.getSelectedList().size() > 0) {
                PatientInfoManager.writeConfigArchives(getContext(), mPatientCaseOrderAdapter.
                        getSelectedList().get(0).getArchivesBean());
                ObserverManager.getInstance().notify("notify_main_archives_update", null, mPatientCaseOrderAdapter.
                        getSelectedList().get(0).getArchivesBean());
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

        }
    };

    /**
     * In DICOM mode new, edit and delete are disabled and dimmed to alpha 0.3, because worklist
     * entries come from the server; otherwise all three are enabled at full alpha.
     */
    private void initDicomSetting() {
        if (SettingManager.getInstance().isDicomMode()) {
            btnDelete.setEnabled(false);
            btnEdit.setEnabled(false);
            btnNew.setEnabled(false);
            btnDelete.setAlpha(0.3f);
            btnEdit.setAlpha(0.3f);
            btnNew.setAlpha(0.3f);
        } else {
            btnDelete.setEnabled(true);
            btnEdit.setEnabled(true);
            btnNew.setEnabled(true);
            btnDelete.setAlpha(1.00f);
            btnEdit.setAlpha(1.00f);
            btnNew.setAlpha(1.00f);
        }
    }

    private void initData() {
        // An empty map, not null, so that the null check at the start of loadAppointmentData lets
        // the first load through.
        mSearchConditions = new HashMap<>();

        //初始化appointmentManager
        appointmentManager = AppointmentManager.getInstance();
        mDataPage = 1;
        if (!SettingManager.getInstance().isDicomMode()) {
            // Observers are added only after the first load has been started, so a notification
            // cannot trigger a load before appointmentManager is set.
            loadAppointmentData(mDataPage);
        } else {
            loadworkListData();
        }
        initObserver();
    }

    private void loadworkListData() {
        // Skips a new query while one is running; the flag is cleared by the handler message or by
        // a download-success event.
        if (isDicomWorkListSearching) return;
        String deviceAeTitle = MMKV.defaultMMKV().getString("DICOM_DEVICE_AE_TITLE", "");
        String workListAeTitle = MMKV.defaultMMKV().getString("DICOM_WORKLIST_AE_TITLE", "");
        String ip = MMKV.defaultMMKV().getString("DICOM_NETWORK_IP", "");
        String port = MMKV.defaultMMKV().getString("DICOM_NETWORK_PORT", "");
        String sendFileDirName = SaveEcgDataUtil.CreateFileDir("lepu_send");
        String receiveFileDirName = SaveEcgDataUtil.CreateFileDir("lepu_receive");
        //未设置时使用默认值
        String modalityStr = MMKV.defaultMMKV().getString("DICOM_GENERAL_MODALITY", "");
        // A missing device AE title or modality falls back to a fixed default. A missing IP, port
        // or worklist AE title, an IP that fails dicomIpTest, or a port that is not numeric ends
        // the refresh with the empty view and sends no query.
        if (TextUtils.isEmpty(deviceAeTitle)) {
            deviceAeTitle = "test";
        }
        if (TextUtils.isEmpty(modalityStr)) {
            modalityStr = "test";
        }
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) || TextUtils.isEmpty(workListAeTitle)) {
            isDicomWorkListSearching = false;
            showEmptyView();
            mRefreshLayout.finishRefresh();
            return;
        }
        if (!RegularUtil.dicomIpTest(ip) || !RegularUtil.isNumeric(port)) {
            isDicomWorkListSearching = false;
            showEmptyView();
            mRefreshLayout.finishRefresh();
            return;
        }

        String finalDeviceAeTitle = deviceAeTitle;
        String finalModalityStr = modalityStr;
        // The list and the adapter are emptied before the query starts, because each result event
        // appends to both.
        allDicomCaseList = new ArrayList<>();
        // The adapter is cleared on the UI thread before the query starts.
        mPatientCaseOrderAdapter.clear();
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is raised inside the worker, and the refresh message is sent only when
                // startGetWorkList returns 1.
                isDicomWorkListSearching = true;
                try {
                    if (JniDicomNetWork.getInstance().startGetWorkList(ip, port,
                            "OFFIS", sendFileDirName, receiveFileDirName,
                            finalDeviceAeTitle, workListAeTitle, finalModalityStr) == 1) {
                        handler.sendEmptyMessage(DICOM_REFRESH);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private boolean isDicomWorkListSearching = false;
    /**
     * Runs DICOM_REFRESH on the looper the handler was created with. It ends the search, reports
     * the result count, then shows or hides the empty view by that count; calling showEmptyView
     * first also hides the progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == DICOM_REFRESH) {
                isDicomWorkListSearching = false;
                showEmptyView();
                mRefreshLayout.finishRefresh();
                //通知页码更新
                ObserverManager.getInstance().notify("notify_patient_order_management_total_count", true, allDicomCaseList.size());
                if (allDicomCaseList.size() > 0) {
                    hideEmptyView();
                } else {
                    showEmptyView();
                }
            }
        }
    };


    /**
     * Keys handled by notify(); every one of them is removed together by removeObserver in
     * onDestroy.
     */
    private void initObserver() {
        ObserverManager.getInstance().addObserver("notify_appointment_archives_update", this);
        ObserverManager.getInstance().addObserver("notify_appointment_add", this);
        ObserverManager.getInstance().addObserver("notify_appointment_to_search", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_select_all", this);
        ObserverManager.getInstance().addObserver("notify_patient_order_item_select_change", this);
        ObserverManager.getInstance().addObserver("notify_order_departMent", this);
        ObserverManager.getInstance().addObserver("notify_order_time", this);
        ObserverManager.getInstance().addObserver("notify_patient_order_to_fuzzy_search", this);
    }

    /**
     * Runs on the main thread because it touches views: it shows the progress bar, then starts a
     * worklist query unless one is already running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJNiDicomWorkListEvent(DicomWorkListEvent event) {
        showLoadView();
        loadworkListData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJNiDicomServerEvent(JniMessageEventBean event) {

        // An event without patient info is a status event; when it reports a finished download it
        // ends the search the same way the DICOM_REFRESH handler does.
        if (event.getJniPatientInfoBean() == null) {
            if (event.isDownloadSuccessful()) {
                isDicomWorkListSearching = false;
                showEmptyView();
                mRefreshLayout.finishRefresh();
                //通知页码更新
                ObserverManager.getInstance().notify("notify_patient_order_management_total_count", true, allDicomCaseList.size());
                if (allDicomCaseList.size() > 0) {
                    hideEmptyView();
                } else {
                    showEmptyView();
                }
            }


        } else {
            // Each event with patient info is one worklist entry. It is converted into archives on
            // a new case and appended to both the list and the grid, so results appear one by one.
            JniPatientInfoBean jniPatientInfoBean = event.getJniPatientInfoBean();
            PatientInfoBean archivesBean = EcgDataManager.getInstance().converDicomPatientInfo(jniPatientInfoBean);
            PatientCaseBean patientCaseBean = new PatientCaseBean();
            patientCaseBean.setArchivesBean(archivesBean);

            allDicomCaseList.add(patientCaseBean);
            mPatientCaseOrderAdapter.add(patientCaseBean);
        }
        // After every event the temporary DICOM folder is deleted, and any exception from that is
        // ignored.
        try {
            //删除临时文件夹
            SdLocal.deleteDicomFolder(getContext());
        } catch (Exception e) {
        }
    }

    private void loadAppointmentData(final int page) {
        //传到子线程
        final int mCurDisplayState = this.mCurDisplayState;
        ThreadManager.execute(() -> {
            if (mSearchConditions == null || appointmentManager == null) {
                return;
            }
            if (mCurDisplayState == DISPLAY_NORMAL) {
                // The loading happens on the worker thread; the sorting, filtering and list
                // updates are posted to the UI thread, where the adapter and refresh layout can be
                // changed.
                BookEntity bookEntity = appointmentManager.loadData(page, null);
                List<PatientCaseBean> appointments = bookEntity.getBeans2();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        //按照时间排序
                        sortByTimeRepoList(appointments);

                        // A page is appended only during load-more, when it is not page 1 and a
                        // previous list exists; a refresh or first load replaces both caches. For
                        // example, 10 cached cases plus a page 2 where 8 pass the filters give 18.
                        boolean appendPage = mRefreshLayout.getState() == RefreshState.Loading
                                && bookEntity.getCurrentPage() != 1 && allCaseList != null;
                        // The filter chain is run again for each cache, for the grid and for the
                        // count, and each run reads the MMKV settings again.
                        allCaseList = appendPage ? mergePage(allCaseList, handleTimeList(handleDepartmentList(appointments))) : handleTimeList(handleDepartmentList(appointments));//所有搜索过滤需要
                        currentDataCaseList = appendPage ? mergePage(currentDataCaseList, handleTimeList(handleDepartmentList(appointments))) : handleTimeList(handleDepartmentList(appointments));   //当前显示数据
                        onAppointmentsLoad(bookEntity.getCurrentPage(), bookEntity.getTotalPages(), handleTimeList(handleDepartmentList(appointments)));

                        //传输界面显示多少结果
                        ObserverManager.getInstance().notify("notify_patient_order_management_total_count", true, handleTimeList(handleDepartmentList(appointments)).size());
                    });
                }
            } else if (mCurDisplayState == DISPLAY_SEARCH) {
                BookEntity bookEntity = appointmentManager.loadData(page, mSearchConditions);
                List<PatientCaseBean> appointments = bookEntity.getBeans2();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        //按照时间排序
                        sortByTimeRepoList(appointments);

                        // Search results are not paged together: each load replaces both caches
                        // with the filtered page.
                        allCaseList = handleTimeList(handleDepartmentList(appointments));
                        currentDataCaseList = handleTimeList(handleDepartmentList(appointments));
                        onAppointmentsLoad(bookEntity.getCurrentPage(), bookEntity.getTotalPages(), handleTimeList(handleDepartmentList(appointments)));

                        //传输界面显示多少结果
                        ObserverManager.getInstance().notify("notify_patient_order_management_total_count", true, handleTimeList(handleDepartmentList(appointments)).size());
                    });
                }
            }
        });
    }

    /**
     * Returns a new list with the loaded items first and the page after them; neither argument is
     * changed.
     */
    private static List<PatientCaseBean> mergePage(List<PatientCaseBean> loaded, List<PatientCaseBean> page) {
        List<PatientCaseBean> list = new ArrayList<>(loaded);
        list.addAll(page);
        return list;
    }

    /**
     * Keeps only the cases whose check department id contains the department saved in MMKV as a
     * substring, so a setting of "12" also keeps an id of "3120". An empty setting becomes the
     * 998quanbu sentinel, which returns the input list itself, not a copy.
     */
    private List<PatientCaseBean> handleDepartmentList(List<PatientCaseBean> data) {
        List<PatientCaseBean> currentDepartmentList = new ArrayList<>();
        String currentDepartMent = MMKV.defaultMMKV().getString("APPOIENTMENT_DEPARTMENT", "");
        if ("".equals(currentDepartMent)) currentDepartMent = "998quanbu";
        //等于998quanbu表示点击全部按钮
        if (!"998quanbu".equals(currentDepartMent)) {
            for (PatientCaseBean item : data) {
                if (TextUtils.isEmpty(currentDepartMent) || (!TextUtils.isEmpty(item.getArchivesBean().getCheckDepartmentId())
                        && item.getArchivesBean().getCheckDepartmentId().contains(currentDepartMent))) {
                    currentDepartmentList.add(item);
                }
            }
        } else {
            currentDepartmentList = data;
        }
        return currentDepartmentList;
    }

    /**
     * Keeps the cases whose create time Date2Util.isCurrentInTimeScope accepts for the scope saved
     * in MMKV. A stored 0 is treated as 1, and 999 keeps every case; the result is a new list in
     * the input order.
     */
    private List<PatientCaseBean> handleTimeList(List<PatientCaseBean> data) {
        List<PatientCaseBean> patientTimeScope10List = new ArrayList<>();
        for (PatientCaseBean bean : data) {
            int appoienment = MMKV.defaultMMKV().getInt("APPOIENTMENT_TIME", 0);
            if (appoienment == 0) {
                appoienment = 1;
            }
            long time = bean.getCreateTime();

            if (appoienment == 999) {
                patientTimeScope10List.add(bean);
            } else if (Date2Util.isCurrentInTimeScope(appoienment, time)) {
                patientTimeScope10List.add(bean);
            }
        }
        return patientTimeScope10List;
    }

    /**
     * Shows the progress bar and hides the empty-text view; both views are looked up in mView on
     * each call.
     */
    private void showLoadView() {
        ProgressBar pbView = mView.findViewById(R.id.pb_view);
        pbView.setVisibility(View.VISIBLE);
        TextView tvEmpty = mView.findViewById(R.id.tv_data_empty);
        tvEmpty.setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar and shows the empty-text view.
     */
    private void showEmptyView() {
        ProgressBar pbView = mView.findViewById(R.id.pb_view);
        pbView.setVisibility(View.GONE);
        TextView tvEmpty = mView.findViewById(R.id.tv_data_empty);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the progress bar and the empty-text view so that only the grid shows.
     */
    private void hideEmptyView() {
        ProgressBar pbView = mView.findViewById(R.id.pb_view);
        pbView.setVisibility(View.GONE);
        TextView tvEmpty = mView.findViewById(R.id.tv_data_empty);
        tvEmpty.setVisibility(View.GONE);
    }

    /**
     * A Loading state means the call comes from load-more. Page 1 replaces the grid and later
     * pages are appended. The next page is set only while pages remain and the filtered page is
     * not empty: page 2 of 5 with 10 cases sets mDataPage to 3, while page 5 of 5 ends loading. A
     * page that the filters empty also ends loading.
     */
    private void onAppointmentsLoad(final int page, final int totalPage, List<PatientCaseBean> beans) {
        if (mRefreshLayout.getState() == RefreshState.Loading) {
            if (page == 1) {
                mPatientCaseOrderAdapter.refresh(beans);
            } else {
                mPatientCaseOrderAdapter.addAll(beans);
            }
            if (page < totalPage && !beans.isEmpty()) {
                mDataPage = page + 1;
                mRefreshLayout.finishLoadMore();
            } else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // A refresh replaces the grid. An empty result clears the adapter's list in place and
            // shows the empty view; otherwise the next page is prepared or the footer is set to
            // no-more-data.
            mRefreshLayout.finishRefresh();
            if (beans.isEmpty()) {
                //清空当前数据
                mPatientCaseOrderAdapter.getDataList().clear();
                //刷新列表
                mPatientCaseOrderAdapter.notifyDataSetChanged();
                showEmptyView();
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                hideEmptyView();
                mPatientCaseOrderAdapter.refresh(beans);
                if (page < totalPage) {
                    mDataPage = page + 1;
                } else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Removes this fragment from both event sources and clears appointmentManager, so a load
     * runnable that has not yet reached its null check returns early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverManager.getInstance().removeObserver(this);
        EventBus.getDefault().unregister(this);
        appointmentManager = null;
    }

    @Override
    public void notify(String key, Object subKey, Object value) {
        // Finds the first card with the same patientId, swaps in the new archives and redraws only
        // that card; when no card matches, nothing changes.
        if (key.equals("notify_appointment_archives_update")) {
            PatientInfoBean patientInfoBean = (PatientInfoBean) value;
            int position = -1;
            for (int i = 0; i < mPatientCaseOrderAdapter.getDataList().size(); i++) {
                PatientInfoBean tempArchives = mPatientCaseOrderAdapter.getDataList().get(i).getArchivesBean();
                if (tempArchives != null && TextUtils.equals(tempArchives.getPatientId(),
                        patientInfoBean.getPatientId())) {
                    position = i;
                    break;
                }
            }

            if (position >= 0) {
                mPatientCaseOrderAdapter.getDataList().get(position).setArchivesBean(patientInfoBean);
                mPatientCaseOrderAdapter.notifyItemChanged(position);
            }
        } else if (key.equals("notify_appointment_add")) {
            // A new or re-uploaded appointment reloads page 1 the same way as pull-to-refresh.
            Const.appointment_cliudimpl = true;
            //搜索时刷新字段
            Const.bt_refresh_flag = true;
            loadAppointmentData(1);
            //抛出搜索框
            ObserverManager.getInstance().notify("notify_Refresh_Search", null, null);
        } else if (key.equals("notify_appointment_to_search")) {
            // A non-empty map filters the cached allCaseList in memory without a new query. An
            // empty or null map restores currentDataCaseList. A null map also leaves
            // mSearchConditions null, which makes later loadAppointmentData calls return early.
            mSearchConditions = (HashMap<String, String>) value;
            //无条件显示
            if (mSearchConditions != null && mSearchConditions.size() > 0) {
                // Matches against allCaseList, the pages loaded so far after the department and time
                // filters, not the whole database.
                if (filterCase(allCaseList, mSearchConditions).size() > 0) {
                    hideEmptyView();
                } else {
                    showEmptyView();
                }
                mPatientCaseOrderAdapter.refresh(filterCase(allCaseList, mSearchConditions));
                //传输界面显示多少结果
                ObserverManager.getInstance().notify("notify_patient_order_management_total_count", true, filterCase(allCaseList, mSearchConditions).size());
            } else {
                //搜索清空
                KLog.i("MyTag", "SearchConditions null");
                // The empty view is chosen by the size of the restored list, and its count is sent
                // to the page header.
                if (currentDataCaseList.size() > 0) {
                    hideEmptyView();
                } else {
                    showEmptyView();
                }
                mPatientCaseOrderAdapter.refresh(currentDataCaseList);
                //传输界面显示多少结果
                ObserverManager.getInstance().notify("notify_patient_order_management_total_count", true, currentDataCaseList.size());
            }
        } else if (getUserVisibleHint()) {
            if (key.equals("notify_patient_case_select_all")) {
                // Marks every card in the adapter, then tells the adapter and redraws the whole
                // grid.
                isSelectAll = (boolean) value;
                for (PatientCaseBean patientCaseBean : mPatientCaseOrderAdapter.getDataList()) {
                    patientCaseBean.setSelected(isSelectAll);
                }
                mPatientCaseOrderAdapter.selectAllChange(isSelectAll);
                mPatientCaseOrderAdapter.notifyDataSetChanged();
            } else if (key.equals("notify_patient_order_item_select_change")) { // 取消全选状态
                isSelectAll = false;
            } else if (key.equals("notify_order_departMent")) {
                //刷新页面
                loadAppointmentData(1);
            } else if (key.equals("notify_order_time")) {
                //刷新页面
                loadAppointmentData(1);
            } else if (key.equals("notify_patient_order_to_fuzzy_search")) {
                // Runs OrderfuzzySearchData for page 1 on the calling thread and reads its result
                // from the PatientAppointmentOrderlist key. It applies the department and time
                // filters, but it does not update either cache.
                mSearchConditions = (HashMap<String, String>) value;
                if (mSearchConditions != null && mSearchConditions.size() > 0) {
                    List<PatientCaseBean> ifList = (List<PatientCaseBean>) appointmentManager.OrderfuzzySearchData(1, mSearchConditions).get("PatientAppointmentOrderlist");
                    //模糊查询
                    if (handleTimeList(handleDepartmentList(ifList)).size() > 0) {
                        hideEmptyView();
                    } else {
                        showEmptyView();
                    }
                    mPatientCaseOrderAdapter.refresh(handleTimeList(handleDepartmentList(ifList)));
                    //传输界面显示多少结果
                    ObserverManager.getInstance().notify("notify_patient_order_management_total_count", true, handleTimeList(handleDepartmentList(ifList)).size());
                } else {
                    //模糊查询置空
                    if (currentDataCaseList != null && currentDataCaseList.size() > 0) {
                        hideEmptyView();
                        //传输界面显示多少结果
                        ObserverManager.getInstance().notify("notify_patient_order_management_total_count", true, currentDataCaseList.size());

                    }
                    mPatientCaseOrderAdapter.refresh(currentDataCaseList);
                }
            }
        }
    }

    /**
     * Keeps the cases that pass every non-empty condition; each missing or empty condition is
     * skipped. A null condition map or a null or empty source gives an empty list.
     */
    public static List<PatientCaseBean> filterCase(List<PatientCaseBean> allCaseList, HashMap<String, String> searchConditions) {
        KLog.i("MyTag", "filterCase");
        List<PatientCaseBean> list = new ArrayList<>();
        if (searchConditions == null || allCaseList == null || allCaseList.size() <= 0) {
            return list;
        }
        String patientNo = searchConditions.get("PATIENT_NO");
        String patientName = searchConditions.get("PATIENT_NAME");
        String startTime = searchConditions.get("START_TIME");
        String endTime = searchConditions.get("END_TIME");
        String patientGender = searchConditions.get("GENDER");
        String patientLeadType = searchConditions.get("CHECK_LEAD_TYPE");
        String patientWorkMode = searchConditions.get("CHECK_WORK_MODE");


        // The create time is formatted to yyyyMMdd and parsed back, which cuts it to local
        // midnight. The range check is inclusive against START_TIME and END_TIME as epoch
        // milliseconds, so a case created at 14:30 passes a START_TIME equal to that day's
        // midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        for (PatientCaseBean bean : allCaseList) {
            if (!TextUtils.isEmpty(patientNo)) {
                if (!bean.getArchivesBean().getPatientNumber().contains(patientNo)) {
                    continue;
                }
            }
            if (!TextUtils.isEmpty(patientName)) {
                if (TextUtils.isEmpty(bean.getArchivesBean().getArchivesName())
                        || !bean.getArchivesBean().getArchivesName().contains(patientName)) {
                    continue;
                }
            }
            if (!TextUtils.isEmpty(patientGender)) {
                // A GENDER of "2" skips the gender test; any other value must be contained in the
                // case's sex field.
                if (!"2".equals(patientGender)) {
                    if (TextUtils.isEmpty(bean.getArchivesBean().getSex())
                            || !bean.getArchivesBean().getSex().contains(patientGender)) {
                        continue;
                    }
                }
            }
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                long itemTime = bean.getCreateTime();
                String text = simpleDateFormat.format(new Date(itemTime));
                try {
                    itemTime = simpleDateFormat.parse(text).getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long start = Long.parseLong(startTime);
                long end = Long.parseLong(endTime);
                if (itemTime < start || itemTime > end) {
                    continue;
                }
            }
            if (!TextUtils.isEmpty(patientLeadType)) {
                EcgSettingConfigEnum.LeadType itemLeadType = bean.getCheckCaseLeadType();
                // CHECK_LEAD_TYPE and CHECK_WORK_MODE are enum ordinals, so "0" selects the first
                // constant of LeadType or LeadWorkModeType.
                EcgSettingConfigEnum.LeadType searchLeadType = EcgSettingConfigEnum.LeadType.values()[Integer.parseInt(patientLeadType)];
                if (searchLeadType != itemLeadType) {
                    continue;
                }
            }
            if (!TextUtils.isEmpty(patientWorkMode)) {
                EcgSettingConfigEnum.LeadWorkModeType itemWorkMode = bean.getCheckCaseWorkMode();
                EcgSettingConfigEnum.LeadWorkModeType searchWorkMode = EcgSettingConfigEnum.LeadWorkModeType.values()[Integer.parseInt(patientWorkMode)];
                if (searchWorkMode != itemWorkMode) {
                    continue;
                }
            }

            list.add(bean);
        }
        return list;
    }

    private void sortByTimeRepoList(List<PatientCaseBean> caseList) {
        // Sorts in place with newest first: the comparison returns 1 when the left case was
        // created before the right one, so the older case goes later.
        Collections.sort(caseList, new Comparator<PatientCaseBean>() {
            @Override
            public int compare(PatientCaseBean lhs, PatientCaseBean rhs) {
                Date date0 = null;
                Date date1 = null;
                try {
                    date0 = Date2Util.longToDate(lhs.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    date1 = Date2Util.longToDate(rhs.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date0.before(date1)) {
                    return 1;
                } else if (date0.after(date1)) {
                    return -1;
                } else {
                    return 0;
                }

            }
        });
    }

    private void startUploadData(List<PatientCaseBean> uploadDataList) {
        // Returns at once while an upload dialog is showing, in demo mode, when the device id is
        // empty, or when there is nothing to upload.
        if (alertDialog != null && alertDialog.isShowing()) return;

        if (SettingManager.getInstance().isDemoMode()) {
            ToastUtil.showToast(getContext(), R.string.demo_demo_not_allow_update);
            return;
        }
        if (TextUtils.isEmpty(AppManager.getDeviceUniqueId(getContext()))) {
            ToastUtil.showToast(getContext(), R.string.setting_text_system_set_device_sn);
            return;
        }
        final int totalNum = uploadDataList.size();
        //没有可上传的数据时提示
        if (totalNum == 0) {
            ToastUtil.showToast(getContext(), R.string.usercenter_text_case_manage_no_upload_data);
            return;
        }

        // A case without a user id gets the logged-in user's id and is saved again before upload.
        for (PatientCaseBean patient : uploadDataList) {
            if (TextUtils.isEmpty(patient.getUserID())) {
                patient.setUserID(LoginManager.getInstance().getUserID());
                PatientCaseDaoLocal.insertItem(patient, true);
            }
        }
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // The probe goes to the CARDIOT server address when that AI server is configured,
                // and to the common server otherwise.
                CommunSettingEnum.AiServer aiServer = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer();
                boolean isCardioT = false;
                if (aiServer == CommunSettingEnum.AiServer.CARDIOT) {
                    isCardioT = true;
                }
                String serverDomain;
                String serverPort;
                if (isCardioT) {
                    serverDomain = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerIP();
                    serverPort = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerPort();
                } else {
                    serverDomain = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerIP();
                    serverPort = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerPort();
                }
                String url = SettingUtil.getTestServerUrl(serverDomain, serverPort, isCardioT);
                KLog.d("Gavin", url);
                // The probe body carries a type from SettingUtil and fixed version fields; a JSON
                // error only leaves fields out.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", SettingUtil.getCheckUpgradeType(isCardioT));
                    jsonObject.put("versionCode", 1);
                    jsonObject.put("versionName", "0.0.0.1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean finalIsCardioT = isCardioT;
                // A successful probe opens the progress dialog and starts the per-case upload. A
                // failure with status 602 does the same, unless the CARDIOT server is used. Any
                // other failure only shows the network toast.
                OkHttpNetUtils.get().postJson(getContext(), url, jsonObject.toString(), new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        try {
                            showProgressUpload();
                        } catch (Exception e) {
                            KLog.d(e.getLocalizedMessage());
                        }
                        loadDataList(uploadDataList, totalNum);
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (statusCode == 602 && !finalIsCardioT) {
                            showProgressUpload();
                            loadDataList(uploadDataList, totalNum);
                        } else {
                            try {
                                ToastUtil.showToast(getContext(), R.string.app_tip_network_bad);
                            } catch (Exception ignored) {
                                KLog.e(ignored.getLocalizedMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    private void showProgressUpload() {
        // cancelOpe is reset here because a cancel in an earlier upload would otherwise stop this
        // upload's progress updates.
        cancelOpe = false;
        // Captured before the dialog opens. Cancelling detaches the progress view, stops the
        // updates, cancels the uploads and, two seconds later, clicks this view when it exists.
        LinearLayout refresh_btn = (LinearLayout) mView.findViewById(R.id.btn_refresh);
        updateProgress(false, 0);
        updateProgressMessage(getString(R.string.storage_tip_upload_ing));
        alertDialog = DialogSystemUtil.alertCustomView(getActivity(), "", 0, progressView,
                R.string.usercenter_text_patientinfo_cancel, view -> {
                    removeProgressView();
                    cancelOpe = true;
                    //取消上传
                    OkHttpNetUtils.get().cancelUpPatientCase(getContext());
                    AsyncTask.execute(() -> {
                        SystemClock.sleep(2000);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (refresh_btn != null) {
                                    refresh_btn.performClick();
                                }
                            });
                        }
                    });
                }, R.string.app_ok, view -> {
                    removeProgressView();
                    cancelOpe = false;
                });
        // The OK button stays hidden until uploadFail shows it as a retry button.
        dialogCancelButton = alertDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
        dialogOkButton = alertDialog.getWindow().getDecorView().findViewById(R.id.okButton);
        dialogOkButton.setVisibility(View.GONE);
    }


    private void loadDataList(List<PatientCaseBean> uploadDataList, int totalNum) {
        // The counters are shared by every case's callback; each callback reads them to compute
        // its percentage and to see whether all cases have finished.
        AtomicInteger succeedNum = new AtomicInteger(0);
        AtomicInteger failedNum = new AtomicInteger(0);
        // Each case is sent with a callback of its own, so that a success redraws the card and
        // deletes the appointment row of that case only.
        for (PatientCaseBean pateintCase : uploadDataList) {
            // A success redraws that case's card, deletes its appointment row when the id is not
            // negative, and updates the progress. It also starts an auto-refresh unless one is
            // already running, and once all cases are done it sends notify_appointment_add. With 3
            // cases, the second success gives 66 percent.
            appointmentManager.addData(Collections.singletonList(pateintCase), new CallBackCommon() {
                @Override
                public void callBackSuccess(Object obj) {
                    super.callBackSuccess(obj);
                    //更新当前页面条目状态
                    mPatientCaseOrderAdapter.notifyItemChanged(mPatientCaseOrderAdapter.getDataList().indexOf(pateintCase));
                    if (pateintCase.getId() >= 0) {
                        AppointmentDaoLocal.deleteItemById(pateintCase.getId());
                    }
                    succeedNum.incrementAndGet();
                    int percent = (int) (succeedNum.get() * 100.0F / totalNum);
                    uploadSuccess(percent, totalNum, succeedNum.get(), failedNum.get());

                    if (!mRefreshLayout.isRefreshing()) {
                        mCurDisplayState = DISPLAY_NORMAL;
                        mRefreshLayout.autoRefresh();//触发onRefresh重新加载列表
                    }
                    if (succeedNum.get() + failedNum.get() >= totalNum) {
                        //结束后进行添加判断
                        ObserverManager.getInstance().notifyAsync("notify_appointment_add", null, null);
                    }
                }

                @Override
                public void callBackFail(Object obj) {
                    super.callBackFail(obj);
                    int percent;
                    failedNum.incrementAndGet();
                    // The percentage counts successes only, so with 4 cases, one success followed
                    // by a failure stays at 25. The final failure sends notify_appointment_add
                    // only when at least one case succeeded.
                    percent = (int) (succeedNum.get() * 100.0F / totalNum);
                    try {
                        uploadFail(percent, obj, totalNum, succeedNum.get(), failedNum.get());
                    } catch (Exception e) {
                        KLog.e(e.getLocalizedMessage());
                    }
                    if (succeedNum.get() + failedNum.get() >= totalNum) {
                        if (succeedNum.get() > 0) {
                            ObserverManager.getInstance().notifyAsync("notify_appointment_add", null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * true posts the update through the activity to the UI thread, and nothing is updated when the
     * activity is gone; false updates the views directly and is used only from showProgressUpload.
     * A value of 66 shows as "66 %".
     */
    private void updateProgress(final boolean isRunOnUiThread, final int progress) {

        if (isRunOnUiThread) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBar mProgressBar = progressView.findViewById(R.id.progressBar);
                        TextView mProgressTextView = (TextView) progressView.findViewById(R.id.progressTextView);
                        mProgressBar.setProgress(progress);
                        mProgressTextView.setText(String.format("%d %%", progress));
                    }
                });
            }
        } else {
            ProgressBar mProgressBar = progressView.findViewById(R.id.progressBar);
            TextView mProgressTextView = (TextView) progressView.findViewById(R.id.progressTextView);
            mProgressBar.setProgress(progress);
            mProgressTextView.setText(String.format("%d %%", progress));
        }
    }

    /**
     * Posts the update through BaseApplication.commonHandler; an empty message hides the tip line
     * instead of showing blank text.
     */
    final void updateProgressMessage(final String content) {
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView tipsTextView = (TextView) progressView.findViewById(R.id.tipTextView);
                if (!TextUtils.isEmpty(content)) {
                    tipsTextView.setVisibility(View.VISIBLE);
                    tipsTextView.setText(content);
                } else {
                    tipsTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Removes every child of the progress view's current parent, which frees progressView to be
     * added to a new dialog.
     */
    final void removeProgressView() {
        if (progressView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) progressView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }

    /**
     * Shows the total, succeeded and failed counts. When every case is done with no failure, it
     * hides the cancel button and dismisses the dialog after 500 ms; when some failed, the dialog
     * stays open so uploadFail's retry button can be used.
     */
    private void uploadSuccess(int percent, int totalNum, final int succeedNum, final int failedNum) {
        if (cancelOpe) return;
        KLog.d(String.format("上传成功进度:%d%%", percent));
        updateProgress(true, percent);
        String message = String.format(getString(R.string.usercenter_upload_succeed_failed_count_message),
                totalNum,
                succeedNum,
                failedNum);
        updateProgressMessage(message);
        if (succeedNum + failedNum >= totalNum) {//全部完成且无失败时自动关闭
            if (failedNum == 0) {
                dialogCancelButton.setVisibility(View.GONE);
                BaseApplication.commonHandler.postDelayed(() -> {
                    alertDialog.dismiss();
                    removeProgressView();
                }, 500);
            }
        }
    }

    /**
     * On the UI thread, updates the counts and shows the retry button. Retry closes the dialog and
     * clicks the upload button, which runs the upload click path again with the current selection.
     */
    private void uploadFail(int percent, Object obj, int totalNum, int succeedNum, int failedNum) {
        if (cancelOpe) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KLog.d(String.format("上传失败进度:%d%%", percent));
                String message = String.format(getString(R.string.usercenter_upload_succeed_failed_count_message),
                        totalNum,
                        succeedNum,
                        failedNum);
                updateProgressMessage(message);

                dialogCancelButton.setVisibility(View.VISIBLE);
                dialogOkButton.setVisibility(View.VISIBLE);
                dialogOkButton.setText(R.string.storage_re_upload);
                dialogOkButton.setOnClickListener(view -> {
                    removeProgressView();
                    alertDialog.dismiss();
                    DrawableButton upload_btn = (DrawableButton) findViewById(R.id.dd_btn_upload);
                    upload_btn.performClick();
                });
            }
        });
    }
}
