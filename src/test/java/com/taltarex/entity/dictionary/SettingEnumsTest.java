/*
 * Checks lookups of the settings enums: display names from the app's strings, the PatientSource
 * value and name mapping, filter lookup by exported value, lead names in Cabrera mode, language
 * codes, and lookups by code that return null when nothing matches.
 */
package com.taltarex.entity.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.common.activity.BaseSimpleActivity;
import com.lib.common.manager.ActivityManager;
import com.taltarex.entity.SimplePatientQRcodeEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.PatientInfoConfigMustType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.PatientSource;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.LanguageMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingEnumsTest {

    @Test
    public void namesAreTheShownPagesStrings() {
        // The activity list is cleared and a fresh BaseSimpleActivity set up before names are
        // read, so no activity left by another test stays in ActivityManager's list.
        ActivityManager.getInstance().getAllActivity().clear();
        Robolectric.buildActivity(BaseSimpleActivity.class).setup();
        assertEquals("12 leads", LeadType.LEAD_12.getName());
        // Source "1" reads as Outpatient; getValue goes the other way, turning "Inpatient" into
        // "0".
        assertEquals("Outpatient", PatientSource.getName("1"));
        // An unknown or missing stored source shows nothing.
        assertEquals("", PatientSource.getName("9"));
        assertEquals("", PatientSource.getName(null));
        assertEquals("0", PatientSource.getValue("Inpatient"));
    }

    @Test
    public void everyFilterWrittenToTheExportIsReadBackAsItself() {
        // The XML export writes getValue() as text; ADS is parsed as float, the others as int.
        for (LeadFilterType type : LeadFilterType.values()) {
            // Mimics the export: the value is written as text and read back as a float, so an int
            // value such as 5 arrives as 5.0f and must still find its own constant.
            float written = Float.parseFloat(String.valueOf(type.getValue()));
            assertSame(type, LeadFilterType.getLeadEnumByValue(written));
        }
        // 12345 matches no filter value, so the lookup gives null instead of a default.
        assertNull(LeadFilterType.getLeadEnumByValue(12345));
    }

    @Test
    public void cabreraModeShowsTheCabreraLeadOfTheSamePosition() {
        // In Cabrera mode lead I's position shows aVL and III's shows -aVR; standard mode keeps
        // each lead's own name.
        assertEquals("aVL", LeadNameType.I.getVariableValue(LeadModeType.LEADMODE_CABREREA));
        assertEquals("-aVR", LeadNameType.III.getVariableValue(LeadModeType.LEADMODE_CABREREA));
        assertEquals("III", LeadNameType.III.getVariableValue(LeadModeType.LEADMODE_STANDARD));
    }

    @Test
    public void savedLanguageCodesFindTheirMode() {
        // Both Chinese codes map to CHINESE, while an unknown code ("fr") and null fall back to
        // ENGLISH.
        assertSame(LanguageMode.CHINESE, LanguageMode.getLanguageByNickName("zh_CN"));
        assertSame(LanguageMode.CHINESE, LanguageMode.getLanguageByNickName("zh_TW"));
        assertSame(LanguageMode.CZECH, LanguageMode.getLanguageByNickName("cs"));
        assertSame(LanguageMode.ENGLISH, LanguageMode.getLanguageByNickName("fr"));
        assertSame(LanguageMode.ENGLISH, LanguageMode.getLanguageByNickName(null));
    }

    @Test
    public void lookupsByCodeGiveNullForUnknownCodes() {
        // getByValue is keyed by ordinal; values().length is one past the last ordinal, so it
        // gives null.
        assertSame(PatientInfoConfigMustType.AGE, PatientInfoConfigMustType.getByValue(PatientInfoConfigMustType.AGE.ordinal()));
        assertNull(PatientInfoConfigMustType.getByValue(PatientInfoConfigMustType.values().length));
        // Code 4 is SEX; 0 and null give null, so 0 is not one of the codes.
        assertSame(SimplePatientQRcodeEnum.SEX, SimplePatientQRcodeEnum.getQrEnum(4));
        assertNull(SimplePatientQRcodeEnum.getQrEnum(0));
        assertNull(SimplePatientQRcodeEnum.getQrEnum(null));
    }
}
