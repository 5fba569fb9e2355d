/* Stand-in for the native session engine (libiris-jni), not the real one: the remote computer's
 * file system for the JNILib2 FM/FTC natives is the folder named by stubs.engine.remote.root.
 * Remote paths ("/a/b", or "C:\a\b") are taken below that folder. Every request is answered on
 * the callback thread. See stubs/jni/README.md. */
#define _GNU_SOURCE
#include "engine.h"
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <ftw.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define JL(name) JNICALL Java_com_galsario_remote_JNILib2_##name
#define OPT FMJ "FileOpType"
#define ERR FMJ "FileErrorCode"
#define CHUNK FMJ "FileChunk"

static jlong next_tid = 1;

/* remote path -> local path under the root; NULL if there is no root or the path leaves it */
static char *local_of(const char *rpath) {
    if (!S.root || !*S.root || !rpath) return NULL;
    char *p = strdup(rpath), *r;
    for (r = p; *r; r++) if (*r == '\\') *r = '/';
    r = p;
    if (r[0] && r[1] == ':') r += 2;
    while (*r == '/') r++;
    size_t n = strlen(r);
    if (!strcmp(r, "..") || !strncmp(r, "../", 3) || strstr(r, "/../") || (n >= 3 && !strcmp(r + n - 3, "/..")))
        { free(p); return NULL; }
    char *out = malloc(strlen(S.root) + n + 2);
    sprintf(out, "%s/%s", S.root, r);
    free(p);
    return out;
}

static int cmp(const void *a, const void *b) { return strcmp(*(char *const *)a, *(char *const *)b); }

/* Entries of a folder sorted by name; an entry's index is its sequence number. */
static char **list(const char *dir, int *n) {
    DIR *d = opendir(dir);
    struct dirent *e;
    char **v = d ? malloc(sizeof *v) : NULL;   /* an empty folder lists as empty, not as a failure */
    *n = 0;
    if (!d) return NULL;
    while ((e = readdir(d))) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
        v = realloc(v, (*n + 1) * sizeof *v);
        v[(*n)++] = strdup(e->d_name);
    }
    closedir(d);
    if (*n) qsort(v, *n, sizeof *v, cmp);
    return v;
}
static void list_free(char **v, int n) { for (int i = 0; i < n; i++) free(v[i]); free(v); }

static int err_of(JNIEnv *env, int e) {
    if (!e) return enum_int(env, ERR, "FM_ERR_NONE", 0);
    if (e == ECANCELED) return enum_int(env, ERR, "FM_ERR_CANCEL", 0);
    if (e == EEXIST) return enum_int(env, ERR, "FM_ERR_EXIST FM_ERR_EXISTS FM_ERR_FILE_EXIST FM_ERR_NULLPATH", 0);
    if (e == EACCES || e == EPERM) return enum_int(env, ERR, "FM_ERR_ACCESS FM_ERR_ACCESS_DENIED FM_ERR_PERMISSION FM_ERR_NULLPATH", 0);
    return enum_int(env, ERR, "FM_ERR_NULLPATH", 0);
}

static jobjectArray file_infos(JNIEnv *env, const char *dir, char **v, int n, int begin, int max) {
    jclass c = load_class(env, FMJ "FileInfo");
    if (begin < 0) begin = 0;
    int end = (max > 0 && begin + max < n) ? begin + max : n, cnt = end > begin ? end - begin : 0;
    if (!c) return NULL;
    jobjectArray a = (*env)->NewObjectArray(env, cnt, c, NULL);
    for (int i = begin; i < end; i++) {
        char *full = malloc(strlen(dir) + strlen(v[i]) + 2);
        struct stat st = { 0 };
        sprintf(full, "%s/%s", dir, v[i]);
        stat(full, &st);
        free(full);
        jobject o = new_obj(env, FMJ "FileInfo");
        int folder = S_ISDIR(st.st_mode);
        fset_str(env, o, "name", v[i]);
        fset_num(env, o, "size", folder ? 0 : st.st_size);
        fset_num(env, o, "accessTime", st.st_mtime);
        fset_num(env, o, "sequence", i);
        fset_num(env, o, "folder", folder);
        fset_num(env, o, "attribute", folder ? 0x10 : 0x80);
        (*env)->SetObjectArrayElement(env, a, i - begin, o);
        (*env)->DeleteLocalRef(env, o);
    }
    return a;
}

static jobject header(JNIEnv *env, const char *cls, const char *path, int count) {
    jobject h = new_obj(env, cls);
    fset_str(env, h, "path", path);
    fset_num(env, h, "count", count);
    return h;
}

static void op_result(JNIEnv *env, ev_t *e, const char *opnames, int err) {
    int type = enum_int(env, OPT, opnames, 0), code = err_of(env, err);
    rec("callback.onFileOpResult id=%lld tid=%lld type=%d error=%d errno=%d", (long long)e->id, (long long)e->l, type, code, err);
    cb(env, e->target, CB_FILE_OP, e->id, e->l, type, code);
}

static int rm_one(const char *p, const struct stat *st, int flag, struct FTW *f) {
    (void)st; (void)flag; (void)f;
    return remove(p) ? errno : 0;
}

static int copy_file(JNIEnv *env, ev_t *e, const char *src, const char *dst) {
    int in = open(src, O_RDONLY), out, err = 0;
    struct stat st;
    if (in < 0) return errno;
    fstat(in, &st);
    if (S_ISDIR(st.st_mode)) { close(in); return EISDIR; }
    if ((out = open(dst, O_WRONLY | O_CREAT | O_TRUNC, 0644)) < 0) { err = errno; close(in); return err; }
    char buf[65536];
    long long t0 = now_ms(), done = 0;
    ssize_t k;
    int state = e ? enum_int(env, CHUNK, "FTC_TX_PROGRESS FTC_TX_RUNNING FTC_TX_TRANSFERRING FTC_TX_START FTC_TX_UNINIT", 1) : 0;
    while ((k = read(in, buf, sizeof buf)) > 0) {
        if (write(out, buf, k) != k) { err = errno ? errno : EIO; break; }
        done += k;
        if (e && e->s1 && take_cancel(e->s1)) { err = ECANCELED; break; }
        if (e) {
            jstring name = (*env)->NewStringUTF(env, e->s1 ? e->s1 : "");
            cb(env, e->target, CB_FT_PROGRESS, e->id, name, (jlong)st.st_size, (jlong)done, (jlong)(now_ms() - t0), state);
            (*env)->DeleteLocalRef(env, name);
        }
    }
    if (k < 0) err = errno;
    close(in);
    close(out);
    if (err) unlink(dst);
    return err;
}

/* a destination that is an existing folder takes the source's name */
static char *dest_of(const char *dst, const char *src) {
    struct stat st;
    const char *base = strrchr(src, '/');
    base = base ? base + 1 : src;
    char *r = malloc(strlen(dst) + strlen(base) + 2);
    if (!stat(dst, &st) && S_ISDIR(st.st_mode)) sprintf(r, "%s/%s", dst, base);
    else strcpy(r, dst);
    return r;
}

void ev_handle_files(JNIEnv *env, ev_t *e) {
    char *dir = local_of(e->s1), **v = NULL;
    int n = 0, err = 0;
    switch (e->kind) {
    case EV_ROOT: {   /* links: the folders at the top of the root; no drives */
        char *top = local_of("/"), **links = NULL;
        int k = 0;
        char name[256] = "remote";
        gethostname(name, sizeof name);
        if (top) v = list(top, &n);
        links = calloc(n + 1, sizeof *links);
        for (int i = 0; i < n; i++) {
            struct stat st;
            char *full = malloc(strlen(top) + strlen(v[i]) + 2);
            sprintf(full, "%s/%s", top, v[i]);
            if (!stat(full, &st) && S_ISDIR(st.st_mode)) links[k++] = v[i];
            free(full);
        }
        jobject h = new_obj(env, FMJ "RootHeader");
        fset_str(env, h, "computerName", name);
        jclass lc = load_class(env, FMJ "RootLinkInfo"), dc = load_class(env, FMJ "DriveInfo");
        jobjectArray la = lc ? (*env)->NewObjectArray(env, k, lc, NULL) : NULL;
        for (int i = 0; la && i < k; i++) {
            char path[600];
            snprintf(path, sizeof path, "/%s", links[i]);
            jobject o = new_obj(env, FMJ "RootLinkInfo");
            fset_str(env, o, "name", links[i]);
            fset_str(env, o, "path", path);
            fset_num(env, o, "rootLinkId", i);
            (*env)->SetObjectArrayElement(env, la, i, o);
            (*env)->DeleteLocalRef(env, o);
        }
        jobjectArray da = dc ? (*env)->NewObjectArray(env, 0, dc, NULL) : NULL;
        rec("callback.onGetRootList id=%lld links=%d", (long long)e->id, k);
        cb(env, e->target, CB_ROOT_LIST, e->id, h, la, da);
        free(links); free(top);
        break;
    }
    case EV_LINK: {   /* link e->a of the root list */
        char *top = local_of("/"), **t = NULL, path[600] = "";
        int tn = 0, k = 0;
        if (top) t = list(top, &tn);
        for (int i = 0; i < tn; i++) {
            struct stat st;
            char *full = malloc(strlen(top) + strlen(t[i]) + 2);
            sprintf(full, "%s/%s", top, t[i]);
            if (!stat(full, &st) && S_ISDIR(st.st_mode) && k++ == e->a) { snprintf(path, sizeof path, "/%s", t[i]); v = list(full, &n); dir = full; full = NULL; }
            free(full);
        }
        list_free(t, tn); free(top);
        if (!dir) { op_result(env, e, "GET_FILE_LIST", ENOENT); break; }
        rec("callback.onGetLinkList id=%lld path=%s entries=%d", (long long)e->id, path, n);
        cb(env, e->target, CB_LINK_LIST, e->id, header(env, FMJ "RootLinkHeader", path, n), file_infos(env, dir, v, n, e->b, (int)e->l));
        break;
    }
    case EV_LIST:
        if (!dir || !(v = list(dir, &n))) { op_result(env, e, "GET_FILE_LIST", dir ? errno : ENOENT); break; }
        rec("callback.onGetFileList id=%lld path=%s entries=%d", (long long)e->id, e->s1, n);
        cb(env, e->target, CB_FILE_LIST, e->id, header(env, FMJ "FileInfoHeader", e->s1, n), file_infos(env, dir, v, n, 0, 0));
        break;
    case EV_NEWDIR: {
        char *p = dir ? malloc(strlen(dir) + strlen(e->s2 ? e->s2 : "") + 2) : NULL;
        if (p) sprintf(p, "%s/%s", dir, e->s2 ? e->s2 : "");
        err = !p || !e->s2 || strchr(e->s2, '/') ? ENOENT : mkdir(p, 0755) ? errno : 0;
        free(p);
        op_result(env, e, "NEW NEW_FOLDER", err);
        break;
    }
    case EV_DELETE: case EV_RENAME: case EV_COPYMV: {   /* items are sequence numbers in folder s1 */
        char *to = e->kind == EV_COPYMV ? local_of(e->s2) : NULL;
        err = dir && (v = list(dir, &n)) ? 0 : ENOENT;
        if (e->kind == EV_COPYMV && !to) err = ENOENT;
        for (int i = 0; !err && i < e->n; i++) {
            if (e->items[i] < 0 || e->items[i] >= n) { err = ENOENT; break; }
            char *src = malloc(strlen(dir) + strlen(v[e->items[i]]) + 2);
            sprintf(src, "%s/%s", dir, v[e->items[i]]);
            if (e->kind == EV_DELETE) err = nftw(src, rm_one, 16, FTW_DEPTH | FTW_PHYS) ? (errno ? errno : EIO) : 0;
            else {
                const char *name = e->kind == EV_RENAME ? (e->s2 ? e->s2 : "") : v[e->items[i]];
                char *dst = malloc(strlen(to ? to : dir) + strlen(name) + 2);
                sprintf(dst, "%s/%s", to ? to : dir, name);
                if (!*name || strchr(name, '/')) err = ENOENT;
                else if (e->kind == EV_RENAME || e->b) err = access(dst, F_OK) == 0 ? EEXIST : rename(src, dst) ? errno : 0;
                else err = copy_file(env, NULL, src, dst);
                free(dst);
            }
            free(src);
        }
        free(to);
        op_result(env, e, e->kind == EV_DELETE ? "DELETE" : e->kind == EV_RENAME ? "RENAME" : e->b ? "MOVE CUT COPY_MOVE PASTE" : "COPY COPY_MOVE PASTE", err);
        break;
    }
    case EV_FTC:
        rec("callback.onFTCSessionStatusChanged id=%lld ftcId=%lld state=%d", (long long)e->id, (long long)e->l, e->a);
        cb(env, e->target, CB_FTC_STATUS, e->id, e->l, e->a);
        break;
    case EV_DOWNLOAD: case EV_UPLOAD: {   /* s1 = transfer name (reported back), s2 = source, s3 = destination */
        char *src = e->kind == EV_DOWNLOAD ? local_of(e->s2) : (e->s2 ? strdup(e->s2) : NULL);
        char *dst0 = e->kind == EV_DOWNLOAD ? (e->s3 ? strdup(e->s3) : NULL) : local_of(e->s3);
        char *dst = src && dst0 ? dest_of(dst0, src) : NULL;
        err = take_cancel(e->s1 ? e->s1 : "") ? ECANCELED : dst ? copy_file(env, e, src, dst) : ENOENT;
        jstring name = (*env)->NewStringUTF(env, e->s1 ? e->s1 : "");
        rec("callback.%s id=%lld name=%s src=%s dst=%s errno=%d", err ? "onFileTransferFailed" : "onFileTransferDone",
            (long long)e->id, e->s1, src, dst, err);
        if (err) cb(env, e->target, CB_FT_FAILED, e->id, name, err_of(env, err));
        else cb(env, e->target, CB_FT_DONE, e->id, name);
        free(src); free(dst0); free(dst);
        break;
    }
    }
    list_free(v, n);
    free(dir);
}

/* ---------------- cancel list: names of transfers cancelled before or while they run ---------------- */
static char *cancelled[64];
static pthread_mutex_t c_mu = PTHREAD_MUTEX_INITIALIZER;
void cancel_key(const char *key) {
    pthread_mutex_lock(&c_mu);
    for (int i = 0; i < 64; i++) if (!cancelled[i]) { cancelled[i] = strdup(key); break; }
    pthread_mutex_unlock(&c_mu);
}
int take_cancel(const char *key) {
    int r = 0;
    pthread_mutex_lock(&c_mu);
    for (int i = 0; i < 64 && !r; i++)
        if (cancelled[i] && !strcmp(cancelled[i], key)) { free(cancelled[i]); cancelled[i] = NULL; r = 1; }
    pthread_mutex_unlock(&c_mu);
    return r;
}

/* ---------------- the natives: recorded, then answered on the callback thread ---------------- */
static void fm(JNIEnv *env, jobject self, int kind, jlong id, const char *call, jstring a, jstring b, jstring c, jshortArray items, int flag) {
    char qa[600], qb[600], qc[600];
    ev_t *e = ev_new(env, self, kind, id);
    e->s1 = jstr(env, a); e->s2 = jstr(env, b); e->s3 = jstr(env, c);
    e->l = next_tid++;
    e->b = flag;
    if (items && (e->n = (*env)->GetArrayLength(env, items)) > 0) {
        e->items = malloc(e->n * sizeof(short));
        (*env)->GetShortArrayRegion(env, items, 0, e->n, e->items);
    }
    rec("%s id=%lld a=%s b=%s c=%s items=%d", call, (long long)id, q(qa, sizeof qa, e->s1), q(qb, sizeof qb, e->s2), q(qc, sizeof qc, e->s3), e->n);
    post(e);
}

JNIEXPORT void JL(nativeFMGetRootList)(JNIEnv *env, jobject self, jlong id) { fm(env, self, EV_ROOT, id, "nativeFMGetRootList", NULL, NULL, NULL, NULL, 0); }
JNIEXPORT void JL(nativeFMGetLinkList)(JNIEnv *env, jobject self, jlong id, jint link, jshort begin, jshort max) {
    rec("nativeFMGetLinkList id=%lld linkId=%d begin=%d max=%d", (long long)id, link, begin, max);
    ev_t *e = ev_new(env, self, EV_LINK, id);
    e->a = link; e->b = begin; e->l = max;
    post(e);
}
JNIEXPORT void JL(nativeFMGetFileList)(JNIEnv *env, jobject self, jlong id, jstring path) { fm(env, self, EV_LIST, id, "nativeFMGetFileList", path, NULL, NULL, NULL, 0); }
JNIEXPORT void JL(nativeFMPathChg)(JNIEnv *env, jobject self, jlong id, jstring path) { fm(env, self, EV_LIST, id, "nativeFMPathChg", path, NULL, NULL, NULL, 0); }
JNIEXPORT void JL(nativeFileOpCopyMv)(JNIEnv *env, jobject self, jlong id, jstring src, jstring dst, jshortArray items, jboolean cut) {
    fm(env, self, EV_COPYMV, id, cut ? "nativeFileOpCopyMv cut=1" : "nativeFileOpCopyMv cut=0", src, dst, NULL, items, cut);
}
JNIEXPORT void JL(nativeFileOpNewFolder)(JNIEnv *env, jobject self, jlong id, jstring path, jstring name) { fm(env, self, EV_NEWDIR, id, "nativeFileOpNewFolder", path, name, NULL, NULL, 0); }
JNIEXPORT void JL(nativeFileOpDelete)(JNIEnv *env, jobject self, jlong id, jstring path, jshortArray items) { fm(env, self, EV_DELETE, id, "nativeFileOpDelete", path, NULL, NULL, items, 0); }
JNIEXPORT void JL(nativeFileOpRename)(JNIEnv *env, jobject self, jlong id, jstring path, jstring name, jshort index) {
    jshortArray a = (*env)->NewShortArray(env, 1);
    (*env)->SetShortArrayRegion(env, a, 0, 1, &index);
    fm(env, self, EV_RENAME, id, "nativeFileOpRename", path, name, NULL, a, 0);
}
JNIEXPORT void JL(nativeFtcConnect)(JNIEnv *env, jobject self, jlong id) {
    ev_t *e = ev_new(env, self, EV_FTC, id);
    e->l = next_tid++; e->a = 2;   /* SESSION_STARTED */
    rec("nativeFtcConnect id=%lld ftcId=%lld", (long long)id, (long long)e->l);
    post(e);
}
JNIEXPORT void JL(nativeFtcDisconnect)(JNIEnv *env, jobject self, jlong id, jlong tid) {
    ev_t *e = ev_new(env, self, EV_FTC, id);
    e->l = tid; e->a = 6;          /* SESSION_STOPPED */
    rec("nativeFtcDisconnect id=%lld ftcId=%lld", (long long)id, (long long)tid);
    post(e);
}
JNIEXPORT void JL(nativeFtcStartDownload)(JNIEnv *env, jobject self, jlong id, jstring a, jstring b, jstring c) { fm(env, self, EV_DOWNLOAD, id, "nativeFtcStartDownload", a, b, c, NULL, 0); }
JNIEXPORT void JL(nativeFtcStartUpload)(JNIEnv *env, jobject self, jlong id, jstring a, jstring b, jstring c) { fm(env, self, EV_UPLOAD, id, "nativeFtcStartUpload", a, b, c, NULL, 0); }
static void cancel_one(jlong id, JNIEnv *env, jstring name) {
    char b[600];
    char *s = jstr(env, name);
    rec("nativeFtcCancelFileTransfer id=%lld name=%s", (long long)id, q(b, sizeof b, s));
    if (s) cancel_key(s);
    free(s);
}
JNIEXPORT void JL(nativeFtcCancelFileTransfer)(JNIEnv *env, jobject self, jlong id, jstring name) { cancel_one(id, env, name); }
JNIEXPORT void JL(nativeFtcCancelFileTransferList)(JNIEnv *env, jobject self, jlong id, jobjectArray names) {
    jsize n = names ? (*env)->GetArrayLength(env, names) : 0;
    for (jsize i = 0; i < n; i++) cancel_one(id, env, (jstring)(*env)->GetObjectArrayElement(env, names, i));
}
