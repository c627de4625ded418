/* EngineUtil's native: makes the deployed engine binary executable. */
#include <jni.h>
#include <sys/stat.h>

JNIEXPORT jboolean JNICALL Java_com_valririo_katago_EngineUtil_chmod(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int r;
	if (p == NULL)
		return JNI_FALSE;
	r = chmod(p, 0755);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return r == 0 ? JNI_TRUE : JNI_FALSE;
}
