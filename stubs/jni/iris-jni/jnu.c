/* Stand-in for the native session engine (libiris-jni), not the real one: JNI helpers, settings,
 * the record file, the callback table and the callback thread. See stubs/jni/README.md. */
#include "engine.h"
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

settings_t S = { NULL, NULL, NULL, 1280, 720, 5 };
JavaVM *g_vm;
pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
pthread_cond_t g_cv = PTHREAD_COND_INITIALIZER;
static pthread_mutex_t rec_mu = PTHREAD_MUTEX_INITIALIZER;
static jobject g_loader;

#define FMJ_SIG "Lcom/galsario/remote/filemanager/FileManagerJni$"
static const struct { const char *name, *sig; } CB[CB_COUNT] = {
    [CB_MSG_BEAN]     = { "sendMessage", "(IIIL" PKG "bean/ServerInfoBean;)V" },
    [CB_MSG_LONG]     = { "sendMessage", "(IIIJ)V" },
    [CB_STATUS]       = { "sendSessionStatusChanged", "(IIJ)V" },
    [CB_SESSION_MSG]  = { "handleSessionMsg", "(JIJ)V" },
    [CB_SESSION_CMD]  = { "handleSessionCommand", "(JL" PKG "bean/SessionCmdBean;)V" },
    [CB_CLIPBOARD]    = { "handleSessionDataClipboard", "(JI[B)V" },
    [CB_ROOT_LIST]    = { "onGetRootList", "(J" FMJ_SIG "RootHeader;[" FMJ_SIG "RootLinkInfo;[" FMJ_SIG "DriveInfo;)V" },
    [CB_LINK_LIST]    = { "onGetLinkList", "(J" FMJ_SIG "RootLinkHeader;[" FMJ_SIG "FileInfo;)V" },
    [CB_FILE_LIST]    = { "onGetFileList", "(J" FMJ_SIG "FileInfoHeader;[" FMJ_SIG "FileInfo;)V" },
    [CB_FILE_OP]      = { "onFileOpResult", "(JJII)V" },
    [CB_FILE_CMD_STATUS] = { "onFileCmdStatusChanged", "(JI)V" },
    [CB_FT_PROGRESS]  = { "onFileTransferProgress", "(JLjava/lang/String;JJJI)V" },
    [CB_FT_FAILED]    = { "onFileTransferFailed", "(JLjava/lang/String;I)V" },
    [CB_FT_DONE]      = { "onFileTransferDone", "(JLjava/lang/String;)V" },
    [CB_FTC_STATUS]   = { "onFTCSessionStatusChanged", "(JJI)V" },
    [CB_PROBE_RESULT] = { "onProbeResult", "(L" PKG "bean/ServerBean;)V" },
    [CB_PROBE_ERROR]  = { "onProbeError", "(L" PKG "bean/ServerBean;IL" PKG "jni/StreamError;)V" },
    [CB_PROBE_STATE]  = { "onProbeStateChanged", "(I)V" },
    [CB_DISC_RESULT]  = { "onDiscoveryResult", "(L" PKG "bean/ServerBean;)V" },
    [CB_DISC_STATE]   = { "onDiscoveryStateChanged", "(I)V" },
    [CB_RELAY_ACK]    = { "onAckResult", "(I[B)V" },
    [CB_RELAY_STATE]  = { "onStateChanged", "(I)V" },
};

long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

char *jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) { (*env)->ExceptionClear(env); return NULL; }
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static char *sysprop(JNIEnv *env, const char *name) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (*env)->CallStaticObjectMethod(env, sys, m, (*env)->NewStringUTF(env, name));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    return jstr(env, v);
}

void load_settings(JNIEnv *env) {
    char *v;
    free(S.log); S.log = sysprop(env, "stubs.engine.log");
    free(S.root); S.root = sysprop(env, "stubs.engine.remote.root");
    free(S.lan); S.lan = sysprop(env, "stubs.engine.lan");
    free(S.os_password); S.os_password = sysprop(env, "stubs.engine.os.password");
    S.drop = (v = sysprop(env, "stubs.engine.drop")) ? atoi(v) : 0;
    free(v);
    S.refuse = (v = sysprop(env, "stubs.engine.refuse")) ? atoi(v) : 0;
    free(v);
    S.wb_refuse = (v = sysprop(env, "stubs.engine.whiteboard.refuse")) != NULL;
    free(v);
    free(S.clipboard); S.clipboard = sysprop(env, "stubs.engine.clipboard");
    if ((v = sysprop(env, "stubs.engine.screen"))) {
        int w, h;
        if (sscanf(v, "%dx%d", &w, &h) == 2 && w >= 16 && h >= 16) { S.screen_w = w; S.screen_h = h; }
        free(v);
    }
    if ((v = sysprop(env, "stubs.engine.fps"))) {
        if (atoi(v) > 0) S.fps = atoi(v);
        free(v);
    }
}

const char *q(char *buf, size_t cap, const char *s) {
    size_t o = 0;
    if (!s) { snprintf(buf, cap, "null"); return buf; }
    buf[o++] = '"';
    for (; *s && o + 6 < cap; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { buf[o++] = '\\'; buf[o++] = c; }
        else if (c == '\n') { buf[o++] = '\\'; buf[o++] = 'n'; }
        else if (c < 0x20) o += snprintf(buf + o, cap - o, "\\x%02x", c);
        else buf[o++] = c;
    }
    buf[o++] = '"';
    buf[o] = 0;
    return buf;
}

void rec(const char *fmt, ...) {
    if (!S.log || !*S.log) return;
    pthread_mutex_lock(&rec_mu);
    FILE *f = fopen(S.log, "a");
    if (f) {
        va_list ap;
        va_start(ap, fmt);
        fprintf(f, "%lld ", now_ms());
        vfprintf(f, fmt, ap);
        fputc('\n', f);
        va_end(ap);
        fclose(f);
    }
    pthread_mutex_unlock(&rec_mu);
}

/* The app's classes live in its own class loader (Robolectric's sandbox loader), which the
 * callback thread cannot reach through FindClass: keep that loader from the first object seen. */
void keep_loader(JNIEnv *env, jobject obj) {
    if (g_loader || !obj) return;
    jclass cls = (*env)->IsInstanceOf(env, obj, (*env)->FindClass(env, "java/lang/Class"))
                 ? (jclass)obj : (*env)->GetObjectClass(env, obj);
    jclass ccls = (*env)->FindClass(env, "java/lang/Class");
    jobject l = (*env)->CallObjectMethod(env, cls, (*env)->GetMethodID(env, ccls, "getClassLoader", "()Ljava/lang/ClassLoader;"));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return; }
    if (l) g_loader = (*env)->NewGlobalRef(env, l);
}

jclass load_class(JNIEnv *env, const char *dotted) {
    if (!g_loader) return NULL;
    jclass lcls = (*env)->FindClass(env, "java/lang/ClassLoader");
    jmethodID m = (*env)->GetMethodID(env, lcls, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    jstring n = (*env)->NewStringUTF(env, dotted);
    jobject c = (*env)->CallObjectMethod(env, g_loader, m, n);
    (*env)->DeleteLocalRef(env, n);
    (*env)->DeleteLocalRef(env, lcls);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); rec("missing.class %s", dotted); return NULL; }
    return (jclass)c;
}

/* No-arg constructor if there is one, else an object with no constructor run. */
jobject new_obj(JNIEnv *env, const char *dotted) {
    jclass c = load_class(env, dotted);
    if (!c) return NULL;
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    jobject o = NULL;
    if (init) o = (*env)->NewObject(env, c, init);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (!o) o = (*env)->AllocObject(env, c);
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    if (!f) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, c);
    return f;
}

/* Sets a numeric or boolean field whatever its Java type; a missing field is skipped. */
void fset_num(JNIEnv *env, jobject o, const char *name, jlong v) {
    jfieldID f;
    if (!o) return;
    if ((f = fid(env, o, name, "J"))) (*env)->SetLongField(env, o, f, v);
    else if ((f = fid(env, o, name, "I"))) (*env)->SetIntField(env, o, f, (jint)v);
    else if ((f = fid(env, o, name, "S"))) (*env)->SetShortField(env, o, f, (jshort)v);
    else if ((f = fid(env, o, name, "B"))) (*env)->SetByteField(env, o, f, (jbyte)v);
    else if ((f = fid(env, o, name, "C"))) (*env)->SetCharField(env, o, f, (jchar)v);
    else if ((f = fid(env, o, name, "Z"))) (*env)->SetBooleanField(env, o, f, v ? JNI_TRUE : JNI_FALSE);
    else if ((f = fid(env, o, name, "D"))) (*env)->SetDoubleField(env, o, f, (jdouble)v);
}

void fset_str(JNIEnv *env, jobject o, const char *name, const char *v) {
    jfieldID f;
    if (o && v && (f = fid(env, o, name, "Ljava/lang/String;"))) {
        jstring j = (*env)->NewStringUTF(env, v);
        (*env)->SetObjectField(env, o, f, j);
        (*env)->DeleteLocalRef(env, j);
    }
}

void fset_bytes(JNIEnv *env, jobject o, const char *name, const void *p, int n) {
    jfieldID f;
    if (!o || !(f = fid(env, o, name, "[B"))) return;
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, p);
    (*env)->SetObjectField(env, o, f, a);
}

void fset_Long(JNIEnv *env, jobject o, const char *name, jlong v) {
    jfieldID f;
    if (!o || !(f = fid(env, o, name, "Ljava/lang/Long;"))) { fset_num(env, o, name, v); return; }
    jclass lc = (*env)->FindClass(env, "java/lang/Long");
    jobject b = (*env)->CallStaticObjectMethod(env, lc, (*env)->GetStaticMethodID(env, lc, "valueOf", "(J)Ljava/lang/Long;"), v);
    (*env)->ExceptionClear(env);
    (*env)->SetObjectField(env, o, f, b);
}

int fget_bytes(JNIEnv *env, jobject o, const char *name, void *buf, int cap) {
    jfieldID f;
    jbyteArray a;
    if (!o || !(f = fid(env, o, name, "[B")) || !(a = (*env)->GetObjectField(env, o, f))) return 0;
    int n = (*env)->GetArrayLength(env, a);
    if (n > cap) n = cap;
    (*env)->GetByteArrayRegion(env, a, 0, n, buf);
    (*env)->DeleteLocalRef(env, a);
    return n;
}

jlong fget_num(JNIEnv *env, jobject o, const char *name, jlong dflt) {
    jfieldID f;
    jobject b;
    if (!o) return dflt;
    if ((f = fid(env, o, name, "I"))) return (*env)->GetIntField(env, o, f);
    if ((f = fid(env, o, name, "J"))) return (*env)->GetLongField(env, o, f);
    if ((f = fid(env, o, name, "S"))) return (*env)->GetShortField(env, o, f);
    if ((f = fid(env, o, name, "Z"))) return (*env)->GetBooleanField(env, o, f);
    if ((f = fid(env, o, name, "Ljava/lang/Long;")) && (b = (*env)->GetObjectField(env, o, f))) {
        jclass lc = (*env)->FindClass(env, "java/lang/Long");
        jlong v = (*env)->CallLongMethod(env, b, (*env)->GetMethodID(env, lc, "longValue", "()J"));
        (*env)->ExceptionClear(env);
        return v;
    }
    return dflt;
}

char *fget_str(JNIEnv *env, jobject o, const char *name) {
    jfieldID f;
    if (!o || !(f = fid(env, o, name, "Ljava/lang/String;"))) return NULL;
    return jstr(env, (jstring)(*env)->GetObjectField(env, o, f));
}

/* The int the Java side maps back to the named enum constant (first of the space-separated
 * names that exists): its ordinal, or its int field "value" when fromValue(int) reads that. */
int enum_int(JNIEnv *env, const char *dotted, const char *names, int fallback) {
    char sig[256], name[64];
    jclass c = load_class(env, dotted);
    if (!c) return fallback;
    snprintf(sig, sizeof sig, "L%s;", dotted);
    for (char *p = sig; *p; p++) if (*p == '.') *p = '/';
    char msig[300];
    snprintf(msig, sizeof msig, "(I)%s", sig);
    jmethodID from = (*env)->GetStaticMethodID(env, c, "fromValue", msig);
    if (!from) (*env)->ExceptionClear(env);
    while (sscanf(names, "%63s", name) == 1) {
        names = strstr(names, name) + strlen(name);
        jfieldID f = (*env)->GetStaticFieldID(env, c, name, sig);
        if (!f) { (*env)->ExceptionClear(env); continue; }
        jobject k = (*env)->GetStaticObjectField(env, c, f);
        jclass ec = (*env)->FindClass(env, "java/lang/Enum");
        int ord = (*env)->CallIntMethod(env, k, (*env)->GetMethodID(env, ec, "ordinal", "()I"));
        (*env)->ExceptionClear(env);
        jfieldID vf = fid(env, k, "value", "I");
        int v = vf ? (*env)->GetIntField(env, k, vf) : ord;
        if (from && vf) {
            jobject r = (*env)->CallStaticObjectMethod(env, c, from, v);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            else if ((*env)->IsSameObject(env, r, k)) return v;
        }
        return ord;
    }
    return fallback;
}

/* Calls callback `which` on target; a missing callback or one that throws is recorded and cleared. */
void cb(JNIEnv *env, jobject target, int which, ...) {
    if (!target) return;
    jclass c = (*env)->GetObjectClass(env, target);
    jmethodID m = (*env)->GetMethodID(env, c, CB[which].name, CB[which].sig);
    (*env)->DeleteLocalRef(env, c);
    if (!m) {
        (*env)->ExceptionClear(env);
        rec("callback.missing %s %s", CB[which].name, CB[which].sig);
        return;
    }
    va_list ap;
    va_start(ap, which);
    (*env)->CallVoidMethodV(env, target, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        rec("callback.threw %s", CB[which].name);
    }
}

/* ---- the callback thread: events run one at a time, in the order they were posted ---- */
static ev_t *q_head, *q_tail;
static pthread_mutex_t q_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t q_cv = PTHREAD_COND_INITIALIZER;
static int q_started;

ev_t *ev_new(JNIEnv *env, jobject target, int kind, jlong id) {
    ev_t *e = calloc(1, sizeof *e);
    keep_loader(env, target);
    e->target = target ? (*env)->NewGlobalRef(env, target) : NULL;
    e->kind = kind;
    e->id = id;
    return e;
}

static void *worker(void *arg) {
    JNIEnv *env;
    (void)arg;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK) return NULL;
    for (;;) {
        pthread_mutex_lock(&q_mu);
        while (!q_head) pthread_cond_wait(&q_cv, &q_mu);
        ev_t *e = q_head;
        q_head = e->next;
        if (!q_head) q_tail = NULL;
        pthread_mutex_unlock(&q_mu);
        (*env)->PushLocalFrame(env, 256);
        if (e->kind < EV_FILES) ev_handle_session(env, e);
        else if (e->kind < EV_LAN) ev_handle_files(env, e);
        else ev_handle_lan(env, e);
        (*env)->PopLocalFrame(env, NULL);
        if (e->target) (*env)->DeleteGlobalRef(env, e->target);
        free(e->s1); free(e->s2); free(e->s3); free(e->items);
        free(e);
    }
    return NULL;
}

void post(ev_t *e) {
    pthread_mutex_lock(&q_mu);
    if (!q_started) {
        pthread_t t;
        pthread_attr_t at;
        pthread_attr_init(&at);
        pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
        q_started = pthread_create(&t, &at, worker, NULL) == 0;
    }
    if (q_tail) q_tail->next = e; else q_head = e;
    q_tail = e;
    pthread_cond_signal(&q_cv);
    pthread_mutex_unlock(&q_mu);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void)reserved;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) == JNI_OK) load_settings(env);
    return JNI_VERSION_1_6;
}
