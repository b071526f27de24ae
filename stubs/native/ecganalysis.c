/*
 * Stand-in for the native traditional ECG analysis library (libecganalysis) of
 * com.Valrofen.OmniEcg.jni.JniTraditionalAnalysis: the real analysis can't be had. It finds the R
 * peaks of one lead (lead II of analysisMeasure, the lead handed to analysisRR) and computes from
 * them the heart rate (MEASURE_HR), the RR intervals and the time-domain RR values: mean, max and
 * min RR, SDNN, RMSSD, SDANN and ASDNN (5 min segments), TINN, NN50 and pNN50. Everything else
 * stays 0: the other measurements (PR, QRS, QT/QTc, P wave, axes, RV5/RV6, SV1/SV2), the
 * frequency-domain values (ULF, VLF, LF, HF, LF norm, HF norm, LF/HF), and no Minnesota code.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define MEASURE_COUNT 13
#define RR_COUNT 18
#define SEGMENT_MS 300000.0 /* SDANN and ASDNN segments */
#define TINN_BIN_MS 7.8125  /* TINN histogram bins: 1/128 s */
#define TINN_MAX_BINS 512

static double *rr;          /* the RR intervals (ms) of the last analysisRR */
static int rr_count;

static int compare_int(const void *a, const void *b) {
    return *(const int *) a - *(const int *) b;
}

/*
 * The RR intervals (ms) of a lead. A beat begins where the slope |x[i+1] - x[i-1]| passes half
 * the median of its maxima over 2 s windows, 250 ms or more after the last R peak; its R peak is
 * the sample within the next 100 ms that lies farthest from the level 40 ms before.
 */
static double *find_rr(const jshort *x, int n, int rate, int *count) {
    int win = 2 * rate, windows = (n + win - 1) / win, *maxima = calloc(windows + 1, sizeof(int));
    for (int i = 1; i + 1 < n; i++) {
        int s = abs(x[i + 1] - x[i - 1]);
        if (s > maxima[i / win]) {
            maxima[i / win] = s;
        }
    }
    qsort(maxima, windows, sizeof(int), compare_int);
    int threshold = maxima[windows / 2] / 2, last = -1;
    free(maxima);
    double *out = malloc(sizeof(double) * (n / (rate / 4 + 1) + 1));
    *count = 0;
    for (int i = 1; threshold > 0 && i + 1 < n; i++) {
        if (abs(x[i + 1] - x[i - 1]) <= threshold) {
            continue;
        }
        int base = x[i > rate / 25 ? i - rate / 25 : 0], peak = i;
        for (int j = i; j < n && j < i + rate / 10; j++) {
            if (abs(x[j] - base) > abs(x[peak] - base)) {
                peak = j;
            }
        }
        if (last >= 0) {
            out[(*count)++] = (peak - last) * 1000.0 / rate;
        }
        last = peak;
        i = peak + rate / 4;
    }
    return out;
}

static double sd(double sum, double sumsq, int n) {
    return n > 1 ? sqrt(fmax(0, (sumsq - sum * sum / n) / (n - 1))) : 0;
}

/* The foot of the side (dir -1: left, 1: right) of the triangle over the histogram h that fits it best. */
static int fit_side(const int *h, int bins, int mode, int dir) {
    int best_end = mode + dir;
    double best = -1;
    for (int end = mode + dir; end >= -1 && end <= bins; end += dir) {
        double e = 0;
        for (int b = mode + dir; b >= 0 && b < bins; b += dir) {
            double q = (b - end) * dir >= 0 ? 0 : h[mode] * (double) (end - b) / (end - mode);
            e += (h[b] - q) * (h[b] - q);
        }
        if (best < 0 || e < best) {
            best = e;
            best_end = end;
        }
    }
    return best_end;
}

/*
 * TINN: the base width (ms) of the triangle that fits the histogram of the RR intervals best (least
 * squares; each side fits on its own). Intervals over 4 s past the shortest fall into the last bin.
 */
static double tinn(double min, double max) {
    int bins = (int) fmin((max - min) / TINN_BIN_MS + 1, TINN_MAX_BINS), *h = calloc(bins, sizeof(int)), mode = 0;
    for (int i = 0; i < rr_count; i++) {
        h[(int) fmin((rr[i] - min) / TINN_BIN_MS, bins - 1)]++;
    }
    for (int b = 0; b < bins; b++) {
        mode = h[b] > h[mode] ? b : mode;
    }
    double width = (fit_side(h, bins, mode, 1) - fit_side(h, bins, mode, -1)) * TINN_BIN_MS;
    free(h);
    return width;
}

JNIEXPORT void JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_readEcgConfig(JNIEnv *env, jobject thiz, jstring conf) {
}

JNIEXPORT jshortArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_analysisMeasure(JNIEnv *env, jobject thiz,
        jobjectArray leadData, jint sampleRate, jint age, jint sex) {
    if (leadData == NULL || sampleRate <= 0) {
        return NULL;
    }
    jshort measure[MEASURE_COUNT] = {0};
    int rows = (*env)->GetArrayLength(env, leadData), count = 0;
    jshortArray lead = rows > 0 ? (*env)->GetObjectArrayElement(env, leadData, rows > 1 ? 1 : 0) : NULL;
    if (lead != NULL) {
        jshort *x = (*env)->GetShortArrayElements(env, lead, NULL);
        double *found = find_rr(x, (*env)->GetArrayLength(env, lead), sampleRate, &count), sum = 0;
        (*env)->ReleaseShortArrayElements(env, lead, x, JNI_ABORT);
        for (int i = 0; i < count; i++) {
            sum += found[i];
        }
        measure[0] = count > 0 ? (jshort) lround(60000.0 * count / sum) : 0;
        free(found);
    }
    jshortArray result = (*env)->NewShortArray(env, MEASURE_COUNT);
    (*env)->SetShortArrayRegion(env, result, 0, MEASURE_COUNT, measure);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_getMinnesotaCodes(JNIEnv *env, jobject thiz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jdoubleArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_analysisRR(JNIEnv *env, jobject thiz,
        jshortArray leadData, jint sampleRate) {
    jdouble v[RR_COUNT] = {0};
    rr_count = 0;
    if (leadData != NULL && sampleRate > 0) {
        int n = (*env)->GetArrayLength(env, leadData);
        jshort *x = (*env)->GetShortArrayElements(env, leadData, NULL);
        free(rr);
        rr = find_rr(x, n, sampleRate, &rr_count);
        (*env)->ReleaseShortArrayElements(env, leadData, x, JNI_ABORT);
        v[0] = n / sampleRate;
    }
    if (rr_count > 0) {
        double sum = 0, sumsq = 0, diffsq = 0, min = rr[0], max = rr[0], t = 0, seg_sum = 0, seg_sq = 0;
        double mean_sum = 0, mean_sq = 0, sd_sum = 0;
        int nn50 = 0, seg_n = 0, segments = 0;
        for (int i = 0; i < rr_count; i++) {
            sum += rr[i];
            sumsq += rr[i] * rr[i];
            min = fmin(min, rr[i]);
            max = fmax(max, rr[i]);
            if (i > 0) {
                diffsq += (rr[i] - rr[i - 1]) * (rr[i] - rr[i - 1]);
                nn50 += fabs(rr[i] - rr[i - 1]) > 50;
            }
            t += rr[i];
            seg_sum += rr[i];
            seg_sq += rr[i] * rr[i];
            seg_n++;
            if (i + 1 == rr_count || (int) ((t + rr[i + 1]) / SEGMENT_MS) > (int) (t / SEGMENT_MS)) {
                mean_sum += seg_sum / seg_n;
                mean_sq += (seg_sum / seg_n) * (seg_sum / seg_n);
                sd_sum += sd(seg_sum, seg_sq, seg_n);
                segments++;
                seg_sum = seg_sq = seg_n = 0;
            }
        }
        v[1] = sum / rr_count;
        v[2] = max;
        v[3] = min;
        v[4] = sd(sum, sumsq, rr_count);
        v[5] = rr_count > 1 ? sqrt(diffsq / (rr_count - 1)) : 0;
        v[6] = sd(mean_sum, mean_sq, segments);
        v[7] = tinn(min, max);
        v[8] = sd_sum / segments;
        v[16] = nn50;
        v[17] = rr_count > 1 ? 100.0 * nn50 / (rr_count - 1) : 0;
    }
    jdoubleArray result = (*env)->NewDoubleArray(env, RR_COUNT);
    (*env)->SetDoubleArrayRegion(env, result, 0, RR_COUNT, v);
    return result;
}

JNIEXPORT jdoubleArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_getRRIntervals(JNIEnv *env, jobject thiz) {
    jdoubleArray result = (*env)->NewDoubleArray(env, rr_count);
    (*env)->SetDoubleArrayRegion(env, result, 0, rr_count, rr);
    return result;
}
