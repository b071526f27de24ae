/*
 * Dialog fragment where a doctor draws a signature or picks a saved one, and then confirms or
 * cancels. Saved signatures load from SignatureDaoLocal into a list; tapping one loads it onto the
 * drawing view and marks it selected for delete, and Add appends the current drawing to the list.
 * When a MacureResultBean with a sign picture is set before the view is created, that picture is
 * preloaded. One instance is shared through newInstance and the chained setters, and it is cleared
 * in onDestroy. OK hands the listener the drawn bitmap, or null when nothing is drawn.
 */
package com.zalreren.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldenex.manager.localimpl.SignatureDaoLocal;
import com.common.activity.BaseSimpleActivity;
import com.dallatec.entity.MacureResultBean;
import com.lib.common.util.BitmapUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.zalreren.adapter.SignatureAdapter;
import com.zalreren.entity.Signature;

import java.util.List;

public class DoctorSignDialog extends DialogFragment implements View.OnClickListener {
    private static String TAG = "DoctorSignDialog";
    /**
     * Shared instance; newInstance returns it until onDestroy sets it to null, after which a fresh
     * dialog is built.
     */
    private static DoctorSignDialog instance;

    private TextView btn_ok;
    private TextView btn_cancel;
    private TextView btn_clear;
    private TextView btn_add;
    private TextView btn_delete;
    private SignatureView signatureView;
    private ListView lv_signature;
    private SignatureAdapter signatureAdapter;
    private MacureResultBean macureResultBean;
    /**
     * Kept so a list tap can map its position to the Signature shown in that row.
     */
    private List<Signature> signatureBitmapList;
    private float mWidthPercent = 0.9f;//dialog宽度所占屏幕宽度百分比

    public static DoctorSignDialog newInstance() {
        if (null == instance) {
            instance = new DoctorSignDialog();
        }
        return instance;
    }

    // 弹出框创建时进行初始化的部分
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_doctor_sign_dialog, null);
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_clear = view.findViewById(R.id.btn_clear);
        btn_add = view.findViewById(R.id.btn_add);
        btn_delete = view.findViewById(R.id.btn_delete);
        signatureView = view.findViewById(R.id.signView);
        lv_signature = view.findViewById(R.id.lv_signature);
        btn_ok.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // The list is reloaded from local storage each time the view is created.
        signatureBitmapList = SignatureDaoLocal.getSignatureList(getContext());
        signatureAdapter = new SignatureAdapter(getContext(), signatureBitmapList);
        lv_signature.setAdapter(signatureAdapter);
        lv_signature.setOnItemClickListener((adapterView, itemView, position, id) -> {
            Signature signature = signatureBitmapList.get(position);
            Bitmap bitmap = signature.getBitmap();
            signatureView.setSignatureBitmap(bitmap);
            // Marking the row selected is what tells btn_delete which signature to remove.
            signatureAdapter.setSelect(signature);
            signatureAdapter.notifyDataSetChanged();
        });
        signatureView.setOnSignedListener(new SignatureView.OnSignedListener() {
            @Override
            public void onSigned() {
                // The clear button is enabled only while something is drawn.
                btn_clear.setEnabled(true);
            }

            @Override
            public void onClear() {
                btn_clear.setEnabled(false);
            }
        });
        // Preloads the stored sign picture; the bitmap is posted to the view's queue so it is
        // applied after onCreateView returns and the view is attached.
        if (macureResultBean != null && macureResultBean.getAiResultBean() != null && macureResultBean.getAiResultBean().getSignPicture() != null) {
            Bitmap sign = BitmapUtil.bytesToBimap(macureResultBean.getAiResultBean().getSignPicture());
            if (null != sign) {
                signatureView.post(new Runnable() {
                    @Override
                    public void run() {
                        signatureView.setSignatureBitmap(sign);
                    }
                });

            }
        }
        return view;
    }

    // 弹出框显示时设置其他属相，如尺寸大小等
    @Override
    public void onStart() {
        // 设置dialog的尺寸，靠一般写在onStart方法内
        super.onStart();
        // The width is 90% of Util.SCREEN_WIDTH, taken from mWidthPercent, and the height fills
        // the screen.
        getDialog().getWindow().setLayout((int) (Util.SCREEN_WIDTH * mWidthPercent), ViewGroup.LayoutParams.MATCH_PARENT);// 也可直接设置dp值
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the buttons can close the dialog; back and outside taps are ignored.
        setCancelable(false);
    }

    //dialog销毁时
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Must run before the view is created for the stored signature to be preloaded.
     */
    public DoctorSignDialog setMacureResultBean(MacureResultBean macureResultBean) {
        this.macureResultBean = macureResultBean;

        return instance;
    }

    private DialogListener mButtonClickListener;

    public DoctorSignDialog setButtonListener(DialogListener listener) {
        mButtonClickListener = listener;

        return instance;
    }

    // 调用此方法给此弹出框弹出
    public void show(BaseSimpleActivity baseCompatActivity) {
        // Showing is skipped while the shared instance is already added, so repeated calls do not
        // stack dialogs.
        if (instance != null && !instance.isAdded()) {
            FragmentManager manager = baseCompatActivity.getSupportFragmentManager();
            showNow(manager, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // 这里监听一些控件的点击事件，比如退出和一些选择按钮
        if (viewId == R.id.btn_ok) {
            if (mButtonClickListener != null) {
                // An empty canvas is reported as a null bitmap, not as an empty image.
                if (signatureView.isEmpty()) {
                    mButtonClickListener.onDialogPositiveClick(instance, null);
                } else {
                    mButtonClickListener.onDialogPositiveClick(instance, signatureView.getSignatureBitmap());
                }
            }
            // Clears the drawing before dismissing, whether or not a listener is set.
            signatureView.clear();
            dismiss();
        } else if (viewId == R.id.btn_clear) {
            signatureView.clear();
        } else if (viewId == R.id.btn_cancel) {
            // Cancel closes first and then notifies the listener, which receives no bitmap.
            dismiss();
            if (mButtonClickListener != null) {
                mButtonClickListener.onDialogNegativeClick(instance);
            }
        } else if (viewId == R.id.btn_add) {
            // Adds only a non-empty drawing that is not yet added; setAdded(true) keeps repeated
            // taps from appending the same drawing twice.
            if (!signatureView.isEmpty() && !signatureView.isAdded()) {
                signatureView.setAdded(true);
                Bitmap signatureBitmap = signatureView.getSignatureBitmap();
                signatureAdapter.addSignature(signatureBitmap);
                signatureAdapter.notifyDataSetChanged();
            }
        } else if (viewId == R.id.btn_delete) {
            signatureAdapter.deleteSelect();
        }
    }

    //回调接口
    public interface DialogListener {
        void onDialogPositiveClick(DialogFragment dialog, Bitmap bitmap);

        void onDialogNegativeClick(DialogFragment dialog);
    }

}
