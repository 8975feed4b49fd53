/*
 * The native "keys" library that MusicService loads. The real one returns the recogniser's
 * hidden credentials, which are not part of these sources: this plain stand-in returns an empty
 * string from each function, so decrypt yields "" and the recogniser gets empty credentials.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_brinelio_musicfinderfree_helpers_MusicService_nk1(JNIEnv *env, jobject self) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_brinelio_musicfinderfree_helpers_MusicService_nk2(JNIEnv *env, jobject self) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_brinelio_musicfinderfree_helpers_MusicService_nk3(JNIEnv *env, jobject self) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_brinelio_musicfinderfree_helpers_MusicService_nk4(JNIEnv *env, jobject self) {
    return empty(env);
}
