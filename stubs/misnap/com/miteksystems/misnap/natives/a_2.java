// Stand-in for MiSnap's spike guard a_2 (Mitek's SDK is served by no registry here); not the real
// SDK. a(value) is true, a spike not to trust yet, while the value has stood at or above the
// threshold for fewer than the given number of frames in a row.
package com.miteksystems.misnap.natives;

public class a_2 {
    private final int threshold;
    private final int frames;
    private int framesAtOrAbove;

    public a_2(int threshold, int frames) {
        this.threshold = threshold;
        this.frames = frames;
    }

    public boolean a(int value) {
        if (value < threshold) {
            framesAtOrAbove = 0;
            return false;
        }
        if (framesAtOrAbove < frames) {
            framesAtOrAbove++;
        }
        return framesAtOrAbove < frames;
    }
}
