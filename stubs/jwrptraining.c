/*
 * Stand-in, not the real engine: the training library jwrptraining behind
 * com.tallarix.requests.LoadManager. It registers a target voice as a .smsv model beside its wav:
 * the background mean adapted to the target's speech, and the target's score calibration. It holds
 * no licence.
 */
#include "engine.h"

static Feats impostor;

SHARED_MEMBERS(com_tallarix_requests_LoadManager)

JNIEXPORT jboolean JNICALL Java_com_tallarix_requests_LoadManager_LoadImposterFile(JNIEnv *env, jobject self, jstring file) {
	char path[PATH_MAX];
	Feats f;
	if (!read_wav(cpath(env, file, path), &f)) return 0;
	free(impostor.x);
	impostor = f;
	return 1;
}

/* Mean and deviation (at least 0.1, so that one piece still has a spread) of the scores of ~1 s pieces of f. */
static void piece_scores(const Feats *f, const double *mean, double *avg, double *std) {
	int len = f->per_second < f->n ? f->per_second : f->n, k = 0;
	double s = 0, sq = 0;
	for (int i = 0; i + len <= f->n; i += len, k++) {
		double v = llr(f->x + i * NB, len, mean);
		s += v;
		sq += v * v;
	}
	*avg = s / k;
	*std = fmax(sqrt(fmax(sq / k - *avg * *avg, 0)), 0.1);
}

/* Writes the model to userPathToTargetBases with its extension replaced by .smsv. */
JNIEXPORT jint JNICALL Java_com_tallarix_requests_LoadManager_RegistrateData(JNIEnv *env, jobject self, jbyteArray sample, jint sampleSize, jstring userPathToTargetBases, jboolean newVSamples) {
	Model m = {"SMSV"};
	Feats f;
	char path[PATH_MAX + 8], *dot, *slash;
	if (!ubm_loaded || !impostor.n) return ERR_NOT_LOADED;
	if (!sample_features(env, sample, sampleSize, &f)) return ERR_WAV;
	for (int d = 0; d < NB; d++) {
		double sum = 0;
		for (int i = 0; i < f.n; i++) sum += f.x[i * NB + d];
		m.mean[d] = (sum + RELEVANCE * ubm_mean[d]) / (f.n + RELEVANCE);
	}
	piece_scores(&f, m.mean, &m.genuine_mean, &m.genuine_std);
	piece_scores(&impostor, m.mean, &m.impostor_mean, &m.impostor_std);
	free(f.x);
	cpath(env, userPathToTargetBases, path);
	dot = strrchr(path, '.');
	slash = strrchr(path, '/');
	if (dot && (!slash || dot > slash)) *dot = 0;
	strcat(path, ".smsv");
	FILE *out = fopen(path, "wb");
	int ok = out && fwrite(&m, sizeof m, 1, out) == 1;
	if (out && fclose(out)) ok = 0;
	return ok ? 0 : ERR_WRITE;
}
