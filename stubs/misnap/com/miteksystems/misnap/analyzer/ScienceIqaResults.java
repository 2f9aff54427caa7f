// Stand-in for MiSnap's ScienceIqaResults (Mitek's SDK is served by no registry here); not the
// real SDK. MiSnapScience.Analyze fills the fields; until then no document is found.
package com.miteksystems.misnap.analyzer;

import android.graphics.Point;

import com.miteksystems.misnap.documents.BaseDocument;

public class ScienceIqaResults {
    public int fourCornerConfidence = -1;
    public int brightness;
    public int contrastConfidence;
    public int solidBackgroundConfidence;
    public int horizontalFill;
    public int padding;
    public int sharpness;
    public int noGlareConfidence;
    public int micrConfidence;
    public int skewAngle;
    public int rotationAngle;
    /** Corners clockwise from the top left, as x,y pairs. */
    public int[][] legacyFourCorners = new int[4][2];
    /** Top left and bottom right of the glare, as x,y pairs. */
    public int[][] legacyGlareBox = new int[2][2];
    public BaseDocument documentOcr;

    public int getFourCornerConfidence() {
        return fourCornerConfidence;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrastConfidence() {
        return contrastConfidence;
    }

    public int getSolidBackgroundConfidence() {
        return solidBackgroundConfidence;
    }

    public int getHorizontalFill() {
        return horizontalFill;
    }

    public int getPadding() {
        return padding;
    }

    public int getSharpness() {
        return sharpness;
    }

    public int getNoGlareConfidence() {
        return noGlareConfidence;
    }

    public int getMicrConfidence() {
        return micrConfidence;
    }

    public int getSkewAngle() {
        return skewAngle;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public int[][] getLegacyFourCorners() {
        return legacyFourCorners;
    }

    public Point[] getFourCorners() {
        Point[] corners = new Point[legacyFourCorners.length];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new Point(legacyFourCorners[i][0], legacyFourCorners[i][1]);
        }
        return corners;
    }

    public int[][] getLegacyGlareBox() {
        return legacyGlareBox;
    }

    public int[] getLegacyIqaScores() {
        return new int[]{fourCornerConfidence, brightness, contrastConfidence, solidBackgroundConfidence,
                horizontalFill, padding, sharpness, noGlareConfidence, micrConfidence, skewAngle, rotationAngle};
    }

    public BaseDocument getDocumentOcr() {
        return documentOcr;
    }
}
