/*
 * Stores, counts and deletes log events in the Log table of main.db. Every public method is static
 * and gets the DBHelper on each call. eventMake builds a bean from the current time, the logged-in
 * user and a "not uploaded" state, then writes it through insertItem. Reads map each row back into
 * a bean through parseFromDatabase. clearHtmdDbLog caps the table by wiping every row once the
 * count reaches 500000.
 */
package com.log.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lib.common.utils.DBHelper;
import com.lib.common.utils.Util;
import com.log.entity.LogDataBean;
import com.log.entity.dictionary.LogEnum;
import com.login.manager.LoginManager;
import com.main.utils.Utils;
import com.taltarex.entity.dictionary.UploadStateEnum;

import java.util.ArrayList;
import java.util.HashMap;

public class LogDataManager {

    private final static String TAG = "DbLogBean";
    private final static String TABLE_NAME = "Log";

    private static LogDataManager instance = null;

    private LogDataManager(){
    }

    /**
     * All the working methods are static, so this instance holds no state that they use.
     */
    public static LogDataManager getInstance(){
        if(instance == null){
            instance = new LogDataManager();
        }
        return instance;
    }
    private void init(){
    }
    private void destroy(){
    }


    ///////////////////////////////////CRUD/////////////////////////////////////
    private static boolean insertItem(LogDataBean logDataBean){

        // If the helper is unavailable, the method returns false instead of throwing. The delete
        // and update methods do the same.
        DBHelper db = DBHelper.getInstance("main.db", 34);
        if(db == null) return false;

        // The row's createTime is taken at the moment of insertion, not from the bean. The bean's
        // Id is not written either.
        long nowTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("createTime", nowTime);
        values.put("userID", logDataBean.getUserID());
        // Enums are stored by ordinal, so reordering the constants of UploadStateEnum or LogEnum
        // would change the meaning of rows already stored.
        values.put("uploadStatus", logDataBean.getUploadStateEnum().ordinal());
        values.put("logType", logDataBean.getLogEnum().ordinal());
        values.put("logContent", logDataBean.getLogContent());
        return db.insert(TABLE_NAME, null, values);
    }

    public static boolean deleteItem(int id) {

        DBHelper db = DBHelper.getInstance("main.db", 34);
        if (db == null) return false;

        return db.delete(TABLE_NAME, "Id=?", new String[]{String.valueOf(id)});
    }

    public static boolean deleteAllItem() {

        DBHelper db = DBHelper.getInstance("main.db", 34);
        if (db == null) return false;

        // A null where clause deletes every row in the table.
        return db.delete(TABLE_NAME, null, null);
    }

    public static boolean updateStatus(int id, int status) {
        DBHelper db = DBHelper.getInstance("main.db", 34);
        if (db == null) return false;

        ContentValues values = new ContentValues();
        values.put("uploadStatus", status);
        return db.update(TABLE_NAME, values, "Id=?", new String[] {String.valueOf(id)});
    }

    public static boolean updateUserID(String oldUserID, String userID) {

        DBHelper db = DBHelper.getInstance("main.db", 34);
        if (db == null) return false;

        ContentValues values = new ContentValues();
        values.put("userID", userID);
        // Every row whose userID equals oldUserID is changed, not just one row.
        return db.update(TABLE_NAME, values, "userID=?", new String[] {oldUserID});
    }

    public static int getAllDataCount(){
        DBHelper db = DBHelper.getInstance("main.db", 34);
        if(db == null) return 0;

        String sql = String.format("select count(*) from %s", TABLE_NAME);
        // The count comes back as a scalar and is parsed into an int.
        return Util.parseInt(db.executeScalar(sql, null));
    }

    /**
     * 查询所有数据，并根据Id进行降序排序
     * @return ArrayList<LogDataBean>
     */
    public static ArrayList<LogDataBean> getAllData() {

        DBHelper db = DBHelper.getInstance("main.db", 34);
        // This returns null both when the database is unavailable and when the table has no rows,
        // so callers must check for null instead of an empty list.
        if(db == null) return null;

        String sql = String.format("select * from %s order by Id desc", TABLE_NAME);
        ArrayList<HashMap<String, Object>> list = db.query(sql, null);
        if(list != null && list.size()!= 0) {
            ArrayList<LogDataBean> logDataBeans = new ArrayList<>();

            for(int i = 0; i < list.size(); i++){

                LogDataBean logDataBean = parseFromDatabase(list.get(i));
                logDataBeans.add(logDataBean);
            }
            return logDataBeans;
        }
        return null;
    }


    /**
     * Column values are cast to String and then parsed. The stored ordinals are used directly as
     * indexes into values(), so they must fall within the range of each enum. For example, a
     * logType of "2" gives the third LogEnum constant. An empty or null map gives null.
     */
    private static LogDataBean parseFromDatabase(HashMap<String, Object> itemMap){
        //空数据
        if(itemMap == null || itemMap.size() == 0) return null;

        LogDataBean logDataBean = new LogDataBean();
        logDataBean.setId(Util.parseInt((String)itemMap.get("Id")));
        logDataBean.setCreateTime(Util.parseLong((String)itemMap.get("createTime")));
        logDataBean.setUserID((String)itemMap.get("userID"));
        logDataBean.setUploadStateEnum(UploadStateEnum.values()[Util.parseInt((String)itemMap.get("uploadStatus"))]);
        logDataBean.setLogEnum(LogEnum.values()[Util.parseInt((String)itemMap.get("logType"))]);
        logDataBean.setLogContent((String)itemMap.get("logContent"));

        return logDataBean;
    }

    /*
     * 对htmd的表做一个数量限制功能，当制定表中的数据超过所限定的数量，则自动删除
     */
    public static boolean clearHtmdDbLog(Context context) {

        long allDataCount = getAllDataCount();
        // The check is inclusive. For example, 499999 rows returns false and deletes nothing,
        // while 500000 rows wipes the whole table, not just the oldest rows, and returns true.
        if (allDataCount >= 500000) { //如果htmd的表中的记录大于等于50万条
            deleteAllItem();
            Utils.writeSdLog(context, "MonitorInfo",
                    String.format("日志记录超过%d条记录，自动删除htmd表记录", 500000));
            return true;
        } else {
            return false;
        }
    }

    public static void eventMake(LogEnum logEnum, String information)
    {
        LogDataBean logDataBean = new LogDataBean();
        logDataBean.setCreateTime(System.currentTimeMillis());
        logDataBean.setUserID(LoginManager.getInstance().getUserID());
        logDataBean.setUploadStateEnum(UploadStateEnum.UPLOAD_NONE);
        logDataBean.setLogEnum(logEnum);
        // A null or empty information string falls back to the event kind's default text, so
        // eventMake(POWER_ON) stores POWER_ON's content.
        if (!TextUtils.isEmpty(information))
        {
            logDataBean.setLogContent(information);
        }else
        {
            logDataBean.setLogContent(logEnum.getContent());
        }

        // The insert result is not reported to the caller.
        insertItem(logDataBean);
    }

    public static void eventMake(LogEnum logEnum)
    {
        // This always uses the default text of the event kind.
        eventMake(logEnum, null);
    }
}
