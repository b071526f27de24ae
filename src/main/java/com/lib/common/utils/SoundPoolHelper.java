/*
 * Keeps a SoundPool and a map from string keys to the sample ids it returned, so each sound is
 * loaded once and then played by key. getInstance builds a shared pool of 6 streams on the music
 * stream. init fills it with the system notification sound and five asset clips, and the play
 * helpers look those keys up. Each load method spends one unit of maxStream, and loads past that
 * budget are silently skipped.
 */
package com.lib.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * 音频播放工具
 */
public class SoundPoolHelper {
    @android.support.annotation.IntDef({TYPE_MUSIC, TYPE_RING, TYPE_ALARM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    // 音频类型
    public static final int TYPE_MUSIC = AudioManager.STREAM_MUSIC;
    public static final int TYPE_RING = AudioManager.STREAM_RING;
    public static final int TYPE_ALARM = AudioManager.STREAM_ALARM;
    private static final String SOUND_SYSTEM_DEFAULT = "system_default";
    // 心电心跳提示音
    private static final String SOUND_ECG_HEART_BEEP = "ecg_heart_beep";
    // 心电导联脱落提示音
    private static final String SOUND_ECG_LEAD_OFF = "ecg_lead_off";
    // AI分析完成
    public static final String SOUND_AI_ANALYSIS_COMPLETED = "ai_analysis_completed";
    // 数据上传完成
    public static final String SOUND_DATA_UPLOADED = "data_uploaded";
    // 诊断完成
    public static final String SOUND_ECG_DIAGNOSIS_COMPLETED = "diagnosis_completed";

    // 当前播放声音类型
    private int NOW_RINGTONE_TYPE = TYPE_RING;
    @android.support.annotation.IntDef({RING_TYPE_RING, RING_TYPE_ALARM, RING_TYPE_MUSIC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RING_TYPE {
    }

    public static final int RING_TYPE_RING = 1;
    public static final int RING_TYPE_ALARM = 2;
    public static final int RING_TYPE_MUSIC = 4;

    private static SoundPoolHelper instance;
    // SoundPool最多缓存stream的条数
    private int maxStream;
    private SoundPool soundPool;
    // 音频缓存的容器key:名字,value:SoundPool生成的int的value
    private Map<String, Integer> ringtoneIds;

    /**
     * The third SoundPool argument is the sample-rate quality. maxStream caps the simultaneous
     * streams and, through the load methods, the number of loads this object accepts.
     */
    public SoundPoolHelper(int maxStream, int type) {
        soundPool = new SoundPool(maxStream, type, 1);
        this.maxStream = maxStream;
        ringtoneIds = new HashMap<>();
    }

    // 内存中只有一个实例
    public static SoundPoolHelper getInstance() {
        if (instance == null) {
            // Six matches init exactly: one system sound plus five assets use up the whole load
            // budget, so any further load on the shared instance is ignored.
            instance = new SoundPoolHelper(6, TYPE_MUSIC);
        }
        return instance;
    }

    /**
     * Works on the static instance, not on this object, so getInstance must have been called
     * first. SoundPool loads asynchronously, so a play issued right after may stay silent.
     */
    public void init(Context context) {
        instance.setRingtoneType(TYPE_ALARM);
        // 加载系统默认铃声
        instance.loadDefaultSystemSound(context, SOUND_SYSTEM_DEFAULT);
        // 心电提示声音
        instance.loadAssetSound(context, SOUND_ECG_HEART_BEEP, "sounds/heart_beep.ogg");
        instance.loadAssetSound(context, SOUND_ECG_LEAD_OFF, "sounds/lead_off.ogg");
        // AI分析完成
        instance.loadAssetSound(context, SOUND_AI_ANALYSIS_COMPLETED, "sounds/ai_analysis_completed.mp3");
        // 数据上传完成
        instance.loadAssetSound(context, SOUND_DATA_UPLOADED, "sounds/data_uploaded.mp3");
        // 诊断完成
        instance.loadAssetSound(context, SOUND_ECG_DIAGNOSIS_COMPLETED, "sounds/diagnosis_completed.mp3");
    }

    /**
     * 资源销毁,释放资源
     */
    public void destroy() {
        release();
        // Clearing the instance lets the next getInstance build a new pool, since a released
        // SoundPool cannot be used again.
        instance = null;
    }

    /**
     * 设置铃声类型
     **/
    public SoundPoolHelper setRingtoneType(int ringtoneType) {
        NOW_RINGTONE_TYPE = ringtoneType;
        return this;
    }

    /**
     * load音频文件
     **/
    public SoundPoolHelper loadAssetSound(Context context, @NonNull String key, String assetPath) {
        // The budget is decremented before loading, so a failed open still uses a slot and leaves
        // the key unmapped.
        if (maxStream == 0)
            return this;
        maxStream--;
        //最后一个参数为priority，在当前版本中不起作用
        try {
            // openFd works only for assets stored uncompressed in the APK. An IOException is
            // printed and the key stays absent, which play tolerates.
            ringtoneIds.put(key, soundPool.load(context.getResources().getAssets().openFd(assetPath), 1));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * load音频文件
     **/
    public SoundPoolHelper loadResSound(Context context, @NonNull String key, @RawRes int rawId) {
        if (maxStream == 0)
            return this;
        maxStream--;
        //最后一个参数为priority，在当前版本中不起作用
        ringtoneIds.put(key, soundPool.load(context, rawId, 1));
        return this;
    }

    /**
     * load音频文件
     **/
    public SoundPoolHelper loadFileSound(Context context, @NonNull String key, @NonNull String filePath) {
        if (maxStream == 0)
            return this;
        maxStream--;
        //最后一个参数为priority，在当前版本中不起作用
        ringtoneIds.put(key, soundPool.load(filePath, 1));
        return this;
    }

    /**
     * load音频文件
     **/
    public SoundPoolHelper loadDefaultSystemSound(Context context, @NonNull String key) {
        if (maxStream == 0)
            return this;
        maxStream--;

        // A null uri or an empty path from ContentUriUtil still uses up the slot but registers no
        // key.
        Uri uri = getSystemDefaultRingtoneUri(context);
        if (null != uri) {
            String mediaPath = ContentUriUtil.getPath(context, uri);
            if (!TextUtils.isEmpty(mediaPath)) {
                //最后一个参数为priority，在当前版本中不起作用
                ringtoneIds.put(key, soundPool.load(mediaPath, 1));
            }
        }
        return this;
    }

    // 播放音频文件
    public void play(@NonNull String key, boolean loop) {
        // Keys that were never loaded, because they were skipped by the budget or failed, are
        // ignored here instead of passing a null id.
        if (ringtoneIds.containsKey(key)) {
            // Plays at full left and right volume, priority 1, normal rate 1. Loop -1 repeats
            // until stopped and 0 plays once.
            soundPool.play(ringtoneIds.get(key), 1, 1, 1, loop ? -1 : 0, 1);
        }
    }

    // 播放心电心跳声音
    public void playEcgHeartBeep() {
        play(SOUND_ECG_HEART_BEEP, false);
    }

    // 播放心电导联脱落声音
    public void playEcgLeadOff() {
        play(SOUND_ECG_LEAD_OFF, false);
    }

    // 播放AI分析完成声音
    public void playAiAnalysisCompleted() {
        play(SOUND_AI_ANALYSIS_COMPLETED, false);
    }

    // 播放数据上传完成声音
    public void playDataUploaded() {
        play(SOUND_DATA_UPLOADED, false);
    }
    // 播放诊断完成声音
    public void playDiagnosisCompleted() {
        play(SOUND_ECG_DIAGNOSIS_COMPLETED, false);
    }

    // 播放系统声音
    private void playDefaultSystem() {
        play(SOUND_SYSTEM_DEFAULT, false);
    }

    /**
     * release音频的资源
     */
    public void release() {
        if (null != soundPool) {
            soundPool.release();
        }
    }

    /**
     * 获取默认通知铃声的uri
     */
    private Uri getSystemDefaultRingtoneUri(Context context) {
        try {
            // Asks for the default notification sound. Any exception becomes null, which
            // loadDefaultSystemSound treats as nothing to load.
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } catch (Exception e) {
            return null;
        }
    }
}
