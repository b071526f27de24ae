/*
 * Tests FtpManager.UpToFtp against an Apache FtpServer started for each test on the loopback
 * address, with a fresh temporary folder as the user's home. The server is started on a port the
 * system picks, and that port is passed to the upload. recordedCase writes a small 12-lead
 * recording to disk and wraps it in a case. The tests then check what lands in the server folder,
 * which cases the listener reports as uploaded, and what the result callback reports for a bad
 * password or an empty FTP setting.
 */
package com.main.utils.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.utils.Lead12ExtendUtils;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.EcgDataManager;
import com.main.utils.SdLocal;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * FTP upload of cases to a local FTP server (Apache FtpServer on 127.0.0.1), through the app's own
 * FTP setting.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpManagerTest {
    /**
     * A new empty folder per test, so the file counts below start from zero and each test sees
     * only its own uploads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DefaultFtpServer server;
    private int port;

    /** A started FTP server on 127.0.0.1 for the user ecg (password secret), whose home is home. */
    public static DefaultFtpServer ftpServer(File home) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, so parallel runs cannot collide; the real
        // port is read back after start.
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("ecg");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Without WritePermission the server would refuse every store command, and no upload could
        // succeed.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        // The user manager has to be set before save, so the user exists when the server checks
        // logins.
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);
        DefaultFtpServer server = (DefaultFtpServer) serverFactory.createServer();
        server.start();
        return server;
    }

    @Before
    public void startServer() throws Exception {
        server = ftpServer(folder.getRoot());
        // The listener was registered under the name default in ftpServer, so this lookup returns
        // the port the system assigned.
        port = server.getListener("default").getPort();

        CommunSettingBean commun = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        commun.setFtpServerIP("127.0.0.1");
        // With HL7 as the export format, the upload test expects a single .xml file that carries
        // the patient number.
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setmFormat(CommunSettingEnum.Format.HL7);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes a 14-channel recording with 3 samples per channel through EcgDataManager and returns
     * a case whose data path points at that file; channel i holds i, -i, 0 (channel 2 holds 2, -2,
     * 0).
     */
    private static PatientCaseBean recordedCase(Context context) {
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("P0001");
        patient.setArchivesName("Ann");
        short[][] data = new short[14][];
        for (int i = 0; i < data.length; i++) {
            data[i] = new short[]{(short) i, (short) -i, 0};
        }
        EcgDataInfoBean recording = new EcgDataInfoBean();
        recording.setEcgDataArray(data);
        recording.setLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
        // the filters in force while recording, as a sampling task stores them
        recording.setFilterLowpass(EcgSettingConfigEnum.LeadFilterType.FILTER_LOWPASS_100);
        recording.setFilterEmg(EcgSettingConfigEnum.LeadFilterType.FILTER_EMG_25);
        recording.setFilterAc(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_50_HZ);
        recording.setFilterAds(EcgSettingConfigEnum.LeadFilterType.FILTER_BASELINE_067);
        recording.setFilterAcOpenState(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_OPEN);
        String path = SdLocal.getDataDatPath(context, "P0001_case");
        // If the recording cannot be written, the test stops here instead of failing later on a
        // missing file.
        assertTrue(EcgDataManager.saveEcgDataFileAll(context, path, recording, patient));

        PatientCaseBean patientCase = new PatientCaseBean();
        patientCase.setArchivesBean(patient);
        patientCase.setEcgDataPath(path);
        patientCase.setCheckTime(System.currentTimeMillis());
        patientCase.setCheckCaseLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
        patientCase.setCheckCaseWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        patientCase.setLeadShowStyle(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_6_2_1R);
        return patientCase;
    }

    /** A listener that collects the cases reported uploaded. */
    private static UpDataListener successesInto(List<PatientCaseBean> succeeded) {
        // Only successes are collected, so a case that fails is simply absent from the list.
        return new UpDataListener() {
            @Override
            public void UpSuccessDataListener(PatientCaseBean patientCaseBean) {
                succeeded.add(patientCaseBean);
            }

            @Override
            public void UpFailDataListener(PatientCaseBean patientCaseBean) {
            }

            @Override
            public void UpFlashDataListener() {
            }
        };
    }

    /** The case is exported as HL7 and lands in the dated folder on the server. */
    @Test
    public void uploadsTheCaseAsHl7() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<PatientCaseBean> succeeded = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        // Arguments are host, port, user, password, a callback for the overall result and message,
        // the cases, and the per-case listener.
        FtpManager.UpToFtp("127.0.0.1", port, "ecg", "secret", (ok, message) -> messages.add(message),
                Collections.singletonList(recordedCase(context)), successesInto(succeeded));

        assertEquals(1, succeeded.size());
        // Files.walk descends into the dated subfolder, so the upload is found wherever it lands
        // under the home folder.
        List<File> uploaded = Files.walk(folder.getRoot().toPath()).map(java.nio.file.Path::toFile)
                .filter(File::isFile).collect(Collectors.toList());
        assertEquals(1, uploaded.size());
        assertTrue(uploaded.get(0).getName().endsWith(".xml"));
        assertTrue(new String(Files.readAllBytes(uploaded.get(0).toPath()), "UTF-8").contains("P0001"));
        // the files made for the upload are removed afterwards
        assertFalse(new File(SdLocal.getExportDataDatPath(context, "x")).getParentFile().list().length > 0);
    }

    /** An extended 12-lead case whose modified recording is missing uploads its one file, and the case after it keeps its own result. */
    @Test
    public void aCaseAfterAnExtendedCaseWithOneFileIsUploadedAsItself() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PatientCaseBean extended = recordedCase(context);
        // Marks the case as an extended 12-lead case and dates it one minute (60000 ms) earlier
        // than the plain case.
        extended.setCheckCaseWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12);
        extended.setCheckTime(extended.getCheckTime() - 60000);
        // Copies the recording to the path that convertPath2Origins derives from it, so the
        // extended case has that file beside its own.
        Files.copy(new File(extended.getEcgDataPath()).toPath(), new File(Lead12ExtendUtils.convertPath2Origins(extended.getEcgDataPath())).toPath());
        PatientCaseBean plain = recordedCase(context);
        List<PatientCaseBean> succeeded = new ArrayList<>();
        FtpManager.UpToFtp("127.0.0.1", port, "ecg", "secret", (ok, message) -> { },
                Arrays.asList(extended, plain), successesInto(succeeded));

        // List equality checks both cases, each reported once, as the same objects and in the
        // order given.
        assertEquals(Arrays.asList(extended, plain), succeeded);
    }

    @Test
    public void wrongPasswordIsToldAndNothingIsUploaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> results = new ArrayList<>();
        // The listener is null because no case may succeed; the only report expected is a single
        // false from the result callback.
        FtpManager.UpToFtp("127.0.0.1", port, "ecg", "wrong", (ok, message) -> results.add(ok),
                Collections.singletonList(recordedCase(context)), null);
        assertEquals(Collections.singletonList(false), results);
        // No regular file may exist anywhere under the server home after the refused login.
        assertEquals(0, Files.walk(folder.getRoot().toPath()).filter(Files::isRegularFile).count());
    }

    @Test
    public void noFtpAddressSetIsAnError() {
        // Only the stored FTP setting is emptied; the host and port passed below are still valid,
        // yet a single false result is expected.
        SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().setFtpServerIP("");
        List<Boolean> results = new ArrayList<>();
        FtpManager.UpToFtp("127.0.0.1", port, "ecg", "secret", (ok, message) -> results.add(ok),
                new ArrayList<>(), null);
        assertEquals(Collections.singletonList(false), results);
    }
}
