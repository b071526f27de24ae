/*
 * Lists stored ECG patient cases in a paged pull-to-refresh list and runs batch actions on the
 * selected rows: upload by HTTP, FTP or DICOM, wave or print preview, sequential printing, export
 * to USB, share or email, and deletion. Worker threads load pages through PatientCaseManager and
 * send them to mHandler, which appends or replaces adapter data, sorts it newest first and toggles
 * the empty view. Missing ECG or result files are fetched through RemoteDiagnosisManager first,
 * behind a progress dialog built from progressView, alertDialog and cancelOpe, which the upload
 * flows share. Printing advances through printCaseList via printCallback.
 */
package com.beldenex.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.Valrofen.OmniEcg.jni.JniDicomNetWork;
import com.Valrofen.OmniEcg.jni.eventBean.JniMessageEventBean;
import com.blankj.utilcode.util.ToastUtils;
import com.beldenex.adapter.PatientCaseManageAdapter;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.EcgDataResultUpdateUtils;
import com.beldenex.utils.Lead12ExtendUtils;
import com.beldenex.widget.ReSampleFunctionDialog;
import com.common.fragment.BaseSimpleFragment;
import com.common.manager.AppManager;
import com.common.manager.EmailManager;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgDataExportEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.PrintManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.dallatec.print.thermal.PrintCallback;
import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.util.FileUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.RawResponseHandler;
import com.lib.common.util.RegularUtil;
import com.lib.common.util.Setting;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.SerializableUtils;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.WeakHandler;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.main.utils.UsbOtgMananger;
import com.main.utils.Utils;
import com.main.utils.ftp.ConnectListener;
import com.main.utils.ftp.FtpManager;
import com.main.utils.ftp.UpDataListener;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.zalreren.fragment.PreviewFragment;
import com.zalreren.manager.PreviewManager;
import com.zalreren.manager.PrintPreviewManager;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.pelvidor.emailkit.EmailKit;
import com.tencent.mmkv.MMKV;
import com.util.Date2Util;
import com.util.SaveEcgDataUtil;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements Observer so ObserverManager can deliver keyed notifications to notify(key, data,
 * extra); the keys are registered in initView and dropped together by removeObserver(this) in
 * onDestroyView.
 */
public class PatientCaseManageFragment extends BaseSimpleFragment implements Observer {

    public static final String TAG = PatientCaseManageFragment.class.getCanonicalName();

    /**
     * Static, so it is shared by every instance: printListCancel sets it, and the next
     * "notify_print_preview_page_print_completed" notification reads it to skip the thermal print
     * check once and then clears it.
     */
    public static boolean PRINTCANCEL;


    /**
     * Singleton obtained in initData; every page load, search and delete goes through it, and
     * onDestroyView calls its destory method.
     */
    private PatientCaseManager patientCaseManager;
    RefreshLayout mRefreshLayout;
    PatientCaseManageAdapter mPatientCaseManageAdapter;
    ReSampleFunctionDialog reSampleFunctionDialog;
    private RecyclerView rv_data;
    /**
     * Chooses which query startRefresh and the load-more listener run: DISPLAY_NORMAL reads the
     * plain case list, while DISPLAY_SEARCH and DISPLAY_FUZZYSEARCH pass mSearchConditions to
     * searchData or fuzzySearchData. Search notifications set it; the refresh button and pull
     * refresh set it back to DISPLAY_NORMAL.
     */
    private int mCurDisplayState = 1;//当前显示的状态
    /**
     * Message.what codes for page results: LOAD_DOWN appends the list in obj to the adapter and
     * REFRESH replaces it. Both carry the query's total count in arg1.
     */
    private static final int LOAD_DOWN = 1;//加载更多
    private static final int REFRESH = 2;//刷新
    private static final int DISPLAY_NORMAL = 1;//普通数据显示
    private static final int DISPLAY_SEARCH = 2;//搜索数据显示
    private static final int DISPLAY_FUZZYSEARCH = 3;//模糊搜索
    /**
     * When true, startRefresh and load-more also mark each newly fetched row as selected, so pages
     * loaded after select-all stay selected. Any single row change clears it through
     * "notify_patient_case_item_select_change".
     */
    private boolean mAllSelectedState = false;//是否全选状态
    private LinearLayout btn_print, btn_refresh, btn_upload;
    private ImageView btn_toTop, btn_toBottom;
    /**
     * Results of the download flows: the DIAGNOSE codes come from checkResultData and the DATA
     * codes from checkEcgData; MESSAGE_BTN_REFRESH is sent two seconds after an HTTP upload is
     * cancelled.
     */
    private static final int MESSAGE_DOWNLOAD_DIAGNOSE_SUCCESS = 100;
    private static final int MESSAGE_DOWNLOAD_DIAGNOSE_FAIL = 101;
    private static final int MESSAGE_DOWNLOAD_DATA_SUCCESS = 102;
    private static final int MESSAGE_DOWNLOAD_DATA_FAIL = 103;
    private static final int MESSAGE_BTN_REFRESH = 200;
    /**
     * Carried in Message.arg1 so a finished download resumes the right action: ARG_RESULT_CLICK
     * opens the print preview, any other value the wave preview.
     */
    private static final int ARG_ITEM_CLICK = 1;
    private static final int ARG_RESULT_CLICK = 2;
    /**
     * Filter map for searchData and fuzzySearchData; replaced by the map sent as the extra
     * argument of a search notification.
     */
    private HashMap<String, String> mSearchConditions;
    /**
     * Queue and cursor for sequential printing: printList fills printCaseList, printListNext
     * advances printPatientCaseIndex, and printEnd sets it back to 0 after a cancel, failure or
     * finish so the next run starts at the first case.
     */
    private List<PatientCaseBean> printCaseList;
    private int printPatientCaseIndex = 0;
    /**
     * True while a USB or email export is being built. Cancelling the export dialog sets it false,
     * and finishExportData then reports a non-email export as failed instead of copying to USB.
     */
    boolean exportFileMakeDataIng = false;
    /**
     * 选中的位置
     */
    private int mItemClickPos = -1;
    /**
     * Time of the last accepted row click; clicks within 1000 ms of it are dropped.
     */
    private long lastItemClickTime;
    /**
     * Progress dialog shared by the upload and download flows; each show method replaces it and
     * reads dialogCancelButton and dialogOkButton again from its window.
     */
    AlertDialog alertDialog;
    Button dialogCancelButton;
    Button dialogOkButton;
    /**
     * Set when the user cancels the progress dialog; uploadSuccess, uploadFail, downloading,
     * downloadSuccess and downloadFail then return at once, so late network callbacks do not
     * update a dismissed dialog. Each show method resets it to false.
     */
    private boolean cancelOpe = false;
    /**
     * Entries of the export menu. Each PopItemBean stores the ordinal of its EcgDataExportEnum,
     * which the menu handler turns back into the enum, so the drug-test list and the full list
     * both map clicks correctly despite their different order.
     */
    List<PopItemBean> mExportPopList;

    /**
     * 导出邮件标识
     */
    boolean isEmailExportFile = false;
    /**
     * isEmailExportFile marks the running export as email-bound and this flag records that it was
     * cancelled; exportFile, exportModifyFunction and finishExportData check it before producing
     * or sending files. Both reset to false each time an export type is chosen for a non-empty
     * selection.
     */
    boolean isCancelEmailExportFile = false;

    public boolean isSelectAll() {
        return mAllSelectedState;
    }

    /**
     * Receives results from worker threads and network callbacks and applies them to the adapter,
     * refresh layout and dialogs; other UI work is posted through it too. Every message, whatever
     * its code, ends by showing or hiding the empty view.
     */
    final WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case LOAD_DOWN:
                    mPatientCaseManageAdapter.addAll((List<PatientCaseBean>) message.obj);
                    // Sorting after each append keeps the whole list newest first, since a new
                    // page may hold cases older or newer than rows already shown.
                    sortByTimeRepoList(mPatientCaseManageAdapter.getDataList());
                    mRefreshLayout.finishLoadMore(true);
                    mPatientCaseManageAdapter.notifyDataSetChanged();
                    int loadTotal = message.arg1;
                    // The reported total is the larger of the adapter size and the query's count.
                    // Example: a query total of 40 with 45 rows now in the adapter reports 45.
                    loadTotal = mPatientCaseManageAdapter.getItemCount() > loadTotal ? mPatientCaseManageAdapter.getItemCount() : loadTotal;
                    ObserverManager.getInstance().notify("notify_patient_case_management_total_count", true, loadTotal);
                    break;
                case REFRESH:
                    // Closes a loading dialog that a search or other caller may have opened before
                    // this reload.
                    hideLoadingDialog();
                    mPatientCaseManageAdapter.refresh((List<PatientCaseBean>) message.obj);
                    sortByTimeRepoList(mPatientCaseManageAdapter.getDataList());
                    mRefreshLayout.finishRefresh(true);
                    int reTotal = message.arg1;
                    reTotal = mPatientCaseManageAdapter.getItemCount() > reTotal ? mPatientCaseManageAdapter.getItemCount() : reTotal;
                    ObserverManager.getInstance().notify("notify_patient_case_management_total_count", true, reTotal);
                    break;
                // The result file was fetched and its path stored; arg1 picks which screen opens
                // for the case in obj.
                case MESSAGE_DOWNLOAD_DIAGNOSE_SUCCESS:
                    hideLoadingDialog();
                    PatientCaseBean caseBean = (PatientCaseBean) message.obj;
                    int arg1 = message.arg1;
                    if (arg1 == ARG_RESULT_CLICK) {
                        startPrintView(caseBean);
                    } else {
                        startWavePreviewFg(caseBean);
                    }
                    break;
                // A failed result download still opens the chosen screen, using whatever result
                // path the case already holds.
                case MESSAGE_DOWNLOAD_DIAGNOSE_FAIL:
                    hideLoadingDialog();
                    arg1 = message.arg1;
                    if (arg1 == ARG_RESULT_CLICK) {
                        startPrintView((PatientCaseBean) message.obj);
                    } else {
                        startWavePreviewFg((PatientCaseBean) message.obj);
                    }
                    break;
                // The ECG data file was fetched; the download dialog closes before the result file
                // is checked.
                case MESSAGE_DOWNLOAD_DATA_SUCCESS:
                    removeProgressView();
                    alertDialog.dismiss();
                    caseBean = (PatientCaseBean) message.obj;
                    // checkResultData may start a second download and return false, in which case
                    // the flow continues through the MESSAGE_DOWNLOAD_DIAGNOSE codes instead of
                    // opening the screen here.
                    if (checkResultData(caseBean, message.arg1)) {
                        if (message.arg1 == ARG_RESULT_CLICK) {
                            startPrintView(caseBean);
                        } else {
                            startWavePreviewFg(caseBean);
                        }
                    }
                    break;
                case MESSAGE_DOWNLOAD_DATA_FAIL:
                    // cancelOpe is cleared first because downloadFail returns at once while it is
                    // set; the failure is reported as item 1 of 1.
                    cancelOpe = false;
                    downloadFail("", 1, 1);
                    break;
                // Clicking the refresh button reuses its listener, which resets the display state
                // and starts a pull refresh; skipped when the fragment is no longer attached to an
                // activity.
                case MESSAGE_BTN_REFRESH:
                    if (getActivity() != null) {
                        btn_refresh.performClick();
                    }
                    break;
            }
            // Runs after every message, so the empty view follows the adapter whether rows were
            // added, replaced or left alone.
            if (mPatientCaseManageAdapter.getDataList().size() == 0) {

                showEmptyView();
            } else {
                hideEmptyView();
            }
            return true;
        }
    });

    /**
     * Sorts the list in place by check time, newest first, converting each time with
     * Date2Util.longToDate and a seconds-precision pattern. The comparator returns 1 when lhs is
     * earlier, pushing it down. Example: lhs at 10:00 and rhs at 11:00 gives 1, so rhs comes
     * first; equal times give 0 and keep their order, since Collections.sort is stable.
     */
    private void sortByTimeRepoList(List<PatientCaseBean> list) {
        Collections.sort(list, new Comparator<PatientCaseBean>() {
            @Override
            public int compare(PatientCaseBean lhs, PatientCaseBean rhs) {
                //使用Date2Util中long转Date的方式传递进来
                Date time1Date = null;
                try {
                    time1Date = Date2Util.longToDate(lhs.getCheckTime(), "yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date time2Date = null;
                try {
                    time2Date = Date2Util.longToDate(rhs.getCheckTime(), "yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (time1Date.before(time2Date)) {
                    return 1;
                } else if (time1Date.after(time2Date)) {
                    return -1;
                }
                return 0;
            }
        });
    }

    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.patient_case_manage_fragment, container, false);
        // When logged in online, meaning neither offline nor through the gateway, locally cached
        // cases are deleted before the first load.
        if (LoginManager.getInstance().isLogin() && !LoginManager.getInstance().isOfflineLogin()
                && !LoginManager.getInstance().isGateWayLogin()) {
            PatientCaseDaoLocal.deleteCacheCase();//启动 删除本地缓存病例
        }
        // initView must run before initData: the first page arrives on mHandler, whose handling
        // uses the adapter and refresh layout built in initView.
        initView(mView);
        initData();
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        return mView;
    }

    /**
     * Binds the action buttons to their listeners, sets up the list, adapter and refresh layout,
     * registers the observer keys and inflates the shared progress view. Must run before initData
     * and before any ObserverManager notification can reach this fragment.
     */
    public void initView(View view) {
        rv_data = view.findViewById(R.id.rv_patientCase);
        LinearLayout btn_redetect = view.findViewById(R.id.btn_redetect);
        btn_upload = view.findViewById(R.id.btn_upload);
        LinearLayout btn_edit = view.findViewById(R.id.btn_edit);
        btn_print = view.findViewById(R.id.btn_print);
        LinearLayout btn_export = view.findViewById(R.id.btn_export);
        LinearLayout btn_delete = view.findViewById(R.id.btn_delete);
        btn_refresh = view.findViewById(R.id.btn_refresh);
        btn_toTop = view.findViewById(R.id.btn_toTop);
        btn_toBottom = view.findViewById(R.id.btn_toBottom);
        View line_upload = view.findViewById(R.id.line_upload);

        btn_redetect.setOnClickListener(new PatientCaseRedetectListener(this));
        btn_upload.setOnClickListener(uploadOnClickListener);
        btn_edit.setOnClickListener(editOnClickListener);
        btn_print.setOnClickListener(printOnClickListener);
        btn_export.setOnClickListener(exportOnClickListener);
        btn_delete.setOnClickListener(deleteOnClickListener);
        btn_refresh.setOnClickListener(refreshOnClickListener);
        btn_toBottom.setOnClickListener(scrollToBottomClickListener);
        btn_toTop.setOnClickListener(scrollToTopClickListener);

        rv_data.addOnScrollListener(onScrollListener);
        /**
         * smart   下拉刷新控件
         */
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // Large screens show two cases per row. GridLayoutManager extends LinearLayoutManager, so
        // the cast in calculate works for both layouts.
        if (Const.BIG_SCRREN) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2); //一行两个图标
            rv_data.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
            layoutManager2.setOrientation(RecyclerView.VERTICAL);
            rv_data.setLayoutManager(layoutManager2);
        }
        mPatientCaseManageAdapter = new PatientCaseManageAdapter(getContext());
        mPatientCaseManageAdapter.setOnResultClickListener(onResultClickListener);
        rv_data.setAdapter(mPatientCaseManageAdapter);
        // With auto load more on, scrolling near the end fires onPushLoadMoreListener, which
        // appends the next page as LOAD_DOWN.
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        mRefreshLayout.setOnRefreshListener(onPullRefreshListener);
        mRefreshLayout.setOnLoadMoreListener(onPushLoadMoreListener);
        mPatientCaseManageAdapter.setItemClickListener(onItemClickListener);

        // Starts as an empty map; search notifications replace it with their conditions.
        mSearchConditions = new HashMap<>();
        line_upload.setVisibility(View.VISIBLE);
        btn_upload.setVisibility(View.VISIBLE);
        //滑动列表计算按钮上下翻页显示
        calculate();

        // Each key is handled in notify; removeObserver(this) in onDestroyView drops them
        // together.
        ObserverManager.getInstance().addObserver("notify_patient_case_to_search", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_to_fuzzy_search", this);

        ObserverManager.getInstance().addObserver("notify_patient_case_select_all", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_item_select_change", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_modify_diagnosis", this);
        ObserverManager.getInstance().addObserver("notify_main_archives_update", this);
        ObserverManager.getInstance().addObserver("notify_preview_archives_update", this);
        ObserverManager.getInstance().addObserver("notify_remote_diagnosis_report", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_management_list_refresh", this);
        ObserverManager.getInstance().addObserver("notify_print_preview_page_print_completed", this);
        ObserverManager.getInstance().addObserver("notify_login_status_changed", this);
        ObserverManager.getInstance().addObserver("printer_stop_printing_status", this);
        ObserverManager.getInstance().addObserver("patient_dicom_data", this);
        ObserverManager.getInstance().addObserver("patient_scp_data", this);

        // Inflated once without a parent and reused by every progress dialog; removeProgressView
        // detaches it from the previous dialog so the next one can add it again.
        progressView = LayoutInflater.from(getActivity()).inflate(R.layout.app_progress_bar, null);
    }

    /**
     * Loads the first page on a worker thread and posts it as LOAD_DOWN, so it is appended to the
     * adapter created in initView. The export menu is built here with the default formats.
     */
    public void initData() {
        patientCaseManager = PatientCaseManager.getInstance();
        initExportList(getActivity());
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // PatientCaseManager returns a map whose "PatientCaselist" entry holds the rows
                // and whose "TotalCount" entry holds the total; every loader in this class reads
                // it the same way.
                Map<String, Object> map = patientCaseManager.loadData();
                List<PatientCaseBean> list = (List<PatientCaseBean>) map.get("PatientCaselist");
                int total = (int) map.get("TotalCount");
                Message message = Message.obtain();
                message.what = LOAD_DOWN;
                message.obj = list;
                message.arg1 = total;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Export choices used when any selected case is a drug test. This list never includes the
     * Valrofen XML, SCP, HL7 or DICOM formats.
     */
    private void initDrugTestExportList(@NonNull Context context) {
        // Created on first use and cleared on each call, so repeated menu opens do not pile up
        // entries; five fixed formats follow.
        if (mExportPopList == null) {
            mExportPopList = new ArrayList<>();
        }
        mExportPopList.clear();
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.EMAIL.getName(context), EcgDataExportEnum.EMAIL.getValue(), EcgDataExportEnum.EMAIL.ordinal()));
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.PDF.getName(context), EcgDataExportEnum.PDF.getValue(), EcgDataExportEnum.PDF.ordinal()));
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.BMP.getName(context), EcgDataExportEnum.BMP.getValue(), EcgDataExportEnum.BMP.ordinal()));
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.DAT.getName(context), EcgDataExportEnum.DAT.getValue(), EcgDataExportEnum.DAT.ordinal()));
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.JPG.getName(context), EcgDataExportEnum.JPG.getValue(), EcgDataExportEnum.JPG.ordinal()));
    }

    /**
     * Builds the full export menu: six fixed formats, then SCP, HL7 XML and DICOM each only when
     * SettingManager reports it authorized. Example: with only DICOM authorized the menu has seven
     * entries and DICOM is last.
     */
    private void initExportList(@NonNull Context context) {
        if (mExportPopList == null) {
            mExportPopList = new ArrayList<>();
        }
        mExportPopList.clear();
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.EMAIL.getName(context), EcgDataExportEnum.EMAIL.getValue(), EcgDataExportEnum.EMAIL.ordinal()));
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.PDF.getName(context), EcgDataExportEnum.PDF.getValue(), EcgDataExportEnum.PDF.ordinal()));
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.BMP.getName(context), EcgDataExportEnum.BMP.getValue(), EcgDataExportEnum.BMP.ordinal()));
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.XML_VALROFEN_ECG.getName(context), EcgDataExportEnum.XML_VALROFEN_ECG.getValue(), EcgDataExportEnum.XML_VALROFEN_ECG.ordinal()));
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.DAT.getName(context), EcgDataExportEnum.DAT.getValue(), EcgDataExportEnum.DAT.ordinal()));
        mExportPopList.add(new PopItemBean(EcgDataExportEnum.JPG.getName(context), EcgDataExportEnum.JPG.getValue(), EcgDataExportEnum.JPG.ordinal()));
        if(SettingManager.isScpAuth(getContext())){
            mExportPopList.add(new PopItemBean(EcgDataExportEnum.SCP.getName(context), EcgDataExportEnum.SCP.getValue(), EcgDataExportEnum.SCP.ordinal()));
        }
        if(SettingManager.isHl7Auth(getContext())) {
            mExportPopList.add(new PopItemBean(EcgDataExportEnum.XML_HL7.getName(context), EcgDataExportEnum.XML_HL7.getValue(), EcgDataExportEnum.XML_HL7.ordinal()));
        }
        if(SettingManager.isDicomAuth(getContext())){
            mExportPopList.add(new PopItemBean(EcgDataExportEnum.DICOM.getName(context), EcgDataExportEnum.DICOM.getValue(), EcgDataExportEnum.DICOM.ordinal()));
        }
    }

    /**
     * Hides the loading indicator and shows the empty-list text; hideEmptyView hides both, so the
     * indicator disappears once the first result arrives either way.
     */
    private void showEmptyView() {
        View view = mView.findViewById(R.id.pb_view);
        view.setVisibility(View.GONE);
        view = mView.findViewById(R.id.tv_data_empty);
        view.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        View view = mView.findViewById(R.id.pb_view);
        view.setVisibility(View.GONE);
        view = mView.findViewById(R.id.tv_data_empty);
        view.setVisibility(View.GONE);
    }

    /**
     * item 子布局 列表里的结果  -- 点击活动Result时 所需要做相对应的活动
     */
    private PatientCaseManageAdapter.OnResultClickListener onResultClickListener = new PatientCaseManageAdapter.OnResultClickListener() {
        // Opens the print preview only when the ECG file and, for uploaded cases, the result file
        // are on disk. checkEcgData and checkResultData each start a download and return false
        // when a file is missing, and the flow then resumes from mHandler tagged ARG_RESULT_CLICK.
        @Override
        public void onResultClick(int position, PatientCaseBean patientCaseBean) {
            if (checkEcgData(patientCaseBean, ARG_RESULT_CLICK)) {
                if (!TextUtils.isEmpty(patientCaseBean.getEcgDataPath()) && new File(patientCaseBean.getEcgDataPath()).exists()) {
                    if (checkResultData(patientCaseBean, ARG_RESULT_CLICK)) {
                        // Even after both checks pass, the preview opens only if a result file
                        // exists; a case with no result path does nothing here.
                        if (!TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath()) && new File(patientCaseBean.getEcgDataResultPath()).exists()) {
                            startPrintView(patientCaseBean);
                        }
                    }
                }

            }
        }
    };

    /**
     * 列表项点击 -- 查看病例详情
     */
    private BaseAdapter.OnItemClickListener<PatientCaseBean> onItemClickListener = new BaseAdapter.OnItemClickListener<PatientCaseBean>() {
        // Opens the wave preview after the same file checks as the result click, tagged
        // ARG_ITEM_CLICK.
        @Override
        public void onItemClick(PatientCaseBean patientCaseBean, int position) {
            // 1秒内的重复点击忽略
            if (System.currentTimeMillis() - lastItemClickTime < 1000) {
                return;
            }
            lastItemClickTime = System.currentTimeMillis();
            // The clicked position is kept: a diagnosis change notification writes into this row,
            // and the download dialogs click this row again once files arrive.
            mItemClickPos = position;
            // The unread flag is cleared in memory and the row redrawn; startWavePreviewFg clears
            // it in the database.
            patientCaseBean.setUnReadStateReportRemote(false);
            mPatientCaseManageAdapter.notifyItemChanged(position);
            if (checkEcgData(patientCaseBean, ARG_ITEM_CLICK)) {
                if (checkResultData(patientCaseBean, ARG_ITEM_CLICK)) {
                    KLog.i("MyTag", "checkResultData:true");
                    startWavePreviewFg(patientCaseBean);
                } else {
                    KLog.i("MyTag", "checkResultData:false");
                }
            }
        }
    };

    /**
     * 重新检测
     */
    View.OnClickListener againSampleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ObserverManager.getInstance().notifyAsync("notify_floatning_buttons_show_click", null, null);
        }
    };

    /**
     * 上传
     */
    View.OnClickListener uploadOnClickListener = new View.OnClickListener() {
        // The upload path depends on the diagnostic mode: local mode sends the selection by DICOM
        // or FTP, any other mode uploads through the HTTP flow in startUploadData.
        @Override
        public void onClick(View view) {
            List<PatientCaseBean> list = mPatientCaseManageAdapter.getSelectedDatas();
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode()
                    == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                // The empty-selection toast does not end the flow; the DICOM and FTP methods then
                // stop on their own empty check.
                if (list.size() == 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_upload_empty);//上传列表为空
                }
                // isDicomMode picks the DICOM network upload, which accepts exactly one case;
                // otherwise every selected case goes to the configured FTP server.
                if (SettingManager.getInstance().isDicomMode()) {
                    startUploadDataByDicom(list);
                } else {
                    startUploadDataByFtpLocal(list);
                }
            } else {
                // 事件监测、HRV、FRANK 模式的病例不支持上传
                List<PatientCaseBean> uploadDataList = new ArrayList<>();
                List<PatientCaseBean> notSupportDataList = new ArrayList<>();
                // ECG event, HRV and FRANK work-mode cases cannot be uploaded in this mode; the
                // others are kept only when not already UPLOAD_SUCCESS.
                for (PatientCaseBean patientCaseBean : list) {
                    if (patientCaseBean.getCheckCaseWorkMode() != EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_ECG_EVENT
                            && patientCaseBean.getCheckCaseWorkMode() != EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV
                            && patientCaseBean.getCheckCaseWorkMode() != EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_FRANK

                    ) {
                        if (patientCaseBean.getUploadStateEnum() != UploadStateEnum.UPLOAD_SUCCESS) {
                            KLog.i("MyTag", "patientId:" + patientCaseBean.getArchivesBean().getArchivesName(), "ecgExId:" + patientCaseBean.getUploadId());
                            uploadDataList.add(patientCaseBean);
                        }
                    } else {
                        notSupportDataList.add(patientCaseBean);
                    }
                }

                // A non-empty selection with nothing to send means everything was uploaded
                // already; an empty selection shows the empty tip; only unsupported cases show the
                // unsupported tip. Otherwise the uploadable cases are sent and unsupported ones
                // are left out without a message. Example: one uploaded, one HRV and one new case
                // sends just the new one.
                if (uploadDataList.size() == 0 && notSupportDataList.size() == 0 && list.size() != 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.preview_text_send_data_isuploaded);
                } else if (uploadDataList.size() == 0 && notSupportDataList.size() == 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_upload_empty);//上传列表为空
                } else if (uploadDataList.size() == 0 && notSupportDataList.size() > 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_not_support_upload);
                } else {
                    startUploadData(uploadDataList);
                }
            }
        }
    };


    /**
     * 编辑
     */
    View.OnClickListener editOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Edit opens the first selected case only. Its unread state is cleared in the database
            // and memory before the file check, so the mark goes away even when a download prompt
            // stops the flow.
            if (mPatientCaseManageAdapter.getSelectedDatas() != null && mPatientCaseManageAdapter.getSelectedDatas().size() > 0) {
                PatientCaseBean bean = mPatientCaseManageAdapter.getSelectedDatas().get(0);
                PatientCaseDaoLocal.updateUnReadState(bean.getUploadId(), 0);
                bean.setUnReadStateReportRemote(false);
                mPatientCaseManageAdapter.notifyDataSetChanged();
                List<PatientCaseBean> list = new ArrayList<>();
                list.add(bean);
                // checkEcgDataExist returns true when the file is missing and a download prompt or
                // notice was shown, so the preview must not open yet.
                if (checkEcgDataExist(list)) {
                    return;
                }
                startWavePreviewFg(bean);
            } else {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_edit_empty);
            }
        }
    };
    /**
     * 打印
     */
    View.OnClickListener printOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Print state is reset before each run: page 1 lets notify act on
            // "printer_stop_printing_status", and the referral and cancel flags start false so
            // printList can set them anew.
            PrintManager.getInstance().setCurrentPrintPage(1);
            Const.isReferral = false;
            Const.isprintCancel = false;
            List<PatientCaseBean> list = mPatientCaseManageAdapter.getSelectedDatas();
            if (list == null || list.size() == 0) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_print_empty);//打印列表为空
            } else {
                printList();
            }
        }
    };
    /**
     * 导出
     */
    View.OnClickListener exportOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is rebuilt from the current selection before it is shown, so a selection
            // holding any drug-test case offers the reduced list.
            existDrugTest();
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mExportPopList, -1, new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
                        PopUtil.getInstance().dismissPopWindow();
                        // The selection is read again when an item is chosen, since it may have
                        // changed while the menu was open.
                        List<PatientCaseBean> patientCaseBeanList = mPatientCaseManageAdapter.getSelectedDatas();
                        SystemSettingBean ss = SettingManager.getInstance()
                                .getConfigBeanTemp().getSystemSettingBean();
                        // Missing ECG files divert to the download prompt and end this export;
                        // nothing proceeds without system settings either.
                        if (checkEcgDataExist(patientCaseBeanList) || ss == null) {
                            return;
                        }
                        if (patientCaseBeanList.size() > 0) {
                            //邮箱
                            isEmailExportFile = false;
                            isCancelEmailExportFile = false;
                            // pos indexes mExportPopList, whose stored ordinal is turned back into
                            // the enum, so the mapping holds for both menu lists.
                            final EcgDataExportEnum exportType = EcgDataExportEnum.values()[mExportPopList.get(pos).getEnumType()];
                            if (exportType.equals(EcgDataExportEnum.EMAIL)) {
                                // checkAboutEmailConfig returns 0 when the email settings are
                                // usable, otherwise a string resource id that is shown as the
                                // toast.
                                final int result = EmailManager.getInstance().checkAboutEmailConfig(ss);
                                if (result != 0) {
                                    ToastUtil.showToast(getContext(), result);
                                    return;
                                }
                                // Email export is limited to five cases; six or more are refused
                                // before any file is built.
                                if (patientCaseBeanList.size() > 5) {
                                    ToastUtil.showToast(getContext(), getString(R.string.setting_text_file_count_overrun_tip));
                                    return;
                                }
                                String tip = getString(R.string.setting_text_confrm_send_email_tip) + "\n" + ss.getReceiveEmail();
                                DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, tip, R.string.usercenter_text_patientinfo_cancel, (alertDialog) -> {

                                }, R.string.app_ok, (alertDialog) -> {
                                    // Flags are set before exportFile starts, because the export
                                    // callbacks read isEmailExportFile and exportFileMakeDataIng
                                    // to decide whether to send or fail. The dialog's cancel marks
                                    // the email export cancelled, so both the loop and the final
                                    // send stop.
                                    exportFileMakeDataIng = true;
                                    showLoadingDialog(R.string.setting_text_email_sending_tip, new View.OnClickListener() {
                                        public void onClick(View v) {
                                            exportFileMakeDataIng = false;
                                            isCancelEmailExportFile = true;
                                            EcgDataManager.getInstance().setExportPdfIng(false);
                                            hideLoadingDialog();
                                        }
                                    });
                                    isEmailExportFile = true;
                                    exportFile(exportType, patientCaseBeanList);
                                });
                            } else {
                                // Non-email exports need attached USB storage; without it nothing
                                // is built.
                                if (!UsbOtgMananger.getInstance().checkIfStorageAttach()) {
                                    ToastUtil.showToast(BaseApplication.getInstance(),
                                            getString(R.string.export_text_usb_storage_not_found));
                                    return;
                                }
                                exportFileMakeDataIng = true;
                                showLoadingDialog(R.string.main_text_export_ing, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling a USB export clears the build flag, so
                                        // finishExportData reports failure, and calls
                                        // cancelExportFileByUsb on EcgDataManager.
                                        exportFileMakeDataIng = false;
                                        EcgDataManager.getInstance().cancelExportFileByUsb();
                                        EcgDataManager.getInstance().setExportPdfIng(false);
                                        hideLoadingDialog();
                                    }
                                });
                                exportFile(exportType, patientCaseBeanList);
                            }
                        } else {
                            ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_export_empty);
                        }

                    }
                }, () -> {

                });
            }
        }
    };

    /**
     * Both email results close the loading dialog and, outside debug builds, delete the export
     * folder, so generated files are removed whether the send worked or not. The work is posted to
     * mHandler, the handler the rest of the UI updates go through.
     */
    EmailKit.GetSendCallback getSendCallback = new EmailKit.GetSendCallback() {

        /**
         * 邮件发送成功回调
         */
        @Override
        public void onSuccess() {
            mHandler.post(() -> {
                hideLoadingDialog();
                if (getContext() != null) {
                    ToastUtil.showToast(getContext(), R.string.setting_text_email_already_send_tip);
                }
                if (!Setting.DEBUG) {
                    SdLocal.deleteExportFolder(getContext());
                }
            });
        }

        /**
         * 邮件发送失败回调
         *
         * @param errMsg 失败信息
         */
        @Override
        public void onFailure(String errMsg) {
            KLog.d("xu-ye", "邮件发送失败" + errMsg);
            mHandler.post(() -> {
                hideLoadingDialog();
                if (getContext() != null) {
                    ToastUtil.showToast(getContext(), R.string.setting_text_email_send_fail_tip);
                }
                if (!Setting.DEBUG) {
                    SdLocal.deleteExportFolder(getContext());
                }
            });
        }
    };

    /**
     * 回到顶部
     */
    private View.OnClickListener scrollToTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rv_data.smoothScrollToPosition(0);
        }
    };
    /**
     * 回到底部
     */
    private View.OnClickListener scrollToBottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Targets the last adapter position reported by the layout manager.
            rv_data.smoothScrollToPosition(rv_data.getLayoutManager().getItemCount() - 1);
        }
    };
    /**
     * 刷新
     */
    View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while a refresh runs. autoRefresh animates the header and fires
            // onPullRefreshListener, which reloads with the reset display state.
            if (!mRefreshLayout.isRefreshing()) {
                mCurDisplayState = DISPLAY_NORMAL;
                Const.bt_refresh_flag = true;
                mRefreshLayout.autoRefresh();
                ObserverManager.getInstance().notify("notify_Refresh_Search", null, null);//界面刷新时，点亮搜索按钮
            }
        }
    };

    /**
     * 删除
     */
    View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only confirmed deletions proceed. In non-local modes uploaded cases are skipped and
            // reported afterwards; each other case leaves the adapter only when deleteData reports
            // success. An emptied list triggers startRefresh to load what remains.
            if (mPatientCaseManageAdapter.getSelectedDatas().size() > 0) {
                DialogSystemUtil.alertTip(getActivity(), R.string.app_tip_dialog, R.string.usercenter_text_case_manage_dialog_if_delete,
                        R.string.usercenter_text_case_manage_dialog_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, R.string.usercenter_text_case_manage_dialog_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isNotDeleteCache = false;
                                for (PatientCaseBean bean : mPatientCaseManageAdapter.getSelectedDatas()) {
                                    if (bean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS
                                            && SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() != SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE
                                    ) {//非本地模式下已上传的病例不能删除
                                        isNotDeleteCache = true;
                                        continue;
                                    }
                                    //删除数据库记录
                                    if (patientCaseManager.deleteData(bean)) {
                                        mPatientCaseManageAdapter.remove(bean);
                                    }
                                }
                                if (mPatientCaseManageAdapter.getDataList().size() == 0) {
                                    startRefresh();
                                } else {
                                    hideEmptyView();
                                }
                                if (isNotDeleteCache) {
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
     * 滑动监听--计算屏幕item剩余数量
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // Each scroll step recomputes which jump buttons to show.
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            calculate();
        }
    };

    /**
     * 刷新监听
     */
    OnRefreshListener onPullRefreshListener = new OnRefreshListener() {
        // Pull refresh returns to the plain list, dropping any search, then reloads through
        // startRefresh.
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            KLog.d("onPullRefreshListener");
            mCurDisplayState = DISPLAY_NORMAL;
            startRefresh();
            Const.bt_refresh_flag = true;
            ObserverManager.getInstance().notify("notify_Refresh_Search", null, null);//界面刷新时，点亮搜索按钮
        }
    };
    /**
     * 加载更多监听
     */
    OnLoadMoreListener onPushLoadMoreListener = new OnLoadMoreListener() {
        // Appends the next page on a worker thread with the same query as the current display
        // state. Searches pass 1 here where startRefresh passes 0, and the plain list calls
        // loadData here but refresh in startRefresh.
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map;
                    List<PatientCaseBean> list;
                    int total;
                    if (mCurDisplayState == DISPLAY_NORMAL) {//普通显示状态
                        map = patientCaseManager.loadData();
                        list = (List<PatientCaseBean>) map.get("PatientCaselist");
                        total = (int) map.get("TotalCount");
                    } else if (mCurDisplayState == DISPLAY_FUZZYSEARCH) {
                        map = patientCaseManager.fuzzySearchData(1, mSearchConditions);
                        list = (List<PatientCaseBean>) map.get("PatientCaselist");
                        total = (int) map.get("TotalCount");
                    } else {//搜索状态
                        map = patientCaseManager.searchData(1, mSearchConditions);
                        list = (List<PatientCaseBean>) map.get("PatientCaselist");
                        total = (int) map.get("TotalCount");
                    }
                    // Rows fetched after select-all join the selection so the whole list stays
                    // selected.
                    if (mAllSelectedState) {//全选
                        for (PatientCaseBean bean : list) {
                            bean.setSelected(mAllSelectedState);
                        }
                    }
                    Message message = Message.obtain();
                    message.what = LOAD_DOWN;
                    message.obj = list;
                    message.arg1 = total;
                    mHandler.sendMessage(message);
                }
            });
        }
    };

    /**
     * 计算上下翻页按钮是否显示
     */
    private void calculate() {
        // Shows the jump-to-top button unless the first item is fully visible and the
        // jump-to-bottom button unless the last one is; an empty list hides both. Example: 20
        // items with rows 5 to 9 fully visible shows both; if no row is fully visible the find
        // methods return RecyclerView.NO_POSITION, -1, so both stay visible.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_data.getLayoutManager();
        if (layoutManager != null) {
            if (layoutManager.getItemCount() == 0) {
                btn_toTop.setVisibility(View.INVISIBLE);
                btn_toBottom.setVisibility(View.INVISIBLE);
                return;
            }
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            if (firstPosition == 0) {
                btn_toTop.setVisibility(View.INVISIBLE);
            } else {
                btn_toTop.setVisibility(View.VISIBLE);
            }
            if (lastPosition == layoutManager.getItemCount() - 1) {
                btn_toBottom.setVisibility(View.INVISIBLE);
            } else {
                btn_toBottom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the loading dialog's title text from any thread by posting to mHandler; any exception
     * while finding the dialog or its text view is logged and ignored.
     */
    public void updateExportMessage(String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView progressTextView = (TextView) getLoadingDialog().getWindow().getDecorView().findViewById(R.id.loadTitleTextView);
                    progressTextView.setText(msg);
                } catch (Exception e) {
                    KLog.e(Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * 按当前显示状态重新加载第一页数据
     */
    private void startRefresh() {
        // Reloads the first page for the current display state on a worker thread and delivers it
        // as REFRESH, which replaces the adapter contents. Exceptions from the query are printed
        // and then no message is sent.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map;
                    List<PatientCaseBean> list;
                    int total;
                    if (mCurDisplayState == DISPLAY_NORMAL) {
                        KLog.d("startRefresh", "DISPLAY_NORMAL");
                        map = patientCaseManager.refresh();
                        list = (List<PatientCaseBean>) map.get("PatientCaselist");
                        total = (int) map.get("TotalCount");
                    } else if (mCurDisplayState == DISPLAY_FUZZYSEARCH) {
                        map = patientCaseManager.fuzzySearchData(0, mSearchConditions);
                        list = (List<PatientCaseBean>) map.get("PatientCaselist");
                        total = (int) map.get("TotalCount");
                    } else {
                        map = patientCaseManager.searchData(0, mSearchConditions);
                        list = (List<PatientCaseBean>) map.get("PatientCaselist");
                        total = (int) map.get("TotalCount");
                    }
                    // Select-all carries over to the reloaded rows.
                    if (mAllSelectedState) {
                        for (PatientCaseBean bean : list) {
                            bean.setSelected(mAllSelectedState);
                        }
                    }
                    Message message = Message.obtain();
                    message.what = REFRESH;
                    message.obj = list;
                    message.arg1 = total;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dispatches ObserverManager notifications by key. The two search keys store conditions and
     * reload; the other keys act on rows already in the adapter.
     */
    @Override
    public void notify(String key, Object data, Object extra) {
        if ("notify_patient_case_to_search".equals(key)) {
            // extra must be a HashMap<String, String> of conditions; it filters this reload and
            // every later load-more until the list returns to the normal state.
            mSearchConditions = (HashMap<String, String>) extra;
            mCurDisplayState = DISPLAY_SEARCH;
            startRefresh();
        } else if ("notify_patient_case_to_fuzzy_search".equals(key)) {//模糊搜索
            mSearchConditions = (HashMap<String, String>) extra;
            mCurDisplayState = DISPLAY_FUZZYSEARCH;
            startRefresh();
        } else {
            List<PatientCaseBean> list = mPatientCaseManageAdapter.getDataList();
            // Select-all applies only while this fragment is the visible page and sets every
            // loaded row to the received state.
            if ("notify_patient_case_select_all".equals(key) && getUserVisibleHint()) {
                mAllSelectedState = (boolean) extra;
                for (PatientCaseBean bean : list) {
                    bean.setSelected(mAllSelectedState);
                }
                mPatientCaseManageAdapter.notifyDataSetChanged();
            } else if ("notify_patient_case_modify_diagnosis".equals(key)) {
                // The new result path in extra goes into the row last clicked and is saved to the
                // database by row id; nothing happens if no row has been clicked yet.
                if (mItemClickPos >= 0) {
                    list.get(mItemClickPos).setEcgDataResultPath(extra.toString());
                    ContentValues values = new ContentValues();
                    values.put("ecgDataResultPath", extra.toString());
                    PatientCaseDaoLocal.updateCaseById(list.get(mItemClickPos).getId(), values);
                }
            } else if (key.equals("notify_main_archives_update") || key.equals("notify_preview_archives_update")) {//本地档案库匹配更新
                int updateIndex = -1;
                boolean isUpdateForSelf = false;//{@code true}界面自身更新档案库信息
                // A notification whose data is this fragment came from its own update and is
                // ignored.
                if (data != null && data.equals(this)) {
                    isUpdateForSelf = true;
                }
                if (extra instanceof PatientInfoBean && !isUpdateForSelf) {
                    PatientInfoBean dataBean = (PatientInfoBean) extra;
                    for (int i = 0; i < mPatientCaseManageAdapter.getDataList().size(); i++) {
                        PatientInfoBean patientInfoBean = mPatientCaseManageAdapter.getDataList().get(i).getArchivesBean();
                        if (patientInfoBean != null) {
                            String patientId = patientInfoBean.getPatientId();
                            String syncPatientId = dataBean.getPatientId();
                            // Rows match by patient id; when both ids are empty the patient number
                            // decides. Only the first match is updated. Example: a synced record
                            // with an empty id and number 42 updates the first row whose id is
                            // empty and whose number is 42.
                            if (TextUtils.isEmpty(patientId) && TextUtils.isEmpty(syncPatientId)) {
                                String patientNumber = patientInfoBean.getPatientNumber();
                                String syncPatientNumber = dataBean.getPatientNumber();
                                if (TextUtils.equals(syncPatientNumber, patientNumber)) {
                                    updateIndex = i;
                                    break;
                                }
                            } else if (TextUtils.equals(patientId, syncPatientId)) {
                                updateIndex = i;
                                break;
                            }
                        }
                    }
                    if (updateIndex >= 0) {
                        list.get(updateIndex).setArchivesBean(dataBean);
                        mPatientCaseManageAdapter.notifyItemChanged(updateIndex);
                    }

                }
            } else if (key.equals("notify_remote_diagnosis_report")) {
                // The case in extra is looked up by equals first; when absent, the first uploaded
                // row with the same uploadId is redrawn instead.
                PatientCaseBean caseBean = (PatientCaseBean) extra;
                int targetIndex = list.indexOf(caseBean);
                if (targetIndex < 0) {
                    for (PatientCaseBean bean : list) {
                        if (bean.getUploadStateEnum() != null && bean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS) {
                            if (caseBean.getUploadId().equals(bean.getUploadId())) {
                                targetIndex = list.indexOf(bean);
                                mPatientCaseManageAdapter.notifyItemChanged(targetIndex);
                                break;
                            }
                        }
                    }
                } else {
                    mPatientCaseManageAdapter.notifyItemChanged(targetIndex);
                }
            } else if (key.equals("notify_patient_case_item_select_change")) {
                mAllSelectedState = false;
            } else if ("notify_load_data_fail".equals(key)) {
                if (getUserVisibleHint()) {
                    DialogSystemUtil.alertTipSimple(getActivity(), getString(R.string.usercenter_text_patientinfo_load_fail_by_net));
                }
            } else if ("notify_patient_case_management_list_refresh".equals(key)) {//搜索条件外部刷新
                LinearLayout view = mView.findViewById(R.id.btn_refresh);
                view.performClick();
            } else if (key.equals("notify_print_preview_page_print_completed")) {
                // After a printed preview page the thermal printer is checked with the supplied
                // callback, unless a cancel was just recorded; a recorded cancel is consumed once.
                if (!PRINTCANCEL) {
                    PrintCallback callback = (PrintCallback) extra;
                    if (callback != null) {
                        PrintManager.getInstance().checkThermalPrint(callback);
                    }
                } else {
                    PRINTCANCEL = false;
                }
            } else if (key.equals("notify_login_status_changed")) {
            } else if (key.equals("printer_stop_printing_status") && PrintManager.getInstance().getCurrentPrintPage() == 1) {
                // Reacts only when the current print page is 1, the value the print button sets,
                // and ignores repeats caught by checkIfQuickClick2; it then cancels through
                // PrintManager with printCallback as both callbacks.
                if (checkIfQuickClick2()) {
                    return;
                }
                ConfigBean configBean = MainEcgManager.getInstance().getConfigBeanTemp();
                PrintManager.getInstance().printManualCancel(configBean, printCallback, printCallback);
            } else if ("patient_dicom_data".equals(key)) {
                // DICOM data requests from this page get the not-supported message.
                if (checkIfQuickClick2()) {
                    return;
                }
                ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.not_support_text));
            } else if ("patient_scp_data".equals(key)) {
                if (checkIfQuickClick2()) {
                    return;
                }
            }
        }

    }

    /**
     * 获取云端用户签名图片
     */
    public void getSignPicture(PatientCaseBean patientCaseBean, MacureResultBean macureResultBean) {
        // Fetches the signature of a diagnosed case and sets it as the AI result's signature
        // picture. Runs only when the sign id is non-empty, the state is DIAGNOSTIC_YES and the id
        // is shorter than 100 characters; the bean is filled in from the callback, so the picture
        // is set only after the request returns.
        if (patientCaseBean != null) {
            String signId = patientCaseBean.getUserSign();
            if (!TextUtils.isEmpty(signId)
                    && !(patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.DIAGNOSTIC_YES)
                    && patientCaseBean.getUserSign().length() < 100) {
                RemoteDiagnosisManager.getInstance().getUserSign(signId, new CallBackCommon() {
                    @Override
                    public void callBackSuccess(Object obj) {
                        super.callBackSuccess(obj);
                        String s = (String) obj;
                        try {
                            // Keeps the text after the first comma. Example: "header,payload"
                            // becomes "payload". A response without a comma throws on index 1,
                            // which is caught, so the whole string is decoded.
                            s = s.split(",")[1];
                        } catch (Exception e) {
                        }
                        if (macureResultBean != null && macureResultBean.getAiResultBean()!=null)
                            macureResultBean.getAiResultBean().setSignPicture(Base64.getDecoder().decode(s));
                    }

                    @Override
                    public void callBackFail(Object obj) {
                        super.callBackFail(obj);
                    }
                });
            }
        }
    }

    /**
     * 跳转结果预览页
     */
    private void startWavePreviewFg(PatientCaseBean patientCaseBean) {
        // Opens the wave preview activity for a case. The drug-test points, result bean, gain
        // array and lead type are gathered first and passed through PreviewManager.IntentBuilder.
        if (patientCaseBean == null) {
            return;
        }
        String drugTestPoints = patientCaseBean.getDrugTestPoints();
        // Drug-test points missing on the row are taken from the cached database copy with the
        // same uploadId; an uploadId of "-1" skips the lookup.
        if (TextUtils.isEmpty(drugTestPoints) && !patientCaseBean.getUploadId().equals("-1")) {
            PatientCaseBean cacheCase = PatientCaseDaoLocal.getItemByUploadId(patientCaseBean.getUploadId());
            if (cacheCase != null) {
                drugTestPoints = cacheCase.getDrugTestPoints();
            }
        }
        // Drug-test cases whose points show data still being saved are held back for a short wait,
        // as decided by skipCheckIfQuickClick.
        if (skipCheckIfQuickClick(patientCaseBean, drugTestPoints)) {//防止数据没来得及存储就进去取值了
            return;
        }
        MacureResultBean macureResultBean;
        // 设置为已读状态
        PatientCaseDaoLocal.updateUnReadState(patientCaseBean.getUploadId(), 0);
        // The case was just marked read in the database by uploadId; without a result path the
        // preview gets a null result bean.
        if (!TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())) {
            macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
        } else {
            macureResultBean = null;
        }
        PreviewManager.IntentBuilder intentBuilder = new PreviewManager.IntentBuilder();
        // A gain array is passed only when the current setting is automatic gain; otherwise the
        // preview receives null.
        float[] auto_GainArray = null;
        if (MainEcgManager.getInstance().getConfigBeanTemp() != null) {
            ConfigBean configBean = MainEcgManager.getInstance().getConfigBeanTemp();
            if (configBean.getEcgSettingBean() != null) {
                if (configBean.getEcgSettingBean().getLeadGainType() == EcgSettingConfigEnum.LeadGainType.GAIN_AUTO) {
                    auto_GainArray = MainEcgManager.getInstance().getGainArray();
                }
            }
        }
        //解析实际文件导联模式，防止数据中心传输导联类型不对
        EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(getContext(), patientCaseBean.getEcgDataPath(), false);
        // The lead type parsed from the data file wins over the case record; the record's value is
        // used only when parsing returns null.
        EcgSettingConfigEnum.LeadType leadType = ecgDataInfoBean != null ? ecgDataInfoBean.getLeadType() : patientCaseBean.getCheckCaseLeadType();

        // Rhythm leads are reset against the parsed file before their values are read into the
        // builder.
        PatientCaseManager.getInstance().resetLeadRhythm(patientCaseBean, ecgDataInfoBean);// 检查心律导联

        KLog.d("jdoe 导联显示： ", drugTestPoints, leadType, patientCaseBean.getLeadShowStyle(), patientCaseBean.getCheckCaseWorkMode(), patientCaseBean.getId(), patientCaseBean.getUploadId());
        intentBuilder.previewPageEnum(PreviewPageEnum.PAGE_PREVIEW)
                .patientCase(patientCaseBean)
                .patientInfo(patientCaseBean.getArchivesBean())
                .macureResult(macureResultBean)
                .ecgDataFilePath(patientCaseBean.getEcgDataPath())
                .setLeadWorkModeType(patientCaseBean.getCheckCaseWorkMode())
                .setLeadType(leadType)
                .previewDataDbId(patientCaseBean.getId())
                .drugTestPoints(drugTestPoints)
                .setLeadRhythm_1(patientCaseBean.getLeadRhythm1())
                .setLeadRhythm_2(patientCaseBean.getLeadRhythm2())
                .setLeadRhythm_3(patientCaseBean.getLeadRhythm3())
                .setLeadShowStyleType(patientCaseBean.getLeadShowStyle())
                .checkTimeStamp(patientCaseBean.getCheckTime())
                .analysisResultPath(patientCaseBean.getEcgDataResultPath())
                .uploadId(patientCaseBean.getUploadId())
                .useGainArray(auto_GainArray)
                .startActivity(getActivity());
    }

    /**
     * 跳转到打印预览界面 跟startWavePreviewFg 大致相同
     *
     * @param patientCaseBean
     */
    private void startPrintView(PatientCaseBean patientCaseBean) {
        // Opens the print preview with the same inputs as startWavePreviewFg, but without the
        // cached drug-test lookup, and takes the lead type from the case record rather than the
        // file. Speed and gain come from the current settings; the filters come from the parsed
        // data file.
        if (patientCaseBean == null) {
            return;
        }
        String drugTestPoints = patientCaseBean.getDrugTestPoints();
        if (skipCheckIfQuickClick(patientCaseBean, drugTestPoints)) {
            return;
        }
        MacureResultBean macureResultBean = null;
        if (!TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())) {
            macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
        }
        new PreviewManager.IntentBuilder();
        float[] auto_GainArray = null;
        if (MainEcgManager.getInstance().getConfigBeanTemp() != null) {
            ConfigBean configBean = MainEcgManager.getInstance().getConfigBeanTemp();
            if (configBean.getEcgSettingBean() != null) {
                if (configBean.getEcgSettingBean().getLeadGainType() == EcgSettingConfigEnum.LeadGainType.GAIN_AUTO) {
                    auto_GainArray = MainEcgManager.getInstance().getGainArray();
                }
            }
        }
        // The parsed file supplies the sample array and the filter values for the preview.
        EcgDataInfoBean ecgDataInfo = EcgDataManager.parseEcgDataFile(getContext(), patientCaseBean.getEcgDataPath(), false);
        EcgSettingBean ecgSettingBean = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean();

        PrintPreviewManager.getInstance().jumpPrintPreview(getActivity()
                , PreviewPageEnum.PAGE_PREVIEW
                , patientCaseBean.getArchivesBean()
                , macureResultBean
                , patientCaseBean.getCheckCaseWorkMode()
                , patientCaseBean.getCheckCaseLeadType()
                , patientCaseBean.getLeadShowStyle()
                , ecgDataInfo.getEcgDataArray()
                , patientCaseBean.getEcgDataPath()
                , drugTestPoints
                , patientCaseBean.getLeadRhythm1()
                , patientCaseBean.getLeadRhythm2()
                , patientCaseBean.getLeadRhythm3()
                , patientCaseBean.getCheckTime()
                , patientCaseBean.getEcgDataResultPath(), ecgSettingBean.getLeadSpeedType(), ecgSettingBean.getLeadGainType()
                , ecgDataInfo.getFilterEmg(), ecgDataInfo.getFilterLowpass(), ecgDataInfo.getFilterAds(), ecgDataInfo.getFilterAcOpenState(), auto_GainArray, ecgDataInfo.getFilterAc(),
                patientCaseBean);
    }


    /**
     * Returns true when a drug-test case is opened again too soon. The wait is 1000 ms by default,
     * longer when the points text shows a state id of 9, 8 or 7, tested in that order. Example:
     * points containing state 8 give 3000 ms. Other work modes and empty points return false at
     * once.
     */
    boolean skipCheckIfQuickClick(PatientCaseBean patientCaseBean, String drugTestPoints) {
        //防止少部分导联模式数据没来得及保存，就跳转界面了
        if (patientCaseBean.getCheckCaseWorkMode() != null && patientCaseBean.getCheckCaseWorkMode().equals(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST)) {
            if (!TextUtils.isEmpty(drugTestPoints)) {
                int time = 1000;
                if (drugTestPoints.contains("drugTestStateId\":9")) {//数据未全部持久化
                    time = 5000;
                } else if (drugTestPoints.contains("drugTestStateId\":8")) {//数据未全部持久化
                    time = 3000;
                } else if (drugTestPoints.contains("drugTestStateId\":7")) {//数据未全部持久化
                    time = 2000;
                }
                // checkIfQuickClick receives the chosen wait; a true result stops the caller from
                // opening the screen.
                if (checkIfQuickClick(time)) return true;
            }
        }
        return false;
    }


    /**
     * 判断是否存在心电数据文件
     */
    @SuppressLint("StringFormatInvalid")
    final boolean checkEcgDataExist(List<PatientCaseBean> datas) {//批量下载
        // Returns true when any case lacks a local ECG file, so callers must stop; false means
        // every file is present. Online net-mode sessions get a confirmation and a batch download;
        // any other session sees a notice.
        List<PatientCaseBean> noExistPaths = new ArrayList<>();
        for (PatientCaseBean bean : datas) {
            // The cached database row may hold a data path the bean lacks, which is copied into
            // the bean before the file is checked.
            PatientCaseBean cacheCaseBean = PatientCaseDaoLocal.getItemByUploadId(bean.getUploadId());
            if (cacheCaseBean != null && !TextUtils.isEmpty(cacheCaseBean.getEcgDataPath())) {
                bean.setEcgDataPath(cacheCaseBean.getEcgDataPath());
            }
            if (TextUtils.isEmpty(bean.getEcgDataPath()) || !new File(bean.getEcgDataPath()).exists()) {
                noExistPaths.add(bean);
            }
        }

        if (noExistPaths.size() > 0) {
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() ==
                    SystemSettingConfigEnum.DiagnosticMode.NET_MODE && !LoginManager.getInstance().isOfflineLogin()) {
                // The prompt shows how many files will be downloaded; OK opens the download dialog
                // as item 1 of that count.
                DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, String.format(getString(R.string.preview_text_download_ecgdata), noExistPaths.size()), R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, R.string.app_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDownLoadDialog(1, noExistPaths.size());
                        ThreadManager.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Each case waits half a second before its request is issued.
                                for (int i = 0; i < noExistPaths.size(); i++) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The state flags are computed before the callbacks are built
                                    // so each callback sees the state at request time. They rely
                                    // on the declaration order of DiagnosticStateEnum: bResult
                                    // holds for ANALYSIS_YES and every later constant,
                                    // bAniAnalysisResult for ANALYSIS_YES and every earlier one.
                                    boolean bResult = noExistPaths.get(i).getDiagnosticStateEnum().ordinal() >= DiagnosticStateEnum.ANALYSIS_YES.ordinal();
                                    boolean bAniResult = noExistPaths.get(i).getDiagnosticStateEnum().ordinal() == DiagnosticStateEnum.DIAGNOSTIC_YES.ordinal();
                                    boolean bAniAnalysisResult = noExistPaths.get(i).getDiagnosticStateEnum().ordinal() <= DiagnosticStateEnum.ANALYSIS_YES.ordinal();
                                    // A final copy of the loop index for the anonymous callbacks,
                                    // which report progress as finalI + 1 of the total.
                                    int finalI = i;
                                    downloading(i + 1, noExistPaths.size(), 0);
                                    LeadExtendEnum leadExtendEnum = noExistPaths.get(i).getLeadExtendEnum();
                                    KLog.d("jdoe 工作模式", noExistPaths.get(i).getCheckCaseWorkMode());
                                    // Shared by both result downloads of this case: success stores
                                    // the result path, failure reports that the ECG data arrived
                                    // but the report did not.
                                    CallBackCommon callBackCommonResidentAIResult = new CallBackCommon() {//结果文件下载回调
                                        @Override
                                        public void callBackSuccess(Object obj) {
                                            PatientCaseDaoLocal.updateEcgDataResultPath(noExistPaths.get(finalI));
                                            downloadSuccess(finalI + 1, noExistPaths.size());
                                        }

                                        @Override
                                        public void callBackFail(Object obj) {
                                            downloadFail(String.format(Locale.getDefault(), "%s %s", BaseApplication.getInstance().getString(R.string.usercenter_text_ecgdata_download_success), BaseApplication.getInstance().getString(R.string.usercenter_text_report_download_fail)), finalI + 1, noExistPaths.size());
                                        }
                                    };
                                    // Drug-test cases fetch all their details at once; plain cases
                                    // download the ECG file and then the result when bResult
                                    // holds; lead-extension cases download their extended data and
                                    // then the analysis data when diagnosed, or the result
                                    // otherwise.
                                    if (noExistPaths.get(i).getCheckCaseWorkMode() != null && noExistPaths.get(i).getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                                        RemoteDiagnosisManager.getInstance().drugTestDetailAll(noExistPaths.get(i), new CallBackCommon() {
                                            @Override
                                            public void callBackSuccess(Object obj) {
                                                PatientCaseDaoLocal.updateEcgDataPath(noExistPaths.get(finalI));
                                                downloadSuccess(finalI + 1, noExistPaths.size());
                                            }

                                            @Override
                                            public void callBackFail(Object obj) {
                                                downloadFail(obj, finalI + 1, noExistPaths.size());
                                            }
                                        }, noExistPaths.get(i).getUploadId(), false);
                                    } else if (leadExtendEnum == null) {
                                        RemoteDiagnosisManager.getInstance().downLoadEcgData(getContext(), noExistPaths.get(i), new CallBackCommon() {//下载心电文件
                                            @Override
                                            public void callBackSuccess(Object obj) {
                                                PatientCaseDaoLocal.updateEcgDataPath(noExistPaths.get(finalI));
                                                if (bResult) {
                                                    RemoteDiagnosisManager.getInstance().downloadResult(noExistPaths.get(finalI), callBackCommonResidentAIResult); //下载结果文件
                                                } else {
                                                    downloadSuccess(finalI + 1, noExistPaths.size());
                                                }
                                            }

                                            @Override
                                            public void callBackFail(Object obj) {
                                                downloadFail(obj, finalI + 1, noExistPaths.size());
                                            }
                                        });
                                    } else {
                                        RemoteDiagnosisManager.getInstance().downLoadLeadExtendEcgData(getContext(), noExistPaths.get(i), new CallBackCommon() {//下载心电文件
                                            @Override
                                            public void callBackSuccess(Object obj) {
                                                PatientCaseDaoLocal.updateEcgDataPath(noExistPaths.get(finalI));
                                                if (bAniResult) {
                                                    RemoteDiagnosisManager.getInstance().downLoadLeadExtendAnalysisEcgData(getContext(), noExistPaths.get(finalI), callBackCommonResidentAIResult); //下载结果文件
                                                } else if (bAniAnalysisResult) {
                                                    RemoteDiagnosisManager.getInstance().downloadResult(noExistPaths.get(finalI), callBackCommonResidentAIResult); //下载结果文件
                                                } else {
                                                    downloadSuccess(finalI + 1, noExistPaths.size());
                                                }
                                            }

                                            @Override
                                            public void callBackFail(Object obj) {
                                                downloadFail(obj, finalI + 1, noExistPaths.size());
                                            }
                                        });
                                    }
                                }
                            }
                        });

                    }
                });
                // The download, if confirmed, runs after this returns, so the caller stops now;
                // the clicked row is clicked again when the last listed case succeeds.
                return true;
            } else {
                // Offline sessions and other modes cannot fetch the file, so only a notice is
                // shown.
                DialogSystemUtil.alertTipSimple(getActivity(), String.format(getString(R.string.preview_text_net_ecgdata)));
                return true;
            }
        }
        return false;
    }

    /**************************************************************上传********************************************************/
    private void startUploadData(List<PatientCaseBean> list) {
        // Uploads the given cases over HTTP after a probe request to the configured server.
        // Refused while a progress dialog is open, in demo mode, without a device id, or with an
        // empty list.
        if (alertDialog != null && alertDialog.isShowing()) return;
        if (SettingManager.getInstance().isDemoMode()) {
            ToastUtil.showToast(getContext(), R.string.demo_demo_not_allow_update);
            return;
        }
        if (TextUtils.isEmpty(AppManager.getDeviceUniqueId(getContext()))) {
            ToastUtil.showToast(getContext(), R.string.setting_text_system_set_device_sn);
            return;
        }

        // A one-element array so the anonymous callbacks can read the count.
        final int[] number = {list.size()};
        if (number[0] == 0) {
            ToastUtil.showToast(getContext(), R.string.usercenter_text_case_manage_no_upload_data);
            return;
        }
        // Disables the upload button until the probe request returns; both probe callbacks enable
        // it again.
        for (PatientCaseBean caseBean : list) {
            btn_upload.setClickable(false);
        }
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // 是否是中央服务器
                boolean isCardiot = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer() == CommunSettingEnum.AiServer.CARDIOT;
                // The server address comes from the system settings when the AI server setting
                // selects the central server, otherwise from the communication settings.
                String serverIP;
                String serverPort;
                if (isCardiot) {
                    serverIP = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerIP();
                    serverPort = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerPort();
                } else {
                    serverIP = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerIP();
                    serverPort = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerPort();
                }
                String url = SettingUtil.getTestServerUrl(serverIP, serverPort, isCardiot);
                KLog.d("asmith", url);

                // The probe body carries the upgrade type for the chosen server with a fixed
                // version code and name.
                JSONObject formContent = new JSONObject();
                try {
                    formContent.put("type", SettingUtil.getCheckUpgradeType(isCardiot));
                    formContent.put("versionCode", 1);
                    formContent.put("versionName", "0.0.0.1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean finalIsAiCardiot = isCardiot;
                OkHttpNetUtils.get().postJson(getContext(), url, formContent.toString(), new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        btn_upload.setClickable(true);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        try {
                            showProgressUpload();
                        } catch (Exception e) {
                            KLog.d(e.getLocalizedMessage());
                        }
                        // The actual upload starts 1500 ms after the progress dialog appears.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadDataList(list, number[0]);
                            }
                        }, 1500);
                    }


                    @Override
                    public void onFailure(int statusCode, String response) {
                        btn_upload.setClickable(true);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Status 602 from a server other than the central one still starts the
                        // upload; any other failure shows the bad-network toast.
                        if (statusCode == 602 && !finalIsAiCardiot) {
                            showProgressUpload();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadDataList(list, number[0]);
                                }
                            }, 1500);


                        } else {
                            try {
                                ToastUtil.showToast(getContext(), R.string.app_tip_network_bad);

                            } catch (Exception e) {
                                KLog.e(e.getLocalizedMessage());
                            }
                        }
                    }
                });
            }
        });


    }

    //区分测试做的dicom判断上传方式
    private void startUploadDataByDicom(List<PatientCaseBean> list) {
        // Sends one case to the DICOM store configured in MMKV through the native network library.
        // More than one case, and lead-extension, drug-test or RR cases, are refused with the
        // not-supported message.
        if (list.size() == 0) {
            ToastUtil.showToast(getContext(), R.string.usercenter_text_case_manage_no_upload_data);
            return;
        }
        if (list.size() > 1) {
            ToastUtil.showToast(getContext(), getString(R.string.not_support_text));
            return;
        }

        String ip_str = MMKV.defaultMMKV().getString("DICOM_NETWORK_STORE_IP", "");
        String port_str = MMKV.defaultMMKV().getString("DICOM_NETWORK_STORE_PORT", "");
        String device_aetitle_str = MMKV.defaultMMKV().getString("DICOM_DEVICE_AE_TITLE", "");
        String storeFile_aetitle_Str = MMKV.defaultMMKV().getString("DICOM_STORE_AE_PACS_TITLE", "");
        String modality_str = MMKV.defaultMMKV().getString("DICOM_GENERAL_MODALITY", "");

        // The device AE title and modality fall back to "test" when unset; the store IP, port and
        // store AE title have no fallback.
        String finalDevice_aetitle_Str = TextUtils.isEmpty(device_aetitle_str) ? "test" : device_aetitle_str;
        String finalModality_str = TextUtils.isEmpty(modality_str) ? "test" : modality_str;
        showLoadingDialog(R.string.app_lode_ing,null);
        // The IP must pass dicomIpTest and the port must be numeric; otherwise the settings prompt
        // is shown.
        if (TextUtils.isEmpty(ip_str) || TextUtils.isEmpty(port_str) || TextUtils.isEmpty(storeFile_aetitle_Str) || !RegularUtil.dicomIpTest(ip_str) || !RegularUtil.isNumeric(port_str)) {
            hideLoadingDialog();
            ToastUtil.showToast(getContext(),getString(R.string.please_config_dicom_setting));
            return;
        } else {
            // 不支持导联扩展病例
            PatientCaseBean patientCaseBean = list.get(0);
            if (patientCaseBean.getLeadExtendEnum() != null) {
                ToastUtil.showToast(getContext(), getString(R.string.not_support_text));
                hideLoadingDialog();
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                EcgSettingConfigEnum.LeadWorkModeType leadType = list.get(i).getCheckCaseWorkMode();
                if (leadType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    ToastUtil.showToast(getContext(), getString(R.string.not_support_text));
                    hideLoadingDialog();
                    return;
                }
            }
            if (list.get(0).getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                ToastUtil.showToast(getContext(),getString(R.string.not_support_text));
                hideLoadingDialog();
                return;
            }
            // Working folders for the send and receive sides of the transfer, passed to the native
            // upload.
            String sendfileDirName1 = SaveEcgDataUtil.CreateFileDir("lepu_send");
            String receivefileDirName1 = SaveEcgDataUtil.CreateFileDir("lepu_receive");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Return 0 marks the case UPLOAD_SUCCESS; 1 marks it failed and asks the
                        // user to wait; any other value marks it failed with the failure message.
                        int ret = JniDicomNetWork.getInstance().startUpLoadDicomFile(ip_str, port_str, "OFFIS", sendfileDirName1, receivefileDirName1, finalDevice_aetitle_Str, storeFile_aetitle_Str, finalModality_str, list);
                        if (ret == 0) {
                            PatientCaseDaoLocal.updateUploadDicomStateById(list.get(0), UploadStateEnum.UPLOAD_SUCCESS);
                            ToastUtils.showShort(getString(R.string.main_text_upload_success));
                        } else {
                            PatientCaseDaoLocal.updateUploadDicomStateById(list.get(0), UploadStateEnum.UPLOAD_FAIL);
                            if (ret==1){
                                ToastUtils.showShort(getString(R.string.please_wait));//请等待上次上传结束
                            }else {
                                ToastUtils.showShort(getString(R.string.main_text_upload_fail));
                            }
                        }
                        hideLoadingDialog();
                        // The generated DICOM folder is deleted after each attempt.
                        SdLocal.deleteDicomFolder(getContext());
                    } catch (Exception e) {
                    }
                }
            }).start();
            KLog.d("startUploadDataByDicom");
            // Closes the loading dialog after 30 seconds in any case, also when the upload thread
            // ended in an exception before its own hide call.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            }, 30 * 1000);
        }
    }


    /**
     * ftp本地上传模式
     *
     * @param list
     */
    private void startUploadDataByFtpLocal(List<PatientCaseBean> list) {
        // Uploads the selection to the FTP server from the communication settings. One drug-test
        // case refuses the whole batch; a missing server address shows the address error.
        int totalNum = list.size();
        if (totalNum == 0) {
            ToastUtil.showToast(getContext(), R.string.usercenter_text_case_manage_no_upload_data);
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            EcgSettingConfigEnum.LeadWorkModeType leadType = list.get(i).getCheckCaseWorkMode();
            if (leadType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                ToastUtil.showToast(getContext(), getString(R.string.not_support_text));
                return;
            }
        }
        CommunSettingBean communSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();

        /* 配置ftp 模式显示 loading框 */
        showLoadingDialog(R.string.app_lode_ing,null);
        if (TextUtils.isEmpty(communSettingBean.getFtpServerIP())) {
            hideLoadingDialog();
            ToastUtil.showToast(getContext(), getActivity().getString(R.string.setting_text_coumun_ftp_adress_err));
            return;
        }

        String ftpServerIP = communSettingBean.getFtpServerIP();
        // A non-numeric FTP port setting closes the loading dialog and shows the address error.
        int ftpServerPort;
        try {
            ftpServerPort = Integer.parseInt(communSettingBean.getFtpServerPort());
        } catch (NumberFormatException e) {
            hideLoadingDialog();
            ToastUtil.showToast(getContext(), getActivity().getString(R.string.setting_text_coumun_ftp_adress_err));
            return;
        }
        String userName = communSettingBean.getFtpUserName();
        String password = communSettingBean.getFtpPassword();
        /* 开启线程上传ftp */
        ThreadManager.execute(() -> FtpManager.UpToFtp(ftpServerIP, ftpServerPort, userName, password, new ConnectListener() {
            // On failure the server message is shown and the list refreshes; the callback may
            // arrive off the main thread, so all UI work is posted to the UI thread.
            @Override
            public void connectListener(final boolean isConnect, final String ftpMsg) {
                // A failed connection shows the server message, closes the loading dialog and
                // refreshes the list.
                if (!isConnect) {
                    KLog.d("zhyyyy", "isconnect", Boolean.valueOf(isConnect));
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            ToastUtil.showToast(BaseApplication.getInstance(), ftpMsg);
                            hideLoadingDialog();
                            mRefreshLayout.autoRefresh();
                        });
                    }
                } else {
                    // A good connection swaps the loading dialog for the upload progress dialog.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            //显示上传进度
                            showProgressFtpUpload();
                            hideLoadingDialog();
                        });
                    }
                }
            }
        }, list, new UpDataListener() {
            // Counters shared by the callbacks; atomics because the FTP worker updates them while
            // UI-thread lambdas read them.
            final AtomicInteger succeedNum = new AtomicInteger(0);
            final AtomicInteger failedNum = new AtomicInteger(0);
            final AtomicInteger patientCaseId = new AtomicInteger(0);

            @Override
            public void UpSuccessDataListener(PatientCaseBean patientCase) {
                //同一病例连续回调只统计一次
                if (patientCaseId.get() != patientCase.getId()) {
                    succeedNum.incrementAndGet();
                    // Example: 3 succeeded of 8 gives 3 * 100 / 8 = 37.5, truncated to 37.
                    final int progress = (int) (succeedNum.get() * 100.0f / totalNum);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (isAdded()) {
                                uploadSuccess(progress, totalNum, succeedNum.get(), failedNum.get());
                            }
                        });
                    }
                }
                // Recorded after counting, so another callback for the same case is ignored until
                // a different case reports.
                patientCaseId.set(patientCase.getId());
            }

            @Override
            public void UpFailDataListener(PatientCaseBean patientCase) {
                // Failures use the same repeat check; the bar still shows only the success share.
                // Example: 2 succeeded and 1 failed of 4 shows 50 %.
                if (patientCaseId.get() != patientCase.getId()) {
                    failedNum.incrementAndGet();
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        int progress1 = (int) (succeedNum.get() * 100.0f / totalNum);
                        uploadFail(progress1, "", totalNum, succeedNum.get(), failedNum.get());
                    });
                }
                patientCaseId.set(patientCase.getId());
            }

            @Override
            public void UpFlashDataListener() {
                // Sent by the FTP upload to refresh the list on the UI thread.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                //刷新UI
                activity.runOnUiThread(() -> mRefreshLayout.autoRefresh());
            }
        }));
    }

    /****************************************************************导出*****************************************************************/
    /**
     * 如果包含药物的考虑只显示一种
     */
    final void existDrugTest() {
        // Any drug-test case in the selection switches the menu to the drug-test list.
        // requireContext throws when the fragment is detached.
        boolean bExist = false;
        for (PatientCaseBean bean : mPatientCaseManageAdapter.getSelectedDatas()) {
            if (bean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                bExist = true;
                break;
            }
        }
        if (bExist) {
            initDrugTestExportList(requireContext());
        } else {
            initExportList(requireContext());
        }
    }

    private void sleep(List<File> printFileList, int count) {
        try {
            // In net diagnosis mode, waits until earlier cases have produced files, checking every
            // 500 ms for at most 20 rounds, 10 seconds. Example: count 3 with 2 files waits until
            // a third file appears or time runs out; count 0 does not wait.
            int sleep = 0;
            //在网络请求下载数据文件状态下sleep
            while (SettingManager.getInstance().isNetDiagnosisMode() && count != 0 && printFileList.size() < count && sleep < 20) {
                Thread.sleep(500);
                sleep++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds export files for each case on a worker thread. Each case first gets its latest result
     * through initNetWorkUpdateResult; success and failure both build the files with the best
     * result bean available, and the callback that brings the count up to the batch size calls
     * finishExportData.
     */
    final void exportFile(EcgDataExportEnum exportType, List<PatientCaseBean> exportDatas) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                List<File> printFileList = new ArrayList<>();
                final AtomicInteger exportedCount = new AtomicInteger(0);
                final AtomicInteger scp_NoSurponceCount = new AtomicInteger(0);
                for (int j = 0; j < exportDatas.size(); j++) {

                    // An email cancel stops the loop before the next case is requested.
                    if (isCancelEmailExportFile) {
                        return;
                    }

                    // j is the number of cases requested so far.
                    sleep(printFileList, j);

                    PatientCaseBean patientCaseBean = exportDatas.get(j);

                    CallBackCommon callBackCommon = new CallBackCommon() {
                        @Override
                        public void callBackSuccess(Object obj) {
                            KLog.d("jdoe exportDatas", "callBackSuccess");
                            Map<String, Object> bindmap = (Map<String, Object>) obj;
                            MacureResultBean macureResultBean;
                            // Success prefers the result bean in the map under "MACURERESULTBEAN"
                            // and reads the result file when no map came back.
                            if (bindmap != null) {
                                macureResultBean = (MacureResultBean) bindmap.get("MACURERESULTBEAN");
                            } else {
                                macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
                            }
                            MacureResultBean newMacureResultBean = EcgDataResultUpdateUtils.getInstance().initNurseAccoutInfo(patientCaseBean, macureResultBean);
                            // RR 和药物测试模式不支持导出 DICOM
                            if (patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR
                                    || patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                                // DICOM is refused for RR and drug-test cases outside email
                                // export; the dialog closes and this case adds no file.
                                if (exportType == EcgDataExportEnum.DICOM) {
                                    if (!isEmailExportFile) {
                                        hideLoadingDialog();
                                        ToastUtils.showShort(getString(R.string.not_support_text));
                                        return;
                                    }
                                }
                            }
                            exportModifyFunction(patientCaseBean, exportType, printFileList, newMacureResultBean);
                            exportedCount.addAndGet(1);
                            KLog.d("jdoe exportDatas", exportDatas.size() + "   " + printFileList.size(), exportedCount.get());

                            // Each file is parsed again to check its lead type; SCP exports of
                            // cases that are not 12-lead are counted and reported once at the end.
                            if (!(EcgDataManager.parseEcgDataFile(getContext(), patientCaseBean.getEcgDataPath(), false).getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_12)) {
                                if (exportType == EcgDataExportEnum.SCP) {
                                    scp_NoSurponceCount.addAndGet(1);
                                }
                            }

                            // Only the callback that brings the count up to the batch size hands
                            // the files on. Example: three cases finish when the third callback
                            // arrives, in whatever order they complete.
                            if (exportedCount.get() == exportDatas.size()) {
                                if (scp_NoSurponceCount.get() > 0) {
                                    ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.setting_text_scp_nosupport));
                                }

                                finishExportData(exportType, printFileList);
                            }
                        }

                        @Override
                        public void callBackFail(Object obj) {
                            // The failure path shows the message if any, falls back to the result
                            // file on disk, then exports exactly as the success path does.
                            KLog.d("jdoe exportDatas", "callBackFail");
                            if (obj != null) {
                                ToastUtils.showShort(obj.toString());
                            }

                            MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
                            MacureResultBean newMacureResultBean = EcgDataResultUpdateUtils.getInstance().initNurseAccoutInfo(patientCaseBean, macureResultBean);

                            // RR 和药物测试模式不支持导出 DICOM
                            if (patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR
                                    || patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                                if (exportType == EcgDataExportEnum.DICOM) {
                                    if (!isEmailExportFile) {
                                        hideLoadingDialog();
                                        ToastUtils.showShort(getString(R.string.not_support_text));
                                        return;
                                    }
                                }
                            }

                            exportModifyFunction(patientCaseBean, exportType, printFileList, newMacureResultBean);
                            exportedCount.addAndGet(1);

                            if (!(EcgDataManager.parseEcgDataFile(getContext(), patientCaseBean.getEcgDataPath(), false).getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_12)) {
                                if (exportType == EcgDataExportEnum.SCP) {
                                    scp_NoSurponceCount.addAndGet(1);
                                }
                            }

                            if (exportedCount.get() == exportDatas.size()) {
                                if (scp_NoSurponceCount.get() > 0) {
                                    ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.setting_text_scp_nosupport));
                                }

                                finishExportData(exportType, printFileList);
                            }
                        }
                    };
                    // Starts the result update for this case with the fragment as owner; the next
                    // case first waits in sleep for the files produced so far.
                    EcgDataResultUpdateUtils.getInstance().initNetWorkUpdateResult(patientCaseBean, PatientCaseManageFragment.this, callBackCommon, false);
                }
            }
        });
    }

    /**
     * 创建完文件统一调用
     *
     * @param exportType    导出类型
     * @param printFileList 文件list
     */
    private void finishExportData(EcgDataExportEnum exportType, List<File> printFileList) {
        {
            // Delivers the built files. A non-email export whose build flag was cleared by cancel
            // reports failure. Email exports send the files unless cancelled or empty. Other
            // exports copy to USB through exportCallback, except the Bluetooth PDF type, which
            // shares the first file.
            if (!exportFileMakeDataIng && !isEmailExportFile) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            ToastUtil.showToast(getContext(), getString(R.string.usercenter_tip_export_fail));
                        }
                    });
                }
            } else {
                // The email dialog stays open; getSendCallback closes it when the send ends.
                if (isEmailExportFile) {//邮件发送渠道不需要关闭进度框
                    KLog.d("jdoe isCancelEmailExportFile:", isCancelEmailExportFile, printFileList.size());
                    if (!isCancelEmailExportFile && printFileList.size() > 0) {
                        EmailManager.getInstance().sendEmail(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean(), printFileList, getSendCallback);
                    }
                } else {
                    exportFileMakeDataIng = false;
                    // Without a storage device list the export fails and the folder is cleaned
                    // outside debug builds.
                    if (exportType != EcgDataExportEnum.BLUETOOTH_PDF) {
                        if (UsbOtgMananger.getInstance().getStorageDeviceList() != null)
                            EcgDataManager.getInstance().exportFileByUsb(getContext(), printFileList, exportType, exportCallback);
                        else {
                            mHandler.post(() -> {
                                hideLoadingDialog();
                                ToastUtil.showToast(getContext(), getString(R.string.usercenter_tip_export_fail));
                                if (!Setting.DEBUG) {
                                    SdLocal.deleteExportFolder(getContext());
                                }
                            });
                        }
                    } else {
                        // The first file is offered in a system chooser through the app's
                        // FileProvider, with read and write grants and an image type.
                        Uri uri =
                                FileProvider.getUriForFile(getActivity(), "com.welsanex.SmartEcg.fileProvider",
                                        printFileList.get(0));
                        Intent share_intent = new Intent();
                        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        share_intent.setAction(Intent.ACTION_SEND);
                        int sdkVer = getActivity().getApplicationInfo().targetSdkVersion;
                        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                        share_intent.setType("image/*");
                        startActivity(Intent.createChooser(share_intent, "分享到："));
                    }
                }
            }
        }
    }

    CallBackCommon exportCallback = new CallBackCommon() {
        @Override
        public void callBackProgress(Object info) {
            // Progress info is formatted with %d, so the value passed must be an integral number,
            // shown as a percentage after the export label.
            String content = String.format("%s %d %%", getString(R.string.main_text_export_ing), info);
            updateExportMessage(content);
        }

        @Override
        public void callBackSuccess(Object obj) {
            // Success keeps a dialog up until OK, which deletes the export folder outside debug
            // builds.
            mHandler.post(() -> {
                hideLoadingDialog();
                DialogSystemUtil.alertTipNotClick(getActivity(), R.string.storage_tip, R.string.usercenter_tip_export_success, R.string.app_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Setting.DEBUG) {
                            SdLocal.deleteExportFolder(getContext());
                        }
                    }
                });
            });
        }

        @Override
        public void callBackFail(Object obj) {
            // Failure closes the loading dialog and cleans the folder right away.
            mHandler.post(() -> {
                hideLoadingDialog();
                ToastUtil.showToast(getContext(), getString(R.string.usercenter_tip_export_fail));
                if (!Setting.DEBUG) {
                    SdLocal.deleteExportFolder(getContext());
                }
            });
        }
    };

    /**
     * 按导出类型生成导出文件
     */
    private void exportModifyFunction(PatientCaseBean patientCaseBean, EcgDataExportEnum exportType, List<File> printFileList, MacureResultBean newMacureResultBean) {
        // Creates the export files for one case and appends them to printFileList, using the
        // result of SerializableUtils.copy on the live settings, adjusted per case. Nothing is
        // produced when the case's ECG file is missing, and an exception in any step leaves the
        // case without files.
        ConfigBean configBean = SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());

        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();

        if (!TextUtils.isEmpty(patientCaseBean.getEcgDataPath()) && new File(patientCaseBean.getEcgDataPath()).exists()) {
            PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
            try {
                // Each case waits one second before its data file is parsed.
                Thread.sleep(1000);
                EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(getContext(), patientCaseBean.getEcgDataPath(), false);
                EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = patientCaseBean.getCheckCaseWorkMode();
                // Combines the case's lead type, work mode, layout and rhythm leads, the current
                // speed and gain, and the file's filter settings into the configuration every
                // exporter below uses.
                ConfigBean configBean_Temp = PrintPreviewManager.updateConfigBean(
                        configBean
                        , patientCaseBean.getCheckCaseLeadType()
                        , leadWorkModeType
                        , patientCaseBean.getLeadShowStyle()
                        , patientCaseBean.getDrugTestPoints()
                        , patientCaseBean.getLeadRhythm1()
                        , patientCaseBean.getLeadRhythm2()
                        , patientCaseBean.getLeadRhythm3()
                        , ecgSettingBean.getLeadSpeedType()
                        , ecgSettingBean.getLeadGainType(),
                        ecgDataInfoBean.getFilterEmg(),
                        ecgDataInfoBean.getFilterLowpass(),
                        ecgDataInfoBean.getFilterAds(),
                        ecgDataInfoBean.getFilterAcOpenState(),
                        ecgDataInfoBean.getFilterAc());


                long checkTime = patientCaseBean.getCheckTime();
                switch (exportType) {
                    case PDF:
                        // 导联扩展分离
                        Lead12ExtendUtils.lead12ExtendLogic(leadWorkModeType, patientCaseBean.getLeadExtendEnum(),configBean_Temp, ecgDataInfoBean, patientCaseBean.getEcgDataPath());
                        // Image formats first run lead12ExtendLogic on the configuration and
                        // parsed data for the case's lead extension, then render.
                        File resultFile = EcgDataManager.getInstance().exportPdf(getActivity(), false, configBean_Temp, patientCaseBean, newMacureResultBean, ecgDataInfoBean, checkTime, leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST, patientCaseBean.getEcgDataResultPath(), false);
                        if (resultFile != null) {
                            printFileList.add(resultFile);
                        }
                        break;
                    case BMP:
                        Lead12ExtendUtils.lead12ExtendLogic(leadWorkModeType, patientCaseBean.getLeadExtendEnum(),configBean_Temp, ecgDataInfoBean, patientCaseBean.getEcgDataPath());
                        // BMP export may yield several files for one case, so all are added.
                        List<File> resultFile1 = EcgDataManager.getInstance().exportBmpSaveFile(getActivity(), false, configBean_Temp, patientCaseBean, newMacureResultBean, ecgDataInfoBean, checkTime, patientCaseBean.getEcgDataResultPath());

                        if (resultFile1 != null) {
                            printFileList.addAll(resultFile1);
                        }
                        break;
                    case BLUETOOTH_PDF:
                        Lead12ExtendUtils.lead12ExtendLogic(leadWorkModeType, patientCaseBean.getLeadExtendEnum(),configBean_Temp, ecgDataInfoBean, patientCaseBean.getEcgDataPath());
                        // The Bluetooth type renders BMP files here; finishExportData shares only
                        // the first one.
                        List<File> bmp_File = EcgDataManager.getInstance().exportBmpSaveFile(getActivity(), false, configBean_Temp, patientCaseBean, newMacureResultBean, ecgDataInfoBean, checkTime, patientCaseBean.getEcgDataResultPath());

                        if (bmp_File != null) {
                            printFileList.addAll(bmp_File);
                        }
                        break;
                    case JPG:
                        // 导联扩展分离
                        Lead12ExtendUtils.lead12ExtendLogic(leadWorkModeType, patientCaseBean.getLeadExtendEnum(),configBean_Temp, ecgDataInfoBean, patientCaseBean.getEcgDataPath());

                        File jpgFile = EcgDataManager.getInstance().exportJpg(getActivity(), false, configBean_Temp, patientCaseBean, newMacureResultBean
                                , ecgDataInfoBean, checkTime, leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST, patientCaseBean.getEcgDataResultPath());

                        if (jpgFile != null) {
                            printFileList.add(jpgFile);
                        }
                        break;
                    case DAT:
                        // A 12-lead extension case exports two data files, original and modified;
                        // the modified copy is named from checkTime + 1 so the two names differ.
                        if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            /* 12导联扩展 多复制一份*/
                            EcgDataInfoBean originEcgData = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            String originPath = SdLocal.getExportDataDatPath(getActivity(), EcgDataManager.getInstance().filePathConvert(checkTime, patientInfoBean));
                            String modifyPath = SdLocal.getExportDataDatPath(getActivity(), EcgDataManager.getInstance().filePathConvert(checkTime + 1, patientInfoBean));

                            FileUtil.copyFile(Lead12ExtendUtils.convertPath2Origins(patientCaseBean.getEcgDataPath()), originPath);
                            FileUtil.copyFile(Lead12ExtendUtils.convertPath2Modify(patientCaseBean.getEcgDataPath()), modifyPath);

                            File targetOriginFile = new File(originPath);
                            File targetModifyFile = new File(modifyPath);

                            if (targetOriginFile.exists()) {
                                printFileList.add(targetOriginFile);
                            }

                            if (targetModifyFile.exists()) {
                                printFileList.add(targetModifyFile);
                            }
                        } else {
                            String toSavePath = "";
                            // The MMKV FILENAME_TYPE setting picks the naming: 0 uses
                            // filePathConvert, 1 newFilePathConvert; the file is added only if the
                            // copy exists.
                            switch (MMKV.defaultMMKV().getInt("FILENAME_TYPE", 0)) {
                                case 0:
                                    toSavePath = SdLocal.getExportDataDatPath(getActivity(), EcgDataManager.getInstance().filePathConvert(checkTime, patientInfoBean));
                                    break;
                                case 1:
                                    toSavePath = SdLocal.getExportDataDatPath(getActivity(), EcgDataManager.getInstance().newFilePathConvert(getActivity(), checkTime, patientInfoBean));
                                    break;
                                default:
                                    break;
                            }
                            FileUtil.copyFile(patientCaseBean.getEcgDataPath(), toSavePath);

                            File dat_File = new File(toSavePath);

                            if (dat_File.exists()) {
                                printFileList.add(dat_File);
                            }
                        }
                        break;
                    case EMAIL:
                        // A cancelled email export stops here before rendering.
                        if (isCancelEmailExportFile) {
                            return;
                        }
                        Lead12ExtendUtils.lead12ExtendLogic(leadWorkModeType, patientCaseBean.getLeadExtendEnum(),configBean_Temp, ecgDataInfoBean, patientCaseBean.getEcgDataPath());
                        // The attachment is BMP when the system setting asks for it, PDF
                        // otherwise.
                        if (configBean_Temp.getSystemSettingBean().getSendEmailImgFormat() == CommunSettingEnum.Format.BMP) {
                            List<File> bmpFile = EcgDataManager.getInstance().exportBmpSaveFile(getActivity(), false, configBean_Temp, patientCaseBean, newMacureResultBean, ecgDataInfoBean, checkTime, patientCaseBean.getEcgDataResultPath());

                            if (bmpFile != null) {
                                printFileList.addAll(bmpFile);
                            }
                        } else {
                            File emailResultFile = EcgDataManager.getInstance().exportPdf(getActivity(), false, configBean_Temp, patientCaseBean, newMacureResultBean, ecgDataInfoBean, checkTime, leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST, patientCaseBean.getEcgDataResultPath(), false);
                            if (emailResultFile != null) {
                                printFileList.add(emailResultFile);
                            }
                        }
                        break;
                    case XML_VALROFEN_ECG:
                        // 12-lead extension cases export the original and modified data separately
                        // after init12LeadExtendCofigBean adjusts the configuration; the modified
                        // file, stamped checkTime + 1, is added first. The DICOM, SCP and HL7
                        // cases below follow the same pattern.
                        if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12
                        ) {
                            /* 12导联扩展 多导出一份*/
                            EcgDataInfoBean originEcgData = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            FtpManager.init12LeadExtendCofigBean(configBean_Temp);
                            File xmlFile = EcgDataManager.getInstance().exportCareWellxml(getActivity(), false, configBean_Temp, patientCaseBean, newMacureResultBean, originEcgData, checkTime);

                            EcgDataInfoBean modifyEcgData = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                            File xmlFile2 = EcgDataManager.getInstance().exportCareWellxml(getActivity(), false, configBean_Temp, patientCaseBean, newMacureResultBean, modifyEcgData, checkTime + 1);
                            if (xmlFile2 != null) {
                                printFileList.add(xmlFile2);
                            }
                            if (xmlFile != null) {
                                printFileList.add(xmlFile);
                            }
                        } else {
                            File xmlFile = EcgDataManager.getInstance().exportCareWellxml(getActivity(), false, configBean_Temp, patientCaseBean, newMacureResultBean, ecgDataInfoBean, checkTime);
                            if (xmlFile != null) {
                                printFileList.add(xmlFile);
                            }
                        }
                        break;
                    case DICOM:
                        if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            /* 12导联扩展 多导出一份*/
                            EcgDataInfoBean originEcgData = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            FtpManager.init12LeadExtendCofigBean(configBean_Temp);
                            File dcmFile = EcgDataManager.getInstance().exportDicom(getActivity(), false, configBean_Temp, patientInfoBean, newMacureResultBean, originEcgData, checkTime);
                            EcgDataInfoBean modifyEcgData = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                            File dcmFile2 = EcgDataManager.getInstance().exportDicom(getActivity(), false, configBean_Temp, patientInfoBean, newMacureResultBean, modifyEcgData, checkTime + 1);
                            if (dcmFile2 != null) {
                                printFileList.add(dcmFile2);
                            }
                            if (dcmFile != null) {
                                printFileList.add(dcmFile);
                            }
                        } else {
                            File dcmFile = EcgDataManager.getInstance().exportDicom(getActivity(), false, configBean_Temp, patientInfoBean, newMacureResultBean, ecgDataInfoBean, checkTime);
                            if (dcmFile != null) {
                                printFileList.add(dcmFile);
                            }
                        }
                        break;
                    case SCP:
                        if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            /* 12导联扩展 多导出一份*/
                            EcgDataInfoBean originEcgData = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            FtpManager.init12LeadExtendCofigBean(configBean_Temp);
                            File scpFile = EcgDataManager.getInstance().exportScp(getActivity(), false, configBean_Temp, patientInfoBean, newMacureResultBean, originEcgData, checkTime);
                            EcgDataInfoBean modifyEcgData = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                            File scpFile2 = EcgDataManager.getInstance().exportScp(getActivity(), false, configBean_Temp, patientInfoBean, newMacureResultBean, modifyEcgData, checkTime + 1);
                            if (scpFile2 != null) {
                                printFileList.add(scpFile2);
                            }
                            if (scpFile != null) {
                                printFileList.add(scpFile);
                            }
                        } else {
                            File scpFile = EcgDataManager.getInstance().exportScp(getActivity(), false, configBean_Temp, patientInfoBean, newMacureResultBean, ecgDataInfoBean, checkTime);
                            if (scpFile != null) {
                                KLog.d("resultFile", scpFile.getAbsoluteFile().getName());
                            }
                            if (scpFile == null) {
                                KLog.d("scp文件创建为空");
                            }
                            if (scpFile != null) {
                                printFileList.add(scpFile);
                            }
                        }
                        break;
                    case XML_HL7:
                        if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            /* 12导联扩展 多导出一份*/
                            EcgDataInfoBean originEcgData = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            FtpManager.init12LeadExtendCofigBean(configBean_Temp);
                            File xmlFile = EcgDataManager.getInstance().exportHl7xml(getActivity(), false, configBean_Temp, patientInfoBean, newMacureResultBean, originEcgData, checkTime, null, false);
                            EcgDataInfoBean modifyEcgData = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                            // Only the modified HL7 file gets the case's lead-extension type; the
                            // original passes null.
                            File xmlFile2 = EcgDataManager.getInstance().exportHl7xml(getActivity(), false, configBean_Temp, patientInfoBean, newMacureResultBean, modifyEcgData, checkTime + 1, patientCaseBean.getLeadExtendEnum(), false);
                            if (xmlFile2 != null) {
                                printFileList.add(xmlFile2);
                            }
                            if (xmlFile != null) {
                                printFileList.add(xmlFile);
                            }
                        } else {
                            File xmlFile = EcgDataManager.getInstance().exportHl7xml(getActivity(), false, configBean_Temp, patientInfoBean, newMacureResultBean, ecgDataInfoBean, checkTime, null, false);
                            if (xmlFile != null) {
                                printFileList.add(xmlFile);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Errors are printed and the case contributes no file.
                e.printStackTrace();
            }
        }
    }

    /**
     * Drives the print queue: begin updates the dialog with the 1-based case number, finish and
     * cancel set Const.isprintCancel before moving on or stopping, and an exception ends the run
     * with its message.
     */
    PrintCallback printCallback = new PrintCallback() {
        @Override
        public void printBegin(Object object) {
            String tip = String.format(getString(R.string.preview_text_send_print_task_list_ing), printPatientCaseIndex + 1);
            updatePrintMessage(tip);
        }

        @Override
        public void printFinish(Object object) {
            Const.isprintCancel = true;
            printListNext();
        }

        @Override
        public void printException(Object object) {
            try {
                // A null error object becomes an empty message; errors while reporting are
                // ignored.
                printListFail(object != null ? object.toString() : "");
            } catch (Exception e) {

            }
        }

        @Override
        public void printCancel(Object object) {
            Const.isprintCancel = true;
            printListCancel();
        }
    };

    /**
     * 打印列表
     */
    private void printList() {
        // Prints the selected cases one by one. Cases whose patient has advanced projects are left
        // out and set Const.isReferral; if that leaves nothing, the referral message replaces the
        // empty tip. A thermal printer must pass its state check, and missing data files lead to
        // the download prompt first.
        List<PatientCaseBean> list = mPatientCaseManageAdapter.getSelectedDatas();
        if (list == null || list.size() <= 0) {//打印列表为空
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_print_empty);
            return;
        }
        if (printCaseList == null) {
            printCaseList = new ArrayList<>();
        } else {
            printCaseList.clear();
        }
        for (PatientCaseBean bean : list) {
            List<EcgSettingConfigEnum.AdvancedProject> advancedProjects = bean.getArchivesBean().getAdvancedProjectList();
            if (advancedProjects != null && advancedProjects.size() != 0) {
                Const.isReferral = true;
            } else {
                printCaseList.add(bean);
            }

        }
        if (printCaseList.size() == 0 && !Const.isReferral) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_print_empty);
            return;
        } else if (printCaseList.size() == 0 && Const.isReferral) {
            Const.isReferral = false;
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_message_to_cardiot_print);
            return;
        }
        // Only the thermal printer type is checked for connection before printing.
        if (SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.THERMAL) {
            //打印机未连接提示
            if (!PrintManager.getInstance().checkThermalPrintState(printCallback)) return;
        }
        if (checkEcgDataExist(printCaseList)) {
            return;
        }
        // Cancelling the loading dialog calls printManualCancel with printCallback.
        showLoadingDialog(R.string.main_text_print_ing, v -> {
            ConfigBean configBean = MainEcgManager.getInstance().getConfigBeanTemp();
            PrintManager.getInstance().printManualCancel(configBean, printCallback, printCallback);
        });
        // Starts from printPatientCaseIndex as it stands: 0 on the first run and after printEnd.
        ThreadManager.execute(() -> printListItem(printCaseList.get(printPatientCaseIndex)));
    }

    /**
     * Prints one case: fetches its latest result through initNetWorkUpdateResult and sends it to
     * printPreview either way; failure shows the message and falls back to the result file.
     */
    private void printListItem(PatientCaseBean patientCaseBean) {
        KLog.d(String.format("打印第%d个", printPatientCaseIndex + 1));
        // Const.patient_btn is set before each case is printed.
        Const.patient_btn = true;
        CallBackCommon callBackCommon = new CallBackCommon() {
            @Override
            public void callBackSuccess(Object obj) {
                Map<String, Object> bindmap = (Map<String, Object>) obj;
                MacureResultBean macureResultBean = null;
                if (bindmap != null) {
                    macureResultBean = (MacureResultBean) bindmap.get("MACURERESULTBEAN");
                }
                MacureResultBean newMacureResultBean = EcgDataResultUpdateUtils.getInstance().initNurseAccoutInfo(patientCaseBean, macureResultBean);

                printPreview(patientCaseBean, newMacureResultBean);
            }

            @Override
            public void callBackFail(Object obj) {
                if (obj != null) {
                    ToastUtils.showShort(obj.toString());
                }
                MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
                MacureResultBean newMacureResultBean = EcgDataResultUpdateUtils.getInstance().initNurseAccoutInfo(patientCaseBean, macureResultBean);
                printPreview(patientCaseBean, newMacureResultBean);
            }
        };
        EcgDataResultUpdateUtils.getInstance().initNetWorkUpdateResult(patientCaseBean, PatientCaseManageFragment.this, callBackCommon, false);
    }


    private void printPreview(PatientCaseBean patientCaseBean, MacureResultBean newMacureResultBean) {
        try {
            // A missing result bean is read from the result file. When the AI result has no
            // signature picture and the case has a user sign, the sign is decoded with
            // EncodeBase64 into it.
            if (newMacureResultBean == null) {
                newMacureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
            }

            // 签名放置
            if (newMacureResultBean != null && newMacureResultBean.getAiResultBean()!=null&& newMacureResultBean.getAiResultBean().getSignPicture() == null && patientCaseBean != null && patientCaseBean.getUserSign() != null)
                newMacureResultBean.getAiResultBean().setSignPicture(EncodeBase64.decode(patientCaseBean.getUserSign()));

            newMacureResultBean = EcgDataResultUpdateUtils.getInstance().initNurseAccoutInfo(patientCaseBean, newMacureResultBean);
            ConfigBean configBean = SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());

            String ecgDataFilePath = patientCaseBean.getEcgDataPath();
            String drugTestPoints = patientCaseBean.getDrugTestPoints();
            // Each case waits one second before its report data is read.
            Thread.sleep(1000);

            EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
            EcgDataInfoBean ecgData;
            EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = patientCaseBean.getCheckCaseWorkMode();
            ecgData = PrintPreviewManager.getReportEcgDataArray(getContext(), ecgDataFilePath, leadWorkModeType);
            // When the case's lead type differs from the data file's, the file's lead type and its
            // default layout are used. Example: a case stored as 12-lead whose file holds another
            // lead type prints with that type's default format.
            EcgSettingConfigEnum.LeadType leadType;
            EcgSettingConfigEnum.LeadShowStyleType leadShowStyleType;
            // 病例导联类型与数据文件不一致时使用数据文件的导联类型和默认格式
            if (patientCaseBean.getCheckCaseLeadType() == ecgData.getLeadType()) {
                leadShowStyleType = patientCaseBean.getLeadShowStyle();
                leadType = patientCaseBean.getCheckCaseLeadType();
            } else {
                leadShowStyleType = SettingManager.getInstance().getDefaultLeadFormat(ecgData.getLeadType());
                leadType = ecgData.getLeadType();
            }
            // Gain arrays come from the current gain type; the auto sensitivity uses the original
            // lead line count of the current layout.
            float[] auto_GainArray = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());
            ecgData.setLeadSpeedType(configBean.getEcgSettingBean().getLeadSpeedType());
            ecgData.setLeadGainType(configBean.getEcgSettingBean().getLeadGainType());
            ecgData.setGainArray(auto_GainArray);

            int ShowLineSize = ecgSettingBean.getLeadShowStyleType().getOriginalLeadLines();
            float[] outputArraySensitivity = MainEcgManager.getInstance().calculateAutoSensitivity(MainEcgManager.getInstance().getCalculateAutoSensitivityDataReal(), ShowLineSize);
            ecgData.setAuto_gainArray(outputArraySensitivity);

            {
                // 12-lead extension cases print the merged data with the extension's own lead type
                // and 15- or 18-lead layout, set in the configuration before updateConfigBean
                // runs.
                if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                    if (patientCaseBean.getLeadExtendEnum() != null) {
                        switch (patientCaseBean.getLeadExtendEnum()) {
                            case LEAD_EXTEND_15_RIGHT_CHEST:
                                leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT;
                                leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3;
                                break;
                            case LEAD_EXTEND_ENUM_BACK:
                                leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER;
                                leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3;
                                break;
                            case LEAD_EXTEND_ENUM_CHILD:
                                leadType = EcgSettingConfigEnum.LeadType.LEAD_15_CHILD;
                                leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3;
                                break;
                            case LEAD_EXTEND_ENUM_18:
                                leadType = EcgSettingConfigEnum.LeadType.LEAD_18;
                                leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_3_6;
                                break;
                        }
                    }
                    ecgData.setEcgDataArray(Lead12ExtendUtils.getMerge12EcgData(ecgDataFilePath));
                    // 配置扩展后的导联类型和显示格式
                    configBean.getEcgSettingBean().setLeadType(leadType);
                    configBean.getEcgSettingBean().setLeadShowStyleType(leadShowStyleType);
                }
            }
            // Printing passes FORMFEED_25 as the speed instead of the configured speed.
            ConfigBean configBean_Temp = PrintPreviewManager.updateConfigBean(configBean, leadType, leadWorkModeType, leadShowStyleType, drugTestPoints, patientCaseBean.getLeadRhythm1(), patientCaseBean.getLeadRhythm2(), patientCaseBean.getLeadRhythm3(), EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25, ecgSettingBean.getLeadGainType(),
                    ecgData.getFilterEmg(),
                    ecgData.getFilterLowpass(),
                    ecgData.getFilterAds(),
                    ecgData.getFilterAcOpenState(),
                    ecgData.getFilterAc());
            // printCallback receives begin, finish, exception and cancel for this case, which
            // moves the queue on.
            PrintManager.getInstance().printAll(getContext(), configBean_Temp, ecgData, null, printCallback, patientCaseBean, newMacureResultBean, patientCaseBean.getCheckTime(), printCallback, false, true, 0, patientCaseBean.getEcgDataResultPath());
        } catch (Exception e) {

        }
    }

    /**
     * Reports the finished case, waits one second, then ends the run or prints the next case on a
     * worker thread with the cancel flag cleared. Example: with 3 cases, finishing the third
     * raises the index to 3 and calls printAllFinish.
     */
    private void printListNext() {
        if (getContext() == null) return;
        String tip = String.format(getString(R.string.preview_text_send_print_task_list_success), printPatientCaseIndex + 1);
        updatePrintMessage(tip);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        printPatientCaseIndex++;
        if (printPatientCaseIndex >= printCaseList.size()) {
            printAllFinish();
        } else {
            ThreadManager.execute(() -> {
                Const.isprintCancel = false;
                printListItem(printCaseList.get(printPatientCaseIndex));
            });
        }
    }

    /**
     * Resets the queue cursor so the next run starts at the first case.
     */
    private void printEnd() {
        printPatientCaseIndex = 0;
    }

    /**
     * Sets PRINTCANCEL so the next print-completed notification skips its thermal check, shows the
     * cancel text for the current case and after one second closes the dialog; the cursor resets
     * only while an activity is attached.
     */
    private void printListCancel() {
        PRINTCANCEL = true;
        KLog.d(String.format("打印取消 第%d个", printPatientCaseIndex + 1));
        String tip = String.format(getString(R.string.preview_text_send_print_task_list_cancel), printPatientCaseIndex + 1);
        updatePrintMessage(tip);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    DialogSystemUtil.alertTipSimple(activity, tip);
                    printEnd();
                }
            }
        });

    }

    /**
     * Shows the failure text for the current case with the printer message on a new line, waits
     * one second, then closes the dialog, shows the alert and resets the cursor.
     */
    private void printListFail(String msg) {
        KLog.d(String.format("打印失败 第%d个", printPatientCaseIndex + 1));
        String tip = String.format(getString(R.string.preview_text_send_print_task_list_fail), printPatientCaseIndex + 1) + "\r\n" + msg;
        updatePrintMessage(tip);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                try {
                    DialogSystemUtil.alertTipSimple(getActivity(), tip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                printEnd();
            }
        });

    }

    /**
     * Closes the dialog and reports the total; printPatientCaseIndex equals the number of printed
     * cases here. Skipped when the fragment is no longer added, which also leaves the cursor
     * unchanged.
     */
    private void printAllFinish() {
        KLog.d(String.format("打印所有任务完成"));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    hideLoadingDialog();
                    String tip = String.format(getString(R.string.preview_text_send_print_task_list_success_all), printPatientCaseIndex);
                    DialogSystemUtil.alertTipSimple(getActivity(), tip);
                    printEnd();
                }


            }
        });

    }

    /**
     * Same mechanism as updateExportMessage, for print progress text.
     */
    public void updatePrintMessage(String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView progressTextView = (TextView) getLoadingDialog().getWindow().getDecorView().findViewById(R.id.loadTitleTextView);
                    progressTextView.setText(msg);
                } catch (Exception e) {
                    KLog.e(Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Uploads the list through RemoteDiagnosisManager, counting success and failure callbacks to
     * drive the progress dialog. Each success redraws the listed rows and starts a refresh unless
     * one is running.
     */
    private void loadDataList(List<PatientCaseBean> list, int totalNum) {
        RemoteDiagnosisManager.getInstance().upploadDataList(getContext(), list, new CallBackCommon() {
            AtomicInteger succeedNum = new AtomicInteger(0);
            AtomicInteger failedNum = new AtomicInteger(0);

            @Override
            public void callBackSuccess(Object obj) {
                super.callBackSuccess(obj);
                for (PatientCaseBean patientCaseBean : list) {
                    mPatientCaseManageAdapter.notifyItemChanged(mPatientCaseManageAdapter.getDataList().indexOf(patientCaseBean));
                }
                succeedNum.incrementAndGet();
                // Progress counts successes only: 3 of 4 gives 75.
                int succeedProgress = (int) (succeedNum.get() * 100.0f / totalNum);

                uploadSuccess(succeedProgress, totalNum, succeedNum.get(), failedNum.get());

                if (!mRefreshLayout.isRefreshing()) {
                    mCurDisplayState = DISPLAY_NORMAL;
                    mRefreshLayout.autoRefresh();
                }
                // After the last callback "notify_appointment_add" is sent: from a success always,
                // from a failure only if something succeeded. Example: 4 cases with 3 successes
                // then a failure notify from the failure branch; 4 failures do not notify.
                if ((succeedNum.get() + failedNum.get()) >= totalNum) {
                    ObserverManager.getInstance().notifyAsync("notify_appointment_add", null, null);
                }
            }

            @Override
            public void callBackFail(Object obj) {
                super.callBackFail(obj);
                failedNum.incrementAndGet();
                int succeedProgress = (int) (succeedNum.get() * 100.0f / totalNum);
                try {
                    uploadFail(succeedProgress, obj, totalNum, succeedNum.get(), failedNum.get());
                } catch (Exception e) {
                    KLog.e(e.getLocalizedMessage());
                }
                if ((succeedNum.get() + failedNum.get()) >= totalNum && succeedNum.get() > 0) {
                    ObserverManager.getInstance().notifyAsync("notify_appointment_add", null, null);
                }
            }
        });
    }

    /**
     * Shows the upload progress dialog with the shared progressView at 0 %. Cancel aborts the
     * upload requests through OkHttpNetUtils and schedules a refresh 2 seconds later; earlier
     * pending refresh messages are removed first, so only the last cancel triggers it. The OK
     * button stays hidden until a failure turns it into retry.
     */
    private void showProgressUpload() {
        cancelOpe = false;
        LinearLayout view = mView.findViewById(R.id.btn_refresh);
        updateProgress(false, 0);
        updateProgressMessage(getString(R.string.storage_tip_upload_ing));
        alertDialog = DialogSystemUtil.alertCustomView(getActivity(), "", 0, progressView, R.string.usercenter_text_patientinfo_cancel, v -> {
            removeProgressView();
            cancelOpe = true;
            OkHttpNetUtils.get().cancelUpPatientCase(getContext());
            if (mHandler == null) return;
            mHandler.removeMessages(MESSAGE_BTN_REFRESH);
            mHandler.sendEmptyMessageDelayed(MESSAGE_BTN_REFRESH, 2000);
        }, R.string.app_ok, v -> {
            removeProgressView();
            cancelOpe = false;
        });

        dialogCancelButton = alertDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
        dialogOkButton = alertDialog.getWindow().getDecorView().findViewById(R.id.okButton);
        dialogOkButton.setVisibility(View.GONE);
    }


    /**
     * FTP模式
     */
    final void showProgressFtpUpload() {
        cancelOpe = false;
        LinearLayout view = mView.findViewById(R.id.btn_refresh);
        updateProgress(false, 0);
        updateProgressMessage(getString(R.string.storage_tip_upload_ing));
        alertDialog = DialogSystemUtil.alertCustomView(getActivity(), "", 0, progressView, R.string.usercenter_text_patientinfo_cancel, v -> {
            removeProgressView();
            cancelOpe = true;
            AsyncTask.execute(() -> {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        view.performClick();
                    });
                }
            });
        }, R.string.app_ok, v -> {
            removeProgressView();
            cancelOpe = false;
        });

        dialogCancelButton = alertDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
        dialogOkButton = alertDialog.getWindow().getDecorView().findViewById(R.id.okButton);
        dialogOkButton.setVisibility(View.GONE);
    }

    /**
     * Updates the bar and the total, success and failure counts unless cancelled. When every case
     * has reported and none failed, the cancel button hides and the dialog closes after 500 ms.
     * Example: 5 of 5 succeeded closes it; 4 plus 1 failure leaves it open for uploadFail's retry.
     */
    final void uploadSuccess(int progress, int totalNum, int successNum, int failureNum) {
        if (cancelOpe) return;

        KLog.d(String.format("上传成功进度:%d%%", progress));
        updateProgress(true, progress);
        updateProgressMessage(String.format(getString(R.string.usercenter_upload_succeed_failed_count_message), totalNum, successNum, failureNum));

        if ((successNum + failureNum) >= totalNum && failureNum == 0) {
            dialogCancelButton.setVisibility(View.GONE);
            BaseApplication.commonHandler.postDelayed(() -> {
                alertDialog.dismiss();
                removeProgressView();
            }, 500);
        }
    }

    /**
     * Shows progress and counts, then turns the OK button into a retry that closes the dialog and
     * clicks the upload button again, which rebuilds the upload from the current selection. Needs
     * an attached activity.
     */
    final void uploadFail(int progress, Object obj, int totalNum, int succeedNum, int failedNum) {

        if (cancelOpe) return;

        getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void run() {
                KLog.d(String.format("上传失败进度:%d%%", progress));
                updateProgress(true, progress);
                updateProgressMessage(String.format(getString(R.string.usercenter_upload_succeed_failed_count_message), totalNum, succeedNum, failedNum));
                dialogCancelButton.setVisibility(View.VISIBLE);
                dialogOkButton.setVisibility(View.VISIBLE);
                dialogOkButton.setText(R.string.storage_re_upload);
                dialogOkButton.setOnClickListener(v -> {
                    removeProgressView();
                    alertDialog.dismiss();
                    //重新上传
                    ((LinearLayout) (mView.findViewById(R.id.btn_upload))).performClick();
                });
            }
        });
    }

    /**
     * Posts to the shared application handler; an empty message hides the tip line.
     */
    final void updateProgressMessage(String msg) {
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView tipTextView = progressView.findViewById(R.id.tipTextView);
                if (!TextUtils.isEmpty(msg)) {
                    tipTextView.setVisibility(View.VISIBLE);
                    tipTextView.setText(msg);
                } else {
                    tipTextView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Reused by every progress dialog; assigned only in initView.
     */
    private View progressView;


    /**
     * Sets the bar and its percentage text; true means the caller may be off the UI thread, so the
     * change is posted through the activity and skipped without one. Example: 37 shows "37 %".
     */
    private void updateProgress(boolean toUpdateMainThreadUI, int progress) {
        if (toUpdateMainThreadUI) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void run() {
                        ProgressBar progressBar = progressView.findViewById(R.id.progressBar);
                        TextView progressTextView = progressView.findViewById(R.id.progressTextView);
                        progressBar.setProgress(progress);
                        progressTextView.setText(String.format("%d %%", progress));
                    }
                });
            }
        } else {
            ProgressBar progressBar = progressView.findViewById(R.id.progressBar);
            TextView progressTextView = progressView.findViewById(R.id.progressTextView);
            progressBar.setProgress(progress);
            progressTextView.setText(String.format("%d %%", progress));
        }
    }

    /**
     * Empties the parent container of progressView, detaching it, because a view that still has a
     * parent cannot be added to the next dialog.
     */
    final void removeProgressView() {
        if (progressView == null) return;
        ViewGroup parent = (ViewGroup) progressView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverManager.getInstance().removeObserver(this);
        EventBus.getDefault().unregister(this);
        patientCaseManager.destory();
        EcgDataManager.getInstance().setExportPdfIng(false);
    }

    @SuppressLint("StringFormatInvalid")
    private void showDownLoadDialog(int index, int totalNum) {
        cancelOpe = false;
        updateProgress(false, 0);
        updateProgressMessage(String.format(Locale.getDefault(), getString(R.string.storage_tip_download_ing), index, totalNum));
        alertDialog = DialogSystemUtil.alertCustomView(getActivity(), "", 0, progressView, R.string.usercenter_text_patientinfo_cancel, v -> {
            removeProgressView();
            cancelOpe = true;
            OkHttpNetUtils.get().cancel(getContext());
        }, R.string.app_ok, v -> {
            removeProgressView();
            cancelOpe = false;
        });
        dialogCancelButton = alertDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
        dialogOkButton = alertDialog.getWindow().getDecorView().findViewById(R.id.okButton);
        dialogOkButton.setVisibility(View.GONE);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeProgressView();
                alertDialog.dismiss();
                OkHttpNetUtils.get().cancel(getContext());
            }
        });

        // OK closes the dialog and clicks the last clicked row again, reopening that case once its
        // files are local.
        dialogOkButton.setOnClickListener(v -> {
            removeProgressView();
            alertDialog.dismiss();
            if (rv_data.getLayoutManager() != null) {
                // findViewByPosition takes the adapter position, so the clicked row is found
                // while it is laid out.
                View view = rv_data.getLayoutManager().findViewByPosition(mItemClickPos);
                if (view != null) {
                    view.performClick();
                }
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void downloadSuccess(int index, int totalNum) {

        if (cancelOpe) return;
        updateProgress(true, 100);
        updateProgressMessage(String.format(BaseApplication.getInstance().getString(R.string.storage_tip_download_success), index, totalNum));
        if (index == totalNum) {
            BaseApplication.commonHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeProgressView();
                    alertDialog.dismiss();
                    if (rv_data.getLayoutManager() != null) {
                        View view = rv_data.getLayoutManager().findViewByPosition(mItemClickPos);
                        if (view != null) {
                            view.performClick();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows which item is downloading; the batch caller passes 0 as progress.
     */
    private void downloading(int index, int totalNum, int progress) {

        if (cancelOpe) return;
        updateProgress(true, progress);
        updateProgressMessage(String.format(BaseApplication.getInstance().getString(R.string.storage_tip_download_ing), index, totalNum));
    }

    @SuppressLint("StringFormatInvalid")
    private void downloadFail(Object obj, int index, int totalNum) {
        if (cancelOpe) return;
        updateProgressMessage(String.format("%s \t %s", String.format(BaseApplication.getInstance().getString(R.string.storage_tip_download_fail), index, totalNum), obj));
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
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

    @RequiresApi(api = 26)
    @Override
    public void onResume() {
        super.onResume();
        // When PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN is set, the flag is cleared and the
        // list reloads on return; skipped while a refresh runs, which keeps the flag for the next
        // resume.
        if (PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN && !mRefreshLayout.isRefreshing()) {
            PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN = false;

            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * 判断是否已经下载结果文件，若已下载，直接返回true，若未下载，请求网络下载
     *
     * @param patientCaseBean 病历
     * @param action          显示病例详情或者跳转打印界面
     * @return
     */
    private boolean checkResultData(PatientCaseBean patientCaseBean, int action) {

        // Returns true when the case needs no download: not uploaded, RR mode, or a result file
        // already present. An uploaded case marked DIAGNOSTIC_YES downloads its result again even
        // if the file exists. When a download starts it returns false and the flow resumes through
        // mHandler with the given action, opening the screen on success or failure.
        if (patientCaseBean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS && EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR != patientCaseBean.getCheckCaseWorkMode()) {
            if (TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())
                    || !new File(patientCaseBean.getEcgDataResultPath()).exists() || patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
                //结果未下载
                showLoadingDialog(R.string.app_lode_ing, null);
                ThreadManager.execute(() -> RemoteDiagnosisManager.getInstance().downloadResult(patientCaseBean, new CallBackCommon() {
                    @Override
                    public void callBackSuccess(Object obj) {
                        super.callBackSuccess(obj);
                        // The new result path is stored before the screen opens, so the case reads
                        // the downloaded file.
                        PatientCaseDaoLocal.updateEcgDataResultPath(patientCaseBean);
                        Message message = Message.obtain();
                        message.what = MESSAGE_DOWNLOAD_DIAGNOSE_SUCCESS;
                        message.obj = patientCaseBean;
                        message.arg1 = action;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void callBackFail(Object obj) {
                        super.callBackFail(obj);
                        Message message = Message.obtain();
                        message.what = MESSAGE_DOWNLOAD_DIAGNOSE_FAIL;
                        message.obj = patientCaseBean;
                        message.arg1 = action;
                        mHandler.sendMessage(message);
                    }
                }));
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }

    }

    private boolean checkResultData_01(PatientCaseBean patientCaseBean, int action) {

        if (patientCaseBean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS && EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR != patientCaseBean.getCheckCaseWorkMode()) {
            if (TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())
                    || !new File(patientCaseBean.getEcgDataResultPath()).exists() || patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
                //结果未下载
                showLoadingDialog(R.string.app_lode_ing, null);
                ThreadManager.execute(() -> RemoteDiagnosisManager.getInstance().downloadResult(patientCaseBean, new CallBackCommon() {
                    @Override
                    public void callBackSuccess(Object obj) {
                        super.callBackSuccess(obj);
                        mHandler.post(() -> hideLoadingDialog());
                    }

                    @Override
                    public void callBackFail(Object obj) {
                        super.callBackFail(obj);
                        mHandler.post(() -> hideLoadingDialog());
                    }
                }));
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * 判断是否有心电数据文件，若有则直接返回true，若没有则请求网络下载
     *
     * @param patientCaseBean
     * @param action
     * @return
     */
    @SuppressLint("StringFormatInvalid")
    private boolean checkEcgData(PatientCaseBean patientCaseBean, int action) {
        // Returns true when the ECG data file exists locally. Otherwise it returns false at once:
        // online net-mode sessions are offered a download that resumes through the
        // MESSAGE_DOWNLOAD_DATA codes, and any other session sees a notice.
        LeadExtendEnum extend = patientCaseBean.getLeadExtendEnum();
        KLog.d("jdoe 是否有心电数据", TextUtils.isEmpty(patientCaseBean.getEcgDataPath()), patientCaseBean.getEcgDataPath());
        if (TextUtils.isEmpty(patientCaseBean.getEcgDataPath()) || !new File(patientCaseBean.getEcgDataPath()).exists()) {
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() ==
                    SystemSettingConfigEnum.DiagnosticMode.NET_MODE && !LoginManager.getInstance().isOfflineLogin()) {
                DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, getString(R.string.preview_text_download_ecgdata), R.string.usercenter_text_patientinfo_cancel, null
                        , R.string.app_ok, v -> {
                            showDownLoadDialog(1, 1);

                            CallBackCommon callBackCommon = new CallBackCommon() {
                                @Override
                                public void callBackFail(Object obj) {
                                    super.callBackFail(obj);
                                    Message message = Message.obtain();
                                    message.what = MESSAGE_DOWNLOAD_DATA_FAIL;
                                    message.obj = patientCaseBean;
                                    message.arg1 = action;
                                    mHandler.sendMessage(message);
                                }

                                @Override
                                public void callBackSuccess(Object obj) {
                                    super.callBackSuccess(obj);
                                    Message message = Message.obtain();
                                    message.what = MESSAGE_DOWNLOAD_DATA_SUCCESS;
                                    message.obj = patientCaseBean;
                                    message.arg1 = action;
                                    mHandler.sendMessage(message);
                                }
                            };
                            ThreadManager.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Cases without a diagnostic state start no download.
                                    if (patientCaseBean.getDiagnosticStateEnum() == null) {
                                        return;
                                    }
                                    // Plain cases fetch the result after the data when the state
                                    // is ANALYSIS_YES or later; lead-extension cases fetch the
                                    // analysis data only when DIAGNOSTIC_YES.
                                    boolean bResult = patientCaseBean.getDiagnosticStateEnum().ordinal() >= DiagnosticStateEnum.ANALYSIS_YES.ordinal();
                                    boolean bAniResult = patientCaseBean.getDiagnosticStateEnum().ordinal() == DiagnosticStateEnum.DIAGNOSTIC_YES.ordinal();
                                    // Each branch saves the data path before reporting success, so
                                    // the handler finds the file when it opens the screen.
                                    if (patientCaseBean.getCheckCaseWorkMode() != null && patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                                        RemoteDiagnosisManager.getInstance().drugTestDetailAll(patientCaseBean, new CallBackCommon() {
                                            @Override
                                            public void callBackSuccess(Object obj) {
                                                super.callBackSuccess(obj);
                                                PatientCaseDaoLocal.updateEcgDataPath(patientCaseBean);
                                                callBackCommon.callBackSuccess(obj);
                                            }

                                            @Override
                                            public void callBackFail(Object obj) {
                                                super.callBackFail(obj);
                                                callBackCommon.callBackFail(obj);
                                            }
                                        }, patientCaseBean.getUploadId(), false);
                                    } else if (extend == null) {
                                        RemoteDiagnosisManager.getInstance().downLoadEcgData(getContext(), patientCaseBean, new CallBackCommon() {
                                            @Override
                                            public void callBackFail(Object obj) {
                                                super.callBackFail(obj);
                                                callBackCommon.callBackFail(obj);
                                            }

                                            @Override
                                            public void callBackSuccess(Object obj) {
                                                super.callBackSuccess(obj);
                                                PatientCaseDaoLocal.updateEcgDataPath(patientCaseBean);
                                                if (bResult) {
                                                    RemoteDiagnosisManager.getInstance().downloadResult(patientCaseBean, callBackCommon);
                                                } else {
                                                    callBackCommon.callBackSuccess(obj);
                                                }
                                            }
                                        });
                                    } else {
                                        RemoteDiagnosisManager.getInstance().downLoadLeadExtendEcgData(getContext(), patientCaseBean, new CallBackCommon() {
                                            @Override
                                            public void callBackFail(Object obj) {
                                                super.callBackFail(obj);
                                                callBackCommon.callBackFail(obj);
                                            }

                                            @Override
                                            public void callBackSuccess(Object obj) {
                                                super.callBackSuccess(obj);
                                                PatientCaseDaoLocal.updateEcgDataPath(patientCaseBean);
                                                if (bAniResult) {
                                                    RemoteDiagnosisManager.getInstance().downLoadLeadExtendAnalysisEcgData(getContext(), patientCaseBean, callBackCommon);
                                                } else {
                                                    callBackCommon.callBackSuccess(obj);
                                                }
                                            }
                                        });

                                    }
                                }
                            });
                        });
                return false;
            } else {
                DialogSystemUtil.alertTipSimple(getActivity(), String.format(getString(R.string.preview_text_net_ecgdata)));
                return false;
            }
        } else {
            return true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJNiDicomServerEvent(JniMessageEventBean event) {
    }

}
