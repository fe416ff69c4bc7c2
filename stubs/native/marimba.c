/*
 * Stand-in for the native library "marimba" (libmarimba.so), as far as
 * marimba.desktop.FileSystem uses it: its five native methods, done with
 * the POSIX calls, and the socket linger handed on to Socket.setSoLinger.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <utime.h>
#include <sys/stat.h>

/* run call on the path; when it fails, throw an IOException naming the path */
static void
pathCall(JNIEnv *env, jstring jpath, int (*call)(const char *))
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char msg[1024];

    if (path == NULL) {
	return;
    }
    if (call(path) != 0) {
	snprintf(msg, sizeof(msg), "%s: %s", path, strerror(errno));
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
}

/* update the modification time to now */
static int
touch(const char *path)
{
    return utime(path, NULL);
}

JNIEXPORT jboolean JNICALL
Java_marimba_desktop_FileSystem_touchNative(JNIEnv *env, jclass cls, jstring jpath)
{
    pathCall(env, jpath, touch);
    if ((*env)->ExceptionCheck(env)) {
	(*env)->ExceptionClear(env);
	return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_marimba_desktop_FileSystem_rmdir(JNIEnv *env, jclass cls, jstring jpath)
{
    pathCall(env, jpath, rmdir);
}

JNIEXPORT void JNICALL
Java_marimba_desktop_FileSystem_unlink(JNIEnv *env, jclass cls, jstring jpath)
{
    pathCall(env, jpath, unlink);
}

/* value true takes away the owner's write permission, false gives it back */
JNIEXPORT jboolean JNICALL
Java_marimba_desktop_FileSystem_setReadonly0(JNIEnv *env, jclass cls, jstring jpath, jboolean value)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    struct stat st;
    int ok;

    if (path == NULL) {
	return JNI_FALSE;
    }
    ok = stat(path, &st) == 0 &&
	chmod(path, value ? (st.st_mode & ~S_IWUSR) : (st.st_mode | S_IWUSR)) == 0;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* a negative time turns lingering off */
JNIEXPORT jboolean JNICALL
Java_marimba_desktop_FileSystem_setSocketLinger_1n(JNIEnv *env, jclass cls, jobject socket, jint seconds)
{
    jclass sc = (*env)->GetObjectClass(env, socket);
    jmethodID set = (*env)->GetMethodID(env, sc, "setSoLinger", "(ZI)V");

    if (set == NULL) {
	(*env)->ExceptionClear(env);
	return JNI_FALSE;
    }
    (*env)->CallVoidMethod(env, socket, set, seconds >= 0 ? JNI_TRUE : JNI_FALSE, seconds);
    if ((*env)->ExceptionCheck(env)) {
	(*env)->ExceptionClear(env);
	return JNI_FALSE;
    }
    return JNI_TRUE;
}
