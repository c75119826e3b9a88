/*
 * Stand-in for the game's native library (libastrobanghd.so). It plays no game: it keeps what the
 * Java shell gives it (records, paths, flags, game area, touches) and hands it back through the
 * getters, and writes a one-line trace of each call to standard error. What only a game produces
 * (bonuses, store-link and Swarm screen requests) rests at 0/false unless the test-side class
 * GameSide sets it; a request is read once, like a button press.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define GAME(m) Java_com_garrizo_astrobanghd_AstroBangHD_##m
#define VIEW(m) Java_com_garrizo_astrobanghd_AstroBangHDViewRenderer_##m
#define SIDE(m) Java_com_garrizo_astrobanghd_GameSide_##m

static struct {
	int calls;
	jboolean open, paused, game_center, hires, play_sound, play_music;
	char path[256], apk[1024];
	jint records[16];
	jboolean bonus[8];
	jfloat area[4], delta;
	jint url;
	jboolean show_achievements, show_leaderboards;
	char touches[4096];
} g;

static void trace(const char *format, ...)
{
	va_list args;
	va_start(args, format);
	g.calls++;
	fputs("astrobanghd: ", stderr);
	vfprintf(stderr, format, args);
	fputc('\n', stderr);
	fflush(stderr);
	va_end(args);
}

static void keep(JNIEnv *env, jstring s, char *into, size_t size)
{
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(into, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL GAME(LibOpen)(JNIEnv *env, jobject self)
{
	memset(&g, 0, sizeof g);
	g.open = JNI_TRUE;
	trace("LibOpen()");
}

JNIEXPORT void JNICALL GAME(LibClose)(JNIEnv *env, jobject self)
{
	g.open = JNI_FALSE;
	trace("LibClose()");
}

JNIEXPORT void JNICALL GAME(LibSetPath)(JNIEnv *env, jobject self, jstring path)
{
	keep(env, path, g.path, sizeof g.path);
	trace("LibSetPath(%s)", g.path);
}

JNIEXPORT void JNICALL GAME(LibSetApkFile)(JNIEnv *env, jobject self, jstring file)
{
	keep(env, file, g.apk, sizeof g.apk);
	trace("LibSetApkFile(%s)", g.apk);
}

JNIEXPORT void JNICALL GAME(LibSetGameCenterAvailable)(JNIEnv *env, jobject self, jboolean available)
{
	g.game_center = available;
	trace("LibSetGameCenterAvailable(%d)", available);
}

JNIEXPORT void JNICALL GAME(LibSetPause)(JNIEnv *env, jobject self)
{
	g.paused = JNI_TRUE;
	trace("LibSetPause()");
}

#define FLAG(Name, field) \
	JNIEXPORT void JNICALL GAME(LibSet##Name)(JNIEnv *env, jobject self, jboolean value) \
	{ g.field = value; trace("LibSet" #Name "(%d)", value); } \
	JNIEXPORT jboolean JNICALL GAME(LibGet##Name)(JNIEnv *env, jobject self) \
	{ trace("LibGet" #Name "() = %d", g.field); return g.field; }

FLAG(PlaySound, play_sound)
FLAG(PlayMusic, play_music)

#define RECORD(Name, i) \
	JNIEXPORT void JNICALL GAME(LibSet##Name)(JNIEnv *env, jobject self, jint value) \
	{ g.records[i] = value; trace("LibSet" #Name "(%d)", value); } \
	JNIEXPORT jint JNICALL GAME(LibGet##Name)(JNIEnv *env, jobject self) \
	{ trace("LibGet" #Name "() = %d", g.records[i]); return g.records[i]; }

RECORD(NumVictories, 0)
RECORD(NumStagesEasy, 1)
RECORD(NumStagesNormal, 2)
RECORD(NumStagesCrazy, 3)
RECORD(BestScoreEasy, 4)
RECORD(BestScoreNormal, 5)
RECORD(BestScoreCrazy, 6)
RECORD(GunEasy, 7)
RECORD(GunNormal, 8)
RECORD(GunCrazy, 9)
RECORD(ArmorEasy, 10)
RECORD(ArmorNormal, 11)
RECORD(ArmorCrazy, 12)
RECORD(SpeedEasy, 13)
RECORD(SpeedNormal, 14)
RECORD(SpeedCrazy, 15)

#define BONUS(Name, i) \
	JNIEXPORT jboolean JNICALL GAME(LibGet##Name)(JNIEnv *env, jobject self) \
	{ trace("LibGet" #Name "() = %d", g.bonus[i]); return g.bonus[i]; }

BONUS(BombBonus, 0)
BONUS(ShieldBonus, 1)
BONUS(MissileBonus, 2)
BONUS(HealthBonus, 3)
BONUS(ExtraLifeBonus, 4)
BONUS(2xScoreBonus, 5)
BONUS(4xScoreBonus, 6)
BONUS(8xScoreBonus, 7)

JNIEXPORT void JNICALL VIEW(LibInit)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat w, jfloat h)
{
	g.area[0] = x; g.area[1] = y; g.area[2] = w; g.area[3] = h;
	trace("LibInit(%g, %g, %g, %g)", x, y, w, h);
}

JNIEXPORT void JNICALL VIEW(LibSetHires)(JNIEnv *env, jobject self, jboolean hires)
{
	g.hires = hires;
	trace("LibSetHires(%d)", hires);
}

JNIEXPORT void JNICALL VIEW(LibUpdate)(JNIEnv *env, jobject self, jfloat delta)
{
	g.delta = delta;
	trace("LibUpdate(%g)", delta);
}

static void touch(const char *kind, jint i, jint x, jint y, jint device)
{
	size_t used = strlen(g.touches);
	snprintf(g.touches + used, sizeof g.touches - used, "%s %d %d,%d;", kind, i, x, y);
	trace("LibTouch%s(%d, %d, %d, %d)", kind, i, x, y, device);
}

JNIEXPORT void JNICALL VIEW(LibTouchBegin)(JNIEnv *env, jobject self, jint i, jint x, jint y, jint device)
{
	touch("Begin", i, x, y, device);
}

JNIEXPORT void JNICALL VIEW(LibTouchMoved)(JNIEnv *env, jobject self, jint i, jint x, jint y, jint device)
{
	touch("Moved", i, x, y, device);
}

JNIEXPORT void JNICALL VIEW(LibTouchEnd)(JNIEnv *env, jobject self, jint i, jint x, jint y, jint device)
{
	touch("End", i, x, y, device);
}

#define REQUEST(type, Name, field, format) \
	JNIEXPORT type JNICALL VIEW(Name)(JNIEnv *env, jobject self) \
	{ type asked = g.field; g.field = 0; trace(#Name "() = " format, asked); return asked; }

REQUEST(jboolean, LibGetShowAchievements, show_achievements, "%d")
REQUEST(jboolean, LibGetShowLeaderboards, show_leaderboards, "%d")
REQUEST(jint, LibOpenUrl, url, "%d")

/* The test-side class GameSide: the game's part, and what the game was given. */

JNIEXPORT void JNICALL SIDE(setOpenUrl)(JNIEnv *env, jclass c, jint url) { g.url = url; }
JNIEXPORT void JNICALL SIDE(setShowAchievements)(JNIEnv *env, jclass c, jboolean on) { g.show_achievements = on; }
JNIEXPORT void JNICALL SIDE(setShowLeaderboards)(JNIEnv *env, jclass c, jboolean on) { g.show_leaderboards = on; }
JNIEXPORT void JNICALL SIDE(setBonus)(JNIEnv *env, jclass c, jint i, jboolean on) { g.bonus[i] = on; }

JNIEXPORT jint JNICALL SIDE(calls)(JNIEnv *env, jclass c) { return g.calls; }
JNIEXPORT jboolean JNICALL SIDE(isOpen)(JNIEnv *env, jclass c) { return g.open; }
JNIEXPORT jboolean JNICALL SIDE(isPaused)(JNIEnv *env, jclass c) { return g.paused; }
JNIEXPORT jboolean JNICALL SIDE(gameCenter)(JNIEnv *env, jclass c) { return g.game_center; }
JNIEXPORT jboolean JNICALL SIDE(hires)(JNIEnv *env, jclass c) { return g.hires; }
JNIEXPORT jfloat JNICALL SIDE(delta)(JNIEnv *env, jclass c) { return g.delta; }
JNIEXPORT jstring JNICALL SIDE(path)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g.path); }
JNIEXPORT jstring JNICALL SIDE(apkFile)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g.apk); }

JNIEXPORT jstring JNICALL SIDE(area)(JNIEnv *env, jclass c)
{
	char text[64];
	snprintf(text, sizeof text, "%g,%g,%g,%g", g.area[0], g.area[1], g.area[2], g.area[3]);
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL SIDE(touches)(JNIEnv *env, jclass c)
{
	jstring all = (*env)->NewStringUTF(env, g.touches);
	g.touches[0] = '\0';
	return all;
}
