/* Stand-in for the native session engine (libiris-jni), not the real one: shared declarations.
 * See stubs/jni/README.md for what it does and the settings it reads. */
#ifndef STUB_ENGINE_H
#define STUB_ENGINE_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>

#define PKG "com/galsario/remote/"
#define FMJ "com.galsario.remote.filemanager.FileManagerJni$"

/* Callbacks into Java: one table (jnu.c), looked up lazily on the target object's class. */
enum {
    CB_MSG_BEAN, CB_MSG_LONG, CB_STATUS, CB_SESSION_MSG, CB_SESSION_CMD, CB_CLIPBOARD,
    CB_ROOT_LIST, CB_LINK_LIST, CB_FILE_LIST, CB_FILE_OP, CB_FILE_CMD_STATUS,
    CB_FT_PROGRESS, CB_FT_FAILED, CB_FT_DONE, CB_FTC_STATUS,
    CB_PROBE_RESULT, CB_PROBE_ERROR, CB_PROBE_STATE, CB_DISC_RESULT, CB_DISC_STATE,
    CB_RELAY_ACK, CB_RELAY_STATE, CB_COUNT
};

/* Settings (Java system properties), read by load_settings(). */
typedef struct {
    char *log;          /* stubs.engine.log: file that gets one line per call */
    char *root;         /* stubs.engine.remote.root: folder served as the remote file system */
    char *lan;          /* stubs.engine.lan: computers LAN discovery finds ("id@address[:port]",...) */
    int screen_w, screen_h; /* stubs.engine.screen: "WxH" for server-native resolution */
    int fps;            /* stubs.engine.fps */
    char *os_password;  /* stubs.engine.os.password: connects with another OS password are refused */
    int drop;           /* stubs.engine.drop: reason the next session started drops with (once) */
    int refuse;         /* stubs.engine.refuse: auth result every connect is refused with */
    int wb_refuse;      /* stubs.engine.whiteboard.refuse: the whiteboard plugin is refused */
    char *clipboard;    /* stubs.engine.clipboard: the remote clipboard's text, sent once a session runs */
} settings_t;
extern settings_t S;
extern JavaVM *g_vm;
extern pthread_mutex_t g_mu;
extern pthread_cond_t g_cv;

/* Events handled in order on the engine's callback thread. */
typedef struct ev {
    struct ev *next;
    int kind;
    jobject target;     /* global ref: the Java object whose callback is made */
    jlong id, l;
    int a, b;
    char *s1, *s2, *s3;
    short *items; int n;
} ev_t;

void load_settings(JNIEnv *env);
void rec(const char *fmt, ...) __attribute__((format(printf, 1, 2)));
const char *q(char *buf, size_t cap, const char *s);   /* quoted, escaped string for records */
char *jstr(JNIEnv *env, jstring s);                      /* malloc'd UTF-8 copy or NULL */
long long now_ms(void);

void keep_loader(JNIEnv *env, jobject obj);
jclass load_class(JNIEnv *env, const char *dotted);
jobject new_obj(JNIEnv *env, const char *dotted);
void fset_num(JNIEnv *env, jobject o, const char *name, jlong v);
void fset_str(JNIEnv *env, jobject o, const char *name, const char *v);
void fset_bytes(JNIEnv *env, jobject o, const char *name, const void *p, int n);
void fset_Long(JNIEnv *env, jobject o, const char *name, jlong v);
int fget_bytes(JNIEnv *env, jobject o, const char *name, void *buf, int cap);   /* bytes copied */
jlong fget_num(JNIEnv *env, jobject o, const char *name, jlong dflt);
char *fget_str(JNIEnv *env, jobject o, const char *name);
int enum_int(JNIEnv *env, const char *dotted, const char *names, int fallback);
void cb(JNIEnv *env, jobject target, int which, ...);

ev_t *ev_new(JNIEnv *env, jobject target, int kind, jlong id);
void post(ev_t *e);
void ev_handle_session(JNIEnv *env, ev_t *e);   /* session.c */
void ev_handle_files(JNIEnv *env, ev_t *e);     /* files.c */
void ev_handle_lan(JNIEnv *env, ev_t *e);       /* lan.c */

/* event kinds; the range tells which file handles it */
enum { EV_BUILDER = 1, EV_ADD, EV_REMOVE, EV_STATUS, EV_SESSION_MSG, EV_SESSION_CMD, EV_CLIPBOARD,
       EV_FILES = 100, EV_ROOT, EV_LINK, EV_LIST, EV_NEWDIR, EV_DELETE, EV_RENAME, EV_COPYMV,
       EV_FTC, EV_DOWNLOAD, EV_UPLOAD,
       EV_LAN = 200, EV_DISCOVER, EV_DISC_STOP, EV_PROBE, EV_PROBE_STOP };

/* lan.c, files.c */
int local_address(const char *addr);
void primary_ipv4(char *out, size_t cap);
void cancel_key(const char *key);
int take_cancel(const char *key);

#endif
