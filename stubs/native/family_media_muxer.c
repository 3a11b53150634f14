/*
 * Stand-in for the native muxer library (libfamily_media_muxer) that the app's player.Mux loads:
 * the JNI side of Mux. nativePlay/nativePause record (family_media_engine) and report
 * "State changed to READY", "State changed to PLAYING", "State changed to PAUSED" through
 * Mux.setMessage ("micfail" when the voice file can't be written). natvieStopAndMux ends the
 * recording and, on a thread of its own, writes the output file from the inputs: the story's MP4
 * followed by a "free" box that carries the recorded AAC (MP4 readers skip "free" boxes), then
 * reports "close", or "fail" when an input is missing or the output can't be written.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "family_media_engine.h"

typedef struct {
    char *mp4;
    char *aac;
    char *out;
    engine *recorder;
    jobject self;
    pthread_t mux_thread;
    int muxing;
} mux_data;

static JavaVM *g_vm;
static jfieldID g_data;
static jmethodID g_set_message;
static jmethodID g_on_initialized;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void set_message(JNIEnv *env, jobject self, const char *message) {
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallVoidMethod(env, self, g_set_message, text);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, text);
}

static mux_data *data_of(JNIEnv *env, jobject thiz) {
    return (mux_data *) (intptr_t) (*env)->GetLongField(env, thiz, g_data);
}

static char *copy(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

static int append_file(FILE *to, const char *path) {
    FILE *from = fopen(path, "rb");
    if (from == NULL) {
        return -1;
    }
    char buffer[64 * 1024];
    size_t n;
    int result = 0;
    while ((n = fread(buffer, 1, sizeof buffer, from)) > 0) {
        if (fwrite(buffer, 1, n, to) != n) {
            result = -1;
            break;
        }
    }
    fclose(from);
    return result;
}

static long file_size(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return -1;
    }
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fclose(f);
    return size;
}

/* out = mp4 + [size]["free"][aac]; 0 on success. */
static int mux(const char *mp4, const char *aac, const char *out) {
    long aac_size = aac == NULL ? -1 : file_size(aac);
    if (mp4 == NULL || out == NULL || aac_size < 0 || file_size(mp4) <= 0 || aac_size > 0x7FFFFFF0L) {
        return -1;
    }
    FILE *to = fopen(out, "wb");
    if (to == NULL) {
        return -1;
    }
    uint32_t box = (uint32_t) aac_size + 8;
    unsigned char header[8] = {box >> 24, box >> 16, box >> 8, box, 'f', 'r', 'e', 'e'};
    int result = append_file(to, mp4);
    if (result == 0 && fwrite(header, 1, sizeof header, to) != sizeof header) {
        result = -1;
    }
    if (result == 0) {
        result = append_file(to, aac);
    }
    if (fclose(to) != 0) {
        result = -1;
    }
    if (result != 0) {
        remove(out);
    }
    return result;
}

static void *mux_loop(void *arg) {
    mux_data *d = arg;
    JNIEnv *env;
    int ok = mux(d->mp4, d->aac, d->out) == 0;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) == JNI_OK) {
        set_message(env, d->self, ok ? "close" : "fail");
        (*g_vm)->DetachCurrentThread(g_vm);
    }
    return NULL;
}

static void wait_mux(mux_data *d) {
    if (d->muxing) {
        pthread_join(d->mux_thread, NULL);
        d->muxing = 0;
    }
}

static void release(JNIEnv *env, jobject thiz) {
    mux_data *d = data_of(env, thiz);
    if (d == NULL) {
        return;
    }
    wait_mux(d);
    if (d->recorder != NULL) {
        engine_free(d->recorder);
    }
    (*env)->DeleteGlobalRef(env, d->self);
    free(d->mp4);
    free(d->aac);
    free(d->out);
    free(d);
    (*env)->SetLongField(env, thiz, g_data, 0);
}

JNIEXPORT jboolean JNICALL Java_com_qihoo360_homecamera_mobile_player_Mux_nativeClassInit(JNIEnv *env, jclass cls) {
    g_data = (*env)->GetFieldID(env, cls, "native_custom_data", "J");
    g_set_message = (*env)->GetMethodID(env, cls, "setMessage", "(Ljava/lang/String;)V");
    g_on_initialized = (*env)->GetMethodID(env, cls, "onMuxInitialized", "()V");
    return g_data != NULL && g_set_message != NULL && g_on_initialized != NULL;
}

JNIEXPORT void JNICALL Java_com_qihoo360_homecamera_mobile_player_Mux_nativeInit(JNIEnv *env, jobject thiz,
        jstring input_mp4, jstring input_aac, jstring output_mp4) {
    release(env, thiz);
    mux_data *d = calloc(1, sizeof *d);
    d->mp4 = copy(env, input_mp4);
    d->aac = copy(env, input_aac);
    d->out = copy(env, output_mp4);
    d->recorder = d->aac == NULL ? NULL : engine_new(d->aac);
    d->self = (*env)->NewGlobalRef(env, thiz);
    (*env)->SetLongField(env, thiz, g_data, (jlong) (intptr_t) d);
    (*env)->CallVoidMethod(env, thiz, g_on_initialized);
}

JNIEXPORT void JNICALL Java_com_qihoo360_homecamera_mobile_player_Mux_nativePlay(JNIEnv *env, jobject thiz) {
    mux_data *d = data_of(env, thiz);
    if (d == NULL || (d->recorder != NULL && engine_recording(d->recorder))) {
        return;
    }
    wait_mux(d);
    set_message(env, thiz, "State changed to READY");
    if (d->recorder == NULL || engine_start(d->recorder) != 0) {
        set_message(env, thiz, "micfail");
        return;
    }
    set_message(env, thiz, "State changed to PLAYING");
}

JNIEXPORT void JNICALL Java_com_qihoo360_homecamera_mobile_player_Mux_nativePause(JNIEnv *env, jobject thiz) {
    mux_data *d = data_of(env, thiz);
    if (d == NULL || d->recorder == NULL || !engine_recording(d->recorder)) {
        return;
    }
    engine_pause(d->recorder);
    set_message(env, thiz, "State changed to PAUSED");
}

JNIEXPORT void JNICALL Java_com_qihoo360_homecamera_mobile_player_Mux_natvieStopAndMux(JNIEnv *env, jobject thiz) {
    mux_data *d = data_of(env, thiz);
    if (d == NULL) {
        return;
    }
    if (d->recorder != NULL) {
        engine_stop(d->recorder);
    }
    wait_mux(d);
    if (pthread_create(&d->mux_thread, NULL, mux_loop, d) == 0) {
        d->muxing = 1;
    } else {
        set_message(env, thiz, "fail");
    }
}

JNIEXPORT void JNICALL Java_com_qihoo360_homecamera_mobile_player_Mux_nativeFinalize(JNIEnv *env, jobject thiz) {
    release(env, thiz);
}
