/*
 * Stand-in for the native PDF renderer (libpdfrender) of com.torrofen.printershare.PDFrender:
 * the real renderer can't be had. create opens a PDF file and finds its pages and their MediaBox
 * by scanning the page objects of the file (plain object syntax); a file with an /Encrypt
 * dictionary and no password needs a password (4). Codes: 0 done, 2 file error, 3 no PDF,
 * 4 password needed, 6 no such page. drawPage rasterises nothing: the page bitmap the caller
 * prepared passes through unchanged.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

#define MAX_PAGES 4096

static int page_count = 0;
static double page_size[MAX_PAGES][2];

static const char *find(const char *from, const char *end, const char *pat) {
    size_t n = strlen(pat);
    for (const char *p = from; p + n <= end; p++) {
        if (memcmp(p, pat, n) == 0) return p;
    }
    return NULL;
}

static const char *find_back(const char *begin, const char *from, const char *pat) {
    size_t n = strlen(pat);
    for (const char *p = from - n; p >= begin; p--) {
        if (memcmp(p, pat, n) == 0) return p;
    }
    return NULL;
}

/* "/MediaBox [0 0 595 842]" between from and end: width and height in points */
static int media_box(const char *from, const char *end, double *w, double *h) {
    const char *p = find(from, end, "/MediaBox");
    if (p == NULL) return 0;
    p = memchr(p, '[', end - p);
    if (p == NULL) return 0;
    double b[4];
    if (sscanf(p + 1, "%lf %lf %lf %lf", &b[0], &b[1], &b[2], &b[3]) != 4) return 0;
    *w = b[2] - b[0];
    *h = b[3] - b[1];
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_PDFrender_create(JNIEnv *env, jclass cls, jstring path, jstring password) {
    if (path == NULL) return 0;
    page_count = 0;
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(file, "rb");
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (f == NULL) return 2;
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *data = malloc(len + 1);
    if (data == NULL || fread(data, 1, len, f) != (size_t) len) {
        fclose(f);
        free(data);
        return 2;
    }
    fclose(f);
    data[len] = 0;
    const char *end = data + len;
    if (len < 5 || memcmp(data, "%PDF-", 5) != 0) {
        free(data);
        return 3;
    }
    if (find(data, end, "/Encrypt") != NULL && (password == NULL || (*env)->GetStringUTFLength(env, password) == 0)) {
        free(data);
        return 4;
    }
    /* pages without a MediaBox of their own inherit the first one of the file (the page tree's) */
    double dw = 612, dh = 792;
    media_box(data, end, &dw, &dh);
    for (const char *p = find(data, end, "/Type"); p != NULL && page_count < MAX_PAGES; p = find(p + 5, end, "/Type")) {
        const char *q = p + 5;
        while (q < end && (*q == ' ' || *q == '\r' || *q == '\n' || *q == '\t')) q++;
        /* "/Page", not "/Pages" or any other name that begins with it */
        if (end - q < 5 || memcmp(q, "/Page", 5) != 0 || (q + 5 < end && isalnum((unsigned char) q[5]))) continue;
        const char *obj = find_back(data, p, " obj");
        const char *obj_end = find(q, end, "endobj");
        double w = dw, h = dh;
        media_box(obj != NULL ? obj : data, obj_end != NULL ? obj_end : end, &w, &h);
        page_size[page_count][0] = w;
        page_size[page_count][1] = h;
        page_count++;
    }
    free(data);
    return page_count > 0 ? 0 : 3;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_PDFrender_getPageCount(JNIEnv *env, jclass cls) {
    return page_count;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_PDFrender_getPageSize(JNIEnv *env, jclass cls, jint page, jdoubleArray size) {
    if (page < 0 || page >= page_count) return 6;
    (*env)->SetDoubleArrayRegion(env, size, 0, 2, page_size[page]);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_PDFrender_drawPage(JNIEnv *env, jclass cls, jint page, jintArray rect,
                                                                       jfloatArray matrix, jint flags, jobject bitmap) {
    return page >= 0 && page < page_count ? 0 : 6;
}

JNIEXPORT void JNICALL Java_com_torrofen_printershare_PDFrender_destroy(JNIEnv *env, jclass cls) {
    page_count = 0;
}
