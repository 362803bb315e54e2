/*
 * Stand-in for the game engine library "doodle-everything" (native code that is not part of
 * this project). It defines every native method the Java side declares and does no game logic:
 * each one reports what it received through android.util.Log under the tag "Engine", as
 * "<method> <arg> <arg> ...", so that a run or a test can read what the engine was told.
 * isSplashScreenActive answers what splashIsActive set last; openImage decodes nothing and
 * answers through UniversalImage.callbackOpenImage with no pixels.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jclass logClass;
static jmethodID logInfo;
static volatile jboolean splashActive = JNI_FALSE;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass cls = (*env)->FindClass(env, "android/util/Log");
    if (cls == NULL) return JNI_ERR;
    logClass = (*env)->NewGlobalRef(env, cls);
    logInfo = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    return JNI_VERSION_1_6;
}

/* Appends to a growing message buffer. */
typedef struct { char *text; size_t len, cap; } Msg;

static void add(Msg *m, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (m->len + n + 1 > m->cap) {
        m->cap = (m->len + n + 1) * 2;
        m->text = realloc(m->text, m->cap);
    }
    va_start(ap, fmt);
    vsnprintf(m->text + m->len, n + 1, fmt, ap);
    va_end(ap);
    m->len += n;
}

static void addString(JNIEnv *env, Msg *m, jstring s) {
    if (s == NULL) { add(m, " null"); return; }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    add(m, " %s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void send(JNIEnv *env, Msg *m) {
    jstring tag = (*env)->NewStringUTF(env, "Engine");
    jstring text = (*env)->NewStringUTF(env, m->text);
    (*env)->CallStaticIntMethod(env, logClass, logInfo, tag, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, text);
    free(m->text);
}

#define BEGIN(name) Msg m = {0}; add(&m, "%s", name)
#define ARG_S(s) addString(env, &m, s)
#define ARG_Z(z) add(&m, " %s", (z) ? "true" : "false")
#define ARG_J(j) add(&m, " %lld", (long long) (j))
#define ARG_I(i) add(&m, " %d", (int) (i))
#define ARG_F(f) add(&m, " %g", (double) (f))
#define END() send(env, &m)

#define GS(name) Java_com_dalbelio_doodleeverything_GameService_##name
#define APP(name) Java_com_dalbelio_openframeworks_OFAndroidApp_##name

/* ---- GameActivity ---- */
JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameActivity_splashIsActive(JNIEnv *env, jclass c, jboolean enabled) {
    splashActive = enabled;
    BEGIN("splashIsActive"); ARG_Z(enabled); END();
}

/* ---- GameService ---- */
JNIEXPORT jboolean JNICALL GS(isSplashScreenActive)(JNIEnv *env, jclass c) { return splashActive; }

#define GS_VOID0(name) JNIEXPORT void JNICALL GS(name)(JNIEnv *env, jclass c) { BEGIN(#name); END(); }
#define GS_S(name) JNIEXPORT void JNICALL GS(name)(JNIEnv *env, jclass c, jstring a) { BEGIN(#name); ARG_S(a); END(); }
#define GS_Z(name) JNIEXPORT void JNICALL GS(name)(JNIEnv *env, jclass c, jboolean a) { BEGIN(#name); ARG_Z(a); END(); }
#define GS_JZ(name) JNIEXPORT void JNICALL GS(name)(JNIEnv *env, jclass c, jlong a, jboolean b) { BEGIN(#name); ARG_J(a); ARG_Z(b); END(); }
#define GS_SJ(name) JNIEXPORT void JNICALL GS(name)(JNIEnv *env, jclass c, jstring a, jlong b) { BEGIN(#name); ARG_S(a); ARG_J(b); END(); }
#define GS_JZS(name) JNIEXPORT void JNICALL GS(name)(JNIEnv *env, jclass c, jlong a, jboolean b, jstring s) { BEGIN(#name); ARG_J(a); ARG_Z(b); ARG_S(s); END(); }
#define GS_SS(name) JNIEXPORT void JNICALL GS(name)(JNIEnv *env, jclass c, jstring a, jstring b) { BEGIN(#name); ARG_S(a); ARG_S(b); END(); }

GS_S(endShowAdCallback)
GS_VOID0(updateMusicSettingCallback)
GS_VOID0(turnMusicOffCallback)
GS_S(forceCheckBonusCallback)
GS_VOID0(videoPlaybackStartedCallback)
GS_VOID0(videoPlaybackClosedCallback)
GS_VOID0(videoPlaybackEndedCallback)
GS_SJ(retrievePriceListCallback)
GS_SJ(retrievePurchasesCallback)
GS_JZS(consumeInAppCallback)
GS_S(pixtelInitCallback)
GS_JZ(buyManaCallbackExternalInAppSystem)
GS_S(setTag)
GS_S(removeTag)
GS_JZ(shareTwitterCallback)
GS_JZS(connectTwitterCallback)
GS_JZS(checkFollowTwitterCallback)
GS_JZ(connectToSocialNetworkCallback)
GS_JZ(shareToGooglePlusCallback)
GS_JZS(connectToGooglePlusCallback)
GS_JZS(checkLikeFacebookCallback)
GS_JZ(shareFacebookCallback)
GS_Z(lootsieConnect)
GS_VOID0(lootsieShowLayout)
GS_Z(checkLicensingCallback)
GS_S(eventAttachListener)
GS_S(eventDetachListener)
GS_SS(eventSendToCpp)

JNIEXPORT void JNICALL GS(lootsieUpdatePoint)(JNIEnv *env, jclass c, jint point) {
    BEGIN("lootsieUpdatePoint"); ARG_I(point); END();
}

JNIEXPORT void JNICALL GS(buyInAppCallback)(JNIEnv *env, jclass c, jlong opaque, jstring receipt, jboolean success, jstring error, jstring productId) {
    BEGIN("buyInAppCallback"); ARG_J(opaque); ARG_S(receipt); ARG_Z(success); ARG_S(error); ARG_S(productId); END();
}

JNIEXPORT void JNICALL GS(connectFacebookCallback)(JNIEnv *env, jclass c, jlong bridge, jboolean connect, jstring id, jstring token, jstring mail) {
    BEGIN("connectFacebookCallback"); ARG_J(bridge); ARG_Z(connect); ARG_S(id); ARG_S(token); ARG_S(mail); END();
}

/* The bytes are reported as text, with anything unprintable shown as '.'. */
JNIEXPORT void JNICALL GS(loadResourceCallback)(JNIEnv *env, jclass c, jlong data, jbyteArray array, jint length) {
    BEGIN("loadResourceCallback"); ARG_J(data); ARG_I(length);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    char *text = malloc(length + 1);
    for (jint i = 0; i < length; i++) {
        unsigned char b = (unsigned char) bytes[i];
        text[i] = (b >= 32 && b < 127) || b == '\n' ? (char) b : '.';
    }
    text[length] = 0;
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
    add(&m, " %s", text);
    free(text);
    END();
}

/* ---- UniversalImage ---- */
JNIEXPORT void JNICALL Java_com_dalbelio_Utils_UniversalImage_initFreeImage(JNIEnv *env, jclass c) {
    BEGIN("initFreeImage"); END();
}

JNIEXPORT void JNICALL Java_com_dalbelio_Utils_UniversalImage_deinitFreeImage(JNIEnv *env, jclass c) {
    BEGIN("deinitFreeImage"); END();
}

JNIEXPORT void JNICALL Java_com_dalbelio_Utils_UniversalImage_openImage(JNIEnv *env, jclass c, jobject am, jstring name) {
    BEGIN("openImage"); ARG_S(name); END();
    jobject image = (*env)->AllocObject(env, c);
    jmethodID callback = (*env)->GetMethodID(env, c, "callbackOpenImage", "(II[I)V");
    (*env)->CallVoidMethod(env, image, callback, 0, 0, NULL);
    (*env)->DeleteLocalRef(env, image);
}

/* ---- OFAndroidApp ---- */
JNIEXPORT void JNICALL APP(init)(JNIEnv *env, jclass c, jobject service, jstring docPath) {
    BEGIN("init"); ARG_S(docPath); END();
}

JNIEXPORT void JNICALL APP(resume)(JNIEnv *env, jclass c, jboolean fromAlarm) {
    BEGIN("resume"); ARG_Z(fromAlarm); END();
}

#define APP_VOID0(name) JNIEXPORT void JNICALL APP(name)(JNIEnv *env, jclass c) { BEGIN(#name); END(); }
#define APP_TOUCH(name) JNIEXPORT void JNICALL APP(name)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { BEGIN(#name); ARG_I(id); ARG_F(x); ARG_F(y); END(); }
#define APP_I(name) JNIEXPORT void JNICALL APP(name)(JNIEnv *env, jclass c, jint a) { BEGIN(#name); ARG_I(a); END(); }

APP_VOID0(pause)
APP_VOID0(destroy)
APP_VOID0(backPressed)
APP_VOID0(render)
APP_TOUCH(touchDown)
APP_TOUCH(touchUp)
APP_TOUCH(touchMoved)
APP_I(keyDown)
APP_I(keyUp)

JNIEXPORT void JNICALL APP(surfaceChanged)(JNIEnv *env, jclass c, jint width, jint height) {
    BEGIN("surfaceChanged"); ARG_I(width); ARG_I(height); END();
}

JNIEXPORT void JNICALL APP(surfaceCreated)(JNIEnv *env, jclass c, jboolean reload) {
    BEGIN("surfaceCreated"); ARG_Z(reload); END();
}

JNIEXPORT void JNICALL APP(playerCompleted)(JNIEnv *env, jclass c, jlong handle) {
    BEGIN("playerCompleted"); ARG_J(handle); END();
}

JNIEXPORT void JNICALL APP(changeUser)(JNIEnv *env, jclass c, jstring docPath) {
    BEGIN("changeUser"); ARG_S(docPath); END();
}

JNIEXPORT void JNICALL APP(joystickMoved)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jfloat rz, jfloat hatX, jfloat hatY) {
    BEGIN("joystickMoved"); ARG_F(x); ARG_F(y); ARG_F(z); ARG_F(rz); ARG_F(hatX); ARG_F(hatY); END();
}
