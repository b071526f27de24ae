/*
 * Stand-in for the native ID card OCR engine (libidcardocr) of com.ym.idcard.reg.NativeOcr: the
 * real engine can't be had. It recognises nothing: no result, no image handles.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_ym_idcard_reg_NativeOcr_GetResult(JNIEnv *env, jobject thiz, jbyteArray result, jint len) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ym_idcard_reg_NativeOcr_RecYuvImg(JNIEnv *env, jobject thiz, jbyteArray yuv, jint width, jint height,
        jintArray rect, jbyteArray result) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_ym_idcard_reg_NativeOcr_DupImage(JNIEnv *env, jobject thiz, jlong handle, jintArray info) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_ym_idcard_reg_NativeOcr_GetHeadInfo(JNIEnv *env, jobject thiz, jintArray head) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_ym_idcard_reg_NativeOcr_ClearAll(JNIEnv *env, jobject thiz, jint count) {
}

JNIEXPORT void JNICALL Java_com_ym_idcard_reg_NativeOcr_SaveImage(JNIEnv *env, jobject thiz, jlong handle, jbyteArray path) {
}
