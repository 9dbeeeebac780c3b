/*
 * hsvconverter: the native side of com.ralnonix.nailstar.NDKBridge.
 * Turns the hue of every pixel of an ARGB_8888 android.graphics.Bitmap, keeping
 * saturation, value and alpha. Pixels are read and written through the Bitmap's own
 * Java methods (getPixels/setPixels), so the library needs nothing beyond JNI.
 */
#include <jni.h>

#define HSV_VERSION "hsvconverter 1.0"

static int rounded(float x)
{
    return (int) (x + 0.5f);
}

/* Returns the pixel with its hue moved by degrees, or set to degrees when setHue is true. */
static jint change_hue(jint pixel, jboolean setHue, int degrees)
{
    int r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
    int max = r > g ? (r > b ? r : b) : (g > b ? g : b);
    int min = r < g ? (r < b ? r : b) : (g < b ? g : b);
    int chroma = max - min;
    float hue, f;
    int sector, rise, fall;

    if (chroma == 0) {
        return pixel; /* a grey has no hue */
    }
    if (max == r) {
        hue = 60.0f * (g - b) / chroma;
    } else if (max == g) {
        hue = 60.0f * (b - r) / chroma + 120.0f;
    } else {
        hue = 60.0f * (r - g) / chroma + 240.0f;
    }
    hue = (setHue ? 0.0f : hue) + degrees % 360;
    while (hue < 0.0f) {
        hue += 360.0f;
    }
    while (hue >= 360.0f) {
        hue -= 360.0f;
    }

    sector = (int) (hue / 60.0f);
    f = hue / 60.0f - sector;
    rise = min + rounded(chroma * f);
    fall = min + rounded(chroma * (1.0f - f));
    switch (sector % 6) {
        case 0:  r = max;  g = rise; b = min;  break;
        case 1:  r = fall; g = max;  b = min;  break;
        case 2:  r = min;  g = max;  b = rise; break;
        case 3:  r = min;  g = fall; b = max;  break;
        case 4:  r = rise; g = min;  b = max;  break;
        default: r = max;  g = min;  b = fall; break;
    }
    return (jint) (((unsigned) pixel & 0xff000000u) | (r << 16) | (g << 8) | b);
}

JNIEXPORT void JNICALL
Java_com_ralnonix_nailstar_NDKBridge_modifyHueValue(JNIEnv *env, jclass clazz, jboolean createHue, jobject bitmap, jint hueVal)
{
    jclass bitmapClass;
    jmethodID getPixels, setPixels;
    jint width, height, i;
    jintArray array;
    jint *pixels;

    if (bitmap == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "bitmap");
        return;
    }
    bitmapClass = (*env)->GetObjectClass(env, bitmap);
    width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    if ((*env)->ExceptionCheck(env) || width <= 0 || height <= 0) {
        return;
    }

    array = (*env)->NewIntArray(env, width * height);
    if (array == NULL) {
        return; /* OutOfMemoryError is pending */
    }
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }

    pixels = (*env)->GetIntArrayElements(env, array, NULL);
    for (i = 0; i < width * height; i++) {
        pixels[i] = change_hue(pixels[i], createHue, hueVal);
    }
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);

    (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, width, 0, 0, width, height);
    (*env)->DeleteLocalRef(env, array);
}

JNIEXPORT jstring JNICALL
Java_com_ralnonix_nailstar_NDKBridge_version(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, HSV_VERSION);
}
