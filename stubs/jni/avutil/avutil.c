/* Stand-in for the FFmpeg library libavutil, not the real one: DecoderImplFFmpeg loads it before
 * libvideo, which holds the whole decoder stand-in. Nothing here is called. See stubs/jni/README.md. */
int stubs_avutil_present(void) { return 1; }
