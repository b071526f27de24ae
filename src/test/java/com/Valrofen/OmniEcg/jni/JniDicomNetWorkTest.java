/*
 * Checks that uploading cases to a DICOM store first turns each case's recording into a .dcm file.
 * A case whose data file does not exist makes the upload return 2. A case with a saved recording
 * makes it return -1, and its .dcm file is still found in the export folder.
 */
package com.Valrofen.OmniEcg.jni;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.EcgDataManager;
import com.main.utils.SdLocal;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JniDicomNetWorkTest {

    /**
     * Every case built here has the same patient number, check time, lead type, work mode and
     * layout, so the two uploads differ only in whether the data file at the given path exists.
     */
    private static PatientCaseBean caseOf(String ecgDataPath) {
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("D0001");
        PatientCaseBean caseBean = new PatientCaseBean();
        caseBean.setArchivesBean(patient);
        caseBean.setEcgDataPath(ecgDataPath);
        caseBean.setCheckTime(1700000000000L);
        caseBean.setCheckCaseLeadType(LeadType.LEAD_12);
        caseBean.setCheckCaseWorkMode(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        caseBean.setLeadShowStyle(LeadShowStyleType.FORMAT_12_6_2_1R);
        return caseBean;
    }

    @Test
    public void casesBecomeDicomFilesBeforeTheStoreAndCasesWithoutDataAreLeftOut() {
        Context context = RuntimeEnvironment.getApplication();
        JniDicomNetWork netWork = JniDicomNetWork.getInstance();
        // Nothing is ever written to this cache path, so the first case points at no data.
        String missing = new File(context.getCacheDir(), "missing.dat").getPath();
        assertEquals(2, netWork.startUpLoadDicomFile("127.0.0.1", "104", "PACS", "ECG", "", "", "0", "UTF-8",
                Collections.singletonList(caseOf(missing))));

        EcgDataInfoBean recording = new EcgDataInfoBean();
        // The recording is a 10 by 5000 array of zero samples; only its presence on disk matters
        // to the upload.
        recording.setEcgDataArray(new short[10][5000]);
        recording.setLeadType(LeadType.LEAD_12);
        String path = SdLocal.getDataDatPath(context, "dicom_case");
        EcgDataManager.saveEcgDataFileAll(context, path, recording, null);
        PatientCaseBean caseBean = caseOf(path);

        // the store of the stand-in DICOM library reaches no peer (-1)
        assertEquals(-1, netWork.startUpLoadDicomFile("127.0.0.1", "104", "PACS", "ECG", "", "", "0", "UTF-8",
                Collections.singletonList(caseBean)));
        // The expected name is built from the same check time and patient as the case, through
        // filePathConvert, with ".dat" swapped for ".dcm". If the file exists even though the
        // store returned -1, the conversion ran before the store step.
        File dicom = new File(SdLocal.getExportDataDatPath(context, EcgDataManager.getInstance().filePathConvert(1700000000000L, caseBean.getArchivesBean()))
                .replace(".dat", ".dcm"));
        assertEquals(true, dicom.exists());
    }
}
