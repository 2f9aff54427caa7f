/*
 * Tests of the rules below the view: SimpleMisnapAnalyzer's thresholds and aspect-ratio checks,
 * Converter's corner naming, ExtendedMiSnapAnalyzerResult's warning ranking, and
 * OrientationHelper's mapping between orientation and rotation. Each test builds its inputs by
 * hand and checks one rule's output directly.
 */
package com.pelralio;

import static com.pelralio.ExtendedMiSnapAnalyzerResult.FrameChecks.GLARE;
import static com.pelralio.ExtendedMiSnapAnalyzerResult.FrameChecks.HORIZONTAL_MINFILL;
import static com.pelralio.ExtendedMiSnapAnalyzerResult.FrameChecks.MAX_BRIGHTNESS;
import static com.pelralio.ExtendedMiSnapAnalyzerResult.FrameChecks.MICR_CONFIDENCE_LOW;
import static com.pelralio.ExtendedMiSnapAnalyzerResult.FrameChecks.SHARPNESS;
import static com.pelralio.ExtendedMiSnapAnalyzerResult.FrameChecks.WRONG_DOCUMENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.facebook.react.bridge.ReadableMap;
import com.miteksystems.misnap.analyzer.ScienceIqaResults;
import com.miteksystems.misnap.documents.Check;
import com.miteksystems.misnap.params.DocType;
import com.miteksystems.misnap.params.ScienceParamMgr;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The rules in the project's own code that the analysis jobs rest on. */
public class RulesTest {

    @Test
    public void postAnalyzerMinimumsAreInclusiveMaximumsExclusiveAndPortraitHasItsOwnFill() {
        // The second argument is null. The test reads the analyzer's parameter manager directly so
        // it can set every figure at its threshold.
        SimpleMisnapAnalyzer analyzer = new SimpleMisnapAnalyzer(new DocType("CheckFront"), null);
        ScienceParamMgr params = analyzer.mParamMgr;
        ScienceIqaResults figures = new ScienceIqaResults();
        // Each figure sits exactly on its threshold: minimums at the minimum and both angles at
        // the maximum. The asserts then show which bounds admit the value itself.
        figures.fourCornerConfidence = params.getCornerConfidence();
        figures.brightness = params.getBrightnessMin();
        figures.contrastConfidence = params.getContrastMin();
        figures.solidBackgroundConfidence = params.getBusyBackgroundMin();
        figures.horizontalFill = params.getHorizontalFillMin();
        figures.padding = params.getPaddingMin();
        figures.sharpness = params.getSharpnessMin();
        figures.noGlareConfidence = params.getNoGlareThresholdMin();
        figures.micrConfidence = params.getMicrConfidence();
        figures.skewAngle = params.getAngleMax();
        figures.rotationAngle = params.getAngleMax();
        figures.documentOcr = new Check();

        // At the thresholds only SHARPNESS and GLARE are listed, yet the next line shows the frame
        // still succeeds, so these two do not fail a frame on their own.
        assertEquals(Arrays.asList(SHARPNESS, GLARE), analyzer.postAnalyzer(figures, 0).getFrameChecksFailed());
        assertTrue(analyzer.postAnalyzer(figures, 0).analyzeSucceeded());
        // Brightness at its maximum fails MAX_BRIGHTNESS alone, while both angles at their maximum
        // raise nothing.
        figures.brightness = params.getBrightnessMax();
        assertEquals(Collections.singletonList(MAX_BRIGHTNESS), analyzer.postAnalyzer(figures, 0).getFrameChecksFailed());
        figures.brightness = params.getBrightnessMin();
        // Fill at the portrait minimum fails at rotation 0 but passes at 90. So 90 selects the
        // portrait bound, and the landscape bound lies above it.
        figures.horizontalFill = params.getPortraitHorizontalFillMin();
        assertEquals(Collections.singletonList(HORIZONTAL_MINFILL),
                analyzer.postAnalyzer(figures, 0).getFrameChecksFailed());
        assertTrue(analyzer.postAnalyzer(figures, 90).analyzeSucceeded());
    }

    @Test
    public void licencesAndIdCardsKeepTheirAspectRatioInBothOrientations() {
        DocType licence = new DocType("DRIVER_LICENSE");
        // The boolean picks portrait. A licence passes at 1.6 and fails at 1.3 in landscape; in
        // portrait, 0.63 (about 1/1.6) passes and 1.6 fails.
        assertTrue(SimpleMisnapAnalyzer.aspectRatioIsOK(licence, 1.6, false));
        assertFalse(SimpleMisnapAnalyzer.aspectRatioIsOK(licence, 1.3, false));
        assertTrue(SimpleMisnapAnalyzer.aspectRatioIsOK(licence, 0.63, true));
        assertFalse(SimpleMisnapAnalyzer.aspectRatioIsOK(licence, 1.6, true));
        DocType idCard = new DocType("ID_CARD_BACK");
        // ID cards have their own band: 1.3 passes and 1.75 fails in landscape, and 0.5 passes and
        // 0.9 fails in portrait.
        assertTrue(SimpleMisnapAnalyzer.aspectRatioIsOK(idCard, 1.3, false));
        assertFalse(SimpleMisnapAnalyzer.aspectRatioIsOK(idCard, 1.75, false));
        assertTrue(SimpleMisnapAnalyzer.aspectRatioIsOK(idCard, 0.5, true));
        assertFalse(SimpleMisnapAnalyzer.aspectRatioIsOK(idCard, 0.9, true));
        // A check front passes even at 3.0.
        assertTrue(SimpleMisnapAnalyzer.aspectRatioIsOK(new DocType("CheckFront"), 3.0, false));
        // Corners from (0,0) to (149,99) give 1.5, so both end pixels are counted: 150 wide over
        // 100 high. 149/99 would be 1.505, outside the 0.001 tolerance.
        assertEquals(1.5, SimpleMisnapAnalyzer.getAspectRatio(new int[][]{{0, 0}, {149, 0}, {149, 99}, {0, 99}}), 0.001);
    }

    @Test
    public void fourCornersAreNamedBySide() {
        // Corners come in any order and are named by position: (10,5) is leftTop, (200,8)
        // rightTop, (12,300) leftBottom and (210,290) rightBottom.
        ReadableMap corners = Converter.fourCornersToMap(new Point[]{
                new Point(210, 290), new Point(10, 5), new Point(200, 8), new Point(12, 300)});
        assertEquals(5, corners.getMap("leftTop").getInt("y"));
        assertEquals(12, corners.getMap("leftBottom").getInt("x"));
        assertEquals(200, corners.getMap("rightTop").getInt("x"));
        assertEquals(290, corners.getMap("rightBottom").getInt("y"));
    }

    @Test
    public void warningsAreRankedAndUnrankedChecksDropped() {
        // The output follows rank order, not input order, and MICR_CONFIDENCE_LOW has no rank, so
        // it is dropped.
        assertEquals(Arrays.asList(GLARE, WRONG_DOCUMENT, SHARPNESS), ExtendedMiSnapAnalyzerResult.getRankedWarnings(
                Arrays.asList(SHARPNESS, MICR_CONFIDENCE_LOW, WRONG_DOCUMENT, GLARE)));
    }

    @Test
    public void orientationsMapToRotations() {
        // Orientations 0 to 3 give rotations 90, 90, 270 and 0, and orientation 7 gives 180. Of
        // those rotations, isPortrait holds for 90 and 270 only.
        int[] rotations = new int[4];
        for (int orientation = 0; orientation < 4; orientation++) {
            rotations[orientation] = OrientationHelper.convertMiSnapOrientationToRotation(
                    OrientationHelper.convertOrientationToMiSnapOrientation(orientation));
        }
        assertEquals("[90, 90, 270, 0]", Arrays.toString(rotations));
        assertEquals(180, OrientationHelper.convertMiSnapOrientationToRotation(
                OrientationHelper.convertOrientationToMiSnapOrientation(7)));
        assertTrue(OrientationHelper.isPortrait(90) && OrientationHelper.isPortrait(270));
        assertFalse(OrientationHelper.isPortrait(0) || OrientationHelper.isPortrait(180));
    }
}
