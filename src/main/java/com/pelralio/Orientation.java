/*
 * Integer codes for MiSnap orientations, used by OrientationHelper when it converts values.
 */
package com.pelralio;

public class Orientation {
    public static final int UNKNOWN = 0;
    public static final int PORTRAIT = 1;
    public static final int PORTRAIT_UPSIDE_DOWN = 2;
    public static final int LANDSCAPE_RIGHT = 3;
    public static final int LANDSCAPE_LEFT = 4;
}
