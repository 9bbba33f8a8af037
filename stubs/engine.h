/*
 * Stand-in, not the real engine: the native speaker recognition libraries behind
 * com.tallarix.requests.LoadManager (jwrptraining) and com.welvonex.requests.LoadManager
 * (jwrpverify) can't be had. This header holds what both stand-ins share: RIFF/WAVE 16-bit PCM
 * parsing, per-frame features, the background model (UBM), scoring and the .smsv target model.
 * The stand-ins hold no licence.
 */
#include <complex.h>
#include <dirent.h>
#include <jni.h>
#include <limits.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NB 20           /* frequency bands per frame */
#define RELEVANCE 16.0  /* MAP relevance factor of the target mean */

/* Nonzero answers of RegistrateData and VerifyData*. */
enum { ERR_WAV = 1, ERR_NOT_LOADED, ERR_WRITE, ERR_NO_TARGET };

/* n speech frames of NB features each; per_second frames make a second. */
typedef struct { float *x; int n, per_second; } Feats;

/* Contents of a .smsv file: the target's adapted mean and its score calibration. */
typedef struct {
	char magic[4];
	double mean[NB];
	double genuine_mean, genuine_std, impostor_mean, impostor_std;
} Model;

static double ubm_mean[NB], ubm_var[NB];
static int ubm_loaded;

static long le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static long le32(const unsigned char *p) { return le16(p) | le16(p + 2) << 16; }

static int ends_with(const char *s, const char *end) {
	size_t n = strlen(s), m = strlen(end);
	return n > m && !strcmp(s + n - m, end);
}

static void fft(double complex *a, int n) {
	if (n < 2) return;
	double complex odd[n / 2];
	for (int i = 0; i < n / 2; i++) { odd[i] = a[2 * i + 1]; a[i] = a[2 * i]; }
	fft(a, n / 2);
	fft(odd, n / 2);
	for (int k = 0; k < n / 2; k++) {
		double complex t = cexp(-2 * M_PI * I * k / n) * odd[k];
		a[k + n / 2] = a[k] - t;
		a[k] += t;
	}
}

/*
 * Features of a whole wav file: ~32 ms Hann frames at half-frame steps, log energies of NB
 * mel-spaced bands less their frame average (the spectrum's shape, not its loudness). Frames more
 * than 30 dB below the loudest are silence and dropped. Returns 0 when b is no wav with speech.
 */
static int features(const unsigned char *b, long size, Feats *f) {
	long rate = 0, channels = 0, len = 0, p = 12;
	const unsigned char *data = NULL;
	if (size < 12 || memcmp(b, "RIFF", 4) || memcmp(b + 8, "WAVE", 4)) return 0;
	while (!data && p + 8 <= size) {
		long n = le32(b + p + 4);
		if (!memcmp(b + p, "fmt ", 4) && n >= 16 && p + 24 <= size) {
			if (le16(b + p + 8) != 1 || le16(b + p + 22) != 16) return 0;
			channels = le16(b + p + 10);
			rate = le32(b + p + 12);
		} else if (!memcmp(b + p, "data", 4)) {
			data = b + p + 8;
			len = n < size - p - 8 ? n : size - p - 8;
		}
		p += 8 + n + (n & 1);
	}
	if (!data || rate <= 0 || channels <= 0) return 0;
	int N = 2, hop, frames;
	while (N < rate * 0.032) N *= 2;
	hop = N / 2;
	long samples = len / 2 / channels;
	frames = samples < N ? 0 : (samples - N) / hop + 1;
	double fmel = 1127 * log(1 + fmin(rate / 2.0, 8000) / 700), top = -INFINITY;
	double *energy = malloc((frames + 1) * sizeof *energy);
	double complex *x = malloc(N * sizeof *x);
	f->x = malloc((frames + 1) * NB * sizeof *f->x);
	f->per_second = rate / hop;
	f->n = 0;
	for (int i = 0; i < frames; i++) {
		double band[NB] = {0}, total = 0, avg = 0;
		for (int j = 0; j < N; j++) {
			const unsigned char *s = data + ((long)i * hop + j) * 2 * channels;
			double v = 0;
			for (int c = 0; c < channels; c++) v += (short)le16(s + 2 * c);
			x[j] = v / channels * (0.5 - 0.5 * cos(2 * M_PI * j / N));
		}
		fft(x, N);
		for (int k = 1; k < N / 2; k++) {
			double e = creal(x[k] * conj(x[k])), mel = 1127 * log(1 + (double)k * rate / N / 700);
			int band_of = (int)((mel - 150) / (fmel - 150) * NB);
			total += e;
			if (band_of >= 0 && band_of < NB) band[band_of] += e;
		}
		if (total <= 0) continue;
		for (int d = 0; d < NB; d++) avg += (band[d] = log(band[d] + 1e-3)) / NB;
		for (int d = 0; d < NB; d++) f->x[f->n * NB + d] = band[d] - avg;
		energy[f->n++] = log(total);
		top = fmax(top, log(total));
	}
	int kept = 0;
	for (int i = 0; i < f->n; i++)
		if (energy[i] > top - 3 * log(10))
			memmove(f->x + kept++ * NB, f->x + i * NB, NB * sizeof *f->x);
	f->n = kept;
	free(energy);
	free(x);
	if (!kept) free(f->x);
	return kept > 0;
}

/* Features of a wav file on disk. */
static int read_wav(const char *path, Feats *f) {
	FILE *in = fopen(path, "rb");
	long size = in && !fseek(in, 0, SEEK_END) ? ftell(in) : -1;
	unsigned char *b = size > 0 ? malloc(size) : NULL;
	int ok = b && !fseek(in, 0, SEEK_SET) && fread(b, 1, size, in) == (size_t)size && features(b, size, f);
	if (in) fclose(in);
	free(b);
	return ok;
}

/* Features of a wav file passed whole, header included, in a Java byte array. */
static int sample_features(JNIEnv *env, jbyteArray sample, jint size, Feats *f) {
	jsize len = (*env)->GetArrayLength(env, sample);
	jbyte *b = (*env)->GetByteArrayElements(env, sample, NULL);
	int ok = features((unsigned char *)b, size < len ? size : len, f);
	(*env)->ReleaseByteArrayElements(env, sample, b, JNI_ABORT);
	return ok;
}

/* Copies a Java string into buf of PATH_MAX bytes; too long a path becomes "". */
static char *cpath(JNIEnv *env, jstring s, char *buf) {
	jsize n = (*env)->GetStringUTFLength(env, s);
	if (n >= PATH_MAX) n = 0;
	else (*env)->GetStringUTFRegion(env, s, 0, (*env)->GetStringLength(env, s), buf);
	buf[n] = 0;
	return buf;
}

/* The background model: mean and variance of the speech frames of every wav in dir. */
static int load_ubm(const char *dir) {
	double sum[NB] = {0}, sq[NB] = {0};
	long n = 0;
	char path[2 * PATH_MAX];
	DIR *d = opendir(dir);
	struct dirent *e;
	ubm_loaded = 0;
	while (d && (e = readdir(d))) {
		Feats f;
		snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
		if (!ends_with(e->d_name, ".wav") || !read_wav(path, &f)) continue;
		for (int i = 0; i < f.n * NB; i++) {
			sum[i % NB] += f.x[i];
			sq[i % NB] += f.x[i] * f.x[i];
		}
		n += f.n;
		free(f.x);
	}
	if (d) closedir(d);
	for (int k = 0; n && k < NB; k++) {
		ubm_mean[k] = sum[k] / n;
		ubm_var[k] = fmax(sq[k] / n - ubm_mean[k] * ubm_mean[k], 1e-4);
	}
	return ubm_loaded = n > 0;
}

/* Average log-likelihood ratio of n frames, target mean against the background, both with the background variance. */
static double llr(const float *x, int n, const double *mean) {
	double s = 0;
	for (int i = 0; i < n * NB; i++) {
		double a = x[i] - ubm_mean[i % NB], b = x[i] - mean[i % NB];
		s += (a * a - b * b) / (2 * ubm_var[i % NB]);
	}
	return n ? s / n : 0;
}

/* The JNI members both LoadManager classes share; cls is the class's JNI name. */
#define SHARED_MEMBERS(cls) \
	JNIEXPORT jboolean JNICALL Java_##cls##_LoadBgModels(JNIEnv *env, jobject self, jstring dir) { \
		char buf[PATH_MAX]; \
		return load_ubm(cpath(env, dir, buf)); \
	} \
	/* No licence is held, so no program stream is allowed. */ \
	JNIEXPORT jint JNICALL Java_##cls##_MaxQntProgramStreams(JNIEnv *env, jobject self) { return 0; }
