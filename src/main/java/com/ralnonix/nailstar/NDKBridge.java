/*
 * Declares native methods that the hsvconverter library implements; the library is loaded when the
 * class initializes.
 */
package com.ralnonix.nailstar;

public class NDKBridge
{
    public static synchronized native void modifyHueValue(boolean createHue, Object obj, int hueVal);

    public static native String version();

    static
    {
        System.loadLibrary("hsvconverter");
    }
}
