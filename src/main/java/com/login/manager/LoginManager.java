/*
 * Holds the app's login session in one shared manager: the current LoginInfoBean, the device info
 * and flags for logged-in, offline and emergency use. login posts the credentials as JSON to the
 * login URL, with one of two body shapes chosen by Setting.CARDIOT, and parses the reply with Gson
 * into the session bean. A successful reply then either builds gateway session data straight from
 * the response or asks RemoteDiagnosisManager to check the device before the user and token are
 * saved. The fixed default account skips that flow and goes to gateWayLogin, which starts from a
 * preset bean and lays the server's office data over it. The last credentials are kept as one
 * Base64 string under a single AppConfig key, and loginTimeout reads them back to log in again.
 */
package com.login.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.zalvanor.activity.AppStartActivity;
import com.beldenex.entity.CardIotDeviceInfo;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.Http.util.ResponseDataBean;
import com.lib.common.util.Setting;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ParcelableUtil;
import com.lib.common.utils.ThreadManager;
import com.login.fragment.UserLoginDialog;
import com.login.newentity.LoginInfoBean;
import com.main.activity.MainActivity;
import com.main.utils.Const;
import com.main.utils.SettingUtil;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.VersionConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all session state in instance fields that the anonymous HTTP and device-check callbacks
 * change directly. Callers should reach it through getInstance rather than keep their own
 * reference across destroy.
 */
public class LoginManager {
    /**
     * 网关默认地址、端口、账号及密码
     */
    private static final String DEFAULT_IP = "192.168.22.1";
    private static final String DEFAULT_PORT = "81";
    /**
     * login compares the user name with this account, and the password with DEFAULT_PASSWORD,
     * before any hashing, and sends a match to gateWayLogin. isGateWayLogin tests the session
     * bean's user name against it, and gateWayLogin also uses it as the key in the
     * historical-users map.
     */
    private static final String DEFAULT_ACCOUNT = "WangGuanLePu";
    private static final String DEFAULT_PASSWORD = "+";
    /**
     * Created on the first getInstance call and cleared by destroy, so the next getInstance
     * returns a new manager with every field back at its default.
     */
    private static volatile LoginManager instance;
    /**
     * Null when nobody is logged in. In versions other than VERSION_AI_NO_LOACAL, a failed login
     * stores an empty bean here, so a non-null value does not prove a real user; checkNetLogin
     * checks the user ID for that reason.
     */
    private LoginInfoBean loginInfoBean;
    private CardIotDeviceInfo deviceInfo;
    //是否为急救页面：true 急救用户
    private boolean isEmergencyUseMode = false;//是否为急救模式
    /**
     * Set true on a real success and also, outside VERSION_AI_NO_LOACAL, on network, JSON and
     * device-check failures, so it is a looser test than checkNetLogin.
     */
    private boolean isLogin = false;
    /**
     * The two gateway paths reset this to false; nothing else here sets it except the setter.
     */
    private boolean isOfflineLogin = false;//是否离线登录

    /**
     * Creates the manager lazily on first use; init does nothing, so the fields start at null and
     * false.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void init() {
    }

    /**
     * Drops only the static reference; any caller still holding the old object keeps its state.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * @return 是否已经登录
     */
    public boolean checkNetLogin() {
        // True only when a bean exists and its user ID is non-empty. The empty bean stored after a
        // failed request therefore gives false, even when checkLogin gives true.
        if (loginInfoBean == null
                || TextUtils.isEmpty(loginInfoBean.getUserID())) {
            return false;
        }
        return true;
    }

    public CardIotDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(CardIotDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Returns the raw flag, which can be true after a failed request (see isLogin).
     */
    public boolean checkLogin() {
        return isLogin;
    }

    /**
     * 是否允许登录
     */
    public boolean checkCanLogin() {
        //时间戳用于判断是否重置登录状态
        long time = AppConfig.getConfigLong(BaseApplication.getInstance(),
                "appConfigLoginOverErrorTimesTimeStamp", System.currentTimeMillis());
        //连续登录失败的次数
        int times = AppConfig.getConfigInt(BaseApplication.getInstance(),
                "appConfigLoginNetErrorTimes", 0);
        //登录失败大于5，且当前时间戳时间距离10min以上则允许登录
        if (times < 5) {
            // With fewer than five recorded failures, login is always allowed, whatever the time
            // stamp holds; this method only reads the two keys and never writes them.
            return true;
        } else {
            // If the stamp key is missing, its default is the current time, so with five or more
            // failures the gap is about zero and login is refused.
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - time;
            // Example: 6 failures and a stamp 11 minutes old give a gap of 660000 ms, which
            // exceeds 600000, so login is allowed; a stamp 9 minutes old gives 540000, so it is
            // refused.
            return diffTime > 10 * 60 * 1000;
        }
    }

    /**
     * 获取可管理的机构集合
     *
     * @return 数组
     */
    public List<LoginInfoBean.Office> getOfficeList() {
        // Returns null rather than an empty list when there is no bean or no office list, so
        // callers must check for null.
        if (loginInfoBean != null &&
                loginInfoBean.getOffices() != null) {
            return loginInfoBean.getOffices();
        }
        return null;
    }

    /**
     * 获取officeId
     *
     * @return officeId
     */
    public String getOfficeId() {
        // Returns an empty string, never null, when there is no bean or its office ID is empty;
        // getUserID below follows the same rule.
        if (loginInfoBean != null && !TextUtils.isEmpty(loginInfoBean.getOfficeId())) {
            return loginInfoBean.getOfficeId();
        }
        return "";
    }

    public String getUserID() {
        return loginInfoBean != null && !TextUtils.isEmpty(loginInfoBean.getUserID()) ?
                loginInfoBean.getUserID() : "";
    }

    public LoginInfoBean getLoginInfoBean() {
        return loginInfoBean;
    }

    public void setLoginInfoBean(LoginInfoBean loginInfoBean) {
        this.loginInfoBean = loginInfoBean;
    }

    //初始化 账号和密码
    public void initLoginUserConfig(Context context) {
        // Overwrites the stored credentials with a blank name and password. After this,
        // loginTimeout will not log in again, because it needs both to be non-empty.
        LoginInfoBean bean = new LoginInfoBean();
        bean.setUserName("");
        bean.setPassword("");
        writeConfigLoginUserConfig(context, bean);
    }

    /**
     * 登出
     */
    public void loginOut(final Activity activity, boolean mLoginIsExpired) {

        // In this app version, logout fully resets the session and goes back to the login page,
        // whatever mLoginIsExpired says, then returns early.
        if (Const.appVersion == VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL) {
            // Demo mode is switched off and the config is written to storage before the session is
            // cleared.
            if (SettingManager.getInstance().isDemoMode()) {
                ConfigBean configBeanTemp = SettingManager.getInstance().
                        getConfigBeanTemp();
                configBeanTemp.getSystemSettingBean().setDemoMode(SystemSettingConfigEnum.DemoMode.
                        DEMOMODE_CLOSE);
                SettingManager.getInstance().newWriteConfig(activity, configBeanTemp);
            }
            setLoginInfoBean(null);
            setLogin(false);
            Setting.APP_TOKEN = "";
            // The login page is started first; other activities are closed only after the delay
            // below.
            CommonActivity.startCommonActivity(activity, PageEnum.LOGIN, null);
            initLoginUserConfig(activity);
            // After 500 ms, finishNotLastActivity closes every activity except the last stack
            // entry and any MainActivity or AppStartActivity.
            BaseApplication.
                    commonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishNotLastActivity();
                }
            }, 500);
            return;
        }
        // For an expired session, only the re-login dialog is shown; the session fields, token and
        // stored credentials are left as they are.
        if (mLoginIsExpired) {
            new UserLoginDialog(activity).show();
        } else {
            // For a plain logout, the flag is cleared, the stored credentials are blanked, the
            // token is emptied and the bean is dropped. Observers are then told through
            // "notify_login_status_changed".
            getInstance().setLogin(false);
            LoginInfoBean infoBean = new LoginInfoBean();
            infoBean.setUserName("");
            infoBean.setPassword("");
            writeConfigLoginUserConfig(activity, infoBean);
            Setting.APP_TOKEN = "";
            //在末登陆的情况下 将诊断模式置为本地测量
            SettingManager.getInstance()
                    .getConfigBeanTemp()
                    .getSystemSettingBean()
                    .setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
            LoginManager.getInstance().setLoginInfoBean(null);
            ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
        }
    }

    /**
     * java.util.Stack indexes from the bottom, so the loop stops before size()-1 and spares the
     * top entry. It skips null entries and MainActivity or AppStartActivity instances, and does
     * nothing when the stack holds one entry or none.
     */
    public void finishNotLastActivity() {
        Stack<Activity> activityStack = ActivityManager.
                getInstance().getAllActivity();
        // 遍历所有的activity，如果activity为空则直接跳过
        if (activityStack.size() > 1) {
            for (int i = 0; i < activityStack.size() - 1; i++) {
                if (activityStack.get(i) == null) {
                    continue;
                }
                // 遍历所有的activity为不为main就让他finish掉
                if (!(activityStack.get(i) instanceof MainActivity || activityStack.get(i) instanceof AppStartActivity)) {
                    activityStack.get(i).finish();
                }
            }
        }
    }

    /**
     * Same filter as finishNotLastActivity, but the loop also covers the top entry. The size() > 1
     * guard still means a lone activity is never finished, even if it is not a main or start
     * activity.
     */
    public static void finishNotMainActivity() {
        Stack<Activity> activityStack = ActivityManager.
                getInstance().getAllActivity();
        // 遍历所有的activity，如果activity为空则直接跳过
        if (activityStack.size() > 1) {
            for (int i = 0; i < activityStack.size(); i++) {
                if (activityStack.get(i) == null) {
                    continue;
                }
                // 遍历所有的activity为不为main就让他finish掉
                if (!(activityStack.get(i) instanceof MainActivity || activityStack.get(i) instanceof AppStartActivity)) {
                    activityStack.get(i).finish();
                }
            }
        }
    }

    /**
     * 写账号和密码
     *
     * @param context
     * @param loginInfoBean
     */
    public void writeConfigLoginUserConfig(Context context, LoginInfoBean loginInfoBean) {
        // Parcels the whole bean, encodes the bytes as Base64 and stores them under
        // "appConfigLoginUserConfig". readConfigLoginUserConfig must undo these steps in reverse
        // order with the same parcel layout.
        AppConfig.setConfig(context,
                "appConfigLoginUserConfig",
                EncodeBase64.encode(ParcelableUtil.marshall(loginInfoBean)));
    }

    /**
     * 读 账号和密码
     *
     * @param context
     * @return
     */
    public LoginInfoBean readConfigLoginUserConfig(Context context) {
        // Reads the key back, falling back to an empty string, then Base64-decodes it and
        // unmarshalls it into a Parcel.
        Parcel parcel = ParcelableUtil.unmarshall(EncodeBase64.decode(AppConfig.getConfigString(context,
                "appConfigLoginUserConfig", "")));
        // The bean is rebuilt through LoginInfoBean.CREATOR, so its read order has to match the
        // order the bean writes itself into a parcel.
        return LoginInfoBean.CREATOR.createFromParcel(parcel);
    }


    public boolean isEmergencyUseMode() {
        return isEmergencyUseMode;
    }

    /**
     * Returns true only when the diagnostic mode is NET_MODE, Setting.CARDIOT is on, the case is
     * non-null and not yet diagnosed, and the session's group ID list is null or empty. Example:
     * an undiagnosed case with an empty list gives true; one group ID gives false.
     */
    public boolean isNurseAccout(PatientCaseBean patientCaseBean) {
        if (SettingManager.getInstance().
                getConfigBeanTemp().
                getSystemSettingBean().
                getDiagnosticMode() ==
                SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
            if (Setting.CARDIOT) {
                if (patientCaseBean == null ||
                        patientCaseBean.getDiagnosticStateEnum() ==
                                DiagnosticStateEnum.DIAGNOSTIC_YES) {
                    return false;
                } else {
                    List<LoginInfoBean.GroupId> list = getInstance().
                            getLoginInfoBean().getGroupIds();
                    if (list != null && list.size() != 0) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void setEmergencyUseMode(boolean emergencyUseMode) {
        isEmergencyUseMode = emergencyUseMode;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isOfflineLogin() {
        return isOfflineLogin;
    }

    public void setOfflineLogin(boolean offlineLogin) {
        isOfflineLogin = offlineLogin;
    }

    /**
     * Re-logs in with the stored credentials when both the name and the password are non-empty.
     * The request runs through ThreadManager with a callback that ignores the result, so only this
     * manager's fields and the saved config change.
     */
    public void loginTimeout() {
        KLog.d("LoginTag", "loginTimeout");
        LoginInfoBean loginInfoBean = getInstance().readConfigLoginUserConfig(BaseApplication.getInstance());
        // When a password is stored but the name is empty, the second branch does nothing.
        if (!TextUtils.isEmpty(loginInfoBean.getPassword()) &&
                !TextUtils.isEmpty(loginInfoBean.getUserName())) {
            ThreadManager.
                    execute(() ->
                            login(loginInfoBean.getUserName(),
                                    loginInfoBean.getPassword(),
                                    new CallBackCommon() {
                                        @Override
                                        public void callBackSuccess(Object callbackData) {
                                        }

                                        @Override
                                        public void callBackFail(Object callbackData) {

                                        }
                                    }));
        } else if (!TextUtils.isEmpty(loginInfoBean.getPassword()) &&
                TextUtils.isEmpty(loginInfoBean.getUserName())) {
        }
    }


    /**
     * Gets its result through callBack only. Each reply path ends in either callBackSuccess or
     * callBackFail, and sets loginInfoBean, isLogin and Setting.APP_TOKEN along the way.
     */
    public void login(String userName, String password, final CallBackCommon callBack) {

        // The default-account check uses the plain password, so this comparison must come before
        // any hashing.
        if (DEFAULT_ACCOUNT.equals(userName) && DEFAULT_PASSWORD.equals(password)) {
            gateWayLogin(userName, password, callBack);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Without CARDIOT, the body carries appKey, userName, the MD5 of the password as
            // pwdMd5, and selectRole 0. With CARDIOT it carries only account and the MD5 password.
            if (!Setting.CARDIOT) {
                jsonObject.put("appKey", Setting.getAppKey());
                jsonObject.put("userName", userName);
                jsonObject.put("pwdMd5", EncodeMD5.getMd5(password));
                jsonObject.put("selectRole", 0);
            } else {
                jsonObject.put("account", userName);
                jsonObject.put("password", EncodeMD5.getMd5(password));
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were put before it.
            e.printStackTrace();
        }
        OkHttpNetUtils.get().postJson(null, SettingUtil.getLoginUrl(),
                jsonObject.toString(), new JsonResponseHandler() {
                    @Override
                    public void onFailure(int errorId, String errorString) {
                        // On a network failure, this app version clears the session. Other
                        // versions mark the user logged in with an empty bean, so checkLogin gives
                        // true but checkNetLogin gives false. The caller is told of failure either
                        // way.
                        if (Const.appVersion == VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL) {
                            loginInfoBean = null;
                            isLogin = false;
                        } else {
                            isLogin = true;
                            getInstance().setLoginInfoBean(new LoginInfoBean());
                        }
                        callBack.callBackFail(errorString);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        boolean succeed = false;
                        Gson gson = new Gson();

                        // The CARDIOT reply is parsed as ResponseCardIotDataBean. On success the
                        // token goes into Setting.APP_TOKEN at once, and the first role's ID
                        // becomes roleId; for example, roles [A, B] give roleId A.
                        if (Setting.CARDIOT) {
                            ResponseCardIotDataBean<LoginInfoBean> dataBean =
                                    gson.fromJson(response.toString(),
                                            new TypeToken<ResponseCardIotDataBean<LoginInfoBean>>() {
                                            }.getType());
                            succeed = dataBean.isSucceed();
                            if (!dataBean.isSucceed()) {
                                loginInfoBean = null;
                                callBack.callBackFail(dataBean.getMessage());
                            } else {
                                loginInfoBean = dataBean.getData();
                                //request  header 头部中需保存此token;
                                Setting.APP_TOKEN = loginInfoBean.getToken();
                                List<LoginInfoBean.Role> rolesList = loginInfoBean.getRoles();
                                if (rolesList != null && rolesList.size() > 0) {
                                    loginInfoBean.setRoleId(rolesList.get(0).getRoleId());
                                }
                                KLog.i("NetTag", "officeId:" + loginInfoBean.getOfficeId());
                            }
                        } else {
                            // The other reply shape is ResponseDataBean, and its failure text
                            // comes from OkHttpNetUtils.getReason with the return code and reason.
                            ResponseDataBean<LoginInfoBean> dataBean =
                                    gson.fromJson(response.toString(),
                                            new TypeToken<ResponseDataBean<LoginInfoBean>>() {
                                            }.getType());
                            succeed = dataBean.isSucceed();
                            if (!dataBean.isSucceed()) {
                                loginInfoBean = null;

                                callBack.callBackFail(OkHttpNetUtils
                                        .getReason(dataBean.getRetCode(), dataBean.getReason()));
                            } else {
                                loginInfoBean = dataBean.getData();
                            }
                        }
                        // Failures have already called callBackFail above, so this block runs only
                        // for a successful reply.
                        if (succeed) {
                            // A non-empty gateway type skips the device check: the session is
                            // built from the raw "data" object and success is reported straight
                            // away.
                            if (!TextUtils.isEmpty(loginInfoBean.getGatewayType())) {
                                try {
                                    generateGateWayLogin(response.getJSONObject("data"), userName, password);
                                    callBack.callBackSuccess(null);
                                } catch (JSONException e) {
                                    // If the "data" object cannot be read, the session is reset
                                    // exactly as in onFailure, and the caller gets
                                    // "JSONException".
                                    if (Const.appVersion == VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL) {
                                        loginInfoBean = null;
                                        isLogin = false;
                                    } else {
                                        isLogin = true;
                                        getInstance().setLoginInfoBean(new LoginInfoBean());
                                    }
                                    callBack.callBackFail("JSONException");
                                    e.printStackTrace();
                                }
                            } else {
                                // Without a gateway type, the session is finished only after the
                                // device check succeeds, and it is given the current
                                // loginInfoBean.
                                RemoteDiagnosisManager.getInstance().checkDevice(new CallBackCommon() {
                                    @Override
                                    public void callBackSuccess(Object callbackData) {

                                        // Puts the plain name and password and the
                                        // remember-password flag (default true) into the bean,
                                        // then stores it in the historical-users map under
                                        // userName.
                                        loginInfoBean.setUserName(userName);
                                        loginInfoBean.setPassword(password);
                                        loginInfoBean.setRecordPassword(AppConfig.
                                                getConfigBoolean(BaseApplication.getInstance(),
                                                        "appConfigRememberPassword", true));
                                        SettingManager.getInstance()
                                                .getConfigBeanTemp().getSystemSettingBean()
                                                .getHistoricalUsers().put(userName, loginInfoBean);
                                        // This path saves the config with
                                        // newWriteConfigNotMainEcgFragment, whereas the gateway
                                        // paths use newWriteConfig.
                                        SettingManager.getInstance()
                                                .newWriteConfigNotMainEcgFragment(BaseApplication.getInstance(), SettingManager.getInstance().
                                                        getConfigBeanTemp());
                                        if (Setting.CARDIOT) {
                                            //request  header 头部中需保存此token;
                                            Setting.APP_TOKEN = loginInfoBean.getToken();
                                        }
                                        // Credentials are saved and isLogin is set before the
                                        // caller hears of success. The permission and group-ID
                                        // requests start only after that callback.
                                        getInstance().writeConfigLoginUserConfig(BaseApplication.getInstance(), loginInfoBean);
                                        isLogin = true;
                                        callBack.callBackSuccess(null);
                                        //获取权限
                                        RemoteDiagnosisManager.getInstance().getPermission(BaseApplication.getInstance(), loginInfoBean, null);
                                        //获取群组Ids
                                        RemoteDiagnosisManager.getInstance().getGroupIds(BaseApplication.getInstance(), loginInfoBean, null);

                                    }

                                    @Override
                                    public void callBackFail(Object callbackData) {
                                        // A device-check failure resets the session in the same
                                        // version-dependent way as a network failure.
                                        if (Const.appVersion == VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL) {
                                            loginInfoBean = null;
                                            isLogin = false;
                                        } else {
                                            isLogin = true;
                                            getInstance().setLoginInfoBean(new LoginInfoBean());
                                        }

                                        callBack.callBackFail(callbackData.toString());
                                    }
                                }, loginInfoBean);
                            }
                        }

                    }
                });
    }

    /**
     * Returns a single space, not an empty string, when there is no bean, so TextUtils.isEmpty on
     * the result gives false.
     */
    public String getUserName() {
        if (loginInfoBean != null) {
            return loginInfoBean.getUserName();
        }
        return " ";
    }

    public String getGateWayTypeValue() {
        if (loginInfoBean != null) {
            return loginInfoBean.getGatewayType();
        }
        return null;
    }

    /**
     * Matches on the bean's user name alone, so it is true for the bean from generateDefaultLogin
     * and for any server bean whose user name equals the default account.
     */
    public boolean isGateWayLogin() {
        LoginInfoBean bean = getInstance().getLoginInfoBean();
        return bean != null && bean.getUserName() != null &&
                bean.getUserName().equals(DEFAULT_ACCOUNT);
    }

    /**
     * Always sends the account/password body with the MD5 password, whatever Setting.CARDIOT says.
     */
    private void gateWayLogin(final String userName, final String password, final CallBackCommon callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", userName);
            jsonObject.put("password", EncodeMD5.getMd5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpNetUtils.get().postJson(null, SettingUtil.getLoginUrl(),
                jsonObject.toString(), new JsonResponseHandler() {
                    @Override
                    public void onFailure(int errorId, String errorString) {
                        if (Const.appVersion == VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL) {
                            loginInfoBean = null;
                            isLogin = false;
                        } else {
                            isLogin = true;
                            getInstance().setLoginInfoBean(new LoginInfoBean());
                        }

                        callBack.callBackFail(errorString);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The reply is parsed without a type argument, and its success flag is
                        // checked only under CARDIOT. Without CARDIOT, even an unsuccessful reply
                        // goes on to build the default session.
                        ResponseCardIotDataBean<?> dataBean = new Gson().fromJson(response.toString(), ResponseCardIotDataBean.class);
                        if (Setting.CARDIOT && !dataBean.isSucceed()) {
                            loginInfoBean = null;
                            callBack.callBackFail(dataBean.getMessage());
                            return;
                        }
                        // This replaces the bean and sets isLogin and the token before the office
                        // data is read.
                        generateDefaultLogin();
                        try {
                            JSONObject object = response.getJSONObject("data");
                            // Office ID, office name and the office list from "data" overwrite the
                            // preset values in the default bean.
                            loginInfoBean.setOfficeId(object.getString("officeId"));
                            loginInfoBean.setOfficeName(object.getString("officeName"));
                            JSONArray jsonArray = object.getJSONArray("offices");
                            Gson gson = new Gson();
                            List<LoginInfoBean.Office> offices = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<LoginInfoBean.Office>>() {
                            }.getType());
                            loginInfoBean.setOffices(offices);
                            // Saved under DEFAULT_ACCOUNT in the historical-users map, then the
                            // config and the credentials are written to storage.
                            SettingManager.getInstance()
                                    .getConfigBeanTemp().getSystemSettingBean()
                                    .getHistoricalUsers().put(DEFAULT_ACCOUNT, loginInfoBean);
                            SettingManager.getInstance()
                                    .newWriteConfig(BaseApplication.getInstance(), SettingManager.getInstance().
                                            getConfigBeanTemp());
                            getInstance().writeConfigLoginUserConfig(BaseApplication.getInstance(), loginInfoBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callBack.callBackSuccess(null);
                    }
                });
    }

    /**
     * 内置网关默认登录信息
     */
    private void generateDefaultLogin() {
        // Fills a complete session from fixed values only, apart from the remember-password flag.
        // Its single group ID makes isNurseAccout return false for this session.
        isLogin = true;
        Setting.APP_TOKEN = "11111";
        loginInfoBean = new LoginInfoBean();
        loginInfoBean.setUserId("VMhvMP5f--1RbGfTFs52e5y2");
        loginInfoBean.setOfficeId("VMhGguKO--2_gxNaLthTfYMH");
        loginInfoBean.setOfficeName("DefOffice");
        loginInfoBean.setUserName(DEFAULT_ACCOUNT);
        loginInfoBean.setRealName("RealName");
        loginInfoBean.setUserCode("WG");
        loginInfoBean.setPassword(DEFAULT_PASSWORD);
        loginInfoBean.setFname("Guan");
        loginInfoBean.setLname("Wang");
        loginInfoBean.setPhone("");
        loginInfoBean.setDeviceId("111111");
        loginInfoBean.setToken("11111");
        loginInfoBean.setGatewayType("1001");
        List<LoginInfoBean.GroupId> groupIds = new ArrayList<>();
        groupIds.add(new LoginInfoBean.GroupId("1111111"));
        loginInfoBean.setGroupIds(groupIds);
        loginInfoBean.setRecordPassword(AppConfig.
                getConfigBoolean(BaseApplication.getInstance(),
                        "appConfigRememberPassword", true));
        isOfflineLogin = false;
    }

    /**
     * 动态生成网关登录信息
     *
     * @param response 返回json数据
     * @param userName 账号
     * @param password 密码
     */
    public void generateGateWayLogin(JSONObject response, String userName, String password) {
        // Deserializes the "data" object straight into a new session bean. It then replaces the
        // user ID, password, device ID, token and group IDs with fixed values, but keeps the
        // server's user name and office fields.
        Gson gson = new Gson();
        loginInfoBean = gson.fromJson(response.toString(), new TypeToken<LoginInfoBean>() {
        }.getType());
        Setting.APP_TOKEN = "11111";
        loginInfoBean.setUserId("VMhvMP5f--1RbGfTFs52e5y2");
        loginInfoBean.setPassword(password);
        loginInfoBean.setDeviceId("111111");
        loginInfoBean.setToken("11111");
        List<LoginInfoBean.GroupId> groupIds = new ArrayList<>();
        groupIds.add(new LoginInfoBean.GroupId("1111111"));
        loginInfoBean.setGroupIds(groupIds);
        loginInfoBean.setRecordPassword(AppConfig.
                getConfigBoolean(BaseApplication.getInstance(),
                        "appConfigRememberPassword", true));
        // Marks the session online and logged in before storing the bean under userName and
        // writing the config and credentials to storage.
        isLogin = true;
        isOfflineLogin = false;
        SettingManager.getInstance()
                .getConfigBeanTemp().getSystemSettingBean()
                .getHistoricalUsers().put(userName, loginInfoBean);
        SettingManager.getInstance()
                .newWriteConfig(BaseApplication.getInstance(), SettingManager.getInstance().
                        getConfigBeanTemp());
        getInstance().writeConfigLoginUserConfig(BaseApplication.getInstance(), loginInfoBean);
    }
}
