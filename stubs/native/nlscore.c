/*
 * Stand-in for the native scanner firmware file reader (libnlscore) of com.newland.core.Native:
 * the real reader and its firmware format can't be had. Every file is reported as carrying no
 * upgrade information (-6), so an upgrade stops before anything is sent.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_newland_core_Native_ImportBinFile(JNIEnv *env, jclass cls, jstring path) {
    return path == NULL ? -1 : -6;
}

JNIEXPORT jstring JNICALL Java_com_newland_core_Native_GetDevNameFromImportFile(JNIEnv *env, jclass cls) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_newland_core_Native_GetParam(JNIEnv *env, jclass cls, jint code, jobject status, jobject flag,
        jobject cmdCount, jobject packCount) {
    return -6;
}

JNIEXPORT jbyteArray JNICALL Java_com_newland_core_Native_GetPackCmd(JNIEnv *env, jclass cls, jint code, jint index) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_newland_core_Native_GetPackData(JNIEnv *env, jclass cls, jint code, jint index) {
    return NULL;
}
