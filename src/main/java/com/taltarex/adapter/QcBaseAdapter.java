/*
 * Binds quality-control rows for a BaseQuickAdapter, each with a title, a content label, an
 * editable serial number and a delete icon. An edit to the serial number is written to the row's
 * QcInfoBean and also to the entry at the same index in the temporary config's patient QC setting
 * list. The adapter's rows and that list must therefore line up index for index.
 */
package com.taltarex.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.main.R;
import com.taltarex.entity.PatientQcNewSettingBean;
import com.taltarex.entity.QcInfoBean;
import com.taltarex.manager.SettingManager;

import java.util.List;

public class QcBaseAdapter extends BaseQuickAdapter<QcInfoBean, BaseViewHolder> {
    public QcBaseAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final QcInfoBean item) {
        // When both types are set, the name from getConfigType is written last and wins.
        if (item.getConfigMustType() != null) {
            helper.setText(R.id.tv_qc_titlename, item.getConfigMustType().getName());
        }
        if (item.getConfigType() != null) {
            helper.setText(R.id.tv_qc_titlename, item.getConfigType().getName());
        }

        // Each bind creates a new watcher that captures this row's item and holder.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (StringUtils.isEmpty(str)) {
                    return;
                }
                // Example: typing 12 in the row at layout position 2 sets the item's serial number
                // to 12 and does the same to the setting bean at index 2.
                item.setSerialNumber(Integer.parseInt(str));
                List<PatientQcNewSettingBean> patientQcNewSettingBeans = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQcNewSettingBeans();
                // Only the index equal to the row's layout position is changed; a position past
                // the end of the list changes nothing.
                for (int i = 0; i < patientQcNewSettingBeans.size(); i++) {
                    if (i == helper.getLayoutPosition()) {
                        patientQcNewSettingBeans.get(i).setSerialNumber(Integer.parseInt(str));
                    }
                }
                SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setPatientQcNewSettingBeans(patientQcNewSettingBeans);
            }
        };
        final EditText et_qc_serisenumber = helper.getView(R.id.et_qc_serisenumber);
        // The watcher is attached only while the field has focus, so the setText below, run while
        // binding an unfocused row, does not write back.
        et_qc_serisenumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    et_qc_serisenumber.addTextChangedListener(textWatcher);
                } else {
                    et_qc_serisenumber.removeTextChangedListener(textWatcher);
                }

            }
        });


        helper.setText(R.id.tv_qc_content, item.getContent());
        et_qc_serisenumber.setText("" + item.getSerialNumber());

        ImageView iv_delete = helper.getView(R.id.iv_delete);
        // Rows 0 to 5 keep an invisible delete icon that still takes up space; later rows show it.
        if (helper.getLayoutPosition() > 5) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.INVISIBLE);
        }
        // Routes taps on the icon to the adapter's item child click listener.
        helper.addOnClickListener(R.id.iv_delete);
    }
}
