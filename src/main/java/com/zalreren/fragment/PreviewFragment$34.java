package com.zalreren.fragment;

import android.support.v7.app.AlertDialog;

import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.zalreren.manager.PreviewManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

/**
 * Background load of the preview: resets drawing, prepares data for the lead work mode, then
 * builds the images and slider. Any exception closes the activity.
 */
class PreviewFragment$34 implements Runnable {
    final AlertDialog loadingDialog;
    final PreviewFragment fragment;

    PreviewFragment$34(PreviewFragment fragment, AlertDialog loadingDialog) {
        this.fragment = fragment;
        this.loadingDialog = loadingDialog;
    }

    public void run() {
        try {
            // Drawing state and screen data are reset before the mode-specific setup, which fills
            // mDrawEcgDataAll.
            PreviewManager.getInstance().resetDrawEcg(fragment.getContext(),
                    51, fragment.ecgImageWidth, fragment.ecgImageHeight);
            PreviewManager.getInstance().clearCurrentScreenData();
            if (fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                fragment.mDrawEcgDataAll = PreviewManager.getInstance().initRRData(
                        PreviewManager.getInstance().getConfigBean(), fragment.mDrawEcgDataAllTemp);
            } else if (fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV) {
                fragment.initHrvImage();
            } else if (fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST){
                fragment.initDrugTestData();
            } else if (fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME){
                fragment.initAverageMode();
            }

            // Fixed 500 ms pause before reading screen data; an interrupt is logged and loading
            // goes on.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            short[][] allEcgShortData = PreviewManager.getInstance().getCurrentScrrenDrawData(fragment.leadWorkModeType, fragment.mDrawEcgDataAll, fragment.ecgImageWidth,
                    fragment.ecgImageHeight, 0, true);

            int ecgImageheight = fragment.ecgImageHeight;
            int ecgImagewidth = fragment.ecgImageWidth;
            int gridColums = PreviewManager.getInstance().getBaseEcgPreviewTemplate().getLeadColumes();
            float speed = (Float) PreviewManager.getInstance().getConfigBean().getEcgSettingBean().getLeadSpeedType().getValue();

            // Assumes lead 0 exists; an empty array throws and ends in the error path below.
            int ecgDataDrawCurrenIndex = fragment.mDrawEcgDataAll[0].length;

            short[][] shortRateData = PreviewManager.getInstance().getCurrentScrrenDrawData(fragment.leadWorkModeType, fragment.mEcgDataAllHeartRate, fragment.ecgImageWidth, fragment.ecgImageHeight, 0, false);
            fragment.updateHeartRate(shortRateData);
            fragment.ecgDataArray_bitmap = fragment.updateEcgImage(allEcgShortData);
            float leadSpeedFloat = (Float) PreviewManager.getInstance().getConfigBean().getEcgSettingBean().getLeadSpeedType().getValue();
            if (fragment.isInorder) {
                // Slider length is 250000 divided by the lead speed; with speed 25 that is 10000.
                // Out of order, it is also divided by the column count, so 4 columns give 2500.
                fragment.dataBar.initSliderLen((25 * 10000)/ leadSpeedFloat, fragment.mDrawEcgDataAll[0].length);
            } else {
                fragment.dataBar.initSliderLen((25 * 10000) / leadSpeedFloat / PreviewManager.getInstance().getBaseEcgPreviewTemplate().getLeadColumes(), fragment.mDrawEcgDataAll[0].length);
            }
            fragment.dataBar.updateSlider(PreviewManager.getInstance().getDataRatio());
            fragment.dataBar.setEcgData(fragment.mDrawEcgDataAll[0]);
            if (fragment.getActivity() != null) {
                // If the activity is gone, nothing is posted, so the dialog stays open and
                // Const.WaitingToLoad stays true.
                fragment.getActivity().runOnUiThread(new PreviewFragment$34$1(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Posted to the common handler because the toast and finish must run on the main
            // thread.
            BaseApplication.commonHandler.post(() -> {
                if (fragment.getActivity() != null) {
                    KLog.d("zhao-lin 数据异常", e.getMessage());
                    ToastUtil.showToast(fragment.getContext(), R.string.usercenter_text_patientinfo_data_error);
                    fragment.getActivity().finish();
                }
            });
        }
    }
}
