/* Stand-in for the game engine's native library "game": the native methods the Java code declares. */
#include <jni.h>

#define SALT_PROPERTY "standin.salt"
#define SALT_DEFAULT "standin-salt"

/* The hash salts are one made-up value, shared with the stand-in server: System.getProperty("standin.salt"). */
static jstring salt(JNIEnv *env)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, SALT_PROPERTY);
    jstring fallback = (*env)->NewStringUTF(env, SALT_DEFAULT);
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, fallback);
}

/* com.meldelix.draw2.app.SomethingApplication */
/* The stand-in engine does not crash natively, so it writes no crash reports into the given directory. */
JNIEXPORT void JNICALL Java_com_meldelix_draw2_app_SomethingApplication_setupNativeCrashDetection(JNIEnv *env, jclass cls, jstring dir) {}

/* com.meldelix.draw2.jni.JNI */
JNIEXPORT void JNICALL Java_com_meldelix_draw2_jni_JNI_executeCallback(JNIEnv *env, jclass cls, jint callback, jstring filePath) {}
JNIEXPORT void JNICALL Java_com_meldelix_draw2_jni_JNI_executeLoadImageCallback(JNIEnv *env, jclass cls, jstring filePath) {}
JNIEXPORT void JNICALL Java_com_meldelix_draw2_jni_JNI_onCreate(JNIEnv *env, jclass cls, jobject activity) {}
JNIEXPORT void JNICALL Java_com_meldelix_draw2_jni_JNI_onResume(JNIEnv *env, jclass cls, jobject activity) {}
JNIEXPORT void JNICALL Java_com_meldelix_draw2_jni_JNI_onDestroy(JNIEnv *env, jclass cls, jobject activity) {}
JNIEXPORT void JNICALL Java_com_meldelix_draw2_jni_JNI_setGameURL(JNIEnv *env, jclass cls, jstring url) {}
JNIEXPORT jstring JNICALL Java_com_meldelix_draw2_jni_JNI_getQueueHashSalt(JNIEnv *env, jclass cls) { return salt(env); }
JNIEXPORT jstring JNICALL Java_com_meldelix_draw2_jni_JNI_getRequestHeaderHashSalt(JNIEnv *env, jclass cls) { return salt(env); }
JNIEXPORT jstring JNICALL Java_com_meldelix_draw2_jni_JNI_getResponseHeaderHashSalt(JNIEnv *env, jclass cls) { return salt(env); }

/* com.meldelix.core.util.JNIInitializer */
JNIEXPORT jboolean JNICALL Java_com_meldelix_core_util_JNIInitializer_onStartZDK(JNIEnv *env, jclass cls, jobject activity) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_meldelix_core_util_JNIInitializer_onDestroyActivityZDK(JNIEnv *env, jclass cls, jobject activity) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_meldelix_core_util_JNIInitializer_onResumeActivityZDK(JNIEnv *env, jclass cls, jobject activity) { return JNI_TRUE; }

/* com.meldelix.core.net.jni: no native queue changes, so the Java side keeps its own queue (null). */
JNIEXPORT jobjectArray JNICALL Java_com_meldelix_core_net_jni_ZNetClient_notifyQueueIsReady(JNIEnv *env, jobject self, jlong client, jobjectArray queue, jint size) { return NULL; }
JNIEXPORT void JNICALL Java_com_meldelix_core_net_jni_ZNetResponseListener_notifyComplete(JNIEnv *env, jobject self, jlong response, jboolean success, jlong length) {}

/* The JNI listeners: the stand-in engine registers no native callbacks, so there is nothing to call back. */
JNIEXPORT void JNICALL Java_com_meldelix_core_anon_AnonymousAuth_00024AnonymousAuthJNIListener_notifyComplete(JNIEnv *env, jobject self, jlong response, jstring msg, jstring error, jint errorCode) {}
JNIEXPORT void JNICALL Java_com_meldelix_sdk_push_jni_PushJNIResponseListener_notifyComplete(JNIEnv *env, jobject self, jlong response, jlong context, jobject result, jint size, jboolean error, jint type) {}
JNIEXPORT void JNICALL Java_com_meldelix_api_Neighbors_00024NeighborsJNIListener_notifyOnComplete(JNIEnv *env, jobject self, jlong function, jlong context, jstring result, jint errorCode, jstring errorMessage) {}
JNIEXPORT void JNICALL Java_com_meldelix_api_ExternalSn_00024ExternalSnJNIListener_notifyOnComplete(JNIEnv *env, jobject self, jlong function, jlong context, jstring result, jint errorCode, jstring errorMessage) {}
JNIEXPORT void JNICALL Java_com_meldelix_api_Match_00024MatchJNIListener_notifyOnComplete(JNIEnv *env, jobject self, jlong function, jlong context, jstring result, jint errorCode, jstring errorMessage) {}
JNIEXPORT void JNICALL Java_com_meldelix_api_Leaderboard_00024LeaderboardJNIListener_notifyOnComplete(JNIEnv *env, jobject self, jlong function, jlong context, jstring result, jint errorCode, jstring errorMessage) {}
JNIEXPORT void JNICALL Java_com_meldelix_api_Track_00024TrackJNIListener_notifyOnComplete(JNIEnv *env, jobject self, jlong context, jlong function, jstring method, jstring result, jint errorCode, jstring errorMessage) {}
JNIEXPORT void JNICALL Java_com_meldelix_api_Zids_00024ZidsJNIListener_notifyOnComplete(JNIEnv *env, jobject self, jlong function, jlong context, jstring result, jint errorCode, jstring errorMessage) {}
JNIEXPORT void JNICALL Java_com_meldelix_api_Friends_00024FriendsJNIListener_notifyOnComplete(JNIEnv *env, jobject self, jlong function, jlong context, jstring result, jint errorCode, jstring errorMessage) {}
