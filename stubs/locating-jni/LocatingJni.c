/*
 * Stand-in for the locating SDK's native library libLocatingSDK-<version>.so, which is not
 * available: the native methods of com.belnezo.indoor.locating.sdk.LocatingJni. jniLocating ranks
 * the fingerprint points by their signal distance to the scan; the other calls keep the state that
 * they are given. Results use the layout of LocatingResult.decode (big-endian).
 * build/prepare.sh builds it with gcc for the host, with VERSION and SUBVERSION from LocatingVersion.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define F(name) JNICALL Java_com_belnezo_indoor_locating_sdk_LocatingJni_##name
#define NOT_HEARD -100
#define MAX_RESULTS 5
#define RESULT_SIZE 44

static struct {
    char path[512], keys[16][64], values[16][256];
    int debug, algorithm, config, pdr, steps, walking, turning, stopwalk, options, fingers;
    float pressure, mag[3], acc[3], gyr[3];
    double x, y; int z, located; /* last fix handed to the history */
} st;

typedef struct { int x, y, z; double dist; int matched; int *rssi; } Point;

static int rd32(const unsigned char *p) { return (int) ((unsigned) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]); }
static short rd16(const unsigned char *p) { return (short) (p[0] << 8 | p[1]); }
static void wr32(unsigned char *p, unsigned v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }
static void wr64(unsigned char *p, unsigned long long v) { wr32(p, v >> 32); wr32(p + 4, (unsigned) v); }
static void wrd(unsigned char *p, double d) { unsigned long long v; memcpy(&v, &d, 8); wr64(p, v); }
static void wrf(unsigned char *p, float f) { unsigned v; memcpy(&v, &f, 4); wr32(p, v); }
static double rdd(const unsigned char *p) { unsigned long long v = (unsigned long long) (unsigned) rd32(p) << 32 | (unsigned) rd32(p + 4); double d; memcpy(&d, &v, 8); return d; }
static float rdf(const unsigned char *p) { unsigned v = rd32(p); float f; memcpy(&f, &v, 4); return f; }

static jbyteArray bytes(JNIEnv *env, const unsigned char *buf, int len) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) buf);
    return a;
}

static void getString(JNIEnv *env, jstring s, char *dst, int size) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    strncpy(dst, c ? c : "", size - 1);
    dst[size - 1] = 0;
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static int byDistance(const void *a, const void *b) {
    double d = ((const Point *) a)->dist - ((const Point *) b)->dist;
    return d < 0 ? -1 : d > 0;
}

JNIEXPORT jstring F(jniGetVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, VERSION); }
JNIEXPORT jstring F(jniGetSubVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, SUBVERSION); }
JNIEXPORT jint F(jniSetPATH)(JNIEnv *env, jclass c, jstring p) { getString(env, p, st.path, sizeof st.path); return 0; }
JNIEXPORT jint F(jniInitiate)(JNIEnv *env, jclass c, jstring p) { getString(env, p, st.path, sizeof st.path); return 0; }
JNIEXPORT jint F(jniSetDebug)(JNIEnv *env, jclass c, jboolean d) { st.debug = d; return 0; }
JNIEXPORT jint F(jniConfigAlgorithm)(JNIEnv *env, jclass c, jint a) { st.config = a; return 0; }
JNIEXPORT jint F(jniSetAlgorithm)(JNIEnv *env, jclass c, jint a) { st.algorithm = a; return 0; }
JNIEXPORT jint F(jniEnablePDR)(JNIEnv *env, jclass c, jboolean e) { st.pdr = e; return 0; }
JNIEXPORT jint F(jniSetPressure)(JNIEnv *env, jclass c, jfloat p) { st.pressure = p; return 0; }
JNIEXPORT jint F(jniSetMagnetic)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { st.mag[0] = x; st.mag[1] = y; st.mag[2] = z; return 0; }
JNIEXPORT jint F(jniSetAccelerome)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { st.acc[0] = x; st.acc[1] = y; st.acc[2] = z; return 0; }
JNIEXPORT jint F(jniSetGyroscope)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { st.gyr[0] = x; st.gyr[1] = y; st.gyr[2] = z; return 0; }
JNIEXPORT jint F(jniSetPDRAddStep)(JNIEnv *env, jclass c, jint s) { st.steps += s; return st.steps; }
JNIEXPORT jint F(jniSetPDRWalking)(JNIEnv *env, jclass c, jint d) { st.walking = d; return 0; }
JNIEXPORT jint F(jniSetPDRTuring)(JNIEnv *env, jclass c, jint d) { st.turning = d; return 0; }
JNIEXPORT jint F(jniSetPDRStopWalk)(JNIEnv *env, jclass c, jint d) { st.stopwalk = d; st.walking = 0; return 0; }
JNIEXPORT jint F(jniReset)(JNIEnv *env, jclass c) { st.located = 0; st.steps = 0; return 0; }
JNIEXPORT jint F(jniDestroy)(JNIEnv *env, jclass c) { memset(&st, 0, sizeof st); return 0; }

JNIEXPORT jint F(jniSetOptions)(JNIEnv *env, jclass c, jstring key, jstring value) {
    char k[64];
    int i;
    getString(env, key, k, sizeof k);
    for (i = 0; i < st.options && strcmp(st.keys[i], k); i++);
    if (i == 16) return -1;
    if (i == st.options) st.options++;
    strcpy(st.keys[i], k);
    getString(env, value, st.values[i], sizeof st.values[i]);
    return 0;
}

/* Records of 24 bytes: long time, int sensor type, three floats. Keeps the latest per sensor and
 * answers no PDR fix (an empty result list). */
JNIEXPORT jbyteArray F(jniSetSensorData)(JNIEnv *env, jclass c, jbyteArray data) {
    static const unsigned char none[4];
    int len = data ? (*env)->GetArrayLength(env, data) : 0, i;
    unsigned char *b = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) b);
    for (i = 0; i + 24 <= len; i += 24) {
        float *v = rd32(b + i + 8) == 1 ? st.acc : rd32(b + i + 8) == 2 ? st.mag : rd32(b + i + 8) == 4 ? st.gyr : NULL;
        if (v) { v[0] = rdf(b + i + 12); v[1] = rdf(b + i + 16); v[2] = rdf(b + i + 20); }
        if (rd32(b + i + 8) == 6) st.pressure = rdf(b + i + 12);
    }
    free(b);
    return bytes(env, none, 4);
}

JNIEXPORT jint F(jniLocatingFinger)(JNIEnv *env, jclass c, jobjectArray macs) {
    st.fingers = macs ? (*env)->GetArrayLength(env, macs) : 0;
    return st.fingers;
}

/* Keeps the best fix of the list it is given and hands the list back unchanged. */
JNIEXPORT jbyteArray F(jniLocatingHistory)(JNIEnv *env, jclass c, jbyteArray buf) {
    int len = (*env)->GetArrayLength(env, buf);
    unsigned char *b = malloc(len + 1);
    jbyteArray out;
    (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) b);
    if (len >= 4 + RESULT_SIZE && rd32(b) > 0) {
        st.x = rdd(b + 4); st.y = rdd(b + 12); st.z = rd32(b + 20); st.located = 1;
    }
    out = bytes(env, b, len);
    free(b);
    return out;
}

/* Each MAC's fingerprint blob: int x, int y, byte floors, then per floor byte floor, int count and
 * count entries of short dx, short dy, byte rssi; a point lies at (x - dx, y - dy) micro-degrees.
 * The points are ranked by the RMS difference of their RSSIs to the scanned levels (a MAC not heard
 * counts as -100 dBm), nearest first. */
JNIEXPORT jbyteArray F(jniLocating)(JNIEnv *env, jclass c, jobjectArray macs, jobjectArray scans) {
    int nm = (*env)->GetArrayLength(env, macs), ns = (*env)->GetArrayLength(env, scans), np = 0, cap = 0, i, j, k;
    jobject s0 = (*env)->GetObjectArrayElement(env, scans, 0), m0 = (*env)->GetObjectArrayElement(env, macs, 0);
    jclass sc = (*env)->GetObjectClass(env, s0), mc = (*env)->GetObjectClass(env, m0);
    jfieldID sMac = (*env)->GetFieldID(env, sc, "mMac", "J"), sLevel = (*env)->GetFieldID(env, sc, "mLevel", "I");
    jfieldID sTime = (*env)->GetFieldID(env, sc, "mTimestamp", "J");
    jfieldID mMac = (*env)->GetFieldID(env, mc, "mMac", "J"), mData = (*env)->GetFieldID(env, mc, "mData", "[B");
    jlong t = (*env)->GetLongField(env, s0, sTime);
    int *level = malloc(sizeof(int) * nm);
    Point *pts = NULL;
    unsigned char *out;
    jbyteArray res;

    for (i = 0; i < nm; i++) {
        jobject m = (*env)->GetObjectArrayElement(env, macs, i);
        jlong mac = (*env)->GetLongField(env, m, mMac);
        jbyteArray data = (jbyteArray) (*env)->GetObjectField(env, m, mData);
        level[i] = NOT_HEARD;
        for (j = 0; j < ns; j++) {
            jobject s = (*env)->GetObjectArrayElement(env, scans, j);
            if ((*env)->GetLongField(env, s, sMac) == mac) level[i] = (*env)->GetIntField(env, s, sLevel);
            (*env)->DeleteLocalRef(env, s);
        }
        int len = data ? (*env)->GetArrayLength(env, data) : 0, p = 9;
        unsigned char *b = malloc(len + 1);
        if (data) (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) b);
        for (int f = 0, floors = len >= 9 ? (signed char) b[8] : 0; f < floors && p + 5 <= len; f++) {
            int floor = (signed char) b[p], count = rd32(b + p + 1);
            for (p += 5, k = 0; k < count && p + 5 <= len; k++, p += 5) {
                int x = rd32(b) - rd16(b + p), y = rd32(b + 4) - rd16(b + p + 2), q;
                for (q = 0; q < np && !(pts[q].x == x && pts[q].y == y && pts[q].z == floor); q++);
                if (q == np) {
                    if (np == cap) pts = realloc(pts, sizeof(Point) * (cap = cap * 2 + 16));
                    pts[q].x = x; pts[q].y = y; pts[q].z = floor;
                    pts[q].rssi = malloc(sizeof(int) * nm);
                    for (j = 0; j < nm; j++) pts[q].rssi[j] = NOT_HEARD;
                    np++;
                }
                pts[q].rssi[i] = (signed char) b[p + 4];
            }
        }
        free(b);
        (*env)->DeleteLocalRef(env, data);
        (*env)->DeleteLocalRef(env, m);
    }
    for (i = 0; i < np; i++) {
        double sum = 0;
        pts[i].matched = 0;
        for (j = 0; j < nm; j++) {
            sum += (double) (level[j] - pts[i].rssi[j]) * (level[j] - pts[i].rssi[j]);
            pts[i].matched += level[j] != NOT_HEARD && pts[i].rssi[j] != NOT_HEARD;
        }
        pts[i].dist = sqrt(sum / nm);
    }
    qsort(pts, np, sizeof(Point), byDistance);
    k = np < MAX_RESULTS ? np : MAX_RESULTS;
    out = calloc(1, 4 + k * RESULT_SIZE);
    wr32(out, k);
    for (i = 0; i < k; i++) {
        unsigned char *o = out + 4 + i * RESULT_SIZE;
        wrd(o, pts[i].x / 1e6); wrd(o + 8, pts[i].y / 1e6); wr32(o + 16, pts[i].z);
        wr64(o + 20, t); wrf(o + 28, (float) pts[i].dist); wrf(o + 32, 0); wrf(o + 36, 0);
        wr32(o + 40, pts[i].matched);
    }
    res = bytes(env, out, 4 + k * RESULT_SIZE);
    for (i = 0; i < np; i++) free(pts[i].rssi);
    free(pts); free(level); free(out);
    return res;
}
