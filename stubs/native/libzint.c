/*
 * Stand-in for the badge service's barcode library (libzint, loaded as System.loadLibrary("libzint")
 * by com.elmeno.badgeservice.BadgeService), which can't be had. It draws the same codes through
 * ZXing (com.google.zxing, on the app's class path) and hands them back as a BmpData: RGB bytes,
 * black modules on white, 4 pixels a module, a 2-module white border.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SCALE 4
#define BORDER 2
#define BAR_HEIGHT 50

static jobject encode(JNIEnv *env, jstring content, const char *format, jint barHeight) {
    if (content == NULL) {
        return NULL;
    }
    jclass writerClass = (*env)->FindClass(env, "com/google/zxing/MultiFormatWriter");
    jclass formatClass = (*env)->FindClass(env, "com/google/zxing/BarcodeFormat");
    jclass matrixClass = (*env)->FindClass(env, "com/google/zxing/common/BitMatrix");
    jclass dataClass = (*env)->FindClass(env, "com/elmeno/badgeservice/BmpData");
    if (writerClass == NULL || formatClass == NULL || matrixClass == NULL || dataClass == NULL) {
        return NULL;
    }
    jobject barcodeFormat = (*env)->GetStaticObjectField(env, formatClass,
            (*env)->GetStaticFieldID(env, formatClass, format, "Lcom/google/zxing/BarcodeFormat;"));
    jobject writer = (*env)->NewObject(env, writerClass, (*env)->GetMethodID(env, writerClass, "<init>", "()V"));
    jmethodID encodeMethod = (*env)->GetMethodID(env, writerClass, "encode",
            "(Ljava/lang/String;Lcom/google/zxing/BarcodeFormat;II)Lcom/google/zxing/common/BitMatrix;");
    jobject matrix = (*env)->CallObjectMethod(env, writer, encodeMethod, content, barcodeFormat, 0, barHeight);
    if ((*env)->ExceptionCheck(env) || matrix == NULL) {
        /* content the format can't hold: no picture, as the library gives none */
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jint modulesWide = (*env)->CallIntMethod(env, matrix, (*env)->GetMethodID(env, matrixClass, "getWidth", "()I"));
    jint modulesHigh = (*env)->CallIntMethod(env, matrix, (*env)->GetMethodID(env, matrixClass, "getHeight", "()I"));
    jmethodID getMethod = (*env)->GetMethodID(env, matrixClass, "get", "(II)Z");

    jint width = (modulesWide + 2 * BORDER) * SCALE;
    jint height = (modulesHigh + 2 * BORDER) * SCALE;
    size_t size = (size_t) width * height * 3;
    jbyte *rgb = malloc(size);
    if (rgb == NULL) {
        return NULL;
    }
    memset(rgb, 0xFF, size);
    for (jint y = 0; y < modulesHigh; y++) {
        for (jint x = 0; x < modulesWide; x++) {
            if (!(*env)->CallBooleanMethod(env, matrix, getMethod, x, y)) {
                continue;
            }
            for (jint dy = 0; dy < SCALE; dy++) {
                jbyte *row = rgb + ((size_t) ((y + BORDER) * SCALE + dy) * width + (size_t) (x + BORDER) * SCALE) * 3;
                memset(row, 0, SCALE * 3);
            }
        }
    }
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) size);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) size, rgb);
    free(rgb);

    jobject data = (*env)->NewObject(env, dataClass, (*env)->GetMethodID(env, dataClass, "<init>", "()V"));
    (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, dataClass, "bmp", "[B"), bytes);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, dataClass, "width", "I"), width);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, dataClass, "height", "I"), height);
    return data;
}

JNIEXPORT void JNICALL Java_com_elmeno_badgeservice_BadgeService_init(JNIEnv *env, jclass cls) {
    /* nothing to set up */
}

JNIEXPORT jobject JNICALL Java_com_elmeno_badgeservice_BadgeService_generateDmCodeFromJNI(JNIEnv *env, jclass cls, jstring content) {
    return encode(env, content, "DATA_MATRIX", 0);
}

JNIEXPORT jobject JNICALL Java_com_elmeno_badgeservice_BadgeService_generateQRCodeFromJNI(JNIEnv *env, jclass cls, jstring content) {
    return encode(env, content, "QR_CODE", 0);
}

JNIEXPORT jobject JNICALL Java_com_elmeno_badgeservice_BadgeService_generateCode128CodeFromJNI(JNIEnv *env, jclass cls, jstring id) {
    return encode(env, id, "CODE_128", BAR_HEIGHT);
}
