/*
 * Stand-in for the native Go engine behind com.valririo.go.JNIBridge (library "gtpengine").
 * The real library is a whole engine linked into the app; this one hands every GTP command on to
 * Debian's GNU Go, run as `gnugo --mode gtp` (/usr/games/gnugo, else gnugo on PATH) over pipes,
 * and returns its answer. initGTP(komi) starts the engine if needed and sets komi; setRules(rule)
 * restarts it with --chinese-rules (0) or --japanese-rules (1); playGTP(cmd) answers one command;
 * unloadEngine() ends it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/wait.h>

extern char **environ;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pid_t pid = -1;
static FILE *in, *out;
static int rules;

static void stop(void) {
	if (pid < 0) return;
	fputs("quit\n", out);
	fclose(out);
	fclose(in);
	waitpid(pid, NULL, 0);
	pid = -1;
}

static int start(void) {
	int to[2], from[2];
	posix_spawn_file_actions_t fa;
	char *argv[] = { "gnugo", "--mode", "gtp", rules ? "--japanese-rules" : "--chinese-rules", NULL };
	if (pid >= 0) return 0;
	if (pipe2(to, O_CLOEXEC) || pipe2(from, O_CLOEXEC)) return -1;
	posix_spawn_file_actions_init(&fa);
	posix_spawn_file_actions_adddup2(&fa, to[0], 0);
	posix_spawn_file_actions_adddup2(&fa, from[1], 1);
	if (posix_spawn(&pid, "/usr/games/gnugo", &fa, NULL, argv, environ)
			&& posix_spawnp(&pid, "gnugo", &fa, NULL, argv, environ))
		pid = -1;
	posix_spawn_file_actions_destroy(&fa);
	close(to[0]);
	close(from[1]);
	if (pid < 0) {
		close(to[1]);
		close(from[0]);
		return -1;
	}
	out = fdopen(to[1], "w");
	in = fdopen(from[0], "r");
	return 0;
}

/* Sends one command and reads GNU Go's answer up to the empty line ending it; NULL if it is gone. */
static char *ask(const char *cmd) {
	char line[4096], *buf = NULL;
	size_t len = 0, n;
	if (pid < 0 || fprintf(out, "%s\n", cmd) < 0 || fflush(out)) return NULL;
	while (fgets(line, sizeof line, in)) {
		if (line[0] == '\n' && len > 0) return buf;
		if (line[0] == '\n') continue;
		n = strlen(line);
		buf = realloc(buf, len + n + 1);
		memcpy(buf + len, line, n + 1);
		len += n;
	}
	free(buf);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_valririo_go_JNIBridge_initGTP(JNIEnv *env, jclass c, jfloat komi) {
	char cmd[64];
	pthread_mutex_lock(&mu);
	if (start() == 0) {
		snprintf(cmd, sizeof cmd, "komi %.1f", komi);
		free(ask(cmd));
	}
	pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_valririo_go_JNIBridge_setRules(JNIEnv *env, jclass c, jint rule) {
	pthread_mutex_lock(&mu);
	if (rules != (rule != 0) || pid < 0) {
		stop();
		rules = rule != 0;
		start();
	}
	pthread_mutex_unlock(&mu);
}

JNIEXPORT jstring JNICALL Java_com_valririo_go_JNIBridge_playGTP(JNIEnv *env, jclass c, jstring msg) {
	const char *cmd = (*env)->GetStringUTFChars(env, msg, NULL);
	char *answer;
	jstring result = NULL;
	size_t n;
	pthread_mutex_lock(&mu);
	if (start() == 0 && (answer = ask(cmd)) != NULL) {
		n = strlen(answer);
		while (n > 0 && (answer[n - 1] == '\n' || answer[n - 1] == ' ')) answer[--n] = 0;
		result = (*env)->NewStringUTF(env, answer);
		free(answer);
	} else
		stop(); /* the engine is gone: the next call starts a new one */
	pthread_mutex_unlock(&mu);
	(*env)->ReleaseStringUTFChars(env, msg, cmd);
	return result;
}

JNIEXPORT void JNICALL Java_com_valririo_go_JNIBridge_unloadEngine(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&mu);
	stop();
	pthread_mutex_unlock(&mu);
}
