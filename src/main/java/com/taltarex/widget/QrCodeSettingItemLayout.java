/*
 * Edits one patient QR code field: the user enters a start and end position, and the row previews
 * the slice those positions cut from a sample QR string. Views are inflated asynchronously; the
 * completion callback binds them, attaches TextWatchers and fills the position fields from the
 * PatientQrCodeSettingBean. Every watcher writes its edit back into the bean and calls
 * setItemContent, which slices sampleContent through setCutContent. Birth date stores each
 * position as one "year,month,day" string and shows three stacked rows, one per part. The remove
 * button detaches this row and deletes its bean from the temp config's QR code settings list.
 */
package com.taltarex.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.common.util.log.KLog;
import com.main.R;
import com.taltarex.entity.PatientQrCodeSettingBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.Locale;

public class QrCodeSettingItemLayout extends LinearLayout {
    /**
     * Source of the initial positions and target of every edit; the remove handler also looks this
     * row up in its parent by this bean as tag.
     */
    private PatientQrCodeSettingBean patientQrCodeSettingBean;
    private PatientSettingConfigEnum.PatientInfoConfigMustType mMustConfigType;
    private PatientSettingConfigEnum.PatientInfoConfigType mConfigType;
    private String defaultValue;
    private TextView qrcode_type;
    private EditText mEt_startPos, mEt_endPos;
    /**
     * The month and day previews are only assigned for the birth date type and stay null
     * otherwise.
     */
    private TextView tv_content, tv_content_month, tv_content_day;
    private ImageView btn_operate;
    /**
     * Full sample string to slice; until setSampleContent is called it is null, and setItemContent
     * then shows or keeps no slice.
     */
    private String sampleContent;

    /**
     * Removes the row from the screen and the bean from the temp settings list, so the row's view
     * and the saved configuration stay in step.
     */
    private OnClickListener onOperaClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(parent.findViewWithTag(patientQrCodeSettingBean));
            SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQrCodeSettings().remove(patientQrCodeSettingBean);
        }
    };
    private TextWatcher startPosTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Single-value rows store the raw field text as the position; no parsing happens until
            // setCutContent.
            patientQrCodeSettingBean.setStartPos(s.toString());
            setItemContent(sampleContent);

        }
    };
    private TextWatcher endPosTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            patientQrCodeSettingBean.setEndPos(s.toString());
            setItemContent(sampleContent);
        }
    };

    public QrCodeSettingItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    //初始化内容
    public QrCodeSettingItemLayout(Context context, PatientQrCodeSettingBean patientQrCodeSettingBean) {
        super(context);
        this.patientQrCodeSettingBean = patientQrCodeSettingBean;
        this.mMustConfigType = patientQrCodeSettingBean.getPatientInfoConfigMustType();
        this.mConfigType = patientQrCodeSettingBean.getPatientInfoConfigType();
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQrCodeSettings();
        // AsyncLayoutInflater builds the view off the main thread and runs the callback on the
        // main thread; until then every view field below is null.
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(context);
        asyncLayoutInflater.inflate(R.layout.layout_item_qrcode_setting, this, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                qrcode_type = view.findViewById(R.id.qrcode_type);
                mEt_startPos = view.findViewById(R.id.et_startPos);
                mEt_endPos = view.findViewById(R.id.et_endPos);
                tv_content = view.findViewById(R.id.tv_content);
                btn_operate = view.findViewById(R.id.btn_operate);
                btn_operate.setOnClickListener(onOperaClickListener);
                // The async inflater uses this layout only for layout params and does not attach
                // the view, so it is added here.
                addView(view);
                initDefaultValues();
                // Watchers are attached before setPosText fills the fields, so the initial fill
                // already writes the same values back and computes the preview; birth date is
                // excluded because initBirthdayView installs its own three-part watchers.
                if (mConfigType != null || (mMustConfigType != null && mMustConfigType != PatientSettingConfigEnum.PatientInfoConfigMustType.BIRTHDATE)) {
                    mEt_startPos.addTextChangedListener(startPosTextWatcher);
                    mEt_endPos.addTextChangedListener(endPosTextWatcher);
                }
                if (mConfigType != null) {
                    String name = mConfigType.getName();
                    qrcode_type.setText(name);
                    setPosText(patientQrCodeSettingBean.getStartPos(), patientQrCodeSettingBean.getEndPos());
                    // Only optional types show the remove button; mandatory types hide it
                    // (INVISIBLE keeps its space so rows stay aligned).
                    btn_operate.setVisibility(VISIBLE);
                } else if (mMustConfigType != null) {
                    String name = mMustConfigType.getName();
                    qrcode_type.setText(name);
                    btn_operate.setVisibility(INVISIBLE);
                    if (mMustConfigType != PatientSettingConfigEnum.PatientInfoConfigMustType.BIRTHDATE) {
                        setPosText(patientQrCodeSettingBean.getStartPos(), patientQrCodeSettingBean.getEndPos());
                    } else {
                        initBirthdayView(context);
                    }
                }

            }
        });

    }

    /**
     * 出生日期初始化view
     *
     * @param context
     */
    private void initBirthdayView(Context context) {
        String startPos = patientQrCodeSettingBean.getStartPos();
        String endPos = patientQrCodeSettingBean.getEndPos();
        // The -1 limit keeps trailing empty parts, for example "1,5," gives three entries instead
        // of two; both strings are expected to hold year, month and day parts.
        String[] startPoss = startPos.split(",", -1);
        String[] endPoss = endPos.split(",", -1);
        qrcode_type.setText(R.string.setting_text_sys_defend_example_birth_year);
        // The year part goes into the main row's fields.
        setPosText(startPoss[0], endPoss[0]);
        setOrientation(VERTICAL);
        // These watchers are attached after setPosText, so the initial year fill does not write
        // back. The arrays are captured and shared by all six watchers.
        mEt_startPos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                startPoss[0] = s.toString();
                // Each edit updates one slot and re-joins all three, so the bean always holds a
                // full triple; for example, parts ["1","5","7"] with the year changed to "2" store
                // "2,5,7".
                patientQrCodeSettingBean.setStartPos(String.format(Locale.getDefault(), "%s,%s,%s", startPoss[0], startPoss[1], startPoss[2]));
                setItemContent(sampleContent);
            }
        });
        mEt_endPos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                endPoss[0] = s.toString();
                patientQrCodeSettingBean.setEndPos(String.format(Locale.getDefault(), "%s,%s,%s", endPoss[0], endPoss[1], endPoss[2]));
                setItemContent(sampleContent);
            }
        });
        // 添加出生月份内容
        View view_addMonth = LayoutInflater.from(context).inflate(R.layout.layout_item_qrcode_setting, null);
        TextView qrcode_type_month = view_addMonth.findViewById(R.id.qrcode_type);
        TextView et_startPos_month = view_addMonth.findViewById(R.id.et_startPos);
        TextView et_endPos_month = view_addMonth.findViewById(R.id.et_endPos);
        tv_content_month = view_addMonth.findViewById(R.id.tv_content);
        ImageView btn_operate_month = view_addMonth.findViewById(R.id.btn_operate);
        btn_operate_month.setVisibility(INVISIBLE);
        qrcode_type_month.setText(R.string.setting_text_sys_defend_example_birth_month);
        addView(view_addMonth);
        // The month fields are filled before their watchers are attached, so this fill does not
        // write back to the bean.
        et_startPos_month.setText(startPoss[1]);
        et_endPos_month.setText(endPoss[1]);
        et_startPos_month.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                startPoss[1] = s.toString();
                patientQrCodeSettingBean.setStartPos(String.format(Locale.getDefault(), "%s,%s,%s", startPoss[0], startPoss[1], startPoss[2]));
                setItemContent(sampleContent);
            }
        });
        et_endPos_month.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                endPoss[1] = s.toString();
                patientQrCodeSettingBean.setEndPos(String.format(Locale.getDefault(), "%s,%s,%s", endPoss[0], endPoss[1], endPoss[2]));
                setItemContent(sampleContent);
            }
        });

        // 添加出生日期内容
        View view_addDay = LayoutInflater.from(context).inflate(R.layout.layout_item_qrcode_setting, null);
        TextView qrcode_type_day = view_addDay.findViewById(R.id.qrcode_type);
        TextView et_startPos_day = view_addDay.findViewById(R.id.et_startPos);
        TextView et_endPos_day = view_addDay.findViewById(R.id.et_endPos);
        tv_content_day = view_addDay.findViewById(R.id.tv_content);
        ImageView btn_operate_day = view_addDay.findViewById(R.id.btn_operate);
        btn_operate_day.setVisibility(INVISIBLE);
        qrcode_type_day.setText(R.string.setting_text_sys_defend_example_birth_day);
        addView(view_addDay);
        // The day part may be empty. For example, "1,5," gives an empty third entry, so the day
        // field starts empty.
        et_startPos_day.setText(startPoss.length == 3 ? startPoss[2] : "");
        et_endPos_day.setText(endPoss.length == 3 ? endPoss[2] : "");
        et_startPos_day.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    // An empty day is stored as a single space; setCutContent trims parts, so the
                    // space still yields an empty preview.
                    startPoss[2] = " ";
                } else {
                    startPoss[2] = s.toString();
                }
                patientQrCodeSettingBean.setStartPos(String.format(Locale.getDefault(), "%s,%s,%s", startPoss[0], startPoss[1], startPoss[2]));
                setItemContent(sampleContent);
            }
        });
        et_endPos_day.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    endPoss[2] = " ";
                } else {
                    endPoss[2] = s.toString();
                }
                patientQrCodeSettingBean.setEndPos(String.format(Locale.getDefault(), "%s,%s,%s", endPoss[0], endPoss[1], endPoss[2]));
                setItemContent(sampleContent);
            }
        });

    }

    private void initDefaultValues() {

    }

    /**
     * 设置一条完整的样例值
     */
    public void setSampleContent(String sampleContent) {
        this.sampleContent = sampleContent;
    }

    /**
     * 设置截取的内容
     */
    public void setItemContent(String fullContent) {
        // Birth date slices all three parts into the year, month and day previews; with no sample
        // it returns and leaves the previous previews as they were.
        if (patientQrCodeSettingBean.getPatientInfoConfigMustType() != null && patientQrCodeSettingBean.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.BIRTHDATE) {
            if (TextUtils.isEmpty(fullContent)) return;
            String startPos = patientQrCodeSettingBean.getStartPos();
            String endPos = patientQrCodeSettingBean.getEndPos();
            // Uses the same -1 split as initBirthdayView, so an empty trailing day still yields a
            // third part.
            String[] startPoss = startPos.split(",", -1);
            String[] endPoss = endPos.split(",", -1);
            KLog.d("setItemContent", startPoss.length, endPoss.length, fullContent, patientQrCodeSettingBean.getStartPos(),
                    patientQrCodeSettingBean.getEndPos());
            setCutContent(fullContent, tv_content, startPoss[0], endPoss[0]);
            setCutContent(fullContent, tv_content_month, startPoss[1], endPoss[1]);
            setCutContent(fullContent, tv_content_day, startPoss[2], endPoss[2]);
        } else {
            // For other types a missing sample or position clears the preview instead of keeping
            // the old one.
            if (TextUtils.isEmpty(fullContent) || TextUtils.isEmpty(patientQrCodeSettingBean.getStartPos())
                    || TextUtils.isEmpty(patientQrCodeSettingBean.getEndPos())) {
                tv_content.setText("");
                return;
            }
            if (!TextUtils.isEmpty(patientQrCodeSettingBean.getStartPos()) && !TextUtils.isEmpty(patientQrCodeSettingBean.getEndPos()))
                setCutContent(fullContent, tv_content, patientQrCodeSettingBean.getStartPos(), patientQrCodeSettingBean.getEndPos());
        }

    }

    /**
     * Positions are 1-based and inclusive; an end past the string is clipped, and a start of 0 is
     * treated as 1. For "ABCDEFGH", 3 to 5 gives "CDE", 3 to 20 gives "CDEFGH", and 9 to 9 or 5 to
     * 3 gives "". Text that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private void setCutContent(String fullContent, TextView tv_content, String startP, String endP) {
        // Trimming makes blank or space-only parts count as empty, which clears this preview.
        if (TextUtils.isEmpty(fullContent.trim()) || TextUtils.isEmpty(startP.trim()) || TextUtils.isEmpty(endP.trim())) {
            tv_content.setText("");
        } else {
            int startPos = Integer.valueOf(startP.trim());
            int endPos = Integer.valueOf(endP.trim());
            if (startPos == 0) {
                startPos = 1;
            }
            if (startPos <= endPos && startPos <= fullContent.length()) {
                if (endPos <= fullContent.length()) {
                    tv_content.setText(fullContent.substring(startPos - 1, endPos));
                } else if (startPos <= fullContent.length()) {
                    tv_content.setText(fullContent.substring(startPos - 1));
                }
            } else {
                tv_content.setText("");
            }
        }
    }

    //设置文本
    private void setPosText(String startPos, String endPos) {
        // The fields are null until async inflation finishes, so calls before then change nothing.
        if (mEt_startPos != null) {
            mEt_startPos.setText(startPos);
            // Moves the cursor to the end of the filled text so typing continues after the
            // existing digits.
            mEt_startPos.setSelection(startPos.length());
        }
        if (mEt_endPos != null) {
            mEt_endPos.setText(endPos);
            mEt_endPos.setSelection(endPos.length());
        }
    }
}
