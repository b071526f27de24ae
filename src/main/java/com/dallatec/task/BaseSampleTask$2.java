package com.dallatec.task;

import android.os.Handler;
import android.os.Looper;

import com.dallatec.manager.PrintManager;
import com.dallatec.print.thermal.PrintCallback;
import com.lib.common.util.log.KLog;
import com.main.R;

    /**
     * Receives print events. Every terminal event (finish, exception, cancel) calls
     * PrintManager.printFinish. A single run ends the task with callBackEnd, while a cycle task
     * returns to the "cycle sampling" status and keeps going.
     */
    class BaseSampleTask$2 implements PrintCallback {
        final /*synthetic*/ BaseSampleTask this$0;

        BaseSampleTask$2(BaseSampleTask baseSampleTask) {
            this.this$0 = baseSampleTask;
        }

        @Override // com.dallatec.print.thermal.PrintCallback
        public void printBegin(Object result) {
            String string = this.this$0.context.getString(R.string.main_text_print_ing);
            KLog.d(string);
            this.this$0.callBackCommon.callBackProgress(string);
        }

        @Override // com.dallatec.print.thermal.PrintCallback
        public void printFinish(Object result) {
            KLog.d("baseSampleTask callback printFinish");
            // Called before the task is ended or resumed, so the printer is released on every path
            // that completes.
            PrintManager.getInstance().printFinish(this.this$0.configBean);
            if (!this.this$0.ifCycleTask) {
                String string = this.this$0.context.getString(R.string.main_text_print_report_finish);
                KLog.d(string);
                this.this$0.callBackCommon.callBackProgress(string);
                this.this$0.callBackCommon.callBackEnd(null);
                return;
            }
            // A cycle task does not call callBackEnd, because sampling continues after each print.
            this.this$0.callBackCommon.callBackProgress(this.this$0.context.getString(R.string.main_text_cycle_sample_ing));
        }

        @Override // com.dallatec.print.thermal.PrintCallback
        public void printException(Object result) {
            KLog.d("baseSampleTask callback printException");
            try {
                String string = this.this$0.context.getString(R.string.main_text_print_fail);
                KLog.d(string);
                // The failure text is shown only when print output is turned on in the record
                // settings, so a failed print the user never asked for stays silent.
                if (this.this$0.configBean.getRecordSettingBean().isPrintOutput()) {
                    this.this$0.callBackCommon.callBackProgress(string);
                }
                PrintManager.getInstance().printFinish(this.this$0.configBean);
                // Waits 2000 ms on the main thread so the failure message stays visible before the
                // task ends or returns to cycle sampling.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!this.this$0.ifCycleTask) {
                        this.this$0.callBackCommon.callBackEnd(null);
                    } else {
                        this.this$0.callBackCommon.callBackProgress(this.this$0.context.getString(R.string.main_text_cycle_sample_ing));
                    }
                }, 2000L);
            } catch (Exception e) {
            }
        }

        @Override // com.dallatec.print.thermal.PrintCallback
        public void printCancel(Object result) {
            KLog.d("baseSampleTask callback printCancel");
            PrintManager.getInstance().printFinish(this.this$0.configBean);
            if (!this.this$0.ifCycleTask) {
                String string = this.this$0.context.getString(R.string.main_text_print_cancel);
                KLog.d(string);
                this.this$0.callBackCommon.callBackProgress(string);
                this.this$0.callBackCommon.callBackEnd(null);
                return;
            }
            this.this$0.callBackCommon.callBackProgress(this.this$0.context.getString(R.string.main_text_cycle_sample_ing));
        }
    }
