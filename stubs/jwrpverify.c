/*
 * Stand-in, not the real engine: the verification library jwrpverify behind
 * com.welvonex.requests.LoadManager. It scores a wav against the .smsv models that the training
 * stand-in writes and answers false acceptance and false rejection rates from their calibration.
 * It holds no licence.
 */
#include "engine.h"

typedef struct { char name[256]; double score, far, frr; } Score;

SHARED_MEMBERS(com_welvonex_requests_LoadManager)

/* No licence is held, so no target model is allowed. */
JNIEXPORT jint JNICALL Java_com_welvonex_requests_LoadManager_MaxQntTargets(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL Java_com_welvonex_requests_LoadManager_GetTargetQuantity(JNIEnv *env, jobject self, jstring target_Path) {
	char dir[PATH_MAX];
	int n = 0;
	DIR *d = opendir(cpath(env, target_Path, dir));
	struct dirent *e;
	while (d && (e = readdir(d))) n += ends_with(e->d_name, ".smsv");
	if (d) closedir(d);
	return n;
}

/* Scores the sample against every model of target_Path in the folder's order; the count, or -error. */
static int score_all(JNIEnv *env, jbyteArray sample, jint sampleSize, jstring target_Path, Score **scores) {
	char dir[PATH_MAX], path[2 * PATH_MAX];
	Feats f;
	int n = 0;
	if (!ubm_loaded) return -ERR_NOT_LOADED;
	if (!sample_features(env, sample, sampleSize, &f)) return -ERR_WAV;
	DIR *d = opendir(cpath(env, target_Path, dir));
	struct dirent *e;
	*scores = NULL;
	while (d && (e = readdir(d))) {
		Model m;
		snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
		FILE *in = ends_with(e->d_name, ".smsv") ? fopen(path, "rb") : NULL;
		int ok = in && fread(&m, sizeof m, 1, in) == 1 && !memcmp(m.magic, "SMSV", 4);
		if (in) fclose(in);
		if (!ok) continue;
		*scores = realloc(*scores, (n + 1) * sizeof **scores);
		Score *s = *scores + n++;
		snprintf(s->name, sizeof s->name, "%.*s", (int)strlen(e->d_name) - 5, e->d_name);
		s->score = llr(f.x, f.n, m.mean);
		s->far = 0.5 * erfc((s->score - m.impostor_mean) / (m.impostor_std * M_SQRT2));
		s->frr = 0.5 * erfc((m.genuine_mean - s->score) / (m.genuine_std * M_SQRT2));
	}
	if (d) closedir(d);
	free(f.x);
	return n ? n : -ERR_NO_TARGET;
}

/* Sets the fields of a Results object, in thousandths: rates in thousandths of a percent. */
static void fill(JNIEnv *env, jobject result, const Score *s) {
	jclass c = (*env)->GetObjectClass(env, result);
	(*env)->SetObjectField(env, result, (*env)->GetFieldID(env, c, "target_name", "Ljava/lang/String;"), (*env)->NewStringUTF(env, s->name));
	(*env)->SetIntField(env, result, (*env)->GetFieldID(env, c, "logScore", "I"), lround(s->score * 1000));
	(*env)->SetIntField(env, result, (*env)->GetFieldID(env, c, "errorFA_percent", "I"), lround(s->far * 100000));
	(*env)->SetIntField(env, result, (*env)->GetFieldID(env, c, "errorFR_percent", "I"), lround(s->frr * 100000));
}

static int by_name(const void *a, const void *b) { return strcmp(((const Score *)a)->name, ((const Score *)b)->name); }

static int by_score(const void *a, const void *b) {
	double x = ((const Score *)a)->score, y = ((const Score *)b)->score;
	return (x < y) - (x > y);
}

JNIEXPORT jint JNICALL Java_com_welvonex_requests_LoadManager_VerifyDataWithGetMaxProbability(JNIEnv *env, jobject self, jbyteArray sample, jint sampleSize, jstring target_Path, jint sortResult, jobject result, jboolean newVSamples) {
	Score *s;
	int n = score_all(env, sample, sampleSize, target_Path, &s);
	if (n < 0) return -n;
	qsort(s, n, sizeof *s, by_score);
	fill(env, result, s);
	free(s);
	return 0;
}

/* One new classNameResults object per target, ordered by sortResult: 0 the folder's order, 1 by name, 2 by score. */
JNIEXPORT jint JNICALL Java_com_welvonex_requests_LoadManager_VerifyDataWithGetAll(JNIEnv *env, jobject self, jbyteArray sample, jint sampleSize, jstring target_Path, jint sortResult, jstring classNameResults, jobjectArray result, jboolean newVSamples) {
	char name[PATH_MAX];
	Score *s;
	int n = score_all(env, sample, sampleSize, target_Path, &s);
	if (n < 0) return -n;
	if (sortResult) qsort(s, n, sizeof *s, sortResult == 1 ? by_name : by_score);
	jclass c = (*env)->FindClass(env, cpath(env, classNameResults, name));
	jmethodID init = c ? (*env)->GetMethodID(env, c, "<init>", "()V") : NULL;
	for (int i = 0; init && i < n && i < (*env)->GetArrayLength(env, result); i++) {
		jobject r = (*env)->NewObject(env, c, init);
		fill(env, r, s + i);
		(*env)->SetObjectArrayElement(env, result, i, r);
		(*env)->DeleteLocalRef(env, r);
	}
	free(s);
	return init ? 0 : ERR_NO_TARGET;
}
