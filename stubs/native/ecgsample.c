/*
 * Stand-in for the serial-port library of the acquisition board and the dock's thermal printer
 * (libecgsample, loaded by com.Valrofen.OmniEcg.jni.JniSample). There is no board here: the
 * stand-in plays the synthetic ECG of the CSV file that com.ralravia.Constants names
 * (MIT_CSV_FILE_PATH: 1000 samples/s, leads I, II, V1..V6 in microvolts) in a loop, in packets
 * at the board's real rate, with every electrode connected and no pacemaker pulse. The printer
 * answers every command with a healthy status: paper present, door closed, empty buffer, mains
 * and dock power on.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define CSV_CHANNELS 8
#define SAMPLE_RATE 1000
#define UV_PER_COUNT 0.9536

static short *csv_data;          /* CSV_CHANNELS values a sample, in board counts */
static int csv_len;
static int csv_pos;
static int channel_num = 10;     /* rows a packet: channels, pace row, lead-off row */
static int packet_samples = 40;  /* normal packet rate: 25 packets/s */
static volatile int running;
static long long next_ns;
static int printer_run;

static long long now_ns(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

static void load_csv(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "com/ralravia/Constants");
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jfieldID fid = (*env)->GetStaticFieldID(env, cls, "MIT_CSV_FILE_PATH", "Ljava/lang/String;");
    jstring jpath = (jstring) (*env)->GetStaticObjectField(env, cls, fid);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (f == NULL) {
        return;
    }
    char line[256];
    int cap = 0;
    while (fgets(line, sizeof line, f)) {
        int v[CSV_CHANNELS];
        if (sscanf(line, "%d,%d,%d,%d,%d,%d,%d,%d", &v[0], &v[1], &v[2], &v[3], &v[4], &v[5], &v[6], &v[7]) != CSV_CHANNELS) {
            continue; /* header or blank line */
        }
        if (csv_len == cap) {
            cap = cap ? cap * 2 : 4096;
            csv_data = realloc(csv_data, (size_t) cap * CSV_CHANNELS * sizeof(short));
        }
        for (int c = 0; c < CSV_CHANNELS; c++) {
            csv_data[csv_len * CSV_CHANNELS + c] = (short) (v[c] / UV_PER_COUNT);
        }
        csv_len++;
    }
    fclose(f);
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_sampleInit(JNIEnv *env, jobject obj, jint num) {
    channel_num = num;
    if (csv_data == NULL) {
        load_csv(env);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_sampleStart(JNIEnv *env, jobject obj) {
    next_ns = now_ns();
    running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_sampleStop(JNIEnv *env, jobject obj) {
    running = 0;
    return 0;
}

/* Value of channel row r at CSV sample s. 18-lead boards add V7..V9 and V3R..V5R, made here from
 * V4..V6 and the mirrored V1..V3. */
static short channel_value(int r, int s) {
    if (csv_len == 0) {
        return 0;
    }
    const short *v = &csv_data[s * CSV_CHANNELS];
    if (r < CSV_CHANNELS) {
        return v[r];
    }
    if (r < CSV_CHANNELS + 3) {
        return (short) (v[r - 3] * 3 / 5);   /* V7..V9 from V4..V6 */
    }
    return (short) (-v[r - 9] / 2);          /* V3R..V5R from V1..V3 */
}

JNIEXPORT jobjectArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_sampleRead(JNIEnv *env, jobject obj) {
    if (!running) {
        return NULL;
    }
    int n = packet_samples;
    long long now = now_ns();
    if (next_ns < now - 1000000000LL) {
        next_ns = now; /* the reader was away for a while: no burst of old packets */
    }
    next_ns += (long long) n * 1000000000LL / SAMPLE_RATE;
    if (next_ns > now) {
        struct timespec ts = {(time_t) ((next_ns - now) / 1000000000LL), (long) ((next_ns - now) % 1000000000LL)};
        nanosleep(&ts, NULL);
    }
    if (!running) {
        return NULL;
    }
    jclass rowClass = (*env)->FindClass(env, "[S");
    jobjectArray rows = (*env)->NewObjectArray(env, channel_num, rowClass, NULL);
    short *buf = calloc((size_t) n, sizeof(short));
    for (int r = 0; r < channel_num; r++) {
        if (r < channel_num - 2) {
            for (int i = 0; i < n; i++) {
                buf[i] = channel_value(r, csv_len ? (csv_pos + i) % csv_len : 0);
            }
        } else {
            memset(buf, 0, (size_t) n * sizeof(short)); /* no pace pulse, no electrode off */
        }
        jshortArray row = (*env)->NewShortArray(env, n);
        (*env)->SetShortArrayRegion(env, row, 0, n, buf);
        (*env)->SetObjectArrayElement(env, rows, r, row);
        (*env)->DeleteLocalRef(env, row);
    }
    free(buf);
    if (csv_len) {
        csv_pos = (csv_pos + n) % csv_len;
    }
    return rows;
}

JNIEXPORT void JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_sendSampleFrequencyNormal(JNIEnv *env, jobject obj) {
    packet_samples = 40;
}

JNIEXPORT void JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_sendSampleFrequencyHigh(JNIEnv *env, jobject obj) {
    packet_samples = 20;
}

JNIEXPORT void JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_startSaveSerialData(JNIEnv *env, jobject obj) {
}

JNIEXPORT void JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_stopSaveSerialData(JNIEnv *env, jobject obj) {
}

/* 16-byte printer status frame: 0x7F 0x82, length, then run, paper sensors (0, 0: paper, no
 * black label), door, head temperature, buffered columns, ac, dc, battery (1600: about 14.2 V),
 * and the low byte of the sum of the other bytes. */
static jbyteArray printer_status(JNIEnv *env) {
    jbyte r[16] = {0x7f, (jbyte) 0x82, 0x10, 0, 1, (jbyte) printer_run, 0, 0, 0, 0, 0, 1, 1, (jbyte) (1600 & 0xff), (jbyte) (1600 >> 8), 0};
    int sum = 0;
    for (int i = 0; i < 15; i++) {
        sum += r[i];
    }
    r[15] = (jbyte) (sum & 0xff);
    jbyteArray out = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, out, 0, 16, r);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_PrinterSerialCMD(JNIEnv *env, jobject obj, jbyteArray cmd, jint len) {
    jbyte head[8] = {0};
    int n = (*env)->GetArrayLength(env, cmd);
    (*env)->GetByteArrayRegion(env, cmd, 0, n < 8 ? n : 8, head);
    /* setting frame (7F 81 .. byte 4 = 0): byte 7 starts (1) or stops (0) the paper */
    if (n >= 8 && head[0] == 0x7f && (head[1] & 0xff) == 0x81 && head[4] == 0) {
        printer_run = head[7] ? 1 : 0;
    }
    return printer_status(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_PrinterEcode(JNIEnv *env, jobject obj, jbyteArray data, jint readInd) {
    int n = (*env)->GetArrayLength(env, data);
    int colBytes = readInd > 0 ? n / readInd : n;
    int cols = colBytes > 0 ? 500 / colBytes : 0; /* no compression: as many columns as fit */
    if (cols > readInd) {
        cols = readInd;
    }
    if (cols < 1) {
        cols = 1;
    }
    int payload = cols * colBytes > n ? n : cols * colBytes;
    if (payload > 500) {
        payload = 500;
    }
    jbyteArray out = (*env)->NewByteArray(env, 8 + payload);
    jbyte count[4] = {(jbyte) cols, (jbyte) (cols >> 8), (jbyte) (cols >> 16), (jbyte) (cols >> 24)};
    (*env)->SetByteArrayRegion(env, out, 0, 4, count);
    jbyte *src = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 8, payload, src);
    (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_testPrinterSerialCMD(JNIEnv *env, jobject obj) {
    return printer_status(env);
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_SerialSendUpgradeFile(JNIEnv *env, jobject obj, jchar page, jcharArray pageData) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_queryUpgrade(JNIEnv *env, jobject obj) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_SerialDataOverview(JNIEnv *env, jobject obj, jchar totalPage) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniSample_stopSerialCollection(JNIEnv *env, jobject obj) {
    return 1;
}
