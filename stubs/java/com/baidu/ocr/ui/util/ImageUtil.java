// Stand-in for com.baidu.ocr.ui.util.ImageUtil (Baidu OCR UI, not served): the file where the
// camera page saves the picture it takes.
package com.baidu.ocr.ui.util;

import android.content.Context;

import java.io.File;

public class ImageUtil {

    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
