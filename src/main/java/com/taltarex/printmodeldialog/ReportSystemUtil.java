/*
 * Builds and shows a non-cancelable message dialog with an OK button and sizes its window to a
 * fraction of the screen. CustomInformationSimple inflates the layout through initModelView, which
 * sets button visibility and labels. It then creates the dialog and wires the buttons through
 * initListener so each click dismisses before calling back. Finally it shows the dialog and
 * resizes its window with setModelSize.
 */
package com.taltarex.printmodeldialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lib.common.util.log.KLog;
import com.main.R;
import com.main.utils.Const;

public class ReportSystemUtil {


    private View initModelView(Context context, String message, int cancelStringId, int okStringId) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_report_dialog, null);
        RelativeLayout Realbutton = (RelativeLayout) view.findViewById(R.id.rl_button);
        initStudent();
        Realbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the button row hides the soft keyboard using the clicked view's window
                // token.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancelButton);
        Button ok = (Button) view.findViewById(R.id.okButton);
        KLog.d("Morgan", "cancelId:"+cancelStringId, "okId:"+okStringId);
        // A string id of 0 means the button has no label; any other value is taken as a resource
        // id.
        if (cancelStringId != 0) {
            cancel.setVisibility(View.INVISIBLE);
            cancel.setText(cancelStringId);
        } else {
            cancel.setVisibility(View.INVISIBLE);
        }
        if (okStringId != 0) {
            ok.setVisibility(View.VISIBLE);
            ok.setText(okStringId);
        } else {
            ok.setVisibility(View.GONE);
        }
        return view;
    }


    private void initStudent(){
    }

    /**
     * Button ids must match those inflated in initModelView; the passed string ids only decide
     * whether a click listener is attached.
     */
    private void initListener(View v, int cancelStringId, final View.OnClickListener cancelOnClickListener, int okStringId,
                              final View.OnClickListener okOnClickListener, final AlertDialog dialog) {
        Button cancel = (Button) v.findViewById(R.id.cancelButton);
        Button ok = (Button) v.findViewById(R.id.okButton);
        if (cancelStringId != 0) {
            // The dialog is dismissed first, then the optional callback runs with the clicked
            // view.
            cancel.setOnClickListener(v1 -> {
                dialog.dismiss();
                if (cancelOnClickListener != null) {
                    cancelOnClickListener.onClick(v1);
                }
            });
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        if (okStringId != 0) {
            ok.setOnClickListener(v1 -> {
                dialog.dismiss();
                if (okOnClickListener != null) {
                    okOnClickListener.onClick(v1);
                }
            });
        } else {
            ok.setVisibility(View.GONE);
        }
    }

    public AlertDialog CustomInformationSimple(Activity act, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.AppTheme_Dialog_Alert);
        // Passing 0 for the cancel label leaves the cancel button invisible from inflation.
        View layout = initModelView(act, message, 0, R.string.app_ok);
        builder.setView(layout);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // A cancel listener is attached here because R.string.cancel is nonzero, though the button
        // stays invisible as set above.
        initListener(layout, R.string.cancel, null, R.string.app_ok, null, dialog);
        dialog.show();
        // Sizing is applied after show, once the dialog's window has been created and displayed.
        setModelSize(act, dialog);
        return dialog;
    }


    public AlertDialog CustomInformationSimple(Activity act, int nessageId) {
        // Resolves the string resource and delegates to the String overload.
        return CustomInformationSimple(act, act.getString(nessageId));
    }


    /**
     * 设置俺们MODEL DIALOG
     */
    private void setModelSize(Activity act, AlertDialog dialog) {
        if (null != dialog) {
            WindowManager manager = act.getWindowManager();
            int width = manager.getDefaultDisplay().getWidth();
            int height = manager.getDefaultDisplay().getHeight();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The longer screen side decides the case, so portrait and landscape are treated
            // alike.
            int max = width > height ? width : height;
            // Example: on a 1920x1080 screen with appSystemScreen 0 the dialog becomes 1017x572;
            // with any other appSystemScreen an 800x1280 screen gives 504x908.
            if (max > 1024 && Const.appSystemScreen == 0) {
                params.width = (int) (width * 0.53);
                params.height = (int) (height * 0.53);
            } else {
                params.width = (int) (width * 0.63);
                params.height = (int) (height * 0.71);
            }
            dialog.getWindow().setAttributes(params);
        }
    }
}
