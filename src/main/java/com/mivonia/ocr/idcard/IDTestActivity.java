/*
 * Tests ID-card OCR output: on creation it requests camera, storage and settings permissions, and
 * when a result comes back for request code 10048 it reads the "OCRResult" extra as JSON and lists
 * the card fields in the result text view.
 */
package com.mivonia.ocr.idcard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.main.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IDTestActivity extends AppCompatActivity {

    Context context;

    /**
     * Requested together under request code 321.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SETTINGS
    };

    private void requestRequiredPermissions() {
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK is handled; other results leave the screen as it
        // was.
        if (requestCode == 10048) {
            if (resultCode == Activity.RESULT_OK) {
                TextView resultTextView = findViewById(R.id.result);
                String ocrResult = data.getStringExtra("OCRResult");
                JSONObject obj = null;
                try {
                    obj = new JSONObject(ocrResult);
                    // JSONObject.opt returns null for an absent key, so a missing field prints as
                    // "null" rather than failing.
                    resultTextView.setText(new StringBuffer()
                            .append(String.format("正面 = %s\n", obj.opt("type")))
                            .append(String.format("姓名 = %s\n", obj.opt("name")))
                            .append(String.format("性别 = %s\n", obj.opt("sex")))
                            .append(String.format("民族 = %s\n", obj.opt("folk")))
                            .append(String.format("日期 = %s\n", obj.opt("birt")))
                            .append(String.format("号码 = %s\n", obj.opt("num")))
                            .append(String.format("住址 = %s\n", obj.opt("addr")))
                            .append(String.format("签发机关 = %s\n", obj.opt("issue")))
                            .append(String.format("有效期限 = %s\n", obj.opt("valid"))).toString());
                } catch (JSONException e) {
                    // On malformed JSON the trace is printed and the result text is left
                    // unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_test);

        context = this;

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each permission not yet granted triggers a request for the whole array, so two missing
        // permissions cause two requests.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getBaseContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                requestRequiredPermissions();
            }
        }


        Message msg = Message.obtain();
        switch (msg.what) {
            case 2: {
                Intent intent = (Intent) msg.obj;
                String ocrResult = intent.getStringExtra("OCRResult");
                String headImg = intent.getStringExtra("headImg");
                String fullImg = intent.getStringExtra("fullImg");
                break;
            }
        }

    }
}
