package com.taltarex.fragment;

import static com.taltarex.fragment.SettingPageTestSupport.host;
import static com.taltarex.fragment.SettingPageTestSupport.open;
import static com.taltarex.fragment.SettingPageTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.main.R;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    private static ConfigBean config() {
        return SettingManager.getInstance().getConfigBeanTemp();
    }

    @Test
    public void theSystemMaintenancePageShowsTheStoredMainsFilterAndHandsItsChangeToSettingManager() {
        config().getSystemSettingBean().setLeadFilterTypeAc(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_50_HZ);
        CommonActivity page = open(PageEnum.SYSTEM_DEFEND).get();
        assertTrue(page.findViewById(R.id.btn_check_filterAc_50).isSelected());

        page.findViewById(R.id.btn_check_filterAc_60).performClick();

        assertEquals(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_60_HZ, config().getSystemSettingBean().getLeadFilterTypeAc());
        assertTrue(page.findViewById(R.id.btn_check_filterAc_60).isSelected());
    }

    @Test
    public void eachSettingPageOpensWithItsStoredValue() {
        Activity detect = host(new SettingDetectFragment());
        assertEquals(String.valueOf(config().getSampleSettingBean().getCycleSampleTime()), text(detect, R.id.et_cycle_time));
        Activity patient = host(new SettingPatientFragment());
        assertEquals(config().getPatientInfoSettingBean().getUniqueCodeType().getName(), text(patient, R.id.btn_select_uniqueCode));
        Activity report = host(new SettingReportFragment());
        assertEquals(config().getRecordSettingBean().getPrintDeviceType().getName(), text(report, R.id.btn_select_device));

        assertEquals(config().getSystemSettingBean().getQtcFormulaName().getName(), text(open(PageEnum.SYSTEM_DEFEND).get(), R.id.bt_qtc_formula));
        assertTrue(((RadioButton) open(PageEnum.ETHERNET).get().findViewById(R.id.ethernet_ip_auto)).isChecked());
        assertEquals("admin", text(open(PageEnum.ACCOUNT_MANAGE).get(), R.id.setting_sys_current_account));
        assertEquals(config().getSystemSettingBean().getCardioTServerIP(), text(open(PageEnum.NET_SETTING).get(), R.id.et_server_ip));
        for (PageEnum other : new PageEnum[]{PageEnum.WIFI, PageEnum.BLUETOOTH_SETTING, PageEnum.MY_DEVICE, PageEnum.FACTORY_SETTING, PageEnum.CHANGE_PASSWORD}) {
            assertTrue(other.name(), open(other).get().findViewById(R.id.topbarLayout).isShown());
        }
    }
}
