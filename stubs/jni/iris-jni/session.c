/* Stand-in for the native session engine (libiris-jni), not the real one: the JNILib2 natives.
 * Sessions answer from the calls they get: the id handed out, the size asked for, the input sent.
 * The video is a generated H.264 stream (every frame an IDR picture of I_PCM macroblocks) showing
 * the remote pointer where the client last put it. The whiteboard plugin answers the commands it
 * gets as the remote streamer's does. See stubs/jni/README.md. */
#include "engine.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <errno.h>

#define JL(name) JNICALL Java_com_galsario_remote_JNILib2_##name
#define MAXS 32

/* SessionState, MessageType and SessionBuilderState ordinals of the Java side */
enum { ST_NONE, ST_INIT, ST_STARTED, ST_PAUSED, ST_RESUME, ST_STOPPING, ST_STOPPED };
enum { B_CONNECTING = 1, B_CONNECTED, B_AUTHENTICATING, B_AUTH_ACK, B_CHANNELLING, B_READY, B_DEAD = 9 };
enum { ERR_NONE = 0, ERR_CANCEL = 10, ERR_AUTH = 11 };

typedef struct {
    int used, state, added, w, h, type, version, conn_type, session_type, keys, cfg_due, showup, auth, begun;
    jlong id;
    int cx, cy;                       /* remote pointer */
    long long start_ms, first_ms, next_ms;
    long frames, bytes;
    uint8_t *au; size_t au_len, au_off, au_cap; int au_flags;
    FILE *recf; char recpath[512];
    /* whiteboard: annotating, pen style, auto clear, steps to undo and redo, recording, left button down */
    int wb_on, wb_pen, wb_clear, wb_undo, wb_redo, wb_rec, wb_down;
} sess_t;

static sess_t SS[MAXS];
static jlong next_id = 1000, log_ids;

static sess_t *find(jlong id) {
    for (int i = 0; i < MAXS; i++) if (SS[i].used && SS[i].id == id) return &SS[i];
    return NULL;
}

/* ---------------- H.264 writer: SPS, PPS and IDR slices of I_PCM macroblocks ---------------- */
typedef struct { uint8_t *p; size_t n; uint32_t acc; int bits; } bw_t;
static void put(bw_t *b, uint32_t v, int n) {
    while (n-- > 0) {
        b->acc = (b->acc << 1) | ((v >> n) & 1);
        if (++b->bits == 8) { b->p[b->n++] = (uint8_t)b->acc; b->acc = 0; b->bits = 0; }
    }
}
static void ue(bw_t *b, uint32_t v) {
    int len = 0;
    for (uint32_t t = v + 1; t; t >>= 1) len++;
    put(b, 0, len - 1);
    put(b, v + 1, len);
}
static void se(bw_t *b, int v) { ue(b, v <= 0 ? (uint32_t)(-2 * v) : (uint32_t)(2 * v - 1)); }
static void trailing(bw_t *b) { put(b, 1, 1); while (b->bits) put(b, 0, 1); }

/* Appends one NAL (start code, header, payload with emulation prevention) to the session's unit. */
static void nal(sess_t *s, int hdr, const uint8_t *rbsp, size_t n) {
    size_t need = s->au_len + n + n / 2 + 8;
    if (need > s->au_cap) { s->au_cap = need; s->au = realloc(s->au, need); }
    uint8_t *o = s->au + s->au_len;
    size_t k = 0;
    int zeros = 0;
    o[k++] = 0; o[k++] = 0; o[k++] = 0; o[k++] = 1; o[k++] = (uint8_t)hdr;
    for (size_t i = 0; i < n; i++) {
        if (zeros >= 2 && rbsp[i] <= 3) { o[k++] = 3; zeros = 0; }
        o[k++] = rbsp[i];
        zeros = rbsp[i] ? 0 : zeros + 1;
    }
    s->au_len += k;
}

static void stream_config(sess_t *s) {
    uint8_t buf[64];
    bw_t b = { buf, 0, 0, 0 };
    int mbw = (s->w + 15) / 16, mbh = (s->h + 15) / 16, mbs = mbw * mbh;
    int crop = mbw * 16 != s->w || mbh * 16 != s->h;
    put(&b, 66, 8); put(&b, 0xC0, 8);
    put(&b, mbs <= 1620 ? 31 : mbs <= 8192 ? 40 : mbs <= 22080 ? 50 : 51, 8);
    ue(&b, 0); ue(&b, 0); ue(&b, 2); ue(&b, 1); put(&b, 0, 1);
    ue(&b, mbw - 1); ue(&b, mbh - 1); put(&b, 1, 1); put(&b, 1, 1);
    put(&b, crop, 1);
    if (crop) { ue(&b, 0); ue(&b, (mbw * 16 - s->w) / 2); ue(&b, 0); ue(&b, (mbh * 16 - s->h) / 2); }
    put(&b, 0, 1); trailing(&b);
    nal(s, 0x67, buf, b.n);
    b.n = 0;
    ue(&b, 0); ue(&b, 0); put(&b, 0, 1); put(&b, 0, 1); ue(&b, 0); ue(&b, 0); ue(&b, 0);
    put(&b, 0, 1); put(&b, 0, 2); se(&b, 0); se(&b, 0); se(&b, 0);
    put(&b, 1, 1); put(&b, 0, 1); put(&b, 0, 1); trailing(&b);
    nal(s, 0x68, buf, b.n);
}

/* The picture: a blue desktop, a bar that moves one step a frame, one block per key event in the
 * task bar, and a white square at the remote pointer. */
static void pixel(const sess_t *s, int x, int y, uint8_t *Y, uint8_t *U, uint8_t *V) {
    int bar = (int)((s->frames * 8) % (s->w > 32 ? s->w - 32 : 1));
    *U = 128; *V = 128;
    if (x >= s->cx && x < s->cx + 12 && y >= s->cy && y < s->cy + 12) *Y = 235;
    else if (y >= s->h - 24) *Y = (x / 12 < s->keys % 64 && x % 12 < 8 && y > s->h - 18 && y < s->h - 6) ? 200 : 40;
    else if (y < 8 && x >= bar && x < bar + 32) *Y = 180;
    else { *Y = (uint8_t)(60 + 60 * y / s->h); *U = 160; *V = 110; }
}

static void stream_frame(sess_t *s) {
    int mbw = (s->w + 15) / 16, mbh = (s->h + 15) / 16;
    size_t cap = (size_t)mbw * mbh * 390 + 64;
    static uint8_t *buf; static size_t bcap;
    if (cap > bcap) { bcap = cap; buf = realloc(buf, cap); }
    bw_t b = { buf, 0, 0, 0 };
    ue(&b, 0); ue(&b, 7); ue(&b, 0); put(&b, 0, 4); ue(&b, (uint32_t)(s->frames & 1));
    put(&b, 0, 1); put(&b, 0, 1); se(&b, 0); ue(&b, 1);
    uint8_t y, u, v, cu[64], cv[64];
    for (int my = 0; my < mbh; my++)
        for (int mx = 0; mx < mbw; mx++) {
            ue(&b, 25);
            while (b.bits) put(&b, 0, 1);
            for (int j = 0; j < 16; j++)
                for (int i = 0; i < 16; i++) {
                    int x = mx * 16 + i, yy = my * 16 + j;
                    pixel(s, x < s->w ? x : s->w - 1, yy < s->h ? yy : s->h - 1, &y, &u, &v);
                    b.p[b.n++] = y;
                    if (!(i & 1) && !(j & 1)) { cu[(j / 2) * 8 + i / 2] = u; cv[(j / 2) * 8 + i / 2] = v; }
                }
            memcpy(b.p + b.n, cu, 64); b.n += 64;
            memcpy(b.p + b.n, cv, 64); b.n += 64;
        }
    trailing(&b);
    nal(s, 0x65, buf, b.n);
}

/* ---------------- events on the callback thread ---------------- */
/* The first 10 bytes of a whiteboard command's res in hex, as the record shows them. */
static char *hex10(char *hex, const uint8_t *b) {
    for (int i = 0; i < 10; i++) sprintf(hex + 2 * i, "%02X", b[i]);
    return hex;
}

static jobject info_bean(JNIEnv *env, const sess_t *s) {
    jobject o = new_obj(env, "com.galsario.remote.bean.ServerInfoBean");
    fset_num(env, o, "mAuthResult", s->auth);
    fset_num(env, o, "id", s->id);
    fset_num(env, o, "width", s->w);
    fset_num(env, o, "height", s->h);
    fset_num(env, o, "type", s->type);
    fset_num(env, o, "version", s->version);
    fset_num(env, o, "enableUnicode", 1);
    fset_num(env, o, "connType", s->conn_type);
    fset_num(env, o, "sessionType", s->session_type);
    return o;
}

void ev_handle_session(JNIEnv *env, ev_t *e) {
    sess_t copy, *s;
    pthread_mutex_lock(&g_mu);
    s = find(e->id);
    if (s) copy = *s; else memset(&copy, 0, sizeof copy), copy.id = e->id;
    pthread_mutex_unlock(&g_mu);
    switch (e->kind) {
    case EV_BUILDER:
        rec("callback.sendMessage what=0 state=%d error=%d id=%lld", e->a, e->b, (long long)e->id);
        cb(env, e->target, CB_MSG_BEAN, 0, e->a, e->b, info_bean(env, &copy));
        break;
    case EV_ADD:
        rec("callback.sendMessage what=1 id=%lld", (long long)e->id);
        cb(env, e->target, CB_MSG_BEAN, 1, 0, 0, info_bean(env, &copy));
        break;
    case EV_REMOVE:
        rec("callback.sendMessage what=2 id=%lld", (long long)e->id);
        cb(env, e->target, CB_MSG_LONG, 2, 0, 0, e->id);
        break;
    case EV_STATUS:
        rec("callback.sendSessionStatusChanged status=%d code=%d id=%lld", e->a, e->b, (long long)e->id);
        cb(env, e->target, CB_STATUS, e->a, e->b, e->id);
        break;
    case EV_SESSION_MSG:
        rec("callback.handleSessionMsg id=%lld msg=%d option=%lld", (long long)e->id, e->a, (long long)e->l);
        cb(env, e->target, CB_SESSION_MSG, e->id, e->a, e->l);
        break;
    case EV_SESSION_CMD: {   /* l = pluginId << 16 | msgType, a = wparam, b = lparam, s1 = the 52 bytes of res */
        char hex[21];
        rec("callback.handleSessionCommand id=%lld pluginId=%d msgType=%d wparam=%d lparam=%d res=%s",
            (long long)e->id, (int)(e->l >> 16), (int)(e->l & 0xFFFF), e->a, e->b, hex10(hex, (const uint8_t *)e->s1));
        jobject o = new_obj(env, "com.galsario.remote.bean.SessionCmdBean");
        fset_num(env, o, "pluginId", e->l >> 16);
        fset_num(env, o, "msgType", e->l & 0xFFFF);
        fset_num(env, o, "wparam", e->a);
        fset_num(env, o, "lparam", e->b);
        fset_bytes(env, o, "res", e->s1, 52);
        cb(env, e->target, CB_SESSION_CMD, e->id, o);
        break;
    }
    case EV_CLIPBOARD: {     /* s1 = the text, sent as text (type 0) with its terminating zero */
        char *b = malloc(strlen(e->s1) * 4 + 8);
        rec("callback.handleSessionDataClipboard id=%lld type=0 text=%s", (long long)e->id, q(b, strlen(e->s1) * 4 + 8, e->s1));
        free(b);
        jbyteArray a = (*env)->NewByteArray(env, (jsize)strlen(e->s1) + 1);
        (*env)->SetByteArrayRegion(env, a, 0, (jsize)strlen(e->s1) + 1, (const jbyte *)e->s1);
        cb(env, e->target, CB_CLIPBOARD, e->id, 0, a);
        break;
    }
    }
}

static void ev2(JNIEnv *env, jobject self, int kind, jlong id, int a, int b, jlong l) {
    ev_t *e = ev_new(env, self, kind, id);
    e->a = a; e->b = b; e->l = l;
    post(e);
}

/* ---------------- lifecycle ---------------- */
JNIEXPORT void JL(nativeClassInitialize)(JNIEnv *env, jclass c) { keep_loader(env, c); rec("nativeClassInitialize"); }

/* The app's integrity check stays in force: the stand-in refuses the context. */
JNIEXPORT jboolean JL(nativeSetContext)(JNIEnv *env, jclass c, jobject ctx) {
    (void)ctx; keep_loader(env, c);
    rec("nativeSetContext result=false");
    return JNI_FALSE;
}

JNIEXPORT jlong JL(nativeInitialize)(JNIEnv *env, jobject self) {
    load_settings(env); keep_loader(env, self);
    rec("nativeInitialize");
    return (jlong)(intptr_t)SS;
}
JNIEXPORT void JL(nativeStart)(JNIEnv *env, jobject self, jint limit) { rec("nativeStart sessionCountLimit=%d", limit); }
JNIEXPORT void JL(nativeStop)(JNIEnv *env, jobject self) { rec("nativeStop"); }
JNIEXPORT void JL(nativeDeinitialize)(JNIEnv *env, jobject self) { rec("nativeDeinitialize"); }

/* ---------------- connect ---------------- */
static void send_connected(JNIEnv *env, jobject self, sess_t *s, int from) {
    for (int st = from; st <= B_READY; st++) if (st != B_CHANNELLING) ev2(env, self, EV_BUILDER, s->id, st, ERR_NONE, 0);
    if (!s->added) ev2(env, self, EV_ADD, s->id, 0, 0, 0);
    s->added = 1;
}

/* With stubs.engine.os.password set, a connect whose OS password (ServerBean.macOsPwd) differs is
 * refused: AUTH_ACK with BUILDER_ERROR_AUTH and auth result 12 (OS credentials wrong). With
 * stubs.engine.refuse set, every connect is refused the same way with that auth result. */
static int admit(JNIEnv *env, jobject self, jobject server, sess_t *s, int from) {
    char *pwd = S.os_password ? fget_str(env, server, "macOsPwd") : NULL;
    int ok = !S.refuse && (!S.os_password || (pwd && !strcmp(pwd, S.os_password)));
    free(pwd);
    s->auth = ok ? 0 : S.refuse ? S.refuse : 12;
    if (ok) send_connected(env, self, s, from);
    else for (int st = from; st <= B_AUTH_ACK; st++) ev2(env, self, EV_BUILDER, s->id, st, st == B_AUTH_ACK ? ERR_AUTH : ERR_NONE, 0);
    return ok;
}

/* The third argument is the builder's id (SessionBuildContext.getBuilderId()); it becomes
 * the session id unless it is 0 or a live session has it, then the engine hands out its own. */
JNIEXPORT jlong JL(nativeConnectToServer)(JNIEnv *env, jobject self, jobject server, jobject opt, jlong want, jobject client) {
    char a[300], b[300], c[300];
    char *host = fget_str(env, server, "hostName"), *ip = fget_str(env, server, "macIP");
    char *ver = fget_str(env, server, "version"), *dev = fget_str(env, client, "deviceId");
    int w = (int)fget_num(env, server, "macResolutionWidth", 0), h = (int)fget_num(env, server, "macResolutionHeight", 0);
    int v1 = 0, v2 = 0, v3 = 0, v4 = 0;
    if (ver) sscanf(ver, "%d.%d.%d.%d", &v1, &v2, &v3, &v4);
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(want);
    jlong id = (!want || (s && s->state != ST_STOPPED)) ? next_id++ : want;
    if (!(s = find(id)))
        for (int i = 0; i < MAXS && !s; i++) if (!SS[i].used || SS[i].state == ST_STOPPED) s = &SS[i];
    if (s) {
        uint8_t *au = s->au; size_t cap = s->au_cap;
        if (s->recf) fclose(s->recf);
        memset(s, 0, sizeof *s);
        s->au = au; s->au_cap = cap;
        s->used = 1; s->id = id; s->state = ST_INIT;
        s->w = (w >= 16 ? w : S.screen_w) & ~1; s->h = (h >= 16 ? h : S.screen_h) & ~1;
        s->cx = s->w / 2; s->cy = s->h / 2;
        s->type = (int)fget_num(env, server, "macServerType", 0);
        s->version = (v1 << 24) | (v2 << 16) | (v3 << 8) | v4;
        s->conn_type = fget_num(env, server, "macWorkType", 0) == 2 ? 3 : 1;
        s->session_type = (int)fget_num(env, opt, "sessionType", 0);
        admit(env, self, server, s, B_CONNECTING);
    }
    pthread_mutex_unlock(&g_mu);
    rec("nativeConnectToServer id=%lld host=%s ip=%s size=%dx%d timeoutMs=%lld device=%s", (long long)(s ? id : 0),
        q(a, sizeof a, host), q(b, sizeof b, ip), s ? s->w : 0, s ? s->h : 0, (long long)want, q(c, sizeof c, dev));
    free(host); free(ip); free(ver); free(dev);
    return s ? id : 0;
}

static int end_session(JNIEnv *env, jobject self, jlong id, int reason) {
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    int live = s && s->state != ST_STOPPED, added = s && s->added;
    if (live) {
        s->state = ST_STOPPED;
        if (s->recf) { fclose(s->recf); s->recf = NULL; }
        pthread_cond_broadcast(&g_cv);
    }
    pthread_mutex_unlock(&g_mu);
    if (live && added) {
        ev2(env, self, EV_STATUS, id, ST_STOPPED, reason, 0);
        ev2(env, self, EV_REMOVE, id, 0, 0, 0);
    } else if (live) ev2(env, self, EV_BUILDER, id, B_DEAD, ERR_CANCEL, 0);
    return live;
}

JNIEXPORT jint JL(nativeDisconnectFromServer)(JNIEnv *env, jobject self, jlong id) {
    int r = end_session(env, self, id, 0);
    rec("nativeDisconnectFromServer id=%lld known=%d", (long long)id, r);
    return 0;
}

JNIEXPORT jboolean JL(nativeConnectorAuth)(JNIEnv *env, jobject self, jlong id, jobject server, jobject opt) {
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    int ok = s && s->state != ST_STOPPED;
    int admitted = ok && admit(env, self, server, s, B_AUTHENTICATING);
    pthread_mutex_unlock(&g_mu);
    rec("nativeConnectorAuth id=%lld result=%d admitted=%d", (long long)id, ok, admitted);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---------------- session state ---------------- */
static int set_state(jlong id, int st) {
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    int ok = s && s->state != ST_STOPPED;
    if (ok) {
        if (st == ST_STARTED && !s->start_ms) s->start_ms = s->next_ms = now_ms();
        s->state = st;
        pthread_cond_broadcast(&g_cv);
    }
    pthread_mutex_unlock(&g_mu);
    return ok;
}

JNIEXPORT void JL(nativeSessionStart)(JNIEnv *env, jobject self, jlong id) {
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    int ok = s && s->state != ST_STOPPED;
    if (ok) s->begun = 1;                          /* started: it streams once the app resumes it */
    pthread_mutex_unlock(&g_mu);
    rec("nativeSessionStart id=%lld known=%d", (long long)id, ok);
    if (!ok) return;
    ev2(env, self, EV_STATUS, id, ST_STARTED, 0, 0);
    ev2(env, self, EV_SESSION_MSG, id, 3, 0, ++log_ids);
    if (S.clipboard) {   /* the remote computer's clipboard goes to the client once the session runs */
        ev_t *e = ev_new(env, self, EV_CLIPBOARD, id);
        e->s1 = strdup(S.clipboard);
        post(e);
    }
    if (S.drop) end_session(env, self, id, S.drop), S.drop = 0;   /* the connection is lost */
}

JNIEXPORT jboolean JL(nativeSessionStop)(JNIEnv *env, jobject self, jlong id, jint reason) {
    int ok = end_session(env, self, id, reason);
    rec("nativeSessionStop id=%lld reason=%d known=%d", (long long)id, reason, ok);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JL(nativeSessionPause)(JNIEnv *env, jobject self, jlong id) {
    int ok = set_state(id, ST_PAUSED);
    rec("nativeSessionPause id=%lld known=%d", (long long)id, ok);
    if (ok) ev2(env, self, EV_STATUS, id, ST_PAUSED, 0, 0);
}

JNIEXPORT void JL(nativeSessionResume)(JNIEnv *env, jobject self, jlong id) {
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    int resumable = s && s->begun && (s->state == ST_PAUSED || s->state == ST_INIT);   /* only a started or paused session resumes */
    pthread_mutex_unlock(&g_mu);
    int ok = resumable && set_state(id, ST_STARTED);
    rec("nativeSessionResume id=%lld known=%d", (long long)id, ok);
    if (ok) ev2(env, self, EV_STATUS, id, ST_RESUME, 0, 0);
}

/* ---------------- commands and data: recorded; only the whiteboard plugin answers ---------------- */
static int known(jlong id) {
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    int ok = s && s->state != ST_STOPPED;
    pthread_mutex_unlock(&g_mu);
    return ok;
}

/* A command from the remote side: handleSessionCommand on the callback thread. */
static void reply(JNIEnv *env, jobject self, jlong id, int plugin, int type, int wparam, int lparam, const uint8_t *res) {
    ev_t *e = ev_new(env, self, EV_SESSION_CMD, id);
    e->l = ((jlong)plugin << 16) | (type & 0xFFFF);
    e->a = wparam; e->b = lparam;
    e->s1 = malloc(52);
    memcpy(e->s1, res, 52);
    post(e);
}

/* The undo/redo state of the whiteboard: message 17, the undo and redo step counts as two shorts. */
static void wb_steps(JNIEnv *env, jobject self, sess_t *s) {
    uint8_t r[52] = { s->wb_undo & 0xFF, s->wb_undo >> 8, s->wb_redo & 0xFF, s->wb_redo >> 8 };
    reply(env, self, s->id, 16, 1, 17, 0, r);
}

/* The remote streamer's side of the plugin commands (plugin 0 hotswap, plugin 16 the whiteboard,
 * message type 1; an answer to message w comes back as w | 0x8000). */
static void plugin_cmd(JNIEnv *env, jobject self, jlong id, int plugin, int type, int wparam, int lparam, uint8_t *res) {
    int hotswap = enum_int(env, "com.galsario.remote.session.command.CommandTypes$DesktopCommandType", "CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP", -1);
    const char *vr = "com.galsario.remote.whiteboard.WBProtocol$AnnotationVrResult";
    int vr_ok = enum_int(env, vr, "ANNOTATION_VR_SUCCESS", 0), vr_stopped = enum_int(env, vr, "ANNOTATION_VR_STOPPED", 1);
    int vr_busy = enum_int(env, vr, "ANNOTATION_VR_ERR_IS_RECORDING", 5);
    if (plugin == 0 && type == hotswap) {
        /* check and run: the features asked for (short plugin, int optional, int must) are
         * granted as asked; a refused plugin gets none */
        if (S.wb_refuse) memset(res + 2, 0, 8);
        reply(env, self, id, 0, type, wparam, 0, res);
        return;
    }
    if (plugin != 16 || type != 1) return;
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    if (s) switch (wparam) {
    case 0:    /* run state of annotation (mode 0): on is answered with the extension on */
        if (lparam) break;
        s->wb_on = res[0];
        if (s->wb_on) {
            uint8_t on[52] = { 1, 0, 0, 1 };
            reply(env, self, id, 16, 1, 0x8000, 0, on);
            wb_steps(env, self, s);
        } else if (s->wb_clear) s->wb_undo = s->wb_redo = 0;   /* auto clear: the drawing goes */
        break;
    case 1:    /* pen style; 9 is the laser pointer, which draws nothing */
        s->wb_pen = lparam;
        break;
    case 2:    /* auto clear on leaving */
        s->wb_clear = lparam;
        break;
    case 18:   /* snapshot 1: the remote screen becomes a gallery page (mode 2), open to edit (1) with the gallery toolbar (2) */
        if (lparam == 1) {
            uint8_t g[52] = { 1, 1, 2, 1 };
            reply(env, self, id, 16, 1, 0, 2, g);
        }
        break;
    case 17:   /* undo 1, redo 2 */
        if (lparam == 1 && s->wb_undo) s->wb_undo--, s->wb_redo++;
        else if (lparam == 2 && s->wb_redo) s->wb_redo--, s->wb_undo++;
        wb_steps(env, self, s);
        break;
    case 21: { /* recording on 1, off 0: code 1 while it records, and a status */
        uint8_t r[52] = { lparam && !s->wb_rec, 0, lparam ? (s->wb_rec ? vr_busy : vr_ok) : vr_stopped, 0 };
        s->wb_rec = lparam != 0;
        reply(env, self, id, 16, 1, 0x8000 | 21, lparam, r);
        break;
    }
    }
    pthread_mutex_unlock(&g_mu);
}

JNIEXPORT jboolean JL(nativeSessionCmdSend)(JNIEnv *env, jobject self, jlong id, jobject cmd) {
    int plugin = (int)fget_num(env, cmd, "pluginId", 0), type = (int)fget_num(env, cmd, "msgType", 0);
    int wparam = (int)fget_num(env, cmd, "wparam", 0), lparam = (int)fget_num(env, cmd, "lparam", 0);
    uint8_t res[52] = { 0 };
    fget_bytes(env, cmd, "res", res, sizeof res);
    char hex[21];
    rec("nativeSessionCmdSend id=%lld pluginId=%d msgType=%d wparam=%d lparam=%d res=%s", (long long)id, plugin, type, wparam, lparam, hex10(hex, res));
    int ok = known(id);
    if (ok) plugin_cmd(env, self, id, plugin, type, wparam, lparam, res);
    return ok ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jboolean JL(nativeSessionCmdRead)(JNIEnv *env, jobject self, jlong id, jobject cmd) { return JNI_FALSE; }
JNIEXPORT jboolean JL(nativeSessionDataSend)(JNIEnv *env, jobject self, jlong id, jobject data) {
    rec("nativeSessionDataSend id=%lld pluginId=%lld msgType=%lld datasize=%lld", (long long)id,
        (long long)fget_num(env, data, "pluginId", 0), (long long)fget_num(env, data, "msgType", 0),
        (long long)fget_num(env, data, "datasize", 0));
    return known(id) ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jboolean JL(nativeSessionDataRead)(JNIEnv *env, jobject self, jlong id, jobject data) { return JNI_FALSE; }

static void rec_text(JNIEnv *env, const char *call, jlong id, jstring t) {
    char *s = jstr(env, t);
    size_t cap = (s ? strlen(s) * 4 : 0) + 8;
    char *b = malloc(cap);
    rec("%s id=%lld text=%s", call, (long long)id, q(b, cap, s));
    free(b); free(s);
}
JNIEXPORT void JL(nativeSendChatData)(JNIEnv *env, jobject self, jlong id, jstring t) { rec_text(env, "nativeSendChatData", id, t); }
JNIEXPORT void JL(nativeSendClipboardData)(JNIEnv *env, jobject self, jlong id, jstring t) { rec_text(env, "nativeSendClipboardData", id, t); }
JNIEXPORT void JL(nativeSendDataCommand)(JNIEnv *env, jobject self, jlong id, jstring t) { rec_text(env, "nativeSendDataCommand", id, t); }
JNIEXPORT void JL(nativeSendDataCmpt)(JNIEnv *env, jobject self, jlong id, jstring t) { rec_text(env, "nativeSendDataCmpt", id, t); }
JNIEXPORT void JL(nativeSendProfileData)(JNIEnv *env, jobject self, jlong id, jint index, jstring t) {
    char call[64];
    snprintf(call, sizeof call, "nativeSendProfileData index=%d", index);
    rec_text(env, call, id, t);
}

/* ---------------- input: recorded, and the pointer moves on the generated screen ---------------- */
JNIEXPORT void JL(nativeSendMouseEvent)(JNIEnv *env, jobject self, jlong id, jint button, jint x, jint y) {
    rec("nativeSendMouseEvent id=%lld button=%d x=%d y=%d", (long long)id, button, x, y);
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    if (s) {
        int px = (int16_t)(y & 0xFFFF), py = (int16_t)(y >> 16);
        if (button == 0x8A) { s->cx += px; s->cy += py; }        /* relative move */
        else if (button != 0x0B) { s->cx = px; s->cy = py; }     /* not the wheel */
        s->cx = s->cx < 0 ? 0 : s->cx >= s->w ? s->w - 1 : s->cx;
        s->cy = s->cy < 0 ? 0 : s->cy >= s->h ? s->h - 1 : s->cy;
        if (button == 0x05) s->wb_down = 1;                       /* left down, then up while annotating: a stroke */
        else if (button == 0x06 && s->wb_down && s->wb_on && s->wb_pen != 9) {
            s->wb_undo++; s->wb_redo = 0;
            wb_steps(env, self, s);
        }
        if (button == 0x06) s->wb_down = 0;
    }
    pthread_mutex_unlock(&g_mu);
}

JNIEXPORT void JL(nativeSendKeyboardEvent)(JNIEnv *env, jobject self, jlong id, jint code, jint action, jint meta) {
    rec("nativeSendKeyboardEvent id=%lld keyCode=%d eventAction=%d metaState=%d", (long long)id, code, action, meta);
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    if (s) s->keys++;
    pthread_mutex_unlock(&g_mu);
}

JNIEXPORT void JL(nativeSendJoystickEvent)(JNIEnv *env, jobject self, jlong id, jint key, jlong ts, jlong angle) {
    rec("nativeSendJoystickEvent id=%lld key=%d timeStamp=%lld angleRadian=%lld", (long long)id, key, (long long)ts, (long long)angle);
}

/* ---------------- video ---------------- */
static void set_int(JNIEnv *env, jobject o, const char *name, jint v) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I");
    if (f) (*env)->SetIntField(env, o, f, v); else (*env)->ExceptionClear(env);
}

JNIEXPORT jboolean JL(nativeReadVideoFormat)(JNIEnv *env, jobject self, jlong id, jobject fmt) {
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    int ok = s && s->state != ST_STOPPED && s->state != ST_PAUSED, w = s ? s->w : 0, h = s ? s->h : 0;
    if (ok) { s->cfg_due = 1; s->au_len = s->au_off = 0; }
    pthread_mutex_unlock(&g_mu);
    if (ok) { set_int(env, fmt, "width", w); set_int(env, fmt, "height", h); }
    rec("nativeReadVideoFormat id=%lld result=%d width=%d height=%d", (long long)id, ok, w, h);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Blocks until the next frame is due (stubs.engine.fps) while the session runs; while it is paused
 * and after the stop it returns end of stream. A unit larger than the buffer goes out over several reads. */
JNIEXPORT jint JL(nativeReadVideoBuffer)(JNIEnv *env, jobject self, jlong id, jobject buf, jobject info) {
    uint8_t *dst = (*env)->GetDirectBufferAddress(env, buf);
    jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
    jbyteArray tmp = NULL;
    int n = 0, flags = 4, showup = 0;
    long long pts = 0;
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    for (;;) {
        if (!s || s->state == ST_STOPPED || s->state == ST_PAUSED || s->id != id) { s = NULL; break; }
        if (s->au_off < s->au_len) break;
        if (s->cfg_due) {
            s->au_len = s->au_off = 0; stream_config(s); s->au_flags = 2; s->cfg_due = 0;
            break;
        }
        long long now = now_ms();
        if (s->state == ST_STARTED && now >= s->next_ms) {
            s->au_len = s->au_off = 0; stream_frame(s); s->au_flags = 1;
            s->frames++; s->bytes += s->au_len;
            s->next_ms = (s->next_ms + 1000 / S.fps > now) ? s->next_ms + 1000 / S.fps : now + 1000 / S.fps;
            if (!s->first_ms) { s->first_ms = now; showup = 1; }
            if (s->recf) fwrite(s->au, 1, s->au_len, s->recf);
            break;
        }
        struct timespec ts;
        clock_gettime(CLOCK_REALTIME, &ts);
        long long wait = s->state == ST_STARTED ? s->next_ms - now : 200;
        ts.tv_sec += wait / 1000; ts.tv_nsec += (wait % 1000) * 1000000L;
        if (ts.tv_nsec >= 1000000000L) { ts.tv_sec++; ts.tv_nsec -= 1000000000L; }
        pthread_cond_timedwait(&g_cv, &g_mu, &ts);
    }
    if (s) {
        if (cap <= 0) cap = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, buf), "capacity", "()I"));
        (*env)->ExceptionClear(env);
        n = (int)((jlong)(s->au_len - s->au_off) < cap ? (jlong)(s->au_len - s->au_off) : cap);
        if (dst) memcpy(dst, s->au + s->au_off, n);
        else { tmp = (*env)->NewByteArray(env, n); (*env)->SetByteArrayRegion(env, tmp, 0, n, (jbyte *)s->au + s->au_off); }
        s->au_off += n;
        flags = s->au_flags;
        pts = (s->start_ms && s->frames) ? (now_ms() - s->start_ms) * 1000 : 0;
    }
    pthread_mutex_unlock(&g_mu);
    if (tmp) {  /* a heap buffer: clear() then put(byte[]) */
        jclass bc = (*env)->GetObjectClass(env, buf);
        (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bc, "clear", "()Ljava/nio/Buffer;"));
        (*env)->ExceptionClear(env);
        (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bc, "put", "([B)Ljava/nio/ByteBuffer;"), tmp);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); n = 0; }
    }
    set_int(env, info, "offset", 0);
    set_int(env, info, "size", n);
    set_int(env, info, "flags", flags);
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "pts", "J");
    if (f) (*env)->SetLongField(env, info, f, pts); else (*env)->ExceptionClear(env);
    if (showup) ev2(env, self, EV_SESSION_MSG, id, 4, 0, 0);
    return n;
}

JNIEXPORT void JL(nativeRequestVideoIDR)(JNIEnv *env, jobject self, jlong id) { rec("nativeRequestVideoIDR id=%lld", (long long)id); }

/* The stream of the session is also written to <java.io.tmpdir>/stubs-engine-<id>.h264 */
JNIEXPORT jboolean JL(nativeVideoRecordingStart)(JNIEnv *env, jobject self, jlong id) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jstring t = (*env)->CallStaticObjectMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
                                               (*env)->NewStringUTF(env, "java.io.tmpdir"));
    (*env)->ExceptionClear(env);
    char *dir = jstr(env, t);
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    if (s && !s->recf) {
        snprintf(s->recpath, sizeof s->recpath, "%s/stubs-engine-%lld.h264", dir ? dir : "/tmp", (long long)id);
        if ((s->recf = fopen(s->recpath, "wb"))) {   /* the file starts with SPS and PPS */
            size_t keep = s->au_len;
            stream_config(s);
            fwrite(s->au + keep, 1, s->au_len - keep, s->recf);
            s->au_len = keep;
        }
    }
    int ok = s && s->recf;
    pthread_mutex_unlock(&g_mu);
    free(dir);
    rec("nativeVideoRecordingStart id=%lld result=%d", (long long)id, ok);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JL(nativeVideoRecordingStop)(JNIEnv *env, jobject self, jlong id) {
    char path[512] = "";
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id);
    if (s && s->recpath[0]) {
        if (s->recf) fclose(s->recf);
        s->recf = NULL;
        strcpy(path, s->recpath);
    }
    pthread_mutex_unlock(&g_mu);
    rec("nativeVideoRecordingStop id=%lld path=%s", (long long)id, path);
    return path[0] ? (*env)->NewStringUTF(env, path) : NULL;
}

/* ---------------- audio: silence ---------------- */
JNIEXPORT jboolean JL(nativeAudioInit)(JNIEnv *env, jobject self, jlong id, jobject fmt) {
    fset_num(env, fmt, "sampleRate", 44100); fset_num(env, fmt, "channels", 2);
    fset_num(env, fmt, "sampleBits", 16); fset_num(env, fmt, "frameSize", 4);
    rec("nativeAudioInit id=%lld", (long long)id);
    return known(id) ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT void JL(nativeAudioClose)(JNIEnv *env, jobject self, jlong id) { rec("nativeAudioClose id=%lld", (long long)id); }
JNIEXPORT jboolean JL(nativeAudioGetShortArray)(JNIEnv *env, jobject self, jlong id, jshortArray a, jlong n) {
    jsize len = a ? (*env)->GetArrayLength(env, a) : 0;
    if (n > len) n = len;
    if (n < 0) n = 0;
    jshort *z = calloc(n ? n : 1, sizeof *z);
    if (n > 0) (*env)->SetShortArrayRegion(env, a, 0, (jsize)n, z);
    free(z);
    return known(id) ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT void JL(nativeAudioStart)(JNIEnv *env, jobject self, jlong id) { rec("nativeAudioStart id=%lld", (long long)id); }
JNIEXPORT void JL(nativeAudioStop)(JNIEnv *env, jobject self, jlong id) { rec("nativeAudioStop id=%lld", (long long)id); }

/* ---------------- options: recorded ---------------- */
JNIEXPORT void JL(nativeSetOption)(JNIEnv *env, jobject self, jint type, jint v) { rec("nativeSetOption type=%d value=%d", type, v); }
JNIEXPORT void JL(nativeSetOptionString)(JNIEnv *env, jobject self, jint type, jstring v) {
    char call[64];
    snprintf(call, sizeof call, "nativeSetOptionString type=%d", type);
    rec_text(env, call, 0, v);
}
JNIEXPORT void JL(nativeSetPolicy)(JNIEnv *env, jobject self, jint p) { rec("nativeSetPolicy policyJson=%d", p); }
JNIEXPORT void JL(nativeSetSessionOption)(JNIEnv *env, jobject self, jlong id, jint type, jint v) {
    rec("nativeSetSessionOption id=%lld type=%d value=%d", (long long)id, type, v);
}
JNIEXPORT void JL(nativeSetProxy)(JNIEnv *env, jobject self, jstring host, jint port, jstring cred) {
    char b[300];
    char *h = jstr(env, host);
    rec("nativeSetProxy host=%s port=%d credential=%s", q(b, sizeof b, h), port, cred ? "set" : "null");
    free(h);
}
JNIEXPORT void JL(nativeSetDnsServers)(JNIEnv *env, jobject self, jobjectArray a) {
    char line[1024] = "", b[300];
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    for (jsize i = 0; i < n && strlen(line) < 700; i++) {
        char *s = jstr(env, (jstring)(*env)->GetObjectArrayElement(env, a, i));
        strcat(line, i ? "," : ""); strcat(line, q(b, sizeof b, s));
        free(s);
    }
    rec("nativeSetDnsServers servers=[%s]", line);
}

/* Figures measured from the frames this session has served. */
JNIEXPORT void JL(nativeGetBenchmark)(JNIEnv *env, jobject self, jlong id, jobject bean, jint interval) {
    pthread_mutex_lock(&g_mu);
    sess_t *s = find(id), c;
    if (s) c = *s;
    pthread_mutex_unlock(&g_mu);
    if (!s) return;
    long long el = c.start_ms ? now_ms() - c.start_ms : 0;
    int fps = el > 0 ? (int)(c.frames * 1000 / el) : 0, bps = el > 0 ? (int)(c.bytes * 8000 / el) : 0;
    fset_num(env, bean, "m_fps", fps); fset_num(env, bean, "m_fps_avg", fps);
    fset_num(env, bean, "m_bps", bps); fset_num(env, bean, "m_bps_avg", bps);
    fset_num(env, bean, "m_first_frame", c.first_ms ? c.first_ms - c.start_ms : 0);
    fset_num(env, bean, "m_conn_type", c.conn_type);
}
