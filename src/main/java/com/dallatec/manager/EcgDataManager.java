package com.dallatec.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;

import com.Valrofen.OmniEcg.jni.JniDicom;
import com.Valrofen.OmniEcg.jni.JniTraditionalAnalysis;
import com.Valrofen.OmniEcg.jni.eventBean.JniPatientInfoBean;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.AiResultDiagnosisBean;
import com.dallatec.entity.DrugTestHeartPoint;
import com.dallatec.entity.DrugTestSaveBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.RRAnalysisResultBean;
import com.dallatec.entity.dictionary.EcgDataExportEnum;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.wave.report.EcgReportSmartTemplateAverage;
import com.dallatec.wave.report.EcgReportSmartTemplateRoutine;
import com.dallatec.wave.report.EcgReportTemplateDrugTest;
import com.dallatec.wave.report.EcgReportTemplateFrank;
import com.dallatec.wave.report.EcgReportTemplateHrv;
import com.dallatec.wave.report.EcgReportTemplateRR;
import com.garmevex.gri.GarmeVex;
import com.garmevex.gri.GriAsc;
import com.github.mjdev.libaums.fs.UsbFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.PdfUtil;
import com.main.utils.SdLocal;
import com.main.utils.UsbOtgMananger;
import com.main.utils.WaveEncodeUtil;
import com.main.utils.XmlUtil;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.FilenameParameterBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DiagnosticMode;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.test.manager.EcgDataTestManager;
import com.zalreren.manager.DiagnosisCustomLocalDao;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * ECG data: saving and parsing the ECG data files, the measurement result files, the analysis
 * and its diagnosis texts, the RR and heart-rate trend images, and the exports (HL7, SCP, DICOM,
 * XML, PDF, JPG, BMP, to USB storage).
 * <p>
 * An ECG data file is a HEADER_SIZE byte little-endian header followed by the samples, one frame
 * (a short of every row) after the other, so that sampling can append frames as they come:
 * <pre>
 * 0   "ECGD"            4   version (int)        8   header size (int)   12  rows (int)
 * 16  samples per row   20  sample rate (float)  24  lead type ordinal   28  low-pass ordinal
 * 32  EMG ordinal       36  baseline ordinal     40  AC ordinal          44  AC switch ordinal
 * 48  gain (float)      52  patient id (32 bytes UTF-8)  84  name (64)   148 age (16)  164 sex (8)
 * </pre>
 * Enum ordinals are -1 when unset. The rows are those of the acquisition board: the recorded
 * leads, then the pacemaker row and the lead-off row.
 */
public class EcgDataManager {
    private static final String TAG = "EcgDataManager";

    /**
     * The fields makeHeader writes end at byte 172, and the rest of the 1562 bytes stay zero. A
     * reader skips headerSize minus this value in further bytes, so a file whose header declares a
     * larger size still parses, and one declaring a smaller size is refused.
     */
    public static final int HEADER_SIZE = 1562;
    /**
     * parseEcgDataFile returns null for any file whose first four bytes differ from these.
     */
    private static final byte[] MAGIC = {'E', 'C', 'G', 'D'};
    /**
     * Written at byte 4; parseEcgDataFile reads past it without comparing it to anything.
     */
    private static final int FILE_VERSION = 1;
    private static final int OFFSET_ROWS = 12;
    /**
     * Position of the per-row sample count: four magic bytes, then version, header size and rows
     * as ints, so the count sits at 16. modifyEcgDataFileSampleSize rewrites only these four
     * bytes, so this must stay in step with the order in makeHeader.
     */
    private static final int OFFSET_SAMPLE_SIZE = 16;
    /**
     * Written as the header's rate when a bean has none above 1. The analysis, the QRS heart-rate
     * detection and the 10-second chart windows all use it as a fixed rate, whatever rate the
     * recording itself states.
     */
    private static final int DEFAULT_SAMPLE_RATE = 1000;
    /** Minnesota code of an artificial pacemaker. */
    private static final String MINNESOTA_CODE_PACEMAKER = "6-8";
    /** Export folder on the USB storage. */
    private static final String USB_EXPORT_FOLDER = "NeoEcgData";
    /** uV per sample count. */
    private static final float SAMPLE_UV = 0.9536f;

    private static EcgDataManager instance;

    /**
     * Application context kept by init; appContext falls back to it, and then to BaseApplication,
     * when a caller passes no context.
     */
    private Context context;
    /** Whether the analysis uses the Glasgow interpretation (set and authorised). */
    private boolean useGlasgow = false;
    /**
     * Set true at the start of exportBmp. A setExportPdfIng(false) arriving while pages are drawn
     * makes exportBmp return null, and if it arrives before the drug-test second page, that page
     * is not drawn.
     */
    private boolean exportPdfIng = false;
    /**
     * Second cancel flag next to exportPdfIng: exportBmp sets it true before drawing and checks it
     * afterwards, but unlike exportPdfIng it is not reset when the export ends.
     */
    private boolean exportEmail = false;
    /**
     * Volatile because cancelExportFileByUsb runs on another thread than the copying loop.
     * exportFileByUsb clears it at the start and reads it before each file.
     */
    private volatile boolean cancelExportUsb = false;
    /**
     * Formatted once when set, by setPreviewFragmentCheckTime or saveEcgDataRecord, so a later
     * change of the date format setting shows only after the next set.
     */
    private String previewFragmentCheckTimeStr = "";
    /**
     * Glossary parsed from the raw resource on first use by loadMinnesotaCodeList; it stays null
     * after a failed parse, so the next call tries again.
     */
    private LinkedList<MinnesotaCodeBean> minnesotaCodeList;

    private EcgDataManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized EcgDataManager getInstance() {
        if (instance == null) {
            instance = new EcgDataManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, since this singleton lives
        // beyond any single screen.
        this.context = context.getApplicationContext();
        // The caller's context, not the stored one, is passed on to the licence check.
        updateAnalysisContent(context);
    }

    /**
     * Chooses the analysis from the current settings: Glasgow only when it is switched on and the
     * device holds its licence, otherwise the traditional analysis.
     */
    public void updateAnalysisContent(Context context) {
        ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
        // The flag alone does not choose the analysis path: analysis also requires a 12-lead
        // recording and checks the licence again at that moment.
        useGlasgow = configBean != null && configBean.getSystemSettingBean().isUseGlasgow()
                && SettingManager.isGlassgoAuth(context);
    }

    public void setExportPdfIng(boolean exportPdfIng) {
        this.exportPdfIng = exportPdfIng;
    }

    public void setExportEmail(boolean exportEmail) {
        this.exportEmail = exportEmail;
    }

    /**
     * The check time of the recording last saved or opened in the preview, as the preview's top
     * bar shows it.
     */
    public String getPreviewFragmentCheckTimeStr() {
        return previewFragmentCheckTimeStr;
    }

    public void setPreviewFragmentCheckTime(long checkTime) {
        // Callers pass only the time, so the stored or application context does the formatting.
        previewFragmentCheckTimeStr = SettingManager.getInstance().formatDateMsString(appContext(null), checkTime);
    }

    /**
     * Returns the first available of: the caller's context, the one from init, the application
     * instance. This lets methods that take no context work even before init has run.
     */
    private Context appContext(Context context) {
        if (context != null) {
            return context;
        }
        return this.context != null ? this.context : BaseApplication.getInstance();
    }

    // ------------------------------------------------------------------ ECG data files

    /**
     * Writes the header of an ECG data file of rows rows and sampleSize samples per row; samples
     * follow through saveEcgDataFileByfos.
     */
    public static boolean saveEcgDataFileHeader(String path, EcgDataInfoBean ecgDataInfoBean, PatientInfoBean patientInfoBean, int rows, int sampleSize) {
        // Parent folders are created first because FileOutputStream fails when they are missing; a
        // bare file name has no parent and skips this step.
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Creates or truncates the file, so an earlier recording at the same path is replaced.
        // Frames are added later through a stream that the caller opens for appending.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // The header records sampleSize as given. When frames are appended afterwards,
            // modifyEcgDataFileSampleSize corrects it, or parseEcgDataFile with
            // countFromFileLength takes the count from the file length instead.
            fos.write(makeHeader(ecgDataInfoBean, patientInfoBean, rows, sampleSize));
            return true;
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Sets the number of samples per row in the header of an ECG data file.
     */
    public static boolean modifyEcgDataFileSampleSize(String path, int sampleSize) {
        // Mode "rw" opens without truncating, so only the four bytes at OFFSET_SAMPLE_SIZE change
        // and the frames stay in place.
        try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
            raf.seek(OFFSET_SAMPLE_SIZE);
            // Little-endian like the rest of the header. parseEcgDataFile trusts this value unless
            // it is negative or larger than the frames the file actually holds.
            raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sampleSize).array());
            return true;
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Appends the first len samples of every row of ecgData, frame by frame.
     */
    public static boolean saveEcgDataFileByfos(OutputStream fos, short[][] ecgData, int len) {
        // Returns false for a null stream or null data, without writing. Precondition: every row
        // holds at least len samples.
        if (fos == null || ecgData == null) {
            return false;
        }
        // The whole block is built in memory and written with one call: len times rows times 2
        // bytes, e.g. 40 samples of 10 rows make 800 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(len * ecgData.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Frame order: sample i of row 0, row 1 and so on, then sample i+1. This is why a file can
        // grow one frame at a time during sampling, and why parseEcgDataFile loops over rows
        // inside its loop over samples.
        for (int i = 0; i < len; i++) {
            for (short[] row : ecgData) {
                buffer.putShort(row[i]);
            }
        }
        try {
            // The stream is neither flushed nor closed here; the caller owns it.
            fos.write(buffer.array());
            return true;
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Writes a whole ECG data file: the header from ecgDataInfoBean and patientInfoBean, then all
     * its samples.
     */
    public static boolean saveEcgDataFileAll(Context context, String path, EcgDataInfoBean ecgDataInfoBean, PatientInfoBean patientInfoBean) {
        // Rows are taken from the bean as they are and their count goes into the header, so the
        // pacemaker and lead-off rows must already be part of the array.
        short[][] data = ecgDataInfoBean == null ? null : ecgDataInfoBean.getEcgDataArray();
        if (data == null || data.length == 0) {
            return false;
        }
        // The first row's length is used as the length of every row.
        int len = data[0].length;
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Buffered because the header and the sample block are two separate writes.
        // try-with-resources flushes and closes the file before the result is returned.
        try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(file))) {
            fos.write(makeHeader(ecgDataInfoBean, patientInfoBean, data.length, len));
            return saveEcgDataFileByfos(fos, data, len);
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
    }

    private static byte[] makeHeader(EcgDataInfoBean bean, PatientInfoBean patient, int rows, int sampleSize) {
        // allocate fills with zeros, so every byte not written stays 0: the tail of each text
        // field and everything from byte 172 up to HEADER_SIZE.
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // Fills bytes 0 to 19 in the order of the layout; parseEcgDataFile reads them back in the
        // same order.
        b.put(MAGIC).putInt(FILE_VERSION).putInt(HEADER_SIZE).putInt(rows).putInt(sampleSize);
        // A rate of 1 or below counts as unset, e.g. 0 is stored as 1000.0.
        b.putFloat(bean == null || bean.getSampleRate() <= 1 ? DEFAULT_SAMPLE_RATE : bean.getSampleRate());
        // -1 marks an unknown lead type; parseEcgDataFile leaves the bean's lead type null for it,
        // and also for any ordinal past the enum's end.
        b.putInt(bean == null || bean.getLeadType() == null ? -1 : bean.getLeadType().ordinal());
        // Without a bean all five slots are null, so -1 is written into each. The order is low
        // pass, EMG, baseline, AC, AC switch, and parseEcgDataFile assigns them in the same order.
        LeadFilterType[] filters = bean == null ? new LeadFilterType[5]
                : new LeadFilterType[]{bean.getFilterLowpass(), bean.getFilterEmg(), bean.getFilterAds(), bean.getFilterAc(), bean.getFilterAcOpenState()};
        for (LeadFilterType filter : filters) {
            b.putInt(filter == null ? -1 : filter.ordinal());
        }
        // Gain as a float at byte 48; 0 without a bean.
        b.putFloat(bean == null ? 0 : bean.getEcgDataGain());
        // Each text field sits at a fixed offset; putText sets the buffer position itself, so the
        // fields do not depend on the bytes written before them.
        putText(b, 52, 32, patient == null ? null : patient.getPatientNumber());
        putText(b, 84, 64, patient == null ? null : patient.getArchivesName());
        putText(b, 148, 16, patient == null ? null : patient.getAge());
        putText(b, 164, 8, patient == null ? null : patient.getSex());
        return b.array();
    }

    /**
     * Writes up to size bytes of the text as UTF-8; shorter text leaves the rest of the field
     * zero, which getText treats as the end.
     */
    private static void putText(ByteBuffer b, int offset, int size, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        // Example: a 64-byte name field given 63 ASCII bytes followed by a 3-byte character. n
        // starts at 64, bytes[64] is a continuation byte so n drops to 63, bytes[63] is the lead
        // byte so the loop stops, and 63 bytes are written.
        int n = Math.min(bytes.length, size);
        // a multi-byte character cut at the end is dropped whole
        while (n > 0 && n < bytes.length && (bytes[n] & 0xC0) == 0x80) {
            n--;
        }
        // The position is absolute, so the fields can be written in any order.
        b.position(offset);
        b.put(bytes, 0, n);
    }

    /**
     * Reads up to the first zero byte or the field's end, whichever comes first. A field filled to
     * its full size has no terminator and is read whole; a field never written reads as empty
     * text.
     */
    private static String getText(byte[] header, int offset, int size) {
        int n = 0;
        while (n < size && header[offset + n] != 0) {
            n++;
        }
        return new String(header, offset, n, StandardCharsets.UTF_8);
    }

    /**
     * Reads a whole ECG data file; null when it can't be read.
     *
     * @param countFromFileLength take the number of samples from the file's length instead of its
     *                            header (for a file still being written)
     */
    public static EcgDataInfoBean parseEcgDataFile(Context context, String path, boolean countFromFileLength) {
        // Reads every frame, with no length limit.
        return parseEcgDataFile(context, path, countFromFileLength, 0, false);
    }

    /**
     * Reads an ECG data file; null when it can't be read.
     *
     * @param countFromFileLength take the number of samples from the file's length instead of its
     *                            header (for a file still being written)
     * @param maxLen              with isLimitLength, read at most the first maxLen samples of each row
     */
    public static EcgDataInfoBean parseEcgDataFile(Context context, String path, boolean countFromFileLength, int maxLen, boolean isLimitLength) {
        // A missing path, an empty path or a directory gives null without an exception.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        File file = new File(path);
        // DataInputStream provides readFully, which throws EOFException for a file shorter than
        // the header; the catch turns that into null.
        try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(file)))) {
            byte[] header = new byte[HEADER_SIZE];
            in.readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // The first four bytes must equal MAGIC byte by byte.
            for (int i = 0; i < MAGIC.length; i++) {
                if (b.get() != MAGIC[i]) {
                    KLog.e(TAG, "not an ECG data file: " + path);
                    return null;
                }
            }
            // The version is skipped without a check.
            b.getInt();
            int headerSize = b.getInt();
            int rows = b.getInt();
            int sampleSize = b.getInt();
            // Zero or negative rows would break the frame arithmetic below, and a header declared
            // smaller than HEADER_SIZE would overlap the fixed fields, so both are refused.
            if (rows <= 0 || headerSize < HEADER_SIZE) {
                return null;
            }
            // Whole frames after the header. Example: a 10-row file of 1562 + 20,005 bytes gives
            // 20,005 / 20 = 1000 frames, and the trailing partial frame is ignored.
            long available = (file.length() - headerSize) / (2L * rows);
            // The header's count is replaced by the frame count when the caller asks for it, when
            // the count claims more frames than the file holds, or when it is negative. After
            // this, sampleSize never exceeds what the file contains.
            if (countFromFileLength || sampleSize > available || sampleSize < 0) {
                sampleSize = (int) available;
            }
            // A limit only shortens the count: 30,000 available with maxLen 10,000 reads the first
            // 10,000 frames. A negative maxLen, or isLimitLength false, leaves the count
            // unchanged.
            if (isLimitLength && maxLen >= 0 && sampleSize > maxLen) {
                sampleSize = maxLen;
            }
            EcgDataInfoBean bean = new EcgDataInfoBean();
            // The buffer now stands at byte 20, just after the four ints read above, so the reads
            // below must follow makeHeader's order.
            bean.setSampleRate(b.getFloat());
            int leadType = b.getInt();
            // Out-of-range ordinals, -1 included, leave the lead type null instead of throwing.
            if (leadType >= 0 && leadType < LeadType.values().length) {
                bean.setLeadType(LeadType.values()[leadType]);
            }
            LeadFilterType[] filters = new LeadFilterType[5];
            for (int i = 0; i < filters.length; i++) {
                int ordinal = b.getInt();
                // Each filter follows the same rule: an ordinal outside the enum gives null.
                filters[i] = ordinal >= 0 && ordinal < LeadFilterType.values().length ? LeadFilterType.values()[ordinal] : null;
            }
            bean.setFilterLowpass(filters[0]);
            bean.setFilterEmg(filters[1]);
            bean.setFilterAds(filters[2]);
            bean.setFilterAc(filters[3]);
            bean.setFilterAcOpenState(filters[4]);
            bean.setEcgDataGain(b.getFloat());
            // Text fields are read from the raw header array at their fixed offsets, independent
            // of the buffer's position.
            bean.setPatientId(getText(header, 52, 32));
            bean.setPatientName(getText(header, 84, 64));
            bean.setPatientAge(getText(header, 148, 16));
            bean.setPatientSex(getText(header, 164, 8));

            // Skips any header bytes beyond HEADER_SIZE, so the frames begin at headerSize.
            in.skipBytes(headerSize - HEADER_SIZE);
            short[][] data = new short[rows][sampleSize];
            // Only the counted frames are read; any bytes after them are left unread.
            byte[] frames = new byte[sampleSize * rows * 2];
            in.readFully(frames);
            ByteBuffer samples = ByteBuffer.wrap(frames).order(ByteOrder.LITTLE_ENDIAN);
            // Reverses the interleaving of saveEcgDataFileByfos: frame by frame, one short per
            // row.
            for (int i = 0; i < sampleSize; i++) {
                for (int r = 0; r < rows; r++) {
                    data[r][i] = samples.getShort();
                }
            }
            bean.setEcgDataArray(data);
            return bean;
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return null;
        }
    }

    // ------------------------------------------------------------------ measurement results

    /**
     * Writes the measurement result to path (JSON).
     */
    public static boolean writeConfigMacureResultBean(MacureResultBean macureResultBean, String path) {
        // A null result or an empty path writes nothing and returns false.
        if (macureResultBean == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Overwrites any earlier result at the path.
        try (OutputStream out = new FileOutputStream(file)) {
            // Gson writes the bean's fields as JSON; readConfigMacureResultBean parses the same
            // form back into the bean.
            out.write(new Gson().toJson(macureResultBean).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Reads the measurement result of a case; a result without a type gets the type of the case's
     * diagnosis (network AI or local analysis).
     */
    public static MacureResultBean readConfigMacureResultBean(String path, PatientCaseBean patientCaseBean) {
        // A result stored without a type gets one from the case's diagnostic mode: NET_MODE gives
        // TYPE_NET_AI, and any other mode, or a null case, gives TYPE_LOCAL_TRADITIONAL_RESULT.
        int type = EcgMacureResultEnum.TYPE_LOCAL_TRADITIONAL_RESULT.ordinal();
        if (patientCaseBean != null && patientCaseBean.getDiagnosticMode() == DiagnosticMode.NET_MODE) {
            type = EcgMacureResultEnum.TYPE_NET_AI.ordinal();
        }
        return readConfigMacureResultBean(path, type);
    }

    /**
     * Reads a measurement result; null when there is none.
     *
     * @param defaultType ordinal of the EcgMacureResultEnum given to a result without a type
     */
    public static MacureResultBean readConfigMacureResultBean(String path, int defaultType) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        // Read as UTF-8, matching the encoding writeConfigMacureResultBean uses.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            MacureResultBean bean = new Gson().fromJson(reader, MacureResultBean.class);
            // Only a missing type is filled in; a stored type is kept, and a defaultType outside
            // the enum's ordinals leaves it null.
            if (bean != null && bean.getEcgMacureResultEnum() == null
                    && defaultType >= 0 && defaultType < EcgMacureResultEnum.values().length) {
                bean.setEcgMacureResultEnum(EcgMacureResultEnum.values()[defaultType]);
            }
            return bean;
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Saves a recording as a new case of the local database; a case chosen to be replaced on the
     * preview (record again, Replace) is deleted with its files first.
     *
     * @param isLocalDiagnosis the case is diagnosed locally (else by the network diagnosis)
     */
    public boolean saveEcgDataRecord(PatientInfoBean patientInfoBean, long checkTime, MacureResultBean macureResultBean,
                                     String macureResultPath, String ecgDataPath, ConfigBean configBean,
                                     LeadExtendEnum leadExtendEnum, boolean isLocalDiagnosis, EcgDataInfoBean ecgDataInfoBean,
                                     String drugTestHeartJson, String drugTestPoints, int injectionPos) {
        // Nothing is saved without a patient and an ECG file already on disk. configBean is not
        // checked and must not be null.
        if (patientInfoBean == null || TextUtils.isEmpty(ecgDataPath) || !new File(ecgDataPath).exists()) {
            return false;
        }
        // The case to be replaced is deleted before the new one is inserted, and the static field
        // is cleared so the next save does not delete again. When the checks above fail, the
        // replacement stays pending.
        if (PatientCaseManager.toReplaceCaseBen != null) {
            PatientCaseDaoLocal.deleteCase(PatientCaseManager.toReplaceCaseBen);
            PatientCaseManager.toReplaceCaseBen = null;
        }
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        PatientCaseBean caseBean = new PatientCaseBean();
        caseBean.setArchivesBean(patientInfoBean);
        caseBean.setCheckTime(checkTime);
        caseBean.setCreateTime(System.currentTimeMillis());
        caseBean.setEcgDataPath(ecgDataPath);
        caseBean.setEcgDataResultPath(macureResultPath);
        // The lead type stored in the recording takes precedence over the current setting.
        caseBean.setCheckCaseLeadType(ecgDataInfoBean != null && ecgDataInfoBean.getLeadType() != null
                ? ecgDataInfoBean.getLeadType() : ecgSettingBean.getLeadType());
        // Work mode, display style and rhythm leads come from configBean as it is at the time of
        // saving.
        caseBean.setCheckCaseWorkMode(ecgSettingBean.getLeadWorkModeType());
        caseBean.setLeadShowStyle(ecgSettingBean.getLeadShowStyleType());
        caseBean.setLeadRhythm1(ecgSettingBean.getRhythmLead1());
        caseBean.setLeadRhythm2(ecgSettingBean.getRhythmLead2());
        caseBean.setLeadRhythm3(ecgSettingBean.getRhythmLead3());
        caseBean.setLeadExtendEnum(leadExtendEnum);
        caseBean.setDrugTestHeartJson(drugTestHeartJson);
        caseBean.setDrugTestPoints(drugTestPoints);
        caseBean.setInjectionPos(injectionPos);
        caseBean.setDiagnosticMode(isLocalDiagnosis ? DiagnosticMode.LOCAL_MODE : DiagnosticMode.NET_MODE);
        caseBean.setDemoMode(configBean.getSystemSettingBean().getDemoMode());
        // the case belongs to the user logged in, whose case list holds it until it is uploaded
        caseBean.setUserID(LoginManager.getInstance().getUserID());
        // "-1": the case is not on a server yet, unless the patient came with the server's check id
        caseBean.setUploadId(TextUtils.isEmpty(patientInfoBean.getUploadId()) ? "-1" : patientInfoBean.getUploadId());
        // ANALYSIS_YES only when a result is passed in, ANALYSIS_NO otherwise.
        caseBean.setDiagnosticStateEnum(macureResultBean != null ? DiagnosticStateEnum.ANALYSIS_YES : DiagnosticStateEnum.ANALYSIS_NO);
        // The three upload states (general, FTP and DICOM) all start as not uploaded.
        caseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_NONE);
        caseBean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_NONE);
        caseBean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_NONE);
        // Also sets the preview's top bar text to this case's check time.
        previewFragmentCheckTimeStr = SettingManager.getInstance().formatDateMsString(appContext(null), checkTime);
        // The boolean result of the database insert is what this method returns.
        return PatientCaseDaoLocal.insertItem(caseBean, false);
    }

    // ------------------------------------------------------------------ analysis

    /**
     * Analyses a recording: the measurement and diagnosis, and for RR and HRV recordings the RR
     * analysis of lead II.
     *
     * @param isRawData  ecgData holds the board's rows (recorded leads, pacemaker, lead-off), not
     *                   the display leads
     * @param resultPath when not empty, the result is also written there
     * @param isTest     the result is also written to the test result folder
     * @return the result, null when the data can't be analysed
     */
    public MacureResultBean analysis(Context context, LeadWorkModeType workModeType, LeadType leadType, PatientInfoBean patientInfoBean,
                                     short[][] ecgData, boolean isRawData, String resultPath, boolean isTest) {
        // Empty data, or a first row with no samples, gives null before any analysis runs.
        if (ecgData == null || ecgData.length == 0 || ecgData[0].length == 0) {
            return null;
        }
        // Raw board rows are converted with both flags off (no Cabrera ordering, no pace flag),
        // unlike the live view, which takes them from the settings.
        short[][] leads = isRawData ? WaveEncodeUtil.leadDataSwitch(ecgData, false, leadType, false) : ecgData;
        if (leads == null || leads.length == 0) {
            return null;
        }
        MacureResultBean result;
        // The Glasgow path needs three things: the setting flag from updateAnalysisContent, a
        // 12-lead recording and the licence at this moment. Any other case, e.g. a 15-lead
        // recording with Glasgow switched on, uses the traditional analysis.
        if (useGlasgow && leadType == LeadType.LEAD_12 && SettingManager.isGlassgoAuth(context)) {
            result = analysisGlasgow(context, leads, patientInfoBean);
        } else {
            result = analysisTraditional(leads, patientInfoBean);
        }
        // A failed analysis returns null before anything is written.
        if (result == null) {
            return null;
        }
        if (workModeType == LeadWorkModeType.WORK_MODE_RR || workModeType == LeadWorkModeType.WORK_MODE_HRV) {
            // Lead II is row 1 of the display leads; when there is a single row, row 0 is used
            // instead.
            result.setRrAnalysisResultBean(analysisRR(leads[Math.min(1, leads.length - 1)]));
            // HRV keeps the RR figures but changes the result type; an RR recording keeps the type
            // given by the analysis that produced it.
            if (workModeType == LeadWorkModeType.WORK_MODE_HRV) {
                result.setEcgMacureResultEnum(EcgMacureResultEnum.TYPE_LOCAL_HRV_RESULT);
            }
        }
        if (!TextUtils.isEmpty(resultPath)) {
            writeConfigMacureResultBean(result, resultPath);
        }
        if (isTest) {
            // The test copy is named after the patient number, or the current time in milliseconds
            // when there is no patient, and is written in addition to any resultPath.
            String name = patientInfoBean == null ? String.valueOf(System.currentTimeMillis()) : patientInfoBean.getPatientNumber();
            writeConfigMacureResultBean(result, String.format("%s/%s_result.dat", SdLocal.getTestResultFolder(context), name));
        }
        return result;
    }

    private MacureResultBean analysisTraditional(short[][] leads, PatientInfoBean patientInfoBean) {
        JniTraditionalAnalysis jni = JniTraditionalAnalysis.getInstance();
        // Age and sex go to the native measurement as numbers; without a patient both are passed
        // as 0.
        short[] measure = jni.analysisMeasure(leads, DEFAULT_SAMPLE_RATE,
                patientInfoBean == null ? 0 : Util.parseInt(patientInfoBean.getAge()),
                patientInfoBean == null ? 0 : Util.parseInt(patientInfoBean.getSex()));
        // A missing array, or one shorter than MEASURE_COUNT, is treated as a failed analysis.
        if (measure == null || measure.length < JniTraditionalAnalysis.MEASURE_COUNT) {
            return null;
        }
        AiResultBean ai = newAiResult(patientInfoBean, leads.length);
        ai.setHR(measure[JniTraditionalAnalysis.MEASURE_HR]);
        ai.setPR(measure[JniTraditionalAnalysis.MEASURE_PR]);
        ai.setQRS(measure[JniTraditionalAnalysis.MEASURE_QRS]);
        ai.setQT(measure[JniTraditionalAnalysis.MEASURE_QT]);
        ai.setQTc(measure[JniTraditionalAnalysis.MEASURE_QTC]);
        ai.setPd(measure[JniTraditionalAnalysis.MEASURE_PD]);
        ai.setPAxis(measure[JniTraditionalAnalysis.MEASURE_P_AXIS]);
        ai.setQRSAxis(measure[JniTraditionalAnalysis.MEASURE_QRS_AXIS]);
        ai.setTAxis(measure[JniTraditionalAnalysis.MEASURE_T_AXIS]);
        ai.setRV5(measure[JniTraditionalAnalysis.MEASURE_RV5]);
        ai.setRV6(measure[JniTraditionalAnalysis.MEASURE_RV6]);
        ai.setSV1(measure[JniTraditionalAnalysis.MEASURE_SV1]);
        ai.setSV2(measure[JniTraditionalAnalysis.MEASURE_SV2]);
        // The Minnesota codes are read after analysisMeasure, from the same JniTraditionalAnalysis
        // instance; a null array counts as no codes.
        String[] codes = jni.getMinnesotaCodes();
        List<MinnesotaCodeItemBean> items = new ArrayList<>();
        for (String code : codes == null ? new String[0] : codes) {
            MinnesotaCodeItemBean item = new MinnesotaCodeItemBean();
            item.setMinnesotaCode(code);
            // Each code is looked up in the glossary for its display code and title. An unknown
            // code keeps only its Minnesota code, and getDiagnosisTitle later finds no title for
            // it.
            MinnesotaCodeItemBean known = findMinnesotaCode(code);
            if (known != null) {
                item.setCode(known.getCode());
                item.setTitle(known.getTitle());
            }
            items.add(item);
        }
        // Both the items and the raw code array are stored; checkIfPacemaker searches the raw
        // array first.
        setDiagnosis(ai, items, codes);
        MacureResultBean result = new MacureResultBean();
        result.setEcgMacureResultEnum(EcgMacureResultEnum.TYPE_LOCAL_TRADITIONAL_RESULT);
        result.setAiResultBean(ai);
        return result;
    }

    /**
     * The Glasgow interpretation; only reached while the device holds the Glasgow licence.
     */
    private MacureResultBean analysisGlasgow(Context context, short[][] leads, PatientInfoBean patientInfoBean) {
        // A new GarmeVex is built for every analysis, fed with the display leads at
        // DEFAULT_SAMPLE_RATE.
        GarmeVex garmeVex = new GarmeVex(context);
        GriAsc griAsc = new GriAsc();
        griAsc.setEcg(leads, DEFAULT_SAMPLE_RATE);
        garmeVex.LoadFromGriAsc(griAsc);
        garmeVex.Analyse();
        List<MinnesotaCodeItemBean> items = new ArrayList<>();
        // Each non-empty statement becomes an item whose code and title are the statement itself;
        // get_glasgowDiagnosisResult later looks that code up as a string resource name.
        for (String statement : garmeVex.Statement_array_name) {
            if (!TextUtils.isEmpty(statement)) {
                MinnesotaCodeItemBean item = new MinnesotaCodeItemBean();
                item.setTitle(statement);
                item.setCode(statement);
                items.add(item);
            }
        }
        AiResultBean ai = newAiResult(patientInfoBean, leads.length);
        // No raw code array is stored for this path, so checkIfPacemaker can only match through
        // the items' Minnesota codes.
        setDiagnosis(ai, items, null);
        MacureResultBean result = new MacureResultBean();
        result.setEcgMacureResultEnum(EcgMacureResultEnum.TYPE_GLASGOW_RESULT);
        result.setAiResultBean(ai);
        return result;
    }

    /**
     * Fills the patient fields shared by both analysis paths. Gender is the first character of the
     * sex text, or '0' when it is empty.
     */
    private AiResultBean newAiResult(PatientInfoBean patientInfoBean, int leadCount) {
        AiResultBean ai = new AiResultBean();
        if (patientInfoBean != null) {
            ai.setPatientName(patientInfoBean.getArchivesName());
            ai.setPatientAge(Util.parseShort(patientInfoBean.getAge()));
            String sex = patientInfoBean.getSex();
            ai.setPatientGender(TextUtils.isEmpty(sex) ? '0' : sex.charAt(0));
        }
        // Records the analysis rate and the number of display leads, not those of the raw rows.
        ai.setSample((short) DEFAULT_SAMPLE_RATE);
        ai.setLeadcount((short) leadCount);
        return ai;
    }

    private void setDiagnosis(AiResultBean ai, List<MinnesotaCodeItemBean> items, String[] codes) {
        AiResultDiagnosisBean diagnosis = new AiResultDiagnosisBean();
        diagnosis.setDiagnosisCode(items);
        diagnosis.setMinnesotacodes(codes);
        ai.setAiResultDiagnosisBean(diagnosis);
        // arrDiagnosis holds the same diagnosis as text: the JSON from makeJson behind a "JSON:"
        // prefix.
        ai.setArrDiagnosis(String.format("JSON:%s", AiResultDiagnosisBean.makeJson(diagnosis)));
    }

    private RRAnalysisResultBean analysisRR(short[] lead) {
        JniTraditionalAnalysis jni = JniTraditionalAnalysis.getInstance();
        // The native RR result is read by position: 0 measuring time, 1 to 3 mean, maximum and
        // minimum RR, 4 to 8 time-domain figures, 9 to 15 band powers and ratio, 16 and 17 NN50
        // and pNN50.
        double[] v = jni.analysisRR(lead, DEFAULT_SAMPLE_RATE);
        RRAnalysisResultBean rr = new RRAnalysisResultBean();
        // A missing or short result gives an empty bean rather than null, so analysis always
        // attaches an RR result in RR and HRV modes.
        if (v == null || v.length < JniTraditionalAnalysis.RR_COUNT) {
            return rr;
        }
        rr.setMacureTime((int) v[0]);
        rr.setMEAN_RR_interval(v[1]);
        rr.setMAX_RR_interval(v[2]);
        rr.setMIN_RR_interval(v[3]);
        rr.setSDNN(v[4]);
        rr.setRMSSD(v[5]);
        rr.setSDANN(v[6]);
        rr.setTINN(v[7]);
        rr.setASDNN(v[8]);
        rr.setULF(v[9]);
        rr.setVLF(v[10]);
        rr.setLF(v[11]);
        rr.setHF(v[12]);
        rr.setLF_norm(v[13]);
        rr.setHF_norm(v[14]);
        rr.setRatio_LF_HF(v[15]);
        rr.setNN50((int) v[16]);
        rr.setPNN50(v[17]);
        double[] intervals = jni.getRRIntervals();
        rr.setRR_interval(intervals);
        if (intervals != null && intervals.length > 1) {
            // Successive differences: intervals 800, 820, 790 give 20 and -30. With fewer than two
            // intervals no difference array is set.
            double[] diff = new double[intervals.length - 1];
            for (int i = 0; i < diff.length; i++) {
                diff[i] = intervals[i + 1] - intervals[i];
            }
            rr.setRR_interval_Diff(diff);
        }
        return rr;
    }

    /**
     * Whether the diagnosis finds an artificial pacemaker (Minnesota code 6-8).
     */
    public static boolean checkIfPacemaker(AiResultBean aiResultBean) {
        // Without a diagnosis there is no pacemaker finding.
        if (aiResultBean == null || aiResultBean.getAiResultDiagnosisBean() == null) {
            return false;
        }
        AiResultDiagnosisBean diagnosis = aiResultBean.getAiResultDiagnosisBean();
        // Two places are searched in turn: the raw code array (filled by the traditional analysis)
        // and the Minnesota code of each diagnosis item.
        if (diagnosis.getMinnesotacodes() != null && Arrays.asList(diagnosis.getMinnesotacodes()).contains(MINNESOTA_CODE_PACEMAKER)) {
            return true;
        }
        if (diagnosis.getDiagnosis() != null) {
            // Null items in the list are skipped.
            for (MinnesotaCodeItemBean item : diagnosis.getDiagnosis()) {
                if (item != null && MINNESOTA_CODE_PACEMAKER.equals(item.getMinnesotaCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Heart rate (bpm) of a lead sampled at 1000 Hz, from its QRS complexes: the beats are the
     * peaks of the slope above half its maximum, at least 250 ms apart. 0 with fewer than two beats.
     */
    public static int getDataHeartRateTempByQrs(short[] data) {
        // Fewer than three samples leave no slope to measure.
        if (data == null || data.length < 3) {
            return 0;
        }
        int maxSlope = 0;
        int[] slope = new int[data.length];
        // The slope at i is the absolute difference between samples i+1 and i-1; the first and
        // last entries stay 0.
        for (int i = 1; i < data.length - 1; i++) {
            slope[i] = Math.abs(data[i + 1] - data[i - 1]);
            maxSlope = Math.max(maxSlope, slope[i]);
        }
        // A flat line has no beats.
        if (maxSlope == 0) {
            return 0;
        }
        // The threshold depends on this window's own steepest slope, so it adapts to the signal's
        // amplitude.
        int threshold = maxSlope / 2;
        // 250 samples, i.e. 250 ms at 1000 Hz. Slope samples this close after a counted beat are
        // treated as the same QRS and skipped, which keeps the result below about 240 bpm.
        int refractory = DEFAULT_SAMPLE_RATE / 4;
        int first = -1, last = -1, beats = 0;
        for (int i = 1; i < data.length - 1; i++) {
            // A sample counts as a beat when it is above the threshold and lies more than
            // refractory samples after the last counted beat.
            if (slope[i] > threshold && (last < 0 || i - last > refractory)) {
                if (first < 0) {
                    first = i;
                }
                last = i;
                beats++;
            }
        }
        if (beats < 2 || last == first) {
            return 0;
        }
        // The rate comes from the span between the first and last beat: beats at 100, 900 and 1700
        // give 60 * 1000 * 2 / 1600 = 75 bpm.
        return Math.round(60f * DEFAULT_SAMPLE_RATE * (beats - 1) / (last - first));
    }

    // ------------------------------------------------------------------ diagnosis texts

    /**
     * The diagnosis lines of a result.
     */
    public List<String> getDiagnosisResult(AiResultBean aiResultBean) {
        List<String> list = new ArrayList<>();
        // An empty list, not null, when there is no diagnosis.
        if (aiResultBean == null || aiResultBean.getAiResultDiagnosisBean() == null || aiResultBean.getAiResultDiagnosisBean().getDiagnosis() == null) {
            return list;
        }
        for (MinnesotaCodeItemBean item : aiResultBean.getAiResultDiagnosisBean().getDiagnosis()) {
            // Titles come through getDiagnosisTitle, and items without a title are left out.
            String title = getDiagnosisTitle(item);
            if (!TextUtils.isEmpty(title)) {
                list.add(title);
            }
        }
        return list;
    }

    /**
     * The diagnosis lines of a Glasgow result: statements whose code names a string resource are
     * given in the context's language.
     */
    public List<String> get_glasgowDiagnosisResult(Context context, AiResultBean aiResultBean) {
        List<String> list = new ArrayList<>();
        if (aiResultBean == null || aiResultBean.getAiResultDiagnosisBean() == null || aiResultBean.getAiResultDiagnosisBean().getDiagnosis() == null) {
            return list;
        }
        for (MinnesotaCodeItemBean item : aiResultBean.getAiResultDiagnosisBean().getDiagnosis()) {
            if (item == null) {
                continue;
            }
            // An empty code skips the lookup. Id 0 means no string resource has that name, and the
            // stored title is shown instead.
            int id = TextUtils.isEmpty(item.getCode()) ? 0 : GarmeVex.getStringIdentifier(context, item.getCode());
            String title = id != 0 ? context.getString(id) : item.getTitle();
            if (!TextUtils.isEmpty(title)) {
                list.add(title);
            }
        }
        return list;
    }

    /**
     * The title of a diagnosis term: its own, else the glossary's for its Minnesota code.
     */
    public String getDiagnosisTitle(MinnesotaCodeItemBean itemBean) {
        if (itemBean == null) {
            return null;
        }
        // The item's own title is used when present. Otherwise the glossary is searched by
        // Minnesota code, and when nothing matches the item's own empty title is returned.
        if (!TextUtils.isEmpty(itemBean.getTitle())) {
            return itemBean.getTitle();
        }
        MinnesotaCodeItemBean known = findMinnesotaCode(itemBean.getMinnesotaCode());
        return known == null ? itemBean.getTitle() : known.getTitle();
    }

    /**
     * The user's own diagnosis terms.
     */
    public List<MinnesotaCodeItemBean> getDiagnosisCustom() {
        return DiagnosisCustomLocalDao.getDiagnosisCustom();
    }

    /**
     * The diagnosis glossary (res/raw/ecg_data_minnesota_codes.json), a new list on each call.
     */
    public LinkedList<MinnesotaCodeBean> getMinnesotaCodeList() {
        // A copy, so callers can change their list without altering the cached glossary.
        return new LinkedList<>(loadMinnesotaCodeList());
    }

    /**
     * Synchronized so that two first calls cannot parse the resource at the same time.
     */
    private synchronized List<MinnesotaCodeBean> loadMinnesotaCodeList() {
        if (minnesotaCodeList == null) {
            // appContext lets this work before init has run.
            try (InputStream in = appContext(null).getResources().openRawResource(R.raw.ecg_data_minnesota_codes)) {
                minnesotaCodeList = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<LinkedList<MinnesotaCodeBean>>() {
                        }.getType());
            } catch (Exception e) {
                KLog.e(Log.getStackTraceString(e));
                // On failure an empty list is returned and the field stays null, so the next call
                // tries again.
                return new LinkedList<>();
            }
        }
        return minnesotaCodeList;
    }

    private MinnesotaCodeItemBean findMinnesotaCode(String minnesotaCode) {
        if (TextUtils.isEmpty(minnesotaCode)) {
            return null;
        }
        // Linear search through every group; the first item with an equal Minnesota code wins.
        for (MinnesotaCodeBean group : loadMinnesotaCodeList()) {
            for (MinnesotaCodeItemBean item : group.getDataList()) {
                if (minnesotaCode.equals(item.getMinnesotaCode())) {
                    return item;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ images

    public Bitmap getRRIntervalScatterImage(Context context, RRAnalysisResultBean result, int drawWidth, int drawHeight, boolean isNeedFixTitle, boolean isAlphaBitmap) {
        // Both scatter charts are drawn by EcgDataTestManager; only the line and bar charts below
        // use drawChart.
        return EcgDataTestManager.getRRIntervalScatterImage(context, result, drawWidth, drawHeight, isNeedFixTitle, isAlphaBitmap);
    }

    public Bitmap getRRIntervalDifferenceScatterImage(Context context, RRAnalysisResultBean result, int drawWidth, int drawHeight, boolean isNeedFixTitle, boolean isAlphaBitmap) {
        return EcgDataTestManager.getRRIntervalDifferenceScatterImage(context, result, drawWidth, drawHeight, isNeedFixTitle, isAlphaBitmap);
    }

    /**
     * The RR intervals (ms) beat by beat.
     */
    public Bitmap getRRIntervalImage(Context context, RRAnalysisResultBean result, int drawWidth, int drawHeight, boolean isNeedFixTitle, boolean isAlphaBitmap) {
        double[] data = result == null ? null : result.getRR_interval();
        // The y range is fixed at 0 to 2000 ms; drawChart clamps longer intervals to the top edge.
        return drawChart(appContext(context).getString(R.string.ecg_data_rr_interval_chart), data, null, 0, 2000,
                drawWidth, drawHeight, isNeedFixTitle, isAlphaBitmap, false);
    }

    /**
     * The differences (ms) between successive RR intervals.
     */
    public Bitmap getRRIntervalDifferenceImage(Context context, RRAnalysisResultBean result, int drawWidth, int drawHeight, boolean isNeedFixTitle, boolean isAlphaBitmap) {
        double[] data = result == null ? null : result.getRR_interval_Diff();
        // Fixed range of -500 to 500 ms, centred on no change.
        return drawChart(appContext(context).getString(R.string.ecg_data_rr_interval_difference_chart), data, null, -500, 500,
                drawWidth, drawHeight, isNeedFixTitle, isAlphaBitmap, false);
    }

    /**
     * The frequency-domain powers (ms*ms) ULF, VLF, LF and HF as bars.
     */
    public Bitmap getRRFrequencyDomainImage(Context context, RRAnalysisResultBean result, int drawWidth, int drawHeight, boolean isNeedFixTitle, boolean isAlphaBitmap) {
        // Without a result the data is null and drawChart draws only the axes.
        double[] data = result == null ? null : new double[]{result.getULF(), result.getVLF(), result.getLF(), result.getHF()};
        double max = 0;
        for (int i = 0; data != null && i < data.length; i++) {
            max = Math.max(max, data[i]);
        }
        // The bar scale follows the largest power. When every power is 0 the range becomes 0 to 1,
        // so drawChart never divides by a zero range.
        return drawChart(appContext(context).getString(R.string.ecg_data_rr_frequency_domain_chart), data, null, 0, max > 0 ? max : 1,
                drawWidth, drawHeight, isNeedFixTitle, isAlphaBitmap, true);
    }

    /**
     * The heart rate (bpm) of lead II (the second row) every 10 seconds.
     */
    public Bitmap getHeartRateTrendImage(Context context, short[][] ecgData, int drawWidth, int drawHeight, boolean isNeedFixTitle, boolean isAlphaBitmap) {
        double[] rates = null;
        if (ecgData != null && ecgData.length > 0) {
            // Lead II is row 1, or row 0 when there is only one row.
            short[] lead = ecgData[Math.min(1, ecgData.length - 1)];
            int window = DEFAULT_SAMPLE_RATE * 10;
            // Only whole 10-second windows count: a 25 s recording gives two rates and its last 5
            // s are dropped, while a recording under 10 s gives none and an empty chart.
            rates = new double[lead.length / window];
            for (int i = 0; i < rates.length; i++) {
                // A window with fewer than two beats contributes 0 bpm.
                rates[i] = getDataHeartRateTempByQrs(Arrays.copyOfRange(lead, i * window, (i + 1) * window));
            }
        }
        return drawChart(appContext(context).getString(R.string.ecg_data_heart_rate_trend_chart), rates, null, 0, 200,
                drawWidth, drawHeight, isNeedFixTitle, isAlphaBitmap, false);
    }

    /**
     * The heart rate of a drug test over time (the case's heart points), marking the drug test
     * points.
     */
    public Bitmap getDrugTestHeartRateTrendImage(Context context, String drugTestPoints, int drawWidth, int drawHeight,
                                                 boolean isNeedFixTitle, boolean isAlphaBitmap, String title, PatientCaseBean patientCaseBean) {
        double[] time = null, rate = null;
        List<DrugTestHeartPoint> points = null;
        // The heart points come from the case's stored JSON, not from drugTestPoints, which
        // supplies only the marks.
        if (patientCaseBean != null && !TextUtils.isEmpty(patientCaseBean.getDrugTestHeartJson())) {
            points = new Gson().fromJson(patientCaseBean.getDrugTestHeartJson(), new TypeToken<List<DrugTestHeartPoint>>() {
            }.getType());
        }
        if (points != null) {
            time = new double[points.size()];
            rate = new double[points.size()];
            for (int i = 0; i < points.size(); i++) {
                time[i] = points.get(i).getTime();
                rate[i] = points.get(i).getRate();
            }
        }
        double[] marks = null;
        if (!TextUtils.isEmpty(drugTestPoints)) {
            List<DrugTestSaveBean> saves = new Gson().fromJson(drugTestPoints, new TypeToken<List<DrugTestSaveBean>>() {
            }.getType());
            // A null parse result gives no marks.
            marks = new double[saves == null ? 0 : saves.size()];
            for (int i = 0; i < marks.length; i++) {
                marks[i] = saves.get(i).getTime();
            }
        }
        String chartTitle = appContext(context).getString(R.string.ecg_data_heart_rate_trend_chart);
        if (!TextUtils.isEmpty(title)) {
            chartTitle = String.format("%s %s", chartTitle, title);
        }
        Bitmap bitmap = drawChart(chartTitle, rate, time, 0, 200, drawWidth, drawHeight, isNeedFixTitle, isAlphaBitmap, false);
        if (bitmap != null && marks != null && time != null && time.length > 0) {
            // Marks are placed by the later of the last heart point's time and the latest mark, so
            // each mark lands within the plot's width.
            double maxTime = time[time.length - 1];
            for (double mark : marks) {
                maxTime = Math.max(maxTime, mark);
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2);
            // Same fractions as drawChart's plot area (0.1 of the width to 0.95), so the marks
            // line up with its axes.
            float left = drawWidth * 0.1f, width = drawWidth * 0.85f;
            for (double mark : marks) {
                float x = (float) (left + (maxTime > 0 ? mark / maxTime : 0) * width);
                // Each mark is a red vertical line over the plot's full height, from 0.15 to 0.85
                // of the bitmap.
                canvas.drawLine(x, drawHeight * 0.15f, x, drawHeight * 0.85f, paint);
            }
        }
        return bitmap;
    }

    /**
     * A titled chart of y (against x, or against the index when x is null) between yMin and yMax:
     * a line, or bars. Null for an empty size.
     */
    private Bitmap drawChart(String title, double[] y, double[] x, double yMin, double yMax, int width, int height,
                             boolean isNeedFixTitle, boolean isAlphaBitmap, boolean isBar) {
        // A zero or negative size gives null, before any bitmap is made.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap;
        Canvas canvas;
        // ALPHA_8 keeps only alpha and is cleared to transparent; otherwise the bitmap is opaque
        // RGB_565 filled with white.
        if (isAlphaBitmap) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(isNeedFixTitle ? 30 : 12);
        // Plot area as fractions of the bitmap: e.g. 1000 x 400 gives x from 100 to 950 and y from
        // 60 to 340.
        float left = width * 0.1f, top = height * 0.15f, right = width * 0.95f, bottom = height * 0.85f;
        paint.setTextAlign(Paint.Align.CENTER);
        // Title centred above the plot, half a text height above its top edge.
        canvas.drawText(title, width / 2f, top - paint.getTextSize() / 2, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        // yMax is labelled at the top and yMin at the bottom, right-aligned just left of the y
        // axis, with no decimals.
        canvas.drawText(String.format(Locale.getDefault(), "%.0f", yMax), left - 4, top + paint.getTextSize() / 2, paint);
        canvas.drawText(String.format(Locale.getDefault(), "%.0f", yMin), left - 4, bottom, paint);
        paint.setStrokeWidth(2);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        // Without data the bitmap holds only the title, the labels and the axes.
        if (y == null || y.length == 0) {
            return bitmap;
        }
        // Points are spaced by index unless x has y's length and its last value is above 0; in
        // that case x is scaled by its last value, which is taken to be the largest.
        double xMax = y.length - 1;
        if (x != null && x.length == y.length && x[x.length - 1] > 0) {
            xMax = x[x.length - 1];
        }
        float lastX = 0, lastY = 0;
        for (int i = 0; i < y.length; i++) {
            // Values outside yMin to yMax are drawn at the nearer edge.
            double value = Math.max(yMin, Math.min(yMax, y[i]));
            // Bars sit in the middle of equal slots: 4 bars on an 850-wide plot are at 106.25,
            // 318.75 and so on from the left edge.
            float px = isBar ? left + (right - left) * (i + 0.5f) / y.length
                    : (float) (left + (xMax > 0 ? (x != null && x.length == y.length ? x[i] : i) / xMax : 0) * (right - left));
            // Example: 100 in the range 0 to 200, with top 60 and bottom 340, gives y = 340 - 0.5
            // * 280 = 200.
            float py = (float) (bottom - (value - yMin) / (yMax - yMin) * (bottom - top));
            if (isBar) {
                // Each bar is half its slot wide.
                paint.setStrokeWidth((right - left) / y.length / 2);
                canvas.drawLine(px, bottom, px, py, paint);
            } else if (i > 0) {
                // Line mode joins each point to the previous one, so the first point only sets the
                // start.
                canvas.drawLine(lastX, lastY, px, py, paint);
            }
            lastX = px;
            lastY = py;
        }
        return bitmap;
    }

    // ------------------------------------------------------------------ exports

    /**
     * The name of a case's export files: the patient's number and the check time.
     */
    public String filePathConvert(long checkTime, PatientInfoBean patientInfoBean) {
        // Without a patient number the prefix is empty and the name starts with the underscore.
        String number = patientInfoBean == null || TextUtils.isEmpty(patientInfoBean.getPatientNumber()) ? "" : patientInfoBean.getPatientNumber();
        // The check time follows to the second, so two recordings of one patient in the same
        // second get the same name.
        return String.format("%s_%s", number, DateUtil.stringFromDate(new Date(checkTime), "yyyyMMddHHmmss"));
    }

    /**
     * The name of a case's export files after the file name format of the communication settings.
     */
    public String newFilePathConvert(Context context, long checkTime, PatientInfoBean patientInfoBean) {
        // Parameters are used in the order the settings list them; an empty selection or a missing
        // patient falls back to filePathConvert.
        List<FilenameParameterBean> parameters = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getSelectedFilenameParameterBeanList();
        if (parameters == null || parameters.isEmpty() || patientInfoBean == null) {
            return filePathConvert(checkTime, patientInfoBean);
        }
        Date date = new Date(checkTime);
        List<String> parts = new ArrayList<>();
        for (FilenameParameterBean parameter : parameters) {
            String part;
            switch (parameter.getFilenameParameter()) {
                case PID:
                    part = patientInfoBean.getPatientNumber();
                    break;
                case LastName:
                    part = patientInfoBean.getLastName();
                    break;
                case FirstName:
                    part = patientInfoBean.getFirstName();
                    break;
                case Sex:
                    part = patientInfoBean.getSex();
                    break;
                case Birthday:
                    part = patientInfoBean.getBirthdate();
                    break;
                case RequestDept:
                    part = patientInfoBean.getApplyDepartment();
                    break;
                case ExamDept:
                    part = patientInfoBean.getCheckDepartment();
                    break;
                case DateYMD:
                    part = DateUtil.stringFromDate(date, "yyyyMMdd");
                    break;
                case TimeHMS:
                    part = DateUtil.stringFromDate(date, "HHmmss");
                    break;
                case Millisecond:
                    part = DateUtil.stringFromDate(date, "SSS");
                    break;
                case IdNumber:
                    part = patientInfoBean.getIdNumber();
                    break;
                default:
                    part = null;
                    break;
            }
            if (!TextUtils.isEmpty(part)) {
                // Characters not allowed in Windows file names are removed from each part. Parts
                // empty before this are skipped; a part that becomes empty through it is still
                // joined.
                parts.add(part.replaceAll("[\\\\/:*?\"<>|]", ""));
            }
        }
        // When every part is empty, the name falls back to filePathConvert.
        return parts.isEmpty() ? filePathConvert(checkTime, patientInfoBean) : TextUtils.join("_", parts);
    }

    private static String exportPath(Context context, String name, String extension) {
        // Only the folder of SdLocal's export path for this name is used; the file inside it gets
        // the given extension.
        File folder = new File(SdLocal.getExportDataDatPath(context, name)).getParentFile();
        // mkdirs creates the folder when it is missing.
        folder.mkdirs();
        return new File(folder, name + "." + extension).getAbsolutePath();
    }

    /**
     * The display leads (I, II, III, aVR, aVL, aVF, then the chest leads) of a recording.
     */
    private static short[][] displayLeads(EcgDataInfoBean ecgDataInfoBean) {
        // Same flags as analysis (no Cabrera ordering, no pace flag), so every export sees the
        // same leads the analysis did.
        return WaveEncodeUtil.leadDataSwitch(ecgDataInfoBean.getEcgDataArray(), false, ecgDataInfoBean.getLeadType(), false);
    }

    /**
     * A copy of the recording's settings holding its display leads.
     */
    private static EcgDataInfoBean displayLeadsBean(EcgDataInfoBean source) {
        // A new bean holding the source's settings and patient fields, with the samples replaced
        // by display leads; the source bean itself is not changed here.
        EcgDataInfoBean bean = new EcgDataInfoBean();
        bean.setEcgDataArray(displayLeads(source));
        bean.setLeadType(source.getLeadType());
        bean.setSampleRate(source.getSampleRate());
        bean.setEcgDataGain(source.getEcgDataGain());
        bean.setGainArray(source.getGainArray());
        bean.setLeadSpeedType(source.getLeadSpeedType());
        bean.setLeadGainType(source.getLeadGainType());
        bean.setFilterLowpass(source.getFilterLowpass());
        bean.setFilterEmg(source.getFilterEmg());
        bean.setFilterAds(source.getFilterAds());
        bean.setFilterAc(source.getFilterAc());
        bean.setFilterAcOpenState(source.getFilterAcOpenState());
        bean.setPatientId(source.getPatientId());
        bean.setPatientName(source.getPatientName());
        bean.setPatientAge(source.getPatientAge());
        bean.setPatientSex(source.getPatientSex());
        return bean;
    }

    /**
     * An export counts only when its file exists and is not empty; otherwise the exporter returns
     * null.
     */
    private static File existing(String path) {
        File file = new File(path);
        return file.exists() && file.length() > 0 ? file : null;
    }

    /**
     * HL7 aECG XML (the platform's variant when isPlatform).
     */
    public File exportHl7xml(Context context, boolean isPrint, ConfigBean configBean, PatientInfoBean patientInfoBean, MacureResultBean macureResultBean,
                             EcgDataInfoBean ecgDataInfoBean, long checkTime, LeadExtendEnum leadExtendEnum, boolean isPlatform) {
        if (ecgDataInfoBean == null || ecgDataInfoBean.getEcgDataArray() == null) {
            return null;
        }
        short[][] raw = ecgDataInfoBean.getEcgDataArray();
        // The last two raw rows, pacemaker then lead-off, are passed alongside the display leads.
        short[] pace = raw[raw.length - 2];
        short[] leadOff = raw[raw.length - 1];
        // The file is named by filePathConvert, not by the settings-based name of
        // newFilePathConvert.
        String path = exportPath(context, filePathConvert(checkTime, patientInfoBean), "xml");
        if (isPlatform) {
            XmlUtil.Platform_makeHl7Xml(context, path, isPrint, patientInfoBean, displayLeadsBean(ecgDataInfoBean), leadOff, pace, checkTime, leadExtendEnum);
        } else {
            XmlUtil.makeHl7Xml(context, path, isPrint, patientInfoBean, displayLeadsBean(ecgDataInfoBean), leadOff, pace, checkTime, leadExtendEnum, macureResultBean);
        }
        return existing(path);
    }

    /**
     * The XML of the case in the format of the manufacturer's AECG template.
     */
    public File exportCareWellxml(Context context, boolean isConvert, ConfigBean configBean, PatientCaseBean patientCaseBean,
                                  MacureResultBean macureResultBean, EcgDataInfoBean ecgDataInfoBean, long checkTime) {
        if (ecgDataInfoBean == null || ecgDataInfoBean.getEcgDataArray() == null || patientCaseBean == null) {
            return null;
        }
        // Named after the patient stored in the case.
        String path = exportPath(context, filePathConvert(checkTime, patientCaseBean.getArchivesBean()), "xml");
        XmlUtil.makeValroFenXml(context, path, isConvert, patientCaseBean, macureResultBean, displayLeadsBean(ecgDataInfoBean));
        return existing(path);
    }

    /**
     * DICOM 12-lead ECG waveform, written by the native DICOM library.
     */
    public File exportDicom(Context context, boolean isPrint, ConfigBean configBean, PatientInfoBean patientInfoBean,
                            MacureResultBean macureResultBean, EcgDataInfoBean ecgDataInfoBean, long checkTime) {
        if (ecgDataInfoBean == null || ecgDataInfoBean.getEcgDataArray() == null) {
            return null;
        }
        String path = exportPath(context, filePathConvert(checkTime, patientInfoBean), "dcm");
        AiResultBean ai = macureResultBean == null ? null : macureResultBean.getAiResultBean();
        // Locale.ENGLISH keeps the digits in ASCII whatever the device language is.
        String measure = ai == null ? "" : String.format(Locale.ENGLISH, "HR=%d bpm PR=%d ms QRS=%d ms QT/QTc=%d/%d ms",
                ai.getHR(), ai.getPR(), ai.getQRS(), ai.getQT(), ai.getQTc());
        // The diagnosis lines come from getDiagnosisResult, one per line, so Glasgow statements
        // appear untranslated.
        String diagnosis = TextUtils.join("\n", getDiagnosisResult(ai));
        // The recording's own rate when it is above 1, else DEFAULT_SAMPLE_RATE; the same rule
        // applies in exportScp.
        int sampleRate = ecgDataInfoBean.getSampleRate() > 1 ? (int) ecgDataInfoBean.getSampleRate() : DEFAULT_SAMPLE_RATE;
        JniDicom.getInstance().creatDicomFile(patientInfoBean, displayLeads(ecgDataInfoBean), ai, measure,
                String.format(Locale.ENGLISH, "sampleRate=%d", sampleRate), diagnosis, path);
        return existing(path);
    }

    /**
     * SCP-ECG (EN 1064): sections 0 (pointers), 1 (patient), 3 (leads) and 6 (rhythm data, not
     * compressed); 12 lead recordings only.
     */
    public File exportScp(Context context, boolean isPrint, ConfigBean configBean, PatientInfoBean patientInfoBean,
                          MacureResultBean macureResultBean, EcgDataInfoBean ecgDataInfoBean, long checkTime) {
        // Only 12-lead recordings; any other lead type returns null without writing a file.
        if (ecgDataInfoBean == null || ecgDataInfoBean.getEcgDataArray() == null || ecgDataInfoBean.getLeadType() != LeadType.LEAD_12) {
            return null;
        }
        String path = exportPath(context, filePathConvert(checkTime, patientInfoBean), "scp");
        int sampleRate = ecgDataInfoBean.getSampleRate() > 1 ? (int) ecgDataInfoBean.getSampleRate() : DEFAULT_SAMPLE_RATE;
        try (OutputStream out = new FileOutputStream(path)) {
            // The whole file is built in memory by ScpEcgWriter and written with one call.
            out.write(ScpEcgWriter.write(patientInfoBean, displayLeads(ecgDataInfoBean), sampleRate, checkTime));
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return null;
        }
        return existing(path);
    }

    /**
     * The report pages of a case as bitmaps; null when cancelled (setExportPdfIng(false) or
     * setExportEmail(false)) or when there is no data.
     */
    public List<Bitmap> exportBmp(Context context, boolean isPrint, ConfigBean configBean, PatientCaseBean patientCaseBean, MacureResultBean macureResultBean,
                                  EcgDataInfoBean ecgDataInfoBean, long checkTime, boolean isNetOrLocal, String oldCaseContent, boolean isBase) {
        if (ecgDataInfoBean == null || ecgDataInfoBean.getEcgDataArray() == null || patientCaseBean == null) {
            return null;
        }
        // Both flags are set before drawing; a setter called from another thread during
        // makeReportPages clears one of them and so cancels the export.
        exportPdfIng = true;
        exportEmail = true;
        List<Bitmap> pages = makeReportPages(context, configBean, patientCaseBean, macureResultBean, ecgDataInfoBean, checkTime, isNetOrLocal);
        // Cancellation is read only after all pages are drawn, so a cancelled export still takes
        // its full drawing time.
        boolean cancelled = !exportPdfIng || !exportEmail;
        // Only exportPdfIng is reset; exportEmail stays as it is.
        exportPdfIng = false;
        return cancelled || pages.isEmpty() ? null : pages;
    }

    public File exportPdf(Context context, boolean isPrint, ConfigBean configBean, PatientCaseBean patientCaseBean, MacureResultBean macureResultBean,
                          EcgDataInfoBean ecgDataInfoBean, long checkTime, boolean isNetOrLocal, String oldCaseContent, boolean isBase) {
        List<Bitmap> pages = exportBmp(context, isPrint, configBean, patientCaseBean, macureResultBean, ecgDataInfoBean, checkTime, isNetOrLocal, oldCaseContent, isBase);
        if (pages == null) {
            return null;
        }
        String path = SdLocal.getExportDataPdfPath(context, filePathConvert(checkTime, patientCaseBean.getArchivesBean()));
        // The PDF path's folder is created before PdfUtil writes into it.
        new File(path).getParentFile().mkdirs();
        PdfUtil.saveBitmapForPdf(pages, path, true);
        return existing(path);
    }

    /**
     * The report as one JPG, its pages one under the other.
     */
    public File exportJpg(Context context, boolean isPrint, ConfigBean configBean, PatientCaseBean patientCaseBean, MacureResultBean macureResultBean,
                          EcgDataInfoBean ecgDataInfoBean, long checkTime, boolean isDrugTest, String oldCaseContent) {
        // isNetOrLocal is always false here, unlike exportPdf, which passes its caller's value.
        List<Bitmap> pages = exportBmp(context, isPrint, configBean, patientCaseBean, macureResultBean, ecgDataInfoBean, checkTime, false, oldCaseContent, false);
        if (pages == null) {
            return null;
        }
        // The combined image is as wide as the widest page and as tall as all pages together.
        int width = 0, height = 0;
        for (Bitmap page : pages) {
            width = Math.max(width, page.getWidth());
            height += page.getHeight();
        }
        Bitmap all = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(all);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Bitmap page : pages) {
            canvas.drawBitmap(page, 0, top, null);
            top += page.getHeight();
        }
        String path = exportPath(context, filePathConvert(checkTime, patientCaseBean.getArchivesBean()), "jpg");
        try (OutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90; a compression failure is not detected here, but existing then
            // returns null for an empty file.
            all.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return null;
        }
        return existing(path);
    }

    /**
     * The report as BMP files, one a page.
     */
    public List<File> exportBmpSaveFile(Context context, boolean isPrint, ConfigBean configBean, PatientCaseBean patientCaseBean, MacureResultBean macureResultBean,
                                        EcgDataInfoBean ecgDataInfoBean, long checkTime, String oldCaseContent) {
        List<Bitmap> pages = exportBmp(context, isPrint, configBean, patientCaseBean, macureResultBean, ecgDataInfoBean, checkTime, false, oldCaseContent, false);
        if (pages == null) {
            return null;
        }
        String name = filePathConvert(checkTime, patientCaseBean.getArchivesBean());
        List<File> files = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            // A single page keeps the plain name; several pages get _1, _2 and so on.
            String path = exportPath(context, pages.size() == 1 ? name : String.format(Locale.ENGLISH, "%s_%d", name, i + 1), "bmp");
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(toBmp(pages.get(i)));
                files.add(new File(path));
            } catch (IOException e) {
                // A page that fails to write is logged and left out while the others are still
                // written, so the list can be shorter than the number of pages.
                KLog.e(Log.getStackTraceString(e));
            }
        }
        return files;
    }

    /**
     * A 24-bit BMP file of the bitmap.
     */
    static byte[] toBmp(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Each row is padded to a multiple of 4 bytes: a width of 101 gives 303 bytes, padded to
        // 304.
        int rowSize = (width * 3 + 3) / 4 * 4;
        // 54 bytes of headers: the 14-byte file header and the 40-byte info header.
        int size = 54 + rowSize * height;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // File header: "BM", total file size, reserved 0, offset of the pixel data.
        b.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54);
        // Info header: its size 40, width, a positive height (rows stored bottom-up), 1 plane, 24
        // bits, no compression, image size, horizontal and vertical resolution, and no palette.
        b.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(rowSize * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int[] pixels = new int[width];
        // Bottom row first, as a positive height requires.
        for (int y = height - 1; y >= 0; y--) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            int start = b.position();
            for (int pixel : pixels) {
                // Blue, green, red for each pixel; alpha is dropped.
                b.put((byte) Color.blue(pixel)).put((byte) Color.green(pixel)).put((byte) Color.red(pixel));
            }
            // Jumping to the end of the padded row leaves the pad bytes at zero.
            b.position(start + rowSize);
        }
        return b.array();
    }

    /**
     * The report pages, drawn by the report template of the recording's work mode; the routine
     * report is followed by the average template page when the report setting asks for it.
     */
    private List<Bitmap> makeReportPages(Context context, ConfigBean configBean, PatientCaseBean patientCaseBean, MacureResultBean macureResultBean,
                                         EcgDataInfoBean ecgDataInfoBean, long checkTime, boolean isNetOrLocal) {
        List<Bitmap> pages = new ArrayList<>();
        PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
        // The recording's lead type takes precedence over the current setting.
        LeadType leadType = ecgDataInfoBean.getLeadType() != null ? ecgDataInfoBean.getLeadType() : configBean.getEcgSettingBean().getLeadType();
        // The work mode, however, comes from configBean and not from the recording, so the caller
        // must pass the settings the case was recorded with.
        LeadWorkModeType workMode = configBean.getEcgSettingBean().getLeadWorkModeType();
        // Display leads, the same conversion every export uses.
        short[][] leads = displayLeads(ecgDataInfoBean);
        float[] gain = ecgDataInfoBean.getGainArray();
        List<String> leadNames = MainEcgManager.getInstance().getLeadNameArrayCurrentLeadModeList(context, leadType,
                SettingManager.getInstance().checkLeadSortCabrera(), patientCaseBean.getLeadExtendEnum());
        String title = context.getString(R.string.ecg_data_report_title);
        // The parameter line printed at the bottom of every page.
        String paramInfo = PrintManager.getInstance().getPrintBottomInfo(context, configBean, isNetOrLocal, checkTime, true, "", macureResultBean);
        String number = patientInfoBean == null ? "" : patientInfoBean.getPatientNumber();
        String time = SettingManager.getInstance().formatDateMsString(context, checkTime);
        // Each work mode has its own template and drawing order; each template's finished bitmap
        // is taken with getBgEcg as one page.
        if (workMode == LeadWorkModeType.WORK_MODE_RR) {
            EcgReportTemplateRR template = new EcgReportTemplateRR(context, true, true, configBean);
            template.drawTitleInfo(title);
            template.drawPatientInfoTop(patientInfoBean);
            template.drawEcgImage(gain, leads, true, leadNames);
            template.drawMacureResult(macureResultBean, leadType);
            template.drawBottomEcgParamInfo(paramInfo);
            template.drawBottomOtherInfo(number, time);
            pages.add(template.getBgEcg());
        } else if (workMode == LeadWorkModeType.WORK_MODE_HRV) {
            EcgReportTemplateHrv template = new EcgReportTemplateHrv(context, true, false, configBean);
            template.drawTitleInfo(title);
            template.drawPatientInfoTop(patientInfoBean);
            template.drawEcgImage(gain, leads, false, leadNames, leads);
            template.drawMacureResult(macureResultBean, leadType);
            template.drawBottomEcgParamInfo(paramInfo);
            // The HRV template takes the time before the number, the reverse of the other
            // templates.
            template.drawBottomOtherInfo(time, number);
            pages.add(template.getBgEcg());
        } else if (workMode == LeadWorkModeType.WORK_MODE_FRANK) {
            EcgReportTemplateFrank template = new EcgReportTemplateFrank(context, true, true, configBean);
            template.drawTitleInfo(title);
            template.drawPatientInfoTop(patientInfoBean);
            template.drawMacureResult(macureResultBean, leadType);
            template.drawEcgImage(gain, leads, false, leadNames);
            template.drawBottomEcgParamInfo(paramInfo);
            template.drawBottomOtherInfo(number, time);
            pages.add(template.getBgEcg());
        } else if (workMode == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            EcgReportTemplateDrugTest first = new EcgReportTemplateDrugTest(context, true, true, configBean, true, patientCaseBean);
            first.drawTitleInfo(title);
            first.drawPatientInfoTop(patientInfoBean);
            first.drawMacureResultDrugTest(macureResultBean, leadType);
            first.drawEcgImage(gain, leads, false, leadNames);
            first.drawBottomEcgParamInfo(paramInfo);
            first.drawBottomOtherInfo("1", "2");
            pages.add(first.getBgEcg());
            // The second drug-test page is drawn only while neither export flag has been cleared,
            // so a cancel during the first page skips it.
            if (exportPdfIng && exportEmail) {
                EcgReportTemplateDrugTest last = new EcgReportTemplateDrugTest(context, true, true, configBean, false, patientCaseBean);
                last.setLastPageReport(true);
                last.drawTitleInfo(title);
                last.drawPatientInfoTop(patientInfoBean);
                last.drawEcgImage(gain, leads, new ArrayList<>(), leadNames, time, patientCaseBean);
                last.drawBottomEcgParamInfo(paramInfo);
                last.drawBottomOtherInfo("2", "2");
                pages.add(last.getBgEcg());
            }
        } else {
            // Every work mode not named above, including manual and automatic sampling, gets the
            // routine report.
            EcgReportSmartTemplateRoutine template = new EcgReportSmartTemplateRoutine(context, false, false, configBean, true);
            template.drawTitleInfo(title);
            template.drawEcgImage(gain, leads, false, leadNames);
            template.drawPatientInfoTop(patientInfoBean);
            template.drawMacureResult(macureResultBean);
            template.drawBottomEcgParamInfo(paramInfo);
            template.drawBottomOtherInfo(number, time);
            pages.add(template.getBgEcg());
            // Uses the enum's ordinal as an index into the report settings, so the list must hold
            // an entry at that position.
            if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.AVERAGE_TEMPLATE.ordinal()).isValue()) {
                // the average beat of each lead with its ST value, as the thermal printout's average page
                AiResultBean ai = macureResultBean == null ? null : macureResultBean.getAiResultBean();
                List<String> leadValues = new ArrayList<>();
                for (int i = 0; ai != null && ai.getMeasuredValueList() != null && i < ai.getMeasuredValueList().size(); i++) {
                    // ST60 divided by 1000 for the mV label: 125 gives "ST(mV) +0.125".
                    leadValues.add(String.format(Locale.ENGLISH, "ST(mV) %+.3f", ai.getMeasuredValueList().get(i).getST60() / 1000f));
                }
                EcgReportSmartTemplateAverage average = new EcgReportSmartTemplateAverage(context, false, false, configBean);
                average.drawTitleInfo(title);
                average.drawPatientInfoTop(patientInfoBean);
                // Without a result the average page gets no waveform and no ST labels.
                average.drawEcgImage(gain, ai == null ? null : ai.getWaveForm12(), true, leadValues);
                average.drawBottomEcgParamInfo(paramInfo);
                average.drawBottomOtherInfo(number, time);
                pages.add(average.getBgEcg());
            }
        }
        return pages;
    }

    /**
     * Copies files to the USB storage (folder NeoEcgData, in a sub-folder per export type), on the
     * caller's thread, which its callers keep off the main thread: they remove the export folder
     * once this returns. Reports begin, progress (percent), then success or failure (its text).
     */
    public void exportFileByUsb(Context context, File file, EcgDataExportEnum exportEnum, CallBackCommon callBack) {
        // A null file gives an empty list, which the list overload reports as a failure.
        List<File> files = new ArrayList<>();
        if (file != null) {
            files.add(file);
        }
        exportFileByUsb(context, files, exportEnum, callBack);
    }

    public void exportFileByUsb(Context context, List<File> files, EcgDataExportEnum exportEnum, CallBackCommon callBack) {
        // Cleared first, so a cancel left over from an earlier export does not stop this one.
        cancelExportUsb = false;
        callBack.callBackBegin(null);
        UsbOtgMananger usb = UsbOtgMananger.getInstance();
        // Refreshes the storage list before reading the root, so a drive plugged in since the last
        // export is found.
        usb.updateCurrentCanUseStorage(context);
        UsbFile root = usb.getCurrentUsbRoot();
        if (root == null || files == null || files.isEmpty()) {
            // A missing drive and an empty file list give different failure texts.
            callBack.callBackFail(context.getString(root == null ? R.string.export_text_usb_storage_not_found : R.string.ecg_data_export_fail));
            return;
        }
        try {
            // The folder is found by name or created, so repeated exports go into the same
            // folders.
            UsbFile folder = usbFolder(root, USB_EXPORT_FOLDER);
            if (exportEnum != null) {
                // One sub-folder per export type, named by the enum's value.
                folder = usbFolder(folder, String.valueOf(exportEnum.getValue()));
            }
            // The total size of all files is the base of the progress, so the percentage covers
            // the whole export.
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            // Progress restarts at 0 for each export.
            usb.setProgressSize(0);
            for (File file : files) {
                // Cancellation is checked only between files; a file already being copied is
                // finished first.
                if (cancelExportUsb) {
                    callBack.callBackFail(context.getString(R.string.ecg_data_export_cancel));
                    return;
                }
                // Math.max keeps the base at least 1 when every file is empty. Only onProgress is
                // used; success or failure is taken from the return value.
                boolean copied = usb.exportFiles(file, folder, Math.max(total, 1), new UsbOtgMananger.OnUsbProgress() {
                    @Override
                    public void onProgress(long maxSize, long current, int progress) {
                        callBack.callBackProgress(progress);
                    }

                    @Override
                    public void onSuccess(Object path) {
                    }

                    @Override
                    public void onFail(int resultCode) {
                    }
                });
                if (!copied) {
                    callBack.callBackFail(context.getString(R.string.ecg_data_export_fail));
                    return;
                }
            }
            callBack.callBackSuccess(null);
        } catch (IOException e) {
            // Folder lookup or creation errors end the export with the general failure text.
            KLog.e(Log.getStackTraceString(e));
            callBack.callBackFail(context.getString(R.string.ecg_data_export_fail));
        }
    }

    private static UsbFile usbFolder(UsbFile parent, String name) throws IOException {
        // search returns null for a missing name, and only then is the folder created.
        UsbFile folder = parent.search(name);
        return folder != null ? folder : parent.createDirectory(name);
    }

    /**
     * Stops a running USB export before its next file.
     */
    public void cancelExportFileByUsb() {
        cancelExportUsb = true;
    }

    /**
     * A patient of a DICOM worklist as the app's patient.
     */
    public PatientInfoBean converDicomPatientInfo(JniPatientInfoBean jniPatientInfoBean) {
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        if (jniPatientInfoBean != null) {
            patientInfoBean.setArchivesName(jniPatientInfoBean.getPatientName());
            patientInfoBean.setPatientNumber(jniPatientInfoBean.getPatientNumber());
        }
        // The patient is marked as coming from DICOM even when no worklist entry was given.
        patientInfoBean.setDicom(true);
        return patientInfoBean;
    }

    /**
     * Encodes an SCP-ECG file (EN 1064): CRC-CCITT checked sections 0, 1, 3 and 6.
     */
    static final class ScpEcgWriter {
        /** SCP lead ids of I, II, III, aVR, aVL, aVF, V1-V6. */
        private static final int[] LEAD_IDS = {1, 2, 61, 62, 63, 64, 3, 4, 5, 6, 7, 8};
        /**
         * At most this many samples per lead are written; longer recordings are cut.
         */
        private static final int MAX_SAMPLES = 30000;

        static byte[] write(PatientInfoBean patient, short[][] leads, int sampleRate, long checkTime) {
            // Leads beyond 12 are left out; the rows must be in LEAD_IDS order for the ids to
            // match.
            int leadCount = Math.min(leads.length, LEAD_IDS.length);
            int samples = Math.min(leads[0].length, MAX_SAMPLES);
            // Indexed by section id; sections 2, 4, 5 and 7 to 11 stay null and get zero length
            // and index in the pointer table.
            byte[][] sections = new byte[12][];
            sections[1] = section(1, patientData(patient, checkTime));
            sections[3] = section(3, leadDefinition(leadCount, samples));
            sections[6] = section(6, rhythmData(leads, leadCount, samples, sampleRate));
            // section 0 holds a 10 byte pointer to each of the sections 0 to 11
            int sectionZeroLength = 16 + 12 * 10;
            int[] index = new int[12];
            // Positions are counted from 1: section 0 starts at 7, after the 6-byte CRC and
            // length, and the next section at 7 + 136 = 143.
            int offset = 6 + 1 + sectionZeroLength;
            index[0] = 7;
            for (int i = 1; i < 12; i++) {
                if (sections[i] != null) {
                    // Each present section starts where the previous one ended, in id order:
                    // section 1 at 143, section 3 at 143 plus section 1's length.
                    index[i] = offset;
                    offset += sections[i].length;
                }
            }
            ByteBuffer pointers = ByteBuffer.allocate(12 * 10).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 12; i++) {
                // Each pointer is 10 bytes: id (2), length (4), index (4).
                pointers.putShort((short) i).putInt(i == 0 ? sectionZeroLength : sections[i] == null ? 0 : sections[i].length).putInt(index[i]);
            }
            sections[0] = section(0, pointers.array());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Written in id order, the same order in which the indexes were computed.
            for (byte[] section : sections) {
                if (section != null) {
                    body.write(section, 0, section.length);
                }
            }
            byte[] content = body.toByteArray();
            ByteBuffer file = ByteBuffer.allocate(6 + content.length).order(ByteOrder.LITTLE_ENDIAN);
            // A CRC placeholder of 0, then the total length including these 6 bytes.
            file.putShort((short) 0).putInt(6 + content.length).put(content);
            byte[] bytes = file.array();
            // The CRC covers everything after its own two bytes and is stored low byte first.
            int crc = crc(bytes, 2, bytes.length - 2);
            bytes[0] = (byte) crc;
            bytes[1] = (byte) (crc >> 8);
            return bytes;
        }

        private static byte[] section(int id, byte[] data) {
            // The length includes the 16-byte section header and a pad byte when the data length
            // is odd.
            int length = 16 + data.length + (data.length & 1);
            ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
            // Section header: CRC placeholder, id, length, two version bytes, then 6 reserved
            // bytes, which in section 0 hold "SCPECG".
            b.putShort((short) 0).putShort((short) id).putInt(length).put((byte) 20).put((byte) 20);
            b.put(id == 0 ? "SCPECG".getBytes(StandardCharsets.US_ASCII) : new byte[6]);
            b.put(data);
            byte[] bytes = b.array();
            // Each section's CRC covers the section from its id to its end.
            int crc = crc(bytes, 2, bytes.length - 2);
            bytes[0] = (byte) crc;
            bytes[1] = (byte) (crc >> 8);
            return bytes;
        }

        private static byte[] patientData(PatientInfoBean patient, long checkTime) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String id = patient == null || patient.getPatientNumber() == null ? "" : patient.getPatientNumber();
            // Tag 2 is always written, with an empty id when there is none; every text ends with a
            // zero byte.
            tag(out, 2, (id + "\0").getBytes(StandardCharsets.UTF_8));
            if (patient != null && patient.getLastName() != null) {
                // Tags 0 and 1 are written only when the last or first name is present.
                tag(out, 0, (patient.getLastName() + "\0").getBytes(StandardCharsets.UTF_8));
            }
            if (patient != null && patient.getFirstName() != null) {
                tag(out, 1, (patient.getFirstName() + "\0").getBytes(StandardCharsets.UTF_8));
            }
            // acquiring device: institution, department, device id, type, manufacturer, model,
            // protocol revision, compatibility, language, capabilities, mains, reserved, then
            // empty analysing program, serial, software, SCP software and manufacturer strings
            ByteBuffer device = ByteBuffer.allocate(41).order(ByteOrder.LITTLE_ENDIAN);
            device.putShort((short) 0).putShort((short) 0).putShort((short) 0).put((byte) 0).put((byte) 255)
                    .put("ECG\0\0\0".getBytes(StandardCharsets.US_ASCII)).put((byte) 20).put((byte) 0xA0)
                    .put((byte) 0).put((byte) 0xD0).put((byte) 1).put(new byte[16]).put((byte) 1).put((byte) 0);
            tag(out, 14, device.array());
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(checkTime);
            int year = calendar.get(java.util.Calendar.YEAR);
            // Year as two bytes, low byte first, then a month from 1 to 12 (Calendar counts from
            // 0) and the day.
            tag(out, 25, new byte[]{(byte) year, (byte) (year >> 8), (byte) (calendar.get(java.util.Calendar.MONTH) + 1),
                    (byte) calendar.get(java.util.Calendar.DAY_OF_MONTH)});
            // Hour, minute and second of the check time, in the device's time zone.
            tag(out, 26, new byte[]{(byte) calendar.get(java.util.Calendar.HOUR_OF_DAY), (byte) calendar.get(java.util.Calendar.MINUTE),
                    (byte) calendar.get(java.util.Calendar.SECOND)});
            // Tag 255 with length zero ends the tag list.
            tag(out, 255, new byte[0]);
            return out.toByteArray();
        }

        private static void tag(ByteArrayOutputStream out, int tag, byte[] value) {
            // Each tag is its id byte, a 2-byte little-endian length, then the value.
            out.write(tag);
            out.write(value.length & 0xFF);
            out.write(value.length >> 8);
            out.write(value, 0, value.length);
        }

        private static byte[] leadDefinition(int leadCount, int samples) {
            ByteBuffer b = ByteBuffer.allocate(2 + leadCount * 9).order(ByteOrder.LITTLE_ENDIAN);
            // Lead count, then a flags byte with bit 2 set and the lead count in bits 3 and up.
            b.put((byte) leadCount).put((byte) (0x04 | (leadCount << 3)));
            for (int i = 0; i < leadCount; i++) {
                // Each lead: first sample 1, last sample samples, then its lead id.
                b.putInt(1).putInt(samples).put((byte) LEAD_IDS[i]);
            }
            return b.array();
        }

        private static byte[] rhythmData(short[][] leads, int leadCount, int samples, int sampleRate) {
            ByteBuffer b = ByteBuffer.allocate(6 + leadCount * 2 + leadCount * samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            // Amplitude multiplier in nV, 0.9536 uV rounded to 954, and the sample interval in
            // microseconds, 1000 at 1000 Hz. The two zero flag bytes mean the samples follow as
            // they are.
            b.putShort((short) Math.round(SAMPLE_UV * 1000)).putShort((short) (1000000 / sampleRate)).put((byte) 0).put((byte) 0);
            for (int i = 0; i < leadCount; i++) {
                // Byte count of each lead's data, samples times 2.
                b.putShort((short) (samples * 2));
            }
            for (int i = 0; i < leadCount; i++) {
                // Lead by lead, not interleaved like the app's own ECG files.
                for (int s = 0; s < samples; s++) {
                    b.putShort(leads[i][s]);
                }
            }
            return b.array();
        }

        /** CRC-CCITT (polynomial 0x1021, start 0xFFFF). */
        static int crc(byte[] data, int offset, int length) {
            // Bitwise, most significant bit first, with 0xFFFF as the start value and no final
            // inversion.
            int crc = 0xFFFF;
            for (int i = offset; i < offset + length; i++) {
                crc ^= (data[i] & 0xFF) << 8;
                for (int bit = 0; bit < 8; bit++) {
                    // Shifts left one bit and applies the polynomial when the top bit falls out,
                    // masked to 16 bits.
                    crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
                }
            }
            return crc;
        }
    }
}
