package com.lib.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.lib.common.BaseApplication;
import com.lib.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DBHelperTest {

    /**
     * First start (AppStartManager.initAppConfigSetting) creates main.db from the schema script;
     * the DAOs then write and read it through DBHelper the way LogDataManager and
     * PatientCaseDaoLocal do. (One test: the helper is a process-wide singleton.)
     */
    @Test
    public void firstStartCreatesTheTablesThatTheDaosReadAndWrite() {
        Context context = RuntimeEnvironment.getApplication();
        String path = context.getDatabasePath("main.db").getPath();
        // Name, version 34 and the raw schema script must match what the app's first start passes,
        // or tables differ.
        DBHelper.checkDatabase(context, "main.db", 34, R.raw.main, path);
        assertTrue(new File(path).exists());

        // Same name and version as the database just created.
        DBHelper db = DBHelper.getInstance("main.db", 34);
        ContentValues values = new ContentValues();
        values.put("createTime", 1700000000000L);
        values.put("userID", "u1");
        values.put("uploadStatus", 0);
        values.put("logType", 2);
        values.put("logContent", "login");
        // insert returns true when the row went in.
        assertTrue(db.insert("Log", null, values));

        // Every column comes back as text, as the DAOs cast it.
        ArrayList<HashMap<String, Object>> rows = db.query("select * from Log order by Id desc", null);
        assertEquals(1, rows.size());
        // The long written comes back as its decimal string.
        assertEquals("1700000000000", rows.get(0).get("createTime"));
        assertEquals("2", rows.get(0).get("logType"));
        // executeScalar also returns text, hence the parse.
        assertEquals(1, Util.parseInt(db.executeScalar("select count(*) from Log", null)));

        // update reports whether a row matched: PatientCaseDaoLocal falls back from Id to uploadId.
        ContentValues caseValues = new ContentValues();
        caseValues.put("uploadId", "U-1");
        caseValues.put("serialNumberCreateType", 1);
        caseValues.put("demoMode", 0);
        assertTrue(db.insert("PatientHistoryData", null, caseValues));
        ContentValues state = new ContentValues();
        state.put("uploadState", 3);
        // No row has Id 99, so false. This is the result that makes the DAO retry by uploadId.
        assertFalse(db.update("PatientHistoryData", state, "Id=?", new String[]{"99"}));
        assertTrue(db.update("PatientHistoryData", state, "uploadId=?", new String[]{"U-1"}));
        // queryCount counts the rows the select returns; only the updated case matches.
        assertEquals(1, db.queryCount("select * from PatientHistoryData where serialNumberCreateType=? and uploadState=?", new String[]{"1", "3"}));

        for (String table : new String[]{"PatientDictionary", "Signature", "DiagnosisCustom"}) {
            // These tables exist but are empty right after creation.
            assertEquals(table, 0, db.queryCount("select * from " + table, null));
        }
        // delete gives false when no row matched.
        assertFalse(db.delete("Signature", "fileName=?", new String[]{"none.png"}));
        // A query the database refuses gives null, which the DAOs treat as "no rows".
        assertNull(db.query("select * from NoSuchTable", null));
    }
}
