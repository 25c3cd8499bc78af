package com.vivo.vdc;

/**
 * String values for gestures made on the thumbnail.
 */
public enum BaseParamValue$ThumbnailAction {
    SLIDE_UP("slide_up"),
    CLICK("click"),
    SHARE("share");

    private String value;

    private BaseParamValue$ThumbnailAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
