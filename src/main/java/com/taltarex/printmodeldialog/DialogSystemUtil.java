/*
 * Builds a non-cancelable dialog listing printer model names from printerModelEnum, with an
 * EditText that filters the list as the user types. initModelView inflates the layout, fills the
 * list, attaches MyModelAdapter and the text watcher. initListener wires the buttons to dismiss
 * the dialog and call optional listeners. alertModelSimple ties these together, and setModelSize
 * scales the window to the screen. Every member is static, and no state is kept between dialogs.
 */
package com.taltarex.printmodeldialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.main.R;
import com.main.utils.Const;

import java.util.ArrayList;
import java.util.List;

public class DialogSystemUtil {

    /**
     * cancelId and okId are string resource ids; 0 hides the matching button.
     */
    private static View initModelView(final Context context, String title, int cancelId, int okId) {
        View v = LayoutInflater.from(context).inflate(R.layout.app_mymodel_dialog, null);
        // A fresh list is built for every dialog.
        final List<String> mData = new ArrayList<>();
        final EditText editText = v.findViewById(R.id.messageEditText);
        ListView mlistview = v.findViewById(R.id.messageListView);
        RelativeLayout rl_ll = v.findViewById(R.id.rl_button);

        //全局点击空白处隐藏键盘的方法
        rl_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });


        Button cancelButton = v.findViewById(R.id.cancelButton);
        Button okButton = v.findViewById(R.id.okButton);

        // Unlike CustomInformationUtil, a cancelId of 0 hides the cancel button here.
        if (cancelId != 0) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelId);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (okId != 0) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okId);
        } else {
            okButton.setVisibility(View.GONE);
        }

        // The list is filled before the adapter is built over it.
        initData(mData);
        // The FilterListener callback is empty, so filtered results are not used here.
        MyModelAdapter mAdapter = new MyModelAdapter(mData, context, new FilterListener() {
            @Override
            public void getFilterData(List<String> filterlist) {
            }

        });
        mlistview.setAdapter(mAdapter);
        setListeners(editText, mAdapter);
        //点击区域隐藏键盘
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editText.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        return v;
    }

    /**
     * Every text change passes the full current text to the adapter's filter.
     */
    private static void setListeners(final EditText editText, final MyModelAdapter adapter) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }
        });
    }

    private static void initData(List<String> list) {
        // values() returns a new array on each call; names are added in the enum's declaration
        // order.
        for (int i = 0; i < printerModelEnum.values().length; i++) {
            list.add(printerModelEnum.values()[i].getValueStr());
        }
    }

    //添加对按钮的点击事件监听
    private static void initListener(View view, int cancelId, final View.OnClickListener cancelListener, int okId, final View.OnClickListener okListener, final AlertDialog dialog) {
        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button okButton = view.findViewById(R.id.okButton);
        // A value of 0 hides the button; both listeners are optional and run after dismissal.
        if (cancelId != 0) {
            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (okId != 0) {
            okButton.setOnClickListener(v -> {
                // OK dismisses before calling the listener, and no data is passed back.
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
     * Cancel id 0 is passed to both setup methods, so only OK is shown; the returned dialog is
     * already showing.
     */
    public static AlertDialog alertModelSimple(Activity context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Alert);
        View view = initModelView(context, msg, 0, R.string.app_ok);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        initListener(view, 0, null, R.string.app_ok, null, dialog);
        dialog.show();
        setModelSize(context, dialog);
        return dialog;
    }

    public static AlertDialog alertModelSimple(Activity context, int resid) {
        String info = context.getString(resid);
        return alertModelSimple(context, info);
    }

    /**
     * Same sizing rule as CustomInformationUtil: for example, an 800x1280 screen with
     * Const.appSystemScreen 0 has a larger side of 1280, which gives 424x678.
     */
    private static void setModelSize(Activity context, AlertDialog dialog) {
        if (dialog != null) {
            int width;
            int height;
            WindowManager wm = context.getWindowManager();
            width = wm.getDefaultDisplay().getWidth();// 获取屏幕的宽
            height = wm.getDefaultDisplay().getHeight();// 获取屏幕的高
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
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
