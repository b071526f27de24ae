package com.lib.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lib.common.BaseApplication;
import com.lib.common.R;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SQLite database of the app (main.db): one helper per database name, opened in the
 * application's context. The tables come from the schema script res/raw/main.sql. Query results
 * hold every column as text.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * One helper per name, guarded by getInstance's lock. The version from the first call for a
     * name wins, and later versions are ignored.
     */
    private static final HashMap<String, DBHelper> INSTANCES = new HashMap<>();

    private final Context mContext;

    private DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mContext = context;
    }

    /**
     * The helper of database name at version, or null while the application is not up.
     */
    public static synchronized DBHelper getInstance(String name, int version) {
        DBHelper helper = INSTANCES.get(name);
        if (helper == null) {
            BaseApplication application = BaseApplication.getInstance();
            if (application == null) {
                return null;
            }
            // Application context, so the cached helpers keep no activity alive.
            helper = new DBHelper(application.getApplicationContext(), name, version);
            INSTANCES.put(name, helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runScript(mContext, db, R.raw.main);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same full script as onCreate. The script must therefore succeed on a database
        // whose tables already exist, or the upgrade throws.
        runScript(mContext, db, R.raw.main);
    }

    /**
     * First start: creates the database file at path from the schema script rawId, at version,
     * unless the file is already there.
     */
    public static void checkDatabase(Context context, String name, int version, int rawId, String path) {
        // An existing file is left as it is, whatever its version.
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        // The parent folders must exist before openOrCreateDatabase.
        FileUtil.createParentDirFile(path);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            runScript(context, db, rawId);
            // Set after the script, so a helper opening this file at the same version does not run
            // onCreate again.
            db.setVersion(version);
        } finally {
            // Closed even when the script throws.
            db.close();
        }
        KLog.d("checkDatabase", name, path);
    }

    private static void runScript(Context context, SQLiteDatabase db, int rawId) {
        String script;
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            script = out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            // Without the script there is no schema, so this is fatal.
            throw new IllegalStateException("schema script unreadable", e);
        }
        StringBuilder sql = new StringBuilder();
        // Only whole lines starting with "--" are dropped; a comment after code stays and goes to
        // SQLite.
        for (String line : script.split("\n")) {
            if (!line.trim().startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        // Split on every ';', so the script must hold no ';' inside strings, trigger bodies or
        // comments.
        for (String statement : sql.toString().split(";")) {
            // Skips the blank piece after the final ';'.
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    /** Copies the database file to a backup file. */
    public static boolean backupDb(String databasePath, String backupPath) {
        // Copies the main file only; a journal or WAL file beside it is not included.
        return FileUtil.copyFile(databasePath, backupPath);
    }

    /** Copies a backup file back to the database file. */
    public static boolean restoreDb(String backupPath, String databasePath) {
        // Overwrites the database file. Helpers already held in INSTANCES are not closed here.
        return FileUtil.copyFile(backupPath, databasePath);
    }

    /** True when a row was inserted. */
    public boolean insert(String table, String nullColumnHack, ContentValues values) {
        try {
            // -1 means the insert failed. Exceptions also give false, so callers cannot tell the
            // causes apart.
            return getWritableDatabase().insert(table, nullColumnHack, values) != -1;
        } catch (Exception e) {
            KLog.e("insert", table, e);
            return false;
        }
    }

    /** True when at least one row was deleted. */
    public boolean delete(String table, String whereClause, String[] whereArgs) {
        try {
            // Gives false both when no row matched and on an error.
            return getWritableDatabase().delete(table, whereClause, whereArgs) > 0;
        } catch (Exception e) {
            KLog.e("delete", table, e);
            return false;
        }
    }

    /** True when at least one row matched. */
    public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            // Gives false both when no row matched and on an error.
            return getWritableDatabase().update(table, values, whereClause, whereArgs) > 0;
        } catch (Exception e) {
            KLog.e("update", table, e);
            return false;
        }
    }

    /**
     * Every row as a map from column name to its text (null for SQL NULL); null when the query
     * fails.
     */
    public ArrayList<HashMap<String, Object>> query(String sql, String[] selectionArgs) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    // Numbers come back as their text and NULL as null. A BLOB column throws,
                    // which turns the whole result into null.
                    row.put(columns[i], cursor.getString(i));
                }
                list.add(row);
            }
            return list;
        } catch (Exception e) {
            KLog.e("query", sql, e);
            // null marks a failure; a query with no rows gives an empty list.
            return null;
        }
    }

    /** The open cursor of the query; the caller closes it. */
    public Cursor queryList(String sql, String[] selectionArgs) {
        // Not caught here, unlike the other queries, so errors reach the caller.
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /** The number of rows the query gives; 0 when it fails. */
    public int queryCount(String sql, String[] selectionArgs) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            // Counts the result rows, not a COUNT(*) value: "SELECT COUNT(*) ..." gives 1.
            return cursor.getCount();
        } catch (Exception e) {
            KLog.e("queryCount", sql, e);
            return 0;
        }
    }

    /** The first column of the first row as text, or null. */
    public String executeScalar(String sql, String[] selectionArgs) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            if (cursor.moveToFirst()) {
                // Gives null for SQL NULL too, as it does when there is no row.
                return cursor.getString(0);
            }
            return null;
        } catch (Exception e) {
            KLog.e("executeScalar", sql, e);
            return null;
        }
    }
}
