/*
 * Stand-in for the NILS library, not NILS: the native link-level simulator can't be had here.
 * It implements the native methods of prisatra.NilsJNI so that the binding builds, loads and runs.
 * It keeps the users it is given and computes each block from their inputs: signal strength from
 * the wanted path gain, PA backoff and a seeded Rayleigh fading draw per burst, C/I against the
 * interferers' path gains and the noise level, the raw BER of that C/I and a decoding result from
 * the block's mean raw BER. The pom builds it into target/test-classes/libnils_jni_64.so.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

#define BURSTS_PER_BLOCK 4
/* A block whose mean raw BER is under this is decoded. */
#define MAX_DECODED_BER 0.1

typedef struct {
	int user_index;
	int link_dir;
	double N0_dBm;
	double PAbackoff_dB;
} user_t;

static int nrof_ts;
static uint64_t rng_state;
static user_t *users;
static int nrof_users;

/* splitmix64, uniform in (0, 1] */
static double uniform(void)
{
	uint64_t z = (rng_state += 0x9E3779B97F4A7C15ULL);
	z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
	z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
	z ^= z >> 31;
	return ((z >> 11) + 1) * 0x1.0p-53;
}

/* Rayleigh fading: the power of a unit-mean Rayleigh amplitude is exponential, in dB. */
static double fading_dB(void)
{
	return 10 * log10(-log(uniform()));
}

static user_t *find_user(int user_index, int link_dir)
{
	for (int i = 0; i < nrof_users; i++)
		if (users[i].user_index == user_index && users[i].link_dir == link_dir)
			return &users[i];
	return NULL;
}

static void keep_user(JNIEnv *env, jint user_index, jint link_dir, jobject link_par)
{
	user_t *u = find_user(user_index, link_dir);
	if (u == NULL) {
		users = realloc(users, (nrof_users + 1) * sizeof(user_t));
		u = &users[nrof_users++];
		u->user_index = user_index;
		u->link_dir = link_dir;
	}
	jclass params = (*env)->GetObjectClass(env, link_par);
	u->N0_dBm = (*env)->GetDoubleField(env, link_par,
			(*env)->GetFieldID(env, params, "N0_dBm", "D"));
	u->PAbackoff_dB = (*env)->GetDoubleField(env, link_par,
			(*env)->GetFieldID(env, params, "PAbackoff_dB", "D"));
}

JNIEXPORT void JNICALL Java_prisatra_NilsJNI_cleanup(JNIEnv *env, jobject self)
{
	free(users);
	users = NULL;
	nrof_users = 0;
}

JNIEXPORT void JNICALL Java_prisatra_NilsJNI_setup(JNIEnv *env, jobject self, jint ts,
		jint nrof_freq, jint nrof_freq_sys, jint carrier_granularity, jint nrof_frames_pregen,
		jint nrof_base_stations, jint seed, jint seed_burst_gen, jboolean allow_vamos)
{
	Java_prisatra_NilsJNI_cleanup(env, self);
	nrof_ts = ts;
	rng_state = (uint64_t) seed;
}

JNIEXPORT void JNICALL Java_prisatra_NilsJNI_add_1user(JNIEnv *env, jobject self,
		jint user_index, jint link_dir, jobject link_par)
{
	keep_user(env, user_index, link_dir, link_par);
}

JNIEXPORT void JNICALL Java_prisatra_NilsJNI_update_1user(JNIEnv *env, jobject self,
		jint user_index, jint link_dir, jobject link_par)
{
	keep_user(env, user_index, link_dir, link_par);
}

JNIEXPORT void JNICALL Java_prisatra_NilsJNI_remove_1user(JNIEnv *env, jobject self,
		jint user_index, jint link_dir)
{
	user_t *u = find_user(user_index, link_dir);
	if (u != NULL)
		*u = users[--nrof_users];
}

JNIEXPORT jobject JNICALL Java_prisatra_NilsJNI_get_1block_1statistics(JNIEnv *env, jobject self,
		jint frame_nr, jint block_nr, jintArray m, jintArray ts, jintArray b, jintArray h,
		jintArray h2, jbooleanArray sched, jobjectArray dtx, jbooleanArray use_nils,
		jobjectArray fhmatcur, jobjectArray fhmatbase, jobjectArray G, jobjectArray P,
		jobjectArray SCPIR, jint link_dir)
{
	jsize n = (*env)->GetArrayLength(env, ts);
	jobjectArray blok = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "[I"), NULL);
	jclass double_row = (*env)->FindClass(env, "[D");
	jobjectArray raw_ber = (*env)->NewObjectArray(env, n, double_row, NULL);
	jobjectArray ci = (*env)->NewObjectArray(env, n, double_row, NULL);
	jobjectArray ss = (*env)->NewObjectArray(env, n, double_row, NULL);
	jint *blok_row = malloc((nrof_ts > 0 ? nrof_ts : 1) * sizeof(jint));

	for (jsize i = 0; i < n; i++) {
		double ber_row[BURSTS_PER_BLOCK], ci_row[BURSTS_PER_BLOCK], ss_row[BURSTS_PER_BLOCK];
		for (int k = 0; k < nrof_ts; k++)
			blok_row[k] = -1;
		for (int k = 0; k < BURSTS_PER_BLOCK; k++)
			ber_row[k] = ci_row[k] = ss_row[k] = NAN;

		user_t *u = find_user(i, link_dir);
		jboolean used, active = JNI_FALSE;
		(*env)->GetBooleanArrayRegion(env, use_nils, i, 1, &used);
		jbooleanArray dtx_row = (*env)->GetObjectArrayElement(env, dtx, i);
		jsize nrof_dtx = (*env)->GetArrayLength(env, dtx_row);
		if (nrof_dtx > 0)
			(*env)->GetBooleanArrayRegion(env, dtx_row, frame_nr % nrof_dtx, 1, &active);

		if (u != NULL && used && active) {
			jdoubleArray g_row = (*env)->GetObjectArrayElement(env, G, i);
			jsize nrof_g = (*env)->GetArrayLength(env, g_row);
			jdouble *g = (*env)->GetDoubleArrayElements(env, g_row, NULL);
			double wanted_dBm = g[0] - u->PAbackoff_dB;
			double interference_noise_mW = pow(10, u->N0_dBm / 10);
			for (jsize k = 1; k < nrof_g; k++)
				interference_noise_mW += pow(10, g[k] / 10);
			(*env)->ReleaseDoubleArrayElements(env, g_row, g, JNI_ABORT);
			double interference_noise_dBm = 10 * log10(interference_noise_mW);

			double mean_ber = 0;
			for (int k = 0; k < BURSTS_PER_BLOCK; k++) {
				ss_row[k] = wanted_dBm + fading_dB();
				ci_row[k] = ss_row[k] - interference_noise_dBm;
				ber_row[k] = 0.5 * erfc(sqrt(pow(10, ci_row[k] / 10)));
				mean_ber += ber_row[k] / BURSTS_PER_BLOCK;
			}
			jint slot;
			(*env)->GetIntArrayRegion(env, ts, i, 1, &slot);
			if (slot >= 0 && slot < nrof_ts)
				blok_row[slot] = mean_ber < MAX_DECODED_BER ? 1 : 0;
		}

		jintArray blok_out = (*env)->NewIntArray(env, nrof_ts);
		(*env)->SetIntArrayRegion(env, blok_out, 0, nrof_ts, blok_row);
		(*env)->SetObjectArrayElement(env, blok, i, blok_out);
		double *rows[] = { ber_row, ci_row, ss_row };
		jobjectArray outs[] = { raw_ber, ci, ss };
		for (int r = 0; r < 3; r++) {
			jdoubleArray out = (*env)->NewDoubleArray(env, BURSTS_PER_BLOCK);
			(*env)->SetDoubleArrayRegion(env, out, 0, BURSTS_PER_BLOCK, rows[r]);
			(*env)->SetObjectArrayElement(env, outs[r], i, out);
		}
	}
	free(blok_row);

	jclass stats = (*env)->FindClass(env, "prisatra/NilsJNI$BlockStatistics");
	jmethodID init = (*env)->GetMethodID(env, stats, "<init>", "(II[[I[[D[[D[[D)V");
	return (*env)->NewObject(env, stats, init, frame_nr, block_nr, blok, raw_ber, ci, ss);
}

JNIEXPORT jstring JNICALL Java_prisatra_NilsJNI_get_1nils_1version(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT jstring JNICALL Java_prisatra_NilsJNI_get_1nils_1url(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "README.md");
}
