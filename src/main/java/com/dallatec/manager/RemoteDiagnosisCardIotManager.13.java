package com.dallatec.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.ServerCardIotPatientCase;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.Http.response.RawResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.FileCutUtils;
import com.lib.common.utils.FileSizeUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ThreadManager;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.receiver.AppReceiver;
import com.main.utils.SettingUtil;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {
    private ScheduledExecutorService heartBeatTimer = null;
    private ScheduledExecutorService queryResultGetTimer = null, queryResultGetTimer2 = null;


    /**
     * Re-sends a 12-lead case with its test items. If no items are built, it fails before any
     * request is made. An exception while building the request is reported with the generic
     * upload-fail message.
     */
    @Override
    public void replace12LeadExtend(Context context, PatientCaseBean patientCaseBean, CallBackCommon callBack) {
        try {
            PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
            JSONObject object = new JSONObject();
            object.put("ecgExecuteId", patientCaseBean.getUploadId());
            object.put("patientId", patientInfoBean.getPatientId());
            // When the case has no work mode or its code is empty, real-time sampling is sent as
            // the default.
            if (patientCaseBean.getCheckCaseWorkMode() == null || TextUtils.isEmpty(patientCaseBean.getCheckCaseWorkMode().getCode())) {
                object.put("samplingCode", EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            } else {
                object.put("samplingCode", patientCaseBean.getCheckCaseWorkMode().getCode());
            }
            JSONArray arr = makeEcgTestItems(patientCaseBean, false);
            if (arr.length() == 0) {
                if (null != callBack) {
                    callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail));
                }

                return;
            }

            object.put("ecgtestItems", arr);
            OkHttpNetUtils.get().postJson(context, SettingUtil.getReplaceCaseUrl(), object.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                private boolean flag = false;

                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                    KLog.i("MyTag", "uploadDataSimple->onSuccess:" + response.getMessage());
                    // A plain rejection marks the case failed. A rejection flagged as a repeat
                    // upload falls through to the next branch instead.
                    if (!response.isSucceed() && !response.isRepetitionUpload()) {
                        flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                        if (null != callBack) {
                            callBack.callBackFail(response.getMessage());
                        }

                        return;
                    }
                    // The server already holds this case, so the local record is deleted and the
                    // call is reported as success.
                    if (response.isRepetitionUpload()) {
                        PatientCaseDaoLocal.deleteItem(patientCaseBean);
                        if (null != callBack) {
                            callBack.callBackSuccess(null);
                        }

                        return;
                    }
                    String uploadId = response.getData();
                    ContentValues values = new ContentValues();
                    values.put("ecgDataPath", patientCaseBean.getEcgDataPath());
                    PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), values);
                    flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_SUCCESS, uploadId);
                    // Stores the data path under "UPLOADID_" plus the new upload id, so the local
                    // file can later be found from the server id.
                    MMKV.defaultMMKV().encode("UPLOADID_" + uploadId, patientCaseBean.getEcgDataPath());
                    patientCaseBean.setUploadId(uploadId);
                    patientCaseBean.getArchivesBean().setUploadId(uploadId);
                    patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
                    // Success is reported only if the state update returned true. Otherwise the
                    // callback is never called on this path.
                    if (flag && null != callBack) {
                        callBack.callBackSuccess(null);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    KLog.d(msg);
                    if (null != callBack) {
                        callBack.callBackFail(msg);
                    }
                }
            });
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            if (null != callBack) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }

    @Override
    public void cancelQueryGetTime() {
        if (queryResultGetTimer != null) {
            // 关闭线程池
            try {
                queryResultGetTimer.shutdown();
                // A zero-millisecond wait just checks whether the tasks have already stopped,
                // without blocking. The finally block always forces shutdown and clears the field,
                // so a later cardiotGetTime call creates a new executor.
                if (!queryResultGetTimer.awaitTermination(0, TimeUnit.MILLISECONDS)) {
                    queryResultGetTimer.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                queryResultGetTimer.shutdownNow();
                queryResultGetTimer = null;
            }
        }
    }

    @Override
    public void cancelQueryGetTime2() {
        // Same teardown as cancelQueryGetTime, but for the ten-second timer.
        if (queryResultGetTimer2 != null) {
            // 关闭线程池
            try {
                queryResultGetTimer2.shutdown();
                if (!queryResultGetTimer2.awaitTermination(0, TimeUnit.MILLISECONDS)) {
                    queryResultGetTimer2.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                queryResultGetTimer2.shutdownNow();
                queryResultGetTimer2 = null;
            }
        }
    }


    /**
     * Creates the timer only once while the field is null. It first runs after 5 s and then every
     * 10 s. The time is synced off the timer thread, and only when automatic date is enabled.
     */
    @Override
    public void cardiotGetTime2(Context context) {
        init(context);
        if (queryResultGetTimer2 == null) {
            //新开一条线程去定时请求
            queryResultGetTimer2 = new ScheduledThreadPoolExecutor(1);
            queryResultGetTimer2.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    KLog.d("Corin", "主动更新网络时间22222++++");
                    if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getAutoDate()) {
                        ThreadManager.execute(new Runnable() {
                            @Override
                            public void run() {
                                RemoteDiagnosisManager.getInstance().ServicesInfo();
                            }
                        });

                    }
                }
            }, 5000, 10000, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * Same as cardiotGetTime2, but it repeats every 3,600,000 ms, that is once an hour, after a 5
     * s start delay.
     */
    @Override
    public void cardiotGetTime(Context context) {
        init(context);
        if (queryResultGetTimer == null) {
            //新开一条线程去定时请求
            queryResultGetTimer = new ScheduledThreadPoolExecutor(1);
            queryResultGetTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    KLog.d("Corin", "主动更新网络时间++++");
                    if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getAutoDate()) {
                        ThreadManager.execute(new Runnable() {
                            @Override
                            public void run() {
                                RemoteDiagnosisManager.getInstance().ServicesInfo();
                            }
                        });

                    }

                }
            }, 5000, 3600000, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * Sends a heartbeat 5 s after start and then every 180,000 ms (3 min). A tick does nothing
     * unless the diagnostic mode is network mode, the login is not offline and the screen is on.
     * The executor is created only once while the field is null.
     */
    @Override
    public void startQueryHeartbeatStatus(Context context) {
        init(context);
        if (heartBeatTimer == null) {
            //新开一条线程发送定时请求
            heartBeatTimer = new ScheduledThreadPoolExecutor(1);
            heartBeatTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE
                            && !LoginManager.getInstance().isOfflineLogin() && AppReceiver.getInstance().isScreenOn()) {
                        cardiotHeartbeat(context);
                    }
                }
            }, 5000, 180000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The target server is the CardioT IP and port when the AI server is CARDIOT, and the common
     * server settings otherwise. Observers are notified before the request is sent. Both success
     * and failure responses are ignored.
     */
    @Override
    public void cardiotHeartbeat(Context context) {
        boolean isCardiot = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer() == CommunSettingEnum.AiServer.CARDIOT;
        String ip, port;
        if (isCardiot) {
            ip = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerIP();
            port = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerPort();

        } else {
            ip = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerIP();
            port = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerPort();

        }
        String url = SettingUtil.getTestServerUrl(ip, port, isCardiot);
        KLog.d("Corin", url);
        JSONObject params = new JSONObject();
        try {
            // A JSON error here is only printed, and the request is still sent with whatever
            // fields were set.
            params.put("type", SettingUtil.getCheckUpgradeType(isCardiot));
            params.put("versionCode", 1);
            params.put("versionName", "0.0.0.1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        KLog.d("Corin", "心跳+++++");
        ObserverManager.getInstance().notifyAsync("notify_update_heart_beat", null, null);
        OkHttpNetUtils.get().postJson(context, url, params.toString(), new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {

            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }


    /**
     * Looks up the test record for ecgExecuteId. Only the first ecgtestItem is used. If ecgtestId
     * or the item id is empty, the call fails with the server message. With isUpload set, the
     * upload chain starts; otherwise the injection data is read and the download step runs.
     */
    @Override
    public void drugTestDetailAll(PatientCaseBean patientCaseBean, CallBackCommon callBack, String ecgExecuteId, boolean isUpload) {

        JSONObject object = new JSONObject();
        try {
            object.put("ecgExecuteId", ecgExecuteId);
            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestDetailAllUrl(), object.toString(), new GsonResponseHandler<ResponseCardIotDataBean<ServerCardIotPatientCase>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<ServerCardIotPatientCase> response) {
                    if (response.isSucceed() && response.getData() != null) {
                        try {
                            KLog.d(
                                    "mo-an 查询成功",
                                    statusCode,
                                    response.getData(),
                                    response.getData().getEcgtestId(),
                                    response.getMessage());
                            String ecgtestItemCode = response.getData().getEcgtestItem().get(0).getCheckItemCode();
                            String ecgtestId = response.getData().getEcgtestId();
                            String ecgtestItemId = response.getData().getEcgtestItem().get(0).getEcgtestItemId();

                            if (TextUtils.isEmpty(ecgtestId) || TextUtils.isEmpty(ecgtestItemId)) {
                                if (null != callBack) {
                                    callBack.callBackFail(response.getMessage());
                                }
                            } else {
                                if (isUpload) {
                                    drugTestUploadConfig(patientCaseBean, callBack, ecgExecuteId, ecgtestId, ecgtestItemId);

                                } else {
                                    // extensionMemo is a JSON string, and its "injectionPos" field
                                    // is itself a JSON string, so it is parsed twice. The inner
                                    // object holds both "DrugTestSamplePoints" and an int
                                    // "injectionPos". A missing key or an empty item list throws,
                                    // and callBackFail(null) is called.
                                    JSONObject extensionMemo = new JSONObject(response.getData().getEcgtestItem().get(0).getExtensionMemo());

                                    JSONObject injectionPos = new JSONObject(extensionMemo.getString("injectionPos"));
                                    String drugTestPoints = injectionPos.getString("DrugTestSamplePoints");
                                    int injectionPos1 = injectionPos.getInt("injectionPos");
                                    patientCaseBean.setDrugTestPoints(drugTestPoints);
                                    patientCaseBean.setInjectionPos(injectionPos1);
                                    // The sample points are written to the local item for
                                    // ecgExecuteId before download. The result is only logged and
                                    // does not stop the download.
                                    boolean result = PatientCaseDaoLocal.updateEcgDataItem(ecgExecuteId, drugTestPoints);
                                    KLog.d("mo-an injectionPos: ",
                                            patientCaseBean.getId(),
                                            injectionPos1,
                                            result);
                                    drugTestDownloadConfig(patientCaseBean, callBack, ecgExecuteId, ecgtestItemCode, ecgtestItemId);

                                }
                            }
                        } catch (Exception e) {
                            if (null != callBack) {
                                callBack.callBackFail(null);
                            }

                            KLog.e("mo-an" + Log.getStackTraceString(e));
                        }
                    } else {
                        if (null != callBack) {
                            callBack.callBackFail(response.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    KLog.d("mo-an 查询失败", msg);
                    // A network failure during lookup marks the case UPLOAD_FAIL even when
                    // isUpload is false.
                    PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    if (null != callBack) {
                        callBack.callBackFail(msg);
                    }
                }
            });
        } catch (Exception e) {
            if (null != callBack && null != context) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }

            KLog.e("mo-an" + Log.getStackTraceString(e));
        }
    }

    /**
     * Second step of the drug-test upload. It sends the file's size, name and MD5 (computed with
     * ecgTestId as the second argument), then splits the file using the chunkSize the server
     * returns. The same JSON object is extended with uploadCode, chunkSize and ecgExecuteId and
     * passed on to the transfer and finish steps.
     */
    public void drugTestUploadConfig(PatientCaseBean patientCaseBean, CallBackCommon callBack, String ecgExecuteId, String ecgTestId, String ecgTestItemId) {
        //开始上传配置信息
        JSONObject object = new JSONObject();
        String path = patientCaseBean.getEcgDataPath();
        File file = new File(path);
        try {
            // The size is cast to a whole number before it is sent, so any fractional part
            // returned by the size helper is dropped.
            long fileSize = (long) FileSizeUtil.getFileOrFilesSize(path, 1);
            String md5 = EncodeMD5.encryptFile(path, ecgTestId);

            object.put("ecgtestId", ecgTestId);
            RemoteDiagnosisCardIotManager.this.upDateCheckItemCode(object, patientCaseBean);//修改检测规格
            object.put("ecgtestItemId", ecgTestItemId);
            object.put("fileSize", fileSize);
            object.put("fileName", file.getName());
            object.put("fileMd5", md5);
            KLog.d("mo-an 文件路径:",
                    path + "   大小：" + fileSize + "  md5: " + md5 + "  json:" + object.toString());
            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestUploadConfigUrl(), object.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject json) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        String uploadCode = data.getString("uploadCode");
                        int chunkSize = data.getInt("chunkSize");
                        object.put("uploadCode", uploadCode);
                        object.put("chunkSize", chunkSize);
                        object.put("ecgExecuteId", ecgExecuteId);
                        KLog.d("mo-an 请求成功参数 ",
                                uploadCode,
                                chunkSize,
                                new File(path).exists());

                        //文件分割处理
                        FileCutUtils fileCutUtils = new FileCutUtils();
                        // Each run cuts into its own folder, named with the current time in
                        // milliseconds, so chunks from separate uploads do not mix. The transfer
                        // step deletes this folder after the last chunk.
                        fileCutUtils.setPath(fileCutUtils.getUpFileCathePath() + "/" + System.currentTimeMillis(), true);
                        fileCutUtils.getSplitFile(file, chunkSize);

                        drugTestUploadTransfer(patientCaseBean, callBack, object, fileCutUtils);
                    } catch (Exception e) {
                        if (null != callBack) {
                            callBack.callBackFail(null);
                        }

                        KLog.e("mo-an" + Log.getStackTraceString(e));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    KLog.d("mo-an 请求失败 ", errorCode + "   response:" + msg);
                    PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    if (null != callBack) {
                        callBack.callBackFail(msg);
                    }
                }
            });
        } catch (Exception e) {
            if (null != callBack && null != context) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }

            KLog.e("mo-an" + Log.getStackTraceString(e));
        }
    }


    /**
     * Entry point for the chunked transfer. It reads the chunk files cut by drugTestUploadConfig,
     * seeds the shared form fields with the server's uploadCode, and starts at chunk 0.
     */
    public void drugTestUploadTransfer(PatientCaseBean patientCaseBean, CallBackCommon callBack, JSONObject object, FileCutUtils fileCutUtils) {
        try {
            TreeMap<String, String> dataMap = new TreeMap<>();
            List<File> fileList = fileCutUtils.getLittleFileList();
            dataMap.put("uploadCode", object.getString("uploadCode"));
            drugTestUploadTransfer(patientCaseBean, callBack, object, dataMap, fileList, 0, fileCutUtils);
        } catch (Exception e) {
            KLog.e("mo-an" + Log.getStackTraceString(e));
            if (null != callBack && null != context) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }

    /**
     * Sends one chunk and, only after the server accepts it, calls itself with the next index, so
     * chunks go out strictly one at a time and in order. dataMap is shared across all calls, so
     * "chunkIndex" and "chunkSize" are overwritten for each chunk while "uploadCode" stays the
     * same. An index past the list end, including index 0 on an empty list, throws here and is
     * reported as an upload failure through the catch block.
     */
    public void drugTestUploadTransfer(PatientCaseBean patientCaseBean, CallBackCommon callBack, JSONObject object, TreeMap<String, String> dataMap, List<File> fileList, int index, FileCutUtils fileCutUtils) {
        try {
            File file = fileList.get(index);
            dataMap.put("chunkIndex", index + "");
            dataMap.put("chunkSize", (long) FileSizeUtil.getFileOrFilesSize(file, 1) + "");
            // The next index is computed before the asynchronous request, so the callback uses a
            // fixed value and does not depend on later changes to dataMap.
            int index1 = index + 1;
            OkHttpNetUtils.get().upload(SettingUtil.getDrugTestUploadTransferUrl(), dataMap, file, new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                    if (response.isSucceed()) {
                        // The last chunk is detected by comparing the stored index text with size
                        // − 1. For example, 4 chunks end at "3". Only then are the temporary chunk
                        // folder deleted and the upload finished. Any earlier index moves on to
                        // index + 1.
                        if (Objects.equals(dataMap.get("chunkIndex"), (fileList.size() - 1) + "")) {
                            fileCutUtils.deleteFileList(fileCutUtils.getPath());//删除临时文件夹
                            drugTestUploadFinish(patientCaseBean, callBack, object);
                        } else {
                            drugTestUploadTransfer(patientCaseBean, callBack, object, dataMap, fileList, index1, fileCutUtils);
                        }
                        KLog.d("mo-an drugTestUploadTransfer成功:",
                                dataMap.get("chunkIndex"),
                                Objects.equals(dataMap.get("chunkIndex"), fileList.size() + ""),
                                response.getMessage());
                    } else {
                        // A rejected chunk stops the chain. The case is marked UPLOAD_FAIL and no
                        // later chunks are sent.
                        PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                        if (null != callBack) {
                            callBack.callBackFail(response.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    if (null != callBack) {
                        callBack.callBackFail(msg);
                    }
                    KLog.d("mo-an drugTestUploadTransfer:", msg);
                }
            });
        } catch (Exception e) {
            KLog.e("mo-an" + Log.getStackTraceString(e));
            if (null != callBack && null != context) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }

    }

}
