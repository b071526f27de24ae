/*
 * Abstract patient case store whose local or cloud implementation is picked on every getInstance
 * call. It also holds state shared across screens: the case that the next acquisition should
 * overwrite, the page size and per-instance paging counters. Shared helpers cover parsing a
 * database row into a case and deleting selected cases through the local DAO. They also reset a
 * case's three rhythm leads when the recorded lead type cannot show them.
 */
package com.beldenex.manager;

import static com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType.V1;
import static com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType.V5;
import static com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType.V5R;
import static com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType.V6;

import android.content.Context;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.cloudimpl.PatientCaseManagerCloudImpl;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.manager.localimpl.PatientCaseManagerLocalImpl;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.main.utils.Const;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.manager.SettingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PatientCaseManager {
    private static PatientCaseManager mInstance = null;

    /**
     * The cloud implementation is used only with network diagnosis mode on, demo mode off and a
     * login that is not offline. Because the check runs on every call, the result follows the
     * current settings.
     */
    public static PatientCaseManager getInstance() {
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            if (SettingManager.getInstance().isDemoMode() || LoginManager.getInstance().isOfflineLogin()) {
                mInstance = PatientCaseManagerLocalImpl.getInstance();
            } else {
                mInstance = PatientCaseManagerCloudImpl.getInstance();
            }
        } else {
            mInstance = PatientCaseManagerLocalImpl.getInstance();
        }

        return mInstance;
    }

    public static final String PatientCaselist = "PatientCaselist";
    public static final String TotalCount = "TotalCount";
    public static final String CONDITION_START_TIME = "START_TIME";
    public static final String CONDITION_END_TIME = "END_TIME";
    public static final String CONDITION_PATIENT_NO = "PATIENT_NO";
    public static final String CONDITION_PATIENT_NAME = "PATIENT_NAME";
    public static final String CONDITION_GENDER = "GENDER";
    public static final String CONDITION_DIAGNOSTIC_STATE = "DIAGNOSTIC_STATE";
    public static final String CONDITION_CHECK_LEAD_TYPE = "CHECK_LEAD_TYPE";
    public static final String CONDITION_CHECK_WORK_MODE = "CHECK_WORK_MODE";
    public static final String CONDITION_CHECK_OTHER = "CHECK_OTHER";
    public static final String CONDITION_UPLOAD_STATE = "UPLOAD_STATE";
    public static final String CONDITION_PId = "pid";

    /**
     * Set by the redetect flow: null means the next acquisition makes a new case, and a bean means
     * that case is replaced. Being static, it outlives the activity that set it.
     */
    public static PatientCaseBean toReplaceCaseBen = null;

    /**
     * 12 items per page on big screens, otherwise 10.
     */
    public static int COUNT_ONE_PAGE = Const.BIG_SCRREN ? 12 : 10;
    public int mCurPage = -1;
    public int mCurSearchPage = -1;

    public abstract Map<String, Object> refresh();

    public abstract Map<String, Object> loadData();

    public abstract Map<String, Object> searchData(int type, HashMap<String, String> map);

    public abstract Map<String, Object> fuzzySearchData(int type, HashMap<String, String> map);

    public abstract boolean saveData(PatientCaseBean bean);

    public abstract boolean deleteData(PatientCaseBean bean);

    public abstract boolean deleteData();

    public abstract void destory();

    public abstract PatientCaseBean getItemById(String param);

    /**
     * A null or empty map yields null. Only the "Id" entry is read, and it is cast to String
     * before parsing, so a non-String value throws ClassCastException.
     */
    public PatientCaseBean parseFromDatabase(HashMap<String, Object> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        PatientCaseBean bean = new PatientCaseBean();

        bean.setId(Util.parseInt((String) map.get("Id")));
        return bean;
    }

    /**
     * Each case is removed through the local DAO whatever the current mode, together with its own
     * data and result files; the files of other cases stay.
     */
    public void deleteSelectedData(Context context,List<PatientCaseBean> list) {
        // An empty list does nothing and a null list throws NullPointerException. The context
        // argument is not used by the loop.
        for (PatientCaseBean patientCaseBean : list) {
            PatientCaseDaoLocal.deleteCase(patientCaseBean);
        }
    }

    /**
     * If any one of the three rhythm leads is not valid for the data's lead type, all three are
     * reset together to II, V1 and V5. Otherwise they are left unchanged. A null case or null data
     * returns without change.
     */
    public void resetLeadRhythm(PatientCaseBean caseBean, EcgDataInfoBean mEcgData) {
        if (caseBean == null || mEcgData == null) {
            return;
        }
        LeadNameType mainNameType = caseBean.getLeadRhythm1();
        LeadNameType multiNameType1 = caseBean.getLeadRhythm2();
        LeadNameType multiNameType2 = caseBean.getLeadRhythm3();
        // For the matched lead types, the three stored rhythm leads must be non-null, since the
        // checks call ordinal() or compare them directly.
        switch (mEcgData.getLeadType()) {
            case LEAD_12:
                // Any lead declared after V6 in LeadNameType triggers the reset. Example: II, V1,
                // V6 is kept, because V6's ordinal is not greater than its own.
                if (mainNameType.ordinal() > V6.ordinal() || multiNameType1.ordinal() > V6.ordinal() || multiNameType2.ordinal() > V6.ordinal()) {
                    caseBean.setLeadRhythm1(LeadNameType.II);
                    caseBean.setLeadRhythm2(V1);
                    caseBean.setLeadRhythm3(V5);
                }
                break;
            case LEAD_9:
                // V2, V4, and V6 or any lead declared after it trigger the reset. Example: II, V1,
                // V6 becomes II, V1, V5.
                if (mainNameType == LeadNameType.V2 || mainNameType == LeadNameType.V4 || mainNameType.ordinal() >= V6.ordinal()
                        || multiNameType1 == LeadNameType.V2 || multiNameType1 == LeadNameType.V4 || multiNameType1.ordinal() >= V6.ordinal()
                        || multiNameType2 == LeadNameType.V2 || multiNameType2 == LeadNameType.V4 || multiNameType2.ordinal() >= V6.ordinal()
                ) {
                    caseBean.setLeadRhythm1(LeadNameType.II);
                    caseBean.setLeadRhythm2(V1);
                    caseBean.setLeadRhythm3(V5);
                }
                break;
            case LEAD_15_CHILD:
                // Only V5R, V8 and V9 trigger the reset for this type.
                if (mainNameType == LeadNameType.V5R || mainNameType == LeadNameType.V8 || mainNameType == LeadNameType.V9
                        || multiNameType1 == LeadNameType.V5R || multiNameType1 == LeadNameType.V8 || multiNameType1 == LeadNameType.V9
                        || multiNameType2 == LeadNameType.V5R || multiNameType2 == LeadNameType.V8 || multiNameType2 == LeadNameType.V9
                ) {
                    caseBean.setLeadRhythm1(LeadNameType.II);
                    caseBean.setLeadRhythm2(V1);
                    caseBean.setLeadRhythm3(V5);
                }
                break;
            case LEAD_15_STANDARD_RIGHT:
                // Any lead declared after V5R triggers the reset.
                if (mainNameType.ordinal() > V5R.ordinal() || multiNameType1.ordinal() > V5R.ordinal() || multiNameType2.ordinal() > V5R.ordinal()) {
                    caseBean.setLeadRhythm1(LeadNameType.II);
                    caseBean.setLeadRhythm2(V1);
                    caseBean.setLeadRhythm3(V5);
                }
                break;
            case LEAD_15_STANDARD_AFTER:
                // Only V3R, V4R and V5R trigger the reset for this type.
                if (mainNameType == LeadNameType.V3R || mainNameType == LeadNameType.V4R || mainNameType == LeadNameType.V5R
                        || multiNameType1 == LeadNameType.V3R || multiNameType1 == LeadNameType.V4R || multiNameType1 == LeadNameType.V5R
                        || multiNameType2 == LeadNameType.V3R || multiNameType2 == LeadNameType.V4R || multiNameType2 == LeadNameType.V5R
                ) {
                    caseBean.setLeadRhythm1(LeadNameType.II);
                    caseBean.setLeadRhythm2(V1);
                    caseBean.setLeadRhythm3(V5);
                }
                break;
            // Other lead types leave the three rhythm leads untouched.
            default:
                break;
        }
    }
}
