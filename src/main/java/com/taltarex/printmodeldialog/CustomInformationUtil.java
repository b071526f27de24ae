/*
 * Shows a dialog for editing the list of custom patient-info items. initModelView loads two JSON
 * lists from MMKV, all items and those chosen for printing, into customBeanList and
 * customPrintBeanList, binds them to CustomBaseAdapter and wires the add button. initListener
 * wires OK, which drops blank entries, rejects duplicate names, saves both lists back to MMKV and
 * posts a CustomPatientInfoEvent. Both methods share the instance fields, so initModelView must
 * run before initListener on the same instance, as CustomInformationSimple does.
 */
package com.taltarex.printmodeldialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.adapter.CustomBaseAdapter;
import com.taltarex.entity.CustomInfoBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.event.CustomPatientInfoEvent;
import com.taltarex.widget.CustomisedListView;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CustomInformationUtil {

    private ArrayList<CustomInfoBean> customBeanList;//自定义选项
    private ArrayList<CustomInfoBean> customPrintBeanList;//打印选择的选项
    /**
     * Adapter built over the two lists; the add handler calls notifyDataSetChanged after appending
     * to them.
     */
    private CustomBaseAdapter CustomAdapter;
    private CustomisedListView mlistview;

    private void initStudent() {
    }

    /**
     * cancelId and okId are string resource ids, with 0 meaning no label; the returned view has no
     * click listeners on its buttons yet.
     */
    private View initModelView(final Context context, String title, int cancelId, int okId) {
        View v = LayoutInflater.from(context).inflate(R.layout.app_custom_dialog, null);
        // Both keys hold JSON arrays, or an empty string when there are no items, which is how the
        // OK handler saves them.
        String customContent = MMKV.defaultMMKV().getString("SETTING_CUSTOM_PATIENT_INFO", "");
        String customPrintContent = MMKV.defaultMMKV().getString("SETTING_CUSTOM_PRINT_INFO", "");
        customBeanList = new ArrayList<>();
        customPrintBeanList = new ArrayList<>();

        if (!TextUtils.isEmpty(customContent)) {
            customBeanList = new Gson().fromJson(customContent, new TypeToken<List<CustomInfoBean>>() {
            }.getType());
        }
        if (!TextUtils.isEmpty(customPrintContent)) {
            customPrintBeanList = new Gson().fromJson(customPrintContent, new TypeToken<List<CustomInfoBean>>() {
            }.getType());
        }
        // Gson returns null for JSON "null", so these guards keep both lists non-null for the
        // adapter and the handlers.
        if (customBeanList == null) {
            customBeanList = new ArrayList<>();
        }
        if (customPrintBeanList == null) {
            customPrintBeanList = new ArrayList<>();
        }
        RelativeLayout rl_ll = v.findViewById(R.id.rl_button);
        mlistview = v.findViewById(R.id.rv_new_scantype11);
        EditText editText = v.findViewById(R.id.et_customInfo);
        initStudent();
        CustomAdapter = new CustomBaseAdapter(context, customBeanList, customPrintBeanList);
        mlistview.setAdapter(CustomAdapter);
        //全局点击空白处隐藏键盘的方法
        rl_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        //添加项
        View add = v.findViewById(R.id.btn_addItem);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    return;
                }
                //自定义选项总数不能超过10个
                if (customBeanList.size() >= 10 || TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtil.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.setting_text_customInfo_toomore));
                } else {
                    KLog.d("Tamsin", "++++++++++++++新项");
                    CustomInfoBean bean = new CustomInfoBean();
                    bean.setContent(editText.getText().toString());
                    // Every new item starts unchecked, with serial number 0 and configType
                    // CUSTOM_01, regardless of its position.
                    bean.setSerialNumber(0);
                    bean.setChecked(false);
                    bean.setConfigType(PatientSettingConfigEnum.PatientInfoConfigType.CUSTOM_01);
                    customBeanList.add(bean);
                    // The same bean is appended to both lists, so a newly added item is also in
                    // the print list.
                    customPrintBeanList.add(bean);

                    CustomAdapter.notifyDataSetChanged();
                    // Clears the input so the next item can be typed from scratch.
                    editText.setText("");

                }
            }
        });


        Button cancelButton = v.findViewById(R.id.cancelButton);
        Button okButton = v.findViewById(R.id.okButton);

        KLog.d("Tamsin", "cancelId:" + cancelId, "okId:" + okId);
        // Cancel is shown either way; only its label depends on cancelId.
        if (cancelId != 0) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelId);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }

        // With okId 0 the OK button is hidden.
        if (okId != 0) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okId);
        } else {
            okButton.setVisibility(View.GONE);
        }

        return v;
    }

    //添加对按钮的点击事件监听
    public void initListener(View view, int cancelId, final View.OnClickListener cancelListener, int okId, final View.OnClickListener okListener, final AlertDialog dialog) {
        //cancel ok 肯定有一个
        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button okButton = view.findViewById(R.id.okButton);
        // Cancel dismisses and saves nothing to MMKV, so edits exist only in memory and the next
        // dialog reloads the stored lists.
        if (cancelId != 0) {
            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            });
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (okId != 0) {
            okButton.setOnClickListener(v -> {
                // Iterates over a copy so removing from customBeanList does not shift the indexes
                // the loop is walking.
                List<CustomInfoBean> tempList = new ArrayList<>(customBeanList);
                for (int i = 0; i < tempList.size(); i++) {
                    // Trim is used only for this blank check, so content of only spaces counts as
                    // blank and is removed from both lists.
                    String content = tempList.get(i).getContent().trim();
                    if (TextUtils.isEmpty(content)) {
                        customBeanList.remove(tempList.get(i));
                        customPrintBeanList.remove(tempList.get(i));
                    }
                }
                //判断名称唯一性
                boolean contain = false;
                // Compares every pair with exact equals, so "A" and "A " count as different names;
                // for example, ["a","b","a"] matches at i=0, j=2.
                if (customBeanList.size() != 0) {
                    for (int i = 0; i < customBeanList.size(); i++) {
                        for (int j = i + 1; j < customBeanList.size(); j++) {
                            if (customBeanList.get(i).getContent().equals(customBeanList.get(j).getContent())) {
                                contain = true;
                            }
                        }
                    }
                }
                if (contain) {
                    ToastUtil.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.setting_same_info));
                    // Returning leaves the dialog open and nothing saved, though blank entries
                    // have already been removed from the in-memory lists.
                    return;
                }

                // An empty list is stored as an empty string rather than "[]", which matches the
                // isEmpty check on load.
                if (customPrintBeanList.size() != 0) {
                    MMKV.defaultMMKV().encode("SETTING_CUSTOM_PRINT_INFO", new Gson().toJson(customPrintBeanList));
                } else {
                    MMKV.defaultMMKV().encode("SETTING_CUSTOM_PRINT_INFO", "");
                }
                //这里要保存一下当前输入框的状态然后才能关闭
                if (customBeanList.size() != 0) {
                    MMKV.defaultMMKV().encode("SETTING_CUSTOM_PATIENT_INFO", new Gson().toJson(customBeanList));
                    Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("更新了自定义选项 内容是:%s ", new Gson().toJson(customBeanList)));
                    // Subscribers receive the same JSON that was just stored, or an empty string
                    // when the list is empty.
                    EventBus.getDefault().post(new CustomPatientInfoEvent(new Gson().toJson(customBeanList)));
                } else {
                    MMKV.defaultMMKV().encode("SETTING_CUSTOM_PATIENT_INFO", "");
                    EventBus.getDefault().post(new CustomPatientInfoEvent(""));
                    Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", "更新了自定义选项 内容是空");

                }
                // Dismisses only after both lists are saved and the event is posted, then calls
                // the optional listener.
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            });
        } else {
            okButton.setVisibility(View.GONE);
        }
    }

    /**
     * initModelView gets cancelId 0, which keeps the cancel button visible with no label set,
     * while initListener gets R.string.cancel, which makes it dismiss; the dialog is not
     * cancelable, so only the buttons close it.
     */
    public AlertDialog CustomInformationSimple(Activity context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Alert);
        View view = initModelView(context, msg, 0, R.string.app_ok);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        initListener(view, R.string.cancel, null, R.string.app_ok, null, dialog);
        dialog.show();
        // Sizing is applied after show() on the dialog's window attributes.
        setModelSize(context, dialog);
        return dialog;
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public AlertDialog CustomInformationSimple(Activity context, int resid) {
        String info = context.getString(resid);
        return CustomInformationSimple(context, info);
    }



    private void setModelSize(Activity context, AlertDialog dialog) {
        if (dialog != null) {
            int width;
            int height;
            WindowManager wm = context.getWindowManager();
            width = wm.getDefaultDisplay().getWidth();// 获取屏幕的宽
            height = wm.getDefaultDisplay().getHeight();// 获取屏幕的高
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Example: 1920x1080 with Const.appSystemScreen 0 gives 1017x572, while 1024x600 is
            // not over 1024 and gives 645x426.
            int size = width > height ? width : height;
            if (size > 1024 && Const.appSystemScreen == 0) {
                lp.width = (int) (0.53 * width);
                lp.height = (int) (0.53 * height);
            } else {
                lp.width = (int) (0.63 * width);
                lp.height = (int) (0.71 * height);
            }
            dialog.getWindow().setAttributes(lp);
        }
    }
}
