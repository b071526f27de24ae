/*
 * Stand-in for the native ECG filter library (libecgfilter) of
 * com.Valrofen.OmniEcg.jni.JniFilterNew: the real filter library can't be had. It reports the
 * version of the stand-in.
 */
#include <jni.h>

JNIEXPORT jintArray JNICALL Java_com_Valrofen_OmniEcg_jni_JniFilterNew_getAlgorithmVersion(JNIEnv *env, jobject thiz) {
    jint version[3] = {1, 0, 0};
    jintArray array = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, array, 0, 3, version);
    return array;
}
