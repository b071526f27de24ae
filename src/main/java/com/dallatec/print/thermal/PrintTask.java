/*
 * Holds the state of one thermal print job, shared between the code that feeds samples, the
 * template that draws them and the thread that sends them to the printer. addData queues
 * multi-channel sample blocks and counts them in totalDataNum. The template's drawEcg pulls blocks
 * through getDrawingEcg and renders them into a circular ALPHA_8 bitmap using the canvas, path and
 * paint kept here. getBitData2 and processIndex read that bitmap back as printer columns.
 * Completion is decided by comparing the added, drawn and sent point counters once the end flag
 * has been set. A task built with a null template is an empty marker with no bitmap, paint or
 * queue.
 */
package com.dallatec.print.thermal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.beldenex.entity.PatientCaseBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.PrintManager;
import com.dallatec.wave.thermal.BaseThermalAutoPrintTemplate;
import com.dallatec.wave.thermal.BaseThermalManualPrintTemplate;
import com.dallatec.wave.thermal.BaseThermalPrintTemplate;
import com.lib.common.util.log.KLog;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.backentity.ConfigBean;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class PrintTask {

    /**
     * Shared by every task and used as the bitmap's vertical size in points.
     */
    private static int BitmapHeight = 1728;

    private static int mnPaperBrighe = 48;

    private static int OneReadNum = 20;//一次读20个数据

    private static int PointNumPerMM = 8;//每mm对应8个点

    private Bitmap m_BitMap = null;//要打印的矩阵数据

    private int BitmapWidth = 5000;//位图缓冲宽度，读取位置按此宽度循环

    Canvas canvas = null;//画布

    Path path = null;//绘制路径

    /**
     * Static, so one read column is shared by all tasks; the sender thread passes it to
     * processIndex.
     */
    public static int readIndColume = 0;

    /**
     * Atomic because the sender thread polls it while another thread adds to it; sending waits
     * until it reaches 200.
     */
    private AtomicInteger aviableNum = new AtomicInteger(0);//已填充可供读取的数据量

    private int writeInd = 0;//填入位置

    private int readInd = 0;//读取位置

    private Bitmap scaleBitmap = null;

    private int scaleInd = 0;

    private int oneDrawPointNum = 150; //每次从队列里面获取的点数

    private int widthRadio = 1;//图像的宽度倍率

    private Paint m_Paint = null;//画笔

    private PrintCallback callBack;

    private BaseThermalPrintTemplate mPrintTemplate = null;

    /**
     * Blocks are laid out as [channel][sample]; every channel in a block is assumed to be as long
     * as channel 0.
     */
    private LinkedBlockingQueue<short[][]> mDataQueue = null;//本次打印的数据集

    private int dataBufferIndex = 0;
    /**
     * Keyed by lead type; entries persist until clearLastDataMap is called.
     */
    private Map<Integer, LinkedList<Short>> lastDataMap = new HashMap<>(); //按导联保存的上次数据

    private ConfigBean configBean;

    private AtomicInteger printScalingNumber = new AtomicInteger(0);

    /**
     * When set, addData also copies every block into it at column totalDataNum, so it must be
     * sized for the whole job.
     */
    private short[][] dataBuffer = null;

    public boolean mbCancle = false;//是否取消打印

    private boolean mbSendTerminate = false;//是否已停止发送

    private boolean isLast;

    /**
     * One-shot block that getDrawingEcg consumes before anything in the queue.
     */
    private short[][] scaleData;

    /**
     * Only ever goes from false to true inside addData, so a later non-end block cannot reopen the
     * job.
     */
    private boolean isDataEnd = false;//数据传输完毕

    private boolean isEmpty = false;//没有打印模板的空任务

    private int totalDataNum;//已加入的数据点数

    private int drawDataNum;//已绘制的数据点数

    private int sendDataNum;//已发送的数据点数

    private PatientCaseBean patientCaseBean;

    private MacureResultBean macureResultBean;

    private String TaskType = "";
    /**
     * Speed index (0..5), not mm/s; getSpeedValue converts it back, so the default 4 gives 25
     * mm/s.
     */
    private int nSpeedPager = 4;
    //	按mm为单位的灵敏度
    private float fSensitivity = 10.0f;

    /**
     * Index 0 scales channels 0..5 and index 1 the rest, so the array needs at least two entries.
     */
    private float[] autoSensitivityValueArray = {1, 1};

    /**
     * With a null template the constructor returns early, so the bitmap, paint and data queue stay
     * null and the data methods must not be called on such a task.
     */
    public PrintTask(BaseThermalPrintTemplate mPrintTemplate) {
        if (mPrintTemplate == null) {
            isEmpty = true;
            return;
        }

        if (m_BitMap == null) {
            m_BitMap = Bitmap.createBitmap(BitmapWidth, BitmapHeight, Bitmap.Config.ALPHA_8);
        }
        m_Paint = new Paint();  //数据填充时的画笔
        m_Paint.setColor(Color.BLACK);
        m_Paint.setAntiAlias(true);
        m_Paint.setFilterBitmap(true);
        // Rounds sharp joints between consecutive segments so steep waveform edges print smoothly.
        m_Paint.setPathEffect(new CornerPathEffect(10));
        m_Paint.setDither(true);
        m_Paint.setStyle(Paint.Style.STROKE);
        m_Paint.setStrokeJoin(Paint.Join.ROUND);
        m_Paint.setStrokeCap(Paint.Cap.ROUND);
        m_Paint.setStrokeWidth(2);

        this.mPrintTemplate = mPrintTemplate;

        mDataQueue = new LinkedBlockingQueue<>();
    }

    public static int getBitmapHeight() {
        return BitmapHeight;
    }

    public static int getMnPaperBrighe() {
        return mnPaperBrighe;
    }

    public Bitmap getScaleBitmap() {
        return scaleBitmap;
    }

    public void setScaleBitmap(Bitmap scaleBitmap) {
        this.scaleBitmap = scaleBitmap;
    }

    public int getScaleInd() {
        return this.scaleInd;
    }

    public void addScaleInd(int n) {
        this.scaleInd += n;
    }

    public void minusScaleInd(int n) {
        this.scaleInd -= n;
    }

    public void clearLastDataMap() {
        lastDataMap.clear();
    }

    public BaseThermalPrintTemplate getmPrintTemplate() {
        return mPrintTemplate;
    }

    public PrintCallback getCallBack() {
        return callBack;
    }

    public void setCallBack(PrintCallback callBack) {
        this.callBack = callBack;

    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        this.isEmpty = empty;
    }

    public String getTaskType() {
        return TaskType;
    }

    public void setTaskType(String taskType) {
        this.TaskType = taskType;//指定的打印任务类型
    }

    public boolean isLast() {
        return isLast;
    }

    public void setScaleData(short[][] printData) {
        this.scaleData = printData;
    }

    public void setLast(boolean last) {
        this.isLast = last;
    }

    public short[][] getDataBuffer() {
        return dataBuffer;
    }

    public void setDataBuffer(short[][] dataBuffer) {
        this.dataBuffer = dataBuffer;
    }

    public int getDrawDataNum() {
        return drawDataNum;
    }

    public int getDataBufferIndex() {
        return dataBufferIndex;
    }

    public void setDataBufferIndex(int index) {
        this.dataBufferIndex = index;
    }

    public void addDataBufferIndex(int increment) {
        dataBufferIndex += increment;
    }

    //灵敏度数组：[0] 用于前6个通道，[1] 用于其余通道
    public void setSensitivity(float[] autoSensitivityValueArray) {
        this.autoSensitivityValueArray = autoSensitivityValueArray;

    }

    public float[] getAutoSensitivityValueArray() {
        return autoSensitivityValueArray;
    }

    /**
     * Maps mm/s to a speed index after truncation, so 12.5 becomes 12 and gives index 3, and 6.25
     * gives index 1; any unlisted value keeps the previous index.
     */
    public void setSpeed(float spd) {
        switch ((int) spd) {
            case 5:
                nSpeedPager = 0;
                break;
            case 6:
                nSpeedPager = 1;
                break;
            case 10:
                nSpeedPager = 2;
                break;
            case 12:
                nSpeedPager = 3;
                break;
            case 25:
                nSpeedPager = 4;
                break;
            case 50:
                nSpeedPager = 5;
                break;
        }
    }

    /**
     * With the default sensitivity of 10 this yields 10 * 8 * 1000 = 80000.
     */
    public int GetnScaleHeight() {
        return (int) (fSensitivity * PointNumPerMM * 1000);
    }


    public float getfSensitivity() {
        return fSensitivity;
    }

    public int getnSpeedPager() {
        return nSpeedPager;
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    public void setConfigBean(ConfigBean configBean) {
        this.configBean = configBean;
    }

    public boolean beSendTerminate() {
        return mbSendTerminate;
    }

    public void SetBeSendTerminate() {
        mbSendTerminate = true;
    }


    public boolean isCancle() {
        return mbCancle;
    }

    public void cancleMe() {
        mbCancle = true;
    }

    public Class getTemplateType() {
        return mPrintTemplate != null ? mPrintTemplate.getClass() : null;
    }

    /**
     * Delegates to the template, which calls back into this task for data, canvas and indices; a
     * null template throws here.
     */
    public int drawBitmap() {
        return mPrintTemplate.drawEcg(this);
    }

    public BaseThermalPrintTemplate.BitData getBitData2() {
        return mPrintTemplate.getBitData2(this);
    }

    public void processIndex(PrintTask printTask, BaseThermalPrintTemplate.BitData bitData, int readColume) {
        mPrintTemplate.processIndex(printTask, bitData, readColume);
    }

    public int getOneReadNum() {
        return OneReadNum;
    }

    public int getWidthRadio() {
        return widthRadio;
    }

    public Paint getM_Paint() {
        return m_Paint;
    }

    public BaseThermalPrintTemplate getPrintTemplate() {
        return mPrintTemplate;
    }

    public int getOneDrawPointNum() {
        return oneDrawPointNum;
    }

    public void setOneDrawPointNum(int num) {
        this.oneDrawPointNum = num;
    }

    public Bitmap getM_BitMap() {
        return m_BitMap;
    }

    /**
     * Created lazily on the bitmap that exists at the first call, so setBitmapWidth must come
     * before this if the width is changed.
     */
    public Canvas getCanvas() {
        if (canvas == null) {
            canvas = new Canvas(getM_BitMap());
        }
        return canvas;
    }

    public Path getPath() {
        if (path == null) {
            path = new Path();
        }
        return path;
    }

    public int getReadInd() {
        return readInd;
    }

    /**
     * Wraps at the bitmap width: with width 5000, readInd 4990 plus 20 becomes 10.
     */
    public void addReadInd(int rdInd) {
        readInd += rdInd;
        readInd %= BitmapWidth;
    }

    public int getWriteInd() {
        return writeInd;
    }

    public void setWriteInd(int wrInd) {
        writeInd = wrInd;
    }

    public int getAviableNum() {
        return aviableNum.get();
    }

    public void addAviableNum(int num) {
        aviableNum.addAndGet(num);
    }

    public int getBitmapWidth() {
        return BitmapWidth;
    }

    /**
     * Allocates a new bitmap every call, dropping the previously drawn content.
     */
    public void setBitmapWidth(int width) {
        this.BitmapWidth = width;
        m_BitMap = Bitmap.createBitmap(BitmapWidth, BitmapHeight, Bitmap.Config.ALPHA_8);
    }

    /**
     * Converts a raw sample to a vertical offset in points: data 1000 on channel 0 with
     * sensitivity 1 gives 1000 * 1.035 * 0.0009536 * (1 * 10 * 8), about 79 points.
     */
    public float ComputePointY(int channelNo, short data) {
        //采样值换算为纵向点数
        float nYPos;

        if (channelNo < 6) {
            nYPos = data * 1.035f * 0.0009536f * (autoSensitivityValueArray[0] * 10 * PointNumPerMM);
        } else {
            nYPos = data * 1.035f * 0.0009536f * (autoSensitivityValueArray[1] * 10 * PointNumPerMM);
        }

        // A sensitivity of exactly 4 in either slot switches to the shifted layout, where a
        // per-channel baseline from PrintManager is subtracted.
        boolean isBeYellowBg = autoSensitivityValueArray[0] == 4 || autoSensitivityValueArray[1] == 4;
        if (mPrintTemplate != null && isBeYellowBg) {

            // Auto templates pass their column count as the layout width, while manual templates
            // pass the lead count in that place as well.
            if (mPrintTemplate instanceof BaseThermalAutoPrintTemplate) {
                nYPos -= PrintManager.calcuateEcgY(autoSensitivityValueArray, ((BaseThermalAutoPrintTemplate) mPrintTemplate).column,
                        mPrintTemplate.printLeads.size(), channelNo, PreviewPageEnum.PAGE_REPORT);
            } else if (mPrintTemplate instanceof BaseThermalManualPrintTemplate) {
                nYPos -= PrintManager.calcuateEcgY(autoSensitivityValueArray, mPrintTemplate.printLeads.size(),
                        mPrintTemplate.printLeads.size(), channelNo, PreviewPageEnum.PAGE_REPORT);
            }
        }
        return nYPos;
    }


    /**
     * True only after the end flag is set and every added point has been drawn; before the last
     * block arrives it stays false even when drawing has caught up.
     */
    public boolean IsDrawFinished() {
        if (isDataEnd && (drawDataNum >= totalDataNum)) {
            return true;
        }
        return false;
    }

    /**
     * Compares against drawn points, not added ones, so it can turn true while drawing still lags,
     * as long as the end flag is set.
     */
    public boolean isSendFinished() {
        if (isDataEnd && (sendDataNum >= drawDataNum)) {
            return true;
        }
        return false;
    }

    public void addDrawDataNum(int num) {
        drawDataNum += num;
    }

    public void addSendDataNum(int num) {
        sendDataNum += num;
    }


    /**
     * Keeps returning the same block until its channel 0 has been drawn to the end, then loads the
     * next; returns null when nothing is waiting, because poll does not block.
     */
    public DrawingEcgData getDrawingEcg() {
        if (curDrawEcg == null || curDrawEcg.curDrawInd >= curDrawEcg.curEcgData[0].length) {
            short[][] data;
            // Pending scaleData always takes precedence over queued blocks and is cleared after
            // one use.
            if (this.scaleData != null) {
                data = this.scaleData;
                this.scaleData = null;
                KLog.d("add scaledata");
            } else {
                data = mDataQueue.poll();
            }
            if (data != null) {
                curDrawEcg = new DrawingEcgData(data);
            } else {
                return null;
            }
        }

        return curDrawEcg;
    }


    /**
     * Pairs a block with the sample index the template has drawn up to; the template advances
     * curDrawInd.
     */
    public static class DrawingEcgData {
        public int curDrawInd;
        public short[][] curEcgData;

        public DrawingEcgData(short[][] curData) {
            this.curEcgData = curData;
            this.curDrawInd = 0;
        }
    }


    private DrawingEcgData curDrawEcg;

    /**
     * Always returns true; a block with no channels fails at printData[0] before the counters
     * change.
     */
    public boolean addData(short[][] printData, boolean isEnd) {
        mDataQueue.offer(printData);

        // The copy runs over every channel of printData at offset totalDataNum, so dataBuffer
        // needs as many rows and totalDataNum + length columns.
        if (dataBuffer != null) {
            for (int i = 0; i < printData.length; i++) {
                for (int j = 0; j < printData[0].length; j++)
                    dataBuffer[i][totalDataNum + j] = printData[i][j];
            }
        }
        // Counts samples per channel, not per channel times samples, which is what IsDrawFinished
        // compares drawDataNum with.
        totalDataNum += printData[0].length;

        if (!isDataEnd)
            isDataEnd = isEnd;

        return true;
    }

    public void setLastLeadData(int type, LinkedList<Short> lastData) {
        lastDataMap.put(type, lastData);
    }

    public LinkedList<Short> getLastLeadData(int type) {
        return lastDataMap.get(type);
    }


    public int getPrintScalingNumber() {
        return printScalingNumber.get();
    }

    public void addPrintScalingNumber(int number) {
        printScalingNumber.addAndGet(number);
    }

    public int getTotalDataNum() {

        return totalDataNum;
    }


    public void setTotalDataNum(int totalDataNum) {
        this.totalDataNum = totalDataNum;
    }

    //纸速档位为5时返回5，其余返回6
    public int getLastPointSize() {
        int size = 5 == getnSpeedPager() ? 5 : 6;
        if (size <= 0) {
            size = 1;
        }

        return size;
    }

    public PatientCaseBean getPatientCaseBean() {
        return patientCaseBean;
    }

    public void setPatientCaseBean(PatientCaseBean patientCaseBean) {
        this.patientCaseBean = patientCaseBean;
    }

    public MacureResultBean getMacureResultBean() {
        return macureResultBean;
    }

    public void setMacureResultBean(MacureResultBean macureResultBean) {
        this.macureResultBean = macureResultBean;
    }

    /**
     * Inverse of setSpeed: index 1 gives 6.25 and index 3 gives 12.5; any other index falls back
     * to 25 mm/s.
     */
    public float getSpeedValue(byte nSpeedPager){
        float speedVal = 25.0f;
        switch (nSpeedPager) {
            case 0:
                speedVal = 5.0f;
                break;
            case 1:
                speedVal = 6.25f;
                break;
            case 2:
                speedVal = 10.0f;
                break;
            case 3:
                speedVal = 12.5f;
                break;
            case 4:
                speedVal = 25.0f;
                break;
            case 5:
                speedVal = 50.0f;
                break;

            default:
                break;
        }
        return speedVal;
    }
}
