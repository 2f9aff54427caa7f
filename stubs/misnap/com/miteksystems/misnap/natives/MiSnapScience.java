// Stand-in for MiSnap's native image science (Mitek's SDK is served by no registry here, and its
// engine is not rebuilt); not the real SDK. It computes the figures from the frame's luma on a
// 0-1000 scale, finds upright boxes only (skew and rotation stay 0) and reads no characters: its
// OCR result is an empty Check for a check front (document kind 1) and none for other kinds.
package com.miteksystems.misnap.natives;

import com.miteksystems.misnap.analyzer.ScienceIqaResults;
import com.miteksystems.misnap.documents.Check;

public class MiSnapScience {
    /** True once the science is ready; the stand-in loads nothing, so from the start. */
    public static boolean a = true;

    private static final int MIN_SPREAD = 32;
    private static final int SATURATED = 250;

    /**
     * The document is what stands at or above the midpoint of the frame's darkest and brightest
     * luma: its box spans the rows and columns holding at least half as much of it as the fullest.
     * Only the first width x height bytes (the luma plane) are read.
     */
    public void Analyze(byte[] frame, int width, int height, int format, int documentKind, int options,
                        int orientation, ScienceIqaResults results) {
        int min = 255, max = 0;
        for (int i = 0; i < width * height; i++) {
            min = Math.min(min, luma(frame, i));
            max = Math.max(max, luma(frame, i));
        }
        results.documentOcr = documentKind == 1 ? new Check() : null;
        if (max - min < MIN_SPREAD) {
            results.fourCornerConfidence = -1;
            return;
        }
        int mid = (min + max) / 2;
        int[] columns = new int[width];
        int[] rows = new int[height];
        long frameSum = 0;
        int brightTotal = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int v = luma(frame, y * width + x);
                frameSum += v;
                if (v >= mid) {
                    brightTotal++;
                    columns[x]++;
                    rows[y]++;
                }
            }
        }
        int[] xs = span(columns);
        int[] ys = span(rows);
        int left = xs[0], right = xs[1], top = ys[0], bottom = ys[1];
        int boxWidth = right - left + 1;
        int boxPixels = boxWidth * (bottom - top + 1);
        int micrTop = bottom - Math.max(1, (bottom - top + 1) / 5) + 1;

        long boxSum = 0;
        int document = 0, saturated = 0, micrColumns = 0;
        int[] glare = {width, height, -1, -1};
        for (int x = left; x <= right; x++) {
            boolean marked = false;
            for (int y = top; y <= bottom; y++) {
                int v = luma(frame, y * width + x);
                boxSum += v;
                if (v >= mid) {
                    document++;
                } else if (y >= micrTop) {
                    marked = true;
                }
                if (v >= SATURATED) {
                    saturated++;
                    glare[0] = Math.min(glare[0], x);
                    glare[1] = Math.min(glare[1], y);
                    glare[2] = Math.max(glare[2], x);
                    glare[3] = Math.max(glare[3], y);
                }
            }
            micrColumns += marked ? 1 : 0;
        }
        int outsidePixels = width * height - boxPixels;
        int boxMean = (int) (boxSum / boxPixels);

        results.fourCornerConfidence = 1000 * document / boxPixels;
        results.brightness = scale(boxMean);
        results.contrastConfidence = outsidePixels == 0 ? 0
                : Math.max(0, scale(boxMean - (int) ((frameSum - boxSum) / outsidePixels)));
        results.solidBackgroundConfidence = outsidePixels == 0 ? 1000
                : 1000 - (int) (1000L * (brightTotal - document) / outsidePixels);
        results.horizontalFill = 1000 * boxWidth / width;
        results.padding = 1000 * Math.min(Math.min(left, top), Math.min(width - 1 - right, height - 1 - bottom))
                / Math.min(width, height);
        results.sharpness = sharpness(frame, width, left, right, top, bottom);
        results.noGlareConfidence = 1000 - 1000 * saturated / boxPixels;
        results.micrConfidence = 1000 * micrColumns / boxWidth;
        results.skewAngle = 0;
        results.rotationAngle = 0;
        results.legacyFourCorners = new int[][]{{left, top}, {right, top}, {right, bottom}, {left, bottom}};
        results.legacyGlareBox = saturated == 0 ? new int[2][2]
                : new int[][]{{glare[0], glare[1]}, {glare[2], glare[3]}};
    }

    /** First and last index holding at least half of the fullest count. */
    private static int[] span(int[] counts) {
        int fullest = 0;
        for (int count : counts) {
            fullest = Math.max(fullest, count);
        }
        int first = -1, last = -1;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] * 2 >= fullest) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        return new int[]{first, last};
    }

    /**
     * Mean over the box's rows of the steepest step between neighbours within two pixels of its
     * left and right edges; an edge on the frame's border is not measured.
     */
    private static int sharpness(byte[] frame, int width, int left, int right, int top, int bottom) {
        long sum = 0;
        int measured = 0;
        for (int y = top; y <= bottom; y++) {
            for (int edge : new int[]{left, right + 1}) {
                if (edge < 1 || edge > width - 1) {
                    continue;
                }
                int steepest = 0;
                for (int x = Math.max(1, edge - 2); x <= Math.min(width - 1, edge + 2); x++) {
                    int row = y * width;
                    steepest = Math.max(steepest, Math.abs(luma(frame, row + x) - luma(frame, row + x - 1)));
                }
                sum += steepest;
                measured++;
            }
        }
        return measured == 0 ? 0 : scale((int) (sum / measured));
    }

    private static int luma(byte[] frame, int index) {
        return frame[index] & 0xff;
    }

    private static int scale(int luma) {
        return luma * 1000 / 255;
    }
}
