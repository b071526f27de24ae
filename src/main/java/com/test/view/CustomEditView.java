/*
 * Compound widget that inflates a title label and an editable text field into itself, then sets
 * the label text and the field's hint from XML attributes. Its getter, setter and watcher methods
 * all act on the inner EditText.
 */
package com.test.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.main.R;

public class CustomEditView extends LinearLayoutCompat {

    private TextView textView_title;
    private EditText editText_value;

    public CustomEditView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attributeSet){
        View view=inflate(context,R.layout.custom_editview,this);
        textView_title= (TextView) view.findViewById(R.id.tv_edit_title);
        editText_value= (EditText) view.findViewById(R.id.et_edit_text);
        // The title and hint come from the CustomEditView styleable; an attribute absent from the
        // XML yields null, which leaves the label and hint empty.
        TypedArray a=context.obtainStyledAttributes(attributeSet,R.styleable.CustomEditView);
        String title=a.getString(R.styleable.CustomEditView_tv_title_text);
        String hint=a.getString(R.styleable.CustomEditView_edit_title_hint);
        editText_value.setHint(hint);
        textView_title.setText(title);
    }

    /**
     * 返回EditText中带有的值
     */
    public String getEditTextValue(){
        return  editText_value.getText().toString();
    }

    public void setEditTextValue(String value){
        editText_value.setText(value);
    }

    public void setTextWatch(TextWatcher textWatcher){
        // Watchers are added, not replaced, so each call registers one more listener on the field.
        editText_value.addTextChangedListener(textWatcher);
    }
}
