/*
 * Checks a server for a newer build of the app and, when one exists, leads the user through
 * downloading and installing it. The shared instance must get an Activity through init before
 * checkUpgrade runs. checkUpgrade posts the installed version as JSON, unpacks one of two response
 * envelopes, and then either shows a toast or calls showDialogTip. showDialogTip stores the
 * dialog's OK button and tip text in fields, and download and its callbacks later update those
 * same views as bytes arrive, the APK installs and a reboot is requested. The handler field
 * carries UI updates back from worker threads.
 */
package com.ralterix;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.common.manager.AppManager;
import com.dallatec.manager.DetectManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.DownloadResponseHandler;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.Http.util.ResponseDataBean;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ApkInstallUtils;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;

import org.json.JSONObject;

import java.io.File;

public class CheckUpgradeManager {
    private static CheckUpgradeManager instance;
    Activity currentActivity;
    /**
     * new Handler() binds to the looper of the thread that builds the instance, so the first
     * getInstance call must happen on a looper thread such as the main thread, or construction
     * throws.
     */
    Handler handler = new Handler();
    private CheckUpgradeManager() {
    }

    /**
     * Lazily creates the single instance on first call without any locking, and returns the same
     * object until destroy clears it.
     */
    public static CheckUpgradeManager getInstance() {
        if (instance == null) {
            instance = new CheckUpgradeManager();
        }
        return instance;
    }

    public void init(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Only drops the static reference; open dialogs and pending requests are left alone, and the
     * next getInstance builds a fresh object that needs init again.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * isToast marks a user-started check: it shows a progress dialog and toasts the outcome, while
     * a silent check reports only through the upgrade dialog when a newer version exists.
     */
    public void checkUpgrade(boolean isToast, boolean isOfficial) {
        if (isToast) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // Any earlier progress dialog is dismissed first, so repeated manual checks never
            // stack spinners.
            loadingDialog = DialogSystemUtil.showProgressDialog(currentActivity, null);
        }

        String url = SettingUtil.getCheckUpgradeUrl();
        // When the caller asks for a non-official check, the fixed third-party URL replaces the
        // configured one and the IS_OFFICIAL_UPGRADE flag is raised; both response callbacks lower
        // it again.
        if (!isOfficial) {
            url = String.format("%s/%s", "http://thirdapi.upgrade.example", "api/platform/v1/third/check/version");
            Setting.IS_OFFICIAL_UPGRADE = true;
        }

        // An empty configured URL ends the check quietly: the spinner is dismissed, no request is
        // sent and no toast appears.
        if (TextUtils.isEmpty(url)) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            return;
        }

        JSONObject jsonObject = new JSONObject();
        // If the package lookup or a put throws, the stack trace is printed and the request is
        // still sent with whatever fields were added before the failure.
        try {
            PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);

            jsonObject.put("type", SettingUtil.getCheckUpgradeType(Setting.CARDIOT));
            jsonObject.put("versionCode", packageInfo.versionCode);
            jsonObject.put("versionName", packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Activity is passed as the request tag, which is what the dialog's cancel button
        // later uses to cancel pending calls.
        OkHttpNetUtils.get().postJson(currentActivity, url, jsonObject.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                String reason = "";
                CheckUpgradeBean data = null;
                boolean result = false;
                Gson gson = new Gson();
                // The CARDIOT setting picks the envelope type and the field the failure text comes
                // from: getMessage for the CardIot envelope, getReason for the other.
                if (Setting.CARDIOT) {
                    ResponseCardIotDataBean responseDataBean = gson.fromJson(response.toString(), new TypeToken<ResponseCardIotDataBean<CheckUpgradeBean>>() {
                    }.getType());
                    result = responseDataBean.isSucceed();
                    if (!responseDataBean.isSucceed()) {
                        reason = (responseDataBean.getMessage());
                    } else {
                        data = (CheckUpgradeBean) responseDataBean.getData();
                    }
                } else {
                    ResponseDataBean responseDataBean = gson.fromJson(response.toString(), new TypeToken<ResponseDataBean<CheckUpgradeBean>>() {
                    }.getType());
                    result = responseDataBean.isSucceed();
                    if (!responseDataBean.isSucceed()) {
                        reason = (responseDataBean.getReason());
                    } else {
                        data = (CheckUpgradeBean) responseDataBean.getData();
                    }
                }

                // A newer build is one whose code is strictly greater; for example, a server code
                // of 12 against an installed 11 opens the dialog, while 11 against 11 only toasts
                // that the app is current when isToast is set.
                if (data != null && result) {
                    int versionCode = AppManager.getAppVersionCode(currentActivity);
                    if (data.getVersionCode() > versionCode) {
                        //有最新版本升级提示
                        showDialogTip(data);
                    } else {
                        if (isToast) {
                            ToastUtil.showToast(currentActivity, R.string.app_check_update_new_version_upgrade_tip_new);
                        }
                    }
                } else if (data == null && result) {
                    // A successful reply without data is treated the same as already being on the
                    // newest version.
                    if (isToast && data == null) {
                        ToastUtil.showToast(currentActivity, R.string.app_check_update_new_version_upgrade_tip_new);
                    }
                } else {
                    //错误提示reason
                    if (isToast && !TextUtils.isEmpty(reason)) {
                        ToastUtil.showToast(currentActivity, reason);
                    }
                }

                // The flag is cleared on every success path and in onFailure, whichever branch
                // ran, so it never outlives one check.
                Setting.IS_OFFICIAL_UPGRADE = false;
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Network failures dismiss the spinner but show no toast, even when isToast is
                // set.
                Setting.IS_OFFICIAL_UPGRADE = false;
            }
        });
    }

    /**
     * These views belong to the most recent upgrade dialog and are shared with download's
     * callbacks, so download must only run after showDialogTip has filled them.
     */
    AlertDialog loadingDialog = null;
    Button dialogOkButton;
    TextView tipTextView;
    private Button dialogCancelButton;

    /**
     * Builds the upgrade prompt from a custom layout; the cancel and OK buttons come from the
     * dialog's decor view, while the text views come from the inflated content view.
     */
    public void showDialogTip(CheckUpgradeBean checkUpgradeBean) {

        View contentView = LayoutInflater.from(currentActivity).inflate(R.layout.app_check_upgrade_dialog_content_view, null);
        AlertDialog tipDialog = DialogSystemUtil.alertCustomView(currentActivity, "", 0, contentView,
                0, null, 0, null);

        dialogCancelButton = tipDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
        dialogOkButton = tipDialog.getWindow().getDecorView().findViewById(R.id.okButton);

        TextView versionTextView = contentView.findViewById(R.id.versionTextView);
        TextView messageTextView = contentView.findViewById(R.id.messageTextView);
        tipTextView = contentView.findViewById(R.id.tipTextView);

        tipTextView.setVisibility(View.GONE);

        // For example, a versionName of 2.3.1 is shown as "V 2.3.1", and the scrolling movement
        // method lets long update notes scroll inside the text view.
        versionTextView.setText(String.format("V %s", checkUpgradeBean.getVersionName()));
        messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageTextView.setText(checkUpgradeBean.getUpdateInfo());

        // 3:无cancel按钮
        if (checkUpgradeBean.getUpdateFlag().equals("3")) {
            dialogCancelButton.setVisibility(View.GONE);
        } else {
            dialogCancelButton.setVisibility(View.VISIBLE);
        }

        dialogOkButton.setText(R.string.app_check_update_new_version_upgrade);
        dialogOkButton.setVisibility(View.VISIBLE);

        // Pressing OK hides the button so the download cannot start twice, shows 0% progress, and
        // runs download on a ThreadManager worker.
        dialogOkButton.setOnClickListener(v -> {
            dialogOkButton.setVisibility(View.INVISIBLE);
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setTextColor(currentActivity.getResources().getColor(R.color.color_blue));
            tipTextView.setText(String.format(currentActivity.getString(R.string.app_check_update_new_version_download_ing), 0));
            ThreadManager.execute(() -> download(checkUpgradeBean.getDownloadUrl()));
        });

        // Cancel both closes the dialog and cancels every request tagged with the current
        // Activity, including a download in progress.
        dialogCancelButton.setOnClickListener(v -> {
            tipDialog.dismiss();
            OkHttpNetUtils.get().cancel(currentActivity);
        });
    }


    public void download(String downloadUrl) {
        String dir = SdLocal.getDownloadFolder(currentActivity);

        // The file name is the last path segment, so ".../files/app-2.apk" is saved as app-2.apk
        // in the download folder.
        String[] downloadUrlSplit = downloadUrl.split("/");
        String fileName = downloadUrlSplit[downloadUrlSplit.length - 1];

        OkHttpNetUtils.get().download(downloadUrl, dir, fileName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {
                // After the file is saved, the OK button stays hidden and the tip switches to an
                // installing message.
                dialogOkButton.setVisibility(View.INVISIBLE);
                tipTextView.setVisibility(View.VISIBLE);
                tipTextView.setTextColor(currentActivity.getResources().getColor(R.color.color_blue));
                tipTextView.setText(R.string.app_check_update_new_version_install_ing);

                // Detection and sampling are stopped before the install call on a worker thread;
                // the result is then posted back through handler because these views may only be
                // touched on the UI thread.
                ThreadManager.execute(() -> {
                    DetectManager.getInstance().destroy();
                    JniSample.getInstance().sampleStop();
                    boolean result = ApkInstallUtils.install(currentActivity, downloadFile.getPath());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                tipTextView.setVisibility(View.VISIBLE);
                                tipTextView.setTextColor(currentActivity.getResources().getColor(R.color.color_blue));
                                tipTextView.setText(R.string.app_check_update_new_version_upgrade_finish);
                            } else {
                                // A failed install brings back the OK button as a retry; pressing
                                // it starts the whole download again.
                                dialogOkButton.setVisibility(View.VISIBLE);
                                dialogOkButton.setText(R.string.app_check_update_new_version_retry);
                                tipTextView.setVisibility(View.VISIBLE);
                                tipTextView.setTextColor(currentActivity.getResources().getColor(R.color.color_red));
                                tipTextView.setText(R.string.app_check_update_new_version_install_retry);
                            }
                        }
                    });

                    // A reboot broadcast is sent only after a successful install, and it is queued
                    // after the UI update has been posted.
                    if (result) {
                        Util.rebotDeviceByBraodcast(currentActivity);
                    }

                    KLog.d(String.format("安装结果:%s", String.valueOf(result)));
                });
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                // Progress is posted through handler like the install result, so the view changes
                // run on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Multiplying before dividing keeps whole percentages in long arithmetic;
                        // for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                        int progress = (int) (currentBytes * 100 / totalBytes);
                        dialogOkButton.setVisibility(View.INVISIBLE);
                        tipTextView.setVisibility(View.VISIBLE);
                        tipTextView.setTextColor(currentActivity.getResources().getColor(R.color.color_blue));
                        tipTextView.setText(String.format(currentActivity.getString(R.string.app_check_update_new_version_download_ing), progress));
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A failed download restores the OK button as a retry with red error text, and the
                // dialog stays open.
                dialogOkButton.setVisibility(View.VISIBLE);
                dialogOkButton.setText(R.string.app_check_update_new_version_retry);
                tipTextView.setVisibility(View.VISIBLE);
                tipTextView.setTextColor(currentActivity.getResources().getColor(R.color.color_red));
                tipTextView.setText(R.string.app_check_update_new_version_download_fail);
            }
        });
    }
}
