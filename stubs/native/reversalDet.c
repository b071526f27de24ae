/*
 * Stand-in for the native lead reversal detection library (libreversalDet) of
 * com.example.reversaldet.JniReversalDet: the real library can't be had. It finds no reversal
 * (returns 0; 1 would mean a reversal).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_example_reversaldet_JniReversalDet_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "reversalDet stand-in");
}

JNIEXPORT jint JNICALL Java_com_example_reversaldet_JniReversalDet_reversalDet(JNIEnv *env, jobject thiz, jintArray input, jint r, jint len) {
    return 0;
}
