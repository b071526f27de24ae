/*
 * Runs sampling as an endless chain of cycles, with a one-second handler tick on one side and a
 * single worker thread on the other. startBeginCycle resets the counters, calls start() and enters
 * updateProgress, which reposts itself every second while sampleDataStateIng is true. Once that
 * flag is false, sampleDataTaskFinish queues the current path and schedules the next cycle 10
 * seconds later. The worker drains the queue through dowtihTask, sharing ecgDataFilePathTemp and
 * sampleDataLenTotal with the handler side, so a queued path has to be taken before the next
 * startBeginCycle resets the total.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.util.log.KLog;
import com.main.R;
import com.taltarex.backentity.ConfigBean;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自动触发循环采样
 */
public class AutoTriggerSampleCycleTask extends BaseSampleTask {
	private ScheduledExecutorService ecgDataTimer = null;
	/**
	 * Hands finished paths from the handler thread to the worker thread; dowtihTask consumes each
	 * entry once.
	 */
	private LinkedBlockingQueue<String> ecgDataFilePathQuene = new LinkedBlockingQueue<String>();

	private int cycleSampleTimes = 0;//循环采样次数
	/**
	 * Set to Integer.MAX_VALUE and only written to the log, so nothing here ends the loop on a
	 * count.
	 */
	private int cycleSampleTimesMax = 0;//循环采样最大次数

	public AutoTriggerSampleCycleTask(Context context, ConfigBean configBeanParam, PatientInfoBean patientInfoBeanParam, EcgDataInfoBean ecgDataInfoBeanParam) {
		super(context, configBeanParam, patientInfoBeanParam, ecgDataInfoBeanParam, 10);
		cycleSampleTimesMax = Integer.MAX_VALUE;
	}

	@Override
	public void startSampleTask() {
		callBackCommon.callBackBegin(null);
		// The worker starts before the first cycle, so a path queued by that cycle already has a
		// consumer.
		this.startDowtihTask();
		this.startBeginCycle();
	}

	@Override
	public boolean stopSampleTask(boolean isClickByCancel) {
		this.stopDowithTask();
		stop();
		// Passing null clears both the pending tick and any delayed startBeginCycle runnable, so
		// no new cycle starts after stop.
		handler.removeCallbacksAndMessages(null);
		if (!sampleDataStateIng) {
			return true;
		}
		// The unfinished file is deleted only on a cancel during an active sample; in every case
		// the method returns true.
		if (isClickByCancel) {
			deleteEcgDataFile(ecgDataFilePathTemp);
		}
		return true;
	}

	@Override
	public void initSampleTask() {

	}

	/**
	 * Bound to the looper of the thread that constructs the task; message 10 is the one-second
	 * tick, and other messages are ignored.
	 */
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
		String sampleState = context.getString(R.string.main_text_triger_sample_detect_ing);
		callBackCommon.callBackProgress(sampleState);
		if (!sampleDataStateIng) {
			handler.removeCallbacksAndMessages(null);
			sampleDataTaskFinish();
		} else {
			// Counts seconds but never past sampleMaxTime: with a limit of 10, ticks take
			// sampleTimeProgress from 0 to 10, and it then stays at 10 until the flag drops.
			if (sampleTimeProgress < sampleMaxTime) {
				sampleTimeProgress = sampleTimeProgress + 1;
			}
			handler.sendEmptyMessageDelayed(10, 1000);
		}
	}

	@Override
	public void sampleDataTaskFinish() {
		// The path is queued here and finished later on the worker thread, not on the handler
		// thread. A null path is not queued, since the queue does not accept null.
		if (ecgDataFilePathTemp != null) {
			ecgDataFilePathQuene.add(ecgDataFilePathTemp);
		}
		// The 10-second pause gives the one-second worker time to take the queued path before
		// startBeginCycle resets sampleDataLenTotal to 0.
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
			// One thread at a fixed rate means runs never overlap: the first comes after 150 ms,
			// then one per second, and each run takes at most one path.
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
			// The local name shadows the field, which is cleared through this after the path is
			// finished; the size check above keeps take() from waiting while this is the only
			// consumer.
			String ecgDataFilePathTemp = ecgDataFilePathQuene.take();
			modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);
			sampleFinish(ecgDataFilePathTemp, sampleDataLenTotal);
			cycleSampleTimes = cycleSampleTimes + 1;
			this.ecgDataFilePathTemp = null;
			String sampleState = context.getString(R.string.main_text_triger_sample_ing);
			callBackCommon.callBackProgress(sampleState);
			KLog.d(String.format("%s,次数:%d,最大次数:%d", sampleState, cycleSampleTimes, cycleSampleTimesMax));
		} catch (InterruptedException e) {
			KLog.e(Log.getStackTraceString(e));
		}

	}

	/**
	 * 开始某一个阶段的循环任务
	 */
	public void startBeginCycle() {
		sampleTimeProgress = 0;
		sampleDataLen = 0;
		sampleDataLenTotal = 0;
		start();
		// The first tick runs at once; if sampleDataStateIng is still false here, the cycle ends
		// immediately and the next attempt comes 10 seconds later.
		updateProgress();
	}
}
