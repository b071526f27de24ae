/*
 * Row widget showing an urgent label beside an image whose selected state stores the urgent flag;
 * taps toggle the flag unless editing is disabled.
 */
package com.beldenex.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.R;

public class PatientCaseInfoUrgent extends LinearLayout {

    private TextView textView;
    private ImageView imageView;
    /**
     * Read only inside the click listener, so setIsUrgent still changes the state when editing is
     * off.
     */
    private boolean canEditable = true;

    public PatientCaseInfoUrgent(Context context) {
        super(context);
        final PatientCaseInfoUrgent self = this;
        inflate(context, R.layout.patient_info_urgent, this);
        textView = findViewById(R.id.patient_info_urgent_tv);
        textView.setText(context.getString(R.string.usercenter_text_case_manage_urgent));
        imageView = findViewById(R.id.patient_info_urgent_iv);
        // Each tap flips the selected state, so isUrgent reports whatever the last tap or
        // setIsUrgent call left.
        imageView.setOnClickListener(view -> {
            if (canEditable) {
                self.imageView.setSelected(!self.imageView.isSelected());
            }
        });
    }

    public void setIsUrgent(boolean isUrgent) {
        this.imageView.setSelected(isUrgent);
    }

    public boolean isUrgent() {
        return imageView.isSelected();
    }

    public void setCanEditable(boolean canEditable) {
        this.canEditable = canEditable;
    }
}
