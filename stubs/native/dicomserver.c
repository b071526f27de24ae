/*
 * Stand-in for the native DICOM network library (libdicomserver) of
 * com.Valrofen.OmniEcg.jni.JniDicomNetWork: the real library and a DICOM peer can't be had. No
 * association can be made, so every worklist query and store test reports failure (0), the
 * worklist download callback is told so, and a store fails with -1 (the case list reads 0 as
 * stored, 1 as busy).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniDicomNetWork_newTestStoreFile(JNIEnv *env, jobject thiz, jstring ip, jstring port,
        jstring remoteTitle, jstring localTitle, jstring workName, jstring workAdd, jstring charType, jstring charset) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniDicomNetWork_newTestWorkList(JNIEnv *env, jobject thiz, jstring ip, jstring port,
        jstring remoteTitle, jstring localTitle, jstring workName, jstring workAdd, jstring charType, jstring charset) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID done = (*env)->GetMethodID(env, cls, "callback_downLoadWorkList", "(I)V");
    if (done != NULL) {
        (*env)->CallVoidMethod(env, thiz, done, 0);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniDicomNetWork_testStoreFile(JNIEnv *env, jobject thiz, jstring ip, jstring port,
        jstring remoteTitle, jstring localTitle, jstring workName) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_Valrofen_OmniEcg_jni_JniDicomNetWork_testWorklist(JNIEnv *env, jobject thiz, jstring ip, jstring port,
        jstring remoteTitle, jstring localTitle, jstring workName) {
    return 0;
}
