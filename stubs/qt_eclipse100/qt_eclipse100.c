/*
 * Stand-in for qt_eclipse100, the native viewer library that QtJni and QtJniPreference call over
 * JNI. It is not the viewer engine: it draws nothing and reads no trace or report. It keeps a
 * table of viewers (ID from 1 up, caption, open, active, parent handle, size, outline viewer) so
 * that the plug-in's code can run, and reads the preference features and pages from the file
 * preferences.txt in the folder that QtJniInterface.getTestRTDirectory() names: one title a line,
 * indented by two spaces per level, a line at the margin being a feature.
 * Its licence check (getfeature) always refuses.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define QTJNI(name) Java_com_bravoria_tsp_xttsp_internal_jni_QtJni_##name
#define QTPREF(name) Java_com_bravoria_tsp_xttsp_internal_jni_QtJniPreference_##name
#define PREF_DATA "com/bravoria/tsp/xttsp/internal/jni/QtJniPreferenceData"

typedef struct {
	char *caption;
	int open, active, outline, width, height;
	jlong parent;
} Viewer;

typedef struct {
	char *title;
	int level;
} PrefEntry;

typedef struct {
	int objectID;
	char *title;
	const char *action;
} PrefAction;

static jobject callbacks;
static Viewer *viewers;
static int viewerCount;
static PrefEntry *entries;
static int entryCount;
static PrefAction *actions;
static int actionCount;
static int changes;

static char *copyJString(JNIEnv *env, jstring s) {
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

/* A copy of the title of a QtJniPreferenceData. */
static char *copyTitle(JNIEnv *env, jobject data) {
	jclass dataClass = (*env)->GetObjectClass(env, data);
	return copyJString(env, (*env)->GetObjectField(env, data,
			(*env)->GetFieldID(env, dataClass, "title", "Ljava/lang/String;")));
}

static Viewer *findViewer(int id) {
	return (id >= 1 && id <= viewerCount) ? &viewers[id - 1] : NULL;
}

static int newViewer(const char *caption) {
	viewers = realloc(viewers, (viewerCount + 1) * sizeof(Viewer));
	memset(&viewers[viewerCount], 0, sizeof(Viewer));
	viewers[viewerCount].caption = strdup(caption);
	viewers[viewerCount].open = 1;
	return ++viewerCount;
}

JNIEXPORT jint JNICALL QTJNI(initialize)(JNIEnv *env, jclass cls, jobject obj) {
	callbacks = (*env)->NewGlobalRef(env, obj);
	return 1;
}

JNIEXPORT jstring JNICALL QTJNI(getenv)(JNIEnv *env, jclass cls, jstring name) {
	char *n = copyJString(env, name);
	const char *value = getenv(n);
	free(n);
	return value ? (*env)->NewStringUTF(env, value) : NULL;
}

JNIEXPORT jintArray JNICALL QTJNI(createWidget)(JNIEnv *env, jclass cls, jstring filename, jboolean onTheFly) {
	char *path = copyJString(env, filename);
	FILE *f = fopen(path, "rb");
	int readable = f != NULL && fgetc(f) != EOF;
	jintArray ids = (*env)->NewIntArray(env, readable ? 1 : 0);
	if (f)
		fclose(f);
	if (readable) {
		const char *slash = strrchr(path, '/');
		const char *name = slash ? slash + 1 : path;
		char caption[1024], outline[1100];
		snprintf(caption, sizeof caption, onTheFly ? "%s (on the fly)" : "%s", name);
		snprintf(outline, sizeof outline, "Outline of %s", caption);
		jint id = newViewer(caption);
		int outlineID = newViewer(outline);
		findViewer(id)->outline = outlineID;
		(*env)->SetIntArrayRegion(env, ids, 0, 1, &id);
	}
	free(path);
	return ids;
}

JNIEXPORT jint JNICALL QTJNI(nativeQObject)(JNIEnv *env, jclass cls, jint id) {
	Viewer *v = findViewer(id);
	return (v && v->open) ? 0x1000 + id : 0;
}

JNIEXPORT jstring JNICALL QTJNI(getCaption)(JNIEnv *env, jclass cls, jint id) {
	Viewer *v = findViewer(id);
	return v ? (*env)->NewStringUTF(env, v->caption) : NULL;
}

JNIEXPORT void JNICALL QTJNI(activateViewer)(JNIEnv *env, jclass cls, jint id) {
	Viewer *v = findViewer(id);
	if (v)
		v->active = 1;
}

JNIEXPORT void JNICALL QTJNI(desactivateViewer)(JNIEnv *env, jclass cls, jint id) {
	Viewer *v = findViewer(id);
	if (v)
		v->active = 0;
}

JNIEXPORT void JNICALL QTJNI(reparentWidget)(JNIEnv *env, jclass cls, jlong parent, jint id) {
	Viewer *v = findViewer(id);
	if (v)
		v->parent = parent;
}

JNIEXPORT void JNICALL QTJNI(resizeWidget)(JNIEnv *env, jclass cls, jint id, jint w, jint h) {
	Viewer *v = findViewer(id);
	if (v) {
		v->width = w;
		v->height = h;
	}
}

JNIEXPORT void JNICALL QTJNI(closeWidget)(JNIEnv *env, jclass cls, jint id) {
	Viewer *v = findViewer(id);
	if (v)
		v->open = 0;
}

JNIEXPORT void JNICALL QTJNI(releaseWidget)(JNIEnv *env, jclass cls, jintArray ids) {
	if (ids == NULL)
		return;
	jsize n = (*env)->GetArrayLength(env, ids);
	jint *elements = (*env)->GetIntArrayElements(env, ids, NULL);
	for (jsize i = 0; i < n; i++)
		QTJNI(closeWidget)(env, cls, elements[i]);
	(*env)->ReleaseIntArrayElements(env, ids, elements, JNI_ABORT);
}

JNIEXPORT void JNICALL QTJNI(showHelp)(JNIEnv *env, jclass cls, jstring context) {
	char *c = copyJString(env, context);
	printf("%s\n", c);
	fflush(stdout);
	free(c);
}

/* The licence check: this stand-in never grants the feature. */
JNIEXPORT jboolean JNICALL QTJNI(getfeature)(JNIEnv *env, jclass cls) {
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL QTJNI(getOutline)(JNIEnv *env, jclass cls, jint id) {
	Viewer *v = findViewer(id);
	return v ? v->outline : 0;
}

/* Reads preferences.txt from the TestRT directory that the Java side gives; no file, no entry. */
static void readPreferences(JNIEnv *env) {
	for (int i = 0; i < entryCount; i++)
		free(entries[i].title);
	entryCount = 0;
	jclass cls = (*env)->GetObjectClass(env, callbacks);
	jmethodID m = (*env)->GetMethodID(env, cls, "getTestRTDirectory", "()Ljava/lang/String;");
	jstring dir = (*env)->CallObjectMethod(env, callbacks, m);
	if (dir == NULL)
		return;
	char *d = copyJString(env, dir);
	char path[4096], line[1024];
	snprintf(path, sizeof path, "%s/preferences.txt", d);
	free(d);
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return;
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		int spaces = strspn(line, " ");
		if (line[spaces] == 0)
			continue;
		entries = realloc(entries, (entryCount + 1) * sizeof(PrefEntry));
		entries[entryCount].title = strdup(line + spaces);
		entries[entryCount].level = spaces / 2;
		entryCount++;
	}
	fclose(f);
}

JNIEXPORT jobject JNICALL QTPREF(getPreferenceList)(JNIEnv *env, jclass cls) {
	readPreferences(env);
	jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
	jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
	jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
	for (int i = 0; i < entryCount; i++) {
		if (entries[i].level == 0) {
			jstring title = (*env)->NewStringUTF(env, entries[i].title);
			(*env)->CallBooleanMethod(env, list, add, title);
			(*env)->DeleteLocalRef(env, title);
		}
	}
	return list;
}

/* The entry at index i as a QtJniPreferenceData, its children linked through child and next. */
static jobject buildTree(JNIEnv *env, jclass dataClass, int i) {
	jobject node = (*env)->NewObject(env, dataClass, (*env)->GetMethodID(env, dataClass, "<init>", "()V"));
	(*env)->SetObjectField(env, node, (*env)->GetFieldID(env, dataClass, "title", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, entries[i].title));
	(*env)->SetIntField(env, node, (*env)->GetFieldID(env, dataClass, "objectID", "I"), i + 1);
	jobject previous = NULL;
	for (int j = i + 1; j < entryCount && entries[j].level > entries[i].level; j++) {
		if (entries[j].level != entries[i].level + 1)
			continue;
		jobject child = buildTree(env, dataClass, j);
		const char *link = previous ? "next" : "child";
		(*env)->SetObjectField(env, previous ? previous : node,
				(*env)->GetFieldID(env, dataClass, link, "L" PREF_DATA ";"), child);
		if (previous)
			(*env)->DeleteLocalRef(env, previous);
		previous = child;
	}
	return node;
}

JNIEXPORT jobject JNICALL QTPREF(getPreferenceTree)(JNIEnv *env, jclass cls, jstring title) {
	readPreferences(env);
	char *t = copyJString(env, title);
	jobject tree = NULL;
	for (int i = 0; i < entryCount && tree == NULL; i++) {
		if (entries[i].level == 0 && strcmp(entries[i].title, t) == 0)
			tree = buildTree(env, (*env)->FindClass(env, PREF_DATA), i);
	}
	free(t);
	return tree;
}

static void recordAction(JNIEnv *env, jobject data, const char *action) {
	jclass dataClass = (*env)->GetObjectClass(env, data);
	int id = (*env)->GetIntField(env, data, (*env)->GetFieldID(env, dataClass, "objectID", "I"));
	for (int i = 0; i < actionCount; i++) {
		if (actions[i].objectID == id) {
			actions[i].action = action;
			return;
		}
	}
	actions = realloc(actions, (actionCount + 1) * sizeof(PrefAction));
	actions[actionCount].objectID = id;
	actions[actionCount].title = copyTitle(env, data);
	actions[actionCount].action = action;
	actionCount++;
}

JNIEXPORT jstring JNICALL QTPREF(getPreferencesValue)(JNIEnv *env, jclass cls) {
	size_t size = 1;
	for (int i = 0; i < actionCount; i++)
		size += strlen(actions[i].title) + strlen(actions[i].action) + 2;
	char *value = calloc(size, 1);
	for (int i = 0; i < actionCount; i++) {
		strcat(value, actions[i].title);
		strcat(value, "=");
		strcat(value, actions[i].action);
		strcat(value, "\n");
	}
	jstring result = (*env)->NewStringUTF(env, value);
	free(value);
	return result;
}

JNIEXPORT void JNICALL QTPREF(setPreferenceAccepted)(JNIEnv *env, jclass cls, jobject data) {
	recordAction(env, data, "accepted");
}

JNIEXPORT void JNICALL QTPREF(setPreferenceRejected)(JNIEnv *env, jclass cls, jobject data) {
	recordAction(env, data, "rejected");
}

JNIEXPORT void JNICALL QTPREF(setPreferenceDefaults)(JNIEnv *env, jclass cls, jobject data) {
	recordAction(env, data, "defaults");
}

JNIEXPORT void JNICALL QTPREF(setPreferenceChanged)(JNIEnv *env, jclass cls) {
	changes++;
}

JNIEXPORT jint JNICALL QTPREF(getWidget)(JNIEnv *env, jclass cls, jobject data) {
	char *t = copyTitle(env, data);
	int id = newViewer(t);
	free(t);
	return id;
}
