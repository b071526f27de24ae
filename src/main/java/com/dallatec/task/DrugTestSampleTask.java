/*
 * Runs a timed drug-test ECG recording. The constructor keeps only the enabled time points from
 * the config, and startSampleTask calls start() and then updateProgress, which reschedules itself
 * every second through the handler. Each tick reads the injection time and started flag from
 * DetectManager, moves the index past the time points that have elapsed, reports elapsed time and
 * posts a DrugProgressEvent. Once the time since injection and the recorded sample count both
 * reach their limits, dowtihTask runs on a ThreadManager worker, patches the data file and passes
 * the ECG data plus a JSON list of time-point bounds to sampleFinish. stopSampleTask cancels ticks
 * and resets the shared DetectManager drug-test state.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.DrugTestSaveBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.EcgDataManager;
import com.google.gson.Gson;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ThreadManager;
import com.main.entity.event.DrugProgressEvent;
import com.ralravia.Constants;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.SampleDrugTestTimePointBean;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DrugTestSampleTask extends BaseSampleTask {
    private int cycleSampleTimes = 0;
    private int cycleSampleTimesMax = 0;
    private List<SampleDrugTestTimePointBean> timePointBeanList = new ArrayList();
    private List<DrugTestSaveBean> drugTestSaveBeanList = new ArrayList();
    /**
     * Count of enabled time points whose offset has elapsed since injection. updateProgress
     * advances it, and stopSampleTask uses it to decide whether the file is kept.
     */
    private int timePointIndex = 0;
    private SampleSettingConfigEnum.DrugTestSamplePointsMode drugTestSamplePointsModeCurrent;
    /**
     * Multiplied by Constants.SAMPLE_RATE in dowtihTask to give the count passed to
     * parseEcgDataFile.
     */
    private int sampleTimeMaxShow = 10;
    private StringBuilder drugTestSamplePointsSb = new StringBuilder();
    private int lastSampleTimeSecond = 0;
    /**
     * Built with the no-argument constructor, so messages are delivered on the looper of the
     * thread that creates the task. Message 10 drives the one-second progress tick.
     */
    Handler handler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                DrugTestSampleTask.this.updateProgress();
            }
        }
    };

    public DrugTestSampleTask(Context context, ConfigBean configBean, PatientInfoBean patientInfoBean, EcgDataInfoBean ecgDataInfoBean) {
        super(context, configBean, patientInfoBean, ecgDataInfoBean, 7200);
        // Only points whose isValue() is true are kept, in config order. updateProgress only
        // advances past a prefix of this list, so a point is counted only after all earlier ones
        // have elapsed.
        for (SampleDrugTestTimePointBean sampleDrugTestTimePointBean : configBean.getSampleSettingBean().getDrugTestPointList()) {
            if (sampleDrugTestTimePointBean.isValue()) {
                this.timePointBeanList.add(sampleDrugTestTimePointBean);
            }
        }
        KLog.d("timePointBeanList", Integer.valueOf(this.timePointBeanList.size()));
        this.cycleSampleTimesMax = this.timePointBeanList.size();
        // If no point is enabled the list is empty and get(0) throws, so construction needs at
        // least one enabled point.
        this.drugTestSamplePointsModeCurrent = this.timePointBeanList.get(this.timePointIndex).getDrugTestSamplePointsMode();
    }

    @Override // com.dallatec.task.BaseSampleTask
    public void initSampleTask() {
        this.sampleTimeProgress = 0;
        this.sampleMaxTime = SettingManager.getInstance().getChoiceDurgTestMaxTime();
    }

    @Override // com.dallatec.task.BaseSampleTask
    public void startSampleTask() {
        this.callBackCommon.callBackBegin(null);
        start();
        // The first call shows 0 and queues the next tick. Later calls come from the handler.
        updateProgress();
    }

    @Override // com.dallatec.task.BaseSampleTask
    public boolean stopSampleTask(boolean ifSamplingData) {
        // Cancels the queued tick first, so updateProgress cannot reschedule after the shared
        // drug-test state is reset.
        this.handler.removeCallbacksAndMessages(null);
        DetectManager.getInstance().setDrugTestInjectTime(0);
        DetectManager.getInstance().setStartDrugTest(false);
        DetectManager.getInstance().getDrugTestContrastHeartList().clear();
        stop();
        if (!this.sampleDataStateIng) {
            return true;
        }
        if (ifSamplingData) {
            // If sampling stopped before any time point passed, the partial file is deleted.
            // Otherwise its header gets the sample count written so far.
            if (this.timePointIndex <= 0) {
                deleteEcgDataFile(this.ecgDataFilePathTemp);
            } else {
                modifyHeaderDataSampleSize(this.ecgDataFilePathTemp, this.sampleDataLenTotal);
            }
        } else {
            modifyHeaderDataSampleSize(this.ecgDataFilePathTemp, this.sampleDataLenTotal);
        }
        return true;
    }

    @Override // com.dallatec.task.BaseSampleTask
    public void updateProgress() {
        String firstShow;
        int drugInjectTime = DetectManager.getInstance().getDrugTestInjectTime();
        boolean startDrugTest = DetectManager.getInstance().isStartDrugTest();
        // Skips each point whose offset is at most the seconds since injection. For example,
        // offsets 60 and 300 at 120 s after injection leave the index at 1.
        while (startDrugTest && this.timePointIndex < this.timePointBeanList.size()
                && this.sampleTimeProgress - drugInjectTime >= ((Integer) this.timePointBeanList.get(this.timePointIndex).getDrugTestSamplePointsMode().getValue()).intValue()) {
            this.timePointIndex++;
        }
        if (startDrugTest) {
        	// Before injection only the total elapsed time is shown. After it, the time since
        	// injection is shown against the maximum plus 10 s.
        	firstShow = String.format("%s / %s", secondToString(this.sampleTimeProgress - drugInjectTime), secondToString(this.sampleMaxTime + 10));
        } else {
        	firstShow = String.format("%s", secondToString(this.sampleTimeProgress));
        }

        this.callBackCommon.callBackProgress(firstShow);
        EventBus.getDefault().post(new DrugProgressEvent(this.sampleTimeProgress));
        // Example: a maximum of 600 s and an injection at 90 s give finishTotalTime 700 s. The
        // contrast offset is min(90, 60) = 60 s, so finishing also needs sampleDataLenTotal of at
        // least 670 * SAMPLE_RATE samples.
        int finishTotalTime = this.sampleMaxTime + drugInjectTime + 10;
        int samlpeTestMaxTime = (this.sampleMaxTime + 10) * Constants.SAMPLE_RATE;
        int startContrastTime = (this.sampleDataLenTotal - (Math.min(drugInjectTime, 60) * Constants.SAMPLE_RATE));
        if (this.sampleTimeProgress >= finishTotalTime && startContrastTime >= samlpeTestMaxTime && startDrugTest) {
            this.handler.removeCallbacksAndMessages(null);
            sampleDataTaskFinish();
        } else {
            // Once the time is reached, keep polling until enough data is collected
            if (this.sampleTimeProgress < finishTotalTime || !startDrugTest) {
                this.sampleTimeProgress++;
            }
            this.handler.sendEmptyMessageDelayed(10, 1000);
        }
    }

    @Override // com.dallatec.task.BaseSampleTask
    public void sampleDataTaskFinish() {
        // Saving sleeps and reads files, so it runs on a ThreadManager worker instead of the
        // handler's thread.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                dowtihTask();
            }
        });

	}

	/*保存数据*/
	public void dowtihTask() {
        // Clears the sampling flag before the 500 ms pause. Only then is the stream closed and the
        // final sample count written into the header.
        this.sampleDataStateIng = false;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        closeEcgDataFileOutputStream();
        modifyHeaderDataSampleSize(this.ecgDataFilePathTemp, this.sampleDataLenTotal);
		this.drugTestSaveBeanList.clear();
		int drugTestInjectTime = DetectManager.getInstance().getDrugTestInjectTime();
		DetectManager.getInstance().isStartDrugTest();
		// The saved bounds start with an OBSERVE entry at 0, then one entry per enabled point with
		// its offset shifted by min(injection time, 60). For example, offset 300 with an injection
		// at 90 s is stored as 360.
		this.drugTestSaveBeanList.add(new DrugTestSaveBean(SampleSettingConfigEnum.DrugTestSamplePointsMode.OBSERVE.ordinal(), 0));
		for (SampleDrugTestTimePointBean sampleDrugTestTimePointBean : this.timePointBeanList) {
			this.drugTestSaveBeanList.add(new DrugTestSaveBean(sampleDrugTestTimePointBean.getDrugTestSamplePointsMode().ordinal(), ((Integer) sampleDrugTestTimePointBean.getDrugTestSamplePointsMode().getValue()).intValue() + Math.min(drugTestInjectTime, 60)));
		}
		short[][] ecgdata = EcgDataManager.parseEcgDataFile(this.context, this.ecgDataFilePathTemp, true, this.sampleTimeMaxShow * Constants.SAMPLE_RATE, true).getEcgDataArray();

		// Serialised as a JSON list of mode ordinal and offset pairs for sampleFinish.
		String drugTestSamplePointsBound = new Gson().toJson(this.drugTestSaveBeanList);
        openEcgDataFileOutputStream(this.ecgDataFilePathTemp);

        sampleFinish(ecgdata, this.ecgDataFilePathTemp, drugTestSamplePointsBound, drugTestInjectTime);
    }

}
