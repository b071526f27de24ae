/*
 * Stand-in for the native DICOM writer (liblocal_dicom) of com.Valrofen.OmniEcg.jni.JniDicom: the
 * real library can't be had. It writes a plain DICOM Part 10 file (explicit VR little endian,
 * 12-lead ECG Waveform Storage) holding the patient's name and number, the text (rrStr and
 * txtAdd) as comments and the leads as one multiplexed 16-bit waveform. optionStr may carry
 * "sampleRate=<Hz>" (default 500).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct { unsigned char *p; size_t n, cap; } buf_t;

static void put(buf_t *b, const void *d, size_t n) {
    if (b->n + n > b->cap) {
        b->cap = (b->n + n) * 2 + 256;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, d, n);
    b->n += n;
}
static void u16(buf_t *b, unsigned v) { unsigned char c[2] = {v & 0xff, (v >> 8) & 0xff}; put(b, c, 2); }
static void u32(buf_t *b, unsigned long v) { unsigned char c[4] = {v & 0xff, (v >> 8) & 0xff, (v >> 16) & 0xff, (v >> 24) & 0xff}; put(b, c, 4); }

/* One element, explicit VR little endian; the value is padded to an even length. */
static void elem(buf_t *b, unsigned g, unsigned e, const char *vr, const void *v, size_t n) {
    int longForm = !strcmp(vr, "OB") || !strcmp(vr, "OW") || !strcmp(vr, "SQ") || !strcmp(vr, "UN") || !strcmp(vr, "UT");
    size_t len = n + (n & 1);
    u16(b, g); u16(b, e); put(b, vr, 2);
    if (longForm) { u16(b, 0); u32(b, len); } else { u16(b, len); }
    put(b, v, n);
    if (n & 1) { unsigned char pad = !strcmp(vr, "UI") || !strcmp(vr, "OB") ? 0 : ' '; put(b, &pad, 1); }
}
static void str(buf_t *b, unsigned g, unsigned e, const char *vr, const char *s) { elem(b, g, e, vr, s, strlen(s)); }

static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static char *call_string(JNIEnv *env, jobject o, const char *name) {
    if (o == NULL) return strdup("");
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, "()Ljava/lang/String;");
    if (m == NULL) { (*env)->ExceptionClear(env); return strdup(""); }
    return jstr(env, (jstring) (*env)->CallObjectMethod(env, o, m));
}

JNIEXPORT void JNICALL Java_com_Valrofen_OmniEcg_jni_JniDicom_creatDicomFile(JNIEnv *env, jobject thiz, jobject patient,
        jobjectArray leadData, jobject aiResult, jstring rrStr, jstring optionStr, jstring txtAdd, jstring outPath) {
    char *path = jstr(env, outPath), *option = jstr(env, optionStr), *rr = jstr(env, rrStr), *txt = jstr(env, txtAdd);
    char *name = call_string(env, patient, "getArchivesName"), *id = call_string(env, patient, "getPatientNumber");
    int rate = 500;
    char *p = strstr(option, "sampleRate=");
    if (p != NULL && atoi(p + 11) > 0) rate = atoi(p + 11);

    int channels = leadData == NULL ? 0 : (*env)->GetArrayLength(env, leadData);
    jsize samples = 0;
    jshort **rows = calloc(channels > 0 ? channels : 1, sizeof(jshort *));
    jshortArray *arrays = calloc(channels > 0 ? channels : 1, sizeof(jshortArray));
    for (int i = 0; i < channels; i++) {
        arrays[i] = (jshortArray) (*env)->GetObjectArrayElement(env, leadData, i);
        jsize n = arrays[i] == NULL ? 0 : (*env)->GetArrayLength(env, arrays[i]);
        if (i == 0 || n < samples) samples = n;
        rows[i] = arrays[i] == NULL ? NULL : (*env)->GetShortArrayElements(env, arrays[i], NULL);
    }

    char uid[64], study[64], series[64], rateStr[16];
    unsigned long now = (unsigned long) time(NULL);
    snprintf(uid, sizeof uid, "2.25.%lu%lu1", now, (unsigned long) clock());
    snprintf(study, sizeof study, "2.25.%lu%lu2", now, (unsigned long) clock());
    snprintf(series, sizeof series, "2.25.%lu%lu3", now, (unsigned long) clock());
    snprintf(rateStr, sizeof rateStr, "%d", rate);
    const char *sopClass = "1.2.840.10008.5.1.4.1.1.9.1.1";

    buf_t meta = {0}, ds = {0}, out = {0};
    unsigned char version[2] = {0, 1};
    elem(&meta, 0x0002, 0x0001, "OB", version, 2);
    str(&meta, 0x0002, 0x0002, "UI", sopClass);
    str(&meta, 0x0002, 0x0003, "UI", uid);
    str(&meta, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1");

    str(&ds, 0x0008, 0x0016, "UI", sopClass);
    str(&ds, 0x0008, 0x0018, "UI", uid);
    str(&ds, 0x0008, 0x0060, "CS", "ECG");
    str(&ds, 0x0010, 0x0010, "PN", name);
    str(&ds, 0x0010, 0x0020, "LO", id);
    str(&ds, 0x0020, 0x000D, "UI", study);
    str(&ds, 0x0020, 0x000E, "UI", series);
    size_t commentLen = strlen(rr) + strlen(txt) + 2;
    char *comment = malloc(commentLen);
    snprintf(comment, commentLen, "%s%s%s", rr, (*rr && *txt) ? "\n" : "", txt);
    str(&ds, 0x0020, 0x4000, "LT", comment);
    /* Waveform Sequence, one item, undefined lengths. */
    u16(&ds, 0x5400); u16(&ds, 0x0100); put(&ds, "SQ", 2); u16(&ds, 0); u32(&ds, 0xFFFFFFFFUL);
    u16(&ds, 0xFFFE); u16(&ds, 0xE000); u32(&ds, 0xFFFFFFFFUL);
    unsigned char us[2] = {channels & 0xff, (channels >> 8) & 0xff};
    elem(&ds, 0x003A, 0x0005, "US", us, 2);
    unsigned char ul[4] = {samples & 0xff, (samples >> 8) & 0xff, (samples >> 16) & 0xff, (samples >> 24) & 0xff};
    elem(&ds, 0x003A, 0x0010, "UL", ul, 4);
    str(&ds, 0x003A, 0x001A, "DS", rateStr);
    unsigned char bits[2] = {16, 0};
    elem(&ds, 0x5400, 0x1004, "US", bits, 2);
    str(&ds, 0x5400, 0x1006, "CS", "SS");
    size_t dataLen = (size_t) channels * samples * 2;
    u16(&ds, 0x5400); u16(&ds, 0x1010); put(&ds, "OW", 2); u16(&ds, 0); u32(&ds, dataLen);
    for (jsize s = 0; s < samples; s++)
        for (int c = 0; c < channels; c++) u16(&ds, rows[c] == NULL ? 0 : (unsigned short) rows[c][s]);
    u16(&ds, 0xFFFE); u16(&ds, 0xE00D); u32(&ds, 0);
    u16(&ds, 0xFFFE); u16(&ds, 0xE0DD); u32(&ds, 0);

    unsigned char preamble[128] = {0};
    put(&out, preamble, 128);
    put(&out, "DICM", 4);
    unsigned char glen[4] = {meta.n & 0xff, (meta.n >> 8) & 0xff, (meta.n >> 16) & 0xff, (meta.n >> 24) & 0xff};
    elem(&out, 0x0002, 0x0000, "UL", glen, 4);
    put(&out, meta.p, meta.n);
    put(&out, ds.p, ds.n);

    FILE *f = fopen(path, "wb");
    if (f != NULL) {
        fwrite(out.p, 1, out.n, f);
        fclose(f);
    }
    for (int i = 0; i < channels; i++) {
        if (rows[i] != NULL) (*env)->ReleaseShortArrayElements(env, arrays[i], rows[i], JNI_ABORT);
    }
    free(rows); free(arrays); free(meta.p); free(ds.p); free(out.p); free(comment);
    free(path); free(option); free(rr); free(txt); free(name); free(id);
}
