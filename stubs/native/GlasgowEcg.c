/*
 * Stand-in for the native Glasgow ECG interpretation library (libGlasgowEcg) of
 * com.garmevex.gri.GarmeVex and GriBuildInfo: the real interpretation can't be had. It finds no
 * statement and measures nothing: the measurement matrices keep their GRI_UNDEFINED values, no
 * beat is found, the representative beats stay zero, and each lead's baseline corrected copy is
 * its samples unchanged. Its version reads "0.0.0-stub".
 */
#include <jni.h>

#define E_GRI_OK          0
#define E_PROC_BADPARAM   1
#define E_PROC_JAVAFIELD  4
#define GRI_MAX_ECG_LEADS 15

static jobject getObject(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (*env)->GetObjectField(env, obj, id);
}

JNIEXPORT jlong JNICALL Java_com_garmevex_gri_GarmeVex_jGriAnalysed(JNIEnv *env, jobject thiz) {
    jobject ecgInfo = getObject(env, thiz, "ecgInfo", "Lcom/garmevex/gri/EcgInfo;");
    jobjectArray leads = (jobjectArray) getObject(env, thiz, "ecgLeads", "[Lcom/garmevex/gri/EcgLead;");
    jobject beatInfo = getObject(env, thiz, "beatInfo", "Lcom/garmevex/gri/BeatInfo;");
    if (ecgInfo == NULL || leads == NULL || beatInfo == NULL) {
        return E_PROC_JAVAFIELD;
    }
    jfieldID numberOfLeadsId = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, ecgInfo), "NumberOfLeads", "S");
    jfieldID beatsId = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, beatInfo), "NumberOfBeats", "S");
    if (numberOfLeadsId == NULL || beatsId == NULL) {
        (*env)->ExceptionClear(env);
        return E_PROC_JAVAFIELD;
    }
    jshort numberOfLeads = (*env)->GetShortField(env, ecgInfo, numberOfLeadsId);
    if (numberOfLeads < 1 || numberOfLeads > GRI_MAX_ECG_LEADS || numberOfLeads > (*env)->GetArrayLength(env, leads)) {
        return E_PROC_BADPARAM;
    }
    for (jint l = 0; l < numberOfLeads; l++) {
        jobject lead = (*env)->GetObjectArrayElement(env, leads, l);
        jshortArray intLead = (jshortArray) getObject(env, lead, "IntLead", "[S");
        jfloatArray corrected = (jfloatArray) getObject(env, lead, "BaselineCorrected", "[F");
        if (intLead == NULL || corrected == NULL) {
            return E_PROC_JAVAFIELD;
        }
        jsize n = (*env)->GetArrayLength(env, intLead);
        if ((*env)->GetArrayLength(env, corrected) < n) {
            n = (*env)->GetArrayLength(env, corrected);
        }
        jshort *in = (*env)->GetShortArrayElements(env, intLead, NULL);
        jfloat *out = (*env)->GetFloatArrayElements(env, corrected, NULL);
        for (jsize i = 0; i < n; i++) {
            out[i] = (jfloat) in[i];
        }
        (*env)->ReleaseFloatArrayElements(env, corrected, out, 0);
        (*env)->ReleaseShortArrayElements(env, intLead, in, JNI_ABORT);
        (*env)->DeleteLocalRef(env, lead);
    }
    (*env)->SetShortField(env, beatInfo, beatsId, 0);
    return E_GRI_OK;
}

JNIEXPORT void JNICALL Java_com_garmevex_gri_GriBuildInfo_jGetBuildInfo(JNIEnv *env, jobject thiz) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "Version", "Ljava/lang/String;");
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetObjectField(env, thiz, id, (*env)->NewStringUTF(env, "0.0.0-stub"));
}
