/*
 * Saves signature bitmaps as PNG files in the signature folder and keeps one Signature table row
 * per file, holding the file name and the user id. addSignature writes the file first and adds the
 * row only when the file then exists. getSignatureList walks the rows back, loads each file and
 * skips rows whose file is gone. The static signatureFileName holds the name built by the latest
 * addSignature call, and getSignatureFileName returns it.
 */
package com.beldenex.manager.localimpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lib.common.utils.DBHelper;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.utils.SdLocal;
import com.zalreren.entity.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: SignatureDaoLocal</p>
 */
public class SignatureDaoLocal {

    private final static String TABLE_NAME = "Signature";

    /**
     * Set only by addSignature, even when that call then fails to save; null until the first call,
     * and shared by all callers.
     */
    private static String signatureFileName;


    /**
     * 新增签名
     */
    public static boolean addSignature(Context context, Bitmap signatureBitmap) {
        ContentValues values = new ContentValues();
        LoginInfoBean userInfoBean = LoginManager.getInstance().getLoginInfoBean();
        // Without a logged-in user the row is stored under the user id "local".
        values.put("userId", userInfoBean == null ? "local" : userInfoBean.getUserID());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        File signatureFolder = new File(SdLocal.getSignatureFolder(context));
        if (!signatureFolder.exists()) {
            signatureFolder.mkdirs();
        }
        // The name has one-second resolution, so two saves in the same second get the same name
        // and the second write replaces the first file's content.
        signatureFileName = format.format(System.currentTimeMillis()) + ".png";
        // A failed file write removes the file, and then no row is inserted.
        File signatureFile = new File(signatureFolder, signatureFileName);
        saveSignatureToFile(signatureBitmap, signatureFile);
        if (!signatureFile.exists()) {
            return false;
        }
        values.put("fileName", signatureFileName);
        return DBHelper.getInstance("main.db", 34).insert(TABLE_NAME, null, values);
    }

    /**
     * 获取签名列表
     */
    public static List<Signature> getSignatureList(Context context) {
        List<Signature> signatureList = new ArrayList<>();
        // Every row in the table is read; there is no filter by user.
        Cursor cursor = DBHelper.getInstance("main.db", 34).queryList(String.format("select * from %s", TABLE_NAME), null);
        while (cursor.moveToNext()) {
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            File signatureFile = new File(SdLocal.getSignatureFolder(context), fileName);
            try {
                // A row whose file is missing, or whose read throws IOException, is left out of
                // the list rather than ending the loop.
                if (signatureFile.exists()) {
                    FileInputStream fis = new FileInputStream(signatureFile);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                    Signature signature = new Signature();
                    signature.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    signature.setFileName(fileName);
                    signature.setBitmap(bitmap);
                    signatureList.add(signature);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return signatureList;
    }

    /**
     * createNewFile only runs for a new name; FileOutputStream then truncates and rewrites the
     * file. On IOException the file is deleted, which addSignature detects through exists().
     */
    private static void saveSignatureToFile(Bitmap bitmap, File signatureFile) {
        try {
            if (!signatureFile.exists()) {
                signatureFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(signatureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            signatureFile.delete();
        }
    }

    public static String getSignatureFileName() {
        return signatureFileName;
    }

    public static boolean deleteItem(Signature bean) {
        DBHelper mInstance = DBHelper.getInstance("main.db", 34);
        if (mInstance == null) {
            return false;
        }
        // Removes only the database row matched by file name; the PNG file itself stays on disk.
        boolean result = mInstance.delete(TABLE_NAME, "fileName=?",
                new String[]{String.valueOf(bean.getFileName())});

        return result;
    }

    public static void testData(String sql, String[] selectArgs) {
        Cursor cursor = DBHelper.getInstance("main.db", 34).queryList(sql, null);
        StringBuilder sb = new StringBuilder();
        while (cursor.moveToNext()) {
            int count = cursor.getColumnCount();
            for (int i = 0; i < count; i++) {
                sb.append(cursor.getColumnName(i) + "=" + cursor.getString(i) + "; ");
            }
            sb.append("\n");
        }
        cursor.close();
    }
}
