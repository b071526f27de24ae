/*
 * Builds the server endpoint addresses the app requests, as static methods that keep no state of
 * their own. Apart from the two methods named last, each method reads the base address from
 * SettingManager.getInstance() at call time and appends a fixed path, so a changed server setting
 * applies at the next call. Most builders branch on the statically imported CARDIOT flag. When it
 * is true they return smart_device, platform, auth or dfs paths; otherwise they usually return an
 * api/v1 path, the bare base address, or in a few cases an empty string. getTestServerUrl builds a
 * version-check address from a caller-given host and port, and getCheckUpgradeType turns the app
 * variant, screen flag and mode into a numeric upgrade type.
 */
package com.main.utils;

import android.text.TextUtils;

import com.lib.common.util.RegularUtil;
import com.lib.common.util.log.KLog;
import com.taltarex.entity.dictionary.VersionConfigEnum;
import com.taltarex.manager.SettingManager;

import static com.lib.common.util.Setting.CARDIOT;

/**
 * 设置工具类
 *
 */
public class SettingUtil {
    /**
     * 获取登录URL
     *
     * @return url
     */
    public static String getLoginUrl() {
        // The "%s/%s" format inserts exactly one slash, so base B yields B/api/v1/Account/Login. A
        // base that already ends in a slash gives a double slash, and a null base is formatted as
        // the text "null".
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String LOGINURL = "";
        // The statically imported CARDIOT flag picks the path family for this call: the
        // smart_device auth login path when true, Account/Login when false.
        if (CARDIOT) {
            LOGINURL = String.format("%s/%s", BASE_URL, "api/auth/v1/account/third/smart_device/login");
        } else {
            LOGINURL = String.format("%s/%s", BASE_URL, "api/v1/Account/Login");

        }
        return LOGINURL;
    }

    /**
     * 查询服务配置信息
     *
     * @return url
     */
    public static String getServicesInfo() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String GETSERVICES = "";
        // Both branches build the same getServicesInfo path, so the result does not depend on
        // CARDIOT.
        if (CARDIOT) {
            GETSERVICES = String.format("%s/%s", BASE_URL, "api/platform/v1/system_setting/getServicesInfo");
        } else {
            GETSERVICES = String.format("%s/%s", BASE_URL, "api/platform/v1/system_setting/getServicesInfo");
        }
        return GETSERVICES;
    }

    /**
     * 更新预约单其他信息
     */

    public static String getUpdateAppointmentOtherInfoUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        // No CARDIOT check is made here: with base B the result is
        // B/api/platform/v1/third/appointment/update in either mode.
        String GET_STATUS_UPDATE = String.format("%s/%s", BASE_URL, "api/platform/v1/third/appointment/update");
        return GET_STATUS_UPDATE;
    }

    /**
     * 获取用户签名
     *
     * @return url
     */
    public static String getUserSignUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String GotUserSign = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/get/sign");
        return GotUserSign;
    }

    /**
     * 查询心电仪状态
     *
     * @return url
     */
    public static String getQueryStatusUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        // The initial empty string is always overwritten, because the if/else assigns a value in
        // both branches.
        String GETSTATUS = "";
        if (CARDIOT) {
            GETSTATUS = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/download/ecgstatus_with_executeId");
        } else {
            GETSTATUS = String.format("%s/%s", BASE_URL, "api/v1/EcgTest/QueryStatus");
        }
        return GETSTATUS;
    }


    /**
     * 查询预约单
     *
     * @return url
     */
    public static String getOrderListUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        String OrderList_URL = "";
        // This debug log does not affect the result. The work/list path is returned whether or not
        // CARDIOT is set.
        KLog.d("getOrderListUrl");
        OrderList_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/work/list");
        return OrderList_URL;
    }

    /**
     * 获取预约单列表
     *
     * @return url
     */
    public static String getOrderListUrl2() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        // getOrderListUrl uses the smart_device work/list path, whereas this method uses the
        // platform appointment list path; neither one consults CARDIOT.
        String OrderList_URL = String.format("%s/%s", BASE_URL, "api/platform/v1/third/appointment/list");
        return OrderList_URL;
    }

    /**
     * 删除病例
     *
     * @return url
     */
    public static String getDeletePatientCaseUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String DeleteOrder_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/ecgtest/delete");
        return DeleteOrder_URL;
    }

    /**
     * 删除预约单
     *
     * @return url
     */
    public static String getDeleteOrderUrl2() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String DeleteOrder_URL = String.format("%s/%s", BASE_URL, "api/platform/v1/third/appointment/delete");
        return DeleteOrder_URL;
    }

    /**
     * 创建预约单
     *
     * @return url
     */
    public static String getCreateOrderUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        // The "%s%s" format with an empty second argument returns the base address unchanged: base
        // B gives B, with no slash or path appended.
        String CreateOrder_URL = String.format("%s%s", BASE_URL, "");
        return CreateOrder_URL;
    }

    /**
     * Returns the platform smart_device appointment/get path under the base address in both modes,
     * since no CARDIOT check is made.
     */
    public static String getOrderDetailUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String orderDetail_URL = String.format("%s/%s", BASE_URL, "api/platform/v1/third/smart_device/appointment/get");
        return orderDetail_URL;
    }

    /**
     * 下载结果XML文件
     *
     * @return url
     */
    public static String getResultXmlUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String ResultXml_URL = "";

        if (CARDIOT) {
            ResultXml_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/download/data");
        } else {

            ResultXml_URL = String.format("%s/%s", BASE_URL, "api/v1/EcgTest/Operation/GetResultXml");
        }
        return ResultXml_URL;
    }


    /**
     * 获取病例管理
     *
     * @return url
     */
    public static String getPatientCaseListUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String PatientCase_URL = "";
        if (CARDIOT) {
            PatientCase_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/ecgtest/list");
        } else {
            PatientCase_URL = String.format("%s/%s", BASE_URL, "api/v1/EcgTest/List4Client");
        }
        // Logs the full computed address at info level under the "MyTag" tag before returning it.
        KLog.i("MyTag", "获取病例管理列表:" + PatientCase_URL);
        return PatientCase_URL;
    }

    /**
     * 下载心电数据
     *
     * @return url
     */
    public static String getDownloadEcgDataUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String Download_URL = "";
        if (CARDIOT) {
            Download_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/download/wavedata");
        } else {
            Download_URL = String.format("%s/%s", BASE_URL, "api/v1/EcgTest/Operation/Download");
        }
        return Download_URL;
    }

    /**
     * 拓展模块 下载波形数据
     *
     * @return url
     */
    public static String getDownloadLeadExtendEcgDataUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String Download_URL = "";
        if (CARDIOT) {
            // In non-CARDIOT mode this returns the same EcgTest/Operation/Download path as
            // getDownloadEcgDataUrl. Only CARDIOT mode switches to the wavedata/add path.
            Download_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/download/wavedata/add");
        } else {
            Download_URL = String.format("%s/%s", BASE_URL, "api/v1/EcgTest/Operation/Download");
        }
        return Download_URL;
    }

    /**
     * 下载拓展模块生成的分析结果
     *
     * @return url
     */
    public static String getDownLoadLeadExtendAnalySisResult() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String Download_URL = "";
        // There is no else branch, so when CARDIOT is false the method returns an empty string
        // rather than a base-relative address.
        if (CARDIOT) {
            Download_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/download/data/add");
        }
        return Download_URL;
    }


    /**
     * Returns the upload/revision path when CARDIOT is true and an empty string otherwise.
     * getUploadRevision builds the same CARDIOT path but falls back to the bare base address
     * instead.
     */
    public static String getLocalModePatientUpdateUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String patinet_upDate = "";
        if (CARDIOT) {
            patinet_upDate = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/upload/revision");
        }
        return patinet_upDate;
    }


    /**
     * Same shape as getLocalModePatientUpdateUrl: update/measurements under the base when CARDIOT
     * is true, an empty string when it is false.
     */
    public static String getMeasureMentsChangedUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String patinet_upDate = "";
        if (CARDIOT) {
            patinet_upDate = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/update/measurements");
        }
        return patinet_upDate;
    }

    /**
     * AI 校验匹配
     *
     * @return url
     */
    public static String getCheckMatchUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String CheckMatch_URL = "";
        // Always uses the EcgTest AIAnalysis CheckMatch path; CARDIOT is not consulted.
        CheckMatch_URL = String.format("%s/%s", BASE_URL, "api/v1/EcgTest/AIAnalysis/CheckMatch");
        return CheckMatch_URL;
    }


    /**
     * 查询HIS病历
     *
     * @return url
     */
    public static String getHisMedical() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String getHis_URL = "";
        // Both branches yield the same his/medical path, so the mode flag has no effect on the
        // result.
        if (CARDIOT) {
            getHis_URL = String.format("%s/%s", BASE_URL, "api/platform/v1/his/medical");
        } else {
            getHis_URL = String.format("%s/%s", BASE_URL, "api/platform/v1/his/medical");

        }
        return getHis_URL;
    }


    /**
     * 上传患者信息
     *
     * @return url
     */
    public static String getReceiverAddUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String ReceiverAdd_URL = "";
        if (CARDIOT) {
            ReceiverAdd_URL = String.format("%s/%s", BASE_URL, "api/platform/v1/third/patient/add");
        } else {

            // Non-CARDIOT mode targets the Patient/ReceiverAdd path, while CARDIOT mode targets
            // the platform third/patient/add path.
            ReceiverAdd_URL = String.format("%s/%s", BASE_URL, "api/v1/Patient/ReceiverAdd");
        }
        return ReceiverAdd_URL;
    }


    /**
     * 更新患者信息
     *
     * @return url
     */
    public static String getUpdatePatientInfoUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String UpdatePatientInfo_URL = "";
        if (CARDIOT) {
            UpdatePatientInfo_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/patient/update");
        } else {

            UpdatePatientInfo_URL = String.format("%s/%s", BASE_URL, "api/v1/EcgTest/Operation/UpdatePatientInfo");
        }
        return UpdatePatientInfo_URL;
    }

    /**
     * 上传心电波形数据
     *
     * @return url
     */
    public static String getUploadUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String Upload_URL = "";
        if (CARDIOT) {
            Upload_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/upload/data");
        } else {
            Upload_URL = String.format("%s/%s", BASE_URL, "api/v1/EcgTest/AIAnalysis/Upload");
        }
        return Upload_URL;
    }

    /**
     * 拓展模块上传心电波形数据
     *
     * @return url
     */
    public static String getNewUpLoadUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String Upload_URL = "";
        if (CARDIOT) {
            // This differs from getUploadUrl only in CARDIOT mode, where it uses data/add instead
            // of data; otherwise both return the AIAnalysis/Upload path.
            Upload_URL = String.format("%s/%s", BASE_URL, "api/garmeVex/v1/third/smart_device/upload/data/add");
        } else {
            Upload_URL = String.format("%s/%s", BASE_URL, "api/v1/EcgTest/AIAnalysis/Upload");
        }
        return Upload_URL;
    }


    /**
     * 校验设备
     *
     * @return url
     */
    public static String getCheckDeviceUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        // A single platform check/device path, independent of CARDIOT.
        String CheckDevice_URL = String.format("%s/%s", BASE_URL, "api/platform/v1/third/check/device");
        return CheckDevice_URL;
    }

    /**
     * 检查升级
     *
     * @return url
     */
    public static String getOfficialUpgradeUrl() {
        // Builds exactly the same address as getCheckUpgradeUrl for both values of CARDIOT.
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String CheckUpgrade_URL = "";
        if (CARDIOT) {
            CheckUpgrade_URL = String.format("%s/%s", BASE_URL, "api/platform/v1/third/check/version");
        } else {
            CheckUpgrade_URL = String.format("%s/%s", BASE_URL, "api/v1/appversion/CheckVersion");
        }
        return CheckUpgrade_URL;
    }

    /**
     * 检查升级
     *
     * @return url
     */
    public static String getCheckUpgradeUrl() {
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        String CheckUpgrade_URL = "";
        if (CARDIOT) {
            CheckUpgrade_URL = String.format("%s/%s", BASE_URL, "api/platform/v1/third/check/version");
        } else {
            CheckUpgrade_URL = String.format("%s/%s", BASE_URL, "api/v1/appversion/CheckVersion");
        }
        return CheckUpgrade_URL;
    }

    /**
     * 测试服务器检查升级
     *
     * @return url
     */
    public static String getTestServerUrl(String host, String port, boolean isCardiot) {
        RegularUtil.checkIsIp(host);
        // The port is appended only when it is non-empty, and TextUtils.isEmpty treats null and ""
        // alike. Host h with port 8080 becomes h:8080; a null or empty port leaves the host as
        // given.
        if (!TextUtils.isEmpty(port)) {
            host = String.format("%s:%s", host, port);
        }
        String CheckUpgrade_URL;
        // The caller's isCardiot argument is used instead of the CARDIOT flag, so either path
        // family can be built. No scheme is prepended. Example: host h, port 8080 and true give
        // h:8080/api/platform/v1/third/check/version.
        if (isCardiot) {
            CheckUpgrade_URL = String.format("%s/%s", host, "api/platform/v1/third/check/version");
        } else {
            CheckUpgrade_URL = String.format("%s/%s", host, "api/v1/appversion/CheckVersion");
        }
        return CheckUpgrade_URL;
    }

    /**
     * Picks a numeric upgrade type from the app version variant, Const.BIG_SCRREN and isCardiot.
     * The isCardiot branches yield codes from 11000001 to 11000006 and the others yield 3 to 8,
     * and in each pair the big-screen value is the higher one.
     */
    public static int getCheckUpgradeType(boolean isCardiot) {
        // Stays 0 when the mapped variant matches none of the three cases, because the switch has
        // no default.
        int upgradeType = 0;
        // 按序号映射到 VersionConfigEnum.AppVersion
        VersionConfigEnum.AppVersion currentVersion = VersionConfigEnum.AppVersion.values()[Const.appVersion.ordinal()];
        switch (currentVersion) {
            case VERSION_ALL:
                if (isCardiot) {
                    upgradeType = Const.BIG_SCRREN ? 11000004 : 11000001;
                } else {
                    upgradeType = Const.BIG_SCRREN ? 6 : 3;
                }
                break;
            case VERSION_AI_NO_LOACAL:
                if (isCardiot) {
                    // Example: VERSION_AI_NO_LOACAL with isCardiot true and BIG_SCRREN false gives
                    // 11000002; with isCardiot false and BIG_SCRREN true it gives 7.
                    upgradeType = Const.BIG_SCRREN ? 11000005 : 11000002;
                } else {
                    upgradeType = Const.BIG_SCRREN ? 7 : 4;
                }
                break;
            case VERSION_ALL_ENGLISH_ONLY_GLASSGO:
                if (isCardiot) {
                    upgradeType = Const.BIG_SCRREN ? 11000006 : 11000003;
                } else {
                    upgradeType = Const.BIG_SCRREN ? 8 : 5;
                }
                break;
        }
        return upgradeType;
    }


    /**
     * 用户发起检测
     *
     * @return url
     */
    public static String getCreateCheckUrl() {

        String createCheck_url = "";

        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        if (CARDIOT) {
            KLog.d("getCreateCheckUrl");
            // From here on, builders join base and path with + instead of String.format, so each
            // path literal carries its own leading slash. The result text matches what the "%s/%s"
            // form would give.
            createCheck_url = BASE_URL + "/api/garmeVex/v1/third/smart_device/ecgtest/create";
        } else {
            // Appending the base to the empty string makes the non-CARDIOT result equal to the
            // base address itself, or "null" if the base is null.
            createCheck_url += BASE_URL;
        }

        return createCheck_url;
    }

    /**
     * 上传 ecg 接口
     *
     * @return url
     */

    public static String getUploadEcgUrl() {
        String uploadEcg_url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();
        if (CARDIOT) {
            uploadEcg_url = BASE_URL + "/api/garmeVex/v1/third/smart_device/upload/ecg/data";
        } else {
            // As in getCreateCheckUrl, non-CARDIOT mode returns just the base address.
            uploadEcg_url += BASE_URL;
        }

        return uploadEcg_url;
    }

    /**
     *  锁定
     * @return url
     */
    public static String getLockPatientCaseUrl(){
        String lock_url = "";
        String BASE_Url = SettingManager.getInstance().getBaseUrl();
        if (CARDIOT){
            // Lock and unlock use the sibling paths smart_device/lock and smart_device/unlock. In
            // non-CARDIOT mode both return the bare base address, so the two URLs are then
            // identical.
            lock_url = BASE_Url + "/api/garmeVex/v1/third/smart_device/lock";
        }else{
            lock_url = BASE_Url;
        }

        return lock_url;
    }

    /**
     * 解锁
     * @return url
     */
    public static String getUnLockPatientCaseUrl(){
        String unLock_url = "";
        String BASE_Url = SettingManager.getInstance().getBaseUrl();
        if (CARDIOT){
            unLock_url = BASE_Url + "/api/garmeVex/v1/third/smart_device/unlock";
        }else{
            unLock_url = BASE_Url;
        }

        return unLock_url;
    }


    /**
     * 诊断信息上传
     *
     * @return url
     */
    public static String getUploadDiagnoseUrl() {

        String upload_diagnose_url = "";

        String BASE_URL_3 = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            upload_diagnose_url = BASE_URL_3 + "/api/garmeVex/v1/third/smart_device/result/save";
        } else {
            upload_diagnose_url = BASE_URL_3;
        }

        return upload_diagnose_url;
    }

    /**
     * 拓展模块 诊断信息上传
     *
     * @return url
     */
    public static String getUploadLeadExtendDiagnoseUrl() {

        String leadExtend_Upload_diagnose_url = "";
        String BASE_URL_3 = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            // The lead-extend variant inserts add/ before result/save and otherwise mirrors
            // getUploadDiagnoseUrl, including the fallback to the base address.
            leadExtend_Upload_diagnose_url = BASE_URL_3 + "/api/garmeVex/v1/third/smart_device/add/result/save";
        } else {
            leadExtend_Upload_diagnose_url = BASE_URL_3;
        }

        return leadExtend_Upload_diagnose_url;
    }


    /**
     * 获取权限
     *
     * @return url
     */
    public static String getPermissionUrl() {
        String permissionUrl = "";
        String BASE_URL_3 = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            // Permission, password change and group lookup use the auth account path family, like
            // login, rather than the ECG smart_device paths.
            permissionUrl = BASE_URL_3 + "/api/auth/v1/account/third/smart_device/account/permission";
        } else {
            // Unlike the neighbouring builders, the non-CARDIOT fallback here appends a trailing
            // slash, giving B/ for base B.
            permissionUrl = BASE_URL_3 + "/";
        }
        return permissionUrl;
    }

    /**
     * 修改密码
     *
     * @return url
     */
    public static String getChangePasswordUrl() {
        String changePasswordUrl = "";
        String BASE_URL_3 = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            changePasswordUrl = BASE_URL_3 + "/api/auth/v1/account/third/smart_device/personal/update_password";
        } else {
            changePasswordUrl = BASE_URL_3;
        }

        return changePasswordUrl;
    }

    /**
     * Returns the get_task_id path in CARDIOT mode and the bare base address otherwise.
     */
    public static String getTaskIdUrl() {
        String taskIdUrl = "";
        String BASE_URL_3 = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            taskIdUrl = BASE_URL_3 + "/api/garmeVex/v1/third/smart_device/get_task_id";
        } else {
            taskIdUrl = BASE_URL_3;
        }

        return taskIdUrl;
    }

    public static String getGroupIdsUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            url = BASE_URL + "/api/auth/v1/account/third/smart_device/get_groups";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getChangeUrgentUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/urgent";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getAddReportSectionUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/section/add";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getDeleteReportSectionUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/section/remove";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    /**
     * Builds the same CARDIOT path as getLocalModePatientUpdateUrl, but falls back to the base
     * address instead of an empty string.
     */
    public static String getUploadRevision() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/upload/revision";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getReplaceCaseUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            // The recapture path sits directly under smart_device; non-CARDIOT mode returns the
            // base address unchanged.
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/recapture";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    /******************************** 解析上传服务URL START ********************************** */

    public static String getDrugTestUploadConfigUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            // Config, finish and finish/all use the ecgdata/upload prefix and differ only in their
            // final segments. In non-CARDIOT mode each builder in this group returns the bare base
            // address.
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/ecgdata/upload/config";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getDrugTestUploadTransferUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            // Transfer goes to the dfs file service rather than the garmeVex service, unlike the
            // config and finish steps.
            url = BASE_URL + "/api/dfs/v1/file/upload/transfer";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getDrugTestUploadFinishUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/ecgdata/upload/finish";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getDrugTestUploadFinishAllUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            // finish/all extends the finish path by one segment, so base B gives
            // B/api/garmeVex/v1/third/smart_device/ecgdata/upload/finish/all.
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/ecgdata/upload/finish/all";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getDrugTestDetailAllUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            // detail/all sits directly under smart_device, outside the ecgdata prefix used by the
            // builders around it.
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/detail/all";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getDrugTestDownloadConfigUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/ecgdata/download/config";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getDrugTestDownloadTransferUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            // The download side follows the same split as upload: transfer goes through the dfs
            // file download path, while config and finish use ecgdata/download under smart_device.
            url = BASE_URL + "/api/dfs/v1/file/download/transfer";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    public static String getDrugTestDownloadFinishUrl() {
        String url = "";
        String BASE_URL = SettingManager.getInstance().getBaseUrl();

        if (CARDIOT) {
            url = BASE_URL + "/api/garmeVex/v1/third/smart_device/ecgdata/download/finish";
        } else {
            url = BASE_URL;
        }

        return url;
    }

    /******************************** 解析上传服务URL END ********************************* */
}
