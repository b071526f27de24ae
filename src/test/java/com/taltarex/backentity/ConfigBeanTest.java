/*
 * Builds one ConfigBean that fills each settings bean with enums, an int, a string, a list of
 * beans and a map of beans. It sends that bean through three ways of storing it: a Gson round
 * trip, Parcel marshal and unmarshal read by CREATOR, and SerializableUtils.copy. Each result is
 * then checked against the same expected values by assertSameSettings. config() builds a fresh
 * bean for each way, so no way can pass by reusing another's objects.
 */
package com.taltarex.backentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;
import com.lib.common.utils.ParcelableUtil;
import com.lib.common.utils.SerializableUtils;
import com.login.newentity.LoginInfoBean;
import com.taltarex.entity.EcgWorkModeBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.ReportSetting;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.RRSampleTimeMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DemoMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigBeanTest {

    /**
     * Each value is set on a different kind of field (enum, int, string, list element, map value),
     * so a way of storing that drops one kind fails its own assertion.
     */
    private static ConfigBean config() {
        ConfigBean configBean = new ConfigBean();
        EcgSettingBean ecg = new EcgSettingBean();
        ecg.setLeadWorkModeType(LeadWorkModeType.WORK_MODE_RR);
        ecg.setLeadShowStyleType(LeadShowStyleType.FORMAT_12_6_2_1R);
        ecg.setTachycardiaValue(100);
        List<EcgWorkModeBean> modes = new ArrayList<>();
        modes.add(new EcgWorkModeBean(true, LeadWorkModeType.WORK_MODE_HRV));
        ecg.setWorkModeList(modes);
        configBean.setEcgSettingBean(ecg);
        SystemSettingBean system = new SystemSettingBean();
        system.setDemoMode(DemoMode.DEMOMODE_NORMALE);
        HashMap<String, LoginInfoBean> users = new HashMap<>();
        LoginInfoBean user = new LoginInfoBean();
        user.setUserName("doctor");
        users.put("doctor", user);
        system.setHistoricalUsers(users);
        configBean.setSystemSettingBean(system);
        SampleSettingBean sample = new SampleSettingBean();
        sample.setRrSampleTimeMode(RRSampleTimeMode.SECOND_300);
        configBean.setSampleSettingBean(sample);
        RecordSettingBean record = new RecordSettingBean();
        List<ReportSettingBean> reports = new ArrayList<>();
        reports.add(new ReportSettingBean(true, ReportSetting.MINNESOTA));
        record.setReportSettingBeanList(reports);
        record.setNetWorkPrinterPort("9100");
        configBean.setRecordSettingBean(record);
        // Patient and communication beans are set empty so the whole bean is filled; their
        // contents are not checked.
        configBean.setPatientInfoSettingBean(new PatientInfoSettingBean());
        configBean.setCommunSettingBean(new CommunSettingBean());
        return configBean;
    }

    /**
     * Enums are compared with assertSame: each way must give back the enum constant itself, not an
     * equal copy.
     */
    private static void assertSameSettings(ConfigBean read) {
        assertSame(LeadWorkModeType.WORK_MODE_RR, read.getEcgSettingBean().getLeadWorkModeType());
        assertSame(LeadShowStyleType.FORMAT_12_6_2_1R, read.getEcgSettingBean().getLeadShowStyleType());
        assertEquals(100, read.getEcgSettingBean().getTachycardiaValue());
        assertSame(LeadWorkModeType.WORK_MODE_HRV, read.getEcgSettingBean().getWorkModeList().get(0).getLeadWorkModeType());
        assertTrue(read.getEcgSettingBean().getWorkModeList().get(0).isValue());
        assertSame(DemoMode.DEMOMODE_NORMALE, read.getSystemSettingBean().getDemoMode());
        assertEquals("doctor", read.getSystemSettingBean().getHistoricalUsers().get("doctor").getUserName());
        assertSame(RRSampleTimeMode.SECOND_300, read.getSampleSettingBean().getRrSampleTimeMode());
        assertSame(ReportSetting.MINNESOTA, read.getRecordSettingBean().getReportSettingBeanList().get(0).getReportSetting());
        assertEquals("9100", read.getRecordSettingBean().getNetWorkPrinterPort());
    }

    @Test
    public void settingsSurviveEachWayTheyAreStored() {
        // newWriteConfig: JSON; writeConfig: the bean's Parcel; the main page: a serialised copy.
        assertSameSettings(new Gson().fromJson(new Gson().toJson(config()), ConfigBean.class));
        // The bean goes to bytes and comes back as a new Parcel before CREATOR reads it, so only
        // what the Parcel format carries survives.
        Parcel parcel = ParcelableUtil.unmarshall(ParcelableUtil.marshall(config()));
        assertSameSettings(ConfigBean.CREATOR.createFromParcel(parcel));
        assertSameSettings(SerializableUtils.copy(config()));
    }
}
