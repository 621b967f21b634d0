/*
 * Stand-in for the native engine library "machine" (libmachine.so): implements every native
 * method of net.ixsabex.gs2d.GS2DJNI without rendering, sound or scripts. Shared data is kept in
 * a map; runFrame hands back the next line of a command script, one engine command per line,
 * whose path comes from the Java system property "gs2d.script" or the environment variable
 * GS2D_SCRIPT; a script line "set KEY VALUE" writes shared data as the engine's scripts do. Every
 * call prints one line to stdout, so a person sees what the Java side told the engine; with the
 * property "gs2d.log" (or GS2D_LOG) set when the engine is pre-initialised, the same lines are
 * appended to that file too.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_net_ixsabex_gs2d_GS2DJNI_##name

typedef struct Entry {
	char *key;
	char *value;
	int secured;
	int tampered;
	struct Entry *next;
} Entry;

static Entry *entries = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *script = NULL;
static char scriptPath[4096] = "";
static char logPath[4096] = "";

static void say(const char *fmt, ...) __attribute__((format(printf, 1, 2)));
#include <stdarg.h>
static void say(const char *fmt, ...) {
	va_list args;
	va_start(args, fmt);
	fputs("[engine] ", stdout);
	vfprintf(stdout, fmt, args);
	fputc('\n', stdout);
	va_end(args);
	fflush(stdout);
	if (logPath[0]) {
		FILE *log = fopen(logPath, "a");
		if (log != NULL) {
			va_start(args, fmt);
			vfprintf(log, fmt, args);
			fputc('\n', log);
			va_end(args);
			fclose(log);
		}
	}
}

static char *copyString(JNIEnv *env, jstring s) {
	if (s == NULL) return strdup("");
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static Entry *find(const char *key) {
	for (Entry *e = entries; e != NULL; e = e->next) {
		if (strcmp(e->key, key) == 0) return e;
	}
	return NULL;
}

/* Writes an entry; the caller holds the lock. The engine's own writes (script "set" lines) stay
 * valid; a plain write from the Java side over a secured entry is the stand-in's mark of tampering. */
static void store(char *key, char *value, int secured, int byEngine) {
	Entry *e = find(key);
	if (e == NULL) {
		e = calloc(1, sizeof(Entry));
		e->key = key;
		e->next = entries;
		entries = e;
	} else {
		free(key);
		free(e->value);
		e->tampered = !byEngine && !secured && e->secured;
	}
	e->secured = secured || e->secured;
	e->value = value;
}

static void put(JNIEnv *env, jstring jkey, jstring jvalue, int secured) {
	char *key = copyString(env, jkey);
	char *value = copyString(env, jvalue);
	say("%s %s=%s", secured ? "setSecuredSharedData" : "setSharedData", key, value);
	pthread_mutex_lock(&lock);
	store(key, value, secured, 0);
	pthread_mutex_unlock(&lock);
}

/* Reads a setting from the Java system property, else from the environment variable. */
static void setting(JNIEnv *env, const char *property, const char *variable, char *out, size_t size) {
	out[0] = '\0';
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring name = (*env)->NewStringUTF(env, property);
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(out, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	} else if (getenv(variable) != NULL) {
		snprintf(out, size, "%s", getenv(variable));
	}
}

JNIEXPORT void JNICALL FN(audioMute)(JNIEnv *env, jclass c) { say("audioMute"); }
JNIEXPORT void JNICALL FN(audioResume)(JNIEnv *env, jclass c) { say("audioResume"); }
JNIEXPORT void JNICALL FN(audioSuspend)(JNIEnv *env, jclass c) { say("audioSuspend"); }
JNIEXPORT void JNICALL FN(audioUnmute)(JNIEnv *env, jclass c) { say("audioUnmute"); }

JNIEXPORT jstring JNICALL FN(destroy)(JNIEnv *env, jclass c) {
	say("destroy");
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL FN(engineStartup)(JNIEnv *env, jclass c) { say("engineStartup"); }

JNIEXPORT jboolean JNICALL FN(isLoading)(JNIEnv *env, jclass c) {
	say("isLoading false");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL FN(joystickAxes)(JNIEnv *env, jclass c, jint index, jfloat a, jfloat b, jfloat x, jfloat d) {
	say("joystickAxes %d %.2f %.2f %.2f %.2f", index, a, b, x, d);
}

JNIEXPORT void JNICALL FN(joystickButton)(JNIEnv *env, jclass c, jint index, jint button, jboolean value) {
	say("joystickButton %d %d %s", index, button, value ? "down" : "up");
}

JNIEXPORT void JNICALL FN(joystickConnected)(JNIEnv *env, jclass c, jint slot, jint buttons) {
	say("joystickConnected %d %d", slot, buttons);
}

JNIEXPORT void JNICALL FN(joystickDisconnected)(JNIEnv *env, jclass c, jint slot) {
	say("joystickDisconnected %d", slot);
}

JNIEXPORT jboolean JNICALL FN(onKeyEvent)(JNIEnv *env, jclass c, jint code, jboolean down) {
	say("onKeyEvent %d %s", code, down ? "down" : "up");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(onTouchEvent)(JNIEnv *env, jclass c, jint action, jint touchCount, jboolean finishLoop,
		jint pointerCount, jintArray ids, jfloatArray xs, jfloatArray ys) {
	char line[1024];
	int n = snprintf(line, sizeof line, "onTouchEvent action=%d index=%d pointers=%d", action, touchCount, pointerCount);
	jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
	jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
	jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
	for (int i = 0; i < pointerCount && n < (int) sizeof line - 64; i++) {
		n += snprintf(line + n, sizeof line - n, " #%d(%.0f,%.0f)", id[i], x[i], y[i]);
	}
	(*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
	say("%s", line);
}

JNIEXPORT void JNICALL FN(preInit)(JNIEnv *env, jclass c, jstring args) {
	char *a = copyString(env, args);
	setting(env, "gs2d.log", "GS2D_LOG", logPath, sizeof logPath);
	say("preInit %s", a);
	free(a);
}

JNIEXPORT void JNICALL FN(pressBackKey)(JNIEnv *env, jclass c) { say("pressBackKey"); }
JNIEXPORT void JNICALL FN(pressPauseKey)(JNIEnv *env, jclass c) { say("pressPauseKey"); }
JNIEXPORT void JNICALL FN(releaseInput)(JNIEnv *env, jclass c) { say("releaseInput"); }

JNIEXPORT void JNICALL FN(resize)(JNIEnv *env, jclass c, jint width, jint height) {
	say("resize %dx%d", width, height);
}

JNIEXPORT void JNICALL FN(restore)(JNIEnv *env, jclass c) { say("restore"); }
JNIEXPORT void JNICALL FN(resume)(JNIEnv *env, jclass c) { say("resume"); }

/* (Re)opens the script when the setting names another file; the caller holds the lock. Returns
 * whether it did. */
static int openScript(const char *path) {
	if (strcmp(path, scriptPath) == 0) return 0;
	if (script != NULL) fclose(script);
	script = path[0] ? fopen(path, "r") : NULL;
	snprintf(scriptPath, sizeof scriptPath, "%s", path);
	return 1;
}

/* Reads the script's next line into line, "" when there is none; the caller holds the lock. A line
 * "set KEY VALUE" (VALUE is the rest of the line) is applied as the engine's scripts write shared
 * data, and reading goes on. With setsOnly, reading stops before the first other line. */
static void nextLine(char *line, int size, int setsOnly) {
	line[0] = '\0';
	while (script != NULL) {
		long at = ftell(script);
		if (fgets(line, size, script) == NULL) {
			line[0] = '\0';
			return;
		}
		line[strcspn(line, "\r\n")] = '\0';
		if (strncmp(line, "set ", 4) != 0) {
			if (setsOnly) {
				fseek(script, at, SEEK_SET);
				line[0] = '\0';
			}
			return;
		}
		char *key = line + 4, *value = strchr(key, ' ');
		if (value != NULL) *value++ = '\0';
		say("set %s=%s", key, value != NULL ? value : "");
		store(strdup(key), strdup(value != NULL ? value : ""), 0, 1);
	}
}

/* Hands back the next script line (after the "set" lines before it), or "" when there is none. */
JNIEXPORT jstring JNICALL FN(runFrame)(JNIEnv *env, jclass c) {
	char path[4096];
	char line[8192];
	setting(env, "gs2d.script", "GS2D_SCRIPT", path, sizeof path);
	pthread_mutex_lock(&lock);
	openScript(path);
	nextLine(line, sizeof line, 0);
	pthread_mutex_unlock(&lock);
	if (line[0]) say("runFrame -> %s", line);
	return (*env)->NewStringUTF(env, line);
}

JNIEXPORT jstring JNICALL FN(runOnUIThread)(JNIEnv *env, jclass c, jstring msg) {
	char *m = copyString(env, msg);
	say("runOnUIThread %s", m);
	free(m);
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL FN(start)(JNIEnv *env, jclass c, jstring path, jstring saveDir, jstring cache,
		jint frameRate, jint affinity) {
	char *p = copyString(env, path), *s = copyString(env, saveDir), *k = copyString(env, cache);
	char named[4096], line[8192];
	say("start %s save=%s cache=%s frameRate=%d affinity=%d", p, s, k, frameRate, affinity);
	free(p); free(s); free(k);
	/* As the engine loads its saved game here, the "set" lines at the top of a newly named script
	 * are applied now, so the Java side reads them from its first frame. */
	setting(env, "gs2d.script", "GS2D_SCRIPT", named, sizeof named);
	pthread_mutex_lock(&lock);
	if (openScript(named)) nextLine(line, sizeof line, 1);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setSecuredSharedData)(JNIEnv *env, jclass c, jstring key, jstring value) {
	put(env, key, value, 1);
}

JNIEXPORT void JNICALL FN(setSharedData)(JNIEnv *env, jclass c, jstring key, jstring value) {
	put(env, key, value, 0);
}

JNIEXPORT jboolean JNICALL FN(isSharedDataValid)(JNIEnv *env, jclass c, jstring jkey) {
	char *key = copyString(env, jkey);
	pthread_mutex_lock(&lock);
	Entry *e = find(key);
	int valid = e == NULL || !e->tampered;
	pthread_mutex_unlock(&lock);
	say("isSharedDataValid %s %s", key, valid ? "true" : "false");
	free(key);
	return valid ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL FN(getSharedData)(JNIEnv *env, jclass c, jstring jkey, jstring defaultString) {
	char *key = copyString(env, jkey);
	pthread_mutex_lock(&lock);
	Entry *e = find(key);
	char *value = e != NULL ? strdup(e->value) : NULL;
	pthread_mutex_unlock(&lock);
	say("getSharedData %s -> %s", key, value != NULL ? value : "(default)");
	free(key);
	if (value == NULL) return defaultString;
	jstring result = (*env)->NewStringUTF(env, value);
	free(value);
	return result;
}

JNIEXPORT void JNICALL FN(initializeKeyProvider)(JNIEnv *env, jclass c) { say("initializeKeyProvider"); }
