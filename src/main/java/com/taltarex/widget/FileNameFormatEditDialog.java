/*
 * A dialog where the user picks filename parameters from a three-column grid and sees a live
 * preview of the resulting filename format. The adapter reports each selection change through
 * onSelectChangeListener, which rebuilds the preview text via SettingManager.getFileNameFormat. OK
 * passes the selected parameters to the DialogListener only when at least one is selected. Cancel
 * just dismisses, and Clear empties both the selection and the preview. newInstance hands out one
 * shared static object until onDestroy releases it. show calls initSelect on an existing adapter
 * before each showing.
 */
package com.taltarex.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.activity.BaseSimpleActivity;
import com.lib.common.BaseApplication;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.taltarex.adapter.FilenameSetAdapter;
import com.taltarex.entity.FilenameParameterBean;
import com.taltarex.manager.SettingManager;

import java.util.List;

/**
 * 文件名格式编辑弹框
 */

public class FileNameFormatEditDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Created on the first onCreateView and reused when this fragment's view is rebuilt, so the
     * selection listener is attached only once per adapter.
     */
    private FilenameSetAdapter filenameSetAdapter;
    private TextView tv_filename_content;
    private DialogListener mButtonClickListener;
    /**
     * Shared object returned by newInstance; cleared in onDestroy so the next newInstance call
     * builds a fresh dialog.
     */
    private static FileNameFormatEditDialog instance;
    private static final String TAG = "fileNameEdit";

    /**
     * 选择改变监听
     */
    private FilenameSetAdapter.OnSelectChangeListener onSelectChangeListener = () -> {
        // Preview is recomputed from the adapter's full current selection, not from the single
        // item that changed.
        tv_filename_content.setText(SettingManager.getInstance().getFileNameFormat(filenameSetAdapter.getSelectParameters()));
    };


    public FileNameFormatEditDialog() {
    }

    public static FileNameFormatEditDialog newInstance() {
        if (null == instance) {
            instance = new FileNameFormatEditDialog();
        }
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_filename_edit, null);
        tv_filename_content = v.findViewById(R.id.tv_filename_content);
        v.findViewById(R.id.tv_ok).setOnClickListener(this);
        v.findViewById(R.id.tv_cancel).setOnClickListener(this);
        v.findViewById(R.id.tv_clear).setOnClickListener(this);
        RecyclerView recyclerView = v.findViewById(R.id.rv_filename);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (filenameSetAdapter == null) {
            filenameSetAdapter = new FilenameSetAdapter(getActivity());
            filenameSetAdapter.setOnSelectChangeListener(onSelectChangeListener);
        }
        recyclerView.setAdapter(filenameSetAdapter);
        // Fills the preview immediately, because the listener only fires on later selection
        // changes.
        tv_filename_content.setText(SettingManager.getInstance().getFileNameFormat(filenameSetAdapter.getSelectParameters()));
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window takes 70% of each screen dimension; for example, a 1080×1920 screen gives
        // 756×1344 (float products truncated to int).
        getDialog().getWindow().setLayout((int) (Util.SCREEN_WIDTH * 0.7f), (int) (Util.SCREEN_HEIGHT * 0.7f));
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps no longer close the dialog, so it ends only through the OK
        // or Cancel buttons.
        setCancelable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Returns the shared static instance rather than this, for chained calls after newInstance.
     */
    public FileNameFormatEditDialog setButtonListener(DialogListener onOperaClickListener) {
        mButtonClickListener = onOperaClickListener;
        return instance;
    }

    /**
     * The Dialog is null before the first showing, so both null and not-showing allow a show; a
     * second call while visible does nothing.
     */
    public void show(BaseSimpleActivity activity) {
        Dialog dialog = getDialog();
        if (dialog == null || !dialog.isShowing()) {
            if (filenameSetAdapter != null) {
                filenameSetAdapter.initSelect();
            }
            // showNow commits the fragment transaction synchronously, so the dialog exists when
            // this returns.
            showNow(activity.getSupportFragmentManager(), TAG);
        }
    }


    public interface DialogListener {
        void onDialogPositiveClick(List<FilenameParameterBean> selectedData);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            // With an empty selection a toast is shown, and the dialog stays open without
            // notifying the listener.
            if (filenameSetAdapter.getSelectParameters().size() == 0) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_select_not_null);
                return;
            }
            if (mButtonClickListener != null) {
                mButtonClickListener.onDialogPositiveClick(filenameSetAdapter.getSelectParameters());
            }
            dismiss();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_clear) {
            filenameSetAdapter.clearSelect();
            // Preview is emptied here directly, alongside clearing the adapter's selection.
            tv_filename_content.setText(null);
        }
    }
}
