/*
 * Stand-in for the native traditional ECG analysis library (libecganalysis) of
 * com.Valrofen.OmniEcg.jni.JniTraditionalAnalysis: the real analysis can't be had. It reports no
 * finding: no measurement (all values 0), no Minnesota code, and an RR analysis that only knows
 * the measurement time and found no RR interval.
 */
#include <jni.h>

#define MEASURE_COUNT 13
#define RR_COUNT 18

JNIEXPORT void JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_readEcgConfig(JNIEnv *env, jobject thiz, jstring conf) {
}

JNIEXPORT jshortArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_analysisMeasure(JNIEnv *env, jobject thiz,
        jobjectArray leadData, jint sampleRate, jint age, jint sex) {
    if (leadData == NULL || sampleRate <= 0) {
        return NULL;
    }
    return (*env)->NewShortArray(env, MEASURE_COUNT);
}

JNIEXPORT jobjectArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_getMinnesotaCodes(JNIEnv *env, jobject thiz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jdoubleArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_analysisRR(JNIEnv *env, jobject thiz,
        jshortArray leadData, jint sampleRate) {
    jdoubleArray result = (*env)->NewDoubleArray(env, RR_COUNT);
    if (leadData != NULL && sampleRate > 0) {
        jdouble seconds = (jdouble) ((*env)->GetArrayLength(env, leadData) / sampleRate);
        (*env)->SetDoubleArrayRegion(env, result, 0, 1, &seconds);
    }
    return result;
}

JNIEXPORT jdoubleArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniTraditionalAnalysis_getRRIntervals(JNIEnv *env, jobject thiz) {
    return (*env)->NewDoubleArray(env, 0);
}
