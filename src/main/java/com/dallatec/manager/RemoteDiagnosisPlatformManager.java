/*
 * Talks to a remote ECG diagnosis server over HTTP JSON: it registers patients, uploads recordings
 * as HL7 XML, polls for diagnosis status, downloads results and raw ECG data, and maps server case
 * records to local PatientCaseBean objects. An upload chains uploadDataSimple, addOrUpdateReceiver
 * and uploadEcgData through success callbacks, and the ECGTestId it stores as the case's upload id
 * is what polls and downloads send later. startQueryStatus schedules queryResult, whose handler
 * calls downloadResult for finished cases. Shared mutable state is the singleton, the poll
 * executor, the cached institution id and the upload dialog fields; several overrides are empty or
 * answer without any request.
 */
package com.dallatec.manager;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldenex.entity.BookEntity;
import com.beldenex.entity.CardIotServicesInfo;
import com.beldenex.entity.DownloadEcgDataModel;
import com.beldenex.entity.LeadDataModel;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.ServerPatientCaseBean;
import com.beldenex.entity.ServerPatientCaseBeanList;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.manager.AppManager;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.QueryResponseDataBean;
import com.google.gson.internal.LinkedTreeMap;
import com.lib.common.BaseApplication;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.Http.util.ResponseDataBean;
import com.lib.common.util.Setting;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.SerializableUtils;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.zalreren.manager.PrintPreviewManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose fields (poll executor, institution id, dialog views) live as long as the
 * instance held in the static field.
 */
public class RemoteDiagnosisPlatformManager extends RemoteDiagnosisManager {

	/**
	 * Cleared by destroy; the next getInstance then builds a new object whose fields start over,
	 * with an empty institution id and no executor.
	 */
	private static RemoteDiagnosisPlatformManager instance = null;

	/**
	 * 定时器轮询间隔
	 */
	private static final int TIMER_QUERY_RESULT_PERIOD = 1000 * 60;

	/**
	 * 检测状态轮询器
	 */
	private ScheduledExecutorService queryResultTimer = null;

	/**
	 * Creates the instance on the first call, or on the first call after destroy, and returns the
	 * same object after that.
	 */
	public static RemoteDiagnosisPlatformManager getInstance() {
		if (instance == null) {
			instance = new RemoteDiagnosisPlatformManager();
		}
		return instance;
	}

	/**
	 * Only drops the static reference; stopping the poll executor is left to cancelQueryStatus.
	 */
	public void destroy() {
		instance = null;
	}

	/**
	 * Runs the plain upload once per case with no progress dialog; each upload is its own
	 * asynchronous chain, so the same callBack can be invoked once for each case.
	 */
	@Override
	public void upploadDataList(Context context, List<PatientCaseBean> patientCaseBeanList, CallBackCommon callBack) {
        for (PatientCaseBean item : patientCaseBeanList) {
            uploadDataSimple(context, item,false,callBack);
        }
	}

	/**
	 * init(context) runs on every call, but the executor is created and scheduled only when none
	 * exists yet.
	 */
	@Override
	public void startQueryStatus(Context context) {
		init(context);
		if (queryResultTimer == null) {
			queryResultTimer = new ScheduledThreadPoolExecutor(1);
			// Fixed-rate schedule on the single executor thread: first run after 5000 ms, then
			// every TIMER_QUERY_RESULT_PERIOD, so queryResult never runs on the calling thread.
			queryResultTimer.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					queryResult();
				}
			}, 5000, TIMER_QUERY_RESULT_PERIOD, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Stops polling in three steps: shutdown to refuse new runs, an immediate termination check,
	 * and shutdownNow in the finally block whatever happened; the field is then nulled so
	 * startQueryStatus can create a new executor.
	 */
	@Override
	public void cancelQueryStatus() {
		if (queryResultTimer != null) {
			try {
				queryResultTimer.shutdown();
				// A zero timeout makes this a check that returns at once, true only if the
				// executor has already terminated.
				if (!queryResultTimer.awaitTermination(0,
						TimeUnit.MILLISECONDS)) {
					queryResultTimer.shutdownNow();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}finally {
				queryResultTimer.shutdownNow();
				queryResultTimer = null;
			}
		}
	}

	/**
	 * Sends one status request covering every case PatientCaseDaoLocal.getQueryNetDiagnosticData
	 * returns; for two cases with upload ids a and b the body is
	 * [{"ECGTestId":"a"},{"ECGTestId":"b"}]. No request is made in LOCAL_MODE or when that list is
	 * null or empty.
	 */
	private void queryResult() {
		/**
		 * 查询检测状态
		 */

		SystemSettingConfigEnum.DiagnosticMode diagnosticMode = MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode();
		if(diagnosticMode == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE){
			return;
		}

		JSONArray jsonSubArray = new JSONArray();
		ArrayList<PatientCaseBean> patientCaseBeanList = PatientCaseDaoLocal.getQueryNetDiagnosticData();
		if (patientCaseBeanList ==null || patientCaseBeanList.size() == 0){
			return;
		}
		// A JSONException ends the loop early, but the array built so far is still posted below.
		try {
			for (PatientCaseBean item : patientCaseBeanList) {
				JSONObject jsonSubObj = new JSONObject();
				jsonSubObj.put("ECGTestId", item.getUploadId());
				jsonSubArray.put(jsonSubObj);
			}
		}catch (JSONException e){
			KLog.e(Log.getStackTraceString(e));
		}
		// Asynchronous; every poll reuses the single queryResponseDataHandler field, so all
		// responses go through the same code.
		OkHttpNetUtils.get().postJson(context, SettingUtil.getQueryStatusUrl(), jsonSubArray.toString(), queryResponseDataHandler);
	}

	/**
	 * 查询结果返回通用处理函数
	 */
	GsonResponseHandler<QueryResponseDataBean> queryResponseDataHandler = new GsonResponseHandler<QueryResponseDataBean>() {

		// The response code is the string "0" on success; any other value only logs the reason and
		// ends this poll, and the next timer tick sends the whole query again.
		@Override
		public void onSuccess(int retCode, QueryResponseDataBean responseDataBean) {
			String code = responseDataBean.getRetCode();
			if (!"0".equals(code)) {
				KLog.d("远程查询失败:" + responseDataBean.getReason());
				return;
			}
			// An exception while walking the list, such as null data, is logged and skips the
			// remaining entries; the success line below is still logged.
			try {
				ArrayList<QueryResponseDataBean.QueryStatus> data = responseDataBean.getData();
				for (int i = 0; i < data.size(); i++) {
					QueryResponseDataBean.QueryStatus queryStatus = data.get(i);
					// Status 4 is the same code that convertServerPatientCaseToLocal maps to
					// DIAGNOSTIC_YES. A new bean is made for each ready id, and each
					// download is asynchronous.
					if (queryStatus.getStatus() == 4) {
						PatientCaseBean readyBean = new PatientCaseBean();
						readyBean.setUploadId(queryStatus.getEcgTestId());
						// A null listener makes downloadResult post asynchronously and announce
						// the result through ObserverManager instead of a callback.
						downloadResult(readyBean, null);
					}
				}
			}catch (Exception e){
				KLog.e(Log.getStackTraceString(e));
			}

			KLog.d("远程查询成功");
		}

		// Only logged; there is no retry apart from the next scheduled poll.
		@Override
		public void onFailure(int retCode, String error_msg) {
			KLog.d("远程查询失败:" + error_msg);
		}
	};

	/**
	 * 下载诊断结果
	 */
	@Override
	public void downloadResult(final PatientCaseBean patientCaseBean, final CallBackCommon lisenter) {
		// Asks the server for the analysis result of one uploaded case and, on a non-empty answer,
		// parses it, writes it to a result file, derives the drug-test heart JSON and marks the
		// case ANALYSIS_YES and unread. With a listener the request uses postJsonSync and the
		// outcome goes to the listener; without one it uses postJson and the updated bean is
		// published on "notify_remote_diagnosis_report".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ecgTestID", patientCaseBean.getUploadId());
		} catch (JSONException e) {
			KLog.e(Log.getStackTraceString(e));
		}

		// A new handler is built for each call so it captures this call's patientCaseBean and
		// listener.
		GsonResponseHandler<ResponseDataBean<String>> downResultHandler = new GsonResponseHandler<ResponseDataBean<String>>() {
			@Override
			public void onSuccess(int retCode, ResponseDataBean<String> responseDataBean) {
				// A refusal from the server leaves the local record and the passed bean unchanged.
				if (!responseDataBean.isSucceed()) {
					KLog.d("下载结果失败：" + responseDataBean.getReason());
					if (lisenter != null) {
						lisenter.callBackFail(responseDataBean.getReason());
					}
					return;
				}

				String retStr = responseDataBean.getData().toString();

				// Beans created by the status poll carry only an upload id, so the stored record,
				// when found, supplies the drug-test points and injection position below and
				// receives the new state.
				PatientCaseBean localBean = PatientCaseDaoLocal.getItemByUploadId(patientCaseBean.getUploadId());
				KLog.d("lws","-----------返回结果值111:"+retStr);
				String drugTestHeartJsonTemp = "";
                // An empty result string leaves the case unchanged and fails the listener.
                if (retStr.isEmpty() && lisenter != null) {
                    lisenter.callBackFail(retStr);
                } else if (!retStr.isEmpty()) {
                    MacureResultBean macureResultBean = RemoteDiagnosisManager.parseAnalysisDataResult(retStr);
					macureResultBean.getAiResultBean();

					// Prefers the stored record's drug-test points and injection position, falling
					// back to the passed bean when no record matches the upload id.
					drugTestHeartJsonTemp = RemoteDiagnosisCardIotManager.heartListTransToLocal(macureResultBean.getHeartRate(),
							macureResultBean.getRateMinute(),
							macureResultBean.getContrastRate(),
							localBean != null ? localBean.getDrugTestPoints() : patientCaseBean.getDrugTestPoints(),
							localBean != null ? localBean.getInjectionPos() : patientCaseBean.getInjectionPos());

					String ecgResultSavePath;
					// Without a local record, the result file is named after the MD5 of the upload
					// id, which convertServerPatientCaseToLocal can find later. With a local
					// record, the file is named by the current time to the second and the MD5 of
					// the upload id, and stored on the record instead.
					if (localBean == null) {
						String fileName = EncodeMD5.getMd5(patientCaseBean.getUploadId());
						ecgResultSavePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", fileName));
						EcgDataManager.writeConfigMacureResultBean(macureResultBean, ecgResultSavePath);
					} else {
						// Because the name includes the time to the second, each download for a
						// stored record writes a new file, and the record is pointed at the newest
						// one.
						String fileName = DateUtil.stringFromDate(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss") + "_" + EncodeMD5.getMd5(patientCaseBean.getUploadId());
						ecgResultSavePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format("%s_result", fileName));
						EcgDataManager.writeConfigMacureResultBean(macureResultBean, ecgResultSavePath);
						localBean.setEcgDataResultPath(ecgResultSavePath);
						localBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
						localBean.setUnReadStateReportRemote(true);
						localBean.setDrugTestHeartJson(drugTestHeartJsonTemp);
						// Saves the updated record so later list queries and
						// convertServerPatientCaseToLocal see the result path and the ANALYSIS_YES
						// state.
						PatientCaseDaoLocal.insertItem(localBean, true);
					}

					// The passed bean gets the same values as the stored record, so whoever
					// receives it sees the saved state.
					patientCaseBean.setDrugTestHeartJson(drugTestHeartJsonTemp);
					patientCaseBean.setEcgDataResultPath(ecgResultSavePath);
					patientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
					patientCaseBean.setUnReadStateReportRemote(true);

					KLog.d("下载结果成功");
					// Poll-driven downloads have no listener, so the result is announced to
					// observers with this handler as the sender.
					if (lisenter == null) {
						ObserverManager.getInstance().notifyAsync("notify_remote_diagnosis_report", this, patientCaseBean);
					} else {
						lisenter.callBackSuccess(patientCaseBean);
					}
                }

			}

			// Network failures are logged and reach only a listener; on the poll path the case is
			// asked about again on the next tick.
			@Override
			public void onFailure(int retCode, String error_msg) {
				KLog.d("下载结果失败：" + error_msg);

				if (lisenter != null) {
					lisenter.callBackFail(error_msg);
				}
			}
		};

		// The listener decides the request style: the synchronous variant when a caller waits on
		// the listener, the asynchronous one for the poll.
		if (lisenter != null) {
			OkHttpNetUtils.get().postJsonSync(context, SettingUtil.getResultXmlUrl(), jsonObj.toString(), downResultHandler);
		} else {
			OkHttpNetUtils.get().postJson(context, SettingUtil.getResultXmlUrl(), jsonObj.toString(), downResultHandler);
		}

	}

	/**
	 * Resolves the institution id: a non-empty cached remoteInstitutionsId is returned at once
	 * without a request; otherwise the technician code and device id are posted and the
	 * "instituteId" entry of the response map is cached. callBack is used without a null check on
	 * the cached and exception paths, so it has to be non-null.
	 */
	private void InitInstitute(Context context, CallBackCommon callBack) {
		if (!remoteInstitutionsId.isEmpty()) {
			callBack.callBackSuccess(remoteInstitutionsId);
			return;
		}
		JSONObject obj = new JSONObject();
		try {

			obj.put("UserBarCode", SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getSystemTechnician());
			obj.put("DeviceNumber", AppManager.getDeviceUniqueId(context));

            OkHttpNetUtils.get().postJson(context, SettingUtil.getCheckMatchUrl(), obj.toString(), new GsonResponseHandler<ResponseDataBean>() {
                LinkedTreeMap<String, String> dataMap;

                @Override
                public void onSuccess(int retCode, ResponseDataBean responseDataBean) {
					// Here the response code is an int and 0 means success.
					if (responseDataBean.getRetCode() != 0) {
						KLog.d("CheckMatch失败：" + responseDataBean.getReason());
						if (callBack != null) callBack.callBackFail(responseDataBean.getReason());
						return;
					}
					// The untyped ResponseDataBean leaves Gson to deserialize the data object as a
					// LinkedTreeMap, so fields are read by key.
					dataMap = (LinkedTreeMap<String, String>) responseDataBean.getData();
					remoteInstitutionsId = dataMap.get("instituteId");

                    KLog.d("CheckMatch成功");
                    if (callBack != null) callBack.callBackSuccess(remoteInstitutionsId);
                }

                @Override
                public void onFailure(int retCode, String error_msg) {
                    KLog.d("CheckMatch失败：" + error_msg);
                    if (callBack != null) callBack.callBackFail(error_msg);
                }
            });
        } catch (Exception ex) {
            KLog.e(Log.getStackTraceString(ex));
            KLog.e("CheckMatch失败", ex);
            callBack.callBackFail("CheckMatch error");
        }
	}

	/**
	 * Makes sure the case's patient exists on the server before upload. A patient that already has
	 * a server patient id succeeds at once with that id and no request; otherwise name, age and
	 * sex must be non-empty, and the first empty one fails with a message joined from two string
	 * resources. callBack is used without a null check on the early-success and exception paths.
	 */
	private void addOrUpdateReceiver(PatientCaseBean patientCaseBean, Context context, CallBackCommon callBack) {

		PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();

		if (!TextUtils.isEmpty(patientInfoBean.getPatientId())) {
			callBack.callBackSuccess(patientInfoBean.getPatientId());
			KLog.e("patientId已存在");
			return;
		}

		if (TextUtils.isEmpty(patientInfoBean.getArchivesName())) {
			String message = BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_name);
			message += BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_unable_empty);
			if (callBack != null) {
				callBack.callBackFail(message);
			}
			return;
		}

		if (TextUtils.isEmpty(patientInfoBean.getAge())) {
			String message = BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_age);
			message += BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_unable_empty);
			if (callBack != null) {
				callBack.callBackFail(message);
			}
			return;
		}

		if (TextUtils.isEmpty(patientInfoBean.getSex())) {
			String message = BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_sex);
			message += BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_unable_empty);
			if (callBack != null) {
				callBack.callBackFail(message);
			}
			return;
		}

		JSONObject obj = new JSONObject();
		try {

			// PID carries the local patient number; the server's own patient id comes back in the
			// response.
			obj.put("PID", patientInfoBean.getPatientNumber());

			// Local sex codes map to server Gender as "0" to 1, "1" to 2 and "2" to 0, so sex "1"
			// is sent as Gender 2; any other code leaves Gender out of the body.
			if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
                switch (patientInfoBean.getSex()) {
                    case  "0":
                        obj.put("Gender", 1);
                        break;
                    case  "1":
                        obj.put("Gender", 2);
                        break;
                    case  "2":
                        obj.put("Gender", 0);
                        break;
                    default:
                        break;
                }
			}

			obj.put("PatientName", patientInfoBean.getArchivesName());
			// No local field is read for these flags, so both are sent as 0.
			obj.put("IsSmoking", 0);
			obj.put("IsAlcohol", 0);
			// The age number always fills the year slot with zeros for the rest: age "45" gives
			// "y:45|m:0|w:0|d:0", the format setLocalAge parses back.
			obj.put("Age", String.format("y:%s|m:0|w:0|d:0", patientInfoBean.getAge()));

			// JSON keys are case-sensitive, so "DOB" here and "dob" below, like "PatientName" and
			// "patientName", are separate fields in the body.
			obj.put("DOB", "");
			obj.put("InstituteId", remoteInstitutionsId);

			if (!TextUtils.isEmpty(patientInfoBean.getArchivesName())) {
				obj.put("patientName", patientInfoBean.getArchivesName());
			}else{
				obj.put("patientName", "w");
			}
			// Outside simplified Chinese the split name parts are sent as well.
			if(!LanguageSettingUtil.getInstance(BaseApplication.getInstance().getApplicationContext()).isChineseSimple()){
				obj.put("fName", patientInfoBean.getFirstName());
				obj.put("lName", patientInfoBean.getLastName());
				obj.put("mName", patientInfoBean.getMiddleName());
			}
			obj.put("dob", patientInfoBean.getBirthdate());
			obj.put("weight",patientInfoBean.getWeight());
			obj.put("height",patientInfoBean.getHeight());
			obj.put("medicalHistory",patientInfoBean.getHistoryDescribed());

			KLog.i("MyTag","addOrUpdateReceiver-platForm:"+obj.toString());

			OkHttpNetUtils.get().postJson(context, SettingUtil.getReceiverAddUrl(), obj.toString(), new GsonResponseHandler<ResponseDataBean<Object>>() {
				LinkedTreeMap<String, String> dataMap;

				@Override
				public void onSuccess(int retCode, ResponseDataBean<Object> responseDataBean) {
					if (responseDataBean.getRetCode() != 0) {
						KLog.d("ReceiverAdd失败：" + responseDataBean.getReason());
						if (callBack != null) callBack.callBackFail(responseDataBean.getReason());
						return;
					}

					// Storing the returned patientId on the case and in the database makes the
					// check at the top of this method skip registration the next time this case is
					// uploaded.
					dataMap = (LinkedTreeMap<String, String>) responseDataBean.getData();
					String patientId = dataMap.get("patientId");
					patientCaseBean.getArchivesBean().setPatientId(patientId);
					PatientCaseDaoLocal.updatePatientId(patientCaseBean);

					KLog.d("ReceiverAdd成功" + patientId);
					// Succeeds with null rather than the id; the upload step that follows ignores
					// this value.
					if (callBack != null) callBack.callBackSuccess(null);
				}

				@Override
				public void onFailure(int retCode, String error_msg) {
					KLog.d("ReceiverAdd失败：" + error_msg);
					if (callBack != null) callBack.callBackFail(error_msg);
				}
			});
		} catch (Exception ex) {
			KLog.e(Log.getStackTraceString(ex));
			KLog.e("ReceiverAdd失败", ex);
			callBack.callBackFail("ReceiverAdd error");
		}
	}

	/**
	 * Inflated once by showProgressUpload and reused; nulled by either dialog button, after which
	 * uploadSuccess and uploadFail return without touching the dialog.
	 */
	private View progressView;
	private AlertDialog alertDialog;
	Button dialogCancelButton, dialogOkButton;
	/**
	 * Set true by the dialog's cancel button and false by its ok button.
	 */
	private boolean cancelOpe = false;
	/**
	 * Overwritten from the login info at the start of every uploadDataSimple, and sent as
	 * InstituteId by both registration and ECG upload.
	 */
	private String remoteInstitutionsId = "";//该机构医院id
	/**
	 * Uploads one case: registration through addOrUpdateReceiver first, then uploadEcgData from
	 * its success callback; a registration failure goes straight to the final callback and no ECG
	 * data is sent. With hasUpdateUI the progress dialog is shown and the listener is replaced by
	 * a wrapper that drives the dialog, so the caller's listener is not called at all.
	 */
	@Override
	public void uploadDataSimple(Context context,PatientCaseBean patientCaseBean, boolean hasUpdateUI, CallBackCommon listener) {
		final Context contextTemp = context;
		final PatientCaseBean patientCaseBeanTemp = patientCaseBean;
		final boolean hasUpdateUITemp = hasUpdateUI;
		CallBackCommon callBack = listener;
		if (hasUpdateUI) {
			// The dialog is built on the shared handler while the network chain below starts
			// without waiting for it.
			BaseApplication.commonHandler.post(new Runnable() {
				public void run() {
					showProgressUpload();
				}
			});

			callBack = new CallBackCommon() {
				@Override
				public void callBackSuccess(Object result) {
					super.callBackSuccess(result);
					uploadSuccess();

				}

				@Override
				public void callBackFail(Object result) {
					super.callBackFail(result);
					// The original arguments are handed over so the dialog's retry button can run
					// the same upload again with the same UI flag.
					uploadFail(result, contextTemp, patientCaseBeanTemp, hasUpdateUITemp);
				}
			};
		}
		// Taken from the login info on every upload, replacing whatever was cached before.
		remoteInstitutionsId = LoginManager.getInstance().getLoginInfoBean().getInstituteId();

		CallBackCommon finalCallBack = callBack;
		addOrUpdateReceiver(patientCaseBean, context, new CallBackCommon() {
			@Override
			public void callBackSuccess(Object result) {
				KLog.i();
				// The registration result is not needed; the patient id is already stored on the
				// case's archives bean.
				uploadEcgData(contextTemp, patientCaseBeanTemp, finalCallBack);
			}

			@Override
			public void callBackFail(Object result) {
				
					if (finalCallBack != null) finalCallBack.callBackFail(result);
				}
		});

	}

	/**
	 * Looks up cases by barcode with the device id and a fixed check type code, converts each
	 * returned server case with convertServerPatientCaseToLocal, and passes the list to callBack;
	 * a success with no result list yields an empty list.
	 */
	@Override
	public void getHisMedical( String barcodeType,String barcodeValue,Context context, CallBackCommon callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("barcodeType", barcodeType);
			obj.put("barcodeValue", barcodeValue);
			obj.put("deviceNo", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
			obj.put("checkTypeCode",  "00020003");

			OkHttpNetUtils.get().postJson(context, SettingUtil.getHisMedical(), obj.toString(), new GsonResponseHandler<ResponseCardIotDataBean<ServerPatientCaseBeanList>>() {

				@Override
				public void onSuccess(int retCode, ResponseCardIotDataBean<ServerPatientCaseBeanList> responseDataBean) {
					if (!responseDataBean.isSucceed()) {
						if (callBack != null) callBack.callBackFail(responseDataBean.getMessage());
						return;
					}

					if (callBack != null) {

						List<PatientCaseBean> tempList = new ArrayList<>();
						if (responseDataBean != null && responseDataBean.getData() != null && responseDataBean.getData().getResultList() != null) {

							for (int i = 0; i < responseDataBean.getData().getResultList().size(); i++) {

								tempList.add(convertServerPatientCaseToLocal(responseDataBean.getData().getResultList().get(i)));
							}
						}

						callBack.callBackSuccess(tempList);
					}
				}

				@Override
				public void onFailure(int retCode, String error_msg) {

					if (callBack != null) callBack.callBackFail(error_msg);
				}
			});
		} catch (Exception ex) {
			KLog.e(Log.getStackTraceString(ex));
			if (callBack != null) callBack.callBackFail("error");
		}
	}

	PatientCaseBean patientCaseBeanTemp = new PatientCaseBean();

	/**
	 * Exports the case's recording as HL7 XML and posts it with PID, technician, device id and
	 * institution id. On response code 0 the server's ECGTestId becomes the case's upload id and
	 * the state UPLOAD_SUCCESS, in the database and on the bean; any other code or a network
	 * failure records UPLOAD_FAIL with an empty id. When the database update reports false, no
	 * success callback is made.
	 */
	private void uploadEcgData(Context context, PatientCaseBean patientCaseBean, CallBackCommon callBack) {

		/*patientInfo*/
		PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();

		/*心电数据*/
		ConfigBean configBeanTemp = SettingManager.getInstance().getConfigBeanTemp();
		// The case-specific settings below are applied to the result of SerializableUtils.copy
		// rather than to the object getConfigBeanTemp returns.
		ConfigBean configBean = (ConfigBean) SerializableUtils.copy(configBeanTemp);
		EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
		EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, patientCaseBean.getEcgDataPath(), false);
		// The gain array comes from the current settings' gain type, which is also written onto
		// the data bean with the current speed.
		float[] gainArray = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());
		ecgDataInfoBean.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
		ecgDataInfoBean.setLeadGainType(ecgSettingBean.getLeadGainType());
		ecgDataInfoBean.setGainArray(gainArray);

		EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = patientCaseBean.getCheckCaseWorkMode();

		// Builds the export settings from the case's own lead type, work mode, display style,
		// drug-test points and rhythm leads, plus the filters stored with the recording.
		ConfigBean caseConfigBean = PrintPreviewManager.updateConfigBean(configBean, patientCaseBean.getCheckCaseLeadType(), leadWorkModeType, patientCaseBean.getLeadShowStyle(),
				patientCaseBean.getDrugTestPoints(), patientCaseBean.getLeadRhythm1(), patientCaseBean.getLeadRhythm2(), patientCaseBean.getLeadRhythm3(),
				ecgSettingBean.getLeadSpeedType(), ecgSettingBean.getLeadGainType(), ecgDataInfoBean.getFilterEmg(), ecgDataInfoBean.getFilterLowpass(), ecgDataInfoBean.getFilterAds(), ecgDataInfoBean.getFilterAcOpenState(), ecgDataInfoBean.getFilterAc());
		long createTime = patientCaseBean.getCheckTime();
		File hl7File = EcgDataManager.getInstance().exportHl7xml(context, false, caseConfigBean, patientInfoBean, null, ecgDataInfoBean, patientCaseBean.getCheckTime(), null,true);
		// The whole exported file is read as a UTF-8 string and goes into the JSON body as
		// FileContent.
		String hl7Content = FileUtil.read(hl7File.getPath(), "utf-8");

		JSONObject obj = new JSONObject();
		try {

			obj.put("PID", patientInfoBean.getPatientNumber());
			obj.put("UserBarCode", caseConfigBean.getSystemSettingBean().getSystemTechnician());
			obj.put("DeviceNumber", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
			obj.put("InstituteId", remoteInstitutionsId);
			obj.put("FileContent", hl7Content);

			OkHttpNetUtils.get().postJson(context, SettingUtil.getUploadUrl(), obj.toString(), new GsonResponseHandler<ResponseDataBean<ServerPatientCaseBean>>() {
				boolean isOK = false;

				@Override
				public void onSuccess(int retCode, ResponseDataBean<ServerPatientCaseBean> responseDataBean) {
					if (responseDataBean.getRetCode() != 0) {
						isOK = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
						patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_FAIL);
						KLog.d(responseDataBean.getReason());
						if (callBack != null) callBack.callBackFail(responseDataBean.getReason());
						return;
					}
					//uploadId ,ECGTestId
					ServerPatientCaseBean serverPatientCaseBean = responseDataBean.getData();
					// This ECGTestId is what queryResult polls for and downloadResult and
					// downLoadEcgData send later.
					isOK = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_SUCCESS, serverPatientCaseBean.getEcgTestId());
					patientCaseBean.setUploadId(serverPatientCaseBean.getEcgTestId());
					patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
					if (isOK && callBack != null) {
						callBack.callBackSuccess(null);
					}

				}

				@Override
				public void onFailure(int retCode, String error_msg) {
					isOK = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
					patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_FAIL);
					KLog.d(error_msg);
					if (callBack != null) callBack.callBackFail(error_msg);
				}
			});
		} catch (Exception ex) {
			KLog.e(Log.getStackTraceString(ex));
			KLog.e("上传失败", ex);
			callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
		}


	}

	/**
	 * Shows the upload dialog in the current activity with the progress view reset to 0 percent
	 * and the uploading message. Cancel detaches the view, clears progressView, sets cancelOpe and
	 * asks OkHttpNetUtils to cancel requests for the context field; ok does the same except for
	 * the cancel. The ok button starts hidden and is shown only by uploadFail as a retry button.
	 */
	private void showProgressUpload() {
		Activity activity = ActivityManager.getInstance().currentActivity();
		if (progressView == null) {
			progressView = LayoutInflater.from(activity).inflate(R.layout.app_progress_bar, null);
		}
		updateProgress(0);
		updateProgressMessage(activity.getString(R.string.storage_tip_upload_ing));
        alertDialog = DialogSystemUtil.alertCustomView(activity, "", 0,
                progressView,
                R.string.usercenter_text_patientinfo_cancel,
                v -> {
                     removeProgressView();
                     // With progressView null, results arriving after the dialog is closed are
                     // ignored, and the next upload inflates a fresh view.
                     progressView = null;
                     cancelOpe = true;
                     OkHttpNetUtils.get().cancel(context);
                },
                R.string.app_ok,
                v -> {
                     removeProgressView();
                     progressView = null;
                     cancelOpe = false;
                }
        );
		// The buttons are kept so uploadSuccess and uploadFail can show, hide and relabel them
		// later.
		dialogCancelButton = alertDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
		dialogOkButton = alertDialog.getWindow().getDecorView().findViewById(R.id.okButton);
		dialogOkButton.setVisibility(View.GONE);
	}

	/**
	 * Dismisses the last dialog shown, if any; the reference is kept, so a second call dismisses
	 * the same dialog again.
	 */
	@Override
	public void closeDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * An empty or null message hides the tip line instead of showing blank text.
	 */
	final void updateProgressMessage(String message) {
		if (progressView == null) return;

		TextView tipTextView = progressView.findViewById(R.id.tipTextView);
		if (!TextUtils.isEmpty(message)) {
			tipTextView.setVisibility(View.VISIBLE);
			tipTextView.setText(message);
		} else {
			tipTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * The text shows the number with a literal percent sign: 100 gives "100 %".
	 */
	private void updateProgress(int progress) {
		if (progressView == null) return;

		ProgressBar progressBar = progressView.findViewById(R.id.progressBar);
		TextView progressBarTextView = progressView.findViewById(R.id.progressTextView);

		progressBar.setProgress(progress);
		progressBarTextView.setText(String.format("%d %%", progress));
	}

	/**
	 * Runs only while the progress view exists; on the handler it shows 100 percent and the
	 * success message, waits 1000 ms on that same thread, then dismisses the dialog.
	 */
	private void uploadSuccess() {

		if (progressView == null)
			return;
		BaseApplication.commonHandler.post(new Runnable() {
			@Override
			public void run() {
				updateProgress(100);
				updateProgressMessage(context.getString(R.string.storage_tip_upload_success_message));
				dialogCancelButton.setVisibility(View.VISIBLE);
				dialogOkButton.setVisibility(View.GONE);
				try {
					Thread.sleep(1000);
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the failure text and the reason separated by a space, a tab and a space; a reason
	 * "timeout" gives "<fail text> \t timeout". The ok button becomes a retry that closes this
	 * dialog and calls uploadDataSimple again with the same case and UI flag but no listener.
	 */
	private void uploadFail(Object result, Context context, PatientCaseBean patientCaseBean, boolean hasUpdateUI) {

		if (progressView == null) return;

		BaseApplication.commonHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = String.format("%s \t %s",
						context.getString(R.string.storage_tip_upload_fail_message), result);

				updateProgressMessage(message);
				dialogCancelButton.setVisibility(View.VISIBLE);
				dialogOkButton.setVisibility(View.VISIBLE);
				dialogOkButton.setText(R.string.storage_re_upload);
				dialogOkButton.setOnClickListener(v->{
				    removeProgressView();
                    closeDialog();
                    uploadDataSimple(context, patientCaseBean, hasUpdateUI, null);
                });
			}
		});
	}

	/**
	 * removeAllViews clears every child of progressView's parent, not only progressView, so the
	 * view can be added to a new dialog later.
	 */
	final void removeProgressView() {

		if (progressView == null)
			return;

		ViewGroup viewParent = (ViewGroup) progressView.getParent();
		if (viewParent != null) {
			viewParent.removeAllViews();
		}
	}

	/**
	 * Reports success at once with an empty string and makes no request; listener must be
	 * non-null.
	 */
	@Override
	public void checkDevice(CallBackCommon listener, LoginInfoBean loginInfoBean) {
		listener.callBackSuccess("");
	}

	/**
	 * Appointments are not supported here, so callers get null.
	 */
	@Override
	public BookEntity getAppointmentList(int pageIndex, int itemsCountPerPage, HashMap<String, String> qfields) {
		return null;
	}

	/**
	 * Does nothing, so callBack is never called.
	 */
	@Override
	public void getUserSign(String account, CallBackCommon callBack) {

	}

	/**
	 * Fetches one page of today's cases from the server with postJsonSync and returns a map with
	 * "PatientCaselist" and "TotalCount". The page index is zero-based on the server, so
	 * itemPageNo 1 is sent as 0. On a network failure TotalCount is 0; on a server refusal it is
	 * absent, and either failure is announced as "notify_load_data_fail".
	 */
	@Override
	public Map<String, Object> getPatientCaseList(int itemPageNo, final int itemsCountPerPage, HashMap<String, String> qfields) {

		final List<PatientCaseBean> patientCaseBeanList = new ArrayList<>();
		JSONObject obj = new JSONObject();
		final Map<String, Object> mapReturn = new HashMap<>();
		try {
			obj.put("pageIndex", itemPageNo - 1);
			obj.put("pageSize", itemsCountPerPage);

			JSONObject tModel = new JSONObject();

			// Every request asks for today's cases whatever filters are given.
			tModel.put("isToday", 1);

			if (qfields != null) {
				// PATIENT_NO is sent both here as a name-or-PID search and by the loop below as
				// PID.
				if (!TextUtils.isEmpty(qfields.get("PATIENT_NO"))){
					tModel.put("PatientNameOrPid", qfields.get("PATIENT_NO"));
				}
			}

			boolean isEnabledTestTime = false;
			if (qfields != null) {
				// Each known filter key is renamed to the server's field; unknown keys leave
				// fieldName empty and are not sent.
				Iterator iterator = qfields.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					String strKey = entry.getKey().toString();
					String strValue = qfields.get(strKey);
					String fieldName = "";
					switch (strKey) {
						case "PATIENT_NO":
							fieldName = "PID";
							break;
						case "PATIENT_NAME":
							fieldName = "PatientName";
							break;
						case "START_TIME":
							isEnabledTestTime = true;
							// Date filters become whole-day bounds: a START_TIME value d becomes
							// "d 00:00:00" and an END_TIME value becomes "d 23:59:59"; either one
							// turns EnabledTestTime on.
							strValue += " 00:00:00";
							fieldName = "beginSearchTime";
							break;
						case "END_TIME":
							isEnabledTestTime = true;
							strValue += " 23:59:59";
							fieldName = "endSearchTime";
							break;
						case "checkedby":
							fieldName = "testedBy";
							break;
						case "diagnosedby":
							fieldName = "diagnosedBy";
							break;
						case "device":
							fieldName = "DeviceId";
							break;
						case "office":
							fieldName = "officeId";
							break;
						case "pid":
							fieldName = "pid";
							break;
						case "DIAGNOSTIC_STATE":
							fieldName = "Status";
							if (!TextUtils.isEmpty(qfields.get("DIAGNOSTIC_STATE"))) {
								// The filter value is a DiagnosticStateEnum ordinal; ANALYSIS_NO,
								// ANALYSIS_YES and DIAGNOSTIC_YES become server Status "1", "2"
								// and "4", the same codes convertServerPatientCaseToLocal maps
								// back, and any other state sends the ordinal text as is. A
								// non-numeric or out-of-range value throws an exception that the
								// JSONException catch below does not handle.
								DiagnosticStateEnum diagnosticStateEnum = DiagnosticStateEnum.values()[Integer.parseInt(Objects.requireNonNull(qfields.get("DIAGNOSTIC_STATE")))];
								switch(diagnosticStateEnum) {
									case ANALYSIS_NO:
										strValue = "1";
										break;
									case ANALYSIS_YES:
										strValue = "2";
										break;
									case DIAGNOSTIC_YES:
										strValue = "4";
										break;
								}
							}
							break;
						case "chargflag":
							fieldName = "isCharged";
							break;
					}

					if (!TextUtils.isEmpty(fieldName))
						tModel.put(fieldName, strValue);
				}
			}
			tModel.put("EnabledTestTime", isEnabledTestTime);
			obj.put("tModel", tModel);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// No context is passed, and the list and count filled by the handler are read once
		// postJsonSync has returned.
		OkHttpNetUtils.get().postJsonSync(null, SettingUtil.getPatientCaseListUrl(), obj.toString(), new GsonResponseHandler<ResponseDataBean<ServerPatientCaseBeanList>>() {
			@Override
			public void onSuccess(int retCode, ResponseDataBean<ServerPatientCaseBeanList> responseDataBean) {
				if (!responseDataBean.isSucceed()) {
					ObserverManager.getInstance().notify("notify_load_data_fail", null, responseDataBean.getReason());
					KLog.d("下载病例管理结果失败：" + responseDataBean.getReason());
					return;
				}
				for (ServerPatientCaseBean serverPatientCaseBean : responseDataBean.getData().getResultList()) {
					PatientCaseBean localPatientCaseBean = convertServerPatientCaseToLocal(serverPatientCaseBean);
					patientCaseBeanList.add(localPatientCaseBean);
				}

				mapReturn.put("TotalCount", responseDataBean.getData().getItemCount());

				KLog.d("下载结果成功");
			}

			@Override
			public void onFailure(int retCode, String error_msg) {
                ObserverManager.getInstance().notify("notify_load_data_fail", null, error_msg);
				KLog.d("下载结果失败：" + error_msg);
				mapReturn.put("TotalCount", 0);
			}
		});
		KLog.d("返回结果");
		// The list is always put, empty when the request failed.
		mapReturn.put("PatientCaselist", patientCaseBeanList);
		return mapReturn;
	}

	/**
	 * 下载心电数据
	 */
	@Override
	public void downLoadEcgData(final Context context, PatientCaseBean patientCaseBean, final CallBackCommon callBack) {
		// Downloads the raw ECG of an uploaded case with postJsonSync, rebuilds a lead array,
		// picks the lead type from the lead count, saves the data to a file named by the MD5 of
		// the upload id and returns the bean with that path through callBack. When the response
		// carries no ECG data neither callback is made. callBack must be non-null.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ecgTestID", patientCaseBean.getUploadId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpNetUtils.get().postJsonSync(context, SettingUtil.getDownloadEcgDataUrl(), jsonObj.toString(), new GsonResponseHandler<ResponseDataBean<DownloadEcgDataModel>>() {
			@Override
			public void onSuccess(int retCode, ResponseDataBean<DownloadEcgDataModel> responseDataBean) {
				if (!responseDataBean.isSucceed()) {
					KLog.d("下载心电数据失败：" + responseDataBean.getReason());
					callBack.callBackFail(responseDataBean.getReason());
					return;
				}
				DownloadEcgDataModel qr = responseDataBean.getData();
				if (qr.getEcgData() != null) {
					StringBuilder leadSequence = new StringBuilder();
					// The array has room for the kept leads plus two: 8 + 2 = 10 rows normally, 14
					// + 2 = 16 rows for 15 or 18 leads; rows not filled below stay zero arrays of
					// the reported data length.
					int leadCountMax = 8;
					if (qr.getEcgData().getLeadCount() == 15 || qr.getEcgData().getLeadCount() == 18){
						leadCountMax = 14;
					}
					List <short []> leads = new ArrayList<>();
					short[][] ecgData = new short[leadCountMax + 2][qr.getEcgData().getDataLength()];
					for (int j = 0; j < qr.getEcgData().getLeadCount(); j++) {
						LeadDataModel leadData = qr.getEcgData().getLeadDatas().get(j);
						String code = qr.getEcgData().getLeadDatas().get(j).getLeadType();
						// Samples are space-separated text; each token has to be an integer in
						// short range, -32768 to 32767, or Short.parseShort throws.
						String[] ecgDataStr = leadData.getWaveData().split(" ");
						int ecgDataLength = ecgDataStr.length;
						// Only leads that isTheOriginalLead accepts are kept as samples, but every
						// lead code is added to leadSequence below.
						if(isTheOriginalLead(code)) {
							short[] leadTemp = new short[ecgDataLength];
							for (int k = 0; k < ecgDataStr.length; k++) {
								leadTemp[k] = Short.parseShort(ecgDataStr[k]);
							}
							leads.add(leadTemp);
						}
						// For 15 leads, leadSequence becomes a comma-joined list of all codes that
						// the switch below searches for lead names.
						leadSequence.append(code).append(",");
					}

					//按接收顺序填充原始导联数据
					for (int j=0; j<leads.size(); j++){
						ecgData[j] = leads.get(j);
					}

					ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
					ConfigBean configBeanTemp = (ConfigBean) SerializableUtils.copy(configBean);

					// Lead type and work mode are set on the result of SerializableUtils.copy, not
					// on the object getConfigBeanTemp returns.
					configBeanTemp.getEcgSettingBean().setLeadWorkModeType(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
                    switch(qr.getEcgData().getLeadCount()){
                        case 6:
                            configBeanTemp.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_6);
                            break;
                        case 9:
                            configBeanTemp.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_9);
                            break;
                        case 12:
                            configBeanTemp.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
                            break;
                        case 15:
                            // A 15-lead record is LEAD_15_STANDARD_RIGHT when the codes contain
                            // V3R, V4R and V5R, else LEAD_15_STANDARD_AFTER when they contain V7,
                            // V8 and V9, else LEAD_15_CHILD; the tests are substring matches on
                            // the joined codes. Counts other than 6, 9, 12, 15 and 18 keep the
                            // lead type from the settings.
                            if(leadSequence.toString().contains(EcgSettingConfigEnum.LeadNameType.V3R.getName())
                            && leadSequence.toString().contains(EcgSettingConfigEnum.LeadNameType.V4R.getName())
                                    && leadSequence.toString().contains(EcgSettingConfigEnum.LeadNameType.V5R.getName())) {
                                configBeanTemp.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT);
                            }
                            else if(leadSequence.toString().contains(EcgSettingConfigEnum.LeadNameType.V7.getName())
                                    && leadSequence.toString().contains(EcgSettingConfigEnum.LeadNameType.V8.getName())
                                    && leadSequence.toString().contains(EcgSettingConfigEnum.LeadNameType.V9.getName())) {
                                configBeanTemp.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER);
                            }
                            else {
                                configBeanTemp.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_15_CHILD);
                            }
                            break;
                        case 18:
                            configBeanTemp.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_18);
                            break;
                        default:
                            break;
                    }

					// Scaling uses MainEcgManager's current gain array, not a gain stored with the
					// downloaded case.
					EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean(ecgData, MainEcgManager.getInstance().getGainArray(), configBeanTemp);
					String fileName = EncodeMD5.getMd5(patientCaseBean.getUploadId());
					// The name depends only on the upload id, so downloading the same case again
					// writes to the same file, the file convertServerPatientCaseToLocal checks
					// for.
					String ecgSavePath = SdLocal.getDataDatPath(context, String.format("%s", fileName));
					EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), ecgSavePath, ecgDataInfoBean, patientCaseBean.getArchivesBean());

					patientCaseBean.setEcgDataPath(ecgSavePath);

					callBack.callBackSuccess(patientCaseBean);
				}
				KLog.d("下载心电数据成功");
			}

			@Override
			public void onFailure(int retCode, String error_msg) {
				callBack.callBackFail(error_msg);
				KLog.d("下载心电数据失败：" + error_msg);
			}
		});
	}

	/**
	 * 更新体检兵例信息
	 */
	@Override
	public void updatePatientInfo(final CallBackCommon callBack, PatientCaseBean patientCaseBean) {
		// Posts the patient fields of an uploaded case, keyed by server patient id and upload id;
		// the optional fields go in only when non-empty. Weight and height use Integer.parseInt,
		// so a value like "70.5" throws, and the catch below calls callBack.callBackFail without a
		// null check. A success passes the server's data string to callBack.
		JSONObject obj = new JSONObject();
		try {
			PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
			obj.put("patientId", patientInfoBean.getPatientId());
			obj.put("ecgTestId", patientCaseBean.getUploadId());

			if (!TextUtils.isEmpty(patientInfoBean.getCheckNo()))
				obj.put("taskNo", patientInfoBean.getCheckNo());

			obj.put("pid", patientInfoBean.getPatientNumber());

			if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
				// Same sex-to-Gender mapping as registration: "0" to 1, "1" to 2, "2" to 0,
				// anything else leaves Gender out.
				switch (patientInfoBean.getSex()) {
					case  "0":
						obj.put("Gender", 1);
						break;
					case  "1":
                        obj.put("Gender", 2);
						break;
					case  "2":
                        obj.put("Gender", 0);
						break;
					default:
						break;
				}
			}

			obj.put("patientName", patientInfoBean.getArchivesName());
			// Age goes in the year slot with zero months, weeks and days, as in registration.
			obj.put("age", String.format("y:%s|m:0|w:0|d:0", patientInfoBean.getAge()));

			if (!TextUtils.isEmpty(patientInfoBean.getBirthdate()))
				obj.put("dob", patientInfoBean.getBirthdate());

			if (!TextUtils.isEmpty(patientInfoBean.getWeight()))
				obj.put("weight", Integer.parseInt(patientInfoBean.getWeight()));

			if (!TextUtils.isEmpty(patientInfoBean.getHeight()))
				obj.put("height", Integer.parseInt(patientInfoBean.getHeight()));

			if (!TextUtils.isEmpty(patientInfoBean.getHistoryDescribed()))
				obj.put("medicalHistory", patientInfoBean.getHistoryDescribed());

            OkHttpNetUtils.get().postJson(context, SettingUtil.getUpdatePatientInfoUrl(), obj.toString(), new GsonResponseHandler<ResponseDataBean<String>>() {
                @Override
                public void onSuccess(int retCode, ResponseDataBean<String> responseDataBean) {
					if (!responseDataBean.isSucceed()) {
						KLog.d("patientUpdate失败：" + responseDataBean.getReason());
						if (callBack != null) callBack.callBackFail(responseDataBean.getReason());
						return;
					}

                    String patientId = responseDataBean.getData();

                    KLog.d("patientUpdate成功" + patientId);
					if (callBack != null) callBack.callBackSuccess(patientId);
                }

                @Override
                public void onFailure(int retCode, String error_msg) {
                    KLog.d("patientUpdate失败：" + error_msg);
					if (callBack != null) callBack.callBackFail(error_msg);
                }
            });
        } catch (Exception ex) {
			KLog.e(Log.getStackTraceString(ex));
			KLog.e("patientUpdate失败", ex);
			callBack.callBackFail("patientUpdate error");
        }
	}

	/**
	 * 当日云端列表返回的患者信息转换成本地列表中显示的患者信息
	 */
	public PatientCaseBean convertServerPatientCaseToLocal(ServerPatientCaseBean serverPatientCaseBean) {
		// Reuses the stored record whose upload id equals the server's ECGTestId and builds a new
		// bean only when none exists. The status mapping at the end applies in both cases, so a
		// stored record's diagnosis and upload state are overwritten on the returned object;
		// nothing is saved to the database here.
		PatientCaseBean tempLocalPatientCaseBean = PatientCaseDaoLocal.getItemByUploadId(serverPatientCaseBean.getEcgTestId());
		if (tempLocalPatientCaseBean == null) {
			/**
			 * 新病人案例（本地数据库不存在，需要创建）
			 */
			tempLocalPatientCaseBean = new PatientCaseBean();
			PatientInfoBean patientInfoBean = new PatientInfoBean();
			setLocalAge(serverPatientCaseBean.getAge(), patientInfoBean);
			patientInfoBean.setFirstName(serverPatientCaseBean.getPatientName());
			patientInfoBean.setPatientNumber(serverPatientCaseBean.getPid());
			patientInfoBean.setArchivesName(serverPatientCaseBean.getPatientName());
			// The server's Gender 1, 2 and 0 are the local "0", "1" and "2" that registration sends.
			int gender = serverPatientCaseBean.getGender();
			patientInfoBean.setSex(gender == 1 ? "0" : gender == 2 ? "1" : gender == 0 ? "2" : String.valueOf(gender));
			tempLocalPatientCaseBean.setArchivesBean(patientInfoBean);

			// New beans default to 12 leads in real-time mode, so the switch below picks
			// FORMAT_12_6_2_1R.
			EcgSettingConfigEnum.LeadType leadType = EcgSettingConfigEnum.LeadType.LEAD_12;
			EcgSettingConfigEnum.LeadWorkModeType leadWorkMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME;
			//通道
			tempLocalPatientCaseBean.setCheckCaseLeadType(leadType);
			//工作模式
			tempLocalPatientCaseBean.setCheckCaseWorkMode(leadWorkMode);

			//增加默认节律设置
			EcgSettingBean ecgSettingBean =	SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean();
			// Rhythm leads come from the current ECG settings, not from the server record.
			tempLocalPatientCaseBean.setLeadRhythm1(ecgSettingBean.getRhythmLead1());
			tempLocalPatientCaseBean.setLeadRhythm2(ecgSettingBean.getRhythmLead2());
			tempLocalPatientCaseBean.setLeadRhythm3(ecgSettingBean.getRhythmLead3());
			//波形显示样式
			EcgSettingConfigEnum.LeadShowStyleType leadShowStyle = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_6_2_1R;
			switch(leadType){
				case LEAD_6:
					leadShowStyle = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_6_6_1;
					break;
				case LEAD_12:
					leadShowStyle = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_6_2_1R;
					break;
				case LEAD_9:
					leadShowStyle = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_9_3_3_1R;
					break;
				case LEAD_15_STANDARD_RIGHT:
					leadShowStyle = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3_1R;
					break;
				case LEAD_15_CHILD:
					leadShowStyle = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3_1R;
					break;
				case LEAD_15_STANDARD_AFTER:
					leadShowStyle = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3_1R;
					break;
				case LEAD_18:
					leadShowStyle = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_6_3_1R;
					break;
			}
			tempLocalPatientCaseBean.setLeadShowStyle(leadShowStyle);

			/**
			 * 检测时间
			 */
			long checkTime = 0;
			// A test time containing "T" is parsed by StrToDateHasT_standard, any other non-empty
			// value as yyyyMMddHHmmss, and an empty one leaves the check time at 0.
			if (!TextUtils.isEmpty(serverPatientCaseBean.getTestTime()) && serverPatientCaseBean.getTestTime().contains("T"))
				checkTime = DateUtil.StrToDateHasT_standard(serverPatientCaseBean.getTestTime()).getTime();
			else if (!TextUtils.isEmpty(serverPatientCaseBean.getTestTime()))
				checkTime = DateUtil.parseTime(serverPatientCaseBean.getTestTime(), DateUtil.FormatType.yyyyMMddHHmmss).getTime();
			tempLocalPatientCaseBean.setCheckTime(checkTime);
			// With Setting.CARDIOT on, the upload id becomes the server's EcgExecuteId instead of
			// the ECGTestId, on both the case and its patient info.
			if (Setting.CARDIOT){
				tempLocalPatientCaseBean.setUploadId(serverPatientCaseBean.getEcgExecuteId());
				patientInfoBean.setUploadId(serverPatientCaseBean.getEcgExecuteId());
			}else{
				tempLocalPatientCaseBean.setUploadId(serverPatientCaseBean.getEcgTestId());
				patientInfoBean.setUploadId(serverPatientCaseBean.getEcgTestId());
			}

			tempLocalPatientCaseBean.setUserID(serverPatientCaseBean.getUserId());
			//急诊标记（非0=急诊 0=正常）
			tempLocalPatientCaseBean.setUrgent(serverPatientCaseBean.getIsUrgent()!=0);
			patientInfoBean.setPatientId(serverPatientCaseBean.getPatientId());


			/*心电数据文件存在，就记录路径*/
			String fileName = EncodeMD5.getMd5(tempLocalPatientCaseBean.getUploadId());
			String savePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format("%s", fileName));
			File file = new File(savePath);
			if (file.exists()) {
				tempLocalPatientCaseBean.setEcgDataPath(savePath);
			}


			/*结果文件存在，就记录路径*/
			savePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", fileName));
			file = new File(savePath);
			if (file.exists()) {
				tempLocalPatientCaseBean.setEcgDataResultPath(savePath);
			}
		}

		// Server status -1 is not uploaded, 0 uploading, 1 uploaded but not analysed, 2 and 3
		// analysed, 4 diagnosed; any other value leaves both states as they were.
		switch (serverPatientCaseBean.getStatus()) {
			case -1:
				tempLocalPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
				tempLocalPatientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_NONE);
			break;
			case 0:
				tempLocalPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
				tempLocalPatientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_ING);
			break;
			case 1:
				tempLocalPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
				tempLocalPatientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
			break;
			case 2:
				tempLocalPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
				tempLocalPatientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
			break;
			case 3:
				tempLocalPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
				tempLocalPatientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
			break;
			case 4:
				tempLocalPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
				tempLocalPatientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
			break;
			default:
			break;
		}

		return tempLocalPatientCaseBean;
	}

	/**
	 * Parses a server age "y:Y|m:M|w:W|d:D". Each positive part overwrites the age and unit, so
	 * the last positive one wins: "y:2|m:3|w:0|d:0" gives age "3" in MONTH, and weeks become days,
	 * w:2 giving "14" DAY. The birthdate is today minus every part; with all parts 0 only the
	 * birthdate is set, to today.
	 */
	private void setLocalAge(String ageStr, PatientInfoBean patientInfoBean) {
		StringBuilder strAge = new StringBuilder();
		KLog.i("MyTag","serverAgeStr:"+ageStr);
		if (!TextUtils.isEmpty(ageStr)) {
			try {
				// All four numbers are parsed before any field is set, so a string with fewer
				// parts, a missing value or a non-integer throws here and leaves the bean
				// untouched.
				String[] age = ageStr.split("\\|");
				int years = Integer.parseInt(age[0].split(":")[1]);
				int months = Integer.parseInt(age[1].split(":")[1]);
				int weeks = Integer.parseInt(age[2].split(":")[1]);
				int days = Integer.parseInt(age[3].split(":")[1]);

				Calendar calendar = Calendar.getInstance();
				if (years > 0) {
					patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
					patientInfoBean.setAge(String.valueOf(years));
					// Calendar is lenient, so a negative month or day rolls back into the earlier
					// year or month: three months back from January sets MONTH to -3, which
					// becomes October of the previous year.
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-years);
				}
				if (months > 0) {
					patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.MONTH);
					patientInfoBean.setAge(String.valueOf(months));
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-months);
				}
				if (weeks > 0) {
					patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.DAY);
					patientInfoBean.setAge(String.valueOf(weeks * 7));
					calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-weeks*7);
				}
				if (days > 0) {
					patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.DAY);
					patientInfoBean.setAge(String.valueOf(days));
					calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-days);

				}
				patientInfoBean.setBirthdate(DateUtil.formatDate(calendar.getTime(), DateUtil.FormatType.yyyyMMdd));
				KLog.i("MyTag","patientAge:"+patientInfoBean.getAge());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * This implementation never uploads with a diagnosis; it fails at once with an empty message
	 * and makes no request.
	 */
	@Override
	public void uploadCaseWithDiagnose(Context context, PatientCaseBean patientCaseBean, CallBackCommon callBack) {
        if(callBack!=null)callBack.callBackFail("");
	}

	/**
	 * Re-runs the plain upload without a dialog; registration is skipped when the patient already
	 * has a server id.
	 */
	@Override
	public void replaceCase(Context context, PatientCaseBean patientCaseBean, CallBackCommon listener) {
		uploadDataSimple(context, patientCaseBean,false, listener);
	}

	/**
	 * Same plain upload as replaceCase; no extended-lead handling is done here.
	 */
	@Override
	public void replace12LeadExtend(Context context, PatientCaseBean patientCaseBean, CallBackCommon listener) {
		uploadDataSimple(context, patientCaseBean,false, listener);

	}

	/**
	 * Orders are not created here and the listener is never called.
	 */
	@Override
	public void createOrder(PatientInfoBean patientInfoBean, boolean isEmergency, CallBackCommon listener) {

	}



	/**
	 * Does nothing; no result data is sent and callBack is never called.
	 */
	@Override
	public void updateMeasureResultData(MacureResultBean macureResultBean, PatientCaseBean patientCaseBean, CallBackCommon callBack) {

	}

	/**
	 * Does nothing; the listener is never called.
	 */
	@Override
	public void downLoadLeadExtendEcgData(Context context, PatientCaseBean patientCaseBean, final CallBackCommon lisenter) {

	}

	/**
	 * Does nothing; callBack is never called.
	 */
	@Override
	public void downLoadLeadExtendAnalysisEcgData(final Context context, PatientCaseBean patientCaseBean, final CallBackCommon callBack) {

	}

	/**
	 * Does nothing for any action or format; callBack is never called.
	 */
	@Override
	public void drugTestDetailAll(PatientCaseBean patientCaseBean, CallBackCommon callBack, String action, boolean isJson) {

	}

	/**
	 * Nothing to cancel, since this implementation never schedules a time query.
	 */
	@Override
	public void cancelQueryGetTime() {

	}
	/**
	 * Posts an empty body to the services-info URL; on success or failure the outcome is only
	 * logged and nothing in this class changes.
	 */
	@Override
	public void ServicesInfo() {
		KLog.d("Gaivn","获取时间及服务器版本");

		try {
			OkHttpNetUtils.get().postJson(context, SettingUtil.getServicesInfo(), "",  new GsonResponseHandler<ResponseCardIotDataBean<CardIotServicesInfo>>() {
				@Override
				public void onSuccess(int retCode, ResponseCardIotDataBean<CardIotServicesInfo> response) {
					if (!response.isSucceed()) {
						return;
					}
					CardIotServicesInfo servicesInfo = response.getData();
					KLog.d("ServicesInfo成功");
				}

				@Override
				public void onFailure(int retCode, String error_msg) {
					KLog.d("ServicesInfo失败：" +error_msg);
				}
			});
		} catch (Exception ex) {
			KLog.e(Log.getStackTraceString(ex));
			KLog.e("CardIotReceiverAdd失败", ex);
		}

	}

	/**
	 * Nothing to cancel, since no time query is retried here.
	 */
	@Override
	public void cancelQueryGetTimeRetry() {

	}

	/**
	 * Does nothing in this implementation.
	 */
	@Override
	public void cardiotGetTime(Context context) {

	}

	/**
	 * Does nothing in this implementation.
	 */
	@Override
	public void cardiotGetTimeRetry(Context context) {

	}

	/**
	 * No heartbeat is sent in this implementation.
	 */
	@Override
	public void cardiotHeartbeat(Context context) {

	}

	/**
	 * Does nothing; status polling is started by startQueryStatus instead.
	 */
	@Override
	public void startQueryHeartbeatStatus(Context context) {

	}
}
