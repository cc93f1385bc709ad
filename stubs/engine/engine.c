/* Stand-in for the game's native engine and renderer, which are not rebuilt here: it implements
 * every native method of Sys01 and GL2JNILib for this machine. benchFloat computes pi; the other
 * calls only record what they are given, and getGameStats reports those records as JSON. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int creates, starts, stops, pauses, resumes, devices, inits, frames, commands;
static int width, height;
static char apkPath[1024], fileDir[1024], lastCommand[1024];

/* Copies text into a JSON string's body, escaped. */
static void escape(char *to, size_t size, const char *from)
{
	size_t n = 0;
	for (; *from && n + 2 < size; from++) {
		if (*from == '"' || *from == '\\') to[n++] = '\\';
		to[n++] = (unsigned char)*from < 0x20 ? ' ' : *from;
	}
	to[n] = 0;
}

static void keep(JNIEnv *env, jstring text, char *to, size_t size)
{
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	snprintf(to, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_syladex_system_Sys01_onCreate(JNIEnv *env, jclass c) { creates++; }
JNIEXPORT void JNICALL Java_com_syladex_system_Sys01_onStart(JNIEnv *env, jclass c) { starts++; }
JNIEXPORT void JNICALL Java_com_syladex_system_Sys01_onStop(JNIEnv *env, jclass c) { stops++; }
JNIEXPORT void JNICALL Java_com_syladex_system_Sys01_onPause(JNIEnv *env, jclass c) { pauses++; }
JNIEXPORT void JNICALL Java_com_syladex_system_Sys01_onResume(JNIEnv *env, jclass c) { resumes++; }
JNIEXPORT void JNICALL Java_com_syladex_system_Sys01_initDevice(JNIEnv *env, jclass c) { devices++; }

JNIEXPORT void JNICALL Java_com_syladex_system_Sys01_initFile(JNIEnv *env, jclass c, jstring path)
{
	keep(env, path, apkPath, sizeof apkPath);
}

JNIEXPORT void JNICALL Java_com_syladex_system_Sys01_initFileDir(JNIEnv *env, jclass c, jstring path)
{
	keep(env, path, fileDir, sizeof fileDir);
}

JNIEXPORT void JNICALL Java_com_syladex_system_Sys01_execute(JNIEnv *env, jclass c, jbyteArray command)
{
	jsize length = command ? (*env)->GetArrayLength(env, command) : 0;
	if (length >= (jsize)sizeof lastCommand) length = sizeof lastCommand - 1;
	if (length > 0) (*env)->GetByteArrayRegion(env, command, 0, length, (jbyte *)lastCommand);
	lastCommand[length] = 0;
	commands++;
}

JNIEXPORT jstring JNICALL Java_com_syladex_system_Sys01_getGameStats(JNIEnv *env, jclass c)
{
	char apk[2048], dir[2048], command[2048], stats[8192];
	escape(apk, sizeof apk, apkPath);
	escape(dir, sizeof dir, fileDir);
	escape(command, sizeof command, lastCommand);
	snprintf(stats, sizeof stats,
		"{\"creates\":%d,\"starts\":%d,\"stops\":%d,\"pauses\":%d,\"resumes\":%d,\"devices\":%d,"
		"\"inits\":%d,\"width\":%d,\"height\":%d,\"frames\":%d,\"commands\":%d,"
		"\"lastCommand\":\"%s\",\"apk\":\"%s\",\"fileDir\":\"%s\"}",
		creates, starts, stops, pauses, resumes, devices, inits, width, height, frames, commands,
		command, apk, dir);
	return (*env)->NewStringUTF(env, stats);
}

JNIEXPORT void JNICALL Java_com_syladex_game_GL2JNILib_init(JNIEnv *env, jclass c, jint w, jint h)
{
	width = w;
	height = h;
	inits++;
}

JNIEXPORT void JNICALL Java_com_syladex_game_GL2JNILib_step(JNIEnv *env, jclass c) { frames++; }

JNIEXPORT jstring JNICALL Java_com_syladex_game_GL2JNILib_status(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, "engine stand-in: no renderer, records the calls it gets");
}

/* pi = 4 * sum of 2 / ((4k+1)(4k+3)), in float, smallest terms first. */
JNIEXPORT jfloat JNICALL Java_com_syladex_game_GL2JNILib_benchFloat(JNIEnv *env, jclass c)
{
	float sum = 0.0f;
	for (int k = 1000000; k >= 0; k--) {
		float a = 4.0f * k + 1.0f;
		sum += 2.0f / (a * (a + 2.0f));
	}
	return 4.0f * sum;
}
