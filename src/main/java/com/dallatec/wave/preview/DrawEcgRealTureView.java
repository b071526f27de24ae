/*
 * Shows a live ECG waveform on a TextureView. When the surface becomes available, the view wraps
 * it in a Surface and builds a preview template from MainEcgManager's current config and gains. It
 * then paints the background and starts a thread that repaints the background and waveform roughly
 * every 10 ms. A width change or a lead-extension change stops drawing, clears the screen and
 * rebuilds the template; destroying the surface stops the thread and clears the screen. The
 * surface, lock rectangle and template are read by the UI thread, a delayed handler task and the
 * draw thread.
 */
package com.dallatec.wave.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.dallatec.utils.EcgConfig;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;

public class DrawEcgRealTureView extends TextureView implements TextureView.SurfaceTextureListener {

    private BaseEcgPreviewTemplate baseEcgPreviewTemplate;

    private DrawWaveThread drawWaveThread;

    private Context drawContext;

    private int drawWidth;
    private int drawHeight;

    //surface
    private Surface mSurface;
    /**
     * Lock area covering the whole texture, replaced together with mSurface in each surface
     * callback.
     */
    private Rect mRect = null;

    public DrawEcgRealTureView(Context context) {
        super(context);
        drawContext = context;
        setSurfaceTextureListener(this);
    }

    public DrawEcgRealTureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawContext = context;
        setSurfaceTextureListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean isAttachedToWindow() {
        return super.isAttachedToWindow();
    }

    /**
     * The lock rectangle uses the texture size passed in, while the drawing size comes from the
     * view's own getWidth and getHeight. The template is built before the thread starts because
     * drawWave reads it on every pass.
     */
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        mRect = new Rect(0, 0, width, height);

        drawWidth = getWidth();
        drawHeight = getHeight();

        KLog.d("lws", String.format("DrawEcgRealTureView onSurfaceTextureAvailable width=%d,height=%d", drawWidth, drawHeight));

        resetInitParams();
        startDrawWaveThread();
    }

    /**
     * Only a width change triggers a full reset. A height-only change updates drawHeight and the
     * surface but keeps the existing template and thread.
     */
    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        KLog.d("lws", String.format("DrawEcgRealTureView onSurfaceTextureSizeChanged width=%d,height=%d", width, height));

        boolean needReset = false;
        if (drawWidth != width) {
            needReset = true;
        }
        drawWidth = width;
        drawHeight = height;

        mSurface = new Surface(surface);
        mRect = new Rect(0, 0, width, height);

        if (needReset) {
            KLog.d("lws", String.format("DrawEcgRealTureView resetDrawEcg"));
            //重置画波
            resetDrawEcg();
        }
    }

    /**
     * Removing the listener means later surface callbacks no longer reach this view. Returning
     * false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        KLog.d("lws", "DrawEcgRealTureView onSurfaceTextureDestroyed");
        setSurfaceTextureListener(null);
        stopDrawEcg();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }


    /**
     * 根据view size 计算数据放大比例
     */
    public void resetInitParams(LeadExtendEnum leadExtendEnumCurr) {
        // Scale factor is the view width relative to 255; for example, a 1020-pixel-wide view
        // gives 1020 / 255 = 4.0. This overload passes the chosen lead extension to the template.
        float multiIndex = drawWidth / 255f;
        baseEcgPreviewTemplate = MainEcgManager.getBaseEcgPreviewTemplate(getContext(),
                PreviewPageEnum.PAGE_REAL_DRAW,
                multiIndex,
                drawWidth,
                drawHeight,
                MainEcgManager.getInstance().getConfigBeanTemp(),
                MainEcgManager.getInstance().getGainArray(),
                true,
                false,
                leadExtendEnumCurr, false);

        baseEcgPreviewTemplate.initParams();

        //单独呢放到延时里面去
        BaseApplication.commonHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawBg();
            }
        }, 50);
    }


    /**
     * 根据view size 计算数据放大比例
     */
    public void resetInitParams() {
        // Same steps as the overload above, but the template is built with no lead extension
        // (null).
        float multiIndex = drawWidth / 255f;
        baseEcgPreviewTemplate = MainEcgManager.getBaseEcgPreviewTemplate(getContext(),
                PreviewPageEnum.PAGE_REAL_DRAW,
                multiIndex,
                drawWidth,
                drawHeight,
                MainEcgManager.getInstance().getConfigBeanTemp(),
                MainEcgManager.getInstance().getGainArray(),
                true,
                false,
                null, false);

        baseEcgPreviewTemplate.initParams();

        //单独呢放到延时里面去
        BaseApplication.commonHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawBg();
            }
        }, 50);
    }

    /**
     * 画背景图片
     */
    private void drawBg() {
        Canvas mCanvas = null;
        try {
            // lockCanvas can fail or return null. The canvas is unlocked and posted only when it
            // was obtained, and a failure while unlocking is logged rather than thrown.
            mCanvas = mSurface.lockCanvas(mRect);
            if (mCanvas != null) {
                mCanvas.drawBitmap(baseEcgPreviewTemplate.getBgBitmap(), 0, 0, null);
            }
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            try {
                if (mCanvas != null) {
                    mSurface.unlockCanvasAndPost(mCanvas);
                }
            } catch (Exception e) {
                KLog.e(Log.getStackTraceString(e));
            }
        }
    }


    /**
     * 画实际波形
     */
    private void drawWave() {
        Canvas mCanvas = null;
        try {
            // Nothing is drawn until the template's lead manager holds a lead list. Each frame
            // first repaints the whole background bitmap, covering old traces before the path is
            // drawn.
            if (baseEcgPreviewTemplate.getLeadManager().getleadList() != null) {
                mCanvas = mSurface.lockCanvas(mRect);
                if (mCanvas != null) {
                    mCanvas.drawBitmap(baseEcgPreviewTemplate.getBgBitmap(), 0, 0, null);
                    baseEcgPreviewTemplate.drawEcgPathRealTime(mCanvas);
                }
            }
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            if (mCanvas != null) {
                mSurface.unlockCanvasAndPost(mCanvas);
            }
        }
    }


    /**
     * 刷新当前实时界面
     */
    public void resetDrawEcg() {
        // Order matters: the thread is joined before data and screen are cleared and the template
        // is replaced, so no frame is drawn from a half-rebuilt template.
        stopDrawEcg();
        resetInitParams();
        startDrawWaveThread();
    }


    /**
     * 刷新当前实时界面
     */
    public void resetDrawEcgByLeadExtend(LeadExtendEnum leadExtendEnum) {
        stopDrawEcg();
        resetInitParams(leadExtendEnum);
        startDrawWaveThread();
    }

    /**
     * 停止画波并清屏
     */
    private void stopDrawEcg() {
        // Stopping the thread first means clearData and clearScreen run without the draw thread
        // also locking the same surface.
        stopDrawWaveThread();
        clearData();
        clearScreen();
    }

    /**
     * 清屏动作
     */
    private void clearScreen() {
        Canvas canvas = null;
        try {
            canvas = mSurface.lockCanvas(mRect);
            if (canvas != null) {
                // CLEAR wipes the buffer to transparent, then the configured background color
                // fills it.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawColor(EcgConfig.screenBgColor);
            }
        } catch (Exception e) {
            KLog.d(Log.getStackTraceString(e));
        } finally {
            if (canvas != null) {
                mSurface.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 清除旧的数据
     */
    public void clearData() {
        if (baseEcgPreviewTemplate != null) {
            baseEcgPreviewTemplate.clearData();
        }
    }


    /**
     * 开始画波线程
     */
    public void startDrawWaveThread() {
        // Does nothing if a thread already exists, so repeated calls start only one drawing loop.
        if (drawWaveThread == null) {
            drawWaveThread = new DrawWaveThread();
            drawWaveThread.setRunning(true);
            drawWaveThread.start();
        }
    }

    /**
     * 结束画波线程
     */
    public void stopDrawWaveThread() {
        if (drawWaveThread != null) {
            // This signals the loop to end and waits for it, so the old thread draws no more
            // frames once the field is set to null.
            drawWaveThread.setRunning(false);
            try {
                drawWaveThread.join();
            } catch (InterruptedException e) {
                KLog.e(Log.getStackTraceString(e));
                // Restores the interrupt status that the exception cleared; the field is still set
                // to null afterwards.
                Thread.currentThread().interrupt();
            }
            drawWaveThread = null;
        }
    }

    class DrawWaveThread extends Thread {
        /**
         * This flag is written from the UI thread and read by the draw thread, so it is
         * volatile.
         */
        private volatile boolean isRunning = false;

        public boolean isRunning() {
            return isRunning;
        }

        public void setRunning(boolean running) {
            isRunning = running;
        }

        @Override
        public void run() {
            // The flag is checked once per frame, so after setRunning(false) at most one more
            // frame is drawn. An interrupt during sleep is logged and the loop continues.
            while (isRunning) {
                drawWave();
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    KLog.e(Log.getStackTraceString(e));
                }
            }
        }
    }

    public BaseEcgPreviewTemplate getBaseEcgPreviewTemplate() {
        return baseEcgPreviewTemplate;
    }

    /**
     * Replaces the template that the draw thread reads on its next frame; a later resetInitParams
     * overwrites it again.
     */
    public void setBaseEcgPreviewTemplate(BaseEcgPreviewTemplate baseEcgPreviewTemplate) {
        this.baseEcgPreviewTemplate = baseEcgPreviewTemplate;
    }

}
