/* Stand-in for the FFmpeg-based video decoder (libvideo, DecoderImplFFmpeg natives), not the
 * real one. It decodes the H.264 the engine stand-in sends (baseline SPS, IDR slices of I_PCM
 * macroblocks) into RGB_565 frames of the size the stream gives, for the BUFFER mode that
 * CanvasRenderer draws. In SURFACE mode it only reports the format (there is no native window on
 * this host). Other H.264 is not decoded: such buffers give no frame. See stubs/jni/README.md. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define JD(name) JNICALL Java_com_galsario_video_DecoderImplFFmpeg_##name

typedef struct {
    int mode, open_w, open_h;
    int w, h, mbw, mbh, frame_bits, poc_type, poc_bits, have_sps;
    uint8_t *rgb, *nal;
    size_t rgb_cap, nal_cap;
} dec_t;

typedef struct { const uint8_t *p; size_t n, pos; } br_t;   /* pos in bits */
static uint32_t u(br_t *b, int n) {
    uint32_t v = 0;
    while (n-- > 0) {
        size_t i = b->pos >> 3;
        v = (v << 1) | (i < b->n ? (b->p[i] >> (7 - (b->pos & 7))) & 1 : 0);
        b->pos++;
    }
    return v;
}
static uint32_t ue(br_t *b) {
    int z = 0;
    while (!u(b, 1) && z < 32 && (b->pos >> 3) < b->n) z++;
    return ((1u << z) - 1) + u(b, z);
}
static int32_t se(br_t *b) { uint32_t k = ue(b); return (k & 1) ? (int32_t)((k + 1) / 2) : -(int32_t)(k / 2); }

static void sps(dec_t *d, br_t *b) {
    int profile = u(b, 8);
    u(b, 16); ue(b);
    if (profile >= 100) return;                      /* only the baseline/main form is read */
    d->frame_bits = ue(b) + 4;
    d->poc_type = ue(b);
    if (d->poc_type == 0) d->poc_bits = ue(b) + 4;
    else if (d->poc_type == 1) return;
    ue(b); u(b, 1);
    d->mbw = ue(b) + 1; d->mbh = ue(b) + 1;
    if (!u(b, 1)) return;                            /* frame_mbs_only */
    u(b, 1);
    int cl = 0, cr = 0, ct = 0, cb = 0;
    if (u(b, 1)) { cl = ue(b); cr = ue(b); ct = ue(b); cb = ue(b); }
    d->w = d->mbw * 16 - 2 * (cl + cr);
    d->h = d->mbh * 16 - 2 * (ct + cb);
    d->have_sps = d->w > 0 && d->h > 0;
}

static inline uint8_t clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : (uint8_t)v; }

/* An IDR slice of I_PCM macroblocks, written straight into the RGB_565 frame. */
static int slice(dec_t *d, br_t *b) {
    if (!d->have_sps || ue(b) != 0) return 0;
    uint32_t type = ue(b);
    if (type != 2 && type != 7) return 0;
    ue(b); u(b, d->frame_bits); ue(b);
    if (d->poc_type == 0) u(b, d->poc_bits);
    u(b, 2); se(b);
    if (ue(b) != 1) { se(b); se(b); }
    size_t need = (size_t)d->w * d->h * 2;
    if (need > d->rgb_cap) { d->rgb_cap = need; d->rgb = realloc(d->rgb, need); }
    uint16_t *out = (uint16_t *)d->rgb;
    for (int my = 0; my < d->mbh; my++)
        for (int mx = 0; mx < d->mbw; mx++) {
            if (ue(b) != 25) return 0;
            b->pos = (b->pos + 7) & ~(size_t)7;
            size_t o = b->pos >> 3;
            if (o + 384 > b->n) return 0;
            const uint8_t *Y = b->p + o, *U = Y + 256, *V = U + 64;
            for (int j = 0; j < 16; j++)
                for (int i = 0; i < 16; i++) {
                    int x = mx * 16 + i, y = my * 16 + j;
                    if (x >= d->w || y >= d->h) continue;
                    int c = 298 * (Y[j * 16 + i] - 16), du = U[(j / 2) * 8 + i / 2] - 128, dv = V[(j / 2) * 8 + i / 2] - 128;
                    uint8_t r = clamp((c + 409 * dv + 128) >> 8), g = clamp((c - 100 * du - 208 * dv + 128) >> 8), bl = clamp((c + 516 * du + 128) >> 8);
                    out[(size_t)y * d->w + x] = (uint16_t)(((r >> 3) << 11) | ((g >> 2) << 5) | (bl >> 3));
                }
            b->pos += 384 * 8;
        }
    return 1;
}

/* Splits Annex-B NAL units, drops emulation prevention bytes, and decodes what it knows. */
static int decode(dec_t *d, const uint8_t *p, size_t n) {
    int pic = 0;
    size_t i = 0;
    while (i + 3 <= n) {
        if (!(p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1)) { i++; continue; }
        size_t s = i + 3, e = s;
        while (e + 3 <= n && !(p[e] == 0 && p[e + 1] == 0 && (p[e + 2] == 1 || (p[e + 2] == 0 && e + 3 < n && p[e + 3] == 1)))) e++;
        if (e + 3 > n) e = n;
        if (e - s > d->nal_cap) { d->nal_cap = e - s; d->nal = realloc(d->nal, d->nal_cap); }
        size_t k = 0;
        int zeros = 0;
        for (size_t j = s + 1; j < e; j++) {
            if (zeros >= 2 && p[j] == 3) { zeros = 0; continue; }
            d->nal[k++] = p[j];
            zeros = p[j] ? 0 : zeros + 1;
        }
        br_t b = { d->nal, k, 0 };
        int type = s < e ? p[s] & 0x1F : 0;
        if (type == 7) sps(d, &b);
        else if (type == 5) pic |= slice(d, &b);
        i = e;
    }
    return pic;
}

static jint get_int(JNIEnv *env, jobject o, const char *name) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I");
    if (!f) { (*env)->ExceptionClear(env); return 0; }
    return (*env)->GetIntField(env, o, f);
}
static void set_int(JNIEnv *env, jobject o, const char *name, jint v) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I");
    if (f) (*env)->SetIntField(env, o, f, v); else (*env)->ExceptionClear(env);
}

JNIEXPORT jlong JD(nativeCreate)(JNIEnv *env, jobject self) { return (jlong)(intptr_t)calloc(1, sizeof(dec_t)); }
JNIEXPORT void JD(nativeAttachSurface)(JNIEnv *env, jobject self, jlong h, jobject surface, jint type) {}
JNIEXPORT void JD(nativeDetachSurface)(JNIEnv *env, jobject self, jlong h, jobject surface) {}

/* Returns the size of the raw buffer: one I_PCM picture of this size plus headers. */
JNIEXPORT jint JD(nativeOpen)(JNIEnv *env, jobject self, jlong h, jint w, jint hgt, jint mode, jint flags) {
    dec_t *d = (dec_t *)(intptr_t)h;
    if (d) { d->mode = mode; d->open_w = w; d->open_h = hgt; d->have_sps = 0; }
    jint mbs = ((w + 15) / 16) * ((hgt + 15) / 16);
    return mbs * 400 + 4096;
}

/* Decodes the buffer; returns a fresh ByteBuffer over the RGB_565 frame (BUFFER mode), or null. */
JNIEXPORT jobject JD(nativeProcess)(JNIEnv *env, jobject self, jlong h, jobject info, jobject format, jobject raw) {
    dec_t *d = (dec_t *)(intptr_t)h;
    uint8_t *p = raw ? (*env)->GetDirectBufferAddress(env, raw) : NULL;
    jlong cap = raw ? (*env)->GetDirectBufferCapacity(env, raw) : 0;
    jint off = get_int(env, info, "offset"), size = get_int(env, info, "size");
    if (!d || !p || off < 0 || size <= 0 || (jlong)off + size > cap) return NULL;
    int pic = decode(d, p + off, (size_t)size);
    if (d->have_sps) { set_int(env, format, "width", d->w); set_int(env, format, "height", d->h); set_int(env, format, "rotate", 0); }
    if (!pic || d->mode != 1) return NULL;   /* Decoder.Mode.BUFFER */
    return (*env)->NewDirectByteBuffer(env, d->rgb, (jlong)d->w * d->h * 2);
}

JNIEXPORT void JD(nativeClose)(JNIEnv *env, jobject self, jlong h) {
    dec_t *d = (dec_t *)(intptr_t)h;
    if (d) d->have_sps = 0;
}

JNIEXPORT void JD(nativeRelease)(JNIEnv *env, jobject self, jlong h) {
    dec_t *d = (dec_t *)(intptr_t)h;
    if (d) { free(d->rgb); free(d->nal); free(d); }
}
