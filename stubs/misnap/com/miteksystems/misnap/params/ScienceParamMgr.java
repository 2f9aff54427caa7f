// Stand-in for MiSnap's ScienceParamMgr (Mitek's SDK is served by no registry here); not the real
// SDK. Thresholds are on the 0-1000 scale of the stand-in's figures (MiSnapScience), angles in
// degrees, chosen so that a clear, well-filled, evenly lit document passes and each kind of fault
// fails its own check.
package com.miteksystems.misnap.params;

import java.util.HashMap;
import java.util.Map;

public class ScienceParamMgr {
    private final Map<String, Object> parameters;
    private final DocType docType;

    public ScienceParamMgr(Map<String, Object> parameters) {
        this.parameters = parameters;
        this.docType = (DocType) parameters.get("DocType");
    }

    public static Map<String, Object> getDefaultParameters(DocType docType) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("DocType", docType);
        parameters.put("VideoMode", true);
        parameters.put("CornerConfidence", 700);
        parameters.put("PaddingMin", 20);
        parameters.put("HorizontalFillMin", 500);
        parameters.put("PortraitHorizontalFillMin", 400);
        parameters.put("BrightnessMin", 400);
        parameters.put("BrightnessMax", 900);
        parameters.put("ContrastMin", 200);
        parameters.put("BusyBackgroundMin", 800);
        parameters.put("AngleMax", 10);
        parameters.put("SharpnessMin", 300);
        parameters.put("NoGlareThresholdMin", 900);
        // Only a check front must show its MICR line.
        parameters.put("MicrConfidence", docType.isCheckFront() ? 300 : 0);
        return parameters;
    }

    public String getRawDocumentType() {
        return docType.getRawName();
    }

    public boolean isCheckFront() {
        return docType.isCheckFront();
    }

    public boolean isCheckBack() {
        return docType.isCheckBack();
    }

    public boolean isCurrentModeVideo() {
        return (Boolean) parameters.get("VideoMode");
    }

    public int getCornerConfidence() {
        return threshold("CornerConfidence");
    }

    public int getPaddingMin() {
        return threshold("PaddingMin");
    }

    public int getHorizontalFillMin() {
        return threshold("HorizontalFillMin");
    }

    public int getPortraitHorizontalFillMin() {
        return threshold("PortraitHorizontalFillMin");
    }

    public int getBrightnessMin() {
        return threshold("BrightnessMin");
    }

    public int getBrightnessMax() {
        return threshold("BrightnessMax");
    }

    public int getContrastMin() {
        return threshold("ContrastMin");
    }

    public int getBusyBackgroundMin() {
        return threshold("BusyBackgroundMin");
    }

    public int getAngleMax() {
        return threshold("AngleMax");
    }

    public int getSharpnessMin() {
        return threshold("SharpnessMin");
    }

    public int getNoGlareThresholdMin() {
        return threshold("NoGlareThresholdMin");
    }

    public int getMicrConfidence() {
        return threshold("MicrConfidence");
    }

    private int threshold(String name) {
        return (Integer) parameters.get(name);
    }
}
