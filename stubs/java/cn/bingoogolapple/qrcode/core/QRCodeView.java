// Stand-in for cn.bingoogolapple.qrcode.core.QRCodeView (BGAQRCode, not served): a camera preview
// with a scan box. Each preview frame is handed to processData while spotting; the first decoded
// text goes to the delegate, and so do the ambient brightness and a camera that cannot be opened.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /** Mean luma below which the scene counts as dark. */
    private static final int DARK_LUMA = 60;

    private final SurfaceView mSurfaceView;
    private final Paint mRectPaint = new Paint();
    private Camera mCamera;
    private Delegate mDelegate;
    private boolean mSurfaceReady;
    private boolean mSpotting;
    private boolean mShowRect;
    private boolean mIsDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4);
        setWillNotDraw(false);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** The text of a code in an NV21 frame, or null when none is found. */
    protected abstract String processData(byte[] data, int width, int height);

    public void startSpotAndShowRect() {
        startCamera();
        mSpotting = mCamera != null;
        mShowRect = true;
        invalidate();
    }

    public void stopCamera() {
        mSpotting = false;
        mShowRect = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    private void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.getNumberOfCameras() > 0 ? Camera.open(0) : null;
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        mCamera.setPreviewCallback(this);
        if (mSurfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || mCamera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return;
        }
        updateAmbientBrightness(data, width * height);
        if (!mSpotting) {
            return;
        }
        String result = processData(data, width, height);
        if (result != null) {
            mSpotting = false;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        }
    }

    private void updateAmbientBrightness(byte[] data, int lumaLength) {
        long sum = 0;
        int count = 0;
        for (int i = 0; i < lumaLength; i += 10) {
            sum += data[i] & 0xff;
            count++;
        }
        boolean isDark = sum / count < DARK_LUMA;
        if (isDark != mIsDark) {
            mIsDark = isDark;
            if (mDelegate != null) {
                mDelegate.onCameraAmbientBrightnessChanged(isDark);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowRect) {
            // This stub draws a fixed green square, centred and two thirds of the shorter side,
            // unlike BGAQRCode, whose scan box is a separate configurable view.
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
