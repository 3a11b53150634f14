/*
 * Stand-in for the native media engine library (libfamily_media_engine): the recorder behind
 * player.Mux (see family_media_engine.h) and player.Engine.nativeInit, which has nothing to set
 * up here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#include "family_media_engine.h"

#define SAMPLE_RATE 44100
#define SAMPLES_PER_FRAME 1024

/* One ADTS frame: a 7-byte header (AAC-LC, 44.1 kHz, mono, 11 bytes long) and a silent
 * single-channel element followed by END. */
static const unsigned char SILENT_FRAME[11] = {
    0xFF, 0xF1, 0x50, 0x40, 0x01, 0x7F, 0xFC,
    0x01, 0x18, 0x20, 0x07
};

struct engine {
    char *path;
    FILE *out;
    pthread_t thread;
    pthread_mutex_t lock;
    int running;
    double recorded;  /* seconds recorded before the current run */
    double started;   /* when the current run started */
    long frames;      /* frames written */
};

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Writes the frames the elapsed recording time calls for, every 20 ms. */
static void *record_loop(void *arg) {
    engine *e = arg;
    for (;;) {
        pthread_mutex_lock(&e->lock);
        if (!e->running) {
            pthread_mutex_unlock(&e->lock);
            break;
        }
        long due = (long) ((e->recorded + now() - e->started) * SAMPLE_RATE / SAMPLES_PER_FRAME);
        for (; e->frames < due; e->frames++) {
            fwrite(SILENT_FRAME, 1, sizeof SILENT_FRAME, e->out);
        }
        fflush(e->out);
        pthread_mutex_unlock(&e->lock);
        usleep(20000);
    }
    return NULL;
}

engine *engine_new(const char *aac_path) {
    engine *e = calloc(1, sizeof *e);
    e->path = strdup(aac_path);
    pthread_mutex_init(&e->lock, NULL);
    return e;
}

int engine_start(engine *e) {
    if (e->running) {
        return 0;
    }
    if (e->out == NULL) {
        e->out = fopen(e->path, "wb");
        if (e->out == NULL) {
            return -1;
        }
        e->recorded = 0;
        e->frames = 0;
    }
    e->started = now();
    e->running = 1;
    if (pthread_create(&e->thread, NULL, record_loop, e) != 0) {
        e->running = 0;
        return -1;
    }
    return 0;
}

void engine_pause(engine *e) {
    if (!e->running) {
        return;
    }
    pthread_mutex_lock(&e->lock);
    e->running = 0;
    e->recorded += now() - e->started;
    pthread_mutex_unlock(&e->lock);
    pthread_join(e->thread, NULL);
}

void engine_stop(engine *e) {
    engine_pause(e);
    if (e->out != NULL) {
        fclose(e->out);
        e->out = NULL;
    }
}

int engine_recording(engine *e) {
    return e->running;
}

void engine_free(engine *e) {
    engine_stop(e);
    pthread_mutex_destroy(&e->lock);
    free(e->path);
    free(e);
}

JNIEXPORT void JNICALL Java_com_qihoo360_homecamera_mobile_player_Engine_nativeInit(JNIEnv *env, jclass cls, jobject context) {
    (void) env;
    (void) cls;
    (void) context;
}
