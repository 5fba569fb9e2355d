/* Stand-in for the native session engine (libiris-jni), not the real one: LAN discovery, probe,
 * command relay, wake-on-LAN, the main event loop and the pipe. The LAN holds the computers on
 * this machine: its own addresses, or those stubs.engine.lan names. See stubs/jni/README.md. */
#include "engine.h"
#include <arpa/inet.h>
#include <errno.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <netpacket/packet.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <unistd.h>

#define JN(cls, name) JNICALL Java_com_galsario_remote_##cls##_##name
#define SERVER_BEAN "com.galsario.remote.bean.ServerBean"

/* First up, non-loopback IPv4 address of this machine, else 127.0.0.1. */
void primary_ipv4(char *out, size_t cap) {
    struct ifaddrs *ifs, *i;
    snprintf(out, cap, "127.0.0.1");
    if (getifaddrs(&ifs)) return;
    for (i = ifs; i; i = i->ifa_next)
        if (i->ifa_addr && i->ifa_addr->sa_family == AF_INET && (i->ifa_flags & IFF_UP) && !(i->ifa_flags & IFF_LOOPBACK)) {
            inet_ntop(AF_INET, &((struct sockaddr_in *)i->ifa_addr)->sin_addr, out, cap);
            break;
        }
    freeifaddrs(ifs);
}

/* MAC address of the interface that holds addr (zeros for loopback or unknown) */
static void mac_of(const char *addr, unsigned char mac[6]) {
    struct ifaddrs *ifs, *i, *j;
    char a[64];
    memset(mac, 0, 6);
    if (getifaddrs(&ifs)) return;
    for (i = ifs; i; i = i->ifa_next) {
        if (!i->ifa_addr || i->ifa_addr->sa_family != AF_INET) continue;
        inet_ntop(AF_INET, &((struct sockaddr_in *)i->ifa_addr)->sin_addr, a, sizeof a);
        if (strcmp(a, addr)) continue;
        for (j = ifs; j; j = j->ifa_next)
            if (j->ifa_addr && j->ifa_addr->sa_family == AF_PACKET && !strcmp(j->ifa_name, i->ifa_name))
                memcpy(mac, ((struct sockaddr_ll *)j->ifa_addr)->sll_addr, 6);
    }
    freeifaddrs(ifs);
}

/* An address is on this machine: localhost, its host name, one of its interface addresses, or
 * an address stubs.engine.lan lists. */
int local_address(const char *addr) {
    char host[256] = "", a[64];
    struct ifaddrs *ifs, *i;
    int r = 0;
    if (!addr || !*addr) return 0;
    gethostname(host, sizeof host);
    if (!strcasecmp(addr, "localhost") || !strncmp(addr, "127.", 4) || !strcmp(addr, "::1") || !strcasecmp(addr, host)) return 1;
    if (S.lan) {
        char *l = strdup(S.lan), *save, *t;
        for (t = strtok_r(l, ", ", &save); t && !r; t = strtok_r(NULL, ", ", &save)) {
            char *at = strchr(t, '@'), *ad = at ? at + 1 : t, *c = strchr(ad, ':');
            if (c) *c = 0;
            r = !strcasecmp(ad, addr);
        }
        free(l);
    }
    if (!r && !getifaddrs(&ifs)) {
        for (i = ifs; i && !r; i = i->ifa_next) {
            if (!i->ifa_addr) continue;
            if (i->ifa_addr->sa_family == AF_INET) inet_ntop(AF_INET, &((struct sockaddr_in *)i->ifa_addr)->sin_addr, a, sizeof a);
            else if (i->ifa_addr->sa_family == AF_INET6) inet_ntop(AF_INET6, &((struct sockaddr_in6 *)i->ifa_addr)->sin6_addr, a, sizeof a);
            else continue;
            r = !strcasecmp(a, addr);
        }
        freeifaddrs(ifs);
    }
    return r;
}

static jobject found_bean(JNIEnv *env, const char *entry) {
    char host[256] = "remote", addr[256], uid[256] = "";
    unsigned char mac[6];
    long long sid = 0;
    int port = 0;
    const char *at = strchr(entry, '@');
    gethostname(host, sizeof host);
    if (at) sid = atoll(entry), snprintf(uid, sizeof uid, "%.*s", (int)(at - entry), entry);
    snprintf(addr, sizeof addr, "%s", at ? at + 1 : entry);
    char *c = strchr(addr, ':');
    if (c) { port = atoi(c + 1); *c = 0; }
    mac_of(addr, mac);
    jobject o = new_obj(env, SERVER_BEAN);
    if (sid) fset_Long(env, o, "serverId", sid);
    if (*uid) fset_str(env, o, "macUid", uid);
    fset_str(env, o, "hostName", host);
    fset_str(env, o, "macName", host);
    fset_str(env, o, "macIP", addr);
    fset_str(env, o, "macAddr", addr);
    fset_bytes(env, o, "macHWAddr", mac, 6);
    if (port) fset_num(env, o, "macPort", port);
    fset_num(env, o, "macOnline", 1);
    fset_num(env, o, "macWorkType", 1);
    return o;
}

void ev_handle_lan(JNIEnv *env, ev_t *e) {
    char a[300], b[300];
    switch (e->kind) {
    case EV_DISCOVER: {
        cb(env, e->target, CB_DISC_STATE, 1);
        char *list = S.lan ? strdup(S.lan) : NULL, *save, *t;
        if (!list) { list = malloc(64); primary_ipv4(list, 64); }
        for (t = strtok_r(list, ", ", &save); t; t = strtok_r(NULL, ", ", &save)) {
            rec("callback.onDiscoveryResult entry=%s", q(a, sizeof a, t));
            cb(env, e->target, CB_DISC_RESULT, found_bean(env, t));
        }
        free(list);
        cb(env, e->target, CB_DISC_STATE, 2);
        break;
    }
    case EV_DISC_STOP: case EV_PROBE_STOP:
        cb(env, e->target, e->kind == EV_DISC_STOP ? CB_DISC_STATE : CB_PROBE_STATE, 3);
        cb(env, e->target, e->kind == EV_DISC_STOP ? CB_DISC_STATE : CB_PROBE_STATE, 4);
        break;
    case EV_PROBE: {   /* l holds a global ref to the ServerBean[] */
        jobjectArray arr = (jobjectArray)(intptr_t)e->l;
        jsize n = arr ? (*env)->GetArrayLength(env, arr) : 0;
        cb(env, e->target, CB_PROBE_STATE, 1);
        for (jsize i = 0; i < n; i++) {
            jobject sb = (*env)->GetObjectArrayElement(env, arr, i);
            if (!sb) continue;
            char *addr = fget_str(env, sb, fget_num(env, sb, "macConnectByHostname", 0) ? "macAddr" : "macIP");
            if (!addr || !*addr) { free(addr); addr = fget_str(env, sb, "macAddr"); }
            if (!addr || !*addr) { free(addr); addr = fget_str(env, sb, "hostName"); }
            int ok = local_address(addr);
            rec("callback.%s address=%s serverId=%lld", ok ? "onProbeResult" : "onProbeError", q(b, sizeof b, addr),
                (long long)fget_num(env, sb, "serverId", 0));
            if (ok) { fset_num(env, sb, "macOnline", 1); cb(env, e->target, CB_PROBE_RESULT, sb); }
            else {
                jobject se = new_obj(env, "com.galsario.remote.jni.StreamError");
                fset_num(env, se, "socketErr", ECONNREFUSED);
                cb(env, e->target, CB_PROBE_ERROR, sb, 2 /* ERROR_SOCKET_CANNOT_CONNECT */, se);
            }
            free(addr);
        }
        if (arr) (*env)->DeleteGlobalRef(env, arr);
        cb(env, e->target, CB_PROBE_STATE, 2);
        break;
    }
    }
}

/* ---------------- DiscoveryHelperJni ---------------- */
JNIEXPORT jlong JN(discovery_DiscoveryHelperJni, nativeInitialize)(JNIEnv *env, jobject self) { keep_loader(env, self); load_settings(env); return 1; }
JNIEXPORT void JN(discovery_DiscoveryHelperJni, nativeDeinitialize)(JNIEnv *env, jobject self) {}
JNIEXPORT jboolean JN(discovery_DiscoveryHelperJni, nativeDiscoveryStart)(JNIEnv *env, jobject self, jint timeout, jbyteArray list) {
    rec("nativeDiscoveryStart timeoutSec=%d broadcastList=%d", timeout, list ? (*env)->GetArrayLength(env, list) : -1);
    post(ev_new(env, self, EV_DISCOVER, 0));
    return JNI_TRUE;
}
JNIEXPORT void JN(discovery_DiscoveryHelperJni, nativeDiscoveryStop)(JNIEnv *env, jobject self) {
    rec("nativeDiscoveryStop");
    post(ev_new(env, self, EV_DISC_STOP, 0));
}

/* ---------------- ProbeHelperJni: a server answers when its address is on this machine ---------------- */
JNIEXPORT jlong JN(discovery_ProbeHelperJni, nativeInitialize)(JNIEnv *env, jobject self) { keep_loader(env, self); load_settings(env); return 1; }
JNIEXPORT void JN(discovery_ProbeHelperJni, nativeDeinitialize)(JNIEnv *env, jobject self) {}
JNIEXPORT jboolean JN(discovery_ProbeHelperJni, nativeHandshakeStart)(JNIEnv *env, jobject self, jobjectArray servers, jint mode, jint timeout, jboolean byRouter) {
    rec("nativeHandshakeStart servers=%d mode=%d timeoutSec=%d byRouter=%d", servers ? (*env)->GetArrayLength(env, servers) : 0, mode, timeout, byRouter);
    ev_t *e = ev_new(env, self, EV_PROBE, 0);
    e->l = servers ? (jlong)(intptr_t)(*env)->NewGlobalRef(env, servers) : 0;
    post(e);
    return JNI_TRUE;
}
JNIEXPORT void JN(discovery_ProbeHelperJni, nativeHandshakeStop)(JNIEnv *env, jobject self) {
    rec("nativeHandshakeStop");
    post(ev_new(env, self, EV_PROBE_STOP, 0));
}

/* ---------------- CommandRelayHelperJni: the relay is this machine; answered before returning ---------------- */
JNIEXPORT jlong JN(session_builder_CommandRelayHelperJni, nativeInitialize)(JNIEnv *env, jobject self) { keep_loader(env, self); return 1; }
JNIEXPORT void JN(session_builder_CommandRelayHelperJni, nativeDeinitialize)(JNIEnv *env, jobject self) {}
JNIEXPORT jboolean JN(session_builder_CommandRelayHelperJni, nativeStartCommandAuth)(JNIEnv *env, jobject self, jlong sid, jobject server, jstring base, jstring mac) {
    char ip[64], host[256] = "", json[1024], a[300], b[300];
    char *s1 = jstr(env, base), *s2 = jstr(env, mac);
    int port = (int)fget_num(env, server, "macPort", 0);
    rec("nativeStartCommandAuth sId=%lld baseUrl=%s macAddress=%s", (long long)sid, q(a, sizeof a, s1), q(b, sizeof b, s2));
    free(s1); free(s2);
    primary_ipv4(ip, sizeof ip);
    gethostname(host, sizeof host);
    int n = snprintf(json, sizeof json, "{\"relay_info\":{\"fqdn\":\"%s\",\"ip_addr\":\"%s\",\"type\":\"relay\",\"relay_key_src\":\"%llx\",\"port\":%d}}",
                     host, ip, (unsigned long long)sid, port > 0 ? port : 443);
    jbyteArray data = (*env)->NewByteArray(env, n + 1);
    (*env)->SetByteArrayRegion(env, data, 0, n + 1, (jbyte *)json);
    cb(env, self, CB_RELAY_STATE, 1);
    cb(env, self, CB_RELAY_ACK, 0, data);
    cb(env, self, CB_RELAY_STATE, 2);
    return JNI_TRUE;
}
JNIEXPORT void JN(session_builder_CommandRelayHelperJni, nativeStopCommandAuth)(JNIEnv *env, jobject self) {
    rec("nativeStopCommandAuth");
    cb(env, self, CB_RELAY_STATE, 4);
    cb(env, self, CB_RELAY_STATE, 5);
}

/* ---------------- WakeOnLanHelperJni: sends the magic packet and records it ---------------- */
JNIEXPORT jlong JN(wol_WakeOnLanHelperJni, nativeInitialize)(JNIEnv *env, jobject self) { load_settings(env); return 1; }
JNIEXPORT void JN(wol_WakeOnLanHelperJni, nativeDeinitialize)(JNIEnv *env, jobject self) {}
JNIEXPORT void JN(wol_WakeOnLanHelperJni, nativeWakeOnLAN)(JNIEnv *env, jobject self, jstring ip, jbyteArray mac, jint port) {
    unsigned char m[6] = { 0 }, pkt[102];
    char *addr = jstr(env, ip), a[300];
    int sent = -EINVAL;
    if (mac && (*env)->GetArrayLength(env, mac) >= 6) (*env)->GetByteArrayRegion(env, mac, 0, 6, (jbyte *)m);
    memset(pkt, 0xFF, 6);
    for (int i = 0; i < 16; i++) memcpy(pkt + 6 + i * 6, m, 6);
    struct sockaddr_in sa = { .sin_family = AF_INET, .sin_port = htons(port > 0 ? port : 9) };
    int fd = socket(AF_INET, SOCK_DGRAM, 0), one = 1;
    if (fd >= 0 && addr && inet_pton(AF_INET, addr, &sa.sin_addr) == 1) {
        setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &one, sizeof one);
        sent = sendto(fd, pkt, sizeof pkt, 0, (struct sockaddr *)&sa, sizeof sa) < 0 ? -errno : (int)sizeof pkt;
    }
    if (fd >= 0) close(fd);
    rec("nativeWakeOnLAN ip=%s mac=%02x:%02x:%02x:%02x:%02x:%02x port=%d sent=%d", q(a, sizeof a, addr), m[0], m[1], m[2], m[3], m[4], m[5], port, sent);
    free(addr);
}

/* ---------------- MainEventLoopJni ---------------- */
JNIEXPORT jlong JN(MainEventLoopJni, nativeInitialize)(JNIEnv *env, jobject self) { return 1; }
JNIEXPORT void JN(MainEventLoopJni, nativeDeinitialize)(JNIEnv *env, jobject self) {}
JNIEXPORT jboolean JN(MainEventLoopJni, nativeStart)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT void JN(MainEventLoopJni, nativeStop)(JNIEnv *env, jobject self) {}
JNIEXPORT jlong JN(MainEventLoopJni, nativeGetLoop)(JNIEnv *env, jobject self) { return 1; }

/* ---------------- StPipeJni: a pipe; nativePipeObject holds (read fd << 32) | write fd ---------------- */
static jfieldID pipe_field(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativePipeObject", "J");
}
JNIEXPORT jint JN(StPipeJni, realize)(JNIEnv *env, jobject self) {
    int fd[2];
    if (pipe(fd)) return -errno;
    (*env)->SetLongField(env, self, pipe_field(env, self), ((jlong)fd[0] << 32) | (jlong)fd[1]);
    return 0;
}
JNIEXPORT jint JN(StPipeJni, open)(JNIEnv *env, jobject self) { return (*env)->GetLongField(env, self, pipe_field(env, self)) ? 0 : -1; }
JNIEXPORT void JN(StPipeJni, close)(JNIEnv *env, jobject self) {
    jlong v = (*env)->GetLongField(env, self, pipe_field(env, self));
    if (v) { close((int)(v >> 32)); close((int)(v & 0xFFFFFFFF)); }
    (*env)->SetLongField(env, self, pipe_field(env, self), 0);
}
JNIEXPORT jint JN(StPipeJni, unrealize)(JNIEnv *env, jobject self) { JN(StPipeJni, close)(env, self); return 0; }
JNIEXPORT jint JN(StPipeJni, write)(JNIEnv *env, jobject self, jint b) {
    unsigned char c = (unsigned char)b;
    jlong v = (*env)->GetLongField(env, self, pipe_field(env, self));
    return v && write((int)(v & 0xFFFFFFFF), &c, 1) == 1 ? 1 : -1;
}
JNIEXPORT jint JN(StPipeJni, read)(JNIEnv *env, jobject self) {
    unsigned char c;
    jlong v = (*env)->GetLongField(env, self, pipe_field(env, self));
    return v && read((int)(v >> 32), &c, 1) == 1 ? c : -1;
}
