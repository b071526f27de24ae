/*
 * Runs 12-lead extension sampling as two segments of up to 10 seconds each. The first segment ends
 * in pauseSampleTask. It closes and patches the temp file, keeps its first 201562 bytes in
 * ecgDataArrayTemps, writes them to a separate origins file and deletes the temp file. The caller
 * then picks a LeadExtendEnum through continueSampleTask, which restarts the tick for the second
 * segment. When that segment ends, sampleDataTaskFinish builds a modify copy from the new file's
 * leading bytes and appends the saved first-segment bytes. It moves the origins file next to the
 * new temp path and passes all three paths, with the lead choice, to sampleFinishByLead12Extend.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.FileUtils;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.utils.Lead12ExtendUtils;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.taltarex.backentity.ConfigBean;

import java.io.File;
import java.io.RandomAccessFile;

public class Lead12ExtensionSampleTask extends BaseSampleTask
{
    /**
     * Sample count written into the second segment's header and used to parse it before the copies
     * are made.
     */
    private static final int SAMPLE_LENGTH = 10000;

    /**
     * Path of the copy of the first segment's bytes; reassigned to a path derived from the second
     * temp file once that copy has been moved.
     */
    private String ecgDataPath_orgins = "";
    /**
     * Path of the leading-byte copy of the second segment, filled in by sampleDataTaskFinish.
     */
    private String ecgDataPath_modify = "";

    //12导智能扩展采样分为两次采样
    private static final int SAMPLE_PROGRESS_FISRT_FINISH = 1;
    private static final int SAMPLE_PROGRESS_SECOND_FINISH = 2;
    //区分是第几段采样，0 第一段，1 第二段
    private int sampleProgress;

    private LeadExtendEnum leadExtendEnum;
    //暂未保存的数组
    private byte[] ecgDataArrayTemps;

    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == 10)
                updateProgress();
        }
    };


    public LeadExtendEnum getLeadExtendEnum()
    {
        return leadExtendEnum;
    }

    public void setLeadExtendEnum(LeadExtendEnum leadExtendEnum)
    {
        this.leadExtendEnum = leadExtendEnum;
    }

    public byte[] getEcgDataArrayTemps()
    {
        return ecgDataArrayTemps;
    }

    public void setEcgDataArrayTemps(byte[] ecgDataArrayTemps)
    {
        this.ecgDataArrayTemps = ecgDataArrayTemps;
    }

    public Lead12ExtensionSampleTask(Context context, ConfigBean configBean, PatientInfoBean patientInfoBeanTemp, EcgDataInfoBean ecgDataInfoBeanTemp)
    {
        //最大采样的时间长度，单位：秒
        super(context, configBean, patientInfoBeanTemp, ecgDataInfoBeanTemp, 10);
    }

    @Override
    public void initSampleTask()
    {
        sampleTimeProgress = 0;
        sampleProgress = 0;
    }

    @Override
    public void startSampleTask()
    {
        callBackCommon.callBackBegin(null);

        //重置采样长度数据，重新计算
        sampleDataLen = 0;

        start();

        updateProgress();
    }

    @Override
    public boolean stopSampleTask(boolean continueTempData)
    {
        stop();

        handler.removeCallbacksAndMessages(null);

        if (sampleDataStateIng)
        {
            if (continueTempData)
                deleteEcgDataFile(ecgDataFilePathTemp);

            return true;
        }

        return true;
    }

    @Override
    public void updateProgress()
    {
        String str = String.format("%d s/%d s", sampleTimeProgress, sampleMaxTime);
        callBackCommon.callBackProgress(str);
        // Ticking continues while sampling is active or the counter is below the 10-second
        // maximum. The segment therefore ends only when both are false, even if sampling stops
        // early.
        if (sampleDataStateIng || sampleTimeProgress != sampleMaxTime)
        {
            if (sampleTimeProgress < sampleMaxTime)
                sampleTimeProgress++;
            handler.sendEmptyMessageDelayed(10, 1000);
        } else
        {
            switch (sampleProgress)
            {
                case 0:
                    //第一次采完
                    sampleProgress = SAMPLE_PROGRESS_FISRT_FINISH;
                    // No tick is re-posted after the pause, so progress stays frozen until
                    // continueSampleTask starts the second segment.
                    pauseSampleTask();
                    break;
                default:
                    handler.removeCallbacksAndMessages(null);
                    sampleDataTaskFinish();
                    break;
            }
        }
    }

    @Override
    public void sampleDataTaskFinish()
    {
        ThreadManager.execute(new Runnable()
        {

            @Override
            public void run()
            {
                //关闭并封闭ecgDataFilePathTemp
                closeEcgDataFileOutputStream();
                //原始心电数据文件，修改数据总长度
                modifyHeaderDataSampleSize(ecgDataFilePathTemp, SAMPLE_LENGTH);

                try
                {
                    //判断保存之后的文件头部
                    EcgDataManager.parseEcgDataFile(context, ecgDataFilePathTemp, false, SAMPLE_LENGTH, true);
                    File file = new File(ecgDataFilePathTemp);
                    KLog.d("file_utils", FileUtils.getLength(file), FileUtils.getSize(file));

                    //准备修正文件
                    RandomAccessFile raf = new RandomAccessFile(ecgDataFilePathTemp, "rw");
                    raf.seek(0);
                    // Only the first 201562 bytes are copied; if the file is shorter, the buffer's
                    // unfilled tail is zeros and is still written in full.
                    byte[] bytes = new byte[201562];
                    raf.read(bytes, 0, bytes.length);

                    ecgDataPath_modify = Lead12ExtendUtils.convertPath2Modify(ecgDataFilePathTemp);

                    File modifyFile = new File(ecgDataPath_modify);
                    RandomAccessFile rafOut = new RandomAccessFile(modifyFile, "rw");
                    rafOut.write(bytes, 0, bytes.length);
                    rafOut.close();
                    EcgDataManager.parseEcgDataFile(context, ecgDataPath_modify, false, sampleDataLenTotal, true);

                    //追加采样数据
                    RandomAccessFile raf_modify = new RandomAccessFile(ecgDataFilePathTemp, "rw");

                    long len = raf_modify.length();
                    raf_modify.seek(len);

                    KLog.d("sampleDataTaskFinish", len);
                    //追加之前临时保存的数据
                    raf_modify.write(ecgDataArrayTemps);

                    File file_origins = new File(ecgDataPath_orgins);
                    File file_new_origins = new File(Lead12ExtendUtils.convertPath2Origins(ecgDataFilePathTemp));

                    // Copy then delete moves the origins file to a name derived from the current
                    // temp path; the field is then updated to that new path.
                    FileUtils.copy(file_origins, file_new_origins);

                    FileUtils.delete(file_origins);
                    ecgDataPath_orgins = Lead12ExtendUtils.convertPath2Origins(ecgDataFilePathTemp);

                    KLog.d("sampleDataTaskFinish", FileUtils.getLength(file_new_origins));
                } catch (Exception e)
                {
                    // Any I/O failure is only logged, and the waveform output below still runs
                    // with whatever files exist.
                    KLog.e("sampleDataTaskFinish", e.getMessage());
                    e.printStackTrace();
                }

                KLog.d("sampleDataTaskFinish", ecgDataFilePathTemp.toString(), ecgDataPath_modify.toString(), ecgDataPath_orgins.toString(), sampleDataLenTotal);
                //输出波形文件
                sampleFinishBy12LeadExtend(ecgDataFilePathTemp, sampleDataLenTotal);
            }
        });
    }

    /**
     * 结束采样
     */
    private void sampleFinishBy12LeadExtend(String path, int sampleRecordLentotal)
    {
        // Set before parsing so the base class can tell that finish processing is under way.
        sampleTaskDoWithIng = true;

        // lentotal is the current segment's sample count, not sampleRecordLentotal, which is
        // logged elsewhere but not used here.
        int lentotal = sampleDataLen;
        KLog.d("sampleFinish", path.toString(), sampleDataLen, lentotal);
        //处理数据文件，并输出波形显示
        EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, path, false, lentotal, true);

        sampleFinishByLead12Extend(ecgDataInfoBean.getEcgDataArray(), path, ecgDataPath_orgins, ecgDataPath_modify, null, null, getLeadExtendEnum());
    }

    /**
     * 第一段采样结束，暂存已采数据
     */
    public void pauseSampleTask()
    {
        //第一次采完
        //关闭并封闭ecgDataFilePathTemp
        closeEcgDataFileOutputStream();
        //原始心电数据文件，修改数据总长度
        modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);

        EcgDataManager.parseEcgDataFile(context, ecgDataFilePathTemp, false, sampleDataLenTotal, true);

        //记忆暂未保存的采样数据

        try
        {
            RandomAccessFile raf = new RandomAccessFile(ecgDataFilePathTemp, "rw");
            byte[] bytes = new byte[201562];
            ecgDataArrayTemps = bytes;
            // The whole buffer is stored even when read returns fewer bytes, so ecgDataArrayTemps
            // always has 201562 bytes.
            int read = raf.read(bytes, 0, bytes.length);
            ecgDataPath_orgins = Lead12ExtendUtils.convertPath2Origins(ecgDataFilePathTemp);

            KLog.d("pauseSampleTask", ecgDataPath_orgins, bytes.length, read, raf.length());

            File originsFile = new File(ecgDataPath_orgins);
            RandomAccessFile rafOut = new RandomAccessFile(originsFile, "rw");
            rafOut.write(bytes, 0, bytes.length);
            rafOut.close();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        closeEcgDataFileOutputStream();
        // The temp file is removed after its bytes are saved, and the second segment then records
        // into a new file.
        deleteEcgDataFile(ecgDataFilePathTemp);

        // The progress text changes to the continue prompt, which tells the user to start the
        // second segment.
        callBackCommon.callBackProgress(BaseApplication.getInstance().getString(R.string.continue_str));
    }

    /**
     * 开始第二段采样
     */
    public void continueSampleTask(LeadExtendEnum leadExtendEnum)
    {
        setLeadExtendEnum(leadExtendEnum);
        // Resetting the counter lets the 10-second tick run again; startSampleTask then resets
        // sampleDataLen as well.
        sampleTimeProgress = 0;
        startSampleTask();
    }
}
