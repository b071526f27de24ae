/*
 * Backs a ListView of read-only text rows built from mCustomData, each row with a delete icon.
 * mCustomPrintBean is a second list kept index for index with mCustomData, and deleting a row
 * removes the entry at that position from both. The constructor stores the caller's lists rather
 * than copies, so changes show up in the lists the caller passed in.
 */
package com.taltarex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.main.R;
import com.taltarex.entity.CustomInfoBean;

import java.util.List;

public class CustomBaseAdapter extends BaseAdapter {
    private Context mContext;
    private List<CustomInfoBean> mCustomData;
    private List<CustomInfoBean> mCustomPrintBean;

    public CustomBaseAdapter(Context mContext, List<CustomInfoBean> mCustomData, List<CustomInfoBean> mCustomPrintBean) {
        this.mContext = mContext;
        this.mCustomData = mCustomData;
        this.mCustomPrintBean = mCustomPrintBean;
    }

    @Override
    public int getCount() {
        return mCustomData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call; the passed convertView is not reused.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simpleadapter, null);
        final CustomInfoBean mCustomInfoBean = mCustomData.get(position);
        ImageView iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
        EditText et_qc_serisenumber = (EditText) convertView.findViewById(R.id.et_qc_serisenumber);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Object) drops the first element equal to the one at this position; both
                // lists must have an element at that index.
                mCustomData.remove(mCustomData.get(position));
                mCustomPrintBean.remove(mCustomPrintBean.get(position));
                // Redraws all rows, so each delete listener captures its new position.
                notifyDataSetChanged();
            }
        });

        // A watcher stored in the tag by an earlier bind is detached first, so the setText below
        // does not write back through it.
        if (et_qc_serisenumber.getTag() instanceof TextWatcher) {
            et_qc_serisenumber.removeTextChangedListener((TextWatcher) et_qc_serisenumber.getTag());
        }
        et_qc_serisenumber.setText(mCustomInfoBean.getContent());
        // The text is shown but the user cannot edit it.
        et_qc_serisenumber.setEnabled(false);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so clearing the field keeps the previous content in the
                // bean.
                if (!TextUtils.isEmpty(s)) {
                    mCustomInfoBean.setContent(s.toString());
                    mCustomData.set(position, mCustomInfoBean);
                }
            }
        };
        et_qc_serisenumber.addTextChangedListener(watcher);
        // Kept in the tag so that a later bind of this EditText can remove it.
        et_qc_serisenumber.setTag(watcher);
        return convertView;
    }
}
