/*
 * Stand-in for the ID card / social security card reader library (libidcardreader, loaded by
 * com.brilavex.JniCommonInterface). No reader is attached here: opening fails, no card is ever
 * found and every read reports "no card".
 */
#include <jni.h>
#include <string.h>

#define NO_DEVICE (-1)
#define NO_CARD 0x80

JNIEXPORT jlong JNICALL Java_com_brilavex_JniCommonInterface_OpenDevice(JNIEnv *env, jclass cls, jstring type, jstring id, jstring param) {
    return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_com_brilavex_JniCommonInterface_CloseDevice(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brilavex_JniCommonInterface_SsseReadCard(JNIEnv *env, jclass cls, jint type, jbyteArray baseInfo, jbyteArray errMsg) {
    const char *msg = "no card";
    jsize n = (*env)->GetArrayLength(env, errMsg);
    jsize len = (jsize) strlen(msg) < n ? (jsize) strlen(msg) : n;
    (*env)->SetByteArrayRegion(env, errMsg, 0, len, (const jbyte *) msg);
    return NO_CARD;
}

JNIEXPORT jint JNICALL Java_com_brilavex_JniCommonInterface_IdFindCard(JNIEnv *env, jclass cls) {
    return NO_CARD;
}

JNIEXPORT jint JNICALL Java_com_brilavex_JniCommonInterface_SdtReadCard(JNIEnv *env, jclass cls, jbyte cmd, jbyte mode, jbyteArray msg, jint flag) {
    return NO_CARD;
}
