// Stand-in for MiSnap's DocType (Mitek's SDK is served by no registry here); not the real SDK.
// Any raw name other than the five below is a plain document.
package com.miteksystems.misnap.params;

public class DocType {
    public static final String CHECK_FRONT = "CheckFront";
    public static final String CHECK_BACK = "CheckBack";
    public static final String DRIVER_LICENSE = "DRIVER_LICENSE";
    public static final String ID_CARD_FRONT = "ID_CARD_FRONT";
    public static final String ID_CARD_BACK = "ID_CARD_BACK";

    private final String rawName;

    public DocType(String rawName) {
        this.rawName = rawName;
    }

    public String getRawName() {
        return rawName;
    }

    public boolean isCheckFront() {
        return CHECK_FRONT.equals(rawName);
    }

    public boolean isCheckBack() {
        return CHECK_BACK.equals(rawName);
    }

    public boolean isLicense() {
        return DRIVER_LICENSE.equals(rawName);
    }

    public boolean isIdCardFront() {
        return ID_CARD_FRONT.equals(rawName);
    }

    public boolean isIdCardBack() {
        return ID_CARD_BACK.equals(rawName);
    }
}
