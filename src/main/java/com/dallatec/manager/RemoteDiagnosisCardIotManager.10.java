package com.dallatec.manager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import com.beldenex.entity.PatientCaseBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.UserSignBean;
import com.lib.common.BaseApplication;
import com.lib.common.util.FileUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.SerializableUtils;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.SettingUtil;
import com.main.utils.ftp.FtpManager;
import com.zalreren.manager.PrintPreviewManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager{

    /**
     * 上传AI诊断报告
     * @param patientCaseBean
     * @param callBack
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void uploadDiagnose(PatientCaseBean patientCaseBean, final CallBackCommon callBack){

        try {
            Context mContext = BaseApplication.getInstance().getApplicationContext();

            ConfigBean configBeanTemp = SettingManager.getInstance().getConfigBeanTemp();
            // The settings are copied because updateConfigBean below changes this config for one
            // report, and the shared temporary settings must not take on that case's lead type,
            // speed or gain.
            ConfigBean configBean = (ConfigBean) SerializableUtils.copy(configBeanTemp);

            EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();

            //获取报告时刻心电数据,不获取增益，用设置界面的增益
            EcgDataInfoBean ecgDataInfo = EcgDataManager.parseEcgDataFile(mContext, patientCaseBean.getEcgDataPath(), false);
            if (ecgDataInfo == null){
                if (callBack != null) {
                    callBack.callBackFail("");
                }

                return;
            }

            // The gain array comes from the copied config's gain type, which is the same value
            // written into ecgDataInfo on the next lines, so the array and the type stay in step.
            float[] gainArray = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());

            ecgDataInfo.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
            ecgDataInfo.setLeadGainType(ecgSettingBean.getLeadGainType());
            ecgDataInfo.setGainArray(gainArray);

            EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = patientCaseBean.getCheckCaseWorkMode();

            // This must run before exportPdf, because the PDF is rendered from configBean. The
            // filter values come from the recorded data, not from the settings.
            PrintPreviewManager.updateConfigBean(configBean, patientCaseBean.getCheckCaseLeadType(), leadWorkModeType,
                    patientCaseBean.getLeadShowStyle(), patientCaseBean.getDrugTestPoints(), patientCaseBean.getLeadRhythm1(),
                    patientCaseBean.getLeadRhythm2(), patientCaseBean.getLeadRhythm3(), ecgSettingBean.getLeadSpeedType(),
                    ecgSettingBean.getLeadGainType(), ecgDataInfo.getFilterEmg(), ecgDataInfo.getFilterLowpass(), ecgDataInfo.getFilterAds(),
                    ecgDataInfo.getFilterAcOpenState(), ecgDataInfo.getFilterAc());

            MacureResultBean macureResultBean = null;
            //保存的时候，是否保存了诊断报告
            if (!TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())){

                //解析petientCaseBean 中存储的 macure
                macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
            }

            //生成 pdf 文件路径
            String pdfFilePath = EcgDataManager.getInstance().exportPdf(mContext, true, configBean, patientCaseBean, macureResultBean, ecgDataInfo, patientCaseBean.getCheckTime(), false, patientCaseBean.getEcgDataResultPath(),false).getPath();

            //解析报告诊断
            StringBuilder sbDiagnosis = new StringBuilder();
            // Any null along this chain, including a missing diagnosis result, throws
            // NullPointerException, which the catch at the end turns into a single
            // callBackFail(null) instead of an upload.
            List<MinnesotaCodeItemBean> minnesotaCodeItemBeanList =  macureResultBean.getAiResultBean().getAiResultDiagnosisBean().getDiagnosis();
            // Each diagnosis title is followed by "\n", so two titles "A" and "B" give "A\nB\n".
            // The upload methods split on "\n" again, and String.split drops the trailing empty
            // piece, which leaves two entries.
            minnesotaCodeItemBeanList.forEach(minnesotaCodeItemBean -> {
                sbDiagnosis.append(minnesotaCodeItemBean.getTitle());
                sbDiagnosis.append("\n");
            });

            //从AiResultBean 中获取 userSign
            if (macureResultBean.getAiResultBean()!=null&&macureResultBean.getAiResultBean().getSignPicture()!=null){
                // The signature image bytes are sent as Base64 text. The upload methods add
                // imageType "png" whenever userSign is set.
                String userSign = Base64.getEncoder().encodeToString(macureResultBean.getAiResultBean().getSignPicture());

                patientCaseBean.setUserSign(userSign);
            }else{
                callBack.callBackFail(null);
            }

            //上传
            RemoteDiagnosisManager.getInstance().upLoadDiagnoseAll(mContext, patientCaseBean, sbDiagnosis.toString(), pdfFilePath, callBack);


        }catch (NullPointerException e){
            callBack.callBackFail(null);
            e.printStackTrace();
        }
    }

    /**
     判断是否为扩展导联，然后上传诊断报告
     * @param mContext
     * @param pdfFilePath          要上传的pdf报告
     * @param callBack
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void upLoadDiagnoseAll(final Context mContext, final PatientCaseBean patientCaseBean, String diagnosis, String pdfFilePath, final CallBackCommon callBack) {
        // Any non-null extended-lead enum selects the extended-lead endpoint, whatever the work
        // mode or lead type is.
        if(patientCaseBean.getLeadExtendEnum() != null){
            //走扩展导联上传报告接口
            uploadExtendLeadDiagnose(mContext, patientCaseBean, diagnosis, pdfFilePath, callBack);
        }
        else {
            //走普通接口
            uploadDiagnose(mContext, patientCaseBean, diagnosis, pdfFilePath, callBack);
        }
    }

    /**
     * 扩展导联的检测项目上传报告接口
     * */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void uploadExtendLeadDiagnose(final Context mContext, final PatientCaseBean patientCaseBean, String diagnosis, String pdfFilePath, final CallBackCommon callBack){
        byte[] pdfContent = null;

        JSONObject body = new JSONObject();

        try {
            JSONArray diagnosis_body = new JSONArray();
            // An empty diagnosis string still splits into one empty element, so the array then
            // holds one entry with empty content.
            String[] result = diagnosis.split("\n");
            for (String s : result) {
                JSONObject json1 = new JSONObject();
                json1.put("content", s);
                diagnosis_body.put(json1);
            }
            body.put("diagnosis", diagnosis_body);
            body.put("ecgExecuteId", patientCaseBean.getUploadId());

            // The check item code for extended leads is filled in by upDateCheckItemCode, not by
            // the lead-type chain used in the normal upload.
            upDateCheckItemCode(body, patientCaseBean);


            body.put("submit", true);
            // Unlike the normal upload, there is no empty-path check here. The PDF is always read
            // and encoded.
            pdfContent = FileUtil.getPdfContent(pdfFilePath);
            body.put("pdfFileEncode", Base64.getEncoder().encodeToString(pdfContent));
            if(patientCaseBean.getUserSign() != null){
                body.put("userSign", patientCaseBean.getUserSign());
                body.put("imageType", "png");
            }

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getUploadLeadExtendDiagnoseUrl(), body.toString(), new JsonResponseHandler(){

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("NetTag", "上传报告成功:" +response.toString());
                    try {
                        // The server reports success with code 1. Any other code counts as
                        // failure, and the server message is shown, or the generic failure text
                        // when it is empty.
                        if(response.getInt("code") == 1){
                            String res = mContext.getString(R.string.storage_tip_upload_success);
                            callBack.callBackSuccess(res);

                        }else{

                            String str = response.getString("message");

                            if (TextUtils.isEmpty(str)){

                                str = mContext.getString(R.string.storage_tip_upload_fail);
                            }

                            callBack.callBackFail(str);
                        }
                    } catch (JSONException e) {
                        callBack.callBackFail(e.getMessage());
                    }

                    // The FTP data upload starts after every successful HTTP response, whether the
                    // code meant success or failure. This differs from the normal upload, which
                    // skips drug tests.
                    List<PatientCaseBean> patientCaseBeans = new ArrayList<>();
                    patientCaseBeans.add(patientCaseBean);
                    FtpManager.startUploadDataByFtpNet(patientCaseBeans);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.i("NetTag", "上传报告失败:" +response);
                    callBack.callBackFail(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void uploadDiagnose(final Context mContext, final PatientCaseBean patientCaseBean, String diagnosis, String pdfFilePath, final CallBackCommon callBack) {
        byte[] pdfContent = null;

        JSONObject body = new JSONObject();

        try {
            JSONArray diagnosis_body = new JSONArray();
            String[] result = diagnosis.split("\n");
            for (String s : result) {
                JSONObject json1 = new JSONObject();
                json1.put("content", s);
                diagnosis_body.put(json1);
            }
            body.put("diagnosis", diagnosis_body);
            body.put("ecgExecuteId", patientCaseBean.getUploadId());

            //查体项目代码
            if(patientCaseBean.getCheckCaseWorkMode()== EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR){
                body.put("checkItemCode", ServerCheckItemCode.RR.getName());
            }
            else if(patientCaseBean.getCheckCaseWorkMode()== EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST){
                body.put("checkItemCode", ServerCheckItemCode.DRUG_TEST.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_6){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_6.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_9){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_9.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_15_CHILD){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_15_CHILD.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_18){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_18.getName());
            }
            else {
                //默认12导
                body.put("checkItemCode", ServerCheckItemCode.LEAD_12.getName());
            }

            body.put("submit", true);
            // With no PDF path, pdfFileEncode is left out of the body and only the diagnosis and
            // the flags are sent.
            if (!TextUtils.isEmpty(pdfFilePath)) {
                pdfContent = FileUtil.getPdfContent(pdfFilePath);
                body.put("pdfFileEncode", Base64.getEncoder().encodeToString(pdfContent));
            }
            if(patientCaseBean.getUserSign() != null){
                body.put("userSign", patientCaseBean.getUserSign());
                body.put("imageType", "png");
            }

            KLog.d("dev-a 诊断结论:",diagnosis.toString(),pdfFilePath,body);

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getUploadDiagnoseUrl(), body.toString(), new JsonResponseHandler(){

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("NetTag", "上传报告成功:" +response.toString());
                    try {
                        if(response.getInt("code") == 1){
                            String res = mContext.getString(R.string.storage_tip_upload_success);
                            callBack.callBackSuccess(res);

                        }else{
                            // This failure message is passed on exactly as the server sent it,
                            // with no fallback text here.
                            callBack.callBackFail(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        callBack.callBackFail(e.getMessage());
                    }

                    //如果正常的检测，打开 ftp
                    if ((patientCaseBean.getCheckCaseWorkMode()==null)||(patientCaseBean.getCheckCaseWorkMode()!= EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST)){
                        List<PatientCaseBean> patientCaseBeans = new ArrayList<>();
                        patientCaseBeans.add(patientCaseBean);
                        FtpManager.startUploadDataByFtpNet(patientCaseBeans);
                    }

                }

                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.i("NetTag", "上传报告失败:" +response);
                    callBack.callBackFail(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * 登陆获取权限接口
     * @param mContext
     * @param bean
     * @param callBack
     */
    @Override
    public void getPermission(Context mContext, LoginInfoBean bean,final CallBackCommon callBack){
        JSONObject body = new JSONObject();
        try {
            // The role id is sent under the key "id". The whole raw response is passed to the
            // callback without checking the code.
            body.put("id", bean.getRoleId());
            KLog.i("MyTag", "getPermission:" + body.toString());

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getPermissionUrl(), body.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("MyTag", "getPermission:" + response.toString());
                    // The callback is optional here. Both paths check it for null.
                    if (callBack != null) callBack.callBackSuccess(response);
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    if (callBack != null) callBack.callBackFail(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if(callBack != null) callBack.callBackFail(e.getMessage());
        }
    }


    /**
     * 修改密码
     *
     */
    public  void changePassword(Context mContext, String body, final CallBackCommon callBackCommon){
        // The body is sent exactly as the caller built it. This method adds no fields.
        OkHttpNetUtils.get().postJson(mContext,  SettingUtil.getChangePasswordUrl(), body, new JsonResponseHandler() {


            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                try {
                    // Code 1 passes the whole response object on. Any other code passes only the
                    // server message.
                    if(response.getInt("code") == 1){
                        callBackCommon.callBackSuccess(response);
                    }else{

                        callBackCommon.callBackFail(response.getString("message"));
                    }
                } catch (Exception e) {
                    // Catches any exception, so a missing "code" or "message" key also reaches
                    // callBackFail.
                    callBackCommon.callBackFail(e.getMessage());
                    e.printStackTrace();

                }
            }
            @Override
            public void onFailure(int statusCode, String response) {
                callBackCommon.callBackFail(response);
            }
        });

    }

    /**
     * 向服务器请求taskId,发起心电检查
     *
     */
    @Override
    public  void requestTaskId(Context mContext, PatientCaseBean bean, final CallBackCommon callBackCommon){
        JSONObject body = new JSONObject();
        try {
            body.put("executeId", bean.getUploadId());
            OkHttpNetUtils.get().postJson(mContext,  SettingUtil.getTaskIdUrl(), body.toString(), new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // On success, the task id is the string in the "data" field.
                        if(response.getInt("code") == 1){

                            String taskId = response.getString("data");
                            callBackCommon.callBackSuccess(taskId);
                        }else{
                            callBackCommon.callBackFail(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        callBackCommon.callBackFail(e.getMessage());
                    }
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    callBackCommon.callBackFail(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取群组接口
     * @param mContext
     * @param bean
     * @param callBack
     */
    @Override
    public void getGroupIds(Context mContext, final LoginInfoBean bean, final CallBackCommon callBack){
        JSONObject body = new JSONObject();
        try {
            body.put("id", bean.getRoleId());
            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getGroupIdsUrl(), body.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("MyTag", "获取GroupId返回-》onSuccess：" + response.toString());
                    try {
                        // Group ids are taken from data.groupIds and are expected to be strings.
                        // The bean is changed only when that array is not empty, and otherwise
                        // keeps its earlier groups.
                        JSONObject data = response.getJSONObject("data");
                        JSONArray groupIds = data.getJSONArray("groupIds");
                        if(groupIds != null && groupIds.length() > 0){
                            List<LoginInfoBean.GroupId> g = new ArrayList<>();
                            for(int i = 0; i < groupIds.length(); i++){
                                g.add(new LoginInfoBean.GroupId(((String)groupIds.get(i))));
                            }
                            // Results are written onto the given bean. No callback is taken, so
                            // callers read the groups from the bean later.
                            bean.setGroupIds(g);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.i("MyTag", "获取GroupId返回-》onFailure：" + response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取用户签名接口
     */
    @Override
    public void getUserSign(String uid,final CallBackCommon callback){
        try {

            JSONObject body = new JSONObject();

            body.put("id", uid);

            // This call uses the inherited context field, not a passed-in one, and the response is
            // parsed into a typed bean by Gson.
            OkHttpNetUtils.get().postJson(context, SettingUtil.getUserSignUrl(),body.toString(), new GsonResponseHandler<ResponseCardIotDataBean<UserSignBean>>() {


                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<UserSignBean> responseCardIotDataBean) {

                    // A response that is not marked succeeded reports the server message and
                    // returns before the data is read.
                    if (!responseCardIotDataBean.isSucceed()){

                        callback.callBackFail(responseCardIotDataBean.getMessage());

                        return;
                    }

                    String userSign = responseCardIotDataBean.getData().getUserSign();

                    callback.callBackSuccess(userSign);

                }

                @Override
                public void onFailure(int statusCode, String responseString) {

                    callback.callBackFail(responseString);

                }
            });


        }catch (Exception e){
            callback.callBackFail(e.getMessage());
            KLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 设置加急
     * */
    @Override
    public void changeUrgent(Context mContext, PatientCaseBean patientCaseBean, final CallBackCommon callBackCommon){
        JSONObject body = new JSONObject();
        try {
            body.put("executeId", patientCaseBean.getUploadId());
            // The urgent flag is sent as 1 or 0, not as a boolean.
            body.put("urgent", patientCaseBean.isUrgent()?1:0);

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getChangeUrgentUrl(), body.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // Only code 1 reaches the callback. Other codes and network failures are
                        // only logged, and the callback is never called for them.
                        if(response.getInt("code") == 1){
                            if(callBackCommon != null) callBackCommon.callBackSuccess(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.i("MyTag", "changeUrgent->onFailure:" + response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加患者报告区域
     */
    @Override
    public void addReportSection(Context mContext, PatientCaseBean patientCaseBean, PatientCaseBean.ReportSection reportSection, CallBackCommon callBackCommon){

        // A null body means the section request could not be built. The callback then fails with
        // an empty message and nothing is sent.
        JSONObject body = getReportSectionBody(patientCaseBean,reportSection);
        if (body==null){
            if(callBackCommon!=null){
                callBackCommon.callBackFail("");
            }
            return;
        }

        OkHttpNetUtils.get().postJson(mContext, SettingUtil.getAddReportSectionUrl(), body.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                // Any HTTP success is passed on with the raw response. The server code is left for
                // the caller to check.
                if (callBackCommon != null) {
                    callBackCommon.callBackSuccess(response);
                }

            }
            @Override
            public void onFailure(int statusCode, String response) {
                if(callBackCommon != null) callBackCommon.callBackFail(response);
            }
        });

    }

    /**
     * 删除报告某一区域
     */
    @Override
    public void deleteReportSection(Context mContext, PatientCaseBean patientCaseBean, PatientCaseBean.ReportSection reportSection, CallBackCommon callBackCommon){
        // Uses the same body builder as addReportSection, so add and delete send the same fields
        // to different URLs.
        JSONObject body = getReportSectionBody(patientCaseBean,reportSection);
        if (body==null){
            if(callBackCommon!=null){
                callBackCommon.callBackFail("");
            }
            return;
        }

        OkHttpNetUtils.get().postJson(mContext,SettingUtil.getDeleteReportSectionUrl(), body.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                if (callBackCommon != null) {
                    callBackCommon.callBackSuccess(response);
                }
            }
            @Override
            public void onFailure(int statusCode, String response) {
                if(callBackCommon != null) callBackCommon.callBackFail(response);
            }
        });
    }


}
