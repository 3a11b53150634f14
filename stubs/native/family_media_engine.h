/*
 * Stand-in for the native media engine library (libfamily_media_engine) that the app's
 * player.Mux and player.Engine load: the recording side. There is no microphone here, so the
 * "recording" is a silent AAC stream (ADTS, AAC-LC, 44.1 kHz, mono) as long as the time spent
 * recording, written to the path Mux was given for its voice track.
 */
#ifndef FAMILY_MEDIA_ENGINE_H
#define FAMILY_MEDIA_ENGINE_H

typedef struct engine engine;

/* A recorder that writes to aac_path (copied). */
engine *engine_new(const char *aac_path);
/* Starts (the file starts over) or, after engine_pause, resumes; 0 on success, -1 if the file
 * can't be opened. */
int engine_start(engine *e);
/* Stops writing; engine_start goes on with the same file. */
void engine_pause(engine *e);
/* Ends the recording and closes the file. */
void engine_stop(engine *e);
/* 1 while recording. */
int engine_recording(engine *e);
void engine_free(engine *e);

#endif
