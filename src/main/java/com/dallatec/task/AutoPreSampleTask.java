/*
 * Builds a short ECG record from data already buffered by DetectManager rather than streaming it
 * itself. startSampleTask turns the cached length into a countdown of up to 10 seconds, and
 * updateProgress ticks it through the handler once a second. sampleDataTaskFinish then takes the
 * cache tail. When the reversal setting is on and the native check returns 1, a dialog lets the
 * user save with the first two leads corrected or save as-is; every other case saves the data
 * unchanged through sampleDataHandle. File writing always runs on ThreadManager worker threads.
 */
package com.dallatec.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.EcgDataManager;
import com.example.reversaldet.JniReversalDet;
import com.lib.common.manager.ActivityManager;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.ralravia.Constants;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;
import com.util.SaveEcgDataUtil;

/**
 * 预采集任务
 */
public class AutoPreSampleTask extends BaseSampleTask {

    private boolean isreversalDet = false;
    public AutoPreSampleTask(Context context, ConfigBean configBeanTemp, PatientInfoBean patientInfoBean, EcgDataInfoBean ecgDataInfoBeanTemp) {
        super(context, configBeanTemp, patientInfoBean, ecgDataInfoBeanTemp, 10);
    }


    @Override
    public void initSampleTask() {

    }

    @Override
    public void startSampleTask() {
        callBackCommon.callBackBegin(null);
        runStateIng = true;

        // 缓存数据已满10秒，则采集任务直接结束
        int cachedSeconds = DetectManager.getInstance().getEcgDataArrayCacheBeginPos() / Constants.SAMPLE_RATE;
        // With 10 or more seconds cached there is no countdown and the data is taken at once.
        if(cachedSeconds >= 10){ // 预设10s
            handler.removeCallbacksAndMessages(null);
            sampleDataTaskFinish();
        }else{
            sampleTimeProgress =  10 - cachedSeconds;
            updateProgress();
        }

    }

    @Override
    public boolean stopSampleTask(boolean isConfirm) {
        // Unlike the cycle task, the handler stays non-null. Always returns true, and deletes the
        // file only while capture is marked in progress and the stop is confirmed.
        stop();
        handler.removeCallbacksAndMessages(null);
        if (!sampleDataStateIng) { // 如果采集任务完成，则停止采集不能做任何操作
            return true;
        } else if (isConfirm) { // 确定停止采集
            deleteEcgDataFile(ecgDataFilePathTemp);
        }
        return true;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) { // 定时器
                updateProgress();
            }
        }
    };

    // 更新进度
    @Override
    public void updateProgress() {
        // The remaining seconds are shown before the decrement, so a countdown of 7 displays 7
        // down to 1 and the task can finish right after the tick showing 1.
        String strTips = String.format("%d s", sampleTimeProgress);
        callBackCommon.callBackProgress(strTips);
        if(sampleTimeProgress > 0){
            sampleTimeProgress--;
        }


        // Reaching zero is not enough: until DetectManager reports ten seconds of data, the tick
        // repeats every second and shows 0 s.
        if(sampleTimeProgress <= 0 && DetectManager.getInstance().checkDetectDataMax10Second()){ // 倒计时结束且已有10秒数据，则采集任务结束
            handler.removeCallbacksAndMessages(null);
            sampleDataTaskFinish();
        }else{
            handler.sendEmptyMessageDelayed(10, 1000L);
        }

    }

    /**
     * Held so closeDialog can dismiss the reversal prompt.
     */
    private AlertDialog alertDialog ;
    /**
     * 单次采集完成
     */
    @Override
    public void sampleDataTaskFinish() {
        // Read here and captured by the OK-button worker thread.
        boolean ifLocalDiagnosisMode = SettingManager.getInstance().isLocalDiagnosisMode(); // 是否为本地诊断模式
        // A null result makes the task report failure instead of saving.
        short[][] ecgDataArray = DetectManager.getInstance().getEcgDataArrayCacheLastData(10000);
        // Set only for the span of this method and cleared at its end, even while the dialog or a
        // worker thread is still pending.
        sampleTaskDoWithIng = true;
          if(ecgDataArray != null) {
              // The check runs only when this key in the default MMKV store is true; it defaults
              // to false.
              if (MMKV.defaultMMKV().getBoolean("setting_ecg_reversaldet", false)) {
                  // Only the first lead, widened to ints, goes to the native check. A result of 1
                  // raises the prompt; any other value saves normally.
                  if (JniReversalDet.getInstance().reversalDet(SaveEcgDataUtil.shortArr2IntArr(ecgDataArray[0]), ecgDataArray[0].length, 0) == 1) {
                      isreversalDet = false;
                      Activity activity = ActivityManager.getInstance().currentActivity();

                      // The dialog is attached to the current activity when that is MainActivity,
                      // otherwise to the activity ActivityManager reports as previous.
                      alertDialog = DialogSystemUtil.alertTip(!activity.getLocalClassName().equals("com.main.activity.MainActivity") ? ActivityManager.getInstance().preActivity() : activity, 0, R.string.main_text_tip_reversalDet_message, R.string.app_ok, new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              closeDialog();
                              ThreadManager.execute(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (ifLocalDiagnosisMode) { // 本机查询
                                          String strTips = context.getString(R.string.main_text_analysis_ing);
                                          callBackCommon.callBackProgress(strTips);
                                      } else {
                                          String strTips = context.getString(R.string.main_text_save_ing);
                                          callBackCommon.callBackProgress(strTips);
                                      }

                                      // The length of lead 0 drives the header, the copies and the
                                      // save, so every other lead must be at least that long, and
                                      // at least two leads must exist.
                                      sampleDataLenTotal = ecgDataArray[0].length;

                                      initEcgDataFilePath(); // 初始化心电文件路径
                                      writeHeaderData(ecgDataFilePathTemp, ecgDataArray[0].length); // 生成心电文件头数据
                                      openEcgDataFileOutputStream(ecgDataFilePathTemp); // 打开心电文件输出流

                                      // 纠正导联反接后的前两路数据
                                      short[] ecg1 = new short[ecgDataArray[0].length];
                                      short[] ecg2 = new short[ecgDataArray[0].length];
                                      short[][] correctedEcgData = new short[ecgDataArray.length][ecgDataArray[0].length];
                                      for (int i = 0; i < ecgDataArray[0].length; i++) {
                                          ecg1[i] = (short) (0 - ecgDataArray[0][i]);
                                          // Lead 0 is negated and lead 1 becomes lead 1 minus lead
                                          // 0, so 100 and 300 become -100 and 200. The short cast
                                          // wraps on overflow: 30000 minus -10000 is 40000, stored
                                          // as -25536.
                                          ecg2[i] = (short) (ecgDataArray[1][i] - ecgDataArray[0][i]);
                                      }
                                      // Leads from index 2 on are copied unchanged into the
                                      // corrected array.
                                      for (int i = 0; i < correctedEcgData.length; i++) {
                                          if (i == 0) {
                                              System.arraycopy(ecg1, 0, correctedEcgData[i], 0, ecgDataArray[0].length);
                                          } else if (i == 1) {
                                              System.arraycopy(ecg2, 0, correctedEcgData[i], 0, ecgDataArray[0].length);
                                          } else {
                                              System.arraycopy(ecgDataArray[i], 0, correctedEcgData[i], 0, ecgDataArray[0].length);
                                          }
                                      }
                                      // Only the corrected copy is written; the array taken from
                                      // the cache is left as it was.
                                      EcgDataManager.saveEcgDataFileByfos(fileOutputStream, correctedEcgData, correctedEcgData[0].length); // 保存数据
                                      closeEcgDataFileOutputStream(); // 关闭文件流

                                      sampleDataLenTotal = ecgDataArray[0].length;
                                      // The header written before the data is patched with the
                                      // final count after the stream is closed, in the same order
                                      // sampleDataHandle uses.
                                      modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);

                                      sampleFinish(ecgDataFilePathTemp, sampleDataLenTotal);
                                  }
                              });

                          }
                      }, R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              closeDialog();
                              // Cancel saves the uncorrected data through sampleDataHandle, which
                              // reads the cache again.
                              sampleDataHandle();
                          }
                      });
                  } else {
                      sampleDataHandle();
                  }
              } else {
                  //数据处理
                  sampleDataHandle();
              }
          }else{
              String strTips = context.getString(R.string.main_text_sample_data_fail);
              callBackCommon.callBackFail(strTips);
          }

        sampleTaskDoWithIng = false;
    }

    /**
     * Dismisses only a dialog that is showing, and clears the field only in that case.
     */
    public  void closeDialog(){
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }


    /**
     * Runs on a worker thread and fetches the cache tail again instead of reusing the array the
     * caller checked, so it saves whatever the cache holds at that moment.
     */
    private void sampleDataHandle(){
        // 开启线程，处理采集的心电数据
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                boolean ifLocalDiagnosisMode = SettingManager.getInstance().isLocalDiagnosisMode(); // 是否为本地诊断模式
                short[][] ecgDataArray = DetectManager.getInstance().getEcgDataArrayCacheLastData(10000);
                // Only the progress text differs between local diagnosis and other modes; the
                // saving steps are the same.
                if (ifLocalDiagnosisMode) { // 本机查询
                    String strTips = context.getString(R.string.main_text_analysis_ing);
                    callBackCommon.callBackProgress(strTips);
                } else {
                    String strTips = context.getString(R.string.main_text_save_ing);
                    callBackCommon.callBackProgress(strTips);
                }

                sampleDataLenTotal = ecgDataArray[0].length;

                initEcgDataFilePath(); // 初始化心电文件路径
                writeHeaderData(ecgDataFilePathTemp, ecgDataArray[0].length); // 生成心电文件头数据
                openEcgDataFileOutputStream(ecgDataFilePathTemp); // 打开心电文件输出流
                EcgDataManager.saveEcgDataFileByfos(fileOutputStream, ecgDataArray, ecgDataArray[0].length); // 保存数据
                closeEcgDataFileOutputStream(); // 关闭文件流

                sampleDataLenTotal = ecgDataArray[0].length;
                modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);

                sampleFinish(ecgDataFilePathTemp, sampleDataLenTotal);
            }
        });
    }

}
