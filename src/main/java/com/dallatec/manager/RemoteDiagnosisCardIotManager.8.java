package com.dallatec.manager;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.utils.Lead12ExtendUtils;
import com.dallatec.entity.EcgDataInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.DateUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.main.R;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.main.utils.WaveEncodeUtil;
import com.main.utils.XmlUtil;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    private static RemoteDiagnosisCardIotManager instance;

    private AlertDialog alertDialog = null;
    Button dialogCancelButton = null;
    Button dialogOkButton = null;

    private View progressView;

    private boolean cancelOpe = false;  // 用户选择了"取消"

    /**
     * 下载延长导联的心电档案
     */
    @Override
    public void downLoadLeadExtendEcgData(final Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBack) {
        final String archiveId = patientCaseBean.getUploadId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ecgExecuteId", archiveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpNetUtils.get().postJsonSync(null, SettingUtil.getDownloadLeadExtendEcgDataUrl(), jsonObject.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if (response.getInt("code") == 1) {
                        String data = response.getJSONObject("data").toString();
                        Gson gson = new Gson();
                        Map<String, String> dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                        }.getType());
                        Set<String> set = dataMap.keySet();
                        String ecgId = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                        for (String key : set) {
                            String s = dataMap.get(key).toString();
                            // Only the LEAD_12 entry is written to both the plain path and the
                            // origins path. Every other key goes to the modify path only, yet
                            // ecgDataPath still points at the plain path in both branches.
                            if (key.equals(ServerCheckItemCode.LEAD_12.getName())) {
                                EcgDataInfoBean ecgInfoBean = XmlUtil.getEcgDataInfoFromXml(new String(EncodeBase64.decode(s)), false);
                                // Every key maps to the same file name, the MD5 of the upload id,
                                // so the entries differ only by the converted path.
                                String path = SdLocal.getDataDatPath(context, String.format("%s", ecgId));
                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), path, ecgInfoBean, patientCaseBean.getArchivesBean());
                                String originsPath = Lead12ExtendUtils.convertPath2Origins(path);
                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), originsPath, ecgInfoBean, patientCaseBean.getArchivesBean());
                                patientCaseBean.setEcgDataPath(path);
                                short[][] dataArray = ecgInfoBean.getEcgDataArray();
                                // 判断是否有起搏波
                                patientCaseBean.getArchivesBean().setDataPacemaker(WaveEncodeUtil.isAddPacemaker(dataArray[dataArray.length - 2]));
                                KLog.d("下载心电数据成功");
                            } else {
                                EcgDataInfoBean ecgInfoBean = XmlUtil.getEcgDataInfoFromXml(new String(EncodeBase64.decode(s)), false);
                                String path = SdLocal.getDataDatPath(context, String.format("%s", ecgId));
                                String originsPath = Lead12ExtendUtils.convertPath2Modify(path);
                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), originsPath, ecgInfoBean, patientCaseBean.getArchivesBean());
                                patientCaseBean.setEcgDataPath(path);
                                short[][] dataArray = ecgInfoBean.getEcgDataArray();
                                // 判断是否有起搏波
                                patientCaseBean.getArchivesBean().setDataPacemaker(WaveEncodeUtil.isAddPacemaker(dataArray[dataArray.length - 2]));
                                KLog.d("下载心电数据成功");
                            }

                        }

                        // The path is set inside the loop, so an empty "data" object leaves it
                        // empty and the call ends as a failure.
                        if (!TextUtils.isEmpty(patientCaseBean.getEcgDataPath())) {
                            callBack.callBackSuccess(patientCaseBean);
                            KLog.d("下载心电数据成功");
                        } else {
                            callBack.callBackFail("error");
                        }
                    } else {
                        // Any code other than 1 passes the server's "message" to the caller. Parse
                        // errors, decode errors and file errors are all reported through
                        // callBackFail with the exception text.
                        callBack.callBackFail(response.getString("message"));
                    }
                } catch (Exception e) {
                    callBack.callBackFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, final String errorMsg) {
                KLog.d("下载心电数据失败：" + errorMsg);
                callBack.callBackFail(errorMsg);
            }

        });
    }


    private void showProgressUpload() {
        Activity activity = ActivityManager.getInstance().currentActivity();
        if (progressView == null) {
            progressView = LayoutInflater.from(activity).inflate(R.layout.app_progress_bar, null);
        }
        updateProgress(0);
        updateProgressMessage(activity.getString(R.string.storage_tip_upload_ing));
        // 显示对话框
        RemoteDiagnosisCardIotManager manager = RemoteDiagnosisCardIotManager.this;
        // Cancel sets cancelOpe and cancels the pending requests tagged with this manager's
        // context. OK only clears the view. Both handlers set progressView to null, so a later
        // call to showProgressUpload inflates a fresh view.
        alertDialog = DialogSystemUtil.alertCustomView(activity, "", 0, progressView, R.string.usercenter_text_patientinfo_cancel, v -> {
            manager.removeProgressView();
            manager.progressView = null;
            manager.cancelOpe = true;
            OkHttpNetUtils.get().cancel(manager.context);
        }, R.string.app_ok, v -> {
            manager.removeProgressView();
            manager.progressView = null;
            manager.cancelOpe = false;
        });

        // 获取按钮对象
        dialogCancelButton = (Button) alertDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
        dialogOkButton = (Button) alertDialog.getWindow().getDecorView().findViewById(R.id.okButton);
        // The dialog starts with only Cancel visible. The success and failure handlers later turn
        // Cancel into an "OK" button.
        dialogOkButton.setVisibility(View.GONE);
    }

    @Override
    public void closeDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * 设置对话框提示文本
     */
    final void updateProgressMessage(String message) {
        if (progressView == null) {
            return;
        }
        TextView tipTextView = progressView.findViewById(R.id.tipTextView);
        if (!TextUtils.isEmpty(message)) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(message);
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新进度条
     */
    private void updateProgress(int percent) {
        if (progressView == null) {
            return;
        }
        ProgressBar progressBar = progressView.findViewById(R.id.progressBar);
        TextView progressTextView = progressView.findViewById(R.id.progressTextView);
        progressBar.setProgress(percent);
        progressTextView.setText(String.format("%d %%", percent));
    }

    /**
     * 上传成功
     */
    private void uploadSuccess() {
        if (progressView == null) {
            return;
        }
        // The view changes are posted to commonHandler, so this can be called from the network
        // callback thread.
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(100);
                updateProgressMessage(context.getString(R.string.storage_tip_upload_success_message));
                dialogCancelButton.setText(R.string.app_ok);
                dialogCancelButton.setVisibility(View.VISIBLE);
                dialogOkButton.setVisibility(View.GONE);

            }
        });

    }

    /**
     * 上传失败
     */
    private void uploadFail(Object recData, Context context, PatientCaseBean patientCaseBean, boolean hasChanged) {
        // Once the user has closed the dialog, progressView is null and the failure is not shown.
        // recData is shown directly only when it is a String.
        if (progressView == null) {
            return;
        }
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                updateProgressMessage(recData instanceof String ? recData.toString() : context.getString(R.string.storage_tip_upload_fail_message));
                dialogCancelButton.setText(R.string.app_ok);
                dialogCancelButton.setVisibility(View.VISIBLE);
                dialogOkButton.setVisibility(View.GONE);
                // This replaces the dialog's own Cancel handler, so closing after a failure does
                // not cancel requests or clear progressView.
                dialogCancelButton.setOnClickListener(v -> {
                    closeDialog();
                });


            }
        });

    }

    final void removeProgressView() {
        if (progressView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) progressView.getParent();
        if (parent != null) {
            // Removes every child of the parent container, not only the progress view.
            parent.removeAllViews();
        }
    }

    /**
     * 将本地性别转换为远程诊断平台的性别编码
     */
    public static String getCardlotSex(String gender) {
        // "0" maps to 00160001 and "1" maps to 00160002. Empty or any other value maps to
        // 00160003.
        if (TextUtils.isEmpty(gender)) {
            return "00160003";
        } else if (gender.equals("0")) {
            return "00160001";
        } else if (gender.equals("1")) {
            return "00160002";
        } else {
            return "00160003";
        }
    }

    public static int getLocalGender(String gender) {
        // This is the reverse of getCardlotSex: unknown codes become 3. A null gender throws.
        return gender.equals("00160001") ? 0 :
                gender.equals("00160002") ? 1 :
                        gender.equals("00160003") ? 2 : 3;
    }

    public static String getLocalPatientFromCode(String patientFrom) {
        // Unknown, empty or null codes fall back to OUTPATIENT.
        String patientFromStr = PatientSettingConfigEnum.PatientSource.OUTPATIENT.getValue();
        if (!TextUtils.isEmpty(patientFrom) && patientFrom.equals("00010003")) {
            // 住院
            patientFromStr = PatientSettingConfigEnum.PatientSource.INPATIENT.getValue();
        } else if (!TextUtils.isEmpty(patientFrom) && patientFrom.equals("00010001")) {
            // 门诊
            patientFromStr = PatientSettingConfigEnum.PatientSource.OUTPATIENT.getValue();
        } else if (!TextUtils.isEmpty(patientFrom) && patientFrom.equals("00010004")) {
            // 体检
            patientFromStr = PatientSettingConfigEnum.PatientSource.TEST.getValue();
        } else if (!TextUtils.isEmpty(patientFrom) && patientFrom.equals("00010002")) {
            // 急救
            patientFromStr = PatientSettingConfigEnum.PatientSource.EMERGENCYCALL.getValue();
        }
        return patientFromStr;
    }

    public static String getNetAge(int age, String ddName, PatientSettingConfigEnum.AgeUnit ageUnit) {
        JSONObject ageObj = new JSONObject();
        int y = 0;
        int m = 0;
        int w = 0;
        int d = 0;
        // A positive age wins over the birth date. Only YEAR, MONTH and DAY are mapped; any other
        // unit sends all zeros. With no age and no birth date, every field is 0.
        if (age > 0) {
            switch (ageUnit) {
                case YEAR:
                    y = age;
                    break;
                case MONTH:
                    m = age;
                    break;
                case DAY:
                    d = age;
                    break;
            }
        } else if (!TextUtils.isEmpty(ddName)) {
            // The birth date must parse as "yyyy-MM-dd". If parsing yields null, the getTime call
            // throws.
            Date ddNameDate = DateUtil.dateFromString(ddName, "yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            //使用给定的 Date 设置此 Calendar 的时间
            c.setTimeInMillis(ddNameDate.getTime());
            Calendar calendar = Calendar.getInstance();// 获取当前系统时间
            // Works field by field against today's date: born 2020-05-20, today 2024-03-10 gives 4
            // years, -2 months and -10 days before the borrows below.
            int yearMinus = calendar.get(Calendar.YEAR) - c.get(Calendar.YEAR);
            int monthMinus = calendar.get(Calendar.MONTH) - c.get(Calendar.MONTH);
            int dayMinus = calendar.get(Calendar.DATE) - c.get(Calendar.DATE);
            // A negative day count borrows one month. The days of the month before today are
            // added, so with 29 days in that month, -10 becomes 19 and the months drop to -3.
            if (dayMinus < 0) {
                // 向上月借位
                calendar.add(Calendar.MONTH, -1);
                int day = dayMinus + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                dayMinus = day;
                monthMinus--;
            }
            // A negative month count borrows one year. Here -3 becomes 9 and the years drop to 3,
            // giving 3y 9m 19d. "w" is never set on this path and stays 0.
            if (monthMinus < 0) {
                monthMinus = (monthMinus + 12) % 12;
                yearMinus--;
            }
            y = yearMinus;
            m = monthMinus;
            d = dayMinus;
        }

        try {
            ageObj.put("y", y);
            ageObj.put("m", m);
            ageObj.put("d", d);
            ageObj.put("w", w);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ageObj.toString();
    }

    private void setLocalAge(String ageStr, String ddName, PatientInfoBean patientInfoBean) {
        StringBuilder ageStrBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(ageStr)) {
            try {
                JSONObject ageObj = new JSONObject(ageStr);
                int y = ageObj.getInt("y");
                int m = ageObj.getInt("m");
                int w = ageObj.getInt("w");
                int d = ageObj.getInt("d");
                Calendar calendar = Calendar.getInstance();
                // The first positive field from largest to smallest sets the unit, and the smaller
                // fields are ignored. Weeks become DAY with w * 7, so w=2 gives age "14".
                if (y > 0) {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
                    patientInfoBean.setAge(String.valueOf(y));
                    // This back-dates today by the chosen age. The result becomes the birth date
                    // only when ddName is empty.
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - y);
                } else if (m > 0) {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.MONTH);
                    patientInfoBean.setAge(String.valueOf(m));
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - m);
                } else if (w > 0) {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.DAY);
                    patientInfoBean.setAge(String.valueOf(w * 7));
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - w * 7);
                } else if (d > 0) {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.DAY);
                    patientInfoBean.setAge(String.valueOf(d));
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - d);
                } else {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
                    patientInfoBean.setAge("0");
                }
                if (!TextUtils.isEmpty(ddName)) {
                    // Keeps only the date part before "T" of a date-time string.
                    patientInfoBean.setBirthdate(ddName.split("T")[0]);
                } else {
                    patientInfoBean.setBirthdate(DateUtil.formatDate(calendar.getTime(), DateUtil.FormatType.yyyyMMdd));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    if (!TextUtils.isEmpty(ageStr)) {
                        patientInfoBean.setAge(ageStr);
                    }
                    patientInfoBean.setBirthdate(ddName);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

}
