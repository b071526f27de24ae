/*
 * Shows each worklist patient entry as one row, putting the patient name in one text view and the
 * patient number in another. The base adapter owns the item list and calls the row-binding method
 * for each row it displays.
 */
package com.test.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.Valrofen.OmniEcg.jni.eventBean.JniPatientInfoBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.main.R;

import java.util.List;

public class DicomWorkListAdapter extends BaseQuickAdapter<JniPatientInfoBean, BaseViewHolder> {


    public DicomWorkListAdapter(int layoutResId, @Nullable List<JniPatientInfoBean> data) {
        super(layoutResId, data);
    }


    /**
     * The base adapter calls this whenever a row is bound or rebound, so both text views are set
     * every time and no earlier content is relied on.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, JniPatientInfoBean jniPatientInfoBean) {
        TextView tv_dicom_worklist_name = baseViewHolder.getView(R.id.tv_dicom_worklist_name);
        TextView tv_dicom_worklist_patientnumber = baseViewHolder.getView(R.id.tv_dicom_worklist_patientnumber);

        tv_dicom_worklist_name.setText(jniPatientInfoBean.getPatientName());
        tv_dicom_worklist_patientnumber.setText(jniPatientInfoBean.getPatientNumber());
    }


}
