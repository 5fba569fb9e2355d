/* Stand-in for the native engine's base library (libiris-base), not the real one. The engine
 * stand-in itself is libiris-jni; this library only answers SystemInfo.getProperty, which reads
 * the Java system property of the same name here (the real one reads Android system properties).
 * See stubs/jni/README.md. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_galsario_remote_utils_SystemInfo_getProperty(JNIEnv *env, jclass c, jstring name) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    (void)c;
    return name ? (jstring)(*env)->CallStaticObjectMethod(env, sys, m, name) : NULL;
}
