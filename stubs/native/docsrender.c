/*
 * Stand-in for the native document renderer (libdocsrender) of com.torrofen.printershare.K2render:
 * the real renderer can't be had. It takes the fonts, the viewer and the resolution that
 * DocumentRenderer sets up and reports success (0); it renders nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_init(JNIEnv *env, jclass cls, jobjectArray argv) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_createViewer(JNIEnv *env, jclass cls, jstring prnName, jint memory) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_setDPI(JNIEnv *env, jclass cls, jint dpi) {
    return 0;
}
