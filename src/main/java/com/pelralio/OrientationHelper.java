/*
 * Converts between orientation values sent from JavaScript, MiSnap orientation codes and rotation
 * degrees. For example, rotation 90 gives PORTRAIT, and PORTRAIT gives 90 again.
 */
package com.pelralio;

public class OrientationHelper {

    public static boolean isPortrait(int rotation){
        final int orientation = convertRotationToMiSnapOrientation(rotation);
        // True only for rotations 90 and 270, since those are the two that map to PORTRAIT or
        // LANDSCAPE_RIGHT.
        return orientation == Orientation.PORTRAIT || orientation == Orientation.LANDSCAPE_RIGHT;
    }

    public static int convertMiSnapOrientationToRotation(int orientation) {
        if (orientation == Orientation.PORTRAIT) {
            return 90;
        } else if (orientation == Orientation.PORTRAIT_UPSIDE_DOWN) {
            return 0;
        } else if (orientation == Orientation.LANDSCAPE_RIGHT) {
            return 270;
        } else if (orientation == Orientation.UNKNOWN) {
            return 180;
        } else {
            // LANDSCAPE_LEFT and unlisted codes reach this branch and give 0.
            return 0;
        }
    }

    public static int convertOrientationToMiSnapOrientation(int orientation) {
        // Inputs 0 and 1 both give PORTRAIT, 2 gives LANDSCAPE_RIGHT, 3 gives
        // PORTRAIT_UPSIDE_DOWN, and anything else gives UNKNOWN.
        if (orientation == 0) {
            return Orientation.PORTRAIT;
        } else if (orientation == 1) {
            return Orientation.PORTRAIT;
        } else if (orientation == 3) {
            return Orientation.PORTRAIT_UPSIDE_DOWN;
        } else if (orientation == 2) {
            return Orientation.LANDSCAPE_RIGHT;
        } else {
            return Orientation.UNKNOWN;
        }
    }

    public static int convertRotationToMiSnapOrientation(int rotation) {
        // Rotation 180 and any value other than 0, 90 or 270 give UNKNOWN.
        if (rotation == 180) {
            return Orientation.UNKNOWN;
        } else if (rotation == 90) {
            return Orientation.PORTRAIT;
        } else if (rotation == 0) {
            return Orientation.PORTRAIT_UPSIDE_DOWN;
        } else if (rotation == 270) {
            return Orientation.LANDSCAPE_RIGHT;
        } else{
            return Orientation.UNKNOWN;
        }
    }

}
