/*
 * Limits input to an unsigned decimal with at most digits places after the point, two unless
 * setDigits changes it. After DigitsKeyListener's own filtering, a leading point becomes "0.",
 * only a point may follow a lone "0", and edits giving too many decimals return "".
 */
package com.zalreren.listener;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class NumberDecimalFilter extends DigitsKeyListener {
    private int digits = 2; // 默认保留小数点后两位
    public NumberDecimalFilter() {
        super(false, true);
    }

    public NumberDecimalFilter setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null) {
            source = result;
            start = 0;
            end = result.length();
        }
        int len = end - start;
        if (len == 0) {
            return source;
        }
        if (source.toString().equals(".") && dstart == 0) {
            return "0."; // 输入小数点时，自动加上0
        }
        if (!source.toString().equals(".") && dest.toString().equals("0")) {
            return ""; // 已输入0时只允许接着输入小数点
        }
        int dlen = dest.length();
        // 光标前已有小数点时，限制小数位数
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                return (dlen - (i + 1) + len > digits) ?
                        "" :
                        new SpannableStringBuilder(source, start, end);
            }
        }

        // With no point before the cursor, a point in the insert is checked: dest "123" plus
        // ".456" at its end gives 0+3 = 3 > 2 and is rejected.
        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                if ((dlen - dend + (end - (i + 1))) > digits) {
                    return "";
                } else {
                    break;  // 小数位数未超限，跳出循环
                }
            }
        }
        return new SpannableStringBuilder(source, start, end);
    }

}
