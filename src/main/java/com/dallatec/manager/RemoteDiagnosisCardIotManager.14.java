package com.dallatec.manager;
import android.content.ContentValues;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.beldenex.entity.CardIotServicesInfo;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.DownloadResponseHandler;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.FileCutUtils;
import com.lib.common.utils.SystemDateTime;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.main.utils.Utils;
import com.taltarex.entity.dictionary.UploadStateEnum;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    private static RemoteDiagnosisCardIotManager instance;


    long drugTestDownMaxSize = 5 * 1024 * 1024;


    /**
     * 药物测试数据上传
     */
    public void drugTestUploadFinish(PatientCaseBean patientCaseBean, CallBackCommon callBack, JSONObject jsonObject) {
        try {
            JSONObject jsonObjectChild = new JSONObject();

            // jsonObject must hold ecgtestId, checkItemCode, ecgtestItemId, uploadCode and
            // fileMd5. Any missing key throws, and the catch reports the generic upload failure.
            String uploadCode = jsonObject.getString("uploadCode");
            jsonObjectChild.put("ecgtestId", jsonObject.getString("ecgtestId"));
            jsonObjectChild.put("checkItemCode", jsonObject.getString("checkItemCode"));
            jsonObjectChild.put("ecgtestItemId", jsonObject.getString("ecgtestItemId"));
            jsonObjectChild.put("uploadCode", uploadCode);
            jsonObjectChild.put("fileMd5", jsonObject.getString("fileMd5"));


            // Injection position and sample points are sent as a nested JSON string, not as an
            // object.
            JSONObject injectionPosJson = new JSONObject();
            injectionPosJson.put("injectionPos", patientCaseBean.getInjectionPos());
            injectionPosJson.put("DrugTestSamplePoints", patientCaseBean.getDrugTestPoints());
            jsonObjectChild.put("injectionPos", injectionPosJson.toString());

            KLog.d("ann-ro 数据上传完后参数", jsonObjectChild.toString());

            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestUploadFinishUrl(),
                    jsonObjectChild.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                            // A refusal by the server marks the local case as failed, the same as
                            // a transport failure, but also passes the server message on.
                            if (response.isSucceed()) {
                                // The second call, which finalises the whole test by ecgExecuteId,
                                // runs only after the server accepts this item's upload code.
                                drugTestUploadFinishAll(patientCaseBean, callBack, jsonObject, uploadCode);
                            } else {
                                //更新为失败
                                PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                                if (callBack != null) {
                                    callBack.callBackFail(response.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.d("ann-ro drugTestUploadFinish:", error_msg);
                            //更新为失败
                            PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro" + Log.getStackTraceString(e));
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }

    /**
     * 药物测试数据上传
     */
    public void drugTestUploadFinishAll(final PatientCaseBean patientCaseBean, final CallBackCommon callBack, JSONObject jsonObject, final String uploadCode) {
        JSONObject jsonObjectChild = new JSONObject();
        try {

            final String ecgExecuteId = jsonObject.getString("ecgExecuteId");
            jsonObjectChild.put("ecgExecuteId", ecgExecuteId);

            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestUploadFinishAllUrl(),
                    jsonObjectChild.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                        boolean flag = false;

                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                            // When the server reports failure but no callback is given, control
                            // falls into the else branch, and the local success handling still
                            // runs.
                            if (!response.isSucceed() && callBack != null) {
                                callBack.callBackFail(null);
                            } else {
                                //ecgDataPath心电文件更改命名相关
                                KLog.d("ann-ro drugTestUploadFinishAll 上传成功: ", response.getMessage(), response.getData(), patientCaseBean.getEcgDataPath());
                                // After a successful upload the local ECG file is renamed to the
                                // MD5 of ecgExecuteId. The same scheme, using the upload id, names
                                // downloaded files.
                                String md5 = EncodeMD5.getMd5(ecgExecuteId);

                                String fullFilePath = SdLocal.getDataDatPath(context, String.format("%s", md5));
                                File file = new File(patientCaseBean.getEcgDataPath());
                                // The stored path and database row change only if the old file
                                // exists. The rename result is not checked before the new path is
                                // saved.
                                if (file.exists()) {
                                    file.renameTo(new File(fullFilePath));
                                    patientCaseBean.setEcgDataPath(fullFilePath);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("ecgDataPath", fullFilePath);
                                    PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), contentValues);
                                }

                                //更新为成功
                                patientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
                                patientCaseBean.setUserSign(null);
                                patientCaseBean.setEcgDataResultPath(null);

                                // Updates the database before the in-memory bean gets the upload
                                // id and success state. The logged flag tells whether the row
                                // update took effect.
                                flag = PatientCaseDaoLocal.updateDrugTestData(UploadStateEnum.UPLOAD_SUCCESS, ecgExecuteId, patientCaseBean);
                                KLog.d("ann-ro drugTestUploadFinishAll 上传更新数据库: ", patientCaseBean.getEcgDataResultPath(), flag, fullFilePath, file.exists(), patientCaseBean.getId(), uploadCode, ecgExecuteId, md5);

                                patientCaseBean.setUploadId(ecgExecuteId);
                                patientCaseBean.getArchivesBean().setUploadId(ecgExecuteId);
                                patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);

                                if (callBack != null) {
                                    callBack.callBackSuccess(null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.d("ann-ro drugTestUploadFinishAll onFailure上传失败: ", error_msg);
                            //更新为失败
                            flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(),
                                    UploadStateEnum.UPLOAD_FAIL, "");
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro" + Log.getStackTraceString(e));
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    /**
     * 药物测试数据下载
     */
    public void drugTestDownloadConfig(final PatientCaseBean patientCaseBean, final CallBackCommon callBack, String ecgExecuteId, String checkItemCode, String ecgtestItemId) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ecgExecuteId", ecgExecuteId);
            jsonObject.put("checkItemCode", checkItemCode);
            jsonObject.put("ecgtestItemId", ecgtestItemId);
            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestDownloadConfigUrl(),
                    jsonObject.toString(),
                    new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            KLog.d("ann-ro drugTestDownloadConfig 获取下载码: ", response);
                            try {
                                JSONObject data = response.getJSONObject("data");
                                String waveFileCode = data.getString("waveFileCode");
                                long wavefileSize = data.getLong("wavefileSize");
                                // The result file code is read only so that getString throws, and
                                // the download is aborted, when the response lacks this field.
                                data.getString("resultFileCode");
                                // Later steps read downloadCode from this shared object.
                                // drugTestDownloadFinish sends it back to the server.
                                jsonObject.put("downloadCode", waveFileCode);
                                FileCutUtils fileCutUtils = new FileCutUtils();
                                String filePath = SdLocal.getDataFolder(context);

                                // Downloads above 5 MiB go into a new folder under the chunk
                                // cache, named by the current time, so chunks from different
                                // downloads never share a folder.
                                if (wavefileSize > drugTestDownMaxSize) {
                                    String downFileCathePath = fileCutUtils.getDownFileCathePath();
                                    filePath = downFileCathePath + "/" + System.currentTimeMillis();
                                }
                                drugTestDownloadTransfer(patientCaseBean, callBack, jsonObject, waveFileCode, wavefileSize, 0, drugTestDownMaxSize, fileCutUtils, filePath);

                            } catch (Exception e) {
                                KLog.e("ann-ro" + Log.getStackTraceString(e));
                                if (callBack != null) {
                                    callBack.callBackFail(null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.d("ann-ro drugTestUploadFinishAll onFailure上传失败: ", error_msg);
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro" + Log.getStackTraceString(e));
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }

    /**
     * 药物测试数据下载
     */
    public void drugTestDownloadTransfer(final PatientCaseBean patientCaseBean, final CallBackCommon callBack, final JSONObject jsonObject, final String waveFileCode,
                                         final long wavefileSize, final long fromSize, long toSize, FileCutUtils fileCutUtils, String thisFilePath) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("downloadCode", waveFileCode);

            String fName = EncodeMD5.getMd5(patientCaseBean.getUploadId()) + ".dat";
            // Must match the test in drugTestDownloadConfig: a file above the limit is fetched in
            // chunks, each saved under its starting byte offset, such as "0.dat" or "5242881.dat",
            // inside the folder chosen there.
            if (wavefileSize > drugTestDownMaxSize) {
                fName = fromSize + ".dat";
                fileCutUtils.setPath(thisFilePath, false);
            }
            KLog.d("ann-ro 下载文件", fName, thisFilePath);
            final long to = toSize;
            String finalThisFilePath = thisFilePath;
            OkHttpNetUtils.get().downloadFile(context, SettingUtil.getDrugTestDownloadTransferUrl(), params, fName, thisFilePath, fromSize, to,
                    new DownloadResponseHandler() {
                        @Override
                        public void onFinish(File downloadFile) {
                            if (downloadFile.exists()) {
                                try {
                                    // Files no larger than drugTestDownMaxSize arrive in one
                                    // request under the MD5 name of the upload id, so parsing can
                                    // read that path directly. Larger files are collected as
                                    // chunks and merged first.
                                    if (wavefileSize <= drugTestDownMaxSize) {
                                        ThreadManager.execute(new Runnable() {
                                            public void run() {
                                                //心电文件解析
                                                String fullFilePath = SdLocal.getDataDatPath(context, String.format("%s", EncodeMD5.getMd5(patientCaseBean.getUploadId())));
                                                patientCaseBean.setEcgDataPath(fullFilePath);
                                                EcgDataInfoBean ecgDataBean = EcgDataManager.parseEcgDataFile(context, fullFilePath, false);
                                                KLog.d("ann-ro 心电文件解", ecgDataBean.getLeadType());
                                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance()
                                                        , fullFilePath, ecgDataBean, patientCaseBean.getArchivesBean());

                                                KLog.d("ann-ro drugTestDownloadTransfer 下载文件: ", fullFilePath, new File(fullFilePath).exists() + "  " + downloadFile.length());
                                            }
                                        });
                                        // The finish report runs right after the parse task is
                                        // queued, without waiting for it. The server can be told
                                        // the download is done before the file is saved locally.
                                        drugTestDownloadFinish(callBack, jsonObject);

                                    } else {
                                        fileCutUtils.getLittleFileList().add(downloadFile);
                                        // Each later chunk asks for the byte range from one past
                                        // the previous end. With a 12 MiB file the ranges are 0 to
                                        // 5242880, then 5242881 to 10485762, then 10485763 to
                                        // 12582912, where the last end is clamped to wavefileSize.
                                        long revolveTo = to;
                                        if (to < wavefileSize) {
                                            if (wavefileSize - to > drugTestDownMaxSize) {
                                                revolveTo = to + drugTestDownMaxSize + 1;
                                            } else {
                                                revolveTo = wavefileSize;
                                            }
                                            KLog.d("ann-ro drugTestDownloadTransfer 下载多个文件: ", downloadFile.getName() + "  " + downloadFile.length(), to + 1, revolveTo);
                                            // Recursion drives the chunk loop. Each finished chunk
                                            // starts the next request with the same FileCutUtils,
                                            // so the chunk list keeps growing until the last range
                                            // reaches wavefileSize.
                                            drugTestDownloadTransfer(patientCaseBean, callBack, jsonObject, waveFileCode, wavefileSize, to + 1, revolveTo, fileCutUtils, finalThisFilePath);
                                        } else {
                                            String fullFilePath = SdLocal.getDataDatPath(context, String.format("%s", EncodeMD5.getMd5(patientCaseBean.getUploadId())));
                                            // The merge order follows the chunk list, which is
                                            // filled in download order. The merged file takes the
                                            // same MD5-based name as a single-request download.
                                            boolean isSucess = fileCutUtils.merge(fullFilePath, fileCutUtils.getLittleFileList());
                                            KLog.d("ann-ro 心电文件合并是否成功", isSucess, "合并文件大小：" + new File(fullFilePath).length());
                                            if (isSucess) {
                                                ThreadManager.execute(new Runnable() {
                                                    public void run() {
                                                        //合并文件删除碎片文件
                                                        fileCutUtils.deleteFileList(fileCutUtils.getPath());

                                                        //心电文件解析
                                                        patientCaseBean.setEcgDataPath(fullFilePath);
                                                        EcgDataInfoBean ecgDataBean = EcgDataManager.parseEcgDataFile(context, fullFilePath, false);
                                                        EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance()
                                                                , fullFilePath, ecgDataBean, patientCaseBean.getArchivesBean());

                                                    }
                                                });
                                                drugTestDownloadFinish(callBack, jsonObject);

                                            } else {
                                                if (callBack != null) {
                                                    callBack.callBackFail(null);
                                                }
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    KLog.e("ann-ro " + Log.getStackTraceString(e));
                                    if (callBack != null) {
                                        callBack.callBackFail(null);
                                    }
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.callBackFail(null);
                                }
                            }
                        }

                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {
                            KLog.d("ann-ro drugTestDownloadTransfer 下载文件进度: ", currentBytes, totalBytes);
                        }

                        @Override
                        public void onFailure(String error_msg) {
                            KLog.e("ann-ro " + error_msg);
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro " + Log.getStackTraceString(e));
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    /**
     * 药物测试数据下载
     */
    public void drugTestDownloadFinish(final CallBackCommon callBack, JSONObject jsonObject) {
        JSONObject jsonObjectChild = new JSONObject();
        try {
            // The server expects the execute id under the key ecgtestId here.
            jsonObjectChild.put("ecgtestId", jsonObject.getString("ecgExecuteId"));
            jsonObjectChild.put("checkItemCode", jsonObject.getString("checkItemCode"));
            jsonObjectChild.put("ecgtestItemId", jsonObject.getString("ecgtestItemId"));
            jsonObjectChild.put("downloadCode", jsonObject.getString("downloadCode"));

            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestDownloadFinishUrl(),
                    jsonObjectChild.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                            // When the server reports failure but no callback is given, control
                            // falls into the else branch, which only logs.
                            if (!response.isSucceed() && callBack != null) {
                                callBack.callBackFail(null);
                            } else {
                                KLog.d("ann-ro drugTestDownloadFinish 下载成功: ", callBack != null, response.getMessage(), response.getData());
                                if (callBack != null) {
                                    callBack.callBackSuccess(null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.d("ann-ro drugTestDownloadFinish onFailure上传失败: ", error_msg);
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro" + Log.getStackTraceString(e), callBack != null, context != null);
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    @Override
    public void ServicesInfo() {
        KLog.d("Marten", "获取时间及服务器版本");
        try {
            long oldDateTime = System.currentTimeMillis();
            OkHttpNetUtils.get().postJson(context, SettingUtil.getServicesInfo(), "{}", new GsonResponseHandler<ResponseCardIotDataBean<CardIotServicesInfo>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<CardIotServicesInfo> response) {
                    // The retry query is cancelled once any reply arrives. The clock is set only
                    // when the server reports success.
                    cancelQueryGetTime2();
                    long dateTime = System.currentTimeMillis();
                    if (!response.isSucceed()) {
                        return;
                    }
                    CardIotServicesInfo data = response.getData();
                    // Half of the round-trip time is added to the server time as an estimate of
                    // how long the reply took to arrive. For example, a server time of 1000000
                    // with a 400 ms round trip sets the clock to 1000200.
                    long milk = Math.abs(dateTime - oldDateTime);
                    long dateTime2 = Long.parseLong(data.getCURRENT_TIME());
                    KLog.d("Marten", "DateTime:" + dateTime2);
                    try {
                        SystemDateTime.setDateTime(dateTime2 + (milk / 2));
                    } catch (IOException e) {
                        // Any failure to set the system clock is rethrown unchecked inside the
                        // callback. The outer catch does not see it.
                        throw new RuntimeException(e);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("请求时间:%s 转换后:%s---获取时间:%s 转换后:%s---当前时间:%s 转换后:%s", oldDateTime
                            , DateUtil.stringFromDate(new Date(oldDateTime), "yyyy-MM-dd'T'HH:mm:ss.SSS")
                            , dateTime, DateUtil.stringFromDate(new Date(dateTime), "yyyy-MM-dd'T'HH:mm:ss.SSS")
                            , dateTime2 + milk / 2, DateUtil.stringFromDate(new Date(dateTime2 + milk / 2), "yyyy-MM-dd'T'HH:mm:ss.SSS")));
                    KLog.d("Marten", "ServicesInfo成功");

                    // After a successful sync the next time query starts. On failure the other
                    // query path is started instead.
                    cardiotGetTime(BitmapDescriptorFactory.getContext());
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.d("ServicesInfo失败：" + error_msg);
                    cancelQueryGetTime();
                    cardiotGetTime2(context);
                }

            });
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            KLog.e("CardIotReceiverAdd失败", e);
        }
    }

    /**
     * 性别转网络码
     */
    public static String getNetGender(int patientFromCode) {
        // Codes 0 and 1 map to their own network codes. Any other value gets the fallback code.
        String gender = "00160003";
        if (patientFromCode == 0) {
            gender = "00160001";
        } else if (patientFromCode == 1) {
            gender = "00160002";
        }
        return gender;
    }

    /**
     * 患者来源转网络码
     */
    public static String getNetPatientFromCode(int patientFromCode) {
        // Codes 0 to 3 map to distinct network codes. Unknown values get the same code as 1.
        String patientFrom = "00010001";
        if (patientFromCode == 0) {
            patientFrom = "00010003";
        } else if (patientFromCode == 1) {
            patientFrom = "00010001";
        } else if (patientFromCode == 2) {
            patientFrom = "00010004";
        } else if (patientFromCode == 3) {
            patientFrom = "00010002";
        }
        return patientFrom;
    }


    /**
     * Maps check items to server item codes. Codes beginning 0011 are the base check items, and
     * codes beginning 0012 are the advanced and extension modules.
     */
    public enum ServerCheckItemCode {
        LEAD_6("00110013"),
        LEAD_9("00110002"),
        LEAD_12("00110001"),
        LEAD_15_STANDARD_RIGHT("00110003"),
        LEAD_15_STANDARD_AFTER("00110004"),
        LEAD_15_CHILD("00110005"),
        LEAD_18("00110006"),
        HRV("00110007"),
        RR("00110008"),
        ECG_EVENT("00110009"),
        ECG_VECTOR("00110010"),
        SAECG("00110011"),
        DRUG_TEST("00110012"),
        HIGH_HRV("00120002"),    //高级HRV
        HIGH_ECG_VECTOR("00120001"),     //高级心电矢量分析
        HIGH_HFECG("00120003"),  //高频心电分析
        HIGH_Spectrum_ECG("00120004"), //频谱心电分析
        HIGH_QTD("00120005"),// QTD动态分析
        HIGH_ECG_EVENT("00120007"),// 心电事件分析
        HIGH_EXTEND("00120006"),// 专项拓展分析
        LEAD_18_EXTEND("00120101"), // 18导心电拓展模块
        LEAD_15_RIGHT_ADD("00120102"), // 右胸15导心电拓展模块
        LEAD_15_BACK_ADD("00120103"), // 后壁15导心电拓展模块
        LEAD_15_CHILID_ADD("00120104"); // 小儿15导心电拓展模块
        private String name;

        ServerCheckItemCode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The setter changes the code for that enum constant across the whole process.
         */
        public void setName(String name) {
            this.name = name;
        }
    }
}
