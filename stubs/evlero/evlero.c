/*
 * Stand-in for the native evlero engine (libevlero.so), which can't be had here.
 * Implements every native method of com.evlero.evleroJNI in plain C. It keeps its objects on the
 * heap, keeps the bytes given to OFDConv.Open, counts the page content parts of the opened OFD
 * package (Doc_N/Pages/Page_N/Content.xml entry names), sizes pages as A4 at the given dpi and
 * renders them as blank BMP images. It converts nothing: the conversions answer null.
 * Module.Unlock is a licence check and always refuses.
 * Built by the 002_evlero Maven build (gcc -shared -fPIC).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define UNLOCK_REFUSED 1
#define OPEN_NO_DATA 1
#define OPEN_NOT_PACKAGE 2
#define A4_WIDTH_MM 210.0
#define A4_HEIGHT_MM 297.0

typedef struct {
    int reserved;
} Module;

/* EDObj is the first member of the derived objects, so an upcast keeps the address. */
typedef struct {
    void *handle;
    void *module;
    int index;
} EDObj;

typedef struct {
    EDObj base;
    void *_impl;
    int _process;
    unsigned char *data;
    int len;
    int pages;
} OFDConv;

typedef struct {
    EDObj base;
    void *_impl;
    int _process;
} PDFConv;

#define PTR(type, p) ((type *) (intptr_t) (p))
#define ADDR(p) ((jlong) (intptr_t) (p))

/* ---- Module ---- */

JNIEXPORT jlong JNICALL Java_com_evlero_evleroJNI_new_1Module(JNIEnv *env, jclass cls) {
    return ADDR(calloc(1, sizeof(Module)));
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_delete_1Module(JNIEnv *env, jclass cls, jlong p) {
    free(PTR(Module, p));
}

JNIEXPORT jint JNICALL Java_com_evlero_evleroJNI_Module_1Unlock(JNIEnv *env, jclass cls, jlong p, jobject self,
        jstring appId, jstring key) {
    return UNLOCK_REFUSED;
}

/* ---- EDObj ---- */

JNIEXPORT jlong JNICALL Java_com_evlero_evleroJNI_EDObj_1Handle(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return ADDR(PTR(EDObj, p)->handle);
}

JNIEXPORT jlong JNICALL Java_com_evlero_evleroJNI_new_1EDObj(JNIEnv *env, jclass cls, jlong other, jobject otherObj) {
    EDObj *obj;
    if (other == 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "EDObj const & reference is null");
        return 0;
    }
    obj = malloc(sizeof(EDObj));
    *obj = *PTR(EDObj, other);
    return ADDR(obj);
}

JNIEXPORT jboolean JNICALL Java_com_evlero_evleroJNI_EDObj_1ValidHandle(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return PTR(EDObj, p)->handle != NULL;
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_delete_1EDObj(JNIEnv *env, jclass cls, jlong p) {
    free(PTR(EDObj, p));
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_EDObj_1Enable_1_1SWIG_10(JNIEnv *env, jclass cls, jlong p, jobject self,
        jlong module, jint index) {
    PTR(EDObj, p)->module = PTR(void, module);
    PTR(EDObj, p)->index = index;
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_EDObj_1Enable_1_1SWIG_11(JNIEnv *env, jclass cls, jlong p, jobject self,
        jlong module) {
    Java_com_evlero_evleroJNI_EDObj_1Enable_1_1SWIG_10(env, cls, p, self, module, 0);
}

/* ---- OFDConv ---- */

JNIEXPORT jlong JNICALL Java_com_evlero_evleroJNI_new_1OFDConv(JNIEnv *env, jclass cls) {
    OFDConv *obj = calloc(1, sizeof(OFDConv));
    obj->base.handle = obj;
    return ADDR(obj);
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_OFDConv_1Close(JNIEnv *env, jclass cls, jlong p, jobject self) {
    OFDConv *obj = PTR(OFDConv, p);
    free(obj->data);
    obj->data = NULL;
    obj->len = 0;
    obj->pages = 0;
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_delete_1OFDConv(JNIEnv *env, jclass cls, jlong p) {
    Java_com_evlero_evleroJNI_OFDConv_1Close(env, cls, p, NULL);
    free(PTR(OFDConv, p));
}

static unsigned int le16(const unsigned char *b) {
    return b[0] | (b[1] << 8);
}

static unsigned int le32(const unsigned char *b) {
    return le16(b) | ((unsigned int) le16(b + 2) << 16);
}

/* Reads digits at *s, moving past them; answers 0 when there is none. */
static int skip_digits(const char **s, const char *end) {
    const char *start = *s;
    while (*s < end && **s >= '0' && **s <= '9') {
        (*s)++;
    }
    return *s > start;
}

static int skip_text(const char **s, const char *end, const char *text) {
    size_t n = strlen(text);
    if ((size_t) (end - *s) < n || memcmp(*s, text, n) != 0) {
        return 0;
    }
    *s += n;
    return 1;
}

/* Doc_N/Pages/Page_N/Content.xml */
static int is_page_content(const char *s, const char *end) {
    return skip_text(&s, end, "Doc_") && skip_digits(&s, end) && skip_text(&s, end, "/Pages/Page_")
        && skip_digits(&s, end) && skip_text(&s, end, "/Content.xml") && s == end;
}

/* Counts the page content entries in the zip central directory; -1 when the data is no zip. */
static int count_pages(const unsigned char *data, int len) {
    int pos, i, entries, count = 0;
    unsigned int at;
    for (pos = len - 22; pos >= 0 && le32(data + pos) != 0x06054b50; pos--) {
    }
    if (pos < 0) {
        return -1;
    }
    entries = le16(data + pos + 10);
    at = le32(data + pos + 16);
    for (i = 0; i < entries; i++) {
        unsigned int nameLen, extraLen, commentLen;
        if (at + 46 > (unsigned int) len || le32(data + at) != 0x02014b50) {
            return -1;
        }
        nameLen = le16(data + at + 28);
        extraLen = le16(data + at + 30);
        commentLen = le16(data + at + 32);
        if (at + 46 + nameLen > (unsigned int) len) {
            return -1;
        }
        count += is_page_content((const char *) data + at + 46, (const char *) data + at + 46 + nameLen);
        at += 46 + nameLen + extraLen + commentLen;
    }
    return count;
}

JNIEXPORT jint JNICALL Java_com_evlero_evleroJNI_OFDConv_1Open(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len) {
    OFDConv *obj = PTR(OFDConv, p);
    int pages;
    Java_com_evlero_evleroJNI_OFDConv_1Close(env, cls, p, self);
    if (data == NULL || len <= 0) {
        return OPEN_NO_DATA;
    }
    if (len > (*env)->GetArrayLength(env, data)) {
        len = (*env)->GetArrayLength(env, data);
    }
    obj->data = malloc(len);
    if (obj->data == NULL) {
        return OPEN_NO_DATA;
    }
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) obj->data);
    pages = count_pages(obj->data, len);
    if (pages < 0) {
        Java_com_evlero_evleroJNI_OFDConv_1Close(env, cls, p, self);
        return OPEN_NOT_PACKAGE;
    }
    obj->len = len;
    obj->pages = pages;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evlero_evleroJNI_OFDConv_1CountPage(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return PTR(OFDConv, p)->pages;
}

static int page_pixels(OFDConv *obj, int page, int dpi, double mm) {
    if (page < 0 || page >= obj->pages || dpi <= 0) {
        return 0;
    }
    return (int) (mm / 25.4 * dpi + 0.5);
}

JNIEXPORT jint JNICALL Java_com_evlero_evleroJNI_OFDConv_1CalcImageWidth(JNIEnv *env, jclass cls, jlong p, jobject self,
        jint page, jint dpi) {
    return page_pixels(PTR(OFDConv, p), page, dpi, A4_WIDTH_MM);
}

JNIEXPORT jint JNICALL Java_com_evlero_evleroJNI_OFDConv_1CalcImageHeight(JNIEnv *env, jclass cls, jlong p, jobject self,
        jint page, jint dpi) {
    return page_pixels(PTR(OFDConv, p), page, dpi, A4_HEIGHT_MM);
}

static void put32(unsigned char *b, unsigned int v) {
    b[0] = v;
    b[1] = v >> 8;
    b[2] = v >> 16;
    b[3] = v >> 24;
}

/* A blank (white) 24-bit BMP of the page size. */
JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_OFDConv_1ToImage(JNIEnv *env, jclass cls, jlong p, jobject self,
        jint page, jint dpi) {
    OFDConv *obj = PTR(OFDConv, p);
    int width = page_pixels(obj, page, dpi, A4_WIDTH_MM);
    int height = page_pixels(obj, page, dpi, A4_HEIGHT_MM);
    unsigned int row, size;
    unsigned char *bmp;
    jbyteArray image;
    if (width == 0 || height == 0) {
        return NULL;
    }
    row = (width * 3 + 3) & ~3u;
    size = 54 + row * height;
    bmp = malloc(size);
    memset(bmp, 0, 54);
    memset(bmp + 54, 0xff, size - 54);
    bmp[0] = 'B';
    bmp[1] = 'M';
    put32(bmp + 2, size);
    put32(bmp + 10, 54);
    put32(bmp + 14, 40);
    put32(bmp + 18, width);
    put32(bmp + 22, height);
    bmp[26] = 1;
    bmp[28] = 24;
    put32(bmp + 34, row * height);
    put32(bmp + 38, (unsigned int) (dpi / 0.0254 + 0.5));
    put32(bmp + 42, (unsigned int) (dpi / 0.0254 + 0.5));
    image = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, image, 0, size, (const jbyte *) bmp);
    free(bmp);
    return image;
}

JNIEXPORT jint JNICALL Java_com_evlero_evleroJNI_OFDConv_1GetProgress(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return PTR(OFDConv, p)->_process;
}

JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_OFDConv_1FromPDF(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_OFDConv_1FromCEB(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_OFDConv_1FromSEP(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_OFDConv_1FromImage(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_OFDConv_1FromText(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_OFDConv_1ToText(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_OFDConv_1FromOther(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len, jstring type) {
    return NULL;
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_OFDConv_1_1impl_1set(JNIEnv *env, jclass cls, jlong p, jobject self,
        jlong value) {
    PTR(OFDConv, p)->_impl = PTR(void, value);
}

JNIEXPORT jlong JNICALL Java_com_evlero_evleroJNI_OFDConv_1_1impl_1get(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return ADDR(PTR(OFDConv, p)->_impl);
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_OFDConv_1_1process_1set(JNIEnv *env, jclass cls, jlong p, jobject self,
        jint value) {
    PTR(OFDConv, p)->_process = value;
}

JNIEXPORT jint JNICALL Java_com_evlero_evleroJNI_OFDConv_1_1process_1get(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return PTR(OFDConv, p)->_process;
}

/* ---- PDFConv ---- */

JNIEXPORT jlong JNICALL Java_com_evlero_evleroJNI_new_1PDFConv(JNIEnv *env, jclass cls) {
    PDFConv *obj = calloc(1, sizeof(PDFConv));
    obj->base.handle = obj;
    return ADDR(obj);
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_delete_1PDFConv(JNIEnv *env, jclass cls, jlong p) {
    free(PTR(PDFConv, p));
}

JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_PDFConv_1FormCAD(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_evlero_evleroJNI_PDFConv_1FromOFD(JNIEnv *env, jclass cls, jlong p, jobject self,
        jbyteArray data, jint len) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_evlero_evleroJNI_PDFConv_1GetProgress(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return PTR(PDFConv, p)->_process;
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_PDFConv_1Close(JNIEnv *env, jclass cls, jlong p, jobject self) {
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_PDFConv_1_1impl_1set(JNIEnv *env, jclass cls, jlong p, jobject self,
        jlong value) {
    PTR(PDFConv, p)->_impl = PTR(void, value);
}

JNIEXPORT jlong JNICALL Java_com_evlero_evleroJNI_PDFConv_1_1impl_1get(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return ADDR(PTR(PDFConv, p)->_impl);
}

JNIEXPORT void JNICALL Java_com_evlero_evleroJNI_PDFConv_1_1process_1set(JNIEnv *env, jclass cls, jlong p, jobject self,
        jint value) {
    PTR(PDFConv, p)->_process = value;
}

JNIEXPORT jint JNICALL Java_com_evlero_evleroJNI_PDFConv_1_1process_1get(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return PTR(PDFConv, p)->_process;
}

/* ---- upcasts: EDObj is the first member, so the base address is the object's own ---- */

JNIEXPORT jlong JNICALL Java_com_evlero_evleroJNI_OFDConv_1SWIGUpcast(JNIEnv *env, jclass cls, jlong p) {
    return ADDR(&PTR(OFDConv, p)->base);
}

JNIEXPORT jlong JNICALL Java_com_evlero_evleroJNI_PDFConv_1SWIGUpcast(JNIEnv *env, jclass cls, jlong p) {
    return ADDR(&PTR(PDFConv, p)->base);
}
