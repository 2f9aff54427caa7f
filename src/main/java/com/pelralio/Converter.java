/*
 * Turns analyzer output into React Native bridge values: a list of frame checks becomes an array
 * of their enum names, and a corner array becomes a map of four named points.
 */
package com.pelralio;

import android.graphics.Point;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Converter {

    public static WritableArray frameChecksListToArray(ArrayList<ExtendedMiSnapAnalyzerResult.FrameChecks> frameChecks) {
        WritableArray wa = new WritableNativeArray();
        for (ExtendedMiSnapAnalyzerResult.FrameChecks check : frameChecks) {
            wa.pushString(check.name());
        }
        return wa;
    }

    /**
     * Sorts the caller's array in place by x, so it needs at least four points and uses only the
     * four with the smallest x; the two smallest x form the left side, and within each side the
     * smaller y is top. Example: (10,5),(12,90),(100,8),(98,95) gives leftTop (10,5), leftBottom
     * (12,90), rightTop (100,8), rightBottom (98,95).
     */
    public static WritableMap fourCornersToMap(Point[] corners) {
        WritableMap wm = new WritableNativeMap();
        Arrays.sort(corners, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return Integer.compare(o1.x, o2.x);
            }
        });
        Point[] left = {corners[0], corners[1]};
        Point[] right = {corners[2], corners[3]};
        Comparator<Point> yComparator = new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return Integer.compare(o1.y, o2.y);
            }
        };
        Arrays.sort(left, yComparator);
        Arrays.sort(right, yComparator);

        wm.putMap("leftTop", pointToCoords(left[0]));
        wm.putMap("leftBottom", pointToCoords(left[1]));
        wm.putMap("rightTop", pointToCoords(right[0]));
        wm.putMap("rightBottom", pointToCoords(right[1]));
        return wm;
    }

    private static WritableMap pointToCoords(Point p) {
        WritableMap coords = new WritableNativeMap();
        coords.putInt("x", p.x);
        coords.putInt("y", p.y);
        return coords;
    }
}
