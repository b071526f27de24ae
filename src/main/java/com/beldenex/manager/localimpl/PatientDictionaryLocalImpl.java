/*
 * Stores and reads rows of the PatientDictionary table in main.db through one static DBHelper
 * taken when the class loads. The write methods build ContentValues from a DictionaryBean. Both
 * read methods run a SQL query, get each row back as a HashMap and turn it into a bean with
 * parseFromDatabase. Every method first checks the helper and returns false or null when it is
 * missing, so callers must tell a missing database (null) from an empty table (an empty list).
 */
package com.beldenex.manager.localimpl;

import android.content.ContentValues;

import com.beldenex.entity.DictionaryBean;
import com.lib.common.BaseApplication;
import com.lib.common.utils.DBHelper;
import com.lib.common.utils.Util;
import com.main.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title: 数据字典操作类</p>
 */
public class PatientDictionaryLocalImpl {

    private static final String TAG = PatientDictionaryLocalImpl.class.getSimpleName();


    private final static String TABLE_NAME = "PatientDictionary";

    /**
     * Shared by every method here, and opened with the same database name and version, 34, that
     * SignatureDaoLocal passes.
     */
    static DBHelper dbHelp = DBHelper.getInstance("main.db", 34);


    /**
     * Id is left out of the values, so the bean's own Id is never written; the result is whatever
     * DBHelper.insert reports.
     */
    public static boolean insertItem(DictionaryBean bean) {
        boolean result = false;
        if (dbHelp == null) {
            return result;
        }
        ContentValues cv = new ContentValues();
        cv.put("createTime", bean.getCreateTime());
        cv.put("userID", bean.getUserID());
        cv.put("dictionaryType", bean.getDictionaryType());
        cv.put("content", bean.getContent());
        result = dbHelp.insert(TABLE_NAME, null, cv);
        return result;
    }

    public static boolean deleteItem(DictionaryBean bean) {
        if (dbHelp == null) {
            return false;
        }
        // Matches on Id only, and the log line after it is written whether or not a row was
        // removed.
        boolean result = dbHelp.delete(TABLE_NAME, "Id=?",
                new String[]{String.valueOf(bean.getId())});
        Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", "删除数据" + TAG + bean.getDictionaryType());
        return result;

    }

    public static boolean deleteAllItem() {

        if (dbHelp == null) {
            return false;
        }
        return dbHelp.delete(TABLE_NAME, null, null);

    }

    /**
     * Only the content column changes; createTime, userID and dictionaryType keep their stored
     * values, and the row is picked by the bean's Id.
     */
    public static boolean updateContent(DictionaryBean bean) {
        if (dbHelp == null) {
            return false;
        }
        ContentValues cv = new ContentValues();

        cv.put("content", bean.getContent());

        return dbHelp.update(TABLE_NAME, cv, "Id=?",
                new String[]{String.valueOf(bean.getId())});
    }


    public static ArrayList<DictionaryBean> getDataByTypes(int dictionaryType) {
        if (dbHelp == null) {
            return null;
        }
        // Newest first: rows come back in descending Id order, and the type is bound as a string
        // argument.
        String sql = String.format("select * from %s where dictionaryType=? order by Id desc", TABLE_NAME);
        final ArrayList<HashMap<String, Object>> list = dbHelp.query(sql, new String[]{String.valueOf(dictionaryType)});
        ArrayList<DictionaryBean> ls = new ArrayList<DictionaryBean>();
        // No rows gives an empty list, not null; null is kept for a missing helper.
        if (list == null || list.size() == 0) {
            return ls;
        }
        for (int i = 0; i < list.size(); i++) {
            DictionaryBean bean = parseFromDatabase(list.get(i));
            ls.add(bean);
        }

        return ls;
    }

    public static ArrayList<DictionaryBean> getAllData() {
        if (dbHelp == null) {
            return null;
        }
        String sql = String.format("select * from %s order by Id desc", TABLE_NAME);
        final ArrayList<HashMap<String, Object>> list = dbHelp.query(sql, null);
        ArrayList<DictionaryBean> ls = new ArrayList<DictionaryBean>();
        if (list == null || list.size() == 0) {
            return ls;
        }
        for (int i = 0; i < list.size(); i++) {
            DictionaryBean bean = parseFromDatabase(list.get(i));
            ls.add(bean);
        }

        return ls;
    }

    /**
     * Each column is cast to String before it is parsed, so the query helper must hand back text
     * values. An empty or null map yields a null bean, which both readers add to their lists as
     * is.
     */
    private static DictionaryBean parseFromDatabase(HashMap<String, Object> hm) {
        if (hm == null || hm.size() == 0) {
            return null;
        }
        DictionaryBean bean = new DictionaryBean();
        bean.setId(Util.parseInt((String) hm.get("Id")));
        bean.setCreateTime(Util.parseLong((String) hm.get("createTime")));
        bean.setUserID((String) hm.get("userID"));
        bean.setContent((String) hm.get("content"));
        bean.setDictionaryType(Util.parseInt((String) hm.get("dictionaryType")));


        return bean;
    }

}
