/*
 * Keeps MinnesotaCodeItemBean entries in the DiagnosisCustom table of main.db: insert, delete by
 * Id, by title or all, and list them with the highest Id first. Each method fetches its own
 * DBHelper with the same name and version 34, and parseFromDatabase turns the maps from
 * DBHelper.query into beans.
 */
package com.zalreren.manager;

import android.content.ContentValues;

import com.dallatec.entity.MinnesotaCodeItemBean;
import com.lib.common.utils.DBHelper;
import com.lib.common.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class DiagnosisCustomLocalDao {

    private final static String TABLE_NAME = "DiagnosisCustom";

    public static boolean insertDiagnosisCustom(MinnesotaCodeItemBean bean) {

        // The database name and version are repeated in each method and must be changed together.
        DBHelper dbHelper = DBHelper.getInstance(
                "main.db",
                34
        );

        ContentValues cv = new ContentValues();
        cv.put("code", bean.getCode());
        cv.put("title", bean.getTitle());
        cv.put("level", bean.getLevel());
        cv.put("minnesotaCode", bean.getMinnesotaCode());
        cv.put("createTime", bean.getCreateTime());
        cv.put("userID", bean.getUserId());

        // The Id column is left to the database; the result is DBHelper.insert's boolean.
        return dbHelper.insert(TABLE_NAME, null, cv);
    }

    public static boolean deleteItem(int id) {
        DBHelper dbHelper = DBHelper.getInstance(
                "main.db",
                34
        );
        return dbHelper.delete(TABLE_NAME, "Id=?", new String[]{String.valueOf(id)});
    }

    public static boolean deleteItem(String title) {
        DBHelper dbHelper = DBHelper.getInstance(
                "main.db",
                34
        );
        // Every row with that title is removed, so duplicate titles go together.
        return dbHelper.delete(TABLE_NAME, "title=?", new String[]{String.valueOf(title)});
    }

    public static boolean deleteAllItem() {
        DBHelper dbHelper = DBHelper.getInstance(
                "main.db",
                34
        );
        // A null where clause deletes every row in the table.
        return dbHelper.delete(TABLE_NAME, null, null);
    }

    public static ArrayList<MinnesotaCodeItemBean> getDiagnosisCustom() {
        DBHelper dbHelper = DBHelper.getInstance(
                "main.db",
                34
        );
        String rawSql = String.format("select * from %s order by Id desc", TABLE_NAME);
        ArrayList<HashMap<String, Object>> result = dbHelper.query(rawSql, null);
        ArrayList<MinnesotaCodeItemBean> list = new ArrayList<>();
        // No rows, or a null result, give an empty list, never null.
        if (null == result || result.size() == 0) {
            return list;
        }
        for (int i = 0; i < result.size(); i++) {
            list.add(parseFromDatabase(result.get(i)));
        }
        return list;
    }

    private static MinnesotaCodeItemBean parseFromDatabase(HashMap<String, Object> map) {
        if (null == map || map.size() == 0) {
            return null;
        }
        MinnesotaCodeItemBean item = new MinnesotaCodeItemBean();

        // Each column is cast to String, so query must return text values; Id and createTime go
        // through Util.parseInt and Util.parseLong. An empty map gives null, which
        // getDiagnosisCustom would add as is.
        item.setId(Util.parseInt((String) map.get("Id")));
        item.setCode((String) map.get("code"));
        item.setTitle((String) map.get("title"));
        item.setLevel((String) map.get("level"));
        item.setMinnesotaCode((String) map.get("minnesotaCode"));
        item.setCreateTime(Util.parseLong((String) map.get("createTime")));
        item.setUserId((String) map.get("userID"));
        return item;
    }
}
