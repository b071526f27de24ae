package com.dallatec.manager;

import android.content.Context;
import android.text.TextUtils;

import com.beldenex.entity.PatientCaseBean;
import com.login.manager.GatewayManager;
import com.main.R;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

/**
 * Runnable that turns the upload dialog into a failure state with a re-upload option; it touches
 * dialog views, so it has to run on the UI thread.
 */
class RemoteDiagnosisCardIotManager$23 implements Runnable
{
	final Context context;
	final Object failContent;
	final PatientCaseBean recordsBean;
	final RemoteDiagnosisCardIotManager manager;

	RemoteDiagnosisCardIotManager$23(RemoteDiagnosisCardIotManager manager, Context context, Object obj, PatientCaseBean patientcasebean)
	{
		this.manager = manager;
		this.context = context;
		failContent = obj;
		recordsBean = patientcasebean;
	}

	@Override
	public void run()
	{
		Object as[] = new Object[2];
		as[0] = context.getString(R.string.storage_tip_upload_fail_message);
		as[1] = failContent;
		// The tab separates the localized failure text from failContent, which may be any object
		// and is formatted through its toString.
		String s = String.format("%s \t %s", as);
		manager.updateProgressMessage(s);
		// 0 is View.VISIBLE, so both buttons reappear after the upload hid them.
		manager.dialogCancelButton.setVisibility(0);
		manager.dialogOkButton.setVisibility(0);
		manager.dialogOkButton.setText(R.string.storage_re_upload);
		manager.dialogOkButton.setOnClickListener(view -> {
            manager.removeProgressView();
			manager.closeDialog();
			// A case with no result path is re-sent as raw data only, without a diagnosis.
			if(TextUtils.isEmpty(recordsBean.getEcgDataResultPath()))
			{
				manager.uploadDataSimple(context, recordsBean, false, null);
				return;
			}
			if(GatewayManager.isAnalysisGateway())
				manager.uploadDataSimple(context, recordsBean, false, null);
			else
			if(recordsBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR)
				manager.uploadDataSimple(context, recordsBean, false, null);
			else
				manager.uploadCaseWithDiagnose(context, recordsBean, null);
		});
	}
}
