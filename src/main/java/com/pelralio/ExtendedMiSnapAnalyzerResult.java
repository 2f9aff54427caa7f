/*
 * Holds the outcome of analyzing one frame: the quality checks that passed, an error code,
 * detected document corners, a glare rectangle and extra info. The passed list is filled in one of
 * three ways: from a bit mask, from a list of failed checks, or left empty for an error result.
 * addCheckIfPassed and setCheckFailed can edit it afterwards. Failures are worked out on demand as
 * ALL_CHECKS minus the passed list, and getRankedWarnings orders them for display.
 * analyzeSucceeded looks only at the error code, not at the checks.
 */
package com.pelralio;

import com.miteksystems.misnap.analyzer.IAnalyzeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ExtendedMiSnapAnalyzerResult {
    public enum FrameChecks {
        MICR_CONFIDENCE_LOW,
        THUMB_DETECTED,
        FOUR_CORNER_CONFIDENCE,
        HORIZONTAL_MINFILL,
        MIN_BRIGHTNESS,
        MAX_BRIGHTNESS,
        MAX_SKEW_ANGLE,
        SHARPNESS,
        MIN_PADDING,
        ROTATION_ANGLE,
        LOW_CONTRAST,
        BUSY_BACKGROUND,
        GLARE,
        WRONG_DOCUMENT,
        BAD_ORIENTATION;
    }

    // These are in order of importance to display first.
    private static final List<FrameChecks> WARNING_RANKS = Arrays.asList(
            FrameChecks.GLARE,
            FrameChecks.LOW_CONTRAST,
            FrameChecks.BUSY_BACKGROUND,
            FrameChecks.ROTATION_ANGLE,
            FrameChecks.MAX_SKEW_ANGLE,
            FrameChecks.HORIZONTAL_MINFILL,
            FrameChecks.MIN_PADDING,
            FrameChecks.MAX_BRIGHTNESS,
            FrameChecks.MIN_BRIGHTNESS,
            FrameChecks.WRONG_DOCUMENT,
            FrameChecks.SHARPNESS,
            FrameChecks.FOUR_CORNER_CONFIDENCE,
            FrameChecks.BAD_ORIENTATION
    );

    /**
     * Holds every check except BAD_ORIENTATION and is the set that failures are computed from, so
     * BAD_ORIENTATION is never reported as failed.
     */
    private static final List<FrameChecks> ALL_CHECKS = getAllChecks();

    /**
     * Keeps passed checks in insertion order; because it is a list, a check added twice is stored
     * twice.
     */
    private List<FrameChecks> frameChecksPassed = new ArrayList<>();

    public void addCheckIfPassed(FrameChecks check, boolean passed) {
        if (passed) {
            frameChecksPassed.add(check);
        }
    }

    public void setCheckFailed(FrameChecks check) {
        // Removes only the first occurrence, so a check added twice through addCheckIfPassed still
        // counts as passed after one call.
        frameChecksPassed.remove(check);
    }
    /**
     * Marks every check in ALL_CHECKS as passed, then removes the failed ones; BAD_ORIENTATION is
     * never added, so getCheckPassed reports it false on this path.
     */
    private void setChecksFailed(List<FrameChecks> failedChecks) {
        for (FrameChecks check : ALL_CHECKS) {
            frameChecksPassed.add(check);
        }
        for (FrameChecks check : failedChecks) {
            frameChecksPassed.remove(check);
        }
    }

    public boolean getCheckPassed(FrameChecks check) {
        return frameChecksPassed.contains(check);
    }

    /**
     * Maps each set bit of the mask to a passed check, from bit 0 (FOUR_CORNER_CONFIDENCE) through
     * bit 12 (BAD_ORIENTATION). MICR_CONFIDENCE_LOW and THUMB_DETECTED have no bit, so results
     * built from a mask list them as failed unless they are added later. Example: 5 (bits 0 and 2)
     * yields FOUR_CORNER_CONFIDENCE and MIN_BRIGHTNESS.
     */
    private List<FrameChecks> coreFlowBitStringToListOfChecksPassed(int bitString) {
        List<FrameChecks> frameChecksList = new ArrayList<>();

        if ((bitString & 1) > 0)
            frameChecksList.add(FrameChecks.FOUR_CORNER_CONFIDENCE);
        if ((bitString & 2) > 0)
            frameChecksList.add(FrameChecks.HORIZONTAL_MINFILL);
        if ((bitString & 4) > 0)
            frameChecksList.add(FrameChecks.MIN_BRIGHTNESS);
        if ((bitString & 8) > 0)
            frameChecksList.add(FrameChecks.MAX_BRIGHTNESS);
        if ((bitString & 16) > 0)
            frameChecksList.add(FrameChecks.MAX_SKEW_ANGLE);
        if ((bitString & 32) > 0)
            frameChecksList.add(FrameChecks.SHARPNESS);
        if ((bitString & 64) > 0)
            frameChecksList.add(FrameChecks.MIN_PADDING);
        if ((bitString & 128) > 0)
            frameChecksList.add(FrameChecks.ROTATION_ANGLE);
        if ((bitString & 256) > 0)
            frameChecksList.add(FrameChecks.LOW_CONTRAST);
        if ((bitString & 512) > 0)
            frameChecksList.add(FrameChecks.BUSY_BACKGROUND);
        if ((bitString & 1024) > 0)
            frameChecksList.add(FrameChecks.GLARE);
        if ((bitString & 2048) > 0)
            frameChecksList.add(FrameChecks.WRONG_DOCUMENT);
        if ((bitString & 4096) > 0)
            frameChecksList.add(FrameChecks.BAD_ORIENTATION);

        return frameChecksList;
    }

    private static List<FrameChecks> getAllChecks() {
        List<FrameChecks> checksList = new LinkedList<>(Arrays.asList(FrameChecks.values()));
        checksList.remove(FrameChecks.BAD_ORIENTATION); // don't count this check against usability
        return checksList;
    }

    /**
     * Copies ALL_CHECKS and drops every passed check, so the result follows enum declaration order
     * and holds each failing check once.
     */
    public List<FrameChecks> getFrameChecksFailed() {
        List<FrameChecks> failedChecks = new ArrayList<>(ALL_CHECKS);
        failedChecks.removeAll(frameChecksPassed);
        return failedChecks;
    }

    /**
     * Output follows the WARNING_RANKS order, not the input order. Checks missing from the
     * ranking, MICR_CONFIDENCE_LOW and THUMB_DETECTED, are dropped, and a check repeated in the
     * input appears once.
     */
    public static ArrayList<FrameChecks> getRankedWarnings(List<FrameChecks> failedChecks) {
        ArrayList<FrameChecks> finalWarnings = new ArrayList<>();
        for (FrameChecks rank : WARNING_RANKS) {
            if (failedChecks.contains(rank)) {
                finalWarnings.add(rank);
            }
        }
        return finalWarnings;
    }

    private IAnalyzeResponse.ExtraInfo extraInfo;

    /**
     * errorCode stays 0 in every constructor except the error one, so results built from checks
     * count as succeeded.
     */
    public boolean analyzeSucceeded() {
        return this.errorCode == 0;
    }

    private int errorCode;

    private int[][] fourCorners = new int[4][2];
    private int[][] glareRect = new int[2][2];

    public ExtendedMiSnapAnalyzerResult(int bitString, int fourCorners[][], int glareRect[][]) {
        this.frameChecksPassed = coreFlowBitStringToListOfChecksPassed(bitString);
        this.fourCorners = fourCorners;
        this.glareRect = glareRect;
    }

    public ExtendedMiSnapAnalyzerResult(int bitString, int fourCorners[][]) {
        // Uses a zero-filled 2x2 glare rectangle when none is given.
        this(bitString, fourCorners, new int[2][2]);
    }

    public ExtendedMiSnapAnalyzerResult(List<FrameChecks> failedChecks, int fourCorners[][], int glareRect[][]) {
        this.setChecksFailed(failedChecks);
        this.fourCorners = fourCorners;
        this.glareRect = glareRect;
    }

    /**
     * Leaves the passed list empty, so every check in ALL_CHECKS reports as failed, and the corner
     * and glare arrays keep their zero-filled defaults.
     */
    public ExtendedMiSnapAnalyzerResult(int errorCode) {
        this.errorCode = errorCode;
    }

    // getters
    public int getErrorCode() {
        return errorCode;
    }

    public IAnalyzeResponse.ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public int[][] getFourCorners() {
        return fourCorners;
    }

    public int[][] getGlareRect() {
        return glareRect;
    }

    // setters
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setExtraInfo(IAnalyzeResponse.ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setFourCorners(int[][] fourCorners) {
        this.fourCorners = fourCorners;
    }

    public void setGlareCoords(int[][] glareRect) {
        this.glareRect = glareRect;
    }
}
