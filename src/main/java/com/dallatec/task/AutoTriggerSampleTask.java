/*
 * Repeats a sample cycle without end: each cycle sets Const.start_acquisition_flag, calls start()
 * and is polled once a second by updateProgress until sampleDataStateIng turns false. The finished
 * path then goes onto a queue that a single-thread worker drains through dowtihTask, and the next
 * cycle is posted 10 seconds later. Stopping reports the end when isTrigger is set, finishes every
 * queued path on the calling thread and clears the handler so no further cycle starts.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.util.log.KLog;
import com.main.R;
import com.main.utils.Const;
import com.taltarex.backentity.ConfigBean;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自动触发采集任务
 */
public class AutoTriggerSampleTask extends BaseSampleTask {
	private ScheduledExecutorService ecgDataTimer = null;
	/**
	 * Created in the constructor, so the null check in sampleDataTaskFinish passes for the life of
	 * the task.
	 */
	private LinkedBlockingQueue<String> ecgDataFilePathQuene;//数据路径队列
	private int cycleSampleTimes = 0;//循环采样次数
	private int cycleSampleTimesMax = 0;//循环采样最大次数

	public AutoTriggerSampleTask(Context context, ConfigBean configBeanParam, PatientInfoBean patientInfoBeanParam, EcgDataInfoBean ecgDataInfoBeanParam) {
		super(context, configBeanParam, patientInfoBeanParam, ecgDataInfoBeanParam, 10);
		// Only assigned; no count in this class ends the loop.
		cycleSampleTimesMax = Integer.MAX_VALUE;
		ecgDataFilePathQuene = new LinkedBlockingQueue<String>();
	}

	@Override
	public void startSampleTask() {
		callBackCommon.callBackBegin(null);
		this.startDowtihTask();
		this.startBeginCycle();
	}

	@Override
	public boolean stopSampleTask(boolean isClickByCancel) {
		// callBackEnd is sent only while isTrigger is set, and isTrigger is then cleared, so a
		// second stop sends no further end callback.
		if (isTrigger) {
			callBackCommon.callBackEnd(null);
		}
		isTrigger = false;
		// The worker is stopped before the handler is cleared, after finishing the paths queued
		// at stop time.
		this.stopDowithTask();
		stop();
		handler.removeCallbacksAndMessages(null);
		if (!sampleDataStateIng) {
			return true;
		}
		// Only a cancel during an active sample deletes the unfinished file; the method returns
		// true either way.
		if (isClickByCancel) {
			deleteEcgDataFile(ecgDataFilePathTemp);
		}
		return true;
	}

	@Override
	public void initSampleTask() {
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (10 == what) {
				updateProgress();
			}
		}
	};

	@Override
	public void updateProgress() {
		// No progress text is sent per tick here; the detecting text goes out once per cycle from
		// startBeginCycle.
		if (!sampleDataStateIng) {
			handler.removeCallbacksAndMessages(null);
			sampleDataTaskFinish();
		} else {
			if (sampleTimeProgress < sampleMaxTime) {
				sampleTimeProgress = sampleTimeProgress + 1;
			}
			handler.sendEmptyMessageDelayed(10, 1000);
		}
	}

	@Override
	public void sampleDataTaskFinish() {
		// TextUtils.isEmpty skips both null and empty paths, so the worker never receives an empty
		// one.
		if (ecgDataFilePathQuene != null && !TextUtils.isEmpty(ecgDataFilePathTemp)) {
			ecgDataFilePathQuene.add(ecgDataFilePathTemp);
		}
		// Ten seconds gives the one-second worker time to finish the queued path before
		// startBeginCycle resets sampleDataLenTotal.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startBeginCycle();
			}
		}, 10000);
	}

	private void startDowtihTask() {
		if (ecgDataTimer == null) {
			ecgDataTimer = new ScheduledThreadPoolExecutor(1);
			// Runs start 150 ms after startup and repeat every second on one thread, so two
			// dowtihTask calls never run at once from here.
			ecgDataTimer.scheduleAtFixedRate(new Runnable() {
				public void run() {
					dowtihTask();
				}
			}, 150, 1000, TimeUnit.MILLISECONDS);
		}
	}

	private void stopDowithTask() {
		if (ecgDataTimer != null) {
			try {
				ecgDataTimer.shutdown();
				// Waits for a run in progress to end, then finishes any paths still queued.
				ecgDataTimer.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
				while (ecgDataFilePathQuene.size() > 0) {
					dowtihTask();
				}
			} catch (InterruptedException e) {
				KLog.e(Log.getStackTraceString(e));
			} finally {
				ecgDataTimer.shutdownNow();
				ecgDataTimer = null;
			}
		}
	}

	/**
	 * 处理数据的任务
	 */
	public void dowtihTask() {
		if (ecgDataFilePathQuene.size() <= 0) {
			return;
		}
		try {
			closeEcgDataFileOutputStream();
			// The size check above keeps take() from waiting; the local shadows the field, which
			// is set to null once the file is finished.
			String ecgDataFilePathTemp = ecgDataFilePathQuene.take();
			modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);
			sampleFinish(ecgDataFilePathTemp, sampleDataLenTotal);
			cycleSampleTimes = cycleSampleTimes + 1;
			this.ecgDataFilePathTemp = null;
		} catch (InterruptedException e) {
			KLog.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 开始某一个阶段的循环任务
	 */
	public void startBeginCycle() {
		String sampleState = context.getString(R.string.main_text_triger_sample_detect_ing);
		callBackCommon.callBackProgress(sampleState);
		sampleTimeProgress = 0;
		sampleDataLen = 0;
		sampleDataLenTotal = 0;
		// The flag is raised before start() on every cycle, not only the first one.
		Const.start_acquisition_flag = true;
		start();
		updateProgress();
	}

}
