/*
 * Static helpers for an Android app: reading assets into streams or text, turning short and byte
 * arrays into space-separated text (optionally gzip-compressed and Base64-encoded), building
 * pop-up menus and a login-info pop-up shown through PopUtil, state-dependent text colours and
 * backgrounds, copying and appending files under the app's SD root, sending broadcasts, restarting
 * or ending the process, writing a GPIO control string, and computing a corrected QT value. Most
 * methods are independent and keep no state. The one shared value is startTime, which
 * startCalculateTime writes and calculateCostTime reads, so the first must be called before the
 * second for the result to mean anything.
 */
package com.main.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvanor.activity.AppStartActivity;
import com.lib.common.util.BitmapUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.GzipUtil;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.adapter.AppMenuPopAdapter;
import com.main.entity.PopItemBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class Utils {
    /**
     * Monotonic start mark in nanoseconds, written only by startCalculateTime; it stays 0 until
     * that is first called.
     */
    private static long startTime;

    /**
     * Returns an open stream for the asset path, or null if opening throws; the caller owns the
     * stream and must close it.
     */
    public static InputStream getStreamFromAsset(Context mContext, String filepath) {
        InputStream inputStream = null;
        AssetManager am = mContext.getAssets();
        try {
            inputStream = am.open(filepath);
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
        return inputStream;
    }


    /**
     * Reads the asset line by line, which drops the line terminators; when flag is non-empty it is
     * appended after every line and one trailing character is then removed, e.g. lines "a","b"
     * with flag "," give "a,b". On any exception, whatever was read so far is returned, possibly
     * "".
     */
    public static String getFromAssets(Context context, String fileName, String flag) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader fbuf = new BufferedReader(inputReader);
            String line;
            while ((line = fbuf.readLine()) != null) {
                sb.append(line);
                if (!TextUtils.isEmpty(flag)) {
                    sb.append(flag);
                }
            }
            // For an empty asset the buffer is empty here, so deleteCharAt(-1) throws; the catch
            // below then makes the result "".
            if (!TextUtils.isEmpty(flag)) {
                sb = sb.deleteCharAt(sb.length() - 1);
            }
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
        return sb.toString();
    }

    /**
     * getStringByShortArray:
     *
     * @param data
     * @param isCompress true：压缩(用于解析xml)，false:不压缩(用于输出日志结果)
     * @return 压缩后的字符串
     */
    public static String getStringByShortArray(short[] data, boolean isCompress) {
        // Stays "" for null or empty input, and also when compression throws IOException.
        String mString = "";
        if (data != null && data.length > 0) {
            StringBuilder mStringBuilder = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                mStringBuilder.append(String.valueOf(data[i]));
                mStringBuilder.append(" ");
            }
            // Removes the trailing separator, e.g. {1, -2, 30} becomes "1 -2 30".
            mStringBuilder.deleteCharAt(mStringBuilder.toString().length() - 1);
            if (isCompress) {
                try {
                    // The joined text is gzip-compressed, then the compressed string's bytes
                    // (platform default charset) are Base64-encoded.
                    mString = GzipUtil.compress(mStringBuilder.toString());
                    mString = EncodeBase64.encode(mString.getBytes());
                } catch (IOException e) {
                    KLog.e(Log.getStackTraceString(e));
                }
            } else {
                mString = mStringBuilder.toString();
            }
        }
        return mString;
    }

    /**
     * getStringByByteArray:
     *
     * @param data
     * @return
     */
    public static String getStringByByteArray(byte[] data) {
        // Same joining as getStringByShortArray but without compression; bytes print as signed
        // values, e.g. (byte) 0xFF appears as "-1".
        String mString = "";
        if (data != null && data.length > 0) {
            StringBuilder mStringBuilder = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                mStringBuilder.append(String.valueOf(data[i]));
                mStringBuilder.append(" ");
            }
            mStringBuilder.deleteCharAt(mStringBuilder.toString().length() - 1);
            mString = mStringBuilder.toString();
        }
        return mString;
    }

    public static void jumpApp(Context context, String packageName) {
        try {
            // getLaunchIntentForPackage gives null when the package is missing or has no launcher
            // entry; startActivity then throws, and the catch below swallows it, so nothing opens.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The list is as wide as the anchor and as tall as min(item count, 12) rows, so longer lists
     * scroll: with 40 px rows, 5 items give 200 px and 20 items give 480 px. Only the first
     * element of isSetMenuColor is read, and an empty varargs means false.
     */
    public static void showPopMenu(final Activity activity, View anchorView, final int gravity, List<PopItemBean> dataList, final int position, AdapterView.OnItemClickListener onItemClickListener, PopupWindow.OnDismissListener onDismissListener, boolean... isSetMenuColor) {

        final float itemHeight = activity.getResources().getDimension(R.dimen.main_pop_item_height);
        View view = LayoutInflater.from(activity).inflate(R.layout.app_menu_pop_content, null);
        AppMenuPopAdapter adapter = new AppMenuPopAdapter(activity, dataList, position, isSetMenuColor.length > 0 && isSetMenuColor[0]);
        final ListView listView = (ListView) view.findViewById(R.id.dataListView);
        listView.getLayoutParams().width = anchorView.getWidth();
        if (dataList.size() >= 12) {
            listView.getLayoutParams().height = (int) (itemHeight * 12.0f);
        } else {
            listView.getLayoutParams().height = (int) (itemHeight * dataList.size());
        }
        // A negative position skips scrolling; post defers the scroll to the UI queue, so it runs
        // after setAdapter below and after the list is laid out.
        if (position >= 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(position);
                }
            });
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // The final true argument is passed through to PopUtil unchanged; the dismiss listener is
        // handed over there as well.
        PopUtil.getInstance().showPopWindow(activity, anchorView, view, gravity, onDismissListener, true);
    }

    /**
     * Fills name and office from the current login bean; a null bean or empty value leaves the
     * layout's default text in place.
     */
    public static void showPopLoginInfo(final Activity activity, View anchorView, final int gravity, PopupWindow.OnDismissListener onDismissListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.app_logininfo_pop_content, null);
        TextView tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        TextView tv_office = (TextView) view.findViewById(R.id.tv_office);
        TextView loginOutButton = (TextView) view.findViewById(R.id.loginOutButton);

        LoginInfoBean loginInfoBean = LoginManager.getInstance().getLoginInfoBean();
        if (loginInfoBean != null && !TextUtils.isEmpty(loginInfoBean.getUserName())) {
            tv_userName.setText(loginInfoBean.getUserName());
        }
        if (loginInfoBean != null && !TextUtils.isEmpty(loginInfoBean.getOffice())) {
            tv_office.setText(loginInfoBean.getOffice());
        }

        loginOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout button only opens a confirmation dialog; its cancel handler does
                // nothing, and the actual logout happens only in the OK handler.
                DialogSystemUtil.alertTip(activity, R.string.app_tip, R.string.app_login_if_switch, R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, R.string.app_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View dialogView) {
                        // Emergency-use mode is cleared before logging out, and the pop-up is
                        // dismissed first so it is not left attached to the activity while
                        // loginOut runs.
                        if (LoginManager.getInstance().isEmergencyUseMode()) {
                            LoginManager.getInstance().setEmergencyUseMode(false);
                        }

                        PopUtil.getInstance().dismissPopWindow();
                        LoginManager.getInstance().loginOut(activity, true);
                    }
                });
            }
        });

        PopUtil.getInstance().showPopWindow(activity, anchorView, view, gravity, onDismissListener, true);
    }

    //设置文本点击状态
    public static void setSelectorColor(Object object, int normal, int focused) {
        // ColorStateList uses the first state set that matches, so selected, pressed or focused
        // views get the focused colour, and the empty set at the end matches every other state and
        // gives normal. Colours are packed ARGB ints, not resource ids.
        int colors[] = {focused, focused, focused, normal};
        int states[][] = {{android.R.attr.state_selected},
                {android.R.attr.state_pressed},
                {android.R.attr.state_focused},
                {}};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // Objects that are not TextViews (Button is one) keep their current colours.
        if (object instanceof TextView) {
            ((TextView) object).setTextColor(colorStateList);
        } else if (object instanceof Button) {
            ((Button) object).setTextColor(colorStateList);
        }
    }

    //设置TextView背景颜色
    public static void setSelectorDrawable(TextView textView, Drawable normal, Drawable selector) {
        // StateListDrawable also uses the first matching entry; the last entry matches any
        // non-selected state, so an unselected view that is pressed or focused still hits the
        // earlier entries first.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_selected}, selector);
        bg.addState(new int[]{android.R.attr.state_pressed}, selector);
        bg.addState(new int[]{android.R.attr.state_focused}, selector);
        bg.addState(new int[]{-android.R.attr.state_selected}, normal);
        // setBackgroundDrawable replaces the whole background, including any padding it supplied.
        textView.setBackgroundDrawable(bg);
    }


    public static void setColorText(Context context, LinearLayout linearLayout, int defaultIndex, int type) {
        // Applies the gray-normal, green-focused selector to every direct child; children that are
        // not TextViews are left unchanged by setSelectorColor.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            setSelectorColor(linearLayout.getChildAt(i), context.getResources().getColor(R.color.color_light_gray), context.getResources().getColor(R.color.color_green));
        }
    }


    public static void copyDataData(final Context context, final CallBackCommon callBack) {
        // Work runs on a new thread, so the callback is invoked on that thread, not the UI thread,
        // and callers must post to the UI before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Source is the app's private data directory; the target is "devData" under the
                // app's SD root.
                String old = String.format("/data/data/%s/", context.getPackageName());
                String newPath = String.format("%s/%s", SdLocal.getLepuRootPathSD(context), "devData");
                File file = new File(newPath);
                // An existing target is deleted before the copy starts.
                if (file.exists()) {
                    file.delete();
                }
                boolean isSuccess = FileUtil.copyFolder(old, newPath);
                if (callBack != null) {
                    if (isSuccess) {
                        callBack.callBackSuccess(null);
                    } else {
                        callBack.callBackFail(null);
                    }
                }
                // The media scan runs after the callback, whether the copy succeeded or failed.
                FileUtil.scanFile(context, file);
            }
        }).start();
    }

    /**
     * getUtf8ByteArray:获取字符串utf-8格式的字节数组
     *
     * @param str
     * @return
     */
    public static byte[] getUtf8ByteArray(String str) {
        // Returns null only if UTF-8 encoding is reported unsupported; a null str throws
        // NullPointerException.
        byte[] bytes = null;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            KLog.e(Log.getStackTraceString(e));
        }
        return bytes;
    }

    /**
     * copyShortDataArray:截取数据源部分数据
     *
     * @param input
     * @param result
     * @param start
     * @return
     */
    public static short[][] copyShortDataArray(short[][] input, short[][] result, int start) {
        // The shape of result decides what is copied: row i takes result[i].length values from
        // input[i] starting at start. E.g. with a row length of 250 and start 500, it gets
        // input[i][500..749]. An out-of-range copy throws and is caught, so earlier rows are
        // filled and later rows keep their old contents; result itself is returned.
        try {
            for (int i = 0; i < result.length; i++) {
                int length = result[i].length;
                System.arraycopy(input[i], start, result[i], 0, length);
            }
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
        return result;
    }


    /**
     * 通过反射预先创建WebView的provider实例
     */
    public static void hookWebView() {
        // Reads WebViewFactory's static provider field by reflection and returns early if a
        // provider already exists or the SDK level is below 22.
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                return;
            }
            Method getProviderClassMethod;
            // The hidden method that yields the provider class is named getProviderClass above API
            // 22 and getFactoryClass at API 22.
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            // A WebViewDelegate is built through its hidden no-argument constructor and passed to
            // the provider.
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built with its public delegate constructor; from API 26
            // on, a static factory is used whose name comes from CHROMIUM_WEBVIEW_FACTORY_METHOD.
            if (sdkInt < 26) {//低于Android O版本
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create"; //  default method for chromium
                }
                Method staticFactory = providerClass.getMethod(chromiumMethodNameStr,  delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            if (sProviderInstance != null) {
                // The field is static, so Field.set ignores its first argument and stores the
                // instance in the static field.
                field.set("sProviderInstance", sProviderInstance);
            }
        } catch (Throwable e) {
            KLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Instantiates Surface reflectively and invokes screenshot(int, int) with the sizes stored in
     * Util. If any step throws, nothing is saved and null is returned; otherwise the bitmap is
     * saved under fileName and also returned.
     */
    public static Bitmap captureScreen(Context context, String fileName) {
        Class<?> cSurface = null;
        Bitmap bitmap = null;
        try {
            cSurface = Class.forName("android.view.Surface");
            Object oSurface = cSurface.newInstance();
            Method method = cSurface.getMethod("screenshot", int.class, int.class);
            bitmap = (Bitmap) method.invoke(oSurface, Util.SCREEN_WIDTH, Util.SCREEN_HEIGHT);

        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
        if (bitmap != null) {
            BitmapUtil.saveImageToSd(bitmap, fileName);
        }
        return bitmap;
    }

    /**
     * shieldingLongClickPower:屏蔽长按电源键
     *
     * @param context
     */
    public static void shieldingLongClickPower(Context context) {
        // An ordered ACTION_CLOSE_SYSTEM_DIALOGS broadcast asks the system to close open system
        // dialogs, such as the long-press power menu. The extra "myReason" is sent as a boolean.
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeDialog.putExtra("myReason", true);
        context.sendOrderedBroadcast(closeDialog, null);
    }

    /**
     * writeSdLog:(记录系统相关的日志，包括模板、APK升级)
     *
     * @param context
     * @param type    log类型
     * @param message 打印输出的文本内容
     */
    public static void writeSdLog(Context context, String type, String message) {
        // An empty type means the message is neither logged nor written.
        if (!TextUtils.isEmpty(type)) {
            KLog.d(message);
            FileConfig.logMonitor(context, type, message);
        }
    }

    public static void appExit(Context context) {
        try {
            // killProcess on the app's own pid ends the process; System.exit(1) is reached only if
            // the kill does not take effect at once.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
    }


    public static void startCalculateTime() {
        startTime = SystemClock.elapsedRealtimeNanos();
    }

    // 计算自startCalculateTime起的耗时(毫秒)
    public static float calculateCostTime() {
        // elapsedRealtimeNanos is monotonic and includes deep sleep. E.g. a gap of 2,500,000 ns
        // returns 2.5f ms; without a prior startCalculateTime the result is the time since boot.
        long nowTime = SystemClock.elapsedRealtimeNanos();
        long costTime = nowTime - startTime;
        return costTime / 1e6f;
    }


    //  发送广播显示导航栏
    public static void sendShowNavBar(Context context) {

        // Only receivers registered for this custom action react; nothing is returned to the
        // caller.
        Intent intent = new Intent();
        intent.setAction("com.custom.show_navigationbar");
        context.sendBroadcast(intent);

    }

    // 发送广播隐藏导航栏
    public static void sendHideNavBar(Context context) {

        // Counterpart of sendShowNavBar, using the hide action.
        Intent intent = new Intent();
        intent.setAction("com.custom.hide_navigationbar");
        context.sendBroadcast(intent);

    }

    public static void sendBroadcast(Context context, String action){
        // Implicit broadcast carrying only the action, with no extras or permission.
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }


    public static void restartMainActivity(Context context) {
        // Logs the restart, then schedules AppStartActivity 100 ms ahead using a wall-clock RTC
        // alarm, which does not wake a sleeping device. Request code 123456 with
        // FLAG_CANCEL_CURRENT replaces any pending restart intent. The current process is not
        // ended here.
        Utils.writeSdLog(context, "MonitorInfo", "重启程序");
        Intent intent = new Intent(context, AppStartActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100ms INTERVAL
    }

    public static boolean gpioControlBatteryLiu(String number, String state){
        // Writes a command such as "out 12 1" to the sysfs GPIO node. It returns false only when
        // opening, writing or closing throws IOException.
        String text = String.format("out %s %s", number, state);
        FileWriter fout = null;
        boolean isSuccess = false;
        File file = new File("/sys/devices/platform/1000b000.pinctrl/mt_gpio");
        try {
            isSuccess = true;
            fout = new FileWriter(file);
            fout.write(text);
            fout.flush();
            fout.close();
        } catch (IOException ex) {
            isSuccess = false;
            KLog.d(Log.getStackTraceString(ex));
        }
        return isSuccess;
    }

    public static void writeLogData(Context context, String fileName, String content){
        // Appends content (default charset) to logData/fileName under the SD root, creating the
        // folder and file when missing; the stream is closed in finally.
        String path = SdLocal.getLepuRootPathSD(context);
        File file = new File(path + "/logData");
        FileOutputStream fileOutputStream = null;
        try {
            if(!file.exists()){
                file.mkdirs();
            }
            File logFile = new File(file,fileName);
            if(!logFile.exists()){
                logFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(logFile,true);
            byte[] bytes = content.getBytes();
            fileOutputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Deletes only plain files in the top level of path whose names end in "dat". The match is
     * case-sensitive and needs no dot, so "x.dat" and "xdat" both go, and subfolders are not
     * entered.
     */
    public static void deleteAllFile(String path){
        File file = new File(path);
        if(file.exists()){
            for(File child:file.listFiles()){
                if(!child.isDirectory()){
                    String name = child.getName();
                    if(name.endsWith("dat")){
                        child.delete();
                    }
                }
            }
        }
    }

    /**
     * 计算Qtc
     * @param QT
     * @param HR
     * @param type
     * @return
     */
    public static short QtToQtc(short QT ,short HR , int type){
       // HR of 0 or below gives 0, as does a type outside 0–3. Each result is truncated toward
       // zero, and parseShort throws NumberFormatException above 32767. For QT 400, HR 75: type 0
       // gives 400+1.75×15=426; type 1 gives 400×√1.25≈447; type 2 gives 400×1.25^(1/3)≈430; type
       // 3 gives 400+154×(1−0.8)≈430.
       short Qtc =0;
       if ( HR <=0 ){
           return 0;
       }
        switch (type){
            case 0:
                Qtc = Short.parseShort(String.valueOf((int)(QT+1.75*(HR-60.0))));
                break;
            case 1:
                Qtc = Short.parseShort(String.valueOf((int)(QT * Math.pow(HR/60.0,1.0/2))));
                break;
            case 2:
                Qtc = Short.parseShort(String.valueOf((int)(QT * Math.pow(HR/60.0,1.0/3))));
                break;
            case 3:
                Qtc = Short.parseShort(String.valueOf((int)(QT + 154*(1-60/(double)HR ))));
                break;
        }

        return Qtc;

    }


}
