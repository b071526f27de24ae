/*
 * Opens IDTestActivity and answers its OCR request with a JSON result, as the card-reading
 * activity would. Then it checks that the result view lists each field under its Chinese label.
 * The address field is absent from the JSON, so it is shown as null.
 */
package com.mivonia.ocr.idcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ID card test page lists the fields of the OCR result it gets back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IDTestActivityTest {

    @Test
    public void ocrResultIsListedFieldByField() {
        IDTestActivity activity = Robolectric.buildActivity(IDTestActivity.class).setup().get();
        Intent request = new Intent("ocr.idcard");
        // receiveResult below answers this exact intent and request code, as if the OCR activity
        // had finished with RESULT_OK.
        activity.startActivityForResult(request, 10048);
        Intent data = new Intent().putExtra("OCRResult", "{\"type\":\"front\",\"name\":\"张三\",\"num\":\"440304199001151236\"}");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);

        String text = ((TextView) activity.findViewById(R.id.result)).getText().toString();
        assertTrue(text.contains("姓名 = 张三"));
        assertTrue(text.contains("号码 = 440304199001151236"));
        assertTrue(text.contains("住址 = null"));
    }
}
