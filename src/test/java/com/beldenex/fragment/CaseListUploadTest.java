/*
 * Presses the case list page's upload button in local diagnosis. The first upload goes to an FTP
 * server running in-process over a temporary folder, the second to a DICOM store that nothing
 * listens on. Settings are written to the shared temporary config bean from SettingManager before
 * the button is pressed, and the DICOM store's settings go to MMKV. Results are read back as the
 * upload states of the latest stored case. The second test leaves the FTP port empty and expects
 * the upload to stop with a toast and no open dialog.
 */
package com.beldenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.activity.CommonActivity;
import com.main.R;
import com.main.utils.ftp.FtpManagerTest;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.LocalUpLoadMode;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Upload from the case list in local diagnosis: to the FTP server of the settings, then to the
 * DICOM store, which can't be reached here.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseListUploadTest {
    /**
     * The folder is the FTP server's root and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static SystemSettingBean system() {
        return SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean();
    }

    /** Runs the main looper until the case's state is the one given, up to a minute. */
    private static void awaitState(Supplier<UploadStateEnum> state, UploadStateEnum expected) throws InterruptedException {
        // Up to 600 rounds of 100 ms, about a minute of real time, idling the main looper each
        // round so posted state changes are applied. If the wait runs out, the final assertion
        // reports the state reached.
        for (int i = 0; i < 600 && state.get() != expected; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, state.get());
    }

    @Test
    public void ftpUploadClosesItsProgressAndADicomStoreWithNoPeerFails() throws Exception {
        DefaultFtpServer server = FtpManagerTest.ftpServer(folder.getRoot());
        try {
            CommunSettingBean commun = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
            commun.setFtpServerIP("127.0.0.1");
            // The port is read back from the running server's default listener, so the test
            // doesn't depend on a fixed port.
            commun.setFtpServerPort(String.valueOf(server.getListener("default").getPort()));
            commun.setFtpUserName("ecg");
            commun.setFtpPassword("secret");
            system().setmFormat(CommunSettingEnum.Format.HL7);
            system().setLocalUpLoadMode(LocalUpLoadMode.FTP_UPLOAD_MODE);
            // Opens the case list page with a case, as the export test builds it; the uploads
            // below act on the latest stored case.
            CommonActivity page = CaseListExportTest.caseList();

            page.findViewById(R.id.btn_upload).performClick();
            // UPLOAD_SUCCESS in the FTP upload state of the latest case marks the transfer as
            // finished.
            awaitState(() -> PatientCaseDaoLocal.getCurrentLastItem().getFtp_UploadStateEnum(), UploadStateEnum.UPLOAD_SUCCESS);
            // "Loading..." gave way to the progress dialog, which closes by itself
            for (int i = 0; i < 50 && ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // ShadowDialog lists every dialog shown during the test, closed or not, so a count of
            // two means the upload opened no other dialog.
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));

            // the same case to the DICOM store of the settings
            system().setLocalUpLoadMode(LocalUpLoadMode.DICOM_UPLOAD_MODE);
            // The DICOM store's address, port and title are read from the default MMKV instance,
            // not from the settings bean.
            MMKV.defaultMMKV().encode("DICOM_NETWORK_STORE_IP", "127.0.0.1");
            MMKV.defaultMMKV().encode("DICOM_NETWORK_STORE_PORT", "104");
            MMKV.defaultMMKV().encode("DICOM_STORE_AE_PACS_TITLE", "PACS");
            page.findViewById(R.id.btn_upload).performClick();
            // Nothing listens at that port here, so the DICOM upload state of the same case is
            // expected to end as UPLOAD_FAIL within the minute awaitState allows.
            awaitState(() -> PatientCaseDaoLocal.getCurrentLastItem().getDicom_uploadstateEnum(), UploadStateEnum.UPLOAD_FAIL);
        } finally {
            server.stop();
        }
    }

    /** An FTP port left empty in the settings stops the upload with the FTP address tip. */
    @Test
    public void ftpUploadWithNoPortEndsWithTheAddressTip() throws Exception {
        CommunSettingBean commun = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        commun.setFtpServerIP("127.0.0.1");
        // The address is set and only the port is empty, so the tip comes from the missing port.
        commun.setFtpServerPort("");
        system().setLocalUpLoadMode(LocalUpLoadMode.FTP_UPLOAD_MODE);
        // Opens the page with one recorded case, as the patient fragment test builds it.
        CommonActivity page = PatientFragmentTest.openWithOneRecording();
        // the list as the refresh button loads it anew
        page.findViewById(R.id.btn_refresh).performClick();
        // One second of looper time for the reload, then up to 100 rounds of 50 ms until a case
        // appears, so select all has something to select.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView cases = page.findViewById(R.id.rv_patientCase);
        for (int i = 0; i < 100 && cases.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        page.findViewById(R.id.btn_select_all).performClick();

        page.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast carries a custom view, so its text is read from messageTextView and compared
        // with the FTP address error string.
        assertEquals(page.getString(R.string.setting_text_coumun_ftp_adress_err),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.messageTextView)).getText().toString());
        // The upload stopped without leaving any progress dialog open.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }
}
