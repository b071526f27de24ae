// Stand-in for com.baidu.ocr.ui.camera.CameraActivity (Baidu OCR UI, not served): the camera and
// its OCR engine are a device and a model that are not here. This plain stand-in returns at once
// with the picture file it was given ("outputFilePath") as "imgPath" of the "OCRResult" JSON, with
// the "contentType" as "type"; no card field is read, so the caller sees an empty card.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject result = new JSONObject();
        try {
            result.put("type", getIntent().getStringExtra("contentType"));
            result.put("imgPath", getIntent().getStringExtra("outputFilePath"));
        } catch (JSONException e) {
            // put only fails on a non-finite number.
        }
        Intent data = new Intent();
        data.putExtra("OCRResult", result.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
