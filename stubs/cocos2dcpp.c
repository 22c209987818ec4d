/* Stand-in for the game's native library libcocos2dcpp: only the JNI functions Template declares.
 * The game itself is not rebuilt; each function logs what the game was told through
 * android.util.Log under the tag "cocos2dcpp". */
#include <jni.h>
#include <stdio.h>

static void log_told(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"),
                                (*env)->NewStringUTF(env, text));
}

static void log_call(JNIEnv *env, const char *name, jstring answer, jint lastError) {
    const char *chars = (*env)->GetStringUTFChars(env, answer, NULL);
    char text[512];
    snprintf(text, sizeof text, "%s(\"%s\", %d)", name, chars, (int) lastError);
    (*env)->ReleaseStringUTFChars(env, answer, chars);
    log_told(env, text);
}

JNIEXPORT void JNICALL Java_com_cyvilio_Template_Template_finishVideo(JNIEnv *env, jclass cls, jstring answer, jint lastError) {
    log_call(env, "finishVideo", answer, lastError);
}

JNIEXPORT void JNICALL Java_com_cyvilio_Template_Template_finishSound(JNIEnv *env, jclass cls, jstring answer, jint lastError) {
    log_call(env, "finishSound", answer, lastError);
}

JNIEXPORT void JNICALL Java_com_cyvilio_Template_Template_finishSound2(JNIEnv *env, jclass cls) {
    log_told(env, "finishSound2()");
}
