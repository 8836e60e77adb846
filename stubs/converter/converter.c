/*
 * Stand-in for the native template converter (converter.so), which can't be had here.
 * Implements the native methods of com.zenrovo.gentemplate.FastConverJNI in plain C. It checks the
 * image folder given to initConverter, converts nothing (convert answers null and sets the last
 * error) and answers error texts and its version. The machine-identity getters serve licensing
 * and give no identity: they answer empty strings.
 * Built by the 003_gentemplate Maven build and packed at the root of its jar.
 */
#include <jni.h>
#include <sys/stat.h>

#define CONV_OK 0
#define CONV_NO_IMAGE_FOLDER -1
#define CONV_NOT_INITIALIZED -2
#define CONV_NOT_AVAILABLE -3

static int initialized;
static int lastError = CONV_OK;

static const char *message(int code) {
    switch (code) {
    case CONV_OK:
        return "success";
    case CONV_NO_IMAGE_FOLDER:
        return "image folder does not exist";
    case CONV_NOT_INITIALIZED:
        return "converter not initialized";
    case CONV_NOT_AVAILABLE:
        return "conversion not available: this converter is a stand-in and converts nothing";
    default:
        return "unknown error";
    }
}

JNIEXPORT jint JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_initConverter(JNIEnv *env, jobject self,
        jstring folder, jstring config) {
    struct stat st;
    const char *path;
    int ok;
    if (folder == NULL) {
        return lastError = CONV_NO_IMAGE_FOLDER;
    }
    path = (*env)->GetStringUTFChars(env, folder, NULL);
    ok = stat(path, &st) == 0 && S_ISDIR(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, folder, path);
    initialized = ok;
    return lastError = ok ? CONV_OK : CONV_NO_IMAGE_FOLDER;
}

JNIEXPORT void JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_finalizeConverter(JNIEnv *env, jobject self) {
    initialized = 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_convert(JNIEnv *env, jobject self,
        jstring taskId, jbyteArray outOfd, jbyteArray inHtml, jobject metaData, jobject attachments, jlong signSealId) {
    lastError = initialized ? CONV_NOT_AVAILABLE : CONV_NOT_INITIALIZED;
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_getErrMessage(JNIEnv *env, jobject self, jint code) {
    return (*env)->NewStringUTF(env, message(code));
}

JNIEXPORT jstring JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_getLastError(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, message(lastError));
}

JNIEXPORT jstring JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_getVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "converter stand-in 1.0.0");
}

JNIEXPORT jstring JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_getMacAddr(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_getCpuSerial(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_getMainBoardSerial(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_zenrovo_gentemplate_FastConverJNI_getMachineCode(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
