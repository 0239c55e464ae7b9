/*
 * Stand-in for the game engine's native side (the engine is not rebuilt here): it gives
 * JNIDataSDK.initJNIEnv, which keeps the JavaVM as an engine does, and records the thread it ran
 * on in the system property "JNIDataSDK.initJNIEnv" so that the host can see it.
 * Built with gcc into libjnidatasdk.so (see README).
 */
#include <jni.h>

static JavaVM *java_vm;

JNIEXPORT void JNICALL Java_com_zaldenex_data_jnihelper_JNIDataSDK_initJNIEnv(JNIEnv *env, jclass clazz)
{
    (*env)->GetJavaVM(env, &java_vm);

    jclass thread_class = (*env)->FindClass(env, "java/lang/Thread");
    jmethodID current = (*env)->GetStaticMethodID(env, thread_class, "currentThread", "()Ljava/lang/Thread;");
    jmethodID get_name = (*env)->GetMethodID(env, thread_class, "getName", "()Ljava/lang/String;");
    jobject thread = (*env)->CallStaticObjectMethod(env, thread_class, current);
    jobject name = (*env)->CallObjectMethod(env, thread, get_name);

    jclass system_class = (*env)->FindClass(env, "java/lang/System");
    jmethodID set_property = (*env)->GetStaticMethodID(env, system_class, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "JNIDataSDK.initJNIEnv");
    (*env)->CallStaticObjectMethod(env, system_class, set_property, key, name);
}
