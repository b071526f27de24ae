/*
 * Test screen that shows two RR-interval plots, a scatter plot and a difference scatter plot, for
 * an RRAnalysisResultBean passed in the launch Intent. onCreate binds the views, then reads the
 * bean and starts a background HandlerThread, then schedules drawing; that order matters because
 * drawing needs both the views and handlerWork. Each ImageView reads its size once laid out,
 * EcgDataTestManager builds the bitmap on the worker thread, and the result is set back on the UI
 * thread. onDestroy drops pending work and quits the thread.
 */
package com.test.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.common.activity.BaseSimpleActivity;
import com.dallatec.entity.RRAnalysisResultBean;
import com.main.R;
import com.test.manager.EcgDataTestManager;

public class RRResShowTestActivity extends BaseSimpleActivity {

    private static final String TAG = "RRResShowTestActivity";

    ImageView ivRRInSc, ivRRInDiff;

    RRAnalysisResultBean mBean;

    private static final boolean IsTest = false;

    /**
     * Both flags are false and are passed unchanged to each EcgDataTestManager call; nothing here
     * changes them.
     */
    private boolean pdfReport = false;
    private boolean thermalPrint = false;


    public static void startRRTestShow(Context context, RRAnalysisResultBean bean) {
        Intent intent = new Intent(context, RRResShowTestActivity.class);
        // TAG is also the extra key that initHandler reads back, so both sides must use the same
        // string.
        intent.putExtra(TAG, bean);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_r_res_show_test);
        initViews();
        initHandler();
        drawBitmaps();
    }


    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        ivRRInSc = (ImageView) findViewById(R.id.iv_rr_interval_scatter);
        ivRRInDiff = (ImageView) findViewById(R.id.iv_rr_interval_diff);

    }

    private void initHandler() {
        // A bean that is already set is kept; otherwise it comes from the Intent, and a missing
        // extra leaves it null, which is then passed to the drawing calls.
        if (mBean == null) {
            mBean = getIntent().getParcelableExtra(TAG);
        }
        threadWork = new HandlerThread(RRResShowTestActivity.class.getSimpleName());
        threadWork.start();
        handlerWork = new Handler(threadWork.getLooper());
    }

    private void drawBitmaps() {
        // View.post defers the size read until after layout; a width of 0 means no size yet, and
        // the plot is then skipped, not retried.
        ivRRInSc.post(() -> {
            int w = ivRRInSc.getWidth();
            int h = ivRRInSc.getHeight();
            if (w > 0) {
                // The bitmap is built off the UI thread, then setImageBitmap goes through
                // runOnUiThread because views may only be touched there; a null bitmap leaves the
                // view empty.
                handlerWork.post(() -> {
                    Bitmap bitmap = EcgDataTestManager.getRRIntervalScatterImage(RRResShowTestActivity.this, mBean, w, h,pdfReport,thermalPrint);
                    if (bitmap != null) {
                        runOnUiThread(() -> ivRRInSc.setImageBitmap(bitmap));
                    }
                });
            }
        });
        ivRRInDiff.post(() -> {
            int w = ivRRInDiff.getWidth();
            int h = ivRRInDiff.getHeight();
            if (w > 0) {
                handlerWork.post(() -> {
                    Bitmap bitmap = EcgDataTestManager.getRRIntervalDifferenceScatterImage(RRResShowTestActivity.this, mBean, w, h,pdfReport,thermalPrint);
                    if (bitmap != null) {
                        runOnUiThread(() -> ivRRInDiff.setImageBitmap(bitmap));
                    }
                });
            }
        });
    }

    // 绘制图像的工作线程
    private HandlerThread threadWork;

    /**
     * Posts to threadWork's looper; created in initHandler and set to null in onDestroy.
     */
    private Handler handlerWork;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued drawing tasks are removed before quit stops the looper; quit does not interrupt a
        // task already running, so a draw in progress can still complete.
        if (handlerWork != null) {
            handlerWork.removeCallbacksAndMessages(null);
            handlerWork = null;
        }
        if (threadWork != null) {
            threadWork.quit();
            threadWork = null;
        }
    }


}
