/*
 * Stand-in for the native resampling library (libecgresample) of
 * com.Valrofen.OmniEcg.jni.JniResample: the real library can't be had. It resamples by linear
 * interpolation into the bean's resampleDataArray and sets the bean's dataLen.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_Valrofen_OmniEcg_jni_JniResample_resample(JNIEnv *env, jobject thiz, jfloatArray data,
        jint len, jint oldRate, jint newRate, jobject bean) {
    if (data == NULL || bean == NULL || oldRate <= 0 || newRate <= 0 || len <= 0) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, bean);
    jmethodID getArray = (*env)->GetMethodID(env, cls, "getResampleDataArray", "()[F");
    jmethodID setLen = (*env)->GetMethodID(env, cls, "setDataLen", "(I)V");
    if (getArray == NULL || setLen == NULL) {
        return;
    }
    jfloatArray out = (jfloatArray) (*env)->CallObjectMethod(env, bean, getArray);
    if (out == NULL) {
        return;
    }
    jsize outCap = (*env)->GetArrayLength(env, out);
    jsize inLen = (*env)->GetArrayLength(env, data);
    if (len > inLen) {
        len = inLen;
    }
    jfloat *in = (*env)->GetFloatArrayElements(env, data, NULL);
    jfloat *dst = (*env)->GetFloatArrayElements(env, out, NULL);
    jint n = (jint) ((long long) len * newRate / oldRate);
    if (n > outCap) {
        n = outCap;
    }
    for (jint i = 0; i < n; i++) {
        double pos = (double) i * oldRate / newRate;
        jint k = (jint) pos;
        double f = pos - k;
        dst[i] = (k + 1 < len) ? (jfloat) (in[k] * (1 - f) + in[k + 1] * f) : in[len - 1];
    }
    (*env)->ReleaseFloatArrayElements(env, out, dst, 0);
    (*env)->ReleaseFloatArrayElements(env, data, in, JNI_ABORT);
    (*env)->CallVoidMethod(env, bean, setLen, n);
}
