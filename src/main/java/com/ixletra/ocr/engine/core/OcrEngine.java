package com.ixletra.ocr.engine.core;

import android.graphics.Rect;
import android.os.Handler;

import com.ym.idcard.reg.NativeOcr;

import java.io.UnsupportedEncodingException;

/**
 * 识别引擎封装
 */
public class OcrEngine {

    protected long[] imageHandles = null;

    protected long[] resultHandles = null;

    protected long[] bufferHandles = null;

    protected long dupHandle = 0;

    protected long saveHandle = 0;

    protected long headHandle = 0;

    protected long ocrHandle = 0;

    protected NativeOcr ocr = null; // 识别引擎类

    /**
     * 初始化识别操作 及 相关Handle
     */
    public OcrEngine(Handler handler) {

        // Only the image and result arrays are allocated here, each with one slot; bufferHandles
        // stays null.
        imageHandles = new long[1];
        resultHandles = new long[1];
        ocr = new NativeOcr(handler);

    }

    /**
     * @func 获取识别结果
     * @param lpFilter
     *            结果缓冲区
     * @return 识别结果
     */
    public int getResult(byte[] lpFilter) {
        // The full buffer length is passed, so the engine is told it may fill the whole array.
        return this.ocr.GetResult(lpFilter, lpFilter.length);
    }

    /**
     * @func 识别yuv图像
     * @param lpYuvData
     *            yuv图像
     * @param nWidth
     *            图像宽度
     * @param nHeight
     *            图像高度
     * @param roi
     *            图像rectROI
     * @param lpResult
     *            结果缓冲区
     * @return 识别结果
     */
    public int recognizeYuv(byte[] lpYuvData, int nWidth, int nHeight,
                            Rect roi, byte[] lpResult) {

        // The Rect is flattened to left, top, right, bottom order, so the engine gets edges, not
        // width and height.
        int[] rectROI = {roi.left, roi.top, roi.right, roi.bottom};
        return this.ocr.RecYuvImg(lpYuvData, nWidth, nHeight, rectROI,
                lpResult);
    }

    /**
     * @func 复制句柄所指向的图形，并输出句柄指针
     * @param imageHandle
     *            复制的图形句柄
     * @param lpInfo
     *            新建句柄基础信息数组
     * @return 图像的句柄，引擎不存在时返回 -1
     */
    public long dupImage(long imageHandle, int[] lpInfo) {
        // Only dupImage and saveImage check the engine for null; the other methods call it
        // directly and throw once finalize has cleared it.
        if (this.ocr != null) {
            return this.ocr.DupImage(imageHandle, lpInfo);
        } else {
            return -1;
        }
    }

    /**
     * @func 获取数据流信息
     * @param lpHeadData
     *            数据头信息
     * @return 句柄
     */

    public long getHeadInfo(int[] lpHeadData) {

        return this.ocr.GetHeadInfo(lpHeadData);
    }

    /**
     * @func 清理资源
     * @param count
     *            传给引擎的清理参数
     */
    public void clearAll(int count) {
        this.ocr.ClearAll(count);
    }

    /**
     * @func 保存句柄指向的图像
     * @param lpSliceData
     *            保存路径，以gbk编码并以 0 结尾传给引擎
     */
    public void saveImage(long imageHandle, String lpSliceData) {
        if (this.ocr != null) {
            // A placeholder char is appended and then overwritten with 0 after encoding, so the
            // byte array ends in a single 0 terminator. Appending '0' keeps it one byte in gbk, so
            // the last byte is exactly the placeholder.
            StringBuffer sb = new StringBuffer(lpSliceData);
            sb.append('0');

            byte[] temp = null;
            try {
                temp = sb.toString().getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If the gbk encoding is unavailable, temp stays null and this line throws; the
            // exception is only printed above.
            temp[temp.length - 1] = 0;
            this.ocr.SaveImage(imageHandle, temp);
        }
    }

    @Override
    public void finalize() {

        // Only Java references and fields are cleared here; no native release call is made on any
        // handle.
        this.imageHandles = null;
        this.resultHandles = null;
        this.bufferHandles = null;
        this.ocr = null;
        this.dupHandle = 0;
        this.saveHandle = 0;
        this.headHandle = 0;

    }

}
